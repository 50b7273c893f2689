/*
 * Checks IdCardValidator on 18-character numbers. A correct check character passes, including a
 * lowercase x. A wrong check digit, February 30, 17 characters or embedded spaces fail.
 */
package com.zenbevio.secure.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardValidatorTest {

    private final IdCardValidator validator = IdCardValidator.getInstance();

    @Test
    public void checkDigitAndBirthDateDecide() {
        assertTrue(validator.isValid("110101199001011237"));
        assertTrue(validator.isValid("11010119900101100x"));
        assertFalse(validator.isValid("110101199001011230"));
        assertFalse(validator.isValid("110101199002301236"));
        assertFalse(validator.isValid("11010119900101123"));
        assertFalse(validator.isValid("1101 0119 9001 011237"));
    }
}
