/*
 * RecyclerView adapter that inflates one tile per Config and binds its title and picture; the list
 * is used as passed, so the caller's changes show after a notify. Each bind sets click and focus
 * listeners that forward the tile's current adapter position to itemEventListener. The listener
 * may be set at any time, and events are dropped until it is.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.appstore.manager.listener.ItemEventListener;
import com.priritro.appstore.pojo.Config;

import java.util.List;

/**
 * Config tiles (picture and title) of a RecyclerView, in a row or a grid as its layout manager
 * lays them out; clicks and focus changes go to the ItemEventListener.
 */
public class ConfigHorizontalAdapter extends RecyclerView.Adapter<ConfigHorizontalAdapter.ConfigHolder> {

    private Context context;
    /**
     * Used as passed; getItemCount and binding read it directly.
     */
    private List<Config> configs;
    private ItemEventListener itemEventListener;

    public ConfigHorizontalAdapter(Context context, List<Config> configs) {
        this.context = context;
        this.configs = configs;
    }

    public void setItemEventListener(ItemEventListener itemEventListener) {
        this.itemEventListener = itemEventListener;
    }

    @Override
    public ConfigHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConfigHolder(LayoutInflater.from(context).inflate(R.layout.item_config_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(final ConfigHolder holder, int position) {
        Config config = configs.get(position);
        holder.title.setText(config.getTitle());
        // Glide loads the picture into the tile, replacing any earlier request for the recycled
        // view.
        Glide.with(context).load(config.getPicture()).into(holder.picture);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemEventListener != null) {
                    // getAdapterPosition is read at click time rather than at bind time, so the
                    // index stays right after items move; it is RecyclerView.NO_POSITION if the
                    // tile was removed.
                    itemEventListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (itemEventListener != null) {
                    // Uses the same position lookup as clicks and passes the new focus state.
                    itemEventListener.onItemFocusChange(v, holder.getAdapterPosition(), hasFocus);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return configs.size();
    }

    /**
     * Holds the tile's views, found once when the tile is inflated.
     */
    static class ConfigHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        TextView title;

        ConfigHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.iv_item_config_tile_picture);
            title = (TextView) itemView.findViewById(R.id.tv_item_config_tile_title);
        }
    }
}
