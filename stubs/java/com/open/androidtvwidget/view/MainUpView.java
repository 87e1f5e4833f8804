package com.open.androidtvwidget.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.open.androidtvwidget.bridge.EffectNoDrawBridge;

/**
 * Stand-in for AndroidTVWidget's MainUpView (the library is not served): the focus frame of the
 * TV screens, placed by the layouts over the views it follows. setFocusView flies the frame onto
 * the newly focused view, at that view's size times the scale, scales that view by the scale and
 * returns the old one to its own size, all over the bridge's animation time. The frame is the
 * drawable given to setUpRectResource, drawn over the frame's bounds: a nine-patch's own padding
 * lets it reach out around the view, setDrawUpRectPadding moves its edges back in. The frame is
 * invisible from setEffectBridge until its first flight ends.
 */
public class MainUpView extends View {

    private static final int DEFAULT_ANIM_TIME = 300;

    private EffectNoDrawBridge effectBridge;
    private Drawable upRect;
    private final Rect upRectPadding = new Rect();
    private final Rect drawablePadding = new Rect();
    private AnimatorSet flight;

    public MainUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEffectBridge(EffectNoDrawBridge effectBridge) {
        this.effectBridge = effectBridge;
        // Hidden until it has flown onto a first view, so it does not show where the layout put it.
        setVisibility(View.INVISIBLE);
    }

    public EffectNoDrawBridge getEffectBridge() {
        return effectBridge;
    }

    public void setUpRectResource(int resId) {
        upRect = getContext().getDrawable(resId);
        invalidate();
    }

    public void setDrawUpRectPadding(Rect rect) {
        upRectPadding.set(rect);
        invalidate();
    }

    /**
     * Frames newView (oldView may be null or newView itself). Both views must be in this frame's
     * window.
     */
    public void setFocusView(View newView, View oldView, float scale) {
        if (newView != null && newView.getRootView() == getRootView()) {
            Rect target = new Rect(0, 0, newView.getWidth(), newView.getHeight());
            offsetToRoot(newView, target);
            Rect frame = new Rect(0, 0, getWidth(), getHeight());
            offsetToRoot(this, frame);
            int width = Math.round(newView.getWidth() * scale);
            int height = Math.round(newView.getHeight() * scale);
            flyTo(target.left - frame.left - (width - newView.getWidth()) / 2f,
                    target.top - frame.top - (height - newView.getHeight()) / 2f, width, height);
        }
        scaleViews(newView, oldView, scale);
    }

    /**
     * Like setFocusView(View, View, float), but the frame goes to the rectangle given by left,
     * top, width and height, in the coordinates of this frame's parent, instead of onto newView.
     * The library has no such call: it is written from its only caller (user/HomeFragment).
     */
    public void setFocusView(View newView, View oldView, int left, int top, int width, int height, float scale) {
        int scaledWidth = Math.round(width * scale);
        int scaledHeight = Math.round(height * scale);
        flyTo(left - getLeft() - (scaledWidth - width) / 2f, top - getTop() - (scaledHeight - height) / 2f,
                scaledWidth, scaledHeight);
        scaleViews(newView, oldView, scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (upRect == null) {
            return;
        }
        upRect.getPadding(drawablePadding);
        upRect.setBounds(upRectPadding.left - drawablePadding.left, upRectPadding.top - drawablePadding.top,
                getWidth() + drawablePadding.right - upRectPadding.right,
                getHeight() + drawablePadding.bottom - upRectPadding.bottom);
        upRect.draw(canvas);
    }

    private int animTime() {
        return effectBridge != null ? effectBridge.getTranDurAnimTime() : DEFAULT_ANIM_TIME;
    }

    /** Offsets rect from view's coordinates to the root view's, leaving out translations. */
    private void offsetToRoot(View view, Rect rect) {
        View root = getRootView();
        if (view != root) {
            ((ViewGroup) root).offsetDescendantRectToMyCoords(view, rect);
        }
    }

    /** Animates the frame to the given translation and size; it shows when it arrives. */
    private void flyTo(float translationX, float translationY, final int width, final int height) {
        if (flight != null) {
            flight.cancel();
        }
        final ViewGroup.LayoutParams params = getLayoutParams();
        final int fromWidth = getWidth();
        final int fromHeight = getHeight();
        ValueAnimator size = ValueAnimator.ofFloat(0f, 1f);
        size.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                params.width = Math.round(fromWidth + (width - fromWidth) * fraction);
                params.height = Math.round(fromHeight + (height - fromHeight) * fraction);
                requestLayout();
            }
        });
        flight = new AnimatorSet();
        flight.playTogether(ObjectAnimator.ofFloat(this, View.TRANSLATION_X, translationX),
                ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, translationY), size);
        flight.setDuration(animTime());
        flight.setInterpolator(new DecelerateInterpolator());
        flight.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.VISIBLE);
            }
        });
        flight.start();
    }

    private void scaleViews(View newView, View oldView, float scale) {
        if (oldView != null && oldView != newView) {
            oldView.animate().scaleX(1f).scaleY(1f).setDuration(animTime()).start();
        }
        if (newView != null) {
            newView.animate().scaleX(scale).scaleY(scale).setDuration(animTime()).start();
        }
    }
}
