/*
 * On back from the success screen, this returns an OK result intent aimed at the main payment
 * screen to the caller, then finishes.
 */
package com.zenbevio.secure.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class PaySuccessBackClick implements View.OnClickListener {
	final PaySuccess paySuccess;

	PaySuccessBackClick(PaySuccess paysuccess) {
		paySuccess = paysuccess;
	}

	public void onClick(View view) {
		Intent intent = new Intent(paySuccess, PayMain.class);
		paySuccess.setResult(Activity.RESULT_OK, intent);
		paySuccess.finish();
	}
}
