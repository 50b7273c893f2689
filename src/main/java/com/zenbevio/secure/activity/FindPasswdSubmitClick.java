/*
 * Submit listener for the ID card step of password recovery: once checkIdCard() accepts the input
 * it disables next and sends the ID with spaces removed.
 */
package com.zenbevio.secure.activity;

import android.view.View;

class FindPasswdSubmitClick implements View.OnClickListener {
    final PayFindPayPasswd passwd;

    FindPasswdSubmitClick(final PayFindPayPasswd passwd) {
        this.passwd = passwd;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        if (passwd.checkIdCard()) { // 身份证号码输入框验证正确
            // Disabling next before sending blocks repeat submissions; nothing in this listener
            // enables it again.
            passwd.nextButton.setEnabled(false);
            passwd.sendRequest(passwd.idCardEdit.getText().toString()
                    .replaceAll(" ", ""));
        }
    }
}
