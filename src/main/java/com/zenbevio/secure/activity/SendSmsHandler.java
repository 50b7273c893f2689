/*
 * Main-thread Handler that switches the find-password screen's confirm button between an enabled
 * look and a disabled grey look. It acts on messages with what set to 1 and arg1 set to 1 or 2,
 * the shape SmsCodeTextWatcher posts.
 */
package com.zenbevio.secure.activity;

import android.os.Handler;
import android.os.Message;

import com.zenbevio.secure.R;

public class SendSmsHandler extends Handler {
    final PayFindPayPasswd passwd;

    public SendSmsHandler(final PayFindPayPasswd passwd) {
        this.passwd = passwd;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(final Message msg) {
        // Any what other than 1 goes straight to the base handler and leaves the button untouched.
        switch (msg.what) {
            case 1:
                if (msg.arg1 == 1) { // 表示能点击下一步
                    // Enabled state, background and text colour change together in each branch, so
                    // the button looks clickable only while it is enabled.
                    passwd.confirmButton.setEnabled(true);
                    passwd.confirmButton.setBackgroundDrawable(passwd.getResources().getDrawable(
                            R.drawable.ll_stand_btn));
                    passwd.confirmButton.setTextColor(passwd.getResources()
                            .getColor(R.color.ll_stand_white));
                } else if (msg.arg1 == 2) { // 表示不能点击下一步
                    passwd.confirmButton.setEnabled(false);
                    passwd.confirmButton.setBackgroundDrawable(passwd.getResources().getDrawable(
                            R.drawable.ll_stand_btn_gray));
                    passwd.confirmButton.setTextColor(passwd.getResources()
                            .getColor(R.color.ll_stand_gray));
                }

                break;
        }

        super.handleMessage(msg);
    }
}
