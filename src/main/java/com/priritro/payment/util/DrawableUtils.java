/*
 * Looks up a drawable resource by id; an unknown id throws Resources.NotFoundException.
 */
package com.priritro.payment.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

    public static Drawable loadDrawable(int resId, Context context) {
        return context.getResources().getDrawable(resId);
    }
}
