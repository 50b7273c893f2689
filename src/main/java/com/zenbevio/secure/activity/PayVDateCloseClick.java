/*
 * Closes the PayVDate screen on click, with no result set.
 */
package com.zenbevio.secure.activity;

import android.view.View;

class PayVDateCloseClick implements View.OnClickListener {
	final PayVDate payVDate;

	PayVDateCloseClick(PayVDate payvdate) {
		payVDate = payvdate;
	}

	public void onClick(View view) {
		payVDate.finish();
	}
}
