package com.open.androidtvwidget.O000000o;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.open.androidtvwidget.O00000oO.O0000Oo0;

/**
 * 代理Adapter
 */
public class O00000Oo extends RecyclerView.Adapter {
    private O0000Oo0 axQ;

    /**
     * Adapter that forwards every call to the source and registers itself with it. Every other
     * method assumes the source is non-null.
     */
    public O00000Oo(final O0000Oo0 source) {
        this.axQ = source;
        if (this.axQ != null) {
            this.axQ.O000000o(this);
        }
    }

    public O0000Oo0 o0o0Oo0o() {
        return axQ;
    }

    @Override
    public int getItemViewType(int position) {
        return axQ.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return axQ.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder keeps both the source and the created item so later callbacks can hand that
        // same item back.
        final O0000Oo0.O000000o item = axQ.O0000O0o(parent, viewType);
        return new O000000o(item.view, axQ, item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // These casts require every holder to come from this adapter's onCreateViewHolder.
        final O000000o itemHolder = (O000000o) holder;
        // Binding receives the item created for this holder, not the raw view.
        itemHolder.axQ.O000000o(itemHolder.o0o0OoO(), position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        final O000000o itemHolder = (O000000o) holder;
        itemHolder.axQ.O000000o(itemHolder.axR);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        final O000000o itemHolder = (O000000o) holder;
        itemHolder.axQ.O00000Oo(itemHolder.axR);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        final O000000o itemHolder = (O000000o) holder;
        itemHolder.axQ.O00000o0(itemHolder.axR);
    }

    /**
     * Pairs an item view with the source and item it was created from.
     */
    public class O000000o extends RecyclerView.ViewHolder {
        final O0000Oo0 axQ;
        final O0000Oo0.O000000o axR;

        public O000000o(final View itemView, final O0000Oo0 source, final O0000Oo0.O000000o item) {
            super(itemView);
            this.axQ = source;
            this.axR = item;
        }

        public O0000Oo0.O000000o o0o0OoO() {
            return axR;
        }

        public O0000Oo0 o0o0OoOO() {
            return axQ;
        }
    }
}
