/*
 * One worker thread fetches the topic's info, then its video courses (page 1, 100 per page). It
 * posts them as messages 1 and 2 to the main-thread handler, which fills the title, note and
 * course grid. Courses sit in one list shared with SchoolOpensListAdapter. As its
 * CourseListListener, this activity gets tile and exercise clicks by position and looks the course
 * up there. Intent extras and stored apk and channel types give the ids that the requests and the
 * next screens need.
 */
package com.priritro.appstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.adapter.SchoolOpensListAdapter;
import com.priritro.appstore.manager.listener.CourseListListener;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.appstore.pojo.TopicsRes;
import com.priritro.payment.manager.view.CustomGridView;
import com.priritro.sdk.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A topic's details: its title and note over its own courses. A course tile opens the play gate,
 * its exercise button the course's exercise.
 */
public class ZtDatailsActivtiy extends BaseActivity implements CourseListListener {

    private TextView titleText, noteText;
    private CustomGridView courseGrid;
    private SchoolOpensListAdapter courseAdapter;
    private List<CourseResultRes> courses = new ArrayList<CourseResultRes>();
    private String ztId, gradeId, zt_type, grade_name, apkType, channelType;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showTopic((String) msg.obj);
            } else if (msg.what == 2) {
                showCourses((String) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zt_datails);
        ztId = getIntent().getStringExtra("start_activity_zt_id");
        gradeId = getIntent().getStringExtra("course_play_grade_id");
        zt_type = getIntent().getStringExtra("zt_type");
        grade_name = getIntent().getStringExtra("grade_name");
        // Both types come from stored preferences and are empty if never stored.
        apkType = (String) PrefStore.get(this, "apk_type", "");
        channelType = (String) PrefStore.get(this, "channel_type", "");

        loadImage(findViewById(R.id.iv_zt_datails_bg), getIntent().getStringExtra("start_zt_send_backgroup"));
        titleText = (TextView) findViewById(R.id.tv_zt_datails_title);
        noteText = (TextView) findViewById(R.id.tv_zt_datails_note);
        findViewById(R.id.iv_zt_datails_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        courseGrid = (CustomGridView) findViewById(R.id.gv_zt_datails_courses);
        // The adapter shares the courses list and reports clicks back through this activity.
        courseAdapter = new SchoolOpensListAdapter(this, courses, this, "");
        courseGrid.setAdapter(courseAdapter);

        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(1, ApiClient.getTopicInfo(ztId, apkType, channelType, session.getAuthority())).sendToTarget();
                // Runs after the topic request on the same thread, so the topic message always
                // reaches the handler first.
                handler.obtainMessage(2, ApiClient.fetchCourses(ztId, "1", "100", "video", session.getAuthority())).sendToTarget();
            }
        }).start();
    }

    private void showTopic(String json) {
        // An empty answer leaves the title and note as they are in the layout.
        if (!TextUtils.isEmpty(json)) {
            TopicsRes topic = JsonUtil.fromJson(json, TopicsRes.class);
            titleText.setText(topic.getTitle());
            noteText.setText(topic.getNote());
        }
    }

    private void showCourses(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONArray array = new JSONObject(json).getJSONArray("result");
            // Cleared only once the result array is found, so an answer without one keeps the
            // courses shown before.
            courses.clear();
            for (int i = 0; i < array.length(); i++) {
                courses.add(JsonUtil.fromJson(array.getString(i), CourseResultRes.class));
            }
            courseAdapter.notifyDataSetChanged();
            // Posted so it runs after the grid lays out the new items; focus goes to the first
            // tile view the grid finds with that id.
            courseGrid.post(new Runnable() {
                @Override
                public void run() {
                    View first = courseGrid.findViewById(R.id.rl_item_schoolopens_left_bg);
                    if (first != null) {
                        first.requestFocus();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCourseClick(int position) {
        // position indexes courses, the same list the adapter draws.
        CourseResultRes course = courses.get(position);
        Intent intent = new Intent(this, VideoAuthActivity.class);
        intent.putExtra("course_play_video_id", course.getSourceid());
        intent.putExtra("course_play_grade_id", gradeId);
        // The topic id travels under play_video_list_course, alongside the course's own source and
        // list ids.
        intent.putExtra("play_video_list_course", ztId);
        intent.putExtra("zt_type", zt_type);
        intent.putExtra("is_free", course.getIs_free());
        intent.putExtra("list_id", course.getId());
        intent.putExtra("grade_name", grade_name);
        startActivity(intent);
    }

    @Override
    public void onExerciseClick(int position) {
        Intent intent = new Intent(this, SpecialExercisesActivity.class);
        // The exercise screen gets the course's item id and question name, not its source id.
        intent.putExtra("sourceid", courses.get(position).getItem_id());
        intent.putExtra("zhztTitle", courses.get(position).getItem_question_name());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending answers so they never reach the views after the screen closes.
        handler.removeCallbacksAndMessages(null);
    }
}
