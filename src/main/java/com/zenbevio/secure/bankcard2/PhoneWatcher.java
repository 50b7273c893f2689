/*
 * Watches the phone field: at 11 digits without spaces, it closes the input and either marks the
 * number invalid or moves focus to the view on the left. It then runs the base watcher.
 */
package com.zenbevio.secure.bankcard2;

import android.text.Editable;
import android.view.View;

import com.zenbevio.secure.util.FieldValidator;

class PhoneWatcher extends PanelTextWatcher {
    final BankCardPanel panel;
    
    PhoneWatcher(BankCardPanel panel2, BankCardPanel panel) {
        super(panel2);
        this.panel = panel;
    }

    @Override
    public void afterTextChanged(Editable s) {
        panel.phone = panel.phoneInput.getText().toString().replaceAll(" ", "");
        if (panel.phone.length() == 11) {
            panel.phoneInput.closing();
            if (!FieldValidator.isValidPhone(panel.phone)) {
            	panel.phoneInput.setError("请输入有效的手机号!");
            } else {
                panel.phoneInput.focusSearch(View.FOCUS_LEFT).requestFocus();
            }
        }
        super.afterTextChanged(s);
    }
}
