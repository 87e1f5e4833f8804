/*
 * Wraps an OpenPresenter as a RecyclerView adapter: item count, view types and view holders all
 * come from the presenter. onCreateViewHolder wraps the presenter's own holder in the inner
 * ViewHolder, so the bind, attach, detach and recycle callbacks can hand that holder back to the
 * presenter. The constructor passes the adapter to the presenter through setAdapter when the
 * presenter is non-null.
 */
package com.open.androidtvwidget.O000000o;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.open.androidtvwidget.O00000oO.OpenPresenter;

/**
 * 代理Adapter
 */
public class GeneralAdapter extends RecyclerView.Adapter {
    private OpenPresenter mPresenter;

    public GeneralAdapter(final OpenPresenter source) {
        this.mPresenter = source;
        if (this.mPresenter != null) {
            this.mPresenter.setAdapter(this);
        }
    }

    public OpenPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public int getItemViewType(int position) {
        return mPresenter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mPresenter.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final OpenPresenter.ViewHolder item = mPresenter.onCreateViewHolder(parent, viewType);
        return new ViewHolder(item.view, mPresenter, item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds every holder this adapter makes as the
        // inner ViewHolder.
        final ViewHolder itemHolder = (ViewHolder) holder;
        itemHolder.mPresenter.onBindViewHolder(itemHolder.getViewHolder(), position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        final ViewHolder itemHolder = (ViewHolder) holder;
        itemHolder.mPresenter.onViewAttachedToWindow(itemHolder.mHolder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        final ViewHolder itemHolder = (ViewHolder) holder;
        itemHolder.mPresenter.onViewDetachedFromWindow(itemHolder.mHolder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        final ViewHolder itemHolder = (ViewHolder) holder;
        // Recycling reaches the presenter as onUnbindViewHolder on the holder it created.
        itemHolder.mPresenter.onUnbindViewHolder(itemHolder.mHolder);
    }

    /**
     * Each holder keeps the presenter it was created with, and the callbacks above use that stored
     * presenter rather than the adapter's field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final OpenPresenter mPresenter;
        final OpenPresenter.ViewHolder mHolder;

        public ViewHolder(final View itemView, final OpenPresenter source, final OpenPresenter.ViewHolder item) {
            super(itemView);
            this.mPresenter = source;
            this.mHolder = item;
        }

        public OpenPresenter.ViewHolder getViewHolder() {
            return mHolder;
        }

        public OpenPresenter getOpenPresenter() {
            return mPresenter;
        }
    }
}
