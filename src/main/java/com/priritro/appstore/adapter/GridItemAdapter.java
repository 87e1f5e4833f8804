/*
 * Grid adapter over a list of Configs. getView recycles cells through a ViewHolder tag, loads each
 * picture with Glide and remembers each ImageView it loads into. pause clears those loads while
 * the page is hidden.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.appstore.pojo.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of a module page: each cell shows a topic's picture and title.
 */
public class GridItemAdapter extends BaseAdapter {
    private Context context;
    private List<Config> configs;
    private List<ImageView> loadedImages = new ArrayList<ImageView>();

    public GridItemAdapter(Context context, List<Config> configs) {
        this.context = context;
        // A null list is treated as empty.
        this.configs = configs == null ? new ArrayList<Config>() : configs;
    }

    @Override
    public int getCount() {
        return configs.size();
    }

    @Override
    public Object getItem(int position) {
        return configs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_home_fragment, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_item_gridview_home_fragment);
            holder.title = (TextView) convertView.findViewById(R.id.tv_item_gridview_home_fragment);
            convertView.setTag(holder);
        } else {
            // A recycled cell keeps its views in the tag, so no new lookups are needed.
            holder = (ViewHolder) convertView.getTag();
        }
        if (!TextUtils.isEmpty(configs.get(position).getPicture())) {
            Glide.with(context).load(configs.get(position).getPicture()).into(holder.image);
            // Added on each bind with a picture, so a view may be in the list more than once until
            // pause clears it.
            loadedImages.add(holder.image);
        } else {
            // A cell without a picture clears any earlier load and image, so a recycled cell does
            // not keep another topic's picture.
            Glide.clear(holder.image);
            holder.image.setImageDrawable(null);
        }
        holder.title.setText(configs.get(position).getTitle());
        return convertView;
    }

    /** Frees the pictures shown while the page is hidden; they load again when it is drawn. */
    public void pause() {
        // Glide.clear stops each load and lets Glide free its picture.
        for (ImageView image : loadedImages) {
            Glide.clear(image);
        }
        loadedImages.clear();
    }

    private class ViewHolder {
        private ImageView image;
        private TextView title;
    }
}
