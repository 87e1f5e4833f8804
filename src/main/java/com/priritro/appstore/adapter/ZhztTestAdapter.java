/*
 * Builds one image tile per group in testList's result. Each tile shows the picture of the first
 * CourseResultRes in its group's list, and a click starts SpecialExercisesActivity with that
 * entry's sourceid and title. Tiles are recycled through a ViewHolder kept in the view's tag, so
 * getView sets the picture, background and click listener again on every call.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.priritro.appstore.R;
import com.priritro.appstore.activity.SpecialExercisesActivity;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.appstore.pojo.ZhztListQMVO;

import net.tsz.afinal.FinalBitmap;

/**
 * 复习课程的练习列表: one tile per test group, showing its first test; a click opens that test.
 */
public class ZhztTestAdapter extends BaseAdapter {

    private Context mContext;

    private ZhztListQMVO testList;

    public ZhztTestAdapter(Context context, ZhztListQMVO testList) {
        this.mContext = context;
        this.testList = testList;
    }

    @Override
    public int getCount() {
        return testList.getResult().size();
    }

    @Override
    public Object getItem(int position) {
        return testList.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout params on the item's root in XML are not
            // applied and the containing view's defaults are used instead.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_termreview_curriculum, null);
            viewHolder.imageButton = (ImageButton) convertView.findViewById(R.id.iv_item_termreview_curriculum);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the first entry of each group is shown, and a group whose list is empty throws
        // here. The variable is final so the click listener below can read it.
        final CourseResultRes test = testList.getResult().get(position).getList().get(0);
        FinalBitmap.create(mContext).display(viewHolder.imageButton, test.getPictureHd());
        viewHolder.imageButton.setBackgroundResource(R.drawable.termreviewpractice_bg_shape_selector);
        // A new listener replaces the one a recycled tile had, so a click always opens the test
        // now bound to the tile, not an earlier one.
        viewHolder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SpecialExercisesActivity.class);
                intent.putExtra("sourceid", test.getSourceid());
                intent.putExtra("zhztTitle", test.getTitle());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private ImageButton imageButton;
    }
}
