/*
 * Dismisses the alert it was created with when its OK button is pressed; showAlert in
 * BankCardPanel3 attaches it.
 */
package com.zenbevio.secure.bankcard2;

import android.content.DialogInterface;

import com.zenbevio.secure.widget.LLAlertDialog;

class DialogOkListener implements DialogInterface.OnClickListener {
	final BankCardPanel3 panel;
	private final LLAlertDialog dialog;

	DialogOkListener(BankCardPanel3 panel,
			LLAlertDialog dialog) {
		this.panel = panel;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		this.dialog.dismiss();
	}
}
