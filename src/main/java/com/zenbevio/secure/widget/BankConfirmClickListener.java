/*
 * Confirm-button handler for the bank list dialog. When CommonUtils.isEmpty reports the bank code
 * empty, the adapter's first item is passed to the dialog's listener; the dialog is then dismissed
 * in every case.
 */
package com.zenbevio.secure.widget;

import android.view.View;

import com.zenbevio.secure.util.CommonUtils;

class BankConfirmClickListener implements View.OnClickListener {
	final LLBankListDailog dialog;
	private final String bankCode;

	BankConfirmClickListener(LLBankListDailog dialog, String bankCode) {
		this.dialog = dialog;
		this.bankCode = bankCode;
	}

	@Override
	public void onClick(View v) {
		if (CommonUtils.isEmpty(this.bankCode)) {
			dialog.mListener.onSelect(dialog.bankadapter.getBankItem(0));
		}
		dialog.banklistDialog.dismiss();
	}
}
