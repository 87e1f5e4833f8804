/*
 * Static helpers that read app and device facts through an Android Context: screen size in pixels,
 * version name, the manifest channel meta-data, the package of the front task, and a brand string.
 * Only getBrand keeps state: a non-null brand read from its content-provider query is cached in
 * sBrand and returned on later calls without querying again. Failures inside the try blocks are
 * printed and become a fallback value instead of being thrown.
 */
package com.obrilor.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obrilor.sdk.account.ConfigManager;

import java.util.List;

public class AppInfoUtils {

    /**
     * Stays null until a query row yields a non-null brand, so a failed or empty lookup is retried
     * on the next getBrand call.
     */
    private static String sBrand = null;

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Empty when the package info has no version name; "versionUnknown" only when the lookup
     * throws.
     */
    public static String getVersionName(Context mContext) {

        PackageInfo packageInfo;
        String versionName = "";
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            if (packageInfo != null && !TextUtils.isEmpty(packageInfo.versionName)) {
                versionName = packageInfo.versionName;
            }

        } catch (Exception e) {
            e.printStackTrace();
            versionName = "versionUnknown";
        }
        return versionName;
    }

    /**
     * The app's channel, from the UMENG_CHANNEL meta-data of its manifest; null when there is
     * none.
     */
    public static String getAppChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The package of the activity in front, or null when it can't be told.
     */
    public static String getTopPackageName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent; the list and its top activity are both
        // checked before use, giving null otherwise.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            return tasks.get(0).topActivity.getPackageName();
        }
        return null;
    }

    public static String getBrand(Context context) {

        if (sBrand != null) return sBrand;

        final String deviceModel = Build.MODEL;
        // The selection has three placeholders, filled in order by Build.MODEL and the two
        // screen-model system properties read through SystemProps.
        Uri uri = Uri.parse("content://" + "model" + "/device_info");

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{
                            "brand"
                    },
                    "device_model= ? and panel_model = ? and panel_class = ? ",
                    new String[]{
                            deviceModel,
                            SystemProps.getSystemProperty("ro.product.screen.model"),
                            SystemProps.getSystemProperty("ro.product.screen.artmodel")
                    },
                    null);
            // No cursor came back, so the cache, still null at this point, is returned.
            if (cursor == null) {
                return sBrand;
            } else {
                // An empty result leaves sBrand null, so the next call queries again.
                if (cursor.moveToFirst()) {
                    sBrand = cursor.getString(cursor
                            .getColumnIndex("brand"));
                }
                return sBrand;
            }
        } catch (Exception e) {
            e.printStackTrace();

            // When the query throws and ConfigManager reports debug mode, a fixed brand is
            // returned but not cached.
            if (ConfigManager.getInstance().testIsDebug()) {
                Log.i("DeviceUtil", "testIsDebug() is true, return brand = obrilor.");
                return "obrilor";
            }
        } finally {
            // Runs on every path, including the returns inside try.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached only after an exception outside debug mode, returning the still-null cache.
        return sBrand;
    }
}
