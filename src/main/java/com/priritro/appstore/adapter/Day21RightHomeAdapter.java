/*
 * Builds one row per entry of a map of course lists keyed "v_t_1", "v_t_2" and so on, each row
 * showing an upper and a lower course image button. Each button gets a click listener holding that
 * course's fields. A video course opens the video screen with day21 extras, and any other course
 * opens the exercises screen. Row position picks the label background, and row 2 hides
 * jiangbeiImage. Clicks on video courses are throttled through one timestamp shared by every
 * listener of the adapter.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.activity.SpecialExercisesActivity;
import com.priritro.appstore.activity.VideoAuthActivity;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.CourseResultRes;

import java.util.List;
import java.util.Map;

public class Day21RightHomeAdapter extends BaseAdapter {
    private Context context;

    /**
     * Keys must run from "v_t_1" to "v_t_n", where n is the map size, because rows look them up by
     * position. A missing key yields null, and getView then fails on size().
     */
    private Map<String, List<CourseResultRes>> mapLists;

    private Integer maxDay;

    /**
     * zt_type and grade_name are passed through unchanged to the video screen as extras of the
     * same names.
     */
    private String zt_type;

    private String grade_name;

    /**
     * Read once from SharedPrefs in the constructor, defaulting to empty; it decides whether video
     * clicks carry "is_free".
     */
    private String channelType;

    public Day21RightHomeAdapter(Context context, Map<String, List<CourseResultRes>> mapLists, Integer maxDay,String zt_type,String grade_name) {
        this.context = context;
        this.mapLists = mapLists;
        this.maxDay = maxDay;
        this.zt_type = zt_type;
        this.grade_name=grade_name;
        channelType = (String) SharedPrefs.get(context, "channel_type", "");
    }

    @Override
    public int getCount() {
        return mapLists.size();
    }

    @Override
    public Object getItem(int i) {
        // Position i maps to key "v_t_" + (i + 1), e.g. row 0 reads "v_t_1".
        return mapLists.get("v_t_" + (i + 1));
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view is ignored and a fresh one is inflated each time, so no state from a
        // previous row needs resetting.
        Day21RightHomeViewHolder holder = new Day21RightHomeViewHolder();
        view = LayoutInflater.from(context).inflate(R.layout.item_days21_right_home, null);
        holder.tvLayout = view.findViewById(R.id.item_fragment_days21_right_home_tv_rlayout);
        holder.upButton = view.findViewById(R.id.item_fragment_days21_right_home_ib_up);
        holder.upImage = view.findViewById(R.id.item_fragment_days21_right_home_iv_up);
        holder.downButton = view.findViewById(R.id.item_fragment_days21_right_home_ib_down);
        holder.downImage = view.findViewById(R.id.item_fragment_days21_right_home_iv_down);
        holder.jiangbeiImage = view.findViewById(R.id.item_fragment_days21_right_home_tv_jiangbei);
        holder.freeImage = (ImageView) view.findViewById(R.id.iv_free);
        view.setTag(holder);
        // Remote or keyboard focus from downImage goes up to the upper button and down to
        // fragment_days21_right_home_sign_iv.
        holder.downImage.setNextFocusUpId(R.id.item_fragment_days21_right_home_ib_up);
        holder.downImage.setNextFocusDownId(R.id.fragment_days21_right_home_sign_iv);
        //判断给文字背景框加载图片
        if (i == 1) {
            // Rows 1 and 2 get their own backgrounds; row 0 and any row past 2 share the third.
            holder.tvLayout.setBackgroundResource(R.drawable.days_21_right_home_xx);
        } else if (i == 2) {
            holder.tvLayout.setBackgroundResource(R.drawable.days_21_right_home_yy);
        } else {
            holder.tvLayout.setBackgroundResource(R.drawable.days_21_right_home_yw);
        }
        List<CourseResultRes> list1 = mapLists.get("v_t_" + (i + 1));
        // The first course fills the upper button, and every later course goes to the lower
        // button, so with three or more courses the last one wins there. An empty list leaves both
        // buttons unbound.
        for (int j = 0;j<list1.size();j++) {
            if (j == 0) {
                com.bumptech.glide.Glide.with(context).load(list1.get(j).getPictureHd()).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).into(holder.upButton);
                holder.upButton.setBackgroundResource(R.drawable.days21_selector_bg);
                holder.upButton.setNextFocusLeftId(R.id.act_days21_rili_iv);
                // The upward focus target is computed as 2457 plus maxDay, which must therefore be
                // non-null for the unboxing.
                holder.upButton.setNextFocusUpId(2457+maxDay);
                holder.upButton.setOnClickListener(new Day21CourseClickListener(list1.get(j).getId(),
                        list1.get(j).getList_type(),
                        list1.get(j).getSourceid(),
                        list1.get(j).getTitle(),
                        list1.get(j).getZhztinfoid(),
                        list1.get(j).getGrade(),
                        list1.get(j).getIs_free()));
            } else {
                com.bumptech.glide.Glide.with(context).load(list1.get(j).getPictureHd()).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).into(holder.downButton);
                holder.downButton.setBackgroundResource(R.drawable.days21_selector_bg);
                holder.downButton.setNextFocusLeftId(R.id.act_days21_rili_iv);
                holder.downButton.setNextFocusDownId(R.id.fragment_days21_right_home_sign_iv);
                holder.downButton.setOnClickListener(new Day21CourseClickListener(list1.get(j).getId(),
                        list1.get(j).getList_type(),
                        list1.get(j).getSourceid(),
                        list1.get(j).getTitle(),
                        list1.get(j).getZhztinfoid(),
                        list1.get(j).getGrade(),
                        list1.get(j).getIs_free()));
            }
        }
        // Only row 2 hides jiangbeiImage; fresh inflation leaves it visible in every other row.
        if (i==2){
            holder.jiangbeiImage.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 课程列表的监听
     */
    public class Day21CourseClickListener implements View.OnClickListener {

        private String listId;
        private String type;
        private String sourceid;
        /**
         * Receives the course's getZhztinfoid() value from getView, because the argument order
         * puts title before it, and is sent as "play_video_list_course".
         */
        private String videoListCourse;
        private String title;
        private String gradeId;
        /**
         * Sent only when the channel type contains "YunOS".
         */
        private int isFree;


        public Day21CourseClickListener(String listId, String type, String sourceid, String title, String videoListCourse, String gradeId,int isFree) {

            this.listId = listId;
            this.type = type;
            this.sourceid = sourceid;
            this.title = title;
            this.videoListCourse = videoListCourse;
            this.gradeId = gradeId;
            this.isFree = isFree;
        }

        @Override
        public void onClick(View view) {
            // Only video courses are throttled; exercise clicks always open their screen.
            if (TextUtils.equals("video", type)) {
                // lastClickTime is an adapter field, so the 1000 ms window spans every video
                // button. E.g. a click at 5000 ms followed by one at 5600 ms gives 600 < 1000, so
                // the second is dropped; a click at 6100 ms passes and resets the stamp.
                if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                //视频
                Intent intent = new Intent(context, VideoAuthActivity.class);
                intent.putExtra("course_play_video_id", sourceid);
                intent.putExtra("course_play_grade_id", gradeId);
                intent.putExtra("play_video_list_course", videoListCourse);
                intent.putExtra("list_id", listId);
                intent.putExtra("fromType", "day21");
                intent.putExtra("orderFrom", "day21");
                intent.putExtra("zt_type",zt_type);
                intent.putExtra("grade_name",grade_name);

                // channelType was read at construction, so a later preference change is not seen
                // by this adapter.
                if(channelType.contains("YunOS")){
                    intent.putExtra("is_free",isFree);
                }
                context.startActivity(intent);
            } else {
                //专题
                Intent intent = new Intent(context, SpecialExercisesActivity.class);
                intent.putExtra("sourceid", sourceid);
                intent.putExtra("zhztTitle", title);
                intent.putExtra("list_id", listId);
                intent.putExtra("fromType", "day21");
                context.startActivity(intent);
            }
        }
    }

    /**
     * Starts at 0, so the first video click always passes the interval check.
     */
    private long lastClickTime = 0;
    private static final int CLICK_INTERVAL = 1000;


    /**
     * Filled by getView and stored as the view's tag, but getView never reads it back.
     */
    public static class Day21RightHomeViewHolder {
        private RelativeLayout tvLayout;
        private ImageButton upButton;
        private ImageButton downButton;
        private ImageView upImage;
        private ImageView downImage;
        private ImageView jiangbeiImage;
        private ImageView freeImage;
    }

}
