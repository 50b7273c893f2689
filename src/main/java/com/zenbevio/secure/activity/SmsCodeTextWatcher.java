package com.zenbevio.secure.activity;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

import com.zenbevio.secure.util.CommonUtils;

/**
 * Checks the SMS code field on the find-password screen after each edit, moves focus to the
 * password field once exactly six digits are entered, and posts to smsHandler whether the input is
 * complete enough to confirm.
 */
class SmsCodeTextWatcher implements TextWatcher {
    final PayFindPayPasswd passwd;

    SmsCodeTextWatcher(final PayFindPayPasswd passwd) {
        this.passwd = passwd;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(final Editable s) {
        // Empty input and malformed input get the same error text.
        if (CommonUtils.isEmpty(s.toString())) {
            passwd.smsCodeEdit.setError("\u8bf7\u8f93\u5165\u6709\u6548\u7684\u77ed\u4fe1\u9a8c\u8bc1\u7801!");
        } else if (s.toString().matches("^\\d{6}")) {
            // The focusable flags are set first because requestFocus fails on a view that cannot
            // take focus.
            passwd.passwordEdit.setFocusable(true);
            passwd.passwordEdit.setFocusableInTouchMode(true);
            passwd.passwordEdit.requestFocus();
            passwd.smsCodeEdit.closing();
        } else {
            passwd.smsCodeEdit.setError("\u8bf7\u8f93\u5165\u6709\u6548\u7684\u77ed\u4fe1\u9a8c\u8bc1\u7801!");
        }
        Message msg = new Message();
        msg.what = 1;
        // arg1 comes from the activity's isSmsInputComplete(), not from the six-digit check above.
        if (passwd.isSmsInputComplete()) {
            msg.arg1 = 1; // 表示能点击下一步
        } else {
            msg.arg1 = 2; // 表示不能点击下一步
        }
        passwd.smsHandler.sendMessage(msg);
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
