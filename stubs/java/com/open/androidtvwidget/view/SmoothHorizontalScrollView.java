package com.open.androidtvwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Stand-in for AndroidTVWidget's SmoothHorizontalScrollView (the library is not served). When the
 * remote moves the focus to a child off screen, HorizontalScrollView itself scrolls smoothly until
 * that child is on screen, leaving its fading-edge length free at the side when there is more
 * content beyond; the library only widened that margin from a dimen of its own.
 */
public class SmoothHorizontalScrollView extends HorizontalScrollView {

    public SmoothHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
