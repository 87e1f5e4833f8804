package com.lanvezo.ott.sdk.user.util;

/**
 * Stand-in for the BesTV user SDK's string helper (not served).
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
