/*
 * Handles a tap on a bank list row. Taps on suspended items are ignored. Otherwise the item's code
 * becomes the adapter's selected code and the list is redrawn; if a listener is set, it receives
 * the item and the dialog closes.
 */
package com.zenbevio.secure.widget;

import android.view.View;
import android.widget.AdapterView;

import com.zenbevio.secure.domain.BankCardItem;

class BankListItemClickListener implements AdapterView.OnItemClickListener {
	final LLBankListDailog dialog;

	BankListItemClickListener(LLBankListDailog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		BankCardItem item = dialog.bankadapter.getBankItem(position);
		if (dialog.bankadapter.isSuspended(item)) {
			return;
		}
		dialog.bankadapter.setSelectedCode(item.getCode());
		dialog.bankadapter.notifyDataSetInvalidated();

		if (dialog.mListener != null) {
			dialog.mListener.onSelect(item);
			dialog.banklistDialog.dismiss();
		}
	}
}
