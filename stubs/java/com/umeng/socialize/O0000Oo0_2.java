package com.umeng.socialize;

import android.content.Context;

/**
 * Stand-in for umeng share's API object, which is not served: get(context) gives the one object;
 * there is no share service here, so it shares nothing.
 */
public class O0000Oo0_2 {

    private static O0000Oo0_2 instance;

    /** get(context) */
    public static synchronized O0000Oo0_2 O0oOo0O(Context context) {
        if (instance == null) {
            instance = new O0000Oo0_2();
        }
        return instance;
    }
}
