/*
 * Opens the expiry date picker whenever the expiry field gains focus, so moving focus there from
 * the phone watcher shows the picker at once. The dialog is stored on the panel for
 * DatePickedListener to dismiss.
 */
package com.zenbevio.secure.bankcard2;

import android.view.View;

import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.widget.LLDatePickerDialog;

class DateFocusListener implements View.OnFocusChangeListener {
    final BankCardPanel2 page;
    private final LLDatePickerDialog.OnDateSetListener dateListener;

    DateFocusListener(BankCardPanel2 bankCardPanel, LLDatePickerDialog.OnDateSetListener onDateSetListener) {
        this.page = bankCardPanel;
        this.dateListener=onDateSetListener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            String s = page.validInput.getText().toString().trim();
            // An open picker is dismissed before a new one is shown, so page.dialog refers to only
            // one picker.
            if (page.dialog != null && page.dialog.isShowing()) {
                page.dialog.dismiss();
            }
            int initYear = CommonUtils.parseYear(s, page.calendar);

            int initMonth = CommonUtils.parseMonth(s, page.calendar);

            int initDay = page.calendar.get(java.util.Calendar.DAY_OF_MONTH);

            page.dialog = LLDatePickerDialog.show(page.activity,
                    dateListener, initYear,
                    initMonth, initDay);
        }
    }
}
