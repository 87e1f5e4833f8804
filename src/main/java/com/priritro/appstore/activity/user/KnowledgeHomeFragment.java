/*
 * Shows one grid of video courses for the entity named in the config argument, with an animated
 * border that follows the focused item. initView sets up the border view and starts a worker
 * thread that fetches up to 120 courses. The reply comes back through handler, where handleCourses
 * parses it and installs a fresh adapter. prevFocusView remembers the last bordered item, so each
 * border move can animate from there. Clicking an item opens VideoAuthActivity with that course's
 * ids.
 */
package com.priritro.appstore.activity.user;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.priritro.appstore.R;
import com.priritro.appstore.adapter.PreschoolVideoAdapter;
import com.priritro.appstore.activity.VideoAuthActivity;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.Course;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.sdk.api.ApiClient;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.GridViewTV;
import com.open.androidtvwidget.view.MainUpView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeHomeFragment extends BaseFragment implements View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private GridViewTV gridView;
    /**
     * 每个焦点移动的Item对象
     */
    private View prevFocusView;
    /**
     * 选中item边框
     */
    private MainUpView mainUpView;
    /**
     * 动画处理类
     */
    private EffectNoDrawBridge effectBridge;
    private Course course;
    private Config config;
    /**
     * Tab position from the arguments, used to pick the view above the grid.
     */
    private int position;
    private PreschoolVideoAdapter knowledgeAdapter;
    /**
     * Written by the worker thread before it posts the same value to handler.
     */
    private String result;

    /**
     * 初始化layout布局*
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zhishi_home;
    }


    @Override
    protected void initView(View view) {
        super.initView(view);
        // Requires arguments that contain both position and config.
        position = getArguments().getInt("position");
        config = (Config) getArguments().getSerializable("config");
        gridView = (GridViewTV) findViewById(R.id.gv_zhishi_home_fragment_gridview);
        mainUpView = (MainUpView) findViewById(R.id.mainUpView);
        mainUpView.setEffectBridge(new EffectNoDrawBridge());
        effectBridge = (EffectNoDrawBridge) mainUpView.getEffectBridge();
        // Border moves animate over 200 ms.
        effectBridge.setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.white_light_10);//边框效果
        mainUpView.setDrawUpRectPadding(
                new Rect((int) mActivity.getResources().getDimension(R.dimen.w_10),
                        (int) mActivity.getResources().getDimension(R.dimen.w_10),
                        (int) mActivity.getResources().getDimension(R.dimen.w_3),
                        (int) mActivity.getResources().getDimension(R.dimen.w_10)));
        mainUpView.bringToFront();
        // Up from the grid goes to id position + 2184; for example, position 1 targets 2185.
        gridView.setNextFocusUpId(position + 2184);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemSelectedListener(this);
        gridView.setOnFocusChangeListener(this);
        // Starts the fetch only after the grid exists, because the reply sets its adapter.
        loadCourses();
    }

    /**
     * 获取课程信息
     */
    private void loadCourses() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Requests page 1 with 120 video entries for the config's entity id.
                result = ApiClient.fetchCourses(config.getEntityId(), "1", "120", "video", session.getAuthority());
                handler.obtainMessage(GET_COURSES, result).sendToTarget();
            }
        }).start();
    }

    private static final int GET_COURSES = 201;

    /**
     * Created during fragment construction and bound to that thread's looper, so handleCourses
     * runs there and not on the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_COURSES:
                    handleCourses((String) msg.obj);
                    break;
            }
        }
    };

    private void handleCourses(String json) {
        JSONObject jsonObject;
        if (!TextUtils.isEmpty(json)) {
            try {
                jsonObject = new JSONObject(json);
                // Each reply replaces the course field, and its result list is rebuilt entry by
                // entry below.
                course = JsonUtil.fromJson(json, Course.class);
                if (jsonObject.has("result")) {
                    List<CourseResultRes> courses = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CourseResultRes result = JsonUtil.fromJson(jsonArray.get(i).toString(), CourseResultRes.class);
                        courses.add(result);
                    }
                    course.setResultRes(courses);//为课程设置数据源
                    // A new adapter is made and set for each reply; a reply without result leaves
                    // the grid as it was.
                    knowledgeAdapter = new PreschoolVideoAdapter(getContext(), course.getResultRes());
                    gridView.setAdapter(knowledgeAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v != null && v instanceof GridViewTV) {
            GridViewTV gridViewTV = (GridViewTV) v;
            if (hasFocus) {
                // When focus enters the grid, the border jumps to the first child and the
                // selection resets to 0, whatever was selected before.
                if (gridViewTV.getChildCount() > 0) {
                    gridViewTV.getChildAt(0).bringToFront();
                    mainUpView.setFocusView(gridViewTV.getChildAt(0), prevFocusView, 1.0f);
                    gridViewTV.setSelection(0);
                    prevFocusView = gridViewTV.getChildAt(0);
                }
            }
        }
    }

    @Override
    protected void lazyLoad(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.requestFocus();
        // Moves the border to the clicked item before the player starts and updates prevFocusView
        // for the next animation.
        mainUpView.setFocusView(view, prevFocusView, 1.0f);
        view.bringToFront();
        prevFocusView = view;
        Intent intent = new Intent(mActivity, VideoAuthActivity.class);
        // Every extra comes from the entry at the clicked position in the parsed list the adapter
        // shows.
        intent.putExtra("course_play_video_id", course.getResultRes().get(position).getSourceid());
        intent.putExtra("course_play_grade_id", course.getResultRes().get(position).getGrade());
        intent.putExtra("is_free", course.getResultRes().get(position).getIs_free());
        intent.putExtra("list_id", course.getResultRes().get(position).getId());
        mActivity.startActivity(intent);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A null view leaves the border and prevFocusView where they are.
        if (view != null) {
            view.bringToFront();
            mainUpView.setFocusView(view, prevFocusView, 1.0f);
            prevFocusView = view;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
