/*
 * Reads and writes booleans, ints and strings in one private SharedPreferences file, and every
 * getter and setter opens that same file by name on each call. Getters return the caller's default
 * when the key is absent. Setters save through apply, so later reads in this process see the new
 * value at once while the disk write finishes in the background. The public key constants name
 * entries that callers pass in as keys.
 */
package com.obrilor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * account相关信息工具
 */
public class AccountPrefs {

    /**
     * Shared by all six methods; changing it points every read and write at a different, empty
     * preferences file.
     */
    private static final String PREFS_NAME = "account_sdk";
    
    public static String KEY_ACCOUNTS = "funsdk_accounts";
	public static String LOCAL_MAC_USER_KEY = "local_mac_user";
	public static String ACCOUNT_DEF_KEY = "funsdk_account_def";
    public static String VERSION_KEY = "funsdk_ver";

    public static boolean getBoolean2(Context context, String key,
                                      boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        boolean def = sp.getBoolean(key, defValue);
        return def;
    }

    public static void putBoolean(Context context, String key,
                                  boolean defValue) {
        SharedPreferences share = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(key, defValue);
        // apply returns before the value reaches disk and reports no failure, but getBoolean2 sees
        // the new value immediately.
        editor.apply();
    }

    public static int getInt2(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        int result = sp.getInt(key, defValue);
        return result;
    }

    public static void putInt(Context context, String key, int defValue) {
        SharedPreferences share = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt(key, defValue);
        editor.apply();
    }
    
    public static String getString2(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static void putString(Context context, String key, String defValue) {
        SharedPreferences share = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(key, defValue);
        editor.apply();
    }
}
