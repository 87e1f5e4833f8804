package com.umeng.O00000Oo;

import android.content.Context;

/**
 * Stand-in for umeng's common SDK setup (logging switch and init), which is not served. There is
 * no analytics service here, so both calls do nothing.
 */
public class O00000Oo_2 {

    public static void setLogEnabled(boolean enabled) {
    }

    /** init(context, appKey, channel, deviceType, pushSecret) */
    public static void O000000o(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
