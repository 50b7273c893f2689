/*
 * Opens the expiry date picker when the expiry field is clicked. It starts from the year and month
 * parsed from the field's current text, with the day taken from the panel's calendar, and stores
 * the dialog on the panel.
 */
package com.zenbevio.secure.bankcard2;

import android.view.View;

import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.widget.LLDatePickerDialog;

class DateClickListener implements View.OnClickListener {
    final BankCardPanel2 page;
    private final LLDatePickerDialog.OnDateSetListener dateListener;

    DateClickListener(BankCardPanel2 bankCardPanel, LLDatePickerDialog.OnDateSetListener onDateSetListener) {
        this.page=bankCardPanel;
        this.dateListener=onDateSetListener;
    }

    @Override
    public void onClick(View v) {
        String s = page.validInput.getText().toString().trim();
        // A click while a picker is already open is ignored. DateFocusListener instead replaces
        // the open picker.
        if (page.dialog != null && page.dialog.isShowing()) {
            return;
        }
        int initYear = CommonUtils.parseYear(s, page.calendar);

        int initMonth = CommonUtils.parseMonth(s, page.calendar);

        int initDay = page.calendar.get(java.util.Calendar.DAY_OF_MONTH);

        page.dialog = LLDatePickerDialog.show(page.activity,
                dateListener, initYear, initMonth,
                initDay);
    }
};
