/*
 * Drives the SMS screen's resend button from a countdown. While ticking, the button is disabled
 * and shows the seconds left; when finished, it is re-enabled with the resend label.
 */
package com.zenbevio.secure.activity;

import com.zenbevio.secure.R;
import com.zenbevio.secure.util.CountdownListener;

class SmsCountdownListener implements CountdownListener {
	final PaySendSMS sendSms;

	SmsCountdownListener(PaySendSMS paysendsms) {
		sendSms = paysendsms;
	}

	@Override
	public void onFinish() {
		sendSms.resendButton.setEnabled(true);
		sendSms.resendButton.setText("点击重获验证码");
	}

	@Override
	public void onTick(long millisUntilFinished) {
		sendSms.resendButton.setEnabled(false);
		// Seconds come from integer division, so 59999 ms shows 59.
		sendSms.resendButton.setText(sendSms.getString(
				R.string.ll_stand_resend_sms_title, new Object[] { Long
						.valueOf(millisUntilFinished / 1000L) }));
	}
}
