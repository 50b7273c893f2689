/*
 * Stores the month picker's value minus one in mMonth, so 1 to 12 becomes 0 to 11. It then adjusts
 * the maximum day, notifies any date-changed listener and refreshes the day spinner.
 */
package com.zenbevio.secure.widget;

class MonthChangedListener implements LLNumberPicker.OnChangedListener {
	final LLDatePicker picker;

	MonthChangedListener(LLDatePicker picker) {
		this.picker = picker;
	}

	@Override
	public void onChanged(LLNumberPicker picker, int oldVal, int newVal) {
		this.picker.mMonth = newVal - 1;
		this.picker.adjustMaxDay();
		if (this.picker.mOnDateChangedListener != null) {
			this.picker.mOnDateChangedListener.onDateChanged(this.picker, this.picker.mYear, this.picker.mMonth, this.picker.mDay);
		}
		this.picker.updateDaySpinner();
	}
}
