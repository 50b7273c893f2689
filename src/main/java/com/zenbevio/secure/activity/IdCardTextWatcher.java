/*
 * Checks the ID card field on the find-password screen as the user types and tells idCardHandler
 * whether the next button may be used. Validation runs only when the raw text is 20 characters
 * long, spaces included, and the copy with spaces stripped is given to IdCardValidator.
 */
package com.zenbevio.secure.activity;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zenbevio.secure.util.IdCardValidator;

class IdCardTextWatcher implements TextWatcher {
    final PayFindPayPasswd passwd;

    IdCardTextWatcher(final PayFindPayPasswd passwd) {
        this.passwd = passwd;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(final Editable s) {
        // Length is counted on the text as typed, spaces included, so at 19 or 21 characters
        // validation is skipped.
        if (s.toString().length() == 20) {
            // closing() on the field is called before validation, whatever the result.
            passwd.idCardEdit.closing();

            if (!IdCardValidator.getInstance().isValid(
                    s.toString().replaceAll(" ", ""))) {
                passwd.idCardEdit.setError("\u8bf7\u8f93\u5165\u6709\u6548\u8eab\u4efd\u8bc1\u53f7!");
            } else {
                // On a valid ID, focus moves to the next view found in the left direction.
                passwd.idCardEdit
                        .focusSearch(
                                View.FOCUS_LEFT)
                        .requestFocus();

            }
        }
        // A message is sent after every edit, so the button follows the field's length even when
        // validation is skipped.
        Message msg = new Message();
        msg.what = 1;
        // arg1 depends only on the length being 20 and not on the validator's result.
        if (passwd.idCardEdit.getText().toString().length() == 20) {
            msg.arg1 = 1; // 表示能点击下一步
        } else {
            msg.arg1 = 2; // 表示不能点击下一步
        }

        passwd.idCardHandler.sendMessage(msg);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {
    }
}
