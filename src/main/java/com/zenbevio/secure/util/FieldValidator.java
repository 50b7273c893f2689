/*
 * Regex checks for the pay password, cardholder name and phone number; each check returns false
 * for null.
 */
package com.zenbevio.secure.util;

/**
 * 输入项校验
 */
public class FieldValidator {

    /**
     * 支付密码：6-20位字母或数字
     */
    public static boolean isValidPayPassword(String password) {
        // For example, "abc123" passes, while "abc12" (five characters) and "abc_123" (underscore)
        // fail.
        return password != null && password.matches("^[A-Za-z0-9]{6,20}$");
    }

    /**
     * 持卡人姓名：2-15个汉字，可含间隔号
     */
    public static boolean isValidName(String name) {
        // After trimming, the first and last characters must be CJK, and up to 13 middle
        // characters may be CJK or the middle dot, so a leading or trailing dot fails.
        return name != null && name.trim().matches("^[\u4e00-\u9fa5][\u4e00-\u9fa5\u00b7]{0,13}[\u4e00-\u9fa5]$");
    }

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean isValidPhone(String phone) {
        // The second digit must be 3 to 9, so "12012345678" fails.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }
}
