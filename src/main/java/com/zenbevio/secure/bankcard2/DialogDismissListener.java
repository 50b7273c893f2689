/*
 * Dismisses the dialog given to its constructor when the dialog's button is clicked, whatever
 * button fired.
 */
package com.zenbevio.secure.bankcard2;

import android.content.DialogInterface;

import com.zenbevio.secure.widget.LLAlertDialog;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final BankCardPanel panel;
    private final LLAlertDialog dialog;
    
    DialogDismissListener(BankCardPanel bcPanel, LLAlertDialog dlg) {
        panel=bcPanel;
        this.dialog=dlg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses the stored dialog rather than the callback's argument.
        this.dialog.dismiss();
    }
}
