/*
 * Main-thread Handler that switches the find-password screen's next button between an enabled look
 * and a disabled grey look. It reacts only to messages with what set to 1 and arg1 set to 1 or 2,
 * which is the shape IdCardTextWatcher posts.
 */
package com.zenbevio.secure.activity;

import android.os.Handler;
import android.os.Message;

import com.zenbevio.secure.R;

public class FindPasswdHandler extends Handler {
    final PayFindPayPasswd passwd;

    public FindPasswdHandler(final PayFindPayPasswd passwd) {
        this.passwd = passwd;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(final Message msg) {

        // Messages with any other what value are passed on to the base handler without changing
        // the button.
        switch (msg.what) {
            case 1:
                if (msg.arg1 == 1) { // 表示能点击下一步
                    // Enabled state, background and text colour are changed together in each
                    // branch, so the look stays in step with whether the button can be clicked.
                    passwd.nextButton.setEnabled(true);
                    passwd.nextButton.setBackgroundDrawable(passwd.getResources().getDrawable(
                            R.drawable.ll_stand_btn));
                    passwd.nextButton.setTextColor(passwd.getResources()
                            .getColor(R.color.ll_stand_white));
                } else if (msg.arg1 == 2) { // 表示不能点击下一步
                    passwd.nextButton.setEnabled(false);
                    passwd.nextButton.setBackgroundDrawable(passwd.getResources().getDrawable(
                            R.drawable.ll_stand_btn_gray));
                    passwd.nextButton.setTextColor(passwd.getResources()
                            .getColor(R.color.ll_stand_gray));
                }

                break;
        }

        super.handleMessage(msg);
    }

}
