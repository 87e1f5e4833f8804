package com.obrilor.android.ottsecurity;

import android.content.ContentValues;
import android.content.Context;

/**
 * Stand-in for the statistics call of the TV maker's security service (package
 * tv.fun.ottsecurity), which is not on this device: the SDK's reports made through it go nowhere.
 */
public class OttStatistics {

    public static void report(Context context, int type, String source, ContentValues values) {
    }
}
