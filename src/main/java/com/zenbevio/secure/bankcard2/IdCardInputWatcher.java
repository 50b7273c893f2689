/*
 * Checks the ID field once it reaches 20 characters including spaces. It shows an error when the
 * stripped value is invalid, or moves focus to the phone field when it is valid.
 */
package com.zenbevio.secure.bankcard2;

import android.text.Editable;

import com.zenbevio.secure.util.IdCardValidator;

class IdCardInputWatcher extends PanelTextWatcher {
    final BankCardPanel2 page;

    IdCardInputWatcher(BankCardPanel2 bankCardPanel,BankCardPanel2 bankCardPanel2) {
        super(bankCardPanel);
        this.page=bankCardPanel2;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The watcher triggers at 20 raw characters. isInputComplete instead counts 18 after
        // spaces are removed.
        if (s.toString().length()==20) {
            page.idCardInput.closing();
            String str = s.toString();
            str = str.replaceAll(" ", "");
            if(!IdCardValidator.getInstance().isValid(str)) {
                page.idCardInput.setError("请输入有效身份证号!");
            }else {
                page.phoneInput.setFocusable(true);
                page.phoneInput.setFocusableInTouchMode(true);
                page.phoneInput.requestFocus();
            }
        }
        super.afterTextChanged(s);
    }
}
