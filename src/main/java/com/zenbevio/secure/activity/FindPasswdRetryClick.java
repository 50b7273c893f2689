/*
 * Resend-button listener that first starts the countdown and then requests a new SMS verification
 * code on the find-password screen.
 */
package com.zenbevio.secure.activity;

import android.view.View;

class FindPasswdRetryClick implements View.OnClickListener {
    final PayFindPayPasswd passwd;

    FindPasswdRetryClick(final PayFindPayPasswd passwd) {
        this.passwd = passwd;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        passwd.startCountDown();
        passwd.requestSmsCode();
    }
}
