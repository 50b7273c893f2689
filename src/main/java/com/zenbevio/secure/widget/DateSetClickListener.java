/*
 * Click handler that reports the date picker's current year, month and day to an
 * OnDateSetListener.
 */
package com.zenbevio.secure.widget;

import android.view.View;

class DateSetClickListener implements View.OnClickListener {
	private final LLDatePicker picker;
	private final LLDatePickerDialog.OnDateSetListener listener;

	DateSetClickListener(LLDatePicker picker, LLDatePickerDialog.OnDateSetListener listener) {
		this.picker = picker;
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		// Clearing focus first lets focus-loss handling in the picker run before its values are
		// read.
		picker.clearFocus();
		listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
	}
}
