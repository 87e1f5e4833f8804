package com.O00000o.O000000o.O000000o;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the APK channel reader, which is not served: the channel is the "UMENG_CHANNEL"
 * meta-data of the app's manifest, or "" when there is none (never null).
 */
public class O0000o00 {

    /** getChannel(context) */
    public static String O00oOOOO(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String channel = info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
            return channel == null ? "" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
