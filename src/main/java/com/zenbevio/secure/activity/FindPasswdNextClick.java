/*
 * Next-button listener that starts the password reset only after checkResetInput() accepts the
 * input; when it returns false nothing is sent.
 */
package com.zenbevio.secure.activity;

import android.view.View;

class FindPasswdNextClick implements View.OnClickListener {
    final PayFindPayPasswd passwd;

    FindPasswdNextClick(final PayFindPayPasswd passwd) {
        this.passwd = passwd;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        if (passwd.checkResetInput()) {
            passwd.resetPassword();
        }
    }
}
