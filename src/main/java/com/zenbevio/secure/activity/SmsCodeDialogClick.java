/*
 * Confirm action for the SMS code dialog built by FindPasswdSmsListener: puts the parsed code into
 * smsCodeEdit, reaching the activity through the listener's passwd field.
 */
package com.zenbevio.secure.activity;

import android.content.DialogInterface;

import com.zenbevio.secure.sms.SmsCodeResult;

class SmsCodeDialogClick implements DialogInterface.OnClickListener {
    final FindPasswdSmsListener listener;

    SmsCodeDialogClick(final FindPasswdSmsListener listener, final SmsCodeResult result) {
        this.listener = listener;
        this.result = result;
    }

    private final SmsCodeResult result;

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
     *      int)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // setText triggers the field's TextWatchers, so any attached SmsCodeTextWatcher checks the
        // code and updates the button as if it had been typed.
        listener.passwd.smsCodeEdit.setText(result.code);
    }
}
