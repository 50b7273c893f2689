/*
 * Writes the chosen expiry back into the panel's expiry field in the month/year format used by
 * clearInputs, closes the picker, and moves focus to the CVV field when CVV is required.
 */
package com.zenbevio.secure.bankcard2;

import com.zenbevio.secure.widget.LLDatePicker;
import com.zenbevio.secure.widget.LLDatePickerDialog;

class DatePickedListener implements LLDatePickerDialog.OnDateSetListener {
    final BankCardPanel2 page;

    DatePickedListener(BankCardPanel2 bankCardPanel) {
        this.page = bankCardPanel;
    }

    @Override
    public void onDateSet(LLDatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // The picker's month is zero-based, so 1 is added; a picker month of 0 is written as 1.
        page.validInput.setText(new StringBuilder(
                String.valueOf(monthOfYear + 1))
                .append("月  / ").append(year).append("年").toString());
        page.dialog.dismiss();
        if (page.cv2Required) {
            page.cv2Input.setFocusable(true);
            page.cv2Input.setFocusableInTouchMode(true);
            page.cv2Input.requestFocus();
        }
    }
}
