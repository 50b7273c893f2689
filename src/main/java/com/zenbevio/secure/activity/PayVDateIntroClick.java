/*
 * Opens the intro screen from the PayVDate screen with request code 99, using the
 * slide-in-from-left and stack-push animations.
 */
package com.zenbevio.secure.activity;

import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.R;

class PayVDateIntroClick implements View.OnClickListener {
	final PayVDate payVDate;

	PayVDateIntroClick(PayVDate payvdate) {
		payVDate = payvdate;
	}

	public void onClick(View view) {
		Intent intent = new Intent(payVDate, PayIntro.class);
		payVDate.startActivityForResult(intent, 99);
		payVDate.overridePendingTransition(
				R.anim.qz_comm_slide_in_from_left,
				R.anim.qz_comm_stack_push);
	}
}
