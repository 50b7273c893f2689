/*
 * Dialog button listener that starts setting a pay password for one card. For action type "4" it
 * first saves the current time since boot under "pay_pwd". It then marks PayBankList as setting a
 * password, closes the pay-password dialog and opens PayAuthIdCard for that card under request
 * code 5, sliding the new screen up.
 */
package com.zenbevio.secure.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;

import com.zenbevio.secure.R;
import com.zenbevio.secure.domain.BankCard;

class SetPayPasswordClickListener implements DialogInterface.OnClickListener {

	SetPayPasswordClickListener(PayBankList act,String actionType,BankCard bankCard){
		this.bankList = act;
		this.actionType = actionType;
		this.bankCard = bankCard;
	}
	
	private final PayBankList bankList;
	private final BankCard bankCard;
    private final String actionType;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ("4".equals(actionType)) {
			bankList.getSharedPrefs().edit()
					.putLong("pay_pwd", SystemClock.elapsedRealtime()).commit();
		}
		// The flag is set before the dialog closes and the next screen starts, so it is already
		// true when request 5 returns.
		bankList.settingPayPassword = true;
		bankList.payPasswordDialog.dismiss();
		Intent intent = new Intent(bankList, PayAuthIdCard.class);
		intent.putExtra("auth_idcard_title", "设置支付密码");
		intent.putExtra("PAY_CARD_REQ", bankCard);
		intent.putExtra("source_act", "PayBankList");
		bankList.startActivityForResult(intent, 5);
		bankList.overridePendingTransition(R.anim.ll_stand_slide_in_up, R.anim.ll_stand_slide_out_down);
	}
}
