package com.ixvevio.pay.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Finds where a focused view's highlight is drawn, and the view's rect there.
 */
class FocusUtils {

    /** The nearest ancestor that draws focus highlights, or null. */
    static FocusChangeCallback findFocusCallback(View view) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof FocusChangeCallback) {
                return (FocusChangeCallback) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /** The view's rect in the coordinates of the callback's view. */
    static Rect getFocusRect(View view, FocusChangeCallback callback) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        ((ViewGroup) callback).offsetDescendantRectToMyCoords(view, rect);
        return rect;
    }
}
