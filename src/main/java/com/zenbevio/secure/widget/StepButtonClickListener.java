/*
 * Handles a tap on the number picker's increment or decrement button. The typed text is validated
 * and the field given focus first, so the step starts from a validated value; the current value
 * then moves by one.
 */
package com.zenbevio.secure.widget;

import android.view.View;

import com.zenbevio.secure.R;

class StepButtonClickListener implements View.OnClickListener {
	final LLNumberPicker picker;

	StepButtonClickListener(LLNumberPicker picker) {
		this.picker = picker;
	}

	@Override
	public void onClick(View v) {
		picker.validateInput(picker.mText);
		if (!picker.mText.hasFocus()) {
			picker.mText.requestFocus();
		}

		if (R.id.ll_stand_increment == v.getId()) {
			picker.changeCurrent(picker.mCurrent + 1);
		} else if (R.id.ll_stand_decrement == v.getId()) {
			picker.changeCurrent(picker.mCurrent - 1);
		}
	}
}
