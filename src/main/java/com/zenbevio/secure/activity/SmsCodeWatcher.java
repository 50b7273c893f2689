package com.zenbevio.secure.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.zenbevio.secure.util.CommonUtils;

class SmsCodeWatcher implements TextWatcher {
	final FindPwdSendSMS findPwdSendSms;

	SmsCodeWatcher(FindPwdSendSMS findpwdsendsms) {
		findPwdSendSms = findpwdsendsms;
	}

	public void afterTextChanged(Editable editable) {
		// matches() needs the whole text to match, so only exactly six digits enable submit. Focus
		// then moves left, since 17 is View.FOCUS_LEFT.
		if (!(CommonUtils.isEmpty(editable.toString())) && editable.toString().matches("^\\d{6}")) {
			findPwdSendSms.submitButton.setEnabled(true);
			findPwdSendSms.smsCodeInput.closing();
			findPwdSendSms.smsCodeInput.focusSearch(17).requestFocus();
		} else {
			findPwdSendSms.submitButton.setEnabled(false);
		}
	}

	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
	}
}
