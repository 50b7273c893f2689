/*
 * Dialog button listener that closes PayBankList's pay-password dialog. When built with action
 * type "4", it also saves the current time since boot under "pay_pwd" in the activity's shared
 * preferences.
 */
package com.zenbevio.secure.activity;

import android.content.DialogInterface;
import android.os.SystemClock;

class DismissPayPasswordListener implements DialogInterface.OnClickListener {

	DismissPayPasswordListener(PayBankList act,String actionType){
		this.bankList = act;
		this.actionType = actionType;
	}
	
	private final PayBankList bankList;
    private final String actionType;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		bankList.payPasswordDialog.dismiss();
		if ("4".equals(actionType)) {
			bankList.getSharedPrefs().edit()
					.putLong("pay_pwd", SystemClock.elapsedRealtime()).commit();
		}
	}
}
