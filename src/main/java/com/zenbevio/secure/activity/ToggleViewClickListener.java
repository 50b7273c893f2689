/*
 * Expands a PayBankList section by hiding the collapsed view and showing the expanded view and its
 * extra view; nothing here collapses it again.
 */
package com.zenbevio.secure.activity;

import android.view.View;

class ToggleViewClickListener implements View.OnClickListener {
	
	ToggleViewClickListener(PayBankList act){
		this.bankList = act;
	}
	
	private final PayBankList bankList;
	
	@Override
	public void onClick(View v) {
		bankList.collapsedView.setVisibility(View.GONE);
        bankList.expandedView.setVisibility(View.VISIBLE);
        bankList.expandedExtraView.setVisibility(View.VISIBLE);
	}
}
