/*
 * Shows a topic screen driven by a TV remote: a list of topic groups on the right, the courses of
 * the chosen group in a grid on the left, and a title, note and row of stars from the topic
 * details. Network calls run on plain background threads and post their raw JSON to
 * ActivityHandler, which dispatches by message code to the parse methods on the main thread.
 * Start-up fetches the courses and topic of the intent's starting id, and the first course
 * response, while nothing has been selected yet, triggers the group list fetch. Selecting,
 * clicking or focusing a group then shows its courses and topic from two caches or fetches them,
 * with selectCount gating that refresh.
 */
package com.priritro.appstore.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.SchoolOpensLeftAdapter;
import com.priritro.appstore.adapter.SchoolOpensRightAdapter;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Course;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.appstore.pojo.Coursekind;
import com.priritro.appstore.pojo.SkinEntity;
import com.priritro.appstore.pojo.TopicsRes;
import com.priritro.appstore.pojo.Ztgroup;
import com.priritro.appstore.utils.SkinManager;
import com.priritro.payment.manager.view.CustomGridView;
import com.priritro.sdk.api.ApiClient;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.ListViewTV;
import com.open.androidtvwidget.view.MainUpView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as click, focus, item-click and item-selection listener for the back button and
 * the group list.
 */
public class SchoolOpens_Activity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private ImageView backImage;
    private TextView titleText, noteText;
    private CustomGridView leftGrid;
    private ListViewTV rightList;
    private List<Ztgroup> ztGroups;
    private SchoolOpensRightAdapter ztGroupAdapter;
    private SchoolOpensLeftAdapter courseAdapter;
    private List<CourseResultRes> list;
    private Course course;
    private TopicsRes topicsRes;
    /**
     * Counts selection and click events on the group list together; while it is 0, parseCourses
     * requests the groups, and onItemSelected and onItemClick refresh data only from the second
     * event on.
     */
    private Integer selectCount = 0;

    private String startZtId, courseGradeId, gradeTitle, note, backgroundUrl, apkType, apkTypeAll, channelType, zt_type, grade_name, kind, group_type;
    private SkinEntity skinEntity;
    private String skinCode, colorType = "";
    private MainUpView mainUpView;
    private View lastFocusedView;
    private EffectNoDrawBridge effectBridge;
    private SoftReference<ImageView> imageRef;

    private int topicKind, starCount;
    private boolean isFree = true;
    private Ztgroup currentZtGroup;
    private ActivityHandler handler;
    private LinearLayout starsLayout;
    private ImageView bgImage;
    /**
     * Courses keyed by group id, filled by parseCourses and read by the selection, click and focus
     * handlers.
     */
    private HashMap<String, Course> courseCache;
    /**
     * Topic details keyed by list position; the start-up topic is stored under -1, a key the
     * handlers never look up.
     */
    private HashMap<Integer, TopicsRes> topicsCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schoolopens);
        initViews();
    }

    private void initViews() {
        // Created before any fetch starts, since every background thread posts its result through
        // it.
        handler = new ActivityHandler(this);

        if (getIntent() != null) {
            startZtId = getIntent().getStringExtra("start_activity_zt_id");
            courseGradeId = getIntent().getStringExtra("course_play_grade_id");
            note = getIntent().getStringExtra("note");
            gradeTitle = getIntent().getStringExtra("gradeTitle");
            zt_type = getIntent().getStringExtra("zt_type");
            kind = getIntent().getStringExtra("kind");
            backgroundUrl = getIntent().getStringExtra("start_zt_send_backgroup");
            grade_name = getIntent().getStringExtra("grade_name");
        }
        // 控制几颗星
        starCount = Integer.parseInt(kind);

        // 渠道名称
        apkType = (String) SharedPrefs.get(this, "apk_type", "");
        channelType = (String) SharedPrefs.get(this, "channel_type", "");
        apkTypeAll = (String) SharedPrefs.get(this, "apk_type_all", "");

        ztGroups = new ArrayList<>();
        list = new ArrayList<>();

        courseCache = new HashMap<>();
        topicsCache = new HashMap<>();

        skinCode = SkinManager.getInstance(getApplicationContext()).getSkinId();
        skinEntity = SkinManager.getInstance(getApplicationContext()).getSkinEntity(skinCode);
        // isFree is true when apkType maps to the default skin; isVipSkin needs it false.
        isFree = SkinManager.getInstance(getApplicationContext()).isDefaultSkin(apkType);
        titleText = (TextView) this.findViewById(R.id.tv_schoolopens_home_title);
        noteText = (TextView) this.findViewById(R.id.tv_schoolopens_home_note);
        backImage = (ImageView) this.findViewById(R.id.iv_schoolopens_home_back);
        rightList = (ListViewTV) this.findViewById(R.id.gv_schoolopens_home_right);
        leftGrid = (CustomGridView) this.findViewById(R.id.gv_schoolopens_home_fragment_left);


        // Left from the group list goes to the course items' background view, up and down stay in
        // the list, and right from the back button goes to the list; the list takes focus at
        // start.
        rightList.setNextFocusLeftId(R.id.rl_item_schoolopens_left_bg);
        rightList.setNextFocusUpId(R.id.gv_schoolopens_home_right);
        rightList.setNextFocusDownId(R.id.gv_schoolopens_home_right);
        backImage.setNextFocusRightId(R.id.gv_schoolopens_home_right);
        rightList.setFocusable(true);
        rightList.setFocusableInTouchMode(true);
        rightList.requestFocus();
        bgImage = (ImageView) this.findViewById(R.id.schooloppens_bg);
        // For a VIP skin, the text colour and background image name come from the skin entity per
        // apkType; for v1_ott_gjb only the colour is set, so the image name stays empty. Other
        // skins use the intent's background URL.
        if (isVipSkin()) {
            String bgImage = "";
            if ("xxtbkt".equals(apkType)) {
                colorType = skinEntity.getColor_type_xx();
                bgImage = skinEntity.getCourse_zx_xx();
            } else if ("v3_cz_tbkt".equals(apkType)) {
                colorType = skinEntity.getColor_type_cz();
                bgImage = skinEntity.getCourse_zx_cz();
            } else if ("v3_gz_tbkt".equals(apkType)) {
                colorType = skinEntity.getColor_type_gz();
                bgImage = skinEntity.getCourse_zx_gz();
            } else if ("v1_ott_gjb".equals(apkType)) {
                colorType = skinEntity.getColor_type_gjb();
            }
            String url = "https://cdn.example/upload/pics/skin/" + apkTypeAll + "/" + bgImage;
            loadImage(this.bgImage,url);
        } else {
            loadImage(this.bgImage,backgroundUrl);
        }
        starsLayout = (LinearLayout) this.findViewById(R.id.l_schoolopens_stars);
        mainUpView = (MainUpView) this.findViewById(R.id.mainUpView1);
        // mainUpView draws the focus highlight; the bridge is read back to set a 200 ms move
        // animation and w_10 padding on every side, and bringToFront keeps the highlight above the
        // lists.
        mainUpView.setEffectBridge(new EffectNoDrawBridge());

        effectBridge = (EffectNoDrawBridge) mainUpView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.white_light_10);
        mainUpView.setDrawUpRectPadding(new Rect(
                (int) getResources().getDimension(R.dimen.w_10),
                (int) getResources().getDimension(R.dimen.w_10),
                (int) getResources().getDimension(R.dimen.w_10),
                (int) getResources().getDimension(R.dimen.w_10)));
        mainUpView.bringToFront();

        backImage.setOnClickListener(this);
        backImage.setOnFocusChangeListener(this);
        rightList.setOnItemSelectedListener(this);
        rightList.setOnFocusChangeListener(this);
        rightList.setOnItemClickListener(this);

        // currentZtGroup is assigned only in parseZtGroups, after the groups arrive, and the left
        // adapter receives group_type once, here.
        if (currentZtGroup != null) {
            group_type = currentZtGroup.getGroup_type();
        }

        // Both adapters keep the list instances created above; later updates clear and refill
        // those lists and notify, rather than replace them.
        courseAdapter = new SchoolOpensLeftAdapter(
                this, list, zt_type, grade_name,
                group_type, colorType);
        leftGrid.setAdapter(courseAdapter);

        ztGroupAdapter = new SchoolOpensRightAdapter(this, ztGroups);
        rightList.setAdapter(ztGroupAdapter);

        // Stars first follow the intent's kind value; showTopics later redraws them from the
        // topic's own kind.
        buildStars(starCount);

        // The courses and topic of the starting id load in parallel; the topic is tagged -1
        // because it belongs to no list position.
        fetchCourses(startZtId);

        fetchTopics(startZtId, -1);
    }

    /**
     * Clears the row first so repeated calls don't stack stars; a count of zero leaves it empty.
     * Each star gets its own id, offset by its index, and w_2 side padding.
     */
    private void buildStars(int starCount) {
        starsLayout.removeAllViews();

        ImageView[] dotViews = new ImageView[starCount];
        for (int i = 0; i < starCount; i++) {
            dotViews[i] = new ImageView(this);
            dotViews[i].setScaleType(ImageView.ScaleType.FIT_XY);

            dotViews[i].setId(0x123456 + i);
            dotViews[i].setPadding((int) (getResources().getDimension(R.dimen.w_2)), 0, (int) (getResources().getDimension(R.dimen.w_2)), 0);
            loadImage(R.drawable.star_yellow,dotViews[i],DiskCacheStrategy.ALL);
            starsLayout.addView(dotViews[i]);

        }
    }

    /**
     * Fetches the video courses for the given id off the main thread and posts the raw response,
     * possibly empty, as message 200 for parseCourses.
     */
    public void fetchCourses(final String zhztinfoid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.fetchCourses(zhztinfoid, "1", "100", "video", session.getAuthority());
                handler.obtainMessage(200, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Builds a Course from the whole response, then rebuilds its result list item by item so each
     * item gets its nested coursekind, attached only when it has a kindname. A response without a
     * result key, or malformed JSON, leaves the grid unchanged, and the group fetch below still
     * runs while nothing has been selected.
     */
    public void parseCourses(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String zhzt_coursekind_id = "";
                Course courses = JsonUtil.fromJson(result, Course.class);
                if (jsonObject.has("result")) {
                    JSONArray jSONArray = new JSONArray(jsonObject.optString("result"));
                    // This local list shadows the field; showCourses copies its items into the
                    // field the adapter holds.
                    List<CourseResultRes> list = new ArrayList<>();
                    CourseResultRes courseResultRes;
                    for (int i = 0; i < jSONArray.length(); i++) {
                        courseResultRes = JsonUtil.fromJson(jSONArray.getString(i).toString(), CourseResultRes.class);
                        // Only the first item supplies the cache key.
                        if (i < 1) {
                            zhzt_coursekind_id = courseResultRes.getZhztinfoid();
                        }
                        JSONObject object = jSONArray.optJSONObject(i).optJSONObject("coursekind");
                        if (null != object && object.has("kindname")) {
                            Coursekind coursekind = JsonUtil.fromJson(object.toString(), Coursekind.class);
                            courseResultRes.setCoursekind(coursekind);
                        }
                        list.add(courseResultRes);
                    }
                    courses.setResultRes(list);
                    if (list.size() > 0) {
                        // The cache key is the group id of the first item (the group the
                        // selection looks it up by), and an empty list is never cached, so that
                        // group is fetched again next time.
                        courseCache.put(zhzt_coursekind_id, courses);
                    }
                    showCourses(courses);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // selectCount is 0 only before the first selection or click, so each course response in
        // that window requests the group list.
        if (selectCount == 0) {
            fetchFirstCourses();
        }
    }

    /**
     * Keeps the list instance the adapter was given, clearing and refilling it, so
     * notifyDataSetChanged shows the new courses.
     */
    private void showCourses(Course courses) {
        this.course = courses;
        if (list != null) {
            list.clear();
        }
        list.addAll(courses.getResultRes());
        courseAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the group list for startZtId and apkType off the main thread and posts it as message
     * 201 for parseZtGroups.
     */
    public void fetchFirstCourses() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.getZtGroups(startZtId, apkType, session.getAuthority());
                handler.obtainMessage(201, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Replaces the groups in place; an empty response keeps the old groups, and a JSON error after
     * the clear keeps the groups added so far without notifying the adapter. currentZtGroup ends
     * as the last parsed group.
     */
    public void parseZtGroups(String result) {
        if (!TextUtils.isEmpty(result)) {
            if (!ztGroups.isEmpty()) {
                ztGroups.clear();
            }
            try {
                JSONArray jSONArray = new JSONArray(result);
                for (int i = 0; i < jSONArray.length(); i++) {
                    currentZtGroup = JsonUtil.fromJson(jSONArray.getString(i), Ztgroup.class);
                    ztGroups.add(currentZtGroup);
                }
                ztGroupAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The list position travels in arg1 so parseTopics can cache under it; what 300 routes the
     * reply to parseTopics.
     */
    public void fetchTopics(final String zhztId, int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.getTopicInfo(zhztId, apkType, channelType, session.getAuthority());
                Message msg = Message.obtain();
                msg.arg1 = position;
                msg.obj = result;
                msg.what = 300;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * An empty response caches nothing, so the next visit to that position fetches again.
     */
    private void parseTopics(String result, int position) {
        if (!TextUtils.isEmpty(result)) {
            TopicsRes topicsRes = JsonUtil.fromJson(result, TopicsRes.class);
            topicsCache.put(position, topicsRes);
            showTopics(topicsRes);
        }
    }

    /**
     * The topic's kind must parse as an integer; it replaces the current star count.
     */
    private void showTopics(TopicsRes topicsRes) {
        this.topicsRes = topicsRes;
        topicKind = Integer.parseInt(topicsRes.getKind());
        titleText.setText(topicsRes.getTitle());
        noteText.setText(topicsRes.getNote());
        buildStars(topicKind);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_schoolopens_home_back) {
            finish();
        }
    }

    /**
     * Moves the highlight from the previous view to the selected one, then from the second event
     * on shows that group's data. Example: the first selection at start sets selectCount to 1 and
     * only moves the highlight; a later move to position 2 looks up courseCache by group 2's id
     * and topicsCache by 2, fetching whatever is missing.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectCount++;
        if (view != null) {
            view.bringToFront();
            mainUpView.setFocusView(view, lastFocusedView, 1.0f);
        }
        // Stored even when null so the next setFocusView call starts from the actual previous
        // view.
        lastFocusedView = view;
        //限定第一次点击时不刷新数据
        if (selectCount > 1) {
            if (courseCache.get(ztGroups.get(position).getZhztinfoid()) != null) {
                showCourses(courseCache.get(ztGroups.get(position).getZhztinfoid()));
            } else {
                fetchCourses(ztGroups.get(position).getZhztinfoid());
            }

            if (topicsCache.get(position) != null) {
                showTopics(topicsCache.get(position));
            } else {
                fetchTopics(ztGroups.get(position).getZhztinfoid(), position);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * When the group list gains focus with visible rows, the highlight jumps to the first row,
     * selection resets to 0, and group 0's courses and topic are shown from cache or fetched,
     * whatever selectCount holds.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view != null && view instanceof ListViewTV && hasFocus) {
            ListViewTV glist = (ListViewTV) view;
            if (glist.getChildCount() > 0) {
                glist.getChildAt(0).bringToFront();
                mainUpView.setFocusView(glist.getChildAt(0), lastFocusedView, 1.0f);

                glist.setSelection(0);
                lastFocusedView = glist.getChildAt(0);
                if (courseCache.get(ztGroups.get(0).getZhztinfoid()) != null) {
                    showCourses(courseCache.get(ztGroups.get(0).getZhztinfoid()));
                } else {
                    fetchCourses(ztGroups.get(0).getZhztinfoid());
                }

                if (topicsCache.get(0) != null) {
                    showTopics(topicsCache.get(0));
                } else {
                    fetchTopics(ztGroups.get(0).getZhztinfoid(), 0);
                }
            }
        }
        int id = view.getId();
        if (id == R.id.iv_schoolopens_home_back && hasFocus) {
            // The highlight is hidden a second after the back button gains focus, if it still has
            // it then. onDestroy removes this runnable if it is still pending.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (backImage.hasFocus()) {
                        mainUpView.setVisibility(View.GONE);
                    }
                }
            }, 1000);
        }

    }

    /**
     * Runs the same refresh as onItemSelected without moving the highlight; both share
     * selectCount, so a click also counts toward passing the first-event gate.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectCount++;
        //限定第一次点击时不刷新数据
        if (selectCount > 1) {
            if (courseCache.get(ztGroups.get(position).getZhztinfoid()) != null) {
                showCourses(courseCache.get(ztGroups.get(position).getZhztinfoid()));
            } else {
                fetchCourses(ztGroups.get(position).getZhztinfoid());
            }

            if (topicsCache.get(position) != null) {
                showTopics(topicsCache.get(position));
            } else {
                fetchTopics(ztGroups.get(position).getZhztinfoid(), position);
            }
        }
    }

    /**
     * Removing the handler's callbacks and messages drops pending network results and the delayed
     * highlight hide, so no parse or hide runs after the activity is destroyed; the Glide memory
     * cache is then cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // 释放图片内存缓存
        Glide.get(this).clearMemory();
        System.gc();
    }

    /**
     * Static with a weak reference, so queued messages don't keep a finished activity alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class ActivityHandler extends Handler {

        WeakReference<SchoolOpens_Activity> activityRef;

        public ActivityHandler(SchoolOpens_Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SchoolOpens_Activity activity = activityRef.get();
            if (activity != null) {
                // 200 carries courses, 201 the group list, 300 a topic with its position in arg1;
                // other codes are ignored.
                switch (msg.what) {
                    case 200:
                        activity.parseCourses((String) msg.obj);
                        break;
                    case 201:
                        activity.parseZtGroups((String) msg.obj);
                        break;
                    case 300:
                        activity.parseTopics((String) msg.obj, msg.arg1);
                        break;
                }
            }
        }
    }

    /**
     * Decides which background source initViews uses: true only when the skin id contains vip,
     * apkType does not map to the default skin, and the package name ends in xxtbkt.
     */
    private boolean isVipSkin() {
        return skinCode.contains("vip") && !isFree && getPackageName().endsWith("xxtbkt");
    }
}
