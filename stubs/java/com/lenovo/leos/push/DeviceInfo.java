/*
 * Reads each device value from Android itself (Build fields, ANDROID_ID, SDK level, default
 * locale, package version); the id type is always "androidid".
 */
package com.lenovo.leos.push;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Stand-in for the push engine's device description (not served), read from the system.
 */
public class DeviceInfo {

    public static String getDeviceVendor(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getDeviceFamily(Context context) {
        return Build.BRAND;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getDeviceIdType(Context context) {
        return "androidid";
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsApiLevel(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getClientVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().toString();
    }
}
