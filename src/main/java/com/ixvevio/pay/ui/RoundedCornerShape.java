package com.ixvevio.pay.ui;

import android.graphics.drawable.shapes.RoundRectShape;

/**
 * A rectangle whose four corners have the same radius.
 */
class RoundedCornerShape extends RoundRectShape {

    RoundedCornerShape(float radius) {
        super(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
    }
}
