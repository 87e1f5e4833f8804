/*
 * A VideoView subclass that adds nothing of its own; its three constructors pass straight to
 * VideoView, so it can be created from code or from layout XML, with or without a style attribute.
 */
package com.priritro.appstore.manager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video view of the app's layouts.
 */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
