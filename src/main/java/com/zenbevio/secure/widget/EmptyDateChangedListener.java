/*
 * Date-changed listener that ignores every date change it receives.
 */
package com.zenbevio.secure.widget;

class EmptyDateChangedListener implements LLDatePicker.OnDateChangedListener {
	@Override
	public void onDateChanged(LLDatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Do nothing
	}
}
