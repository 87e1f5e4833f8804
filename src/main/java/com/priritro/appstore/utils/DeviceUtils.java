package com.priritro.appstore.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils {

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
