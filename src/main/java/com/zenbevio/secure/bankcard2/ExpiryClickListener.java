/*
 * Opens the expiry date picker on tap unless one is already showing. The picker starts at the year
 * and month CommonUtils parses from the field text and the panel calendar, with the calendar's
 * current day, and is stored on the panel.
 */
package com.zenbevio.secure.bankcard2;

import android.view.View;

import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.widget.LLDatePickerDialog;

import java.util.Calendar;

class ExpiryClickListener implements View.OnClickListener {
	final BankCardPanel3 panel;
	private final LLDatePickerDialog.OnDateSetListener dateListener;

	ExpiryClickListener(BankCardPanel3 panel,
			LLDatePickerDialog.OnDateSetListener dateListener) {
		this.panel = panel;
		this.dateListener = dateListener;
	}

	@Override
	public void onClick(View v) {

		String longDate = panel.expiryEdit.getText().toString().trim();

		// The null check covers the first tap, before any picker exists.
		if (panel.datePickerDialog == null
				|| !panel.datePickerDialog.isShowing()) {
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
