package com.umeng.socialize;

/**
 * Stand-in for umeng share's platform config (the share platforms' app ids and secrets), which is
 * not served. There is no share service here, so the ids are not kept.
 */
public class O00000Oo_2 {

    /** One platform's app id and secret. */
    public static void O00Oo0o(String appId, String appSecret) {
    }

    /** Another platform's app id and secret. */
    public static void O00Oo0(String appId, String appSecret) {
    }
}
