package com.umeng.O000000o;

import android.content.Context;

/**
 * Stand-in for umeng's analytics agent (startWithConfigure and its config), which is not served.
 * There is no analytics service here, so starting it does nothing.
 */
public class O00000o0_2 {

    /** startWithConfigure(config) */
    public static void O000000o(O00000Oo config) {
    }

    /** The analytics config: context, app key, channel and scenario. */
    public static class O00000Oo {

        public O00000Oo(Context context, String appKey, String channel, O000000o scenario) {
        }
    }

    /** The analytics scenario. */
    public enum O000000o {
        E_UM_ANALYTICS_OEM
    }
}
