/*
 * Runs an Android TV course screen that loads a three-level catalogue (menus, groups, then videos)
 * and shows the videos either as an episode strip with an inline IjkVideoView player or as a
 * three-column grid that opens VideoAuthActivity. Every network call runs on a new worker thread
 * and posts the raw JSON string to the main-thread handler, where the message code picks the
 * parser: 100 menus, 200 groups, 300 strip episodes, 600 grid videos, 400 play-permission check,
 * 500 video source, 700 grid focus. Startup chains 100 into 200 into 300 or 600, and
 * selectedGroupType decides which of the two layouts and codes a group's videos use. Playing an
 * episode goes through loadCurrentEpisode, then either the permission check or the source lookup,
 * and then playVideoFromUrl. A refused check opens a payment activity, and its result can resume
 * loading the source. When an episode finishes, onCompletion moves on to the next one in the
 * strip.
 */
package com.priritro.appstore.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.VideoAdapter;
import com.priritro.app.manager.SessionStore;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Course;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.appstore.pojo.Coursekind;
import com.priritro.appstore.pojo.Video;
import com.priritro.appstore.pojo.ZhztInfoMenu;
import com.priritro.appstore.pojo.Ztgroup;
import com.priritro.appstore.utils.ButtonDrawableHelper;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.payment.util.ScreenUtils;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.activity.PaymentFamousDoctorActivity;
import com.priritro.payment.activity.PaymentGjb_V2_Activity;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.payment.activity.PaymentPolymerizeActivity;
import com.priritro.payment.activity.PaymentQyktActivity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.api.ApiConstants;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.GridViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.open.androidtvwidget.view.SmoothHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class TwoCourse_v2_Activity extends BaseActivity implements View.OnClickListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    private GridViewTV gridView;
    private MainUpView mainUpView;
    private EffectNoDrawBridge effectBridge;
    /**
     * Previously highlighted grid cell, handed to MainUpView.setFocusView so the highlight frame
     * can animate from the old cell to the new one.
     */
    private View lastFocusView;

    private FrameLayout videoContainer;
    private VideoAdapter courseAdapter;
    /**
     * Group id compared in showZtgroups to decide which group is checked first in player mode, and
     * sent to the payment activity as an extra.
     */
    private String entityId;
    /**
     * Screen size read in initViews, used as the Glide override size for the full-screen
     * background image.
     */
    private int screenHeight;
    private int width;

    private RelativeLayout courseLayout;

    /**
     * Passed as the last argument of ButtonDrawableHelper.loadAndApply for buttons in the menu row
     * and the title row respectively.
     */
    private static final int REQ_GROUP_TYPE = 1001;
    private static final int REQ_TITLE = 1002;
    private static final int REQ_EXTRA = 1003;
    /**
     * Layout switch: the empty value selects grid mode (code 600), any other value selects player
     * mode (code 300). It is set before the matching group list arrives, so showZtgroups sees the
     * mode of the menu that asked for it.
     */
    private String selectedGroupType;
    private RadioGroup groupRadioGroup;
    private RadioGroup titleRadioGroup;
    private RadioButton[] groupButtons;
    private RadioButton[] titleButtons;
    private ImageView backgroundImage;
    private SmoothHorizontalScrollView titleScroll;
    private SmoothHorizontalScrollView videoScroll;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ImageView finishButton;
    private LinearLayout episodeContainer;
    /**
     * Episode list shared by the handler, the click and focus listeners and onCompletion. Each 300
     * or 600 response replaces it with a new list, so indexes into it are only valid until the
     * next response.
     */
    private ArrayList<CourseResultRes> courseResults;
    /**
     * Free flag of the selected episode, copied from CourseResultRes.getIs_free;
     * loadCurrentEpisode sends 1 through the permission check and any other value straight to the
     * source lookup.
     */
    private int isFree = 1;
    /**
     * Index of the playing episode in both courseResults and episodeImages; focus and image
     * updates use it to draw the "current" button image.
     */
    private int currentIndex = 0;
    /**
     * One image per episode, in the same order as courseResults, rebuilt by showEpisodeList.
     */
    private ImageView[] episodeImages;
    private IjkVideoView videoView;
    private String videoId;
    private Video video;
    private ImageView serviceButton;
    private String channelType;
    private String apkType;
    /**
     * Entity id sent to the permission check; showEpisodeList resets it whenever a new episode
     * list is shown.
     */
    private String playEntityId;
    private String sourceId;
    private String orderFrom;
    private String deviceName;
    private String uniqueStr;
    private String packageName;
    /**
     * Supplies the authority string sent with every ApiClient call and with the payment intent.
     */
    private SessionStore session;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread and may touch views. Workers put the response body in
     * msg.obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Responses from worker threads can arrive after the activity is gone; they are
            // dropped here so no view of a destroyed activity is touched.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 100: {
                    try {
                        // An empty body or the literal text "null" means no data. For menus this
                        // returns quietly, while the other codes show a toast.
                        if (TextUtils.isEmpty((String) msg.obj) || "null".equals(msg.obj)) {
                            return;
                        } else {
                            // The body is a JSON array; each element is turned back into a string
                            // and mapped to a menu object on its own.
                            JSONArray json = new JSONArray((String) msg.obj);
                            ArrayList<ZhztInfoMenu> menuList = new ArrayList<>();
                            for (int i = 0; i < json.length(); i++) {
                                ZhztInfoMenu menu = JsonUtil.fromJson(json.getString(i), ZhztInfoMenu.class);
                                menuList.add(menu);
                            }
                            showGroupMenus(menuList);
                            return;
                        }
                    } catch (Exception e) {
                        // Any failure, including a mapping error from JsonUtil, is only logged and
                        // no menu row is built.
                        e.printStackTrace();
                    }
                } break;
                case 200: {
                    try {
                        if (TextUtils.isEmpty((String) msg.obj) || "null".equals(msg.obj)) {
                            Toast.makeText(TwoCourse_v2_Activity.this, R.string._data_is_null, Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray json = new JSONArray((String) msg.obj);
                            ArrayList<Ztgroup> ztgroups = new ArrayList<>();
                            for (int i = 0; i < json.length(); i++) {
                                Ztgroup g = JsonUtil.fromJson(json.getString(i), Ztgroup.class);
                                ztgroups.add(g);
                            }
                            showZtgroups(ztgroups);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } break;
                case 300: {
                    if (TextUtils.isEmpty((String) msg.obj) || "null".equals(msg.obj)) {
                        Toast.makeText(TwoCourse_v2_Activity.this, R.string._data_is_null, Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject data = new JSONObject((String) msg.obj);
                            Course course = JsonUtil.fromJson((String) msg.obj, Course.class);
                            // Bodies without a "result" key leave courseResults and the strip as
                            // they were.
                            if (data.has("result")) {
                                courseResults = new ArrayList<>();
                                for (int i = 0; i < data.getJSONArray("result").length(); i++) {
                                    CourseResultRes item = JsonUtil.fromJson(data.getJSONArray("result").get(i).toString(), CourseResultRes.class);
                                    // coursekind is mapped separately and attached only when it is
                                    // an object with a kindname key; optJSONObject gives null when
                                    // the key is missing or not an object.
                                    JSONObject obj = data.getJSONArray("result").optJSONObject(i).optJSONObject("coursekind");
                                    if (obj != null) {
                                        if (obj.has("kindname")) {
                                            item.setCoursekind(JsonUtil.fromJson(obj.toString(), Coursekind.class));
                                        }
                                    }
                                    courseResults.add(item);
                                }
                                course.setResultRes(courseResults);
                                // From here the first episode is highlighted, focused and loaded
                                // automatically.
                                showEpisodeList(courseResults);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } break;
                case 500: {
                    handleVideoResult(msg);
                } break;
                case 400: {
                    handlePlayInfoResult(msg);
                } break;
                case 600: {
                    handleCourseResult(msg);
                } break;
                case 700: {
                    // Sent 500 ms after the grid adapter is set. If the grid has no laid-out
                    // children yet, nothing is focused and no later retry is made.
                    if (gridView.getChildCount() > 0) {
                        gridView.getChildAt(0).requestFocus();
                        // Scale 1.0f moves the highlight frame onto the first cell without
                        // enlarging it.
                        mainUpView.setFocusView(gridView.getChildAt(0), lastFocusView, 1.0f);
                        lastFocusView = gridView.getChildAt(0);
                    }
                } break;
            }
        }
    };

    /**
     * Rebuilds the menu row from scratch on each call and selects the first menu, which starts the
     * group request. An empty or null list leaves the old row unchanged.
     */
    private void showGroupMenus(List<ZhztInfoMenu> menuList) {
        if (menuList != null && menuList.size() > 0) {
            if (groupRadioGroup.getChildCount() > 0) {
                groupRadioGroup.removeAllViews();
            }
            groupButtons = new RadioButton[menuList.size()];
            for (int i = 0; i < menuList.size(); i++) {
                groupButtons[i] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button_course_type, null);
                // RadioGroup tracks its checked button by view id, so every button needs its own
                // id. The menu row counts from 1911 and the title row from 2184, which stay apart
                // as long as the menu has fewer than 273 entries (2184 − 1911).
                groupButtons[i].setId(i + 1911);
                // The model is set on the shared helper first and then applied to the button, so
                // these two calls must stay together and in this order.
                ButtonDrawableHelper.getInstance(this).setZhztMenu(menuList.get(i));
                ButtonDrawableHelper.getInstance(this).loadAndApply(groupButtons[i], groupRadioGroup, i, REQ_GROUP_TYPE);
                groupButtons[i].setOnClickListener(new MenuClickListener(menuList.get(i), i));
                groupRadioGroup.addView(groupButtons[i]);
            }
            groupButtons[0].setChecked(true);
            currentIndex = 0;
            // The request runs on a worker thread and its result is handled later on the main
            // thread, so the assignment on the next line is always in place before showZtgroups
            // reads selectedGroupType.
            fetchZtgroupList(menuList.get(0).getGroup_type());
            selectedGroupType = menuList.get(0).getGroup_type();
        }
    }

    /**
     * Rebuilds the title row, chooses the layout from selectedGroupType, and requests the videos
     * of one group with code 300 (player) or 600 (grid).
     */
    private void showZtgroups(List<Ztgroup> ztgroups) {
        if (ztgroups != null && ztgroups.size() > 0) {
            if (titleRadioGroup.getChildCount() > 0) {
                titleRadioGroup.removeAllViews();
            }
            titleButtons = new RadioButton[ztgroups.size()];
            // Becomes true when a group matching entityId has already been checked and requested,
            // so the first group is not also requested below.
            boolean flag = false;
            for (int i = 0; i < ztgroups.size(); i++) {
                titleButtons[i] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button_course_type, null);
                titleButtons[i].setId(i + 2184);
                ButtonDrawableHelper.getInstance(this).setZtGroup(ztgroups.get(i));
                ButtonDrawableHelper.getInstance(this).loadAndApply(titleButtons[i], titleRadioGroup, i, REQ_TITLE);
                titleButtons[i].setOnClickListener(new GroupClickListener(ztgroups.get(i), i));
                titleRadioGroup.addView(titleButtons[i]);

                // In player mode, every group whose id equals entityId is checked, focused and
                // requested here; in grid mode nothing is preselected in the loop.
                if (ztgroups.get(i).getZhztinfoid().equals(entityId) && !"".equals(selectedGroupType)) {
                    titleButtons[i].setChecked(true);
                    titleButtons[i].requestFocus();
                    fetchZhztVideos(ztgroups.get(i).getZhztinfoid(), 300);
                    flag = true;
                }
            }
            // Player mode shows the video view, arrows and episode strip and hides the grid
            // layout. If no group matched, the first group is checked and loaded with code 300.
            if (!"".equals(selectedGroupType)) {
                videoView.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
                videoScroll.setVisibility(View.VISIBLE);
                courseLayout.setVisibility(View.GONE);
                if (!flag) {
                    titleButtons[0].setChecked(true);
                    fetchZhztVideos(ztgroups.get(0).getZhztinfoid(), 300);
                }
            } else {
                // Grid mode pauses any playing video, hides the player and strip, and shows the
                // grid layout. If no group matched, the first group is loaded with code 600 and
                // the default background is drawn.
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                videoView.setVisibility(View.GONE);

                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
                videoScroll.setVisibility(View.GONE);
                courseLayout.setVisibility(View.VISIBLE);
                if (!flag) {
                    titleButtons[0].setChecked(true);
                    titleButtons[0].requestFocus();
                    fetchZhztVideos(ztgroups.get(0).getZhztinfoid(), 600);
                    Glide.with(TwoCourse_v2_Activity.this).load(Integer.valueOf(R.drawable.bg_shengmu))
                            .asBitmap()
                            .override(width, screenHeight)
                            .into(backgroundImage);
                }
            }
        }
    }

    /**
     * Click handler for one title-row button. It holds the group and its position so the click can
     * check the right button and load that group's videos.
     */
    private class GroupClickListener implements View.OnClickListener {

        private Ztgroup ztgroup;
        private int number;

        public GroupClickListener(Ztgroup ztgroup, int number) {
            this.ztgroup = ztgroup;
            this.number = number;
        }

        @Override
        public void onClick(View v) {
            // Guards against a listener from an older, longer row whose position is past the end
            // of the current button array.
            if (titleButtons.length > number) {
                if (ztgroup != null) {
                    if (!TextUtils.isEmpty(ztgroup.getZhztinfoid())) {
                        // In grid mode three known group ids each get their own background image,
                        // and any other id keeps the current one. The videos then load as a grid
                        // (600); in player mode they load into the strip (300).
                        if ("".equals(selectedGroupType)) {
                            switch (ztgroup.getZhztinfoid()) {
                                case "pyd2_04": {
                                    Glide.with(TwoCourse_v2_Activity.this).load(Integer.valueOf(R.drawable.bg_shengmu))
                                            .asBitmap()
                                            .override(width, height)
                                            .into(backgroundImage);
                                } break;
                                case "pyd2_06": {
                                    Glide.with(TwoCourse_v2_Activity.this).load(Integer.valueOf(R.drawable.bg_renduyinjie))
                                            .asBitmap()
                                            .override(width, height)
                                            .into(backgroundImage);
                                } break;
                                case "pyd2_05": {
                                    Glide.with(TwoCourse_v2_Activity.this).load(Integer.valueOf(R.drawable.bg_yunmu))
                                            .asBitmap()
                                            .override(width, height)
                                            .into(backgroundImage);
                                } break;
                            }
                            titleButtons[number].setChecked(true);
                            fetchZhztVideos(ztgroup.getZhztinfoid(), 600);
                        } else {
                            titleButtons[number].setChecked(true);
                            fetchZhztVideos(ztgroup.getZhztinfoid(), 300);
                        }
                    }
                }
            }
        }
    }

    /**
     * Click handler for one menu-row button. It switches the layout mode to the menu's group type
     * and reloads the title row.
     */
    private class MenuClickListener implements View.OnClickListener {

        private ZhztInfoMenu menu;
        private int number;

        public MenuClickListener(ZhztInfoMenu menu, int number) {
            this.menu = menu;
            this.number = number;
        }

        @Override
        public void onClick(View v) {
            if (groupButtons.length > number) {
                if (menu != null) {
                    if (!TextUtils.isEmpty(menu.getGroup_type())) {
                        // Set before the request starts, so the 200 response is laid out in the
                        // new menu's mode.
                        selectedGroupType = menu.getGroup_type();
                        groupButtons[number].setChecked(true);
                        fetchZtgroupList(menu.getGroup_type());
                    }
                }
            }
        }
    }

    /**
     * Fills the horizontal episode strip, one inflated cell per episode, then makes the first
     * episode current and starts loading it. Entries use three image URLs: btn_default, btn_select
     * when focused, and btn_current when playing.
     */
    private void showEpisodeList(List<CourseResultRes> courseResults) {
        if (courseResults != null && courseResults.size() > 0) {
            if (episodeContainer.getChildCount() > 0) {
                episodeContainer.removeAllViews();
            }

            // Player mode moves the title row to left margin w_230; setupGridView moves it to
            // w_430 for grid mode.
            FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(titleScroll.getLayoutParams());
            scrollParams.leftMargin = (int) getResources().getDimension(R.dimen.w_230);
            scrollParams.topMargin = (int) getResources().getDimension(R.dimen.w_50);
            titleScroll.setLayoutParams(scrollParams);

            // The strip has already been cleared by this point, so a first entry without a
            // "current" image leaves the strip empty and nothing plays.
            if (TextUtils.isEmpty(courseResults.get(0).getBtn_current())) {
                return;
            }
            episodeImages = new ImageView[courseResults.size()];
            for (int i = 0; i < courseResults.size(); i++) {
                FrameLayout fl = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.radio_button_pyd_type, null);
                episodeImages[i] = (ImageView) fl.findViewById(R.id.pydImage);
                ImageView mImage = (ImageView) fl.findViewById(R.id.imageview);
                episodeImages[i].setNextFocusDownId(R.id.pydImage);
                episodeImages[i].setFocusable(true);
                episodeImages[i].setClickable(true);
                episodeImages[i].setFocusableInTouchMode(true);
                Glide.with(TwoCourse_v2_Activity.this).load(courseResults.get(i).getBtn_default())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(episodeImages[i]);
                // The lock overlay is hidden only for entries with is_free equal to 1; every other
                // value shows it.
                if (courseResults.get(i).getIs_free() == 1) {
                    mImage.setVisibility(View.GONE);
                } else {
                    mImage.setVisibility(View.VISIBLE);
                }
                final int number = i;
                episodeImages[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a cell makes that episode current: it copies its source id,
                        // free flag and id, starts loading it, and redraws all cell images.
                        currentIndex = number;
                        sourceId = TwoCourse_v2_Activity.this.courseResults.get(currentIndex).getSourceid();
                        isFree = TwoCourse_v2_Activity.this.courseResults.get(currentIndex).getIs_free();
                        videoId = TwoCourse_v2_Activity.this.courseResults.get(currentIndex).getId();
                        loadCurrentEpisode();
                        updateEpisodeImages(number);
                    }
                });
                episodeImages[i].setOnFocusChangeListener(new FocusHighlighter(i));
                episodeContainer.addView(fl);
            }
            // The first cell is focused below, so there is nothing to scroll back to. Fewer than 9
            // episodes (for example 8) hide the right arrow too, while 9 or more keep it in its
            // previous visibility.
            leftArrow.setVisibility(View.GONE);
            if (courseResults.size() < 9) {
                rightArrow.setVisibility(View.GONE);
            }
            playEntityId = "";
            sourceId = courseResults.get(0).getSourceid();
            isFree = courseResults.get(0).getIs_free();
            videoId = courseResults.get(0).getId();
            // The first cell is redrawn with its "current" image before focus moves to it.
            Glide.with(TwoCourse_v2_Activity.this).load(courseResults.get(0).getBtn_current()).into(episodeImages[0]);
            episodeImages[0].requestFocus();
            loadCurrentEpisode();
        }
    }

    /**
     * Focus handler for one strip cell. It sets arrow visibility from the cell's position and
     * redraws every cell.
     */
    private class FocusHighlighter implements View.OnFocusChangeListener {

        private int number;

        public FocusHighlighter(int number) {
            this.number = number;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v != null) {
                if (hasFocus) {
                    // Position 0 hides the left arrow and the last position hides the right one.
                    // With a single episode the first branch wins, so the right arrow stays
                    // visible.
                    if (number == 0) {
                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.VISIBLE);
                    } else if (number == episodeImages.length - 1) {
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.GONE);
                    } else {
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                    }
                    // Redraws every cell: the playing episode always shows btn_current, the
                    // focused one shows btn_select, and all others show btn_default. For example,
                    // with 5 episodes, currentIndex 2 and focus on cell 4, cell 4 gets select,
                    // cell 2 gets current, and cells 0, 1 and 3 get default.
                    for (int i = 0; i < courseResults.size(); i++) {
                        if (number == i) {
                            if (number == currentIndex) {
                                Glide.with(TwoCourse_v2_Activity.this).load(courseResults.get(i).getBtn_current())
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(episodeImages[i]);
                            } else {
                                Glide.with(TwoCourse_v2_Activity.this).load(courseResults.get(i).getBtn_select())
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(episodeImages[i]);
                            }
                        } else {
                            if (i == currentIndex) {
                                Glide.with(TwoCourse_v2_Activity.this).load(courseResults.get(i).getBtn_current())
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(episodeImages[i]);
                            } else {
                                Glide.with(TwoCourse_v2_Activity.this).load(courseResults.get(i).getBtn_default())
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(episodeImages[i]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles code 600. It parses the same course JSON as code 300 into courseResults, but hands
     * the list to the grid instead of the episode strip.
     */
    private void handleCourseResult(Message msg) {
            String jsonArrStr = (String) msg.obj;
            if (TextUtils.isEmpty(jsonArrStr) || "null".equals(jsonArrStr)) {
                Toast.makeText(this, com.priritro.appstore.R.string._data_is_null, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject data = new JSONObject(jsonArrStr);
                    Course course = JsonUtil.fromJson(jsonArrStr, Course.class);
                    if (data.has("result")) {
                        courseResults = new ArrayList<>();
                        for (int i = 0; i < data.getJSONArray("result").length(); i++) {
                            CourseResultRes item = JsonUtil.fromJson(data.getJSONArray("result").get(i).toString(), CourseResultRes.class);
                            JSONObject obj = data.getJSONArray("result").optJSONObject(i).optJSONObject("coursekind");
                            if (obj != null) {
                                if (obj.has("kindname")) {
                                    item.setCoursekind(JsonUtil.fromJson(obj.toString(), Coursekind.class));
                                }
                            }
                            courseResults.add(item);
                        }
                        course.setResultRes(courseResults);
                        setupGridView(courseResults);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * Sets up the grid layout: moves the title row, installs a fresh highlight bridge with a 200
     * ms move animation, binds the list to a three-column adapter, and schedules the first cell's
     * focus.
     */
    private void setupGridView(ArrayList<CourseResultRes> results) {
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(titleScroll.getLayoutParams());
        scrollParams.leftMargin = (int) getResources().getDimension(R.dimen.w_430);
        scrollParams.topMargin = (int) getResources().getDimension(R.dimen.w_50);
        titleScroll.setLayoutParams(scrollParams);
        mainUpView.setEffectBridge(new EffectNoDrawBridge());
        effectBridge = (EffectNoDrawBridge) mainUpView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.white_light_10);
        // Padding of the highlight drawable around the focused cell; the negative bottom value
        // lets it extend below the cell.
        mainUpView.setDrawUpRectPadding(new Rect(10, 0, 0, -10));
        // Keeps the highlight frame drawn above the grid cells.
        mainUpView.bringToFront();
        gridView.setNumColumns(3);
        courseAdapter = new VideoAdapter(TwoCourse_v2_Activity.this, results);
        gridView.setAdapter(courseAdapter);

        scheduleFocusRestore();

        // A grid click opens VideoAuthActivity for that video instead of playing it inline;
        // permission is left to that activity.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TwoCourse_v2_Activity.this, VideoAuthActivity.class);
                // Uses the list passed in, so each click reads the list that built this adapter
                // even if courseResults has since been replaced.
                intent.putExtra("course_play_video_id", results.get(position).getSourceid());
                intent.putExtra("is_free", results.get(position).getIs_free());
                intent.putExtra("course_play_grade_id", "");
                startActivity(intent);
            }
        });
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected cell takes focus and the highlight moves from the last cell to it.
                if (view != null) {
                    view.requestFocus();
                    mainUpView.setFocusView(view, lastFocusView, 1.0f);
                    lastFocusView = view;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Requests the top-level list on a worker thread; the handler parses the result as menu
     * entries (code 100).
     */
    public void fetchCourseList(final String gradeId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseJson = ApiClient.getCourseList(gradeId, apkType, session.getAuthority());
                handler.obtainMessage(100, responseJson).sendToTarget();
            }
        }).start();

    }

    /**
     * Requests the groups of one menu type on a worker thread and posts them as code 200.
     */
    public void fetchZtgroupList(final String groupType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseJson;
                if (apkType.contains("") || apkType.contains("") || "".equals(apkType)) {
                    responseJson = ApiClient.getZtgroupList(groupType, apkType, session.getAuthority());
                } else {
                    responseJson = ApiClient.getZtgroupList(groupType, apkType, session.getAuthority());
                }
                handler.obtainMessage(200, responseJson).sendToTarget();
            }
        }).start();
    }

    /**
     * Requests the videos of one group and posts them with the caller's code, which picks the
     * layout: 300 builds the episode strip, 600 builds the grid.
     */
    private void fetchZhztVideos(final String ztgroupId, final int code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseJson = ApiClient.fetchCourses(ztgroupId, "1", "60", "video", session.getAuthority());
                handler.obtainMessage(code, responseJson).sendToTarget();
            }
        }).start();
    }

    /**
     * Waits 500 ms on a worker thread so the grid can lay out its cells, then posts code 700 to
     * focus the first one. Sleeping on the main thread would freeze the screen.
     */
    private void scheduleFocusRestore() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    handler.obtainMessage(700).sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks the server whether playEntityId may be played and posts the reply as code 400. A
     * non-empty saved dicname switches to the device-aware check, which also sends channel, device
     * id and device name.
     */
    public void fetchVideoPlayInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseJson;
                String dicname = (String) SharedPrefs.get(getApplication(), "dicname", "");
                if (TextUtils.isEmpty(dicname)) {
                    responseJson = ApiClient.checkVideoAuth(playEntityId, apkType, packageName, "", session.getAuthority());
                } else {
                    responseJson = ApiClient.checkDeviceVideoAuth(playEntityId, channelType, apkType, uniqueStr, deviceName, packageName, "", session.getAuthority());
                }
                handler.sendMessage((handler.obtainMessage(400, responseJson)));
            }
        }).start();
    }

    /**
     * Fetches the play URLs for sourceId and posts them as code 500; both branches make the same
     * request.
     */
    public void fetchVideoSource() {
        if (isFree == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String responseJson = ApiClient.getVideoInfo(sourceId, session.getAuthority());
                    handler.sendMessage((handler.obtainMessage(500, responseJson)));
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String responseJson = ApiClient.getVideoInfo(sourceId, session.getAuthority());
                    handler.sendMessage((handler.obtainMessage(500, responseJson)));
                }
            }).start();
        }
    }

    /**
     * Handles code 400. An "unlogined" key triggers a session refresh and a new check; a "result"
     * of "false" opens payment; any other result loads the source. Empty replies, or replies
     * without a result key, stop here silently.
     */
    public void handlePlayInfoResult(Message msg) {
        String jsonStr = (String) msg.obj;
        if (!TextUtils.isEmpty(jsonStr) && !TextUtils.equals("null", jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (!jsonObject.has("unlogined")) {
                    if (TextUtils.equals("false", jsonObject.getString("result"))) {
                        launchPayment();
                    } else {
                        fetchVideoSource();
                    }
                } else {
                    // The refresh runs on the main thread here, and the new check starts only
                    // after it returns.
                    loginManager.fetchSession();
                    fetchVideoPlayInfo();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles code 500: it dismisses the progress dialog, then either maps the reply to a Video
     * and plays it, or refreshes the session on a worker thread and repeats the check. Empty or
     * unparseable replies show the playback error toast.
     */
    public void handleVideoResult(Message msg) {
        String jsonStr = (String) msg.obj;
        if (!TextUtils.isEmpty(jsonStr) && !TextUtils.equals("null", jsonStr)) {
            try {
                dismissDialog();
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (!jsonObject.has("unlogined")) {
                    video = JsonUtil.fromJson(jsonStr, Video.class);
                    playVideoFromUrl();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loginManager.fetchSession();
                            fetchVideoPlayInfo();
                        }
                    }).start();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showPlayError();
            }
        } else {
            showPlayError();
        }
    }

    /**
     * Prefers url_05 and falls back to url_01. Setting the path only prepares the player; playback
     * begins in onPrepared.
     */
    private void playVideoFromUrl() {
        videoView.setVisibility(View.VISIBLE);
        if (video != null && !TextUtils.isEmpty(video.getQcloud_video_url_05())) {
            videoView.setVideoPath(video.getQcloud_video_url_05());
        } else if (video != null && !TextUtils.isEmpty(video.getQcloud_video_url_01())) {
            videoView.setVideoPath(video.getQcloud_video_url_01());
        } else {
            showPlayError();
        }
    }

    /**
     * Picks a payment activity from the payment switch, the package name, apkType and channel
     * type, and starts it for a result. The preference reads and the intent building run on a
     * worker thread.
     */
    public void launchPayment() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String channelType = (String) SharedPrefs.get(TwoCourse_v2_Activity.this, "channel_type", "");
                Class paymentActivity = null;
                if (PaymentUtil.isPaymentEnabled(getApplication())) {
                    if (getPackageName().endsWith("") || getPackageName().contains("")) {
                        paymentActivity = PaymentPolymerizeActivity.class;
                    } else if (apkType.startsWith("")) {
                        paymentActivity = PaymentOneQR_V2_Activity.class;
                    } else if ("".equals(apkType)) {
                        paymentActivity = PaymentEnglishActivity.class;
                    } else if ("".equals(apkType)) {
                        paymentActivity = PaymentFamousDoctorActivity.class;
                    } else if (channelType.contains("")) {
                        paymentActivity = PaymentQyktActivity.class;
                    } else if ("".equals(apkType)) {
                        paymentActivity = PaymentGjb_V2_Activity.class;
                    } else {
                        paymentActivity = PaymentOneQRActivity.class;
                    }
                } else {
                    if (channelType.startsWith("")) {
                        paymentActivity = PhonePaymentActivity.class;
                    } else if (channelType.startsWith("")) {
                        paymentActivity = PhonePaymentActivity.class;
                    }
                }
                // The extras pass on the session, the saved package and apk type, the days count
                // (default 0, sent as text), the order source and entityId.
                Intent intent = new Intent(getApplication(), paymentActivity);
                intent.putExtra("apkType", (String) SharedPrefs.get(getApplication(), "apk_type", ""));
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", session.getAuthority());
                intent.putExtra("packageName", (String) SharedPrefs.get(getApplication(), "packageName", ""));
                intent.putExtra("days", SharedPrefs.get(getApplication(), "days", 0) + "");
                intent.putExtra("orderFrom", orderFrom);
                intent.putExtra("entityId", entityId);
                // The request code is matched in onActivityResult to decide whether to resume
                // loading.
                TwoCourse_v2_Activity.this.startActivityForResult(intent, ApiConstants.SIZE_1000);
            }
        }).start();
    }

    /**
     * Shared failure path for empty replies, missing URLs and player errors.
     */
    public void showPlayError() {
        Toast.makeText(this, getString(R.string.paly_error_msg), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only inflates the layout; all setup, and the first network request, happen in initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_course_v2);
        initViews();
    }

    /**
     * Binds views and listeners first, then reads session and preferences, loads the player
     * libraries, and finally starts the menu request. Handler results depend on the views and
     * fields set earlier, so the request must stay last.
     */
    private void initViews() {
        width = ScreenUtils.getScreenWidth(TwoCourse_v2_Activity.this);
        screenHeight = ScreenUtils.getScreenHeight(TwoCourse_v2_Activity.this);
        courseLayout = (RelativeLayout) findViewById(R.id.rl_two_v2_activity_course);
        gridView = (GridViewTV) findViewById(R.id.gridview);
        mainUpView = (MainUpView) findViewById(R.id.mainUpView);
        videoContainer = (FrameLayout) findViewById(R.id.framelayout);
        backgroundImage = (ImageView) findViewById(R.id.framelayout_image);
        groupRadioGroup = (RadioGroup) findViewById(R.id.rg_two_course_group);
        titleRadioGroup = (RadioGroup) findViewById(R.id.rg_two_course_title);
        episodeContainer = (LinearLayout) findViewById(R.id.ll_two_course_video_list);
        titleScroll = (SmoothHorizontalScrollView) findViewById(R.id.horizontal_scrollview_title);
        videoScroll = (SmoothHorizontalScrollView) findViewById(R.id.horizontal_scrollview_video);
        leftArrow = (ImageView) findViewById(R.id.iv_activity_two_course_v2_left);
        rightArrow = (ImageView) findViewById(R.id.iv_activity_two_course_v2_right);
        finishButton = (ImageView) findViewById(R.id.iv_activity_two_course_v2_finish);
        videoView = (IjkVideoView) findViewById(R.id.video_view);
        serviceButton = (ImageView) findViewById(R.id.iv_activity_two_course_v2_kf);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);

        session = new SessionStore(this);
        channelType = (String) SharedPrefs.get(TwoCourse_v2_Activity.this, "channel_type", "");
        apkType = (String) SharedPrefs.get(TwoCourse_v2_Activity.this, "apk_type", "");
        // Picks the customer-service image for the channel; both branches load without disk
        // caching.
        if (channelType.contains("") || "".equals(channelType)) {
            loadImage("http://cdn.example/upload/pics/ott_v2/menu_bg/pyd_kf_phone.png", serviceButton, DiskCacheStrategy.NONE, true);
        } else {
            loadImage("", serviceButton, DiskCacheStrategy.NONE, true);
        }

        // The launching intent's position extra (default 0) selects which entityId is preselected.
        int position = getIntent().getIntExtra("position", 0);
        uniqueStr = PaymentUtil.getDeviceId(this);
        deviceName = DeviceUtils.getDeviceName(this);
        // Appending "" turns a missing preference into text so the extra is always a string.
        orderFrom = (String) SharedPrefs.get(TwoCourse_v2_Activity.this, "fromType", "") + "";

        switch (position) {
            case 0:
                entityId = "";
                break;
            case 1:
                entityId = "";
                break;
            case 2:
                entityId = "";
                break;
        }

        // ijkplayer's native libraries must be loaded before the video view creates a player; null
        // uses the default library loader.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // Starts the loading chain: menus (100), then groups (200), then videos (300 or 600).
        fetchCourseList("");
    }

    /**
     * Starts loading the current episode from the fields set by the caller: entries with isFree 1
     * go through the permission check, others go straight to the source lookup. Both paths start
     * their own worker thread.
     */
    private void loadCurrentEpisode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isFree == 1) {
                    fetchVideoPlayInfo();
                } else {
                    fetchVideoSource();
                }
            }
        }).start();
    }

    /**
     * The arrows scroll the episode strip 300 px at a time; the close button finishes the
     * activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_activity_two_course_v2_left) {
            videoScroll.scrollBy(-300, 0);
        } else if (v.getId() == R.id.iv_activity_two_course_v2_right) {
            videoScroll.scrollBy(300, 0);
        } else if (v.getId() == R.id.iv_activity_two_course_v2_finish) {
            finish();
        }
    }

    /**
     * Handles the payment result: resultCode 1 continues to the source lookup for the current
     * episode; any other result stops the player and shows the default background.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ApiConstants.SIZE_1000) {
            if (resultCode == 1) {
                fetchVideoSource();
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                videoView.setVisibility(View.GONE);
                Glide.with(TwoCourse_v2_Activity.this).load(Integer.valueOf(R.drawable.two_activity_bg))
                        .asBitmap()
                        .override(width, height)
                        .into(backgroundImage);
            }
        }
    }

    /**
     * Marks only currentPosition with its "current" image and resets every other cell to its
     * default image.
     */
    private void updateEpisodeImages(int currentPosition) {
        for (int i = 0; i < episodeImages.length; i++) {
            if (currentPosition != i) {
                Glide.with(TwoCourse_v2_Activity.this).load(courseResults.get(i).getBtn_default()).into(episodeImages[i]);
            } else {
                Glide.with(TwoCourse_v2_Activity.this).load(courseResults.get(i).getBtn_current()).into(episodeImages[i]);
            }
        }
    }

    /**
     * Resumes the video view on return unless it is already playing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!videoView.isPlaying()) {
            videoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * Stops playback and clears the container background; handler results that arrive after this
     * are dropped by the isDestroyed check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoContainer.setBackgroundResource(0);
        videoView.stopPlayback();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        showPlayError();
        return false;
    }

    /**
     * Auto-advances to the next episode when one exists in both the list and the strip. For
     * example, with 10 episodes and currentIndex 9, 10 < 10 fails and playback stops after the
     * last one.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (courseResults != null && episodeContainer != null &&
                currentIndex + 1 < courseResults.size() && currentIndex + 1 < episodeImages.length) {
            currentIndex++;
            sourceId = courseResults.get(currentIndex).getSourceid();
            isFree = courseResults.get(currentIndex).getIs_free();
            videoId = courseResults.get(currentIndex).getId();
            // Focusing the next cell also runs its FocusHighlighter, which updates the arrows
            // before the images are redrawn.
            episodeImages[currentIndex].requestFocus();
            loadCurrentEpisode();
            updateEpisodeImages(currentIndex);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        videoView.start();
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        return false;
    }
}
