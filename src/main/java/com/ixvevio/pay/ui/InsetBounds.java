/*
 * Pairs a drawable with four outward margins and places it around a given rectangle, so the
 * drawable extends past each edge by its margin. For example, margins 10,5,10,5 around
 * (100,50,300,150) give bounds (90,45,310,155). The drawable must be set before positioning,
 * copying bounds or drawing.
 */
package com.ixvevio.pay.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class InsetBounds {

    private Drawable drawable;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public InsetBounds(Drawable drawable, int left, int top, int right, int bottom) {
        this.drawable = drawable;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setBoundsFromRect(Rect bounds) {
        setInsetBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void setInsetBounds(int left, int top, int right, int bottom) {
        drawable.setBounds(left - this.left, top - this.top, right + this.right, bottom + this.bottom);
    }

    public void copyBounds(Rect rect) {
        drawable.copyBounds(rect);
    }

    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }
}
