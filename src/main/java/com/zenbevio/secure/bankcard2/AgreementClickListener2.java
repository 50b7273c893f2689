/*
 * Opens the Agreement activity when the agreement text is tapped. It starts the activity from the
 * panel's host activity and applies the slide-left and slide-right transition animations.
 */
package com.zenbevio.secure.bankcard2;

import android.content.Intent;
import android.view.View;

import com.zenbevio.secure.R;
import com.zenbevio.secure.activity.Agreement;

class AgreementClickListener2 implements View.OnClickListener {
	final BankCardPanel3 panel;

	AgreementClickListener2(BankCardPanel3 panel) {
		this.panel = panel;

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(panel.activity, Agreement.class);
		panel.activity.startActivity(intent);
		panel.activity.overridePendingTransition(R.anim.ll_stand_slide_left,
				R.anim.ll_stand_slide_right);
	}
}
