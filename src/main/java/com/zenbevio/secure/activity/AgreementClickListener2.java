/*
 * Opens the agreement screen from the SMS payment screen on click. It uses request code 1, so the
 * result returns to that screen, and it slides in with the left and right animations.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.R;

class AgreementClickListener2 implements View.OnClickListener {
    final PaySendSMS sendSms;

    AgreementClickListener2(PaySendSMS paysendsms) {
		sendSms = paysendsms;
	}

	public void onClick(View view) {
		Intent intent = new Intent(sendSms, Agreement.class);
		sendSms.startActivityForResult(intent, 1);
		sendSms.overridePendingTransition(R.anim.ll_stand_slide_left,
				R.anim.ll_stand_slide_right);
	}
}
