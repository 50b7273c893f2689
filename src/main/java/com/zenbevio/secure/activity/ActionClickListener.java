/*
 * Click listener that hands every click on its view to the owning PayBankList's onActionClick.
 */
package com.zenbevio.secure.activity;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
	ActionClickListener(PayBankList act){
		this.bankList = act;
	}
	
	private final PayBankList bankList;
	
	@Override
	public void onClick(View v) {
		bankList.onActionClick();
	}
	
}
