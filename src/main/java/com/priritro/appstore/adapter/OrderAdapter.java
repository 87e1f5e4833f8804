/*
 * Shows one image per URL string, loaded through FinalBitmap and stretched to fill its view. The
 * size of a newly inflated row depends on the apk_type stored in PrefStore, and for one app type
 * also on whether channel_type contains "by". Recycled rows keep the size chosen when they were
 * first inflated.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.priritro.appstore.R;
import com.priritro.appstore.manager.prefs.PrefStore;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class OrderAdapter extends BaseAdapter {
    private Context context;
    private List<String> datas;
    /**
     * Both values are read from PrefStore each time a new row is inflated and default to an empty
     * string.
     */
    private String apkType;
    private String channelType;

    public OrderAdapter(Context context, List<String> datas, int width) {
        this.context = context;
        if (datas == null) {
            datas = new ArrayList<>();
        }
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they identify items only while the list stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Preferences are read only when inflating, so a change to apk_type or channel_type
            // affects only rows created afterwards.
            apkType = (String) PrefStore.get(context, "apk_type", "");
            channelType = (String) PrefStore.get(context, "channel_type", "");
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item_order_order);

            //按应用类型设置图片大小
            if ("xxyy_tbdc".equals(apkType)) {
                holder.imageView.setLayoutParams(new AbsListView.LayoutParams((int) context.getResources().getDimension(R.dimen.w_210), (int) context.getResources().getDimension(R.dimen.h_170)));

            } else if ("pyd_v2".equals(apkType)) {
                holder.imageView.setLayoutParams(new AbsListView.LayoutParams((int) context.getResources().getDimension(R.dimen.w_170), (int) context.getResources().getDimension(R.dimen.h_130)));
            } else if ("xxtbkt".equals(apkType) || "v4_xxtbkt_bsd".equals(apkType) || "v4_xxtbkt_rjb".equals(apkType) || "v4_xxtbkt_sjb".equals(apkType)) {
                holder.imageView.setLayoutParams(new AbsListView.LayoutParams((int) context.getResources().getDimension(R.dimen.w_120), (int) context.getResources().getDimension(R.dimen.h_130)));

            } else if ("jkmy".equals(apkType)) {
                holder.imageView.setLayoutParams(new AbsListView.LayoutParams((int) context.getResources().getDimension(R.dimen.w_150), (int) context.getResources().getDimension(R.dimen.h_109)));

            } else if ("qykt".equals(apkType)) {
                holder.imageView.setLayoutParams(new AbsListView.LayoutParams((int) context.getResources().getDimension(R.dimen.w_310), (int) context.getResources().getDimension(R.dimen.h_130)));
            } else if ("v1_ott_gjb".equals(apkType)) {
                // For v1_ott_gjb, a channel containing "by" gets the h_209 height instead of
                // h_159, while the width stays w_200.
                if (channelType.contains("by")) {
                    holder.imageView.setLayoutParams(new AbsListView.LayoutParams((int) context.getResources().getDimension(R.dimen.w_200), (int) context.getResources().getDimension(R.dimen.h_209)));
                } else {
                    holder.imageView.setLayoutParams(new AbsListView.LayoutParams((int) context.getResources().getDimension(R.dimen.w_200), (int) context.getResources().getDimension(R.dimen.h_159)));

                }
            } else {
                holder.imageView.setLayoutParams(new AbsListView.LayoutParams((int) context.getResources().getDimension(R.dimen.w_130), (int) context.getResources().getDimension(R.dimen.h_130)));
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The image is loaded on every bind, and FIT_XY stretches it to the view without keeping
        // its aspect ratio.
        FinalBitmap.create(context).display(holder.imageView, datas.get(position));
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return convertView;
    }

    private class ViewHolder {
        private ImageView imageView;
    }
}
