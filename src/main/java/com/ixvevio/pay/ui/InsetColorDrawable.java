/*
 * Color drawable that narrows every bounds it receives by a scaled inset on each side: 63 design
 * pixels become 42 on a 1280-wide landscape screen.
 */
package com.ixvevio.pay.ui;

import android.graphics.drawable.ColorDrawable;

class InsetColorDrawable extends ColorDrawable {

    private int horizontalInset = ScreenAdapter.DEFAULT_INSTANCE.scaleWidth(63);

    InsetColorDrawable(int color) {
        super(color);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left + horizontalInset, top, right - horizontalInset, bottom);
    }
}
