/*
 * SmsReceiver.handleSms calls parse on each message and calls onMatched only when the result's
 * matched flag is set.
 */
package com.zenbevio.secure.sms;

/**
 * 支付短信验证页对收到的短信的处理
 */
public interface SmsCallback {

    SmsResult parse(String sms);

    void onMatched(SmsResult result);
}
