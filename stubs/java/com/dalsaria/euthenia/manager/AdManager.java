package com.dalsaria.euthenia.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK's entry (the ad SDK is not served): it is set up with the app's key, and
 * then shows the ad of the splash, telling the app when the ad is over. There is no ad server
 * here, so there is never an ad to show: the splash ad is over at once (the listener hears so
 * later, on the main looper, as the SDK's answer would come). getContext() is the context the SDK
 * was set up with (null before).
 */
public class AdManager {

    /** Told when the splash ad is over (shown, skipped, or none to show). */
    public interface OnAdListener {
        void onAdFinished();
    }

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void init(Context appContext, String appKey, String appSecret, String channel) {
        context = appContext.getApplicationContext();
    }

    /** Shows the splash ad over the activity; none here, so it is over at once. */
    public static void showSplashAd(Activity activity, final OnAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFinished();
            }
        });
    }
}
