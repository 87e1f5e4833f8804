package com.priritro.appstore.ad.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

/**
 * The splash's ad: sets the ad SDK up with the app's ad key and channel and has it show its splash
 * ad; when the ad is over, the splash is told to go on (what 1004 to its handler).
 */
public class AdManager {

    public static void showAd(final Handler handler, Application application, Activity activity,
                              String appKey, String appSecret, String channelType) {
        com.dalsaria.euthenia.manager.AdManager.init(application, appKey, appSecret, channelType);
        com.dalsaria.euthenia.manager.AdManager.showSplashAd(activity,
                new com.dalsaria.euthenia.manager.AdManager.OnAdListener() {
                    @Override
                    public void onAdFinished() {
                        handler.sendEmptyMessage(1004);
                    }
                });
    }
}
