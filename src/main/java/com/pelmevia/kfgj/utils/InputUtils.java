package com.pelmevia.kfgj.utils;

/**
 * Checks on typed input.
 */
public class InputUtils {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isMobileNoLength(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
