package com.lanvezo.ott.sdk.user;

import android.content.Context;

/**
 * Stand-in for the BesTV user SDK's user info (the device's user service, not served): with no
 * signed-in user there is no id, token or group.
 */
public class UserInfoUtils {

    public static String getUserId(Context context) {
        return null;
    }

    public static String getUserToken(Context context) {
        return null;
    }

    public static String getUserGroup(Context context) {
        return null;
    }
}
