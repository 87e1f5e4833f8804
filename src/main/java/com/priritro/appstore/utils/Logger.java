/*
 * Writes an error-level message to the Android log under the tag.
 */
package com.priritro.appstore.utils;

import android.util.Log;

public class Logger {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
