/*
 * Thin wrappers over android.util.Log that join the method name and message as "method, msg" and
 * log at info, debug, error or verbose level.
 */
package com.obrilor.sdk.util;

import android.util.Log;

public class Logger {

    public static void logInfo(String tag, String method, String msg) {
        Log.i(tag, method + ", " + msg);
    }

    public static void logDebug(String tag, String method, String msg) {
        Log.d(tag, method + ", " + msg);
    }

    public static void logError(String tag, String method, String msg) {
        Log.e(tag, method + ", " + msg);
    }

    public static void logVerbose(String tag, String method, String msg) {
        Log.v(tag, method + ", " + msg);
    }
}
