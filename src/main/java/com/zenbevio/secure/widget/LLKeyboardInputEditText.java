/*
 * An InputEditText that stops the system input method from opening on focus and instead shows a
 * keyboard view, found in the hosting Activity by id, with the ll_idcard_keyboard layout loaded
 * each time. Gaining focus and releasing a touch both open it, and closing hides it along with the
 * input method.
 */
package com.zenbevio.secure.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenbevio.secure.R;

/**
 * 用插件自带数字键盘（id ll_keyboardview）输入的输入框；
 * viewType 2 为身份证号、5 为身份证号后四位（可输入 X）
 */
public class LLKeyboardInputEditText extends InputEditText {

    LLKeyboardView mLLKeyboardView;
    InputFilter mFilter = new KeyFilter();

    public LLKeyboardInputEditText(Context context) {
        super(context);
        // Without this, focusing the field would also raise the system input method.
        setShowSoftInputOnFocus(false);
    }

    public LLKeyboardInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }

    /**
     * 数字键盘的按键过滤：身份证号及其后四位可含 X，其余只收数字
     */
    private class KeyFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String s = source.subSequence(start, end).toString();
            // Returning null keeps the inserted text and "" drops it. A chunk containing any other
            // character, lowercase x included, is dropped whole.
            return s.matches(viewType == 2 || viewType == 5 ? "[0-9X]*" : "[0-9]*") ? null : "";
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            showKeyboard();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isFocusable()) {
            showKeyboard();
        }
        return super.onTouchEvent(event);
    }

    private void showKeyboard() {
        // The lookup only works when the context is an Activity; the found view is cached for
        // later calls.
        if (mLLKeyboardView == null && getContext() instanceof Activity) {
            mLLKeyboardView = (LLKeyboardView) ((Activity) getContext()).findViewById(R.id.ll_keyboardview);
        }
        if (mLLKeyboardView == null) {
            return;
        }
        // A fresh Keyboard and a fresh listener are attached on every show.
        mLLKeyboardView.setKeyboard(new Keyboard(getContext(), R.xml.ll_idcard_keyboard));
        mLLKeyboardView.setOnKeyboardActionListener(new KeyboardActionListener(this));
        mLLKeyboardView.setVisibility(View.VISIBLE);
    }

    @Override
    public void closing() {
        super.closing();
        if (mLLKeyboardView != null) {
            mLLKeyboardView.setVisibility(View.GONE);
        }
    }

    /**
     * 预先填入的卡号
     */
    public void setDefaultCardno(String cardNo) {
        // setText passes through the formatting watcher, so the number is grouped like typed
        // input.
        setText(cardNo == null ? "" : cardNo);
    }

    /**
     * 为普通输入框打开系统输入法
     */
    void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }
}
