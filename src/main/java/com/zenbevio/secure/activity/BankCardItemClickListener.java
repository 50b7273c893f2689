/*
 * Handles a tap on a bank card row in PayBankList by storing the tapped card as the selected card.
 * The card then goes to one of three places: expired-card handling when its flag_vdate is "2", a
 * suspension toast when the status helper reports it suspended, or the normal payment event.
 */
package com.zenbevio.secure.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenbevio.secure.R;
import com.zenbevio.secure.util.JsonUtil;

class BankCardItemClickListener implements AdapterView.OnItemClickListener {
	
	BankCardItemClickListener(PayBankList act){
		this.bankList = act;
	}
	
	private final PayBankList bankList;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This is parsed before any branch, so pay data whose mod_passwd is not an integer throws
		// for every tapped card.
		int mod_passwd = Integer.parseInt(JsonUtil.getString(bankList.getPayData(), "mod_passwd"));
        bankList.selectedCard = bankList.getBankCards().get(position);
        if ("2".equals(bankList.selectedCard.getFlag_vdate())) {
        	bankList.handleExpiredCard(bankList.selectedCard, position);
		} else if(null != bankList.cardStatusHelper && bankList.cardStatusHelper.isSuspended(bankList.selectedCard)){
			Toast.makeText(bankList, R.string.ll_stand_card_suspend_message , Toast.LENGTH_SHORT).show();
		} else {
			bankList.processEvent(mod_passwd, bankList.getBankCards().get(position));
		}
	}

}
