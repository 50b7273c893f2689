/*
 * Maps each transaction code string sent in a request to its server path. Lookups go through a
 * linear scan of the constants. Unknown codes give false or an empty path instead of throwing, so
 * callers must check isSupported or an empty path themselves.
 */
package com.zenbevio.secure.constant;

/**
 * 交易码：每个请求的 transcode 及其在服务端的路径
 */
public enum TransCode {
    TRANS_LLWALLET_INIT     ("llwallet_init"    ,"llwallet/init.htm"),
    TRANS_CARDNO_CHECK      ("cardno_check"     ,"bankcard/cardno_check.htm"),
    TRANS_BANKCARD_PAY      ("bankcard_pay"     ,"bankcard/pay.htm"),
    TRANS_BANKCARD_QUERY    ("bankcard_query"   ,"bankcard/query.htm"),
    TRANS_BANKCARD_UNBIND   ("bankcard_unbind"  ,"bankcard/unbind.htm"),
    TRANS_AGREEMENT_PAY     ("agreement_pay"    ,"bankcard/agreement_pay.htm"),
    TRANS_SMS_SEND          ("sms_send"         ,"sms/send.htm"),
    TRANS_SMS_PAY           ("sms_pay"          ,"sms/pay.htm"),
    TRANS_SMS_CHECK         ("sms_check"        ,"sms/check.htm"),
    TRANS_IDCARD_AUTH       ("idcard_auth"      ,"user/idcard_auth.htm"),
    TRANS_PAYPASSWD_FIND    ("paypasswd_find"   ,"user/paypasswd_find.htm"),
    TRANS_PAYPASSWD_RESET   ("paypasswd_reset"  ,"user/paypasswd_reset.htm"),
    TRANS_PAYPASSWD_SET     ("paypasswd_set"    ,"user/paypasswd_set.htm");

    /**
     * Public as a field as well; getCode returns the same value.
     */
    public final String code;
    private final String path;

    private TransCode(String code, String path) {
        this.code = code;
        this.path = path;
    }

    public String getCode() {
        return code;
    }

    private static TransCode of(String code) {
        // Returns the first constant whose code equals the argument. A null argument matches none,
        // because equals(null) is false.
        for (TransCode t : values()) {
            if (t.code.equals(code)) {
                return t;
            }
        }
        return null;
    }

    public static boolean isSupported(String code) {
        // For example, "sms_send" is supported and "sms" is not.
        return of(code) != null;
    }

    /**
     * 交易码对应的请求路径（相对于 ServerConfig.serverUrl）
     */
    public static String getPath(String code) {
        TransCode t = of(code);
        // For example, getPath("sms_send") gives "sms/send.htm"; an unknown or null code gives "".
        return t == null ? "" : t.path;
    }
}
