/*
 * Click listener for PayBankList that closes the dialog handed to its constructor and leaves the
 * bank list screen as it is.
 */
package com.zenbevio.secure.activity;

import android.app.Dialog;
import android.view.View;

class DismissDialogClick implements View.OnClickListener {
    final PayBankList bankList;

    DismissDialogClick(final PayBankList bankList, final Dialog dialog) {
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
        // Only the dialog is closed; no result is set and PayBankList stays open.
        dialog.dismiss();
    }
}
