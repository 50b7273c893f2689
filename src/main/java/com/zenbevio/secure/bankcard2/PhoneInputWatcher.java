/*
 * Checks the phone field once it reaches 13 characters including spaces. It shows an error when
 * invalid; when valid it moves focus to the expiry field, which opens the date picker through
 * DateFocusListener.
 */
package com.zenbevio.secure.bankcard2;

import android.text.Editable;

import com.zenbevio.secure.util.FieldValidator;

class PhoneInputWatcher extends PanelTextWatcher {
    final BankCardPanel2 page;

    PhoneInputWatcher(BankCardPanel2 bankCardPanel,BankCardPanel2 bankCardPanel2) {
        super(bankCardPanel);
        this.page=bankCardPanel2;
    }

    @Override
    public void afterTextChanged(Editable s) {

        if (s.toString().length()==13) {
            page.phoneInput.closing();
            String str = s.toString();
            str = str.replaceAll(" ", "");
            if (!FieldValidator.isValidPhone(str)) {
                page.phoneInput.setError("请输入有效的手机号!");
            }else {
                // When the bank needs no expiry, focus stays on the phone field after a valid
                // number.
                if (page.validRequired) {
                    page.validInput.setFocusable(true);
                    page.validInput.setFocusableInTouchMode(true);
                    page.validInput.requestFocus();
                }
            }
        }
        super.afterTextChanged(s);

    }
}
