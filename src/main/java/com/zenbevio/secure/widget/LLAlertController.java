/*
 * Holds an alert dialog's texts, icons and button setup, and applies them to the views found by
 * installContent. Each setter stores its value and also updates the view if it already exists, so
 * values can be set before or after installContent, which replays the stored ones. Button
 * listeners are wrapped in Messages for a main-looper Handler. A message with what 1 carries a
 * DialogInterface to dismiss, and any other what is passed to the listener as the button id.
 */
package com.zenbevio.secure.widget;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbevio.secure.R;

/**
 * LLAlertDialog 的内容与按钮：按钮点击发出登记的消息（what 为按钮，obj 为监听器），再发消息 1 关闭对话框
 */
class LLAlertController {

    final DialogInterface mDialogInterface;
    final Handler mHandler;
    Button mButtonPositive;
    Button mButtonNegative;
    Message mButtonPositiveMessage;
    Message mButtonNegativeMessage;
    private CharSequence mButtonPositiveText;
    private CharSequence mButtonNegativeText;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private int mIconId;
    private int mMessageIconId;
    private TextView mTitleView;
    private TextView mMessageView;
    private ImageView mIconView;
    private ImageView mMessageIconView;

    LLAlertController(DialogInterface dialog) {
        mDialogInterface = dialog;
        // Bound to the main looper, so listeners and dismissal run on the UI thread wherever the
        // message is sent from.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // what 1 does not collide with the button ids, because
                // DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE are -1 and -2.
                if (msg.what == 1) {
                    ((DialogInterface) msg.obj).dismiss();
                } else if (msg.obj instanceof DialogInterface.OnClickListener) {
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialogInterface, msg.what);
                }
            }
        };
    }

    /**
     * 找到布局中的控件并填入内容
     */
    void installContent(View root) {
        mTitleView = (TextView) root.findViewById(R.id.alert_title);
        mMessageView = (TextView) root.findViewById(R.id.alert_message);
        mIconView = (ImageView) root.findViewById(R.id.alert_title_icon);
        mMessageIconView = (ImageView) root.findViewById(R.id.alert_icon);
        mButtonPositive = (Button) root.findViewById(R.id.positiveButton);
        mButtonNegative = (Button) root.findViewById(R.id.negativeButton);
        // A single listener instance serves both buttons.
        AlertButtonClickListener listener = new AlertButtonClickListener(this);
        mButtonPositive.setOnClickListener(listener);
        mButtonNegative.setOnClickListener(listener);
        setTitle(mTitle);
        setMessage(mMessage);
        setIcon(mIconId);
        setMessageIcon(mMessageIconId);
        setupButton(mButtonPositive, mButtonPositiveText);
        setupButton(mButtonNegative, mButtonNegativeText);
        // The whole button bar is hidden only when neither button has text.
        root.findViewById(R.id.ll_custom_buttonPanel).setVisibility(
                mButtonPositiveText == null && mButtonNegativeText == null ? View.GONE : View.VISIBLE);
    }

    private static void setupButton(Button button, CharSequence text) {
        if (button == null) {
            return;
        }
        button.setText(text);
        // A null text hides the button; an empty text still shows it.
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
            // An empty or null title hides the title view; the message view is never hidden this
            // way.
            mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    void setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    void setIcon(int resId) {
        mIconId = resId;
        if (mIconView != null) {
            mIconView.setImageResource(resId);
            mIconView.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
        }
    }

    void setMessageIcon(int resId) {
        mMessageIconId = resId;
        if (mMessageIconView != null) {
            mMessageIconView.setImageResource(resId);
            mMessageIconView.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
        }
    }

    void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        // The message's what is the button id, and for a null listener the stored Message is null.
        Message msg = listener == null ? null : mHandler.obtainMessage(whichButton, listener);
        // Button ids other than positive and negative are ignored.
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            mButtonPositiveText = text;
            mButtonPositiveMessage = msg;
            setupButton(mButtonPositive, text);
        } else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
            mButtonNegativeText = text;
            mButtonNegativeMessage = msg;
            setupButton(mButtonNegative, text);
        }
    }
}
