/*
 * Filled by an SmsCallback; SmsReceiver checks matched before passing it to onMatched.
 */
package com.zenbevio.secure.sms;

import android.text.Spanned;

/**
 * 短信解析结果：是否与当前订单和银行卡相符、验证码、高亮后的短信内容
 */
public class SmsResult {

    public boolean matched;
    public String code;
    public Spanned text;

    public SmsResult() {
    }
}
