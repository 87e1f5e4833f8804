package com.ixvevio.pay;

import android.content.Context;

/**
 * The app's identity at the pay server: its package name is its key. No secret is configured
 * by the app (init takes none), so the secret is empty.
 */
public class AppConfig {

    private static String appKey;

    static void init(Context context) {
        appKey = context.getPackageName();
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return "";
    }
}
