package com.priritro.payment.util;

import android.content.Context;
import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class DeviceInfo {

    public static String getDeviceName(Context context) {
        return Build.MODEL;
    }
}
