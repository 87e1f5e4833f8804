package com.priritro.appstore.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes of the design (dimens w_N / h_N, N pixels of the 1920x1080 design screen) for this screen.
 * getTextSize gives the value setTextSize takes (sp): the dimension's pixels at 160 dpi. For
 * example w_24 at densityDpi 320 gives 24 * 160 / 320 = 12.
 */
public class CacheHelper {

    private final Context context;

    public CacheHelper(Context context) {
        this.context = context;
    }

    /** The dimension in pixels. */
    public float getDimension(int resId) {
        return context.getResources().getDimension(resId);
    }

    /** The dimension as a text size for setTextSize (sp). */
    public float getTextSize(int resId) {
        return getDimension(resId) * DisplayMetrics.DENSITY_DEFAULT
                / context.getResources().getDisplayMetrics().densityDpi;
    }
}
