/*
 * Dismisses the alert dialog shown by the panel's showAlert when its confirm button is tapped.
 */
package com.zenbevio.secure.bankcard2;

import android.content.DialogInterface;

import com.zenbevio.secure.widget.LLAlertDialog;

class DialogDismissListener2 implements DialogInterface.OnClickListener {
    final BankCardPanel2 page;
    private final LLAlertDialog dialog;

    DialogDismissListener2(BankCardPanel2 bankCardPanel, LLAlertDialog dialog) {
        this.page=bankCardPanel;
        this.dialog=dialog;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses the dialog passed to the constructor, not the one given to the callback.
        this.dialog.dismiss();
    }
}
