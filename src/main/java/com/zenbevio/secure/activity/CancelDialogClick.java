/*
 * Click listener that closes the dialog handed to its constructor and does nothing else to
 * PayMain.
 */
package com.zenbevio.secure.activity;

import android.app.Dialog;
import android.view.View;

class CancelDialogClick implements View.OnClickListener {
    final PayMain main;

    CancelDialogClick(final PayMain main, final Dialog dialog) {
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
        // Dismissing only hides the dialog; no result is set and PayMain keeps running.
        dialog.dismiss();
    }
}
