/*
 * A long press on a card row builds and shows PayBankList's unbind dialog for that row. Returning
 * true consumes the press, so no ordinary click follows.
 */
package com.zenbevio.secure.activity;

import android.view.View;
import android.widget.AdapterView;

class BankCardLongClickListener implements AdapterView.OnItemLongClickListener {
	BankCardLongClickListener(PayBankList act){
		this.bankList = act;
	}

	private final PayBankList bankList;
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		bankList.createUnBindCardDialog(view, position).show();
		return true;
	}

}
