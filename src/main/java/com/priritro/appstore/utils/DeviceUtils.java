package com.priritro.appstore.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.priritro.payment.util.DeviceUtil;
import com.priritro.payment.util.PaymentUtil;

import java.net.NetworkInterface;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils {

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The Android version the device runs, e.g. "9". */
    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device's id as its build reports it (the serial number), for where no settings id is used. */
    public static String getAlternateDeviceId() {
        return Build.SERIAL;
    }

    /** The device's unique id (the same as the payment screens send). */
    public static String getDeviceId(Context context) {
        return PaymentUtil.getDeviceId(context);
    }

    /** The device's name, as the server's session call takes it. */
    public static String getDeviceName(Context context) {
        return DeviceUtil.getDeviceName(context);
    }

    /** The device as the server's user records describe it: maker and model. */
    public static String getDeviceCode(Context context) {
        return DeviceUtil.getDeviceCode(context);
    }

    /** The MAC address of the wired network (else the wireless one), "" when the device has none. */
    public static String getMacAddress(Context context) {
        for (String name : new String[]{"eth0", "wlan0"}) {
            try {
                NetworkInterface networkInterface = NetworkInterface.getByName(name);
                byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
                if (address != null) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : address) {
                        mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", b));
                    }
                    return mac.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /** The app's version name, e.g. "1.0". */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's version code, as text (callers parse it as a number). */
    public static String getVersionCode(Context context) {
        return DeviceUtil.getVersionCode(context);
    }

    /** A Xiaomi box: the FunTV session call then names the device by getAlternateDeviceId. */
    public static boolean isV3MiDevice(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
