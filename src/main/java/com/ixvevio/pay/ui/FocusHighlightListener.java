/*
 * Focus listener that works on each focus change. When a view gains focus, it asks the subclass
 * for a highlight and sends it, with the view's focus rect, to a FocusChangeCallback found from
 * the view. When the view loses focus, it sends nulls.
 */
package com.ixvevio.pay.ui;

import android.graphics.Rect;
import android.view.View;

/**
 * 控件焦点更改监听器
 */
abstract class FocusHighlightListener implements View.OnFocusChangeListener {

    private FocusChangeCallback focusCallback;

    @Override
    public final void onFocusChange(View v, boolean keyboardFocus) {
        if (focusCallback == null) {
            // Cached after the first successful lookup, and retried on each change while none is
            // found.
            focusCallback = FocusUtils.findFocusCallback(v);
        }
        if (focusCallback != null) {
            InsetBounds highlight = null;
            Rect rect = null;
            if (keyboardFocus) {
                highlight = createHighlight(v);
                rect = FocusUtils.getFocusRect(v, focusCallback);
            }
            focusCallback.onFocusChanged(keyboardFocus, highlight, rect);
        }
    }

    /**
     * 创建焦点高光
     * @param focusedView 获得焦点的控件
     * @return 为 focusedView 创建的焦点高光功能
     */
    public abstract InsetBounds createHighlight(View focusedView);
}
