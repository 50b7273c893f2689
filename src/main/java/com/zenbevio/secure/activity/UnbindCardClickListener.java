/*
 * Confirm-unbind handler for one card row. It closes the dialog, stores the row position in
 * PayBankList and shakes the row's card background. If the row's agreement number is not empty it
 * asks PayBankList to unbind that agreement; otherwise it shows a toast.
 */
package com.zenbevio.secure.activity;

import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.secure.R;
import com.zenbevio.secure.util.CommonUtils;

class UnbindCardClickListener implements View.OnClickListener {
	
	UnbindCardClickListener(PayBankList act, Dialog d, View v,int pos){
		this.bankList = act;
	    this.dialog = d;
	    this.view = v;
	    this.position = pos;
	}
	
	private final PayBankList bankList;
    private final Dialog dialog;
    private final View view;
    private final int position;
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
    	// The agreement number is read from the row view captured when the listener was built, not
    	// from the clicked button v.
    	String agreementNo = ((TextView) view.findViewById(R.id.ll_stand_agreement_no)).getText().toString();
    	bankList.unbindPosition = position;
    	Animation shake = AnimationUtils.loadAnimation(bankList, R.anim.ll_stand_shake);
		View prompt = view.findViewById(R.id.ll_stand_bank_card_bg);
		prompt.startAnimation(shake);
    	if (!CommonUtils.isEmpty(agreementNo)) {
    		bankList.processUnBindCard(agreementNo, "0");
		} else {
			Toast.makeText(bankList, "解绑银行卡签约号为空", Toast.LENGTH_LONG).show();
		}
	}
}
