/*
 * Forgot-password action on PayBankList: closes the dialog given to it, then starts
 * PayFindPayPasswd for a result with request code 20, which PayBankList has to match to handle the
 * reply.
 */
package com.zenbevio.secure.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

/**
 * 忘记密码
 * 
 */
class OpenFindPasswdClick implements View.OnClickListener {
    final PayBankList bankList;

    OpenFindPasswdClick(final PayBankList bankList, final Dialog dialog) {
        this.bankList = bankList;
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
        // The dialog is dismissed before the new activity starts.
        dialog.dismiss();
        final Intent intent = new Intent(bankList, PayFindPayPasswd.class);
        bankList.startActivityForResult(intent, 20);
    }
}
