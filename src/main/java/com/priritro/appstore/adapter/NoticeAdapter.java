/*
 * Shows a list of notices, each row with a name, a date and a read button. The data list is
 * untyped, so every element must be a Notice or getView fails on the cast, and a null list becomes
 * an empty one. Tapping the read button only shows a toast.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.priritro.appstore.R;
import com.priritro.appstore.pojo.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知Adapter
 */
public class NoticeAdapter extends BaseAdapter {
    private Context context;
    private List datas;

    public NoticeAdapter(Context context, List datas) {
        if (datas == null) {
            datas = new ArrayList();
        }
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw element, while getItemId returns 0 for every position.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notice, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_notice_fragment_name);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_item_notice_fragment_date);
            holder.readText = (TextView) convertView.findViewById(R.id.tv_item_notice_fragment_read);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Notice notice = (Notice) datas.get(position);
        holder.nameText.setText(notice.getName());
        holder.dateText.setText(notice.getDate());
        // Visibility, text and click listener are set again on every bind because rows are
        // recycled.
        holder.readText.setVisibility(View.VISIBLE);
        holder.readText.setText("阅读");
        holder.readText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "阅读", Toast.LENGTH_LONG).show();
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView nameText;
        private TextView dateText;
        private TextView readText;
    }
}
