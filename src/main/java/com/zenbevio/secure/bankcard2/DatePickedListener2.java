/*
 * Writes the picked date into the expiry field as 'M月  / YYYY年', shifting the month from 0-based
 * to 1-based and ignoring the day. It then closes the picker and moves focus to CVV2 when
 * required.
 */
package com.zenbevio.secure.bankcard2;

import com.zenbevio.secure.widget.LLDatePicker;
import com.zenbevio.secure.widget.LLDatePickerDialog;

class DatePickedListener2 implements
		LLDatePickerDialog.OnDateSetListener {
	final BankCardPanel3 panel;

	DatePickedListener2(BankCardPanel3 panel) {
		this.panel = panel;
	}

	@Override
	public void onDateSet(LLDatePicker view, int year, int month,
			int dayOfMonth) {
		panel.expiryEdit.setText((month + 1) + "月  / " + year + "年");
		panel.datePickerDialog.dismiss();

		if (panel.cvv2Required) {

			panel.cvv2Edit.setFocusable(true);

			panel.cvv2Edit.setFocusableInTouchMode(true);

			panel.cvv2Edit.requestFocus();
		}
	}

}
