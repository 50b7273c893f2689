/*
 * Exit on the success screen does the same as back: it sets an OK result aimed at the main payment
 * screen, then finishes with no animation override.
 */
package com.zenbevio.secure.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class PaySuccessExitClick implements View.OnClickListener {
	final PaySuccess paySuccess;

	PaySuccessExitClick(PaySuccess paysuccess) {
		paySuccess = paysuccess;
	}

	public void onClick(View view) {
		Intent intent = new Intent(paySuccess, PayMain.class);
		paySuccess.setResult(Activity.RESULT_OK, intent);
		paySuccess.finish();
	}
}
