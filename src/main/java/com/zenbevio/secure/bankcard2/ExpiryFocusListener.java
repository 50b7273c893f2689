/*
 * On gaining focus, closes any picker still showing and opens a new one at the year and month
 * CommonUtils parses from the expiry text and the panel calendar. The picker is stored on the
 * panel so DatePickedListener2 can dismiss it; losing focus does nothing.
 */
package com.zenbevio.secure.bankcard2;

import android.view.View;

import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.widget.LLDatePickerDialog;

import java.util.Calendar;

class ExpiryFocusListener implements View.OnFocusChangeListener {
	final BankCardPanel3 panel;
	private final LLDatePickerDialog.OnDateSetListener dateListener;

	ExpiryFocusListener(BankCardPanel3 panel,
			LLDatePickerDialog.OnDateSetListener dateListener) {
		this.panel = panel;
		this.dateListener = dateListener;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {

			String longDate = panel.expiryEdit.getText().toString().trim();

			if (panel.datePickerDialog != null
					&& panel.datePickerDialog.isShowing()) {
				// Dismissing first keeps a picker opened by a click from staying under the new
				// one.
				panel.datePickerDialog.dismiss();
			}

			int year = CommonUtils.parseYear(longDate,
					panel.calendar);
			int month = CommonUtils.parseMonth(longDate,
					panel.calendar);

			panel.datePickerDialog = LLDatePickerDialog.show(
					panel.activity, dateListener, year, month,
					panel.calendar
							.get(Calendar.DATE));

		}
	}
}
