package com.lanvezo.ott.sdk.user;

import android.content.Context;

/**
 * Stand-in for the BesTV user SDK's manager (the device's user service, not served): no user is
 * signed in on this device.
 */
public class UserManager {

    private static UserManager instance;

    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return false;
    }
}
