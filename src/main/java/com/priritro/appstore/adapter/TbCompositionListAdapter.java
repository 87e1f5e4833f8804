/*
 * Binds rows exactly as TbCompositionAdapter does, with title, indented description, non-free
 * badge and focus marker, but takes a ResultBack list directly instead of a QuestionPage.
 * setSelectedPosition moves the focus marker and refreshes only on an actual change, starting from
 * row 0.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.pojo.ResultBack;

import java.util.List;

/**
 * 同步作文显示列表适配器
 */
public class TbCompositionListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ResultBack> results;
    private int selectedPosition = 0;// 选中的位置

    public TbCompositionListAdapter(Context context, List<ResultBack> results) {
        this.mContext = context;
        // Stored as given with no null replacement; getCount and getView read it directly, so it
        // must be non-null.
        this.results = results;
    }

    /**
     * A refresh runs only when the position differs from the current one. A position outside the
     * list shows no marker on any row.
     */
    public void setSelectedPosition(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tb_composition_adapter, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_tb_composition_item_title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_tb_composition_item_content);
            viewHolder.focusImage = (ImageView) convertView.findViewById(R.id.iv_tb_composition_focus_img);
            viewHolder.freeImage = (ImageView) convertView.findViewById(R.id.iv_tb_composition_item_free);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(results.get(position).getTitle());
        // Eight spaces indent the first line of the description.
        viewHolder.content.setText("        " + results.get(position).getDescribes());
        // A value of 1 means free and hides the badge; every other value shows it.
        if (results.get(position).getIs_free() == 1) {
            viewHolder.freeImage.setVisibility(View.GONE);
        } else {
            viewHolder.freeImage.setVisibility(View.VISIBLE);
        }
        // The else branch clears the marker on recycled views that showed it for an earlier
        // position.
        if (selectedPosition == position) {
            viewHolder.focusImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.focusImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView title;
        private TextView content;
        private ImageView freeImage;
        private ImageView focusImage;
    }

}
