package com.priritro.app.manager;

import android.content.Context;

import com.priritro.payment.manager.preference.PreferenceHelper;

/**
 * The app's preferences (its one file, kept by PreferenceHelper). A value is read back as the type
 * of the default given (String, Boolean, Integer or Long).
 */
public class SpHelper {

    public static void put(Context context, String key, Object value) {
        PreferenceHelper.put(context, key, value);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return PreferenceHelper.get(context, key, defaultValue);
    }
}
