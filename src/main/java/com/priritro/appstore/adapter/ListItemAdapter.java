package com.priritro.appstore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.pojo.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of topics by title; the row at selectedPosition is marked. The rows look the same for
 * every apk type.
 */
public class ListItemAdapter extends BaseAdapter {
    private Context context;
    private List<Config> configs;
    /** -1: no row is marked until setSelectedPosition is called. */
    private int selectedPosition = -1;

    public ListItemAdapter(Context context, List<Config> configs, String apkType) {
        this.context = context;
        this.configs = configs == null ? new ArrayList<Config>() : configs;
    }

    public void setSelectedPosition(int selectedPosition) {
        if (selectedPosition != this.selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView title;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_home_fragment, parent, false);
        }
        title = (TextView) convertView.findViewById(R.id.tv_item_listview_home_fragment);
        title.setText(configs.get(position).getTitle());
        title.setTextColor(selectedPosition == position ? Color.YELLOW : Color.WHITE);
        return convertView;
    }

    /** The rows show no pictures: nothing to free while the page is hidden. */
    public void pause() {
    }
}
