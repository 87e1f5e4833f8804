/*
 * Drawable that hands drawing, state, sizing, padding, level and bounds to one inner drawable. It
 * registers itself as that drawable's callback, so the inner drawable's invalidate and scheduling
 * requests pass outward through this wrapper's own callback. setWrapped can swap the inner
 * drawable at runtime and moves the callback registration from the old drawable to the new one.
 * The forwarding methods dereference the inner drawable, so it must be non-null before the wrapper
 * is drawn, measured or given state.
 */
package com.ixvevio.pay.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

class DrawableWrapper extends Drawable implements Drawable.Callback {

    private Drawable wrapped;

    public DrawableWrapper(Drawable wrapped) {
        setWrapped(wrapped);
    }

    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Keeps the inner drawable's bounds identical to the wrapper's, so drawing lands exactly
        // where the host placed the wrapper.
        wrapped.setBounds(bounds);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrapped.setChangingConfigurations(configs);
    }

    @Override
    public int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    @Override
    public void setDither(boolean dither) {
        wrapped.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        wrapped.setFilterBitmap(filter);
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        wrapped.setColorFilter(cf);
    }

    @Override
    public boolean isStateful() {
        return wrapped.isStateful();
    }

    @Override
    public boolean setState(int[] stateSet) {
        return wrapped.setState(stateSet);
    }

    @Override
    public int[] getState() {
        return wrapped.getState();
    }

    @Override
    public Drawable getCurrent() {
        return wrapped.getCurrent();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The wrapper's own visibility is updated first. The inner call sits on the left of the
        // or, so it always runs, and the result is true when either one changed.
        boolean changed = super.setVisible(visible, restart);
        return wrapped.setVisible(visible, restart) || changed;
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public Region getTransparentRegion() {
        return wrapped.getTransparentRegion();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrapped.getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrapped.getMinimumHeight();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrapped.getPadding(padding);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Any invalidation from the inner drawable is reported as this wrapper needing a redraw.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // The level is passed through, and the inner drawable's answer tells the caller whether
        // the level change altered its appearance.
        return wrapped.setLevel(level);
    }

    public Drawable getWrapped() {
        return wrapped;
    }

    public void setWrapped(Drawable wrapped) {
        // Detaching first stops the previous inner drawable from invalidating or scheduling
        // through this wrapper once it is replaced.
        if (this.wrapped != null) {
            this.wrapped.setCallback(null);
        }
        this.wrapped = wrapped;
        if (wrapped != null) {
            wrapped.setCallback(this);
        }
    }
}
