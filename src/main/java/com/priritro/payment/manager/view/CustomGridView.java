package com.priritro.payment.manager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the course screens whose tiles take the focus themselves (a tile and its exercise
 * button), so the D-pad moves between the tiles' own views: the grid takes the focus only when
 * it has no tile to give it to.
 */
public class CustomGridView extends GridView {

    public CustomGridView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }
}
