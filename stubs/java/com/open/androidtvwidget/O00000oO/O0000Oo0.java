package com.open.androidtvwidget.O00000oO;

import android.view.View;
import android.view.ViewGroup;

import com.open.androidtvwidget.O000000o.O00000Oo;

/**
 * Stand-in for AndroidTVWidget's OpenPresenter (not served), under the obfuscated name the bundled
 * GeneralAdapter (O000000o.O00000Oo) uses: it makes and binds the item views the adapter shows.
 */
public abstract class O0000Oo0 {

    /** ViewHolder: an item view. */
    public static class O000000o {
        public final View view;

        public O000000o(View view) {
            this.view = view;
        }
    }

    private O00000Oo adapter;

    /** setAdapter */
    public void O000000o(O00000Oo adapter) {
        this.adapter = adapter;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public abstract int getItemCount();

    /** onCreateViewHolder */
    public abstract O000000o O0000O0o(ViewGroup parent, int viewType);

    /** onBindViewHolder */
    public abstract void O000000o(O000000o viewHolder, int position);

    /** onViewAttachedToWindow */
    public void O000000o(O000000o viewHolder) {
    }

    /** onViewDetachedFromWindow */
    public void O00000Oo(O000000o viewHolder) {
    }

    /** onUnbindViewHolder */
    public void O00000o0(O000000o viewHolder) {
    }
}
