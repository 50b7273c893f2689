/*
 * Cancels SMS verification. The caller gets an OK result with auth_state "false" and
 * smsAuth_status "pay_interrupt", then the screen finishes with a slide-down animation.
 */
package com.zenbevio.secure.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.R;

class SmsCancelClickListener implements View.OnClickListener {
	final PaySendSMS sendSms;

	SmsCancelClickListener(PaySendSMS paysendsms) {
		sendSms = paysendsms;
	}

	public void onClick(View view) {
		Intent intent = new Intent(sendSms, PayMain.class);
		intent.putExtra("auth_state", "false");
		intent.putExtra("smsAuth_status", "pay_interrupt");
		sendSms.setResult(Activity.RESULT_OK, intent);
		sendSms.finish();
		sendSms.overridePendingTransition(R.anim.ll_stand_slide_in_up,
				R.anim.ll_stand_slide_out_down);
	}
}
