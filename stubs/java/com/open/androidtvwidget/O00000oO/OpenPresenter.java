package com.open.androidtvwidget.O00000oO;

import android.view.View;
import android.view.ViewGroup;

import com.open.androidtvwidget.O000000o.GeneralAdapter;

/**
 * Stand-in for AndroidTVWidget's OpenPresenter (not served), for the bundled GeneralAdapter: it
 * makes and binds the item views the adapter shows.
 */
public abstract class OpenPresenter {

    /** An item view. */
    public static class ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }

    private GeneralAdapter adapter;

    public void setAdapter(GeneralAdapter adapter) {
        this.adapter = adapter;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public abstract int getItemCount();

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(ViewHolder viewHolder, int position);

    public void onViewAttachedToWindow(ViewHolder viewHolder) {
    }

    public void onViewDetachedFromWindow(ViewHolder viewHolder) {
    }

    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
