package com.obrilor.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obrilor.sdk.core.ConfigManager;

public class AppInfoUtils {

    private static String sBrand = null;

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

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

    public static String getBrand(Context context) {

        if (sBrand != null) return sBrand;

        final String deviceModel = Build.MODEL;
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
            if (cursor == null) {
                return sBrand;
            } else {
                if (cursor.moveToFirst()) {
                    sBrand = cursor.getString(cursor
                            .getColumnIndex("brand"));
                }
                return sBrand;
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (ConfigManager.getInstance().testIsDebug()) {
                Log.i("DeviceUtil", "testIsDebug() is true, return brand = obrilor.");
                return "obrilor";
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sBrand;
    }
}
