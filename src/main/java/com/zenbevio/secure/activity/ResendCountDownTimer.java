/*
 * Countdown for the resend-SMS button on the find-password screen: each tick writes the remaining
 * seconds into the button text, and onFinish enables the button again with black text and a fixed
 * label.
 */
package com.zenbevio.secure.activity;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.zenbevio.secure.R;

class ResendCountDownTimer extends CountDownTimer {
    final PayFindPayPasswd passwd;

    public ResendCountDownTimer(final PayFindPayPasswd passwd, final long millisInFuture,
            final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.passwd = passwd;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.CountDownTimer#onFinish()
     */
    @Override
    public void onFinish() {
        // Nothing here disables the button; the code that starts the timer has to do that for the
        // countdown to block resending.
        passwd.resendButton.setEnabled(true);
        passwd.resendButton.setTextColor(Color.BLACK);
        passwd.resendButton.setText("\u70b9\u51fb\u91cd\u83b7\u9a8c\u8bc1\u7801");
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.CountDownTimer#onTick(long)
     */
    @Override
    public void onTick(final long millisUntilFinished) {
        // Integer division drops the remainder, so 59999 ms left shows as 59.
        long seconds = millisUntilFinished / 1000;
        // ll_stand_resend_sms_title must hold a format specifier that accepts a long, such as %d.
        String content = String.format(passwd.getResources().getString(
                R.string.ll_stand_resend_sms_title), seconds);
        passwd.resendButton.setText(content);
    }
}
