package com.priritro.payment.common;

import android.app.Activity;

/**
 * Screen-size helper of the payment screens.
 */
public class ActivityHelper {

    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * A dimen in pixels turned into the scaled-pixel size that TextView.setTextSize takes, for a
     * screen of the given density (160 dpi being one pixel a point).
     */
    public float getTextSize(int densityDpi, int dimenRes) {
        return activity.getResources().getDimension(dimenRes) * 160f / densityDpi;
    }
}
