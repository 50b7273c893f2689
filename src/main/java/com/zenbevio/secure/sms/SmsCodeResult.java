/*
 * Filled by an SmsCodeParser; SmsReceiver checks only found before passing it to showResult.
 */
package com.zenbevio.secure.sms;

import android.text.Spanned;

/**
 * 短信解析结果：是否找到验证码、验证码、高亮后的短信内容
 */
public class SmsCodeResult {

    public boolean found;
    public String code;
    public Spanned message;

    public SmsCodeResult() {
    }
}
