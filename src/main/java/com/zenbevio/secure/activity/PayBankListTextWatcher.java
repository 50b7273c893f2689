/*
 * Keeps the pay button on PayBankList enabled only while the password field holds text that passes
 * FieldValidator.isValidPayPassword, re-checking after each edit.
 */
package com.zenbevio.secure.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.zenbevio.secure.util.CommonUtils;
import com.zenbevio.secure.util.FieldValidator;

        class PayBankListTextWatcher implements TextWatcher {

            final PayBankList payBankList;

            PayBankListTextWatcher(PayBankList payBankList) {
                this.payBankList = payBankList;
            }

            public void afterTextChanged(Editable editable) {
                // The empty check runs first, so the validator only sees non-empty text; failing
                // either check disables the button.
                if (CommonUtils.isEmpty(editable.toString()) || !FieldValidator.isValidPayPassword(editable.toString())) {
                    payBankList.payButton.setEnabled(false);
                } else {
                    payBankList.payButton.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        }
