package com.priritro.appstore.utils;

import android.content.Context;
import android.util.Log;

/**
 * Statistics events (a key and a text, e.g. the start statistic the server names, or "播放课程"
 * with the course). No analytics SDK is in the app, so an event is written to the log.
 */
public class StatUtils {

    public static void sendStat(Context context, String key, String name) {
        Log.i("StatUtils", key + ": " + name);
    }
}
