/*
 * SmsReceiver.handleSms uses this only when no SmsCallback is registered, and calls showResult
 * only when found is set.
 */
package com.zenbevio.secure.sms;

/**
 * 找回密码页对收到的短信的处理
 */
public interface SmsCodeParser {

    SmsCodeResult parse(String sms);

    void showResult(SmsCodeResult result);
}
