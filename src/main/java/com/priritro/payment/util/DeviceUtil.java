package com.priritro.payment.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Facts about the device and the app that the payment and user screens send to the server.
 */
public class DeviceUtil {

    public static String getDeviceName(Context context) {
        return Build.MODEL;
    }

    /** The device as the server's user records describe it: maker and model. */
    public static String getDeviceCode(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The app's version code, as text. */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
