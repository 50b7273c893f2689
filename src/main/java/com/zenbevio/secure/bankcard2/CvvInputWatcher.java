/*
 * Moves focus away from the CVV field once three characters are typed, then lets the base panel
 * watcher run.
 */
package com.zenbevio.secure.bankcard2;

import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

class CvvInputWatcher extends PanelTextWatcher {
    final BankCardPanel2 page;

    CvvInputWatcher(BankCardPanel2 bankCardPanel,BankCardPanel2 bankCardPanel2) {
        super(bankCardPanel);
        this.page=bankCardPanel2;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Focus goes to the field to the left of the CVV field if that field accepts typing.
        // Otherwise it goes to the hidden field, which keeps focus off the expiry field that would
        // reopen the date picker.
        if (s.toString().length()==3) {
            if (((EditText) page.cv2Input.focusSearch(View.FOCUS_LEFT)).getInputType()!=InputType.TYPE_NULL) {
                page.cv2Input.focusSearch(View.FOCUS_LEFT).requestFocus();
            }else {
                page.hiddenInput.requestFocus();
            }
        }
        super.afterTextChanged(s);
    }
}
