/*
 * Keeps all of LLAlertDialog's behaviour and changes only the layout it inflates, through the id
 * that getLayoutId returns.
 */
package com.zenbevio.secure.widget;

import android.content.Context;

import com.zenbevio.secure.R;

/**
 * 显示收到的验证码短信的对话框
 */
public class LLSmsAlertDialog extends LLAlertDialog {

    public LLSmsAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ll_stand_sms_alert_view;
    }
}
