/*
 * Stores the year picker's value in mYear, then has the date picker adjust its maximum day,
 * notifies any date-changed listener with the full date and refreshes the day spinner.
 */
package com.zenbevio.secure.widget;

class YearChangedListener implements LLNumberPicker.OnChangedListener {
	final LLDatePicker picker;

	YearChangedListener(LLDatePicker picker) {
		this.picker = picker;
	}

	@Override
	public void onChanged(LLNumberPicker picker, int oldVal, int newVal) {
		this.picker.mYear = newVal;
		this.picker.adjustMaxDay();
		if (this.picker.mOnDateChangedListener != null) {
			this.picker.mOnDateChangedListener.onDateChanged(this.picker, this.picker.mYear, this.picker.mMonth, this.picker.mDay);
		}
		this.picker.updateDaySpinner();
	}
}
