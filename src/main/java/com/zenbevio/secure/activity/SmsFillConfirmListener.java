/*
 * Confirm action for the find-password SMS dialog. It puts the code into the field, then verifies
 * it against the bound phone only if the screen accepts its format; otherwise it shows the
 * invalid-code toast.
 */
package com.zenbevio.secure.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zenbevio.secure.R;
import com.zenbevio.secure.sms.SmsCodeResult;

class SmsFillConfirmListener implements DialogInterface.OnClickListener {
	private final SmsCodeResult match;
	final FindPwdSmsListener owner;

	 SmsFillConfirmListener(FindPwdSmsListener findpwdsmslistener,
			SmsCodeResult result) {
		owner = findpwdsmslistener;
		match = result;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.sms.smsCodeInput.setText(match.code);
		// The check reads the field back rather than using match.code directly.
		if (owner.sms.isSmsCodeValid(owner.sms.smsCodeInput.getText().toString()))
			owner.sms.verifySmsCode(owner.sms.payCardReq.getBind_phone(),
					owner.sms.smsCodeInput.getText().toString());
		else
			Toast.makeText(owner.sms, R.string.ll_stand_smscode_valid,
					Toast.LENGTH_LONG).show();
	}
}
