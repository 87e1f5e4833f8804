/*
 * Binds each LookRecord of a list to a row inflated from item_look_record, filling three text
 * views with its title, grade name and time. getView inflates a row only when no recycled view is
 * passed, keeps that row's three views in a ViewHolder stored as its tag, and reads them back from
 * the tag on later calls, so each row looks its views up once.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.pojo.LookRecord;

import java.util.List;

/**
 * Rows of the watch records: the video's title, its grade and when it was watched.
 */
public class LookRecordAdapter extends BaseAdapter {
    /**
     * Kept as passed, not copied; getCount and getView read it on every call, so the list must not
     * be null, and changes to it show once the adapter is told the data changed.
     */
    private List<LookRecord> records;
    private Context context;

    public LookRecordAdapter(List<LookRecord> records, Context context) {
        this.records = records;
        this.context = context;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated with the parent for its layout params but not attached (false),
        // since the list view adds the row itself.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_look_record, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tv_item_look_record_title);
            holder.grade = (TextView) convertView.findViewById(R.id.tv_item_look_record_grade);
            holder.time = (TextView) convertView.findViewById(R.id.tv_item_look_record_time);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder from the branch above; all three texts are
            // overwritten below, so no text from an earlier record stays.
            holder = (ViewHolder) convertView.getTag();
        }
        LookRecord record = records.get(position);
        holder.title.setText(record.getTitle());
        holder.grade.setText(record.getGrade_name());
        holder.time.setText(record.getTime());
        return convertView;
    }

    private class ViewHolder {
        private TextView title;
        private TextView grade;
        private TextView time;
    }
}
