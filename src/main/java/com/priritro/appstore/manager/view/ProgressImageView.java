package com.priritro.appstore.manager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An item picture that shows whether its item was opened: showCompleted tints it green,
 * showDefault shows it plain.
 */
public class ProgressImageView extends ImageView {

    private static final int COMPLETED_TINT = 0x6600C853;

    public ProgressImageView(Context context) {
        super(context);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showCompleted() {
        setColorFilter(COMPLETED_TINT);
    }

    public void showDefault() {
        clearColorFilter();
    }
}
