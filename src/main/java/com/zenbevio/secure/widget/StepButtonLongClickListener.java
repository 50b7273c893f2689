/*
 * Starts auto-repeat on a long press of the increment or decrement button by setting the matching
 * flag and posting the picker's runnable. Returning true consumes the press, so no click follows.
 */
package com.zenbevio.secure.widget;

import android.view.View;

import com.zenbevio.secure.R;

class StepButtonLongClickListener implements View.OnLongClickListener {
	final LLNumberPicker picker;

	StepButtonLongClickListener(LLNumberPicker picker) {
		this.picker = picker;
	}

	@Override
	public boolean onLongClick(View v) {
		picker.mText.clearFocus();
		if (R.id.ll_stand_increment == v.getId()) {
			picker.mIncrement = true;
			picker.mHandler.post(picker.mRunnable);
		} else if (R.id.ll_stand_decrement == v.getId()) {
			picker.mDecrement = true;
			picker.mHandler.post(picker.mRunnable);
		}
		return true;
	}
}
