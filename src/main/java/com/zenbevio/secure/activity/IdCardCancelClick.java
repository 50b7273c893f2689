/*
 * Cancels the ID-card check. It hands the caller an OK result intent aimed at the main payment
 * screen, then finishes and slides down.
 */
package com.zenbevio.secure.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.R;

class IdCardCancelClick implements View.OnClickListener {
	final PayAuthIdCard payAuthIdCard;

	IdCardCancelClick(PayAuthIdCard payauthidcard) {
		payAuthIdCard = payauthidcard;
	}

	public void onClick(View view) {
		Intent intent = new Intent(payAuthIdCard, PayMain.class);
		payAuthIdCard.setResult(Activity.RESULT_OK, intent);
		payAuthIdCard.finish();
		payAuthIdCard.overridePendingTransition(R.anim.ll_stand_slide_in_up, R.anim.ll_stand_slide_out_down);
	}
}
