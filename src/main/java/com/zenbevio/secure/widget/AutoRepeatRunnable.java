/*
 * Moves the number picker's current value by one and reposts itself after mSpeed while mIncrement
 * or mDecrement is set; when both flags are false, the loop ends.
 */
package com.zenbevio.secure.widget;

class AutoRepeatRunnable implements Runnable {
	final LLNumberPicker picker;

	AutoRepeatRunnable(LLNumberPicker picker) {
		this.picker = picker;
	}

	@Override
	public void run() {
		if (picker.mIncrement) {
			picker.changeCurrent(picker.mCurrent + 1);
			picker.mHandler.postDelayed(this, picker.mSpeed);
		} else if (picker.mDecrement) {
			picker.changeCurrent(picker.mCurrent - 1);
			picker.mHandler.postDelayed(this, picker.mSpeed);
		}
	}
}
