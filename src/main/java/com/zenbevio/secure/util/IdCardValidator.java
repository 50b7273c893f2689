/*
 * Checks an 18-character ID number for its shape, for the yyyyMMdd birth date at offsets 6 to 13,
 * and for a final check character computed from the first 17 digits. One shared instance is
 * created lazily.
 */
package com.zenbevio.secure.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位身份证号校验（出生日期与校验位）
 */
public class IdCardValidator {

    private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
    private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

    private static IdCardValidator instance;

    public static synchronized IdCardValidator getInstance() {
        if (instance == null) {
            instance = new IdCardValidator();
        }
        return instance;
    }

    public boolean isValid(String idNo) {
        if (idNo == null || !idNo.matches("^\\d{17}[0-9Xx]$")) {
            return false;
        }
        String birth = idNo.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible days, such as 31 in a 30-day month, instead of
        // rolling them over into the next month.
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            if (date.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted digit sum modulo 11 picks the expected character; for example, a sum of 12
        // gives index 1, which is '0'. A lowercase x is upper-cased before the comparison.
        return Character.toUpperCase(idNo.charAt(17)) == CHECK_CODES[sum % 11];
    }
}
