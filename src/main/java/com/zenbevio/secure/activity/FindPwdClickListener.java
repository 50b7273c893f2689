/*
 * One listener serves both the resend and submit buttons of the find-password SMS screen, and
 * tells them apart by comparing the clicked view with the screen's fields.
 */
package com.zenbevio.secure.activity;

import android.view.View;
import android.widget.Toast;

import com.zenbevio.secure.R;
import com.zenbevio.secure.util.CommonUtils;

class FindPwdClickListener implements View.OnClickListener
{
    final FindPwdSendSMS findPwdSendSms;
    
    FindPwdClickListener(FindPwdSendSMS findpwdsendsms)
    {
        findPwdSendSms = findpwdsendsms;
    }
    
    public void onClick(View v)
    {
        if (v == findPwdSendSms.resendButton)
        {
            // Requests a new code for the bound phone, sending only the last four card digits
            // after spaces are stripped.
            findPwdSendSms.requestFindPwdSms(findPwdSendSms.payCardReq.getBind_phone(),
                    CommonUtils.lastFour(findPwdSendSms.payCardReq.getCard_no().replaceAll(" ", "")));
            findPwdSendSms.countdownMillis = 60 * 1000l;// 倒计时1分钟
            // A fresh timer is built on every resend with 60000 ms total and 1000 ms ticks, so the
            // button text counts down from about 60 seconds.
            findPwdSendSms.resendTimer = new SmsResendTimer(findPwdSendSms, findPwdSendSms.countdownMillis, 1000l);
            findPwdSendSms.startResendTimer();
        }
        else if (v == findPwdSendSms.submitButton)
        {
            // Verification is sent only when the typed code passes the screen's own check.
            // Otherwise a toast appears and nothing is sent.
            if (findPwdSendSms.isSmsCodeValid(findPwdSendSms.smsCodeInput.getText().toString()))
            {
                findPwdSendSms.verifySmsCode(findPwdSendSms.payCardReq.getBind_phone(), findPwdSendSms.smsCodeInput.getText().toString());
            }
            else
            {
                Toast.makeText(findPwdSendSms, R.string.ll_stand_smscode_valid, Toast.LENGTH_LONG).show();
            }
        }
    }
}
