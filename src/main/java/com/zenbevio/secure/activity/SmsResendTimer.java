/*
 * Countdown for the find-password resend button. The button text shows the seconds left on each
 * tick and returns to the resend label on finish.
 */
package com.zenbevio.secure.activity;

import android.os.CountDownTimer;

import com.zenbevio.secure.R;

class SmsResendTimer extends CountDownTimer {
	final FindPwdSendSMS findPwdSendSms;
	public SmsResendTimer(FindPwdSendSMS findpwdsendsms, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		findPwdSendSms = findpwdsendsms;
	}
	public void onFinish() {
		findPwdSendSms.resendButton.setEnabled(true);
		findPwdSendSms.resendButton.setText("点击重获验证码");
	}
	/**
	 * Ticks only change the text; the button is re-enabled in onFinish.
	 */
	public void onTick(long millisUntilFinished) {
		long seconds = millisUntilFinished / 1000L;
		String text = String.format(findPwdSendSms.getResources().getString(
				R.string.ll_stand_resend_sms_title), new Object[] { Long.valueOf(seconds) });
		findPwdSendSms.resendButton.setText(text);
	}
}
