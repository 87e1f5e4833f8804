/*
 * Shows course items as rows with a cover image, a title and a practice button. Tapping the cover
 * opens the video screen with the item's ids plus the adapter's entity id and zt_type. Tapping
 * practice opens the exercises screen for the item's question set, and items without a practice id
 * get a disabled, unfocusable practice button. Listeners are rebuilt on every bind, so a recycled
 * row always acts on its current item.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.activity.SpecialExercisesActivity;
import com.priritro.appstore.activity.VideoAuthActivity;
import com.priritro.appstore.pojo.CourseData;

import java.util.ArrayList;
import java.util.List;

public class EnglishProjectVideoAdapter extends BaseAdapter {

    private Context mContext;
    private String zt_type;
    private String entityId;
    private List<CourseData.ResultBean> list;
    /**
     * Reused as scratch in getView; it holds only the holder of the row bound last.
     */
    private EnglishProjectViewHolder holder;

    public EnglishProjectVideoAdapter(Context context, List<CourseData.ResultBean> list, String zt_type, String entityId){
        this.mContext = context;
        // A null list becomes empty, so getCount and getView never see null.
        this.list = list == null ? new ArrayList<CourseData.ResultBean>() : list;
        this.zt_type = zt_type;
        this.entityId = entityId;
    }

    @Override
    public int getCount() {
        return list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        holder = null;
        if (view == null){
            holder = new EnglishProjectViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_english_project_video_left_home,viewGroup,false);
            holder.bgLayout = (LinearLayout)view.findViewById(R.id.ll_item_english_project_video_left_bg);
            holder.image = (ImageView)view.findViewById(R.id.iv_item_english_project_video_left_image);
            holder.titleText = (TextView)view.findViewById(R.id.tv_item_english_project_video_left_bigtitle);
            holder.practiceImage = (ImageView)view.findViewById(R.id.iv_item_english_project_video_left_practice);
            view.setTag(holder);
        }else {
            holder = (EnglishProjectViewHolder)view.getTag();
        }
        if (list != null && list.size()>0){
            // Each bind creates new listeners that capture this item's values, replacing those of
            // the row the view was recycled from.
            holder.image.setOnClickListener(new VideoClickListener(list.get(i).getSourceid(), entityId,list.get(i).getGrade(),list.get(i).getId(),list.get(i).getIs_free()));
            holder.practiceImage.setOnClickListener(new PracticeClickListener(list.get(i).getItem_id(),list.get(i).getItem_question_name()));
            //加载图片
            if (TextUtils.isEmpty(list.get(i).getPictureHd())){
                com.bumptech.glide.Glide.with(mContext).load(list.get(i).getPictureSd()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.image);
            }else {
                com.bumptech.glide.Glide.with(mContext).load(list.get(i).getPictureHd()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.image);
            }
            holder.titleText.setText(list.get(i).getTitle());
            // Both branches set all four flags, because a recycled view may carry the other state.
            // An item with no item_id therefore gets a practice button that can be neither clicked
            // nor focused, even though its listener is set.
            if (TextUtils.isEmpty(list.get(i).getItem_id())){
                holder.practiceImage.setBackgroundResource(R.drawable.no_evaluation_practice_image);
                holder.practiceImage.setClickable(false);
                holder.practiceImage.setEnabled(false);
                holder.practiceImage.setFocusable(false);
                holder.practiceImage.setFocusableInTouchMode(false);
            }else {
                holder.practiceImage.setClickable(true);
                holder.practiceImage.setEnabled(true);
                holder.practiceImage.setFocusable(true);
                holder.practiceImage.setFocusableInTouchMode(true);
                holder.practiceImage.setBackgroundResource(R.drawable.english_project_video_iv_item_practice_selector);
            }
        }
        return view;
    }

    static class EnglishProjectViewHolder{
        LinearLayout bgLayout;
        ImageView image;
        TextView titleText;
        ImageView practiceImage;
    }

    /**
     * Video target for one item; unlike the Day21 listener, it always sends is_free and its clicks
     * are not throttled.
     */
    public class VideoClickListener implements View.OnClickListener{
        private String sourceid;
        private String entityId;
        private String gradeId;
        private String listId;
        private int isFree;
        public VideoClickListener(String sourceid,String entityId,String gradeId,String listId, int isFree){
            this.sourceid = sourceid;
            this.entityId = entityId;
            this.gradeId = gradeId;
            this.listId = listId;
            this.isFree = isFree;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, VideoAuthActivity.class);
            intent.putExtra("course_play_video_id", sourceid);
            intent.putExtra("course_play_grade_id", gradeId);
            // The adapter's single entityId is sent as the video list course for every item.
            intent.putExtra("play_video_list_course",entityId);
            intent.putExtra("zt_type",zt_type);
            intent.putExtra("list_id",listId);
            intent.putExtra("is_free", isFree);
            mContext.startActivity(intent);
        }
    }

    //跳转到练习
    public class PracticeClickListener implements View.OnClickListener{

        /**
         * Given the item's item_id as sourceid and its item_question_name as title; these go out
         * as the same "sourceid" and "zhztTitle" extras the Day21 listener uses for non-video
         * courses.
         */
        private String sourceid;
        private String title;
        public PracticeClickListener(String sourceid,String title){
            this.sourceid = sourceid;
            this.title = title;
        }
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, SpecialExercisesActivity.class);
            intent.putExtra("sourceid", sourceid);
            intent.putExtra("zhztTitle", title);
            mContext.startActivity(intent);
        }
    }
}
