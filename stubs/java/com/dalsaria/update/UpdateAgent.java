package com.dalsaria.update;

import android.content.Context;

/**
 * Stand-in for the DalsaRia app market's update SDK (not in the repo), which the home screen asks
 * to look for a newer version of the app on that market's channels. There is no market here:
 * the check finds no newer version, so nothing is shown or installed.
 */
public class UpdateAgent {

    public UpdateAgent(Context context, String appKey) {
    }

    public void setChannel(String channel) {
    }

    /** Whether a newer version must be installed before the app goes on. */
    public void setForceUpdate(boolean force) {
    }

    /** Looks for a newer version; showResult: tell the user the outcome. No newer version here. */
    public void checkUpdate(boolean showResult) {
    }
}
