package com.open.androidtvwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * Stand-in for AndroidTVWidget's GridViewTV (the library is not served): a GridView for the
 * remote. The child brought to the front (else the selected one) is drawn last, so a focused item
 * and the focus frame's scaling show over their neighbours; bringing a child to the front keeps
 * the children in item order, which the grid's layout relies on. While the grid does not have
 * the focus it reports touch mode, so it shows no selection of its own until it is focused.
 */
public class GridViewTV extends GridView {

    private View frontChild;

    public GridViewTV(Context context, AttributeSet attrs) {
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
        return drawingOrder(this, frontChild, childCount, i);
    }

    /** The drawing order of a list whose front child (else its selected one) is drawn last. */
    static int drawingOrder(AbsListView list, View frontChild, int childCount, int i) {
        int front = list.indexOfChild(frontChild);
        if (front < 0 && list.getSelectedItemPosition() != INVALID_POSITION) {
            front = list.getSelectedItemPosition() - list.getFirstVisiblePosition();
        }
        if (front < 0 || front >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return front;
        }
        return i < front ? i : i + 1;
    }
}
