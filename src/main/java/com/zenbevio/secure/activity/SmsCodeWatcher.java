/*
 * Enables submit on the find-password SMS screen only while the code field holds a six-digit code,
 * then closes the input and moves focus.
 */
package com.zenbevio.secure.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zenbevio.secure.util.CommonUtils;

class SmsCodeWatcher implements TextWatcher {
	final FindPwdSendSMS findPwdSendSms;

	SmsCodeWatcher(FindPwdSendSMS findpwdsendsms) {
		findPwdSendSms = findpwdsendsms;
	}

	public void afterTextChanged(Editable editable) {
		// matches() needs the whole text to match, so only exactly six digits enable submit. Focus
		// then moves left.
		if (!(CommonUtils.isEmpty(editable.toString())) && editable.toString().matches("^\\d{6}")) {
			findPwdSendSms.submitButton.setEnabled(true);
			findPwdSendSms.smsCodeInput.closing();
			findPwdSendSms.smsCodeInput.focusSearch(View.FOCUS_LEFT).requestFocus();
		} else {
			// Any other text disables submit again, for example after a digit is deleted.
			findPwdSendSms.submitButton.setEnabled(false);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
