package com.open.androidtvwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for AndroidTVWidget's ListViewTV (the library is not served): a ListView for the
 * remote. The child brought to the front (else the selected one) is drawn last, so a focused item
 * and the focus frame's scaling show over their neighbours; bringing a child to the front keeps
 * the children in item order, which the list's layout relies on. While the list does not have
 * the focus it reports touch mode, so it shows no selection of its own until it is focused.
 */
public class ListViewTV extends ListView {

    private View frontChild;

    public ListViewTV(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public boolean isInTouchMode() {
        return !hasFocus() || super.isInTouchMode();
    }

    @Override
    public void bringChildToFront(View child) {
        frontChild = child;
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return GridViewTV.drawingOrder(this, frontChild, childCount, i);
    }
}
