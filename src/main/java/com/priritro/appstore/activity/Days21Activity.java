/*
 * Loads a topic's 21-day log on a worker thread, fills the calendar grid with it, then loads the
 * chosen day's video and test courses and lists them grouped by list_group. Network calls run on
 * plain threads and hand their strings to the main-thread handler as message 1 (logs), 2 (videos)
 * or 3 (tests). Messages 2 and 3 carry the day id they were fetched for. videos holds the message
 * 2 result until message 3 arrives, so the worker must send the video message before the test one.
 * maxDay is both the last open day and the day opened first.
 */
package com.priritro.appstore.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.appstore.adapter.Day21CalendarAdapter;
import com.priritro.appstore.adapter.Day21RightHomeAdapter;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.appstore.pojo.ZhztList21DayLogVO;
import com.priritro.appstore.pojo.ZhztListQMRes;
import com.priritro.appstore.pojo.ZhztListQMVO;
import com.priritro.sdk.api.ApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 21-day plan of a topic: a calendar of its days (what the user did on each, the days after
 * the first one not yet done are locked) and, for the day chosen, one row per subject with its
 * video and its test ("v_t_1", "v_t_2", ... by the courses' list_group).
 */
public class Days21Activity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private GridView calendarGrid;
    private ListView dayList;
    private Day21CalendarAdapter calendarAdapter;
    private List<ZhztList21DayLogVO> days = new ArrayList<ZhztList21DayLogVO>();
    /**
     * Index of the last open day, set once in showDays; calendar selections above it are ignored.
     */
    private int maxDay;
    private String ztId, zt_type, grade_name;
    /**
     * Id of the day whose courses were last requested; it is compared against the id tagged on
     * each answer.
     */
    private String dayId;
    private String videos;

    /**
     * Built with no Looper argument, this handler runs on the thread that creates the activity
     * (the main thread), so its cases may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showDays((String) msg.obj);
                    break;
                case 2:
                    // Keeps the video answer only while its day is still the chosen one, so
                    // showDay pairs videos and tests of the same day.
                    if (TextUtils.equals(dayId, msg.getData().getString("dayId"))) {
                        videos = (String) msg.obj;
                    }
                    break;
                case 3:
                    // The day's tests come after its videos; an answer for a day no longer chosen
                    // is dropped.
                    if (TextUtils.equals(dayId, msg.getData().getString("dayId"))) {
                        showDay(videos, (String) msg.obj);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_days21);
        ztId = getIntent().getStringExtra("start_activity_zt_id");
        zt_type = getIntent().getStringExtra("zt_type");
        grade_name = getIntent().getStringExtra("grade_name");
        loadImage(findViewById(R.id.iv_days21_bg), getIntent().getStringExtra("start_zt_send_backgroup"));
        loadImage(findViewById(R.id.iv_days21_picture), getIntent().getStringExtra("picture_small"));
        ((TextView) findViewById(R.id.tv_days21_note)).setText(getIntent().getStringExtra("note"));
        ((ImageView) findViewById(R.id.iv_days21_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        calendarGrid = (GridView) findViewById(R.id.act_days21_rili_iv);
        calendarGrid.setOnItemSelectedListener(this);
        dayList = (ListView) findViewById(R.id.lv_days21_right);
        dayList.setItemsCanFocus(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The log string may be null or empty; showDays then returns with the calendar
                // unset.
                handler.obtainMessage(1, ApiClient.getDay21Logs(ztId, session.getAuthority())).sendToTarget();
            }
        }).start();
    }

    /**
     * Fills days from the log array; it appends without clearing, since it runs once per onCreate.
     * A JSON error keeps the days parsed before it.
     */
    private void showDays(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                days.add(JsonUtil.fromJson(array.getString(i), ZhztList21DayLogVO.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (days.isEmpty()) {
            return;
        }
        // The open days run up to the first one the user has not done anything on yet.
        maxDay = 0;
        // The loop also stops at the last index, so maxDay stays within the list. With logs on
        // days 0 and 1 and none on day 2, it ends at 2. If all 21 days have logs, it ends at 20.
        while (maxDay < days.size() - 1 && days.get(maxDay).getUserLogLists() != null
                && !days.get(maxDay).getUserLogLists().isEmpty()) {
            maxDay++;
        }
        calendarAdapter = new Day21CalendarAdapter(this, days, maxDay);
        calendarAdapter.setSelectedIndex(maxDay);
        calendarGrid.setAdapter(calendarAdapter);
        // Loads the opened day at once rather than waiting for the grid's selection callback.
        loadDay(maxDay);
        // The calendar opens on that day once it is in the window (a selection made before would
        // give way to the grid's own first one).
        calendarGrid.post(new Runnable() {
            @Override
            public void run() {
                calendarGrid.requestFocus();
                calendarGrid.setSelection(maxDay);
            }
        });
    }

    private void loadDay(int position) {
        // dayId changes before the thread starts, so answers from any earlier load stop matching
        // it at once.
        dayId = days.get(position).getGroupLists().getZhztinfoid();
        // A final copy for the thread, so the id fetched and the id tagged stay the same even if
        // dayId changes meanwhile.
        final String id = dayId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both requests ask for page 1 with 100 per page. The video message is sent before
                // the test request starts, so it reaches the handler first.
                Message videoMessage = handler.obtainMessage(2, ApiClient.fetchCourses(id, "1", "100", "video", session.getAuthority()));
                videoMessage.getData().putString("dayId", id);
                videoMessage.sendToTarget();
                Message message = handler.obtainMessage(3, ApiClient.fetchCourses(id, "1", "100", "test", session.getAuthority()));
                message.getData().putString("dayId", id);
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * Groups videos first, then tests, under their list_group keys; the LinkedHashMap keeps
     * subjects in first-seen order. A JSON error or a null along the way (a null answer, a missing
     * result) empties the list instead of showing part of a day.
     */
    private void showDay(String videoJson, String testJson) {
        Map<String, List<CourseResultRes>> subjects = new LinkedHashMap<String, List<CourseResultRes>>();
        try {
            JSONArray array = new JSONObject(videoJson).getJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                add(subjects, JsonUtil.fromJson(array.getString(i), CourseResultRes.class));
            }
            for (ZhztListQMRes group : JsonUtil.fromJson(testJson, ZhztListQMVO.class).getResult()) {
                for (CourseResultRes test : group.getList()) {
                    add(subjects, test);
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            dayList.setAdapter(null);
            return;
        }
        dayList.setAdapter(new Day21RightHomeAdapter(this, subjects, maxDay, zt_type, grade_name));
    }

    /**
     * Puts the course under its list_group, creating the list on first sight. For groups v_t_1,
     * v_t_2, v_t_1 this gives two entries, the first holding two courses.
     */
    private static void add(Map<String, List<CourseResultRes>> subjects, CourseResultRes course) {
        if (!subjects.containsKey(course.getList_group())) {
            subjects.put(course.getList_group(), new ArrayList<CourseResultRes>());
        }
        subjects.get(course.getList_group()).add(course);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Locked days can be passed over but not opened.
        if (view != null && position <= maxDay && calendarAdapter != null) {
            calendarAdapter.setSelectedIndex(position);
            // Fetches only when the day differs from the one last requested, so re-selecting the
            // current day sends no new requests.
            if (!TextUtils.equals(dayId, days.get(position).getGroupLists().getZhztinfoid())) {
                loadDay(position);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so an answer arriving after the screen closes never reaches its
        // views; the worker threads still run to their end.
        handler.removeCallbacksAndMessages(null);
    }
}
