/*
 * Requests an SMS code for the bound phone using the card's last four digits with spaces stripped,
 * then starts the screen's resend countdown.
 */
package com.zenbevio.secure.activity;

import android.view.View;

import com.zenbevio.secure.util.CommonUtils;

/**
 * 获取验证码点击监听
 */
class SendSmsClickListener implements View.OnClickListener
{
    
    final PaySendSMS sendSms;
    
    SendSmsClickListener(PaySendSMS paysendsms)
    {
        sendSms = paysendsms;
    }
    
    public void onClick(View view)
    {
        sendSms.requestSmsCode(sendSms.payCardReq.getBind_phone(), CommonUtils.lastFour(sendSms.payCardReq.getCard_no().replaceAll(" ", "")));
        sendSms.smsCountdown.start();
    }
}
