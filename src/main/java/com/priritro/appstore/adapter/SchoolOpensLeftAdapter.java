/*
 * Binds a list of CourseResultRes entries into rows that show a picture, course kind, play count,
 * title and a question label, with a background chosen by a color code fixed at construction.
 * getView fills a per-row ViewHolder and attaches two click listeners. The row body opens
 * VideoAuthActivity with the entry's ids plus the adapter-wide zt_type, grade_name and group_type.
 * The question label opens SpecialExercisesActivity. The label is disabled when the entry has no
 * item id, so only rows tied to a question can start an exercise from it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.activity.SpecialExercisesActivity;
import com.priritro.appstore.activity.VideoAuthActivity;
import com.priritro.appstore.pojo.CourseResultRes;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 开学页左边列表的adapter
 */
public class SchoolOpensLeftAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing rows, read on every getCount and getView call. The list is stored as given, so it
     * must be non-null, and edits to it appear only after notifyDataSetChanged.
     */
    private List<CourseResultRes> list;

    /**
     * Holder for the row being bound; getView reassigns it at the start of every call and uses it
     * only within that call.
     */
    private ViewHolder viewHolder;

    /**
     * zt_type, grade_name and group_type are never shown in rows; VideoAuthClickListener reads
     * them at click time and forwards them as extras.
     */
    private String zt_type;

    private String grade_name;

    private String group_type;

    /**
     * A single value shared by every row, so all rows get the same background family.
     */
    private String colorType;

    public SchoolOpensLeftAdapter(Context context, List<CourseResultRes> list, String zt_type, String grade_name, String group_type, String colorType) {
        this.mContext = context;
        this.list = list;
        this.zt_type = zt_type;
        this.grade_name = grade_name;
        this.group_type = group_type;
        this.colorType = colorType;
    }

    @Override
    public int getCount() {
        // Row count follows the list size directly; an empty list gives an empty view.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        // Only a new row is inflated and has its children looked up; a recycled row reuses the
        // holder stored as the view's tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Because the parent is null, the layout_* attributes on the item's root element are
            // not applied, and the ListView supplies default layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_schoolopens_left_home, null);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_schoolopens_left_bg);
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.iv_item_schoolopens_left);
            viewHolder.smallTitle = (TextView) convertView.findViewById(R.id.tv_item_schoolopens_left_smalltitle);
            viewHolder.playNumber = (TextView) convertView.findViewById(R.id.tv_item_schoolopens_left_playnumber);
            viewHolder.bigTitle = (TextView) convertView.findViewById(R.id.tv_item_schoolopens_left_bigtitle);
            viewHolder.itemName = (TextView) convertView.findViewById(R.id.tv_item_schoolopens_left);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners are replaced on every bind, including recycled rows, so a reused view opens
        // the entry at the current position rather than the one it was first built for.
        viewHolder.itemLayout.setOnClickListener(new VideoAuthClickListener(list.get(position).getSourceid(), list.get(position).getZhztinfoid(), list.get(position).getGrade(), list.get(position).getId()));
        viewHolder.itemName.setOnClickListener(new TopicAnswerClickListener(list.get(position).getItem_id(), list.get(position).getItem_question_name()));

        // FinalBitmap shows the entry's HD picture URL in the row image.
        FinalBitmap.create(mContext).display(viewHolder.picture, list.get(position).getPictureHd());
        // colorType "1", "2" and "3" select violet, green and blue; any other value gets the
        // default background.
        if ("1".equals(colorType)) {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.schoolopens_item_left_selector_vip_violet_bg);
        } else if ("2".equals(colorType)) {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.schoolopens_item_left_selector_vip_green_bg);
        } else if ("3".equals(colorType)) {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.schoolopens_item_left_selector_vip_blue_bg);
        } else {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.schoolopens_item_left_selector_bg);
        }
        // Course kind is optional: a null getCoursekind() shows an empty label instead of a kind
        // name.
        viewHolder.smallTitle.setText(list.get(position).getCoursekind() != null ? list.get(position).getCoursekind().getKindname() : "");
        // The count is shown with the suffix 次; for example, 120 is shown as "120次".
        viewHolder.playNumber.setText(list.get(position).getShow_play_count() + "次");
        viewHolder.bigTitle.setText(list.get(position).getTitle());
        viewHolder.itemName.setText(list.get(position).getItem_name());

        // An empty or null item id gives the label the no-subject background and turns off
        // clicking, enabling and focus. The else branch turns all four back on, because a recycled
        // view may arrive with them off.
        if (TextUtils.isEmpty(list.get(position).getItem_id())) {
            viewHolder.itemName.setBackgroundResource(R.drawable.schoolopens_item_left_tv_selector_nosubject_bg);
            viewHolder.itemName.setClickable(false);
            viewHolder.itemName.setEnabled(false);
            viewHolder.itemName.setFocusable(false);
            viewHolder.itemName.setFocusableInTouchMode(false);
        } else {
            viewHolder.itemName.setBackgroundResource(R.drawable.schoolopens_item_left_tv_selector_bg);
            viewHolder.itemName.setClickable(true);
            viewHolder.itemName.setEnabled(true);
            viewHolder.itemName.setFocusable(true);
            viewHolder.itemName.setFocusableInTouchMode(true);
        }

        return convertView;
    }

    /**
     * Caches the six child views of one inflated row; an instance is stored as that row's tag.
     */
    static class ViewHolder {
        ImageView picture;
        TextView smallTitle;
        TextView playNumber;
        TextView bigTitle;
        RelativeLayout itemLayout;

        TextView itemName;
    }

    /**
     * Captures one row's ids at bind time. On click it starts VideoAuthActivity with those ids
     * plus the adapter's zt_type, grade_name and group_type.
     */
    public class VideoAuthClickListener implements View.OnClickListener {

        private String sourceid;
        private String playVideoListCourse;
        private String gradeId;
        private String list_id;

        public VideoAuthClickListener(String sourceid, String playVideoListCourse, String gradeId, String list_id) {
            this.sourceid = sourceid;
            this.playVideoListCourse = playVideoListCourse;
            this.gradeId = gradeId;
            this.list_id = list_id;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, VideoAuthActivity.class);
            // These extra keys are what VideoAuthActivity receives: zhztinfoid travels as
            // play_video_list_course, and the row id travels as list_id.
            intent.putExtra("course_play_video_id", sourceid);
            intent.putExtra("course_play_grade_id", gradeId);
            intent.putExtra("play_video_list_course", playVideoListCourse);
            intent.putExtra("zt_type", zt_type);
            intent.putExtra("grade_name", grade_name);
            intent.putExtra("group_type", group_type);
            intent.putExtra("list_id", list_id);
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens SpecialExercisesActivity for the row's question, passing its id and name.
     */
    public class TopicAnswerClickListener implements View.OnClickListener {

        private String sourceid;
        private String title;

        public TopicAnswerClickListener(String sourceid, String title) {
            this.sourceid = sourceid;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, SpecialExercisesActivity.class);
            // The item id is sent under "sourceid" and the question name under "zhztTitle".
            // getView disables this label whenever the item id is empty.
            intent.putExtra("sourceid", sourceid);
            intent.putExtra("zhztTitle", title);
            mContext.startActivity(intent);
        }
    }

}
