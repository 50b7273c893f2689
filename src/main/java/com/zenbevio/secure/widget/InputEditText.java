/*
 * An EditText that groups typed characters into segments split by a delimiter, caps the number of
 * non-delimiter characters, and shows errors and an optional echo of the text in popups.
 * Attributes are read once in the constructor. After that, a TextWatcher reformats every edit
 * through format, clears any error and refreshes the balloon. Both popups are created lazily and
 * dismissed when the view leaves its window.
 */
package com.zenbevio.secure.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbevio.secure.R;

/**
 * 分段输入框：按 eachLength（如 "4" 或 "6,8,4"，最后一段重复）用 delimiter 分隔，
 * 最多 totalLength 个字符；错误提示显示在输入框下方的气泡中
 */
public class InputEditText extends EditText {

    /**
     * Read from attributes and left package-private; LLKeyboardInputEditText reads it to choose
     * which characters its key filter allows.
     */
    int viewType;
    private int totalLength;
    private int[] eachLength;
    private String delimiter = " ";
    private boolean balloonHintEnabled;
    private boolean errHintEnabled = true;
    private CharSequence errorText;
    private InlineErrorPopup errorPopup;
    private PopupWindow balloonPopup;
    /**
     * True while afterTextChanged replaces the text, so the nested callback that the replace
     * triggers skips reformatting.
     */
    private boolean formatting;

    public InputEditText(Context context) {
        this(context, null);
    }

    public InputEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public InputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputEditText);
        totalLength = a.getInt(R.styleable.InputEditText_totalLength, 0);
        String each = a.getString(R.styleable.InputEditText_eachLength);
        if (a.getString(R.styleable.InputEditText_delimiter) != null) {
            delimiter = a.getString(R.styleable.InputEditText_delimiter);
        }
        String placeHolder = a.getString(R.styleable.InputEditText_placeHolder);
        balloonHintEnabled = a.getBoolean(R.styleable.InputEditText_balloonHintEnabled, false);
        errHintEnabled = a.getBoolean(R.styleable.InputEditText_errHintEnabled, true);
        viewType = a.getInt(R.styleable.InputEditText_viewType, 0);
        a.recycle();
        if (placeHolder != null) {
            setHint(placeHolder);
        }
        // eachLength must be parsed before the length filter below is built, because
        // delimiterCount reads it.
        if (!TextUtils.isEmpty(each)) {
            String[] parts = each.split(",");
            eachLength = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                eachLength[i] = Integer.parseInt(parts[i].trim());
            }
        }
        if (totalLength > 0) {
            // The limit covers the characters plus the delimiters between them: with eachLength
            // {4} and totalLength 19, four delimiters fit, so up to 23 characters are allowed.
            setFilters(new InputFilter[] { new InputFilter.LengthFilter(totalLength + delimiterCount(totalLength)) });
        }
        addTextChangedListener(new FormatWatcher());
    }

    /**
     * Counts the delimiters needed for length characters by adding segment sizes, repeating the
     * last size, until the sum reaches length. For {4} and 19 the positions run 4, 8, 12, 16, 20,
     * giving 4. Returns 0 when there are no segments.
     */
    private int delimiterCount(int length) {
        if (eachLength == null) {
            return 0;
        }
        int count = 0, pos = 0, i = 0;
        while (true) {
            pos += eachLength[Math.min(i++, eachLength.length - 1)];
            if (pos >= length) {
                return count;
            }
            count++;
        }
    }

    /**
     * 去掉分隔符后按段重新插入分隔符
     */
    String format(String text) {
        // Existing delimiters are stripped first, so the text can be regrouped after inserts or
        // deletes in the middle.
        String plain = delimiter.length() == 0 ? text : text.replace(delimiter, "");
        if (totalLength > 0 && plain.length() > totalLength) {
            plain = plain.substring(0, totalLength);
        }
        if (eachLength == null) {
            return plain;
        }
        StringBuilder sb = new StringBuilder();
        int pos = 0, i = 0;
        // For segments 6,8,4 and twenty digits, the groups are 6, 8, 4 and then the remaining 2,
        // because the last size repeats.
        while (pos < plain.length()) {
            int end = Math.min(plain.length(), pos + eachLength[Math.min(i++, eachLength.length - 1)]);
            if (sb.length() > 0) {
                sb.append(delimiter);
            }
            sb.append(plain, pos, end);
            pos = end;
        }
        return sb.toString();
    }

    private class FormatWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears an error that is currently shown.
            if (errorText != null) {
                clearError();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (formatting || eachLength == null) {
                showBalloon(s);
                return;
            }
            // The whole text is replaced, so delimiters stay correct after edits anywhere; the
            // cursor always ends up at the end after a reformat.
            String formatted = format(s.toString());
            if (!formatted.equals(s.toString())) {
                formatting = true;
                s.replace(0, s.length(), formatted);
                formatting = false;
                setSelection(s.length());
            }
            showBalloon(s);
        }
    }

    private void showBalloon(Editable s) {
        // PopupWindow needs the field's window token, so nothing is shown before the view is
        // attached or while it lacks focus.
        if (!balloonHintEnabled || !hasFocus() || getWindowToken() == null) {
            return;
        }
        if (s.length() == 0) {
            if (balloonPopup != null) {
                balloonPopup.dismiss();
            }
            return;
        }
        if (balloonPopup == null) {
            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.ll_stand_balloonhint, null);
            balloonPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) balloonPopup.getContentView()).setText(s.toString());
        if (!balloonPopup.isShowing()) {
            // Offsetting by minus two heights from the field's bottom edge places the balloon
            // above the field instead of below it.
            balloonPopup.showAsDropDown(this, 0, -getHeight() * 2);
        }
    }

    @Override
    public void setError(CharSequence error) {
        if (TextUtils.isEmpty(error)) {
            clearError();
            return;
        }
        // The text is stored even when errHintEnabled is false, so getError still reports it.
        errorText = error;
        if (!errHintEnabled) {
            return;
        }
        if (errorPopup == null) {
            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.ll_stand_textview_hint, null);
            errorPopup = new InlineErrorPopup(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) errorPopup.getContentView()).setText(error);
        // The popup is shown only once the view is attached; until then the text is kept but
        // nothing appears.
        if (getWindowToken() != null) {
            errorPopup.showAsDropDown(this);
            // Passes whether the popup was placed above the field, so its background can match
            // that side.
            errorPopup.updateBackground(errorPopup.isAboveAnchor());
        }
    }

    @Override
    public CharSequence getError() {
        return errorText;
    }

    public void clearError() {
        errorText = null;
        if (errorPopup != null) {
            errorPopup.dismiss();
        }
    }

    /**
     * 输入结束：收起输入法和输入气泡
     */
    public void closing() {
        if (balloonPopup != null) {
            balloonPopup.dismiss();
        }
        // Hides the input method for this field's window.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing here means neither popup stays open after the field's window is gone.
        if (errorPopup != null) {
            errorPopup.dismiss();
        }
        if (balloonPopup != null) {
            balloonPopup.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
