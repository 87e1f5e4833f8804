/*
 * Shows the titles of a topic group as a row of radio buttons above a grid of videos. initData
 * reads the starting topic id and asks the presenter for the groups. onGroupsLoaded then builds
 * the buttons and focuses one. Focusing a button shows its cover and either reuses a cached Course
 * from map or asks the presenter for one. onCourseLoaded caches each reply and shows it only if
 * its topic is still the focused one. Clicking a grid cell opens VideoAuthActivity for that video.
 */
package com.priritro.appstore.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.VideoAdapter;
import com.priritro.appstore.presenter.CoursePresenter;
import com.priritro.appstore.pojo.Course;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.appstore.pojo.Ztgroup;
import com.open.androidtvwidget.view.GridViewTV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamousDoctorTopicsActivity extends BaseOneActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, CoursePresenter.CourseView {

    private RadioGroup titleGroup;
    private GridViewTV gridView;
    private ImageView topicImage;
    private ImageView backButton;

    private Intent intent;
    private VideoAdapter adapter;
    private String entityId; // 专题ID
    private List<CourseResultRes> resultRes; // 课程列表
    private RadioButton[] titleButtons; // 标题按钮
    /**
     * Cache keyed by topic id (getZhztinfoid). It is filled by onCourseLoaded so that refocusing a
     * title does not reload its course.
     */
    private Map<String, Course> map; // 专题下的视频列表
    private List<Ztgroup> list; // 专题列表
    /**
     * The course currently shown in the grid; onItemClick indexes its result list by grid
     * position.
     */
    private Course course;
    private Animation animation;
    private LayoutAnimationController layoutAnimation;
    /**
     * Topic id of the title that last gained focus. onCourseLoaded compares replies against it so
     * that a late reply for an earlier title does not overwrite the grid.
     */
    private String pendingTitle = "";
    private boolean loaded = false;

    @Override
    public Object createPresenter() {
        return newTopicPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_famous_doctor_topics;
    }

    public CoursePresenter newTopicPresenter() {
        return new CoursePresenter(this, this);
    }

    @Override
    public void initData() {
        intent = getIntent();
        entityId = intent.getStringExtra("start_activity_zt_id");
        // The views and adapter must exist before loadTopics, because onGroupsLoaded calls
        // adapter.setSelectedPosition and adds buttons to titleGroup.
        initViews();
        // Created before the topics load, since focusing the first title reads map right away.
        map = new HashMap<>();
        ((CoursePresenter) presenter).loadTopics(entityId);
    }

    private void initViews() {
        titleGroup = (RadioGroup) findViewById(R.id.rg_famous_topics_title);
        gridView = (GridViewTV) findViewById(R.id.famous_topics_gridview);
        topicImage = (ImageView) findViewById(R.id.famous_topics_image);
        backButton = (ImageView) findViewById(R.id.famous_back_iv);
        backButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Glide.with(FamousDoctorTopicsActivity.this).load(R.drawable.pay_famous_back_true).into(backButton);
                } else {
                    Glide.with(FamousDoctorTopicsActivity.this).load(R.drawable.pay_famous_back_false).into(backButton);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridView.setOnItemClickListener(this);
        gridView.setOnItemSelectedListener(this);
        gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Entering the grid highlights its first cell; TopicFocusListener resets the
                    // highlight to -1 when focus returns to a title.
                    adapter.setSelectedPosition(0);
                }
            }
        });
        // The adapter keeps this same list object, so showCourse must refill it in place rather
        // than assign a new list.
        resultRes = new ArrayList<CourseResultRes>();
        adapter = new VideoAdapter(this, resultRes);
        gridView.setAdapter(adapter);
    }

    // 标题列表初始化
    private void addTitleButtons(List<Ztgroup> titleLists) {

        titleButtons = new RadioButton[titleLists.size()];
        for (int i = 0; i < titleLists.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.radio_button_course, null);
            titleButtons[i] = (RadioButton) view.findViewById(R.id.rb_course_datails_title);
            titleButtons[i].setText(titleLists.get(i).getZhztinfo_title());
            // Button ids are index + 273, and TopicFocusListener sets the grid's next-focus-up id
            // with the same offset, so pressing up from the grid lands on the current title.
            titleButtons[i].setId(i + 273);
            titleButtons[i].setOnFocusChangeListener(new TopicFocusListener(i));
            titleButtons[i].setNextFocusDownId(R.id.famous_topics_gridview);
            titleButtons[i].setTextSize(ScreenScale.getTextSize(R.dimen.w_26));
            titleButtons[i].setBackgroundResource(R.drawable.famous_radiobutton_bg);
            titleGroup.addView(view);
        }
        // requestFocus fires TopicFocusListener, which loads or shows that title's course. If
        // entityId matches no title, no button is checked or focused and no course loads yet.
        if (!TextUtils.isEmpty(entityId)) {
            for (int i = 0; i < titleLists.size(); i++) {
                if (entityId.equals(titleLists.get(i).getZhztinfoid())) {
                    titleButtons[i].setChecked(true);
                    titleButtons[i].requestFocus();
                    break;
                }
            }
        } else {
            titleButtons[0].setChecked(true);
            titleButtons[0].requestFocus();
        }
    }

    // 处理课程详情信息
    private void showCourse(Course course) {
        this.course = course;
        if (resultRes != null) {
            // Clears and refills the adapter's own list so notifyDataSetChanged sees the new rows.
            resultRes.clear();
        }
        resultRes.addAll(course.getResultRes());
        adapter.notifyDataSetChanged();
    }

    // RadioButton设定选中状态
    private void selectTitleButton(RadioButton button) {
        // Ids are unique (index + 273), so at most one button matches; all others are unchecked
        // explicitly.
        for (int i = 0; i < titleButtons.length; i++) {
            if (titleButtons[i].getId() == button.getId()) {
                titleButtons[i].setChecked(true);
            } else {
                titleButtons[i].setChecked(false);
            }
        }
    }

    // 标题的焦点监听器
    private class TopicFocusListener implements View.OnFocusChangeListener {

        private int number;

        public TopicFocusListener(int number) {
            this.number = number;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Reads list, so onGroupsLoaded must assign list before building the buttons that
                // carry this listener.
                Glide.with(FamousDoctorTopicsActivity.this).load(list.get(number).getBook_cover()).error(R.drawable.famous_doctor_error).into(topicImage);
                gridView.setNextFocusUpId(number + 273);
                pendingTitle = list.get(number).getZhztinfoid();
                if (number < titleButtons.length) {
                    selectTitleButton(titleButtons[number]);
                }
                // Example: focus title A (not cached), which requests A; move to B, so
                // pendingTitle becomes B. When A's reply arrives it is only cached, and B's reply
                // is what gets shown.
                if (map.get(list.get(number).getZhztinfoid()) != null) {
                    showCourse(map.get(list.get(number).getZhztinfoid()));
                } else {
                    ((CoursePresenter) presenter).loadCourse(list.get(number).getZhztinfoid());
                }
                // Clears the grid highlight while focus is on the title row.
                adapter.setSelectedPosition(-1);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        arg1.requestFocus();
        Intent intent = new Intent(this, VideoAuthActivity.class);
        // arg2 is the grid position, which lines up with course's result list because showCourse
        // fills the adapter from that list.
        intent.putExtra("course_play_video_id", course.getResultRes().get(arg2).getSourceid());
        intent.putExtra("course_play_grade_id", course.getResultRes().get(arg2).getGrade());
        intent.putExtra("play_video_list_course", entityId);
        intent.putExtra("orderFrom", "topicsPage");
        intent.putExtra("position", arg2);
        intent.putExtra("course", course);
        intent.putExtra("zt_type", "");
        startActivity(intent);
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (arg1 != null) {
            adapter.setSelectedPosition(arg2);
        }
    }

    @Override
    public void onGroupsLoaded(List<Ztgroup> listz) {
        // Assigned before addTitleButtons, because focusing a button inside it triggers listeners
        // that read list.
        list = listz;
        addTitleButtons(list);
        adapter.setSelectedPosition(0);
    }

    @Override
    public void onCourseLoaded(Course course, String subjectId) {
        // Every reply is cached, even for a title that is no longer focused, so returning to it
        // later needs no new request.
        map.put(subjectId, course);
        if (TextUtils.equals(subjectId, pendingTitle)) {
            showCourse(course);
        }
    }
}
