/*
 * Finishes the SMS payment screen on click without setting a result.
 */
package com.zenbevio.secure.activity;

import android.view.View;

class SmsCloseClickListener implements View.OnClickListener {
	final PaySendSMS sendSms;

	SmsCloseClickListener(PaySendSMS paysendsms) {
		sendSms = paysendsms;
	}

	public void onClick(View view) {
		sendSms.finish();
	}
}
