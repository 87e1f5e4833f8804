package com.dalsaria.euthenia.manager;

import android.content.Context;

/**
 * Stand-in for the ad SDK's manager (the ad SDK is not served): the context the SDK was set up
 * with. Nothing here sets the SDK up, so there is none (null).
 */
public class AdManager {

    private static Context context;

    public static Context getContext() {
        return context;
    }
}
