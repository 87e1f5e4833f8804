/*
 * Frame layout that receives focus updates and draws the current highlight behind its children. It
 * keeps a highlight only while a view has focus with a non-empty rect.
 */
package com.ixvevio.pay.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.FrameLayout;

class HighlightLayout extends FrameLayout implements FocusChangeCallback {

    private InsetBounds highlight;

    public HighlightLayout(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before the children so it sits underneath them, and hidden in touch mode.
        if (highlight != null && !isInTouchMode()) {
            highlight.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onFocusChanged(boolean hasFocus, InsetBounds highlight, Rect globalRect) {
        if (hasFocus && highlight != null && globalRect != null && !globalRect.isEmpty()) {
            this.highlight = highlight;
            this.highlight.setBoundsFromRect(globalRect);
        } else {
            this.highlight = null;
        }
        invalidate();
    }
}
