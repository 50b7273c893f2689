/*
 * Confirm action of the cancel dialog on PayMain: dismisses it, stores a USER_CANCEL PayResult on
 * PayMain and finishes the activity.
 */
package com.zenbevio.secure.activity;

import android.app.Dialog;
import android.view.View;

import com.zenbevio.secure.domain.PayResult;
import com.zenbevio.secure.util.ResultCode;

class UserCancelClick implements View.OnClickListener {
    final PayMain main;

    UserCancelClick(final PayMain main, final Dialog dialog) {
        this.main = main;
        this.dialog = dialog;
    }

    private final Dialog dialog;

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        dialog.dismiss();

        // 通知商户，用户取消交易
        PayResult payResult = new PayResult(ResultCode.USER_CANCEL);
        // The cancel result is stored before finish() so it is already in place when PayMain
        // closes.
        main.setPayResult(payResult);

        main.finish();
    }
}
