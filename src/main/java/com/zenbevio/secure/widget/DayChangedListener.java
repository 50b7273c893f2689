/*
 * Copies the day number picker's new value into the date picker's mDay and, when a date-changed
 * listener is set, reports the full year, month and day to it.
 */
package com.zenbevio.secure.widget;

class DayChangedListener implements LLNumberPicker.OnChangedListener {
	final LLDatePicker picker;

	DayChangedListener(LLDatePicker picker) {
		this.picker = picker;
	}

	@Override
	public void onChanged(LLNumberPicker picker, int oldVal, int newVal) {
		this.picker.mDay = newVal;
		if (this.picker.mOnDateChangedListener != null) {
			this.picker.mOnDateChangedListener.onDateChanged(this.picker, this.picker.mYear, this.picker.mMonth, this.picker.mDay);
		}
	}
}
