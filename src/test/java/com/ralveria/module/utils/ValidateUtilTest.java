package com.ralveria.module.utils;

import static com.ralveria.module.utils.ValidateUtil.validatePhoneNumber;
import static org.junit.Assert.*;

import org.junit.Test;

public class ValidateUtilTest {
    @Test
    public void onlyMainlandMobileNumbersPass() {
        assertTrue(validatePhoneNumber("13012345678") && validatePhoneNumber("19987654321"));
        for (String s : new String[]{null, "", "12012345678", "23012345678", "1301234567", "130123456789", "1301234567a", "+8613012345678"}) {
            assertFalse(s, validatePhoneNumber(s));
        }
    }
}
