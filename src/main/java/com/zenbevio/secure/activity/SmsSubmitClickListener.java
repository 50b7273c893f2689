/*
 * Submits the typed SMS code through the payment SMS screen when the button is clicked.
 */
package com.zenbevio.secure.activity;

import android.view.View;

class SmsSubmitClickListener implements View.OnClickListener {
	final PaySendSMS sendSms;
	SmsSubmitClickListener(PaySendSMS paysendsms) {
		sendSms = paysendsms;
	}

	public void onClick(View view) {
		sendSms.submitSmsCode();
	}
}
