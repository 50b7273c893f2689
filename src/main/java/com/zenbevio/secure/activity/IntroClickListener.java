/*
 * Opens the PayIntro screen from PayBankList and replaces the default activity transition with the
 * slide-in-from-left and stack-push animations.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.R;

class IntroClickListener implements View.OnClickListener {
	IntroClickListener(PayBankList act){
		this.bankList = act;
	}
	
	private final PayBankList bankList;
	
	@Override
	public void onClick(View v) {
		bankList.startActivity(new Intent(bankList, PayIntro.class));
		bankList.overridePendingTransition(R.anim.qz_comm_slide_in_from_left, R.anim.qz_comm_stack_push);
	}
}
