package com.zenbevio.secure.widget;

import android.view.View;

/**
 * Runs the number picker's validateInput on a view when that view loses focus; gaining focus does
 * nothing.
 */
class FocusValidateListener implements View.OnFocusChangeListener {
	final LLNumberPicker picker;

	FocusValidateListener(LLNumberPicker picker) {
		this.picker = picker;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			picker.validateInput(v);
		}
	}
}
