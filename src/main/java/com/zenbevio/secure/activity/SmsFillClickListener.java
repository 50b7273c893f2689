/*
 * Confirm action of the matched-SMS dialog: it writes the parsed code into the code field, then
 * submits it through the payment SMS screen.
 */
package com.zenbevio.secure.activity;

import android.content.DialogInterface;

import com.zenbevio.secure.sms.SmsResult;

class SmsFillClickListener implements DialogInterface.OnClickListener {
	private final SmsResult match;
	final SmsCodeParser parser;

	 SmsFillClickListener(SmsCodeParser codeParser, SmsResult result) {
		parser = codeParser;
		match = result;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The code is set before submit, so the submission sees it in the field.
		parser.sendSms.smsCodeInput.setText(match.code);
		parser.sendSms.submitSmsCode();
	}
}
