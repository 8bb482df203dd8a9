package com.ralveria.module.utils;

import java.util.regex.Pattern;

public class ValidateUtil {
    /** A mainland mobile number: 11 digits, 1 then 3-9 then nine more. */
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");

    public static boolean validatePhoneNumber(String phone) {
        // matches() needs the whole string to fit, so "+86", spaces or dashes fail; null gives
        // false.
        return phone != null && PHONE.matcher(phone).matches();
    }
}
