/*
 * Shows the course lists of one subject on a TV screen: a row of radio buttons, one per group,
 * above a grid of courses. Groups are fetched on a worker thread, either by menu type or by group
 * id, and each reply is posted through ResultHandler back to the thread that created it, where it
 * is parsed and the buttons are built. Focusing a button stores its index in groupIndex and shows
 * its cover. It then either reuses the course cached in map under that group's id or starts a
 * fetch. Fetched courses are cached first and shown only if their group is still the focused one,
 * so the grid follows focus rather than whichever reply arrives last.
 */
package com.priritro.appstore.activity.user;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.appstore.activity.VideoAuthActivity;
import com.priritro.appstore.adapter.SchoolOpensListAdapter;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Course;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.appstore.pojo.Coursekind;
import com.priritro.appstore.pojo.ZhztInfoMenu;
import com.priritro.appstore.pojo.Ztgroup;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.appstore.utils.Logger;
import com.priritro.appstore.utils.PrefSessionFetcher;
import com.priritro.appstore.utils.StatUtils;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;
import com.open.androidtvwidget.view.GridViewTV;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步课堂
 */
public class ClassroomFragment extends BaseFragment implements View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private String deviceName;
    private int width;
    private int height;
    public float density;
    public int densityDpi;
    /**
     * Set by showGroups and indexed by groupIndex and by the RadioFocusListener numbers, which are
     * positions in this list.
     */
    private List<Ztgroup> groups;
    private RadioGroup titleGroup;
    /**
     * The list the grid's adapter reads; showCourse clears and refills it in place, so it must
     * stay this same instance.
     */
    private List<CourseResultRes> courseResults;
    /**
     * Courses cached by group id and filled by cacheCourse; a hit in RadioFocusListener skips the
     * network fetch.
     */
    private Map<String, Course> map;
    private ImageView coverView;
    private SchoolOpensListAdapter courseAdapter;
    private GridViewTV gridView;
    /**
     * The course currently shown in the grid; onItemClick reads its entries by grid position.
     */
    private Course course;
    /**
     * Holds only the radio buttons, indexed like groups; the dividers are added to titleGroup but
     * not to this array.
     */
    private RadioButton[] titleButtons;
    private int position;
    /**
     * Index into groups of the last focused button; cacheCourse compares each reply's group id
     * against the group at this index.
     */
    private int groupIndex;
    private String result;
    private HorizontalScrollView titleScroll;
    private String gradeId;
    private TextView titleView;
    private String fromType;
    private String ztGroupId;
    private String uniqueStr;
    private ResultHandler resultHandler;
    private PrefSessionFetcher fetcher = null;
    private ImageView divider;
    private boolean initialized = false;
    private ZhztInfoMenu menu;
    private String apkType;
    private RadioGroup spareGroup;
    private ImageView spareImage;
    private String zt_type;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tb_classroom;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        courseResults = new ArrayList<>();
        map = new HashMap<>();
        // Must run before showGroups, which divides by densityDpi when sizing the button text.
        loadDisplayMetrics();
        // Binds to the looper of the thread running initView, so replies from the worker threads
        // are handled there.
        resultHandler = new ResultHandler(this);
        uniqueStr = PaymentUtil.getDeviceId(mActivity);
        deviceName = DeviceUtils.getDeviceName(mActivity);
        fetcher = new PrefSessionFetcher(mActivity);
        apkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
        //一级分组的ID信息
        if (getArguments() != null) {
            menu = (ZhztInfoMenu) getArguments().getSerializable("zhztInfoMenus");
            position = getArguments().getInt("position");
            gradeId = getArguments().getString("gradeId");
            fromType = getArguments().getString("fromType");
            ztGroupId = getArguments().getString("ztGroupId");
            zt_type = getArguments().getString("zt_type");
        }
        // The adapter and views are set up before any request starts, because the replies write
        // into them.
        initGridView();
        // A menu argument takes precedence; without one, the groups are looked up by ztGroupId,
        // which stays null if no arguments were given.
        if (menu != null) {
            loadGroupsByType(menu.getGroup_type());
        } else {
            loadGroupsById(ztGroupId);
        }
    }

    private void initGridView() {
        gridView = (GridViewTV) view.findViewById(R.id.gv_home_fragment_gridview);
        courseAdapter = new SchoolOpensListAdapter(getActivity(), courseResults, null, "0");
        gridView.setNumColumns(3);
        gridView.setAdapter(courseAdapter);
        coverView = (ImageView) view.findViewById(R.id.iv_course_datails_fragment_imageview);
        titleView = (TextView) findViewById(R.id.tv_Course_Datails_Title);
        titleScroll = (HorizontalScrollView) findViewById(R.id.hs_actvitiy_course_datails);
        titleGroup = (RadioGroup) findViewById(R.id.rg_course_datails_title);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemSelectedListener(this);
        gridView.setOnFocusChangeListener(this);
    }

    /**
     * 获取二级菜单
     */
    public void loadGroupsByType(final String groupType) {
        // Runs the blocking request off the UI thread; the raw reply string goes to handleGroups
        // as GET_GROUP_LIST.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                if (apkType.contains("xxtbkt") || apkType.contains("xcg") || "qykt".equals(apkType)) {
                    result = ApiClient.getZtgroupList(groupType, apkType, session.getAuthority());
                } else {
                    result = ApiClient.getZtgroupList(groupType, apkType, session.getAuthority());
                }
                resultHandler.obtainMessage(GET_GROUP_LIST, result).sendToTarget();
            }
        }).start();
    }

    /**
     * 获取二级菜单
     */
    public void loadGroupsById(final String ztGroupId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.getZtGroups(ztGroupId, apkType, session.getAuthority());
                resultHandler.obtainMessage(GET_GROUP_LIST, result).sendToTarget();
            }
        }).start();
    }

    private void handleGroups(String result) {
        Logger.e("TAG setZtGroup", " setZtGroup :" + result);
        try {
            // An empty reply or the literal text null counts as no data and only shows a toast.
            if (TextUtils.isEmpty(result) || "null".equals(result)) {
                Toast.makeText(getActivity(), R.string._data_is_null, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray jsonArray = new JSONArray(result);
            List<Ztgroup> ztgroups = new ArrayList<>();
            // Each array element is parsed into a Ztgroup separately; a JSONException from any
            // element drops the whole list, and only a stack trace is printed.
            for (int i = 0; i < jsonArray.length(); i++) {
                ztgroups.add(JsonUtil.fromJson(jsonArray.getString(i), Ztgroup.class));
            }
            // An empty array also shows the toast, which keeps showGroups from reading element 0
            // of an empty list.
            if (ztgroups.isEmpty()) {
                Toast.makeText(getActivity(), R.string._data_is_null, Toast.LENGTH_SHORT).show();
                return;
            }
            showGroups(ztgroups);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取课程信息
     */
    private void loadCourses(final String groupId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new HashMap();
                String json = ApiClient.fetchCourses(groupId, "1", "100", "video", session.getAuthority());
                // The requested group id travels with the response, so it is cached under the
                // group that was asked for, even if focus has moved since. It is shown only if
                // that group is still the focused one.
                result.put("zhztinfoid", groupId);
                result.put("json", json);
                resultHandler.obtainMessage(GET_COURSES, result).sendToTarget();
            }
        }).start();
    }

    private void handleCourses(Map<String, String> json) {
        JSONObject jsonObject;
        // The map carries the reply together with the group id it was requested for.
        String result = json.get("json");
        if (!TextUtils.isEmpty(result)) {
            try {
                jsonObject = new JSONObject(result);
                String zhztInfoId = json.get("zhztinfoid");
                // The top-level fields are read into Course, and its result list is then rebuilt
                // entry by entry below.
                Course course = JsonUtil.fromJson(result, Course.class);
                // A reply without result is neither cached nor shown, so the next focus on that
                // group fetches it again.
                if (jsonObject.has("result")) {
                    List<CourseResultRes> courses = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CourseResultRes courseResResult = JsonUtil.fromJson(jsonArray.get(i).toString(), CourseResultRes.class);
                        // The nested coursekind object is parsed separately and attached only when
                        // it has a kindname; otherwise the entry is added without this step.
                        JSONObject kinds = jsonArray.optJSONObject(i).optJSONObject("coursekind");
                        if (kinds != null && kinds.has("kindname")) {
                            Coursekind coursekind = JsonUtil.fromJson(kinds.toString(), Coursekind.class);
                            courseResResult.setCoursekind(coursekind);
                        }
                        courses.add(courseResResult);
                    }
                    course.setResultRes(courses);//为课程设置数据源
                    cacheCourse(course, zhztInfoId);
                    // Clears the grid's highlighted item once new data arrives.
                    courseAdapter.setSelectedPosition(-1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示课程
     */
    private void showCourse(Course course) {
        this.course = course;
        if (courseResults != null) {
            courseResults.clear();
        }
        // Expects getResultRes to be set, which handleCourses does before any course reaches the
        // cache.
        courseResults.addAll(course.getResultRes());
        courseAdapter.notifyDataSetChanged();
    }


    /**
     * 缓存并显示课程
     */
    private void cacheCourse(Course course, String zhztInfoId) {
        Logger.e("setGridView ", " setGridView :" + zhztInfoId);
        map.put(zhztInfoId, course);
        // Example: button 0 is focused and its fetch starts, then the user moves to button 1
        // before the reply. groupIndex is now 1 and the ids differ, so the reply is only cached
        // and is shown once button 0 gets focus again.
        if (groups != null && groupIndex < groups.size() && TextUtils.equals(zhztInfoId, groups.get(groupIndex).getZhztinfoid())) {
            showCourse(course);
        }
    }

    /**
     * 显示专题分组按钮
     */
    private void showGroups(List<Ztgroup> groups) {
        this.groups = groups;
        titleView.setVisibility(View.VISIBLE);
        // The heading shows the first group's title for the whole row.
        this.titleView.setText(groups.get(0).getGroup_title());
        titleButtons = new RadioButton[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.radio_button_course, null);
            titleButtons[i] = (RadioButton) view.findViewById(R.id.rb_course_datails_title);
            titleButtons[i].setText(groups.get(i).getZhztinfo_title());
            // Button ids are index + 2457, and RadioFocusListener points the grid's up, left and
            // right focus at the same id; for example, button 2 gets id 2459.
            titleButtons[i].setId(i + 2457);
            // Up from any button goes to the view with id position + 1911, where position comes
            // from the arguments.
            titleButtons[i].setNextFocusUpId(position + 1911);
            // Divides the pixel dimension by densityDpi / 160. For example, 36 px at 240 dpi gives
            // 36 * 160 / 240 = 24.
            titleButtons[i].setTextSize(getResources().getDimension(R.dimen.w_24) * DisplayMetrics.DENSITY_DEFAULT / densityDpi);
            titleButtons[i].setOnFocusChangeListener(new RadioFocusListener(i));
            titleButtons[i].setBackgroundResource(R.drawable.conrse_radiobutton_bg);
            titleGroup.addView(view);
            // Measures with unspecified specs only to learn the button's natural height, which
            // sizes the divider.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            titleButtons[i].measure(w, h);
            int height = titleButtons[i].getMeasuredHeight();
            // Dividers go only between buttons, so n groups add n - 1 dividers and titleGroup
            // holds 2n - 1 children.
            if (i != groups.size() - 1) {
                divider = new ImageView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(3, height);
                divider.setLayoutParams(params);
                divider.setImageResource(R.drawable.course_line);
                divider.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                titleGroup.addView(divider);
            }
        }
        // Preselects the group whose id matches ztGroupId; requestFocus fires RadioFocusListener,
        // which loads that group's courses. If ztGroupId is set but matches no group, nothing is
        // preselected.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getZhztinfoid().equals(ztGroupId)) {
                titleButtons[i].setChecked(true);
                titleButtons[i].requestFocus();
                selectButton(titleButtons[i]);
            }
        }
        // With no ztGroupId, the first group is focused instead.
        if (TextUtils.isEmpty(ztGroupId)) {
            titleButtons[0].setChecked(true);
            titleButtons[0].requestFocus();
            selectButton(titleButtons[0]);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the course last shown, so position indexes the same list the grid displays.
        Coursekind kind = course.getResultRes().get(position).getCoursekind();
        String kindName = kind != null ? kind.getKindname() : "";
        StatUtils.sendStat(getContext(), "播放课程", kindName + ":" + course.getResultRes().get(position).getTitle());
        view.requestFocus();
        Intent intent = new Intent(mActivity, VideoAuthActivity.class);
        intent.putExtra("course_play_video_id", course.getResultRes().get(position).getSourceid());
        intent.putExtra("course_play_grade_id", gradeId);
        // Passes the id of the group at groupIndex, the button focused last.
        intent.putExtra("play_video_list_course", groups.get(groupIndex).getZhztinfoid());
        // orderFrom is fromType with topicsPage appended; for example, a fromType of home gives
        // hometopicsPage.
        intent.putExtra("orderFrom", fromType + "topicsPage");
        intent.putExtra("position", position);
        intent.putExtra("course", course);
        intent.putExtra("zt_type", zt_type);
        mActivity.startActivity(intent);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // When view is null, the adapter's highlighted position is left unchanged.
        if (view != null) {
            courseAdapter.setSelectedPosition(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    /**
     * Message codes shared by the worker threads and ResultHandler.
     */
    private static final int GET_GROUP_LIST = 200;
    private static final int GET_COURSES = 201;

    /**
     * Static with a weak reference, so a queued message does not keep the fragment alive; replies
     * for a collected fragment, or for one without a view or activity, are dropped.
     */
    public static class ResultHandler extends Handler {
        private final WeakReference<ClassroomFragment> fragmentRef;

        public ResultHandler(ClassroomFragment classroomFragment) {
            fragmentRef = new WeakReference<>(classroomFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ClassroomFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getView() != null && fragment.getActivity() != null) {
                switch (msg.what) {
                    case GET_GROUP_LIST:
                        fragment.handleGroups((String) msg.obj);
                        break;
                    case GET_COURSES:
                        // Guards the unchecked cast of the course reply to a map.
                        if (msg.obj instanceof Map) {
                            fragment.handleCourses((Map<String, String>) msg.obj);
                        }
                        break;
                }
            }
        }
    }

    /**
     * 选中指定按钮，取消其他按钮的选中状态
     */
    private void selectButton(RadioButton courseButton) {
        // Matches by view id, which showGroups made unique for each button, and unchecks every
        // other button.
        for (int i = 0; i < titleButtons.length; i++) {
            if (titleButtons[i] != null) {
                if (titleButtons[i].getId() == courseButton.getId()) {
                    titleButtons[i].setChecked(true);

                } else {
                    titleButtons[i].setChecked(false);
                }
            }
        }
    }


    public void loadDisplayMetrics() {
        // Needs an attached activity, so it must run once the fragment is attached, as it is in
        // initView.
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        width = metrics.widthPixels; // 屏幕宽度（像素）
        height = metrics.heightPixels; // 屏幕高度（像素）
        density = metrics.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        densityDpi = metrics.densityDpi; // 屏幕密度DPI（120 / 160 / 240）

    }

    /**
     * 课程一级目录焦点监听器
     */
    private class RadioFocusListener implements View.OnFocusChangeListener {
        /**
         * Index of this listener's button in groups and titleButtons.
         */
        private int number;

        public RadioFocusListener(int number) {
            this.number = number;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The buttons exist only after showGroups, which also sets groups.
            if (titleButtons != null) {
                if (hasFocus) {
                    // Focus alone switches the group; moving over a button is enough, and no click
                    // is needed.
                    groupIndex = number;
                    gridView.setNextFocusUpId(number + 2457);
                    gridView.setNextFocusLeftId(number + 2457);
                    gridView.setNextFocusRightId(number + 2457);
                    if (number < titleButtons.length) {
                        selectButton(titleButtons[number]);
                    }
                    // A group with a cover shows it and keeps 3 grid columns; without one, the
                    // cover is hidden and the grid widens to 4 columns.
                    if (!TextUtils.isEmpty(groups.get(number).getBook_cover())) {
                        coverView.setVisibility(View.VISIBLE);
                        gridView.setNumColumns(3);
                        Glide.with(getActivity()).load(groups.get(number).getBook_cover()).priority(Priority.HIGH).into(coverView);
                    } else {
                        gridView.setNumColumns(4);
                        coverView.setVisibility(View.GONE);
                    }
                    Logger.e("TAG number ", groups.get(number).getZhztinfoid());
                    // A cached course is shown at once; otherwise the fetch result is shown later,
                    // through cacheCourse.
                    if (map.get(groups.get(number).getZhztinfoid()) != null) {
                        showCourse(map.get(groups.get(number).getZhztinfoid()));
                    } else {
                        loadCourses(groups.get(number).getZhztinfoid());
                    }
                    // Clears the highlight here as well, because on a cache hit handleCourses does
                    // not run.
                    courseAdapter.setSelectedPosition(-1);
                }
            }
        }
    }

    @Override
    protected void lazyLoad(View view) {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops messages already queued for this fragment. A request still running can post again
        // afterwards; handleMessage ignores it while the view is gone.
        resultHandler.removeCallbacksAndMessages(null);
    }
}
