package com.letv.tvos.intermodal;

import android.content.Context;

/**
 * Stand-in for the LeTV intermodal (account and billing) SDK, which is not served. There is no
 * LeTV system service here, so setting up does nothing.
 */
public class LeIntermodalSdk {

    public static void setDebug(boolean debug) {
    }

    public static void init(Context context, String appId, String appKey, String appSecret) {
    }
}
