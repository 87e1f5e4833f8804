package com.obrilor.sdk.internal;

import android.net.Uri;

/**
 * Contains various constants.
 *
 */
public class SdkConstants {
    public static final boolean DEBUG = true;

    public static final String ACTION_PAY_COMPLETED = "com.obrilor.sdk.ACTION_PAY_COMPLETED";

    /**
     * Time in milliseconds of one second.
     */
    public static final int SECOND = 1000;

    /**
     * Time in milliseconds of one minute.
     */
    public static final int MINUTE = 60 * SECOND;

    /**
     * Time in milliseconds of half an hour.
     */
    public static final int HALF_HOUR = 30 * MINUTE;

    /**
     * Time in milliseconds of one hour.
     */
    public static final int HOUR = 60 * MINUTE;

    /**
     * Five seconds in milliseconds.
     */
    public static final int TIMEOUT_MILLIS = 5 * SECOND;

    /** sdk version numbers */
    public static final int VERSION_6 = 6;
    public static final int VERSION_11 = 11;
    public static final int SDK_VERSION = 13;

    /**远程账户提供者Authority*/
    private static final String AUTHORITY = "com.lanvezo.ott.contentprovider.AccountProvider";
    private static final String ACCOUNT_PATH ="account";
    /**远程账户提供者URI*/
    public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/" + ACCOUNT_PATH);

    public static String HOST = "https://api.example";

    public static class ErrorCodes2 {
        public static final int ERROR_CODE_1403 = 1403;
        public static final int ERROR_CODE_1304 = 1304;
        public static final int ERROR_CODE_428 = 428;
        public static final int ERROR_CODE_427 = 427;
        public static final int ERROR_CODE_439 = 439;
        public static final int ERROR_CODE_400 = 400;
    }
}
