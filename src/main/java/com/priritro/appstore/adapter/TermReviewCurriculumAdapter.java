/*
 * Shows a Course's result entries as image buttons, each opening VideoAuthActivity for its entry.
 * Button size is chosen from the number of entries. The count is captured at construction, so
 * later edits to the course's list do not change getCount. Every button points its upward focus at
 * one shared id derived from focusId, so moving focus up from any item targets the same view.
 */
package com.priritro.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.priritro.appstore.R;
import com.priritro.appstore.activity.VideoAuthActivity;
import com.priritro.appstore.pojo.Course;
import com.priritro.appstore.pojo.CourseResultRes;

import net.tsz.afinal.FinalBitmap;

/**
 * 复习课程的视频列表
 */
public class TermReviewCurriculumAdapter extends BaseAdapter {

    private Context mContext;

    private Course course;

    /**
     * Snapshot of the entry count taken in the constructor; it drives both getCount and the size
     * choice in getView.
     */
    private Integer count;

    private String zt_type;

    private String grade_name;

    private String group_type;

    /**
     * Base for the up-focus target id; getView adds a fixed offset to it.
     */
    private int focusId;

    public TermReviewCurriculumAdapter(Context context, Course course, String zt_type, int focusId, String grade_name, String group_type) {
        this.mContext = context;
        this.course = course;
        // course and its result list must be non-null here, or construction fails.
        this.count = course.getResultRes().size();
        this.zt_type = zt_type;
        this.focusId = focusId;
        this.grade_name = grade_name;
        this.group_type = group_type;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Reads the live list, while getCount uses the stored snapshot.
        return course.getResultRes().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_termreview_curriculum, null);
            viewHolder.imageButton = (ImageButton) convertView.findViewById(R.id.iv_item_termreview_curriculum);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Sizes by count: up to 3 entries use w_274 × h_154, 4 or 5 use w_171 × h_161, and 6 or
        // more keep w_140 × h_161. For example, a count of 4 gives a width of w_171.
        Integer imgW = (int) mContext.getResources().getDimension(R.dimen.w_140);
        Integer imgH = (int) mContext.getResources().getDimension(R.dimen.h_161);

        if (count <= 3) {
            imgW = (int) mContext.getResources().getDimension(R.dimen.w_274);
            imgH = (int) mContext.getResources().getDimension(R.dimen.h_154);
        } else if (count == 4 || count == 5) {
            imgW = (int) mContext.getResources().getDimension(R.dimen.w_171);
            imgH = (int) mContext.getResources().getDimension(R.dimen.h_161);
        }

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(imgW, imgH);

        // The chosen size is applied to the button itself, replacing its previous layout params.
        viewHolder.imageButton.setLayoutParams(relativeParams);

        // FinalBitmap shows the entry's HD picture on the button.
        FinalBitmap.create(mContext).display(viewHolder.imageButton, course.getResultRes().get(position).getPictureHd());
        viewHolder.imageButton.setBackgroundResource(R.drawable.termreviewpractice_bg_shape_selector);
        // The listener is replaced on every bind, so a recycled button opens the entry at its
        // current position.
        viewHolder.imageButton.setOnClickListener(new VideoAuthClickListener(course.getResultRes().get(position).getSourceid(), course.getResultRes().get(position).getZhztinfoid(), course.getResultRes().get(position).getGrade(), course.getResultRes().get(position).getId()));

        // Every item shares the same up-focus target, focusId plus a fixed offset, instead of
        // pointing at a neighbour in the list.
        viewHolder.imageButton.setNextFocusUpId(focusId + 2457);


        return convertView;
    }

    private class ViewHolder {
        private ImageButton imageButton;
    }

    /**
     * Holds one entry's ids captured at bind time; on click it adds the adapter's zt_type,
     * grade_name and group_type.
     */
    public class VideoAuthClickListener implements View.OnClickListener {

        private String sourceid;
        private String playVideoListCourse;
        private String gradeId;
        private String listId;

        public VideoAuthClickListener(String sourceid, String playVideoListCourse, String gradeId, String listId) {
            this.sourceid = sourceid;
            this.playVideoListCourse = playVideoListCourse;
            this.gradeId = gradeId;
            this.listId = listId;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, VideoAuthActivity.class);
            // The video id and grade id go under the course_play_* keys, zhztinfoid goes under
            // play_video_list_course, and the entry id goes under list_id.
            intent.putExtra("course_play_video_id", sourceid);
            intent.putExtra("course_play_grade_id", gradeId);
            intent.putExtra("play_video_list_course", playVideoListCourse);
            intent.putExtra("zt_type", zt_type);
            intent.putExtra("list_id", listId);
            intent.putExtra("grade_name", grade_name);
            intent.putExtra("group_type", group_type);
            mContext.startActivity(intent);
        }
    }

}
