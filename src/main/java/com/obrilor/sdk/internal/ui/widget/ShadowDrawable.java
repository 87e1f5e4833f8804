/*
 * Draws a drawable around a view as a focus shadow, stretched beyond the view's edges by the
 * drawable's own padding. A stateful drawable is always drawn and given the view's current
 * drawable state; a stateless one is drawn only while the view is enabled and focused. For a
 * DrawableContainer, the padding is re-read from the current child before each draw.
 */
package com.obrilor.sdk.internal.ui.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.util.StateSet;
import android.view.View;

public class ShadowDrawable {
    private static final int[] ENABLED_FOCUSED_STATE_SET = new int[] {
        android.R.attr.state_enabled, android.R.attr.state_focused
    };

    private final Drawable mDrawable;
    /**
     * Filled from the drawable at construction and overwritten by drawShadow whenever the drawable
     * is a container, so its value follows the child drawn last.
     */
    private final Rect padding;

    public ShadowDrawable(Drawable drawable) {
        this.mDrawable = drawable;
        padding = new Rect();
        mDrawable.getPadding(padding);
    }

    public ShadowDrawable(Resources res, int drawableId) {
        this(res.getDrawable(drawableId));
    }

    public Rect getPadding() {
        return padding;
    }

    public void draw(Canvas canvas, View focused) {
        if (mDrawable.isStateful()) {
            // A stateful drawable decides its own look for each state, so it is drawn in every
            // state rather than only when focused.
            mDrawable.setState(focused.getDrawableState());
            drawShadow(canvas, focused);
        } else {
            // a stateless drawable is only drawn while the view is enabled and focused
            if (StateSet.stateSetMatches(ENABLED_FOCUSED_STATE_SET, focused.getDrawableState())) {
                drawShadow(canvas, focused);
            }
        }
    }

    public void drawShadow(Canvas canvas, View focused) {
        Drawable drawable = mDrawable;
        if (mDrawable instanceof DrawableContainer) {
            // A container's current child changes with the state set just before, and each child
            // can have its own padding.
            drawable = ((DrawableContainer) mDrawable).getCurrent();
            drawable.getPadding(padding);
        }
        // Bounds are relative to the view's top-left corner; for example, padding 4 on every side
        // around a 100×40 view gives (-4, -4, 104, 44). The canvas is expected to have its origin
        // at the view.
        drawable.setBounds(-padding.left, -padding.top,
                           padding.right + focused.getWidth(),
                           padding.bottom + focused.getHeight());
        drawable.draw(canvas);
    }
}
