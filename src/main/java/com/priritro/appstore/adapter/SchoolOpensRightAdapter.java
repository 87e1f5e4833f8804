/*
 * Binds Ztgroup entries into rows that each show a small picture loaded with Glide and a row of
 * star images. The first getKind() stars are yellow and the rest are white. The star views are
 * removed and rebuilt on every bind, so a recycled row never keeps stars from an earlier position.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.pojo.Ztgroup;

import java.util.List;

public class SchoolOpensRightAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Must be non-null; getCount and getView read it directly.
     */
    private List<Ztgroup> ztgroups;

    public SchoolOpensRightAdapter(Context context, List<Ztgroup> ztgroups) {
        this.mContext = context;
        this.ztgroups = ztgroups;
    }

    @Override
    public int getCount() {
        // Both branches give the list size, so an empty list yields 0 rows.
        return ztgroups.size() > 0 ? ztgroups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return ztgroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Number of stars drawn in every row.
     */
    private Integer starCount = 5;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SchoolOpensRightAdapter.ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new SchoolOpensRightAdapter.ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_schoolopens_right_home, null);
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.iv_item_schoolopens_right);
            viewHolder.masterName = (TextView) convertView.findViewById(R.id.tv_item_schoolopens_right_master);
            viewHolder.stars = (LinearLayout) convertView.findViewById(R.id.l_item_schoolopens_stars);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SchoolOpensRightAdapter.ViewHolder) convertView.getTag();
        }

        // DiskCacheStrategy.RESULT caches the transformed image on disk rather than the source
        // image.
        com.bumptech.glide.Glide.with(mContext).load(ztgroups.get(position).getPicture_small()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewHolder.picture);

        // Clears the stars added by a previous bind of this view; without this, each rebind would
        // append five more.
        viewHolder.stars.removeAllViews();

        ImageView[] imageViews = new ImageView[starCount];
        for (int i = 0; i < starCount; i++) {
            imageViews[i] = new ImageView(mContext);
            imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
            // Each star's id is a fixed base plus its index, so the five ids are distinct within a
            // row but repeat across rows.
            imageViews[i].setId(1193046 + i);
            // Width and height both come from w_15, so the stars are square. The margins are w_2
            // on the left and right and w_3 on top.
            Integer w = (int) mContext.getResources().getDimension(R.dimen.w_15);
            Integer h = (int) mContext.getResources().getDimension(R.dimen.w_15);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            lp.setMargins((int) mContext.getResources().getDimension(R.dimen.w_2), (int) mContext.getResources().getDimension(R.dimen.w_3), (int) mContext.getResources().getDimension(R.dimen.w_2), 0);
            imageViews[i].setLayoutParams(lp);
            Integer resId = R.drawable.star_white;
            // Stars below the kind value are yellow. For example, kind 3 makes indices 0 to 2
            // yellow and 3 to 4 white; a kind of 0 or less gives all white, and 5 or more gives
            // all yellow.
            if (i < ztgroups.get(position).getKind()) {
                resId = R.drawable.star_yellow;
            }
            com.bumptech.glide.Glide.with(mContext).load(resId).into(imageViews[i]);
            viewHolder.stars.addView(imageViews[i]);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView picture;
        TextView masterName;
        LinearLayout stars;
    }

}
