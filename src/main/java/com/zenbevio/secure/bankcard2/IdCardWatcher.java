/*
 * Watches the ID field: once 18 characters are entered without spaces, it closes the input and
 * either marks the ID invalid or moves focus to the phone field. It then runs the base watcher.
 */
package com.zenbevio.secure.bankcard2;

import android.text.Editable;

import com.zenbevio.secure.util.IdCardValidator;

class IdCardWatcher extends PanelTextWatcher {
    final BankCardPanel panel;
    
    IdCardWatcher(BankCardPanel panel2, BankCardPanel panel) {
        super(panel2);
        this.panel=panel;
    }

    @Override
    public void afterTextChanged(Editable s) {
        panel.idCard = panel.idCardInput.getText().toString().replaceAll(" ", "");
        if (panel.idCard.length() == 18) {
            panel.idCardInput.closing();
            if (!IdCardValidator.getInstance().isValid(panel.idCard)) {
                panel.idCardInput.setError("请输入有效身份证号!");
            } else {
                // The phone field is made focusable first so that requestFocus can take effect.
                panel.phoneInput.setFocusable(true);
                panel.phoneInput.setFocusableInTouchMode(true);
                panel.phoneInput.requestFocus();
            }
        }
        super.afterTextChanged(s);
    }
}
