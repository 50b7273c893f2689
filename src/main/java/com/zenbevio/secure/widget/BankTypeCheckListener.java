/*
 * Switches the bank list dialog between debit and credit banks when the card-type radio selection
 * changes. The list comes from the cache manager, the previous adapter is released, and a new
 * adapter over that list is attached to the dialog's list view.
 */
package com.zenbevio.secure.widget;

import android.content.Context;
import android.widget.RadioGroup;

import com.zenbevio.secure.R;
import com.zenbevio.secure.bankcard.BankItemAdapter;
import com.zenbevio.secure.domain.BankCardCacheManager;

class BankTypeCheckListener implements RadioGroup.OnCheckedChangeListener {
	final LLBankListDailog dialog;
	private final BankCardCacheManager cacheManager;
	private final Context context;

	BankTypeCheckListener(LLBankListDailog dialog, BankCardCacheManager manager, Context context) {
		this.dialog = dialog;
		this.cacheManager = manager;
		this.context = context;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		if (checkedId == R.id.ll_debit_card_rbtn) {
			dialog.bank_list = this.cacheManager.getDebitList();
		} else {
			dialog.bank_list = this.cacheManager.getCreditList();
		}
		if (dialog.bankadapter != null) {
			dialog.bankadapter.release();
		}
		dialog.bankadapter = new BankItemAdapter(this.context, dialog.bank_list);
		dialog.bankListView.setAdapter(dialog.bankadapter);
		dialog.bankadapter.notifyDataSetChanged();
	}
}
