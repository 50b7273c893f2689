/*
 * Click listener bound to one dialog when it is built; a click on its view dismisses that dialog.
 */
package com.zenbevio.secure.activity;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
	DialogDismissListener(PayBankList act, Dialog alertDialog) {
		this.bankList = act;
		this.dialog = alertDialog;
	}

	private final PayBankList bankList;
	private final Dialog dialog;

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
