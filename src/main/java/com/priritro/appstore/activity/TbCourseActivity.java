/*
 * Runs a TV-style course screen with a row of menu buttons, a row of group buttons below it, and
 * one of two panels: a video classroom grid, or an essay panel that pairs a topic list with an
 * article grid. initData reads intent extras and preferences, builds the views, then asks
 * CoursePresenter for menus. The presenter answers through the CourseView callbacks in a chain:
 * onMenusLoaded leads to showMenus, which picks a menu and requests its groups, then
 * onGroupsLoaded leads to showGroups, which focuses a group button. That focus makes
 * GroupFocusListener load courses or compositions. Loaded Course and QuestionPage objects are
 * cached in map, so returning to a group or topic reuses them. Dynamically created buttons get ids
 * from a fixed base plus their index, so focus targets are computed from indexes alone.
 */
package com.priritro.appstore.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.VideoAdapter;
import com.priritro.appstore.adapter.TbCompositionListAdapter;
import com.priritro.appstore.presenter.CoursePresenter;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.Composition;
import com.priritro.appstore.pojo.Course;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.appstore.pojo.QuestionPage;
import com.priritro.appstore.pojo.ResultBack;
import com.priritro.appstore.pojo.ZhztInfoMenu;
import com.priritro.appstore.pojo.Ztgroup;
import com.priritro.appstore.utils.StatUtils;
import com.priritro.appstore.utils.Logger;
import com.open.androidtvwidget.view.GridViewTV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the presenter's results through the CourseView callbacks at the bottom of the class,
 * each of which forwards to a show or handle method.
 */
public class TbCourseActivity extends BaseOneActivity implements CoursePresenter.CourseView {

    private ImageView backButton;
    private HorizontalScrollView titleScrollView;
    private RadioGroup menuRadioGroup;
    private RadioGroup groupRadioGroup;

    private TextView titleText;

    /**
     * Group id taken from the intent. It selects menus when no menuId extra is given, and
     * showGroups preselects the group whose zhztinfoid equals it.
     */
    private String startZtId;

    /**
     * Index of the menu button that most recently gained focus, or -1 until one has.
     * GroupFocusListener points that button's down-focus at the group being focused.
     */
    private int lastMenuFocusIndex = -1;
    /**
     * Set only by showMenus. It stays -1 when startMenuId matched nothing, which is what lets the
     * first-menu fallback run.
     */
    private int checkedMenuIndex = -1;
    /**
     * Menu whose icon shows the current state. Group buttons use it as their up-focus target
     * (currentMenuIndex + 1911).
     */
    private int currentMenuIndex = -1;
    /**
     * Group button that last gained focus, or -1 before any has. Click handlers use it to index
     * groupList, and the grids use it for their up-focus id.
     */
    private int selectedGroupIndex = -1;

    private List<ZhztInfoMenu> menuList;
    private List<Ztgroup> groupList;

    private RadioButton[] menuButtons;
    private RadioButton[] groupButtons;

    private ImageView backgroundImage;
    private String backgroundUrl ;
    private Course course;
    private String gradeId;
    /**
     * Horizontal scroll distance of titleScrollView as tracked by this class. It grows or shrinks
     * by exactly each smoothScrollBy amount, so the visible band is taken as offset to offset +
     * width.
     */
    private int offset = 0;
    private int scrollViewWidth;

    private String startMenuId;//跳转过来的menuid

    private ImageView groupDivider;

    private List<CourseResultRes> datas;

    private GridViewTV classroomGrid;
    private VideoAdapter courseAdapter;
    private String apkType;
    private boolean showAd = false;//是否显示广告

    /**
     * Prefix for the orderFrom extra. The click handlers append "topicsPage" to it.
     */
    private String orderFromPrefix;
    private String zt_type;
    private String grade_name;

    /***********************作文相关************************************/
    private String menuId;

    private RelativeLayout essayLayout;//整个作文选题的布局
    private ImageView essayBackground;//作文选题背景图
    private ScrollView essayScrollView;
    private RadioGroup essayRadioGroup;
    private RadioButton[] essayButtons;
    private GridViewTV essayGrid;
    private TbCompositionListAdapter essayAdapter;

    /**
     * Topic list parsed from the compositions JSON. Index i matches essayButtons[i] and the button
     * id i + 1365.
     */
    private List<Composition.Result> compositionResults;

    /**
     * Backing list of essayAdapter, refilled in place by showCourseData so the adapter keeps the
     * same list object.
     */
    private List<ResultBack> list;
    private Composition.Result selectedComposition;
    /**
     * Same list object as questionPage.getResult(). handleArticleResult reads article ids from it
     * by clicked position.
     */
    private List<ResultBack> resultBacks;
    private QuestionPage questionPage;

    /**
     * Cache of loaded data. Course objects are stored under a group's zhztinfoid and QuestionPage
     * objects under a composition id, and entries are never removed.
     */
    private Map<String ,Object> map ;
//=============================课堂相关==================================
    private LinearLayout classroomLayout;
    private ImageView classroomCover;

    /**
     * Builds a new CoursePresenter on every call rather than returning a stored one.
     */
    public Object getPresenter() {
        return createPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tb_course;
    }

    public CoursePresenter createPresenter() {
        return new CoursePresenter(this, this);
    }

    @Override
    public void initData() {
        // Extras are read only when an intent exists. Without one, every id stays null and menus
        // are requested with a null zhzt id.
        if (getIntent() != null) {
            gradeId = getIntent().getStringExtra("course_play_grade_id");
            startZtId = getIntent().getStringExtra("start_activity_zt_id");
            startMenuId = getIntent().getStringExtra("start_activity_menu_id");
            zt_type = getIntent().getStringExtra("zt_type");

            menuId = getIntent().getStringExtra("menuId");
            showAd = getIntent().getBooleanExtra("isShowAd", false);
            grade_name = getIntent().getStringExtra("grade_name");
        }
        // Concatenates the stored fromType with a fixed suffix. For example, a stored "home" gives
        // "homezhztPage_v2", which becomes "homezhztPage_v2topicsPage" in the click intents.
        orderFromPrefix = (String) PrefStore.get(this, "fromType", "") + "zhztPage_v2";
        backgroundUrl = (String) PrefStore.get(this, "home_to_course_backgroup", "");
        apkType = (String) PrefStore.get(this, "apk_type","");

        // Views must exist before any presenter request, because the callbacks write straight into
        // them.
        initViews();
        // A menuId extra takes precedence. Only when it is empty or null are menus looked up by
        // startZtId.
        if (TextUtils.isEmpty(menuId)) {
            //按专题id加载菜单
            ((CoursePresenter) presenter).loadMenusByZtId(startZtId);

        }else{
            //按菜单id加载菜单
            ((CoursePresenter) presenter).loadMenusByMenuId(menuId);


        }
    }

    private void initViews() {
        menuList = new ArrayList<>();
        groupList = new ArrayList<>();
        map = new HashMap<String, Object>();

        classroomLayout = (LinearLayout) findViewById(R.id.tb_course_classroom);
        essayLayout = (RelativeLayout) findViewById(R.id.tb_course_essay);
        // Both panels stay hidden until a menu is chosen, because the menu's group_type decides
        // which one to show.
        classroomLayout.setVisibility(View.GONE);
        essayLayout.setVisibility(View.GONE);

        backgroundImage = (ImageView) findViewById(R.id.fl_course_background_image);
        backButton = (ImageView) findViewById(R.id.iv_zt_datails_activity_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_Course_Datails_Title);
        menuRadioGroup = (RadioGroup) findViewById(R.id.rg_one_titile);
        groupRadioGroup = (RadioGroup) findViewById(R.id.rg_two_titile);
        titleScrollView = (HorizontalScrollView) findViewById(R.id.hs_actvitiy_course_datails);

        datas = new ArrayList<>();
        classroomCover = (ImageView) findViewById(R.id.iv_classroom);
        classroomGrid = (GridViewTV) findViewById(R.id.gv_classroom);
        courseAdapter = new VideoAdapter(TbCourseActivity.this, datas);
        // Three columns leave room for the book cover. GroupFocusListener switches to four when a
        // group has no cover.
        classroomGrid.setNumColumns(3);
        classroomGrid.setAdapter(courseAdapter);
        // Whenever focus enters the grid, the highlight is reset to the first item. Posting at the
        // front of the presenter handler's queue makes this run before other pending messages.
        classroomGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    ((CoursePresenter) presenter).handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            classroomGrid.setSelection(0);
                            courseAdapter.setSelectedPosition(0);
                        }
                    });
                }
            }
        });
        classroomGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A null view means no child was actually selected, so the adapter highlight is
                // left alone.
                if (view != null) courseAdapter.setSelectedPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Reads the clicked entry from course and the group from selectedGroupIndex. Both are set
        // by the time a classroom item can be clicked, because the grid is filled only after a
        // group gains focus.
        classroomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
                StatUtils.sendStat( TbCourseActivity.this, "播放课程",course.getResultRes().get(position).getCoursekind().getKindname()+":"+course.getResultRes()
                        .get(position).getTitle());

                view.requestFocus();
                Intent intent = new Intent(TbCourseActivity.this, VideoAuthActivity.class);
                intent.putExtra("course_play_video_id", course.getResultRes().get(position).getSourceid());
                intent.putExtra("course_play_grade_id", gradeId);
                intent.putExtra("play_video_list_course", groupList.get(selectedGroupIndex).getZhztinfoid());
                intent.putExtra("orderFrom", orderFromPrefix + "topicsPage");
                intent.putExtra("position", position);
                intent.putExtra("course", course);
                intent.putExtra("zt_type",zt_type);
                intent.putExtra("is_free",course.getResultRes().get(position).getIs_free());
                intent.putExtra("list_id",course.getResultRes().get(position).getId());
                intent.putExtra("grade_name",grade_name);
                intent.putExtra("group_type",groupList.get(selectedGroupIndex).getGroup_type());
                startActivity(intent);


            }
        });
        //---------------------------------------------作文-----------------------------------------
        list = new ArrayList<>();
        compositionResults = new ArrayList<>();

        essayBackground = (ImageView) findViewById(R.id.iv_essay_bg);
        // Decodes the background at half the inherited width and height to keep the bitmap small.
        // DiskCacheStrategy.RESULT caches that resized result.
        Glide.with(TbCourseActivity.this).load(R.drawable.bg_tbzw_fragment).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).override(width / 2, height / 2).into(essayBackground);
        essayScrollView = (ScrollView) findViewById(R.id.iv_essay_scrollview);
        essayRadioGroup = (RadioGroup) findViewById(R.id.rg_essay);
        essayGrid = (GridViewTV) findViewById(R.id.gv_essay);
        essayGrid.setNumColumns(2);
        essayAdapter = new TbCompositionListAdapter(TbCourseActivity.this, list);
        essayGrid.setAdapter(essayAdapter);
        essayGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    ((CoursePresenter) presenter).handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            essayGrid.setSelection(0);
                            essayAdapter.setSelectedPosition(0);
                        }
                    });
                }
            }
        });

        essayGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (view != null) essayAdapter.setSelectedPosition(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {


            }
        });
        // Clicking an article does not open it directly. The presenter checks permission first and
        // returns the same position through onArticleResult to handleArticleResult.
        essayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
                ((CoursePresenter) presenter).loadArticlePermission(position, gradeId, zt_type);

            }
        });

    }

    /**
     * Handles a click on one essay topic button, remembering which topic index it was built for.
     */
    private class CompositionClickListener implements View.OnClickListener {
        private int position;

        public CompositionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Acts only when the clicked view carries the id showCompositions gave the button at
            // this index (index + 1365).
            if (v.getId() == position + 1365) {
                ((RadioButton) v).setChecked(true);
                // selectedComposition must be set before data arrives, because handleArticleResult
                // passes its id as treeId.
                selectedComposition = compositionResults.get(position);

                // 请求数据，显示数据
                if (map.get(compositionResults.get(position).getId()) != null) {
                    showCourseData(map.get(compositionResults.get(position).getId()));
                } else {
                    ((CoursePresenter) presenter).loadQuestionPage(compositionResults.get(position).getId());

                }


            }
        }
    }

    /**
     * Builds one RadioButton per menu, then opens either the menu named by startMenuId or, when
     * none was requested, the first one.
     */
    private void showMenus(List<ZhztInfoMenu> list) {
        menuList = list;
        menuButtons = new RadioButton[list.size()];
        for (int i = 0; i < list.size(); i++) {
            menuButtons[i] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button_course_type, null);
            // Menu ids start at 1911. Group buttons target currentMenuIndex + 1911 for up-focus,
            // and group 0 targets 1911 for left-focus.
            menuButtons[i].setId(i + 1911);
            // The last menu's right-focus points at itself, so pressing right there keeps focus in
            // place.
            if (list.size() - 1 == i) {
                menuButtons[i].setNextFocusRightId(i + 1911);
            }
            menuButtons[i].setNextFocusDownId(R.id.rg_course_datails_title);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(((int) getResources().getDimension(R.dimen.w_110)), (int)getResources().getDimension(R.dimen.h_65));
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.w_10), 0, 0, 0);
            menuButtons[i].setLayoutParams(layoutParams);
            // Each menu starts with its default icon. MenuFocusListener later swaps in the focused
            // or current image.
            loadImage(menuButtons[i], list.get(i).getMenu_default());
            menuButtons[i].setOnFocusChangeListener(new MenuFocusListener(i));
            menuButtons[i].setOnClickListener(new MenuClickListener(list.get(i), i));
            menuRadioGroup.addView(menuButtons[i]);


            // If several menus share startMenuId, each match loads groups, and the indexes end on
            // the last match.
            if (list.get(i).getMenu_id().equals(startMenuId)) {
                // A group_type ending in "tbzw" means the essay panel. showGroups,
                // GroupFocusListener and MenuClickListener apply the same test.
                if (list.get(i).getGroup_type().endsWith("tbzw")) {
                    essayLayout.setVisibility(View.VISIBLE);
                    classroomLayout.setVisibility(View.GONE);
                } else {
                    essayLayout.setVisibility(View.GONE);
                    classroomLayout.setVisibility(View.VISIBLE);
                }

                menuButtons[i].setChecked(true);
                menuButtons[i].requestFocus();
                currentMenuIndex = i;
                checkedMenuIndex = i;
                ((CoursePresenter) presenter).loadGroups(list.get(i).getGroup_type());
            }
        }
        // 加载选中的menu的内容
        if (checkedMenuIndex == -1&&TextUtils.isEmpty(startMenuId)) {
            // This branch reads index 0, so it expects the presenter to deliver at least one menu.
            if (list.get(0).getGroup_type().endsWith("tbzw")) {
                essayLayout.setVisibility(View.VISIBLE);
                classroomLayout.setVisibility(View.GONE);
            } else {
                essayLayout.setVisibility(View.GONE);
                classroomLayout.setVisibility(View.VISIBLE);
            }
            menuButtons[0].setChecked(true);
            menuButtons[0].requestFocus();
            currentMenuIndex = 0;
            checkedMenuIndex = 0;
            ((CoursePresenter) presenter).loadGroups(list.get(0).getGroup_type());
        }
    }

    /**
     * Rebuilds the group button row from the loaded groups, then focuses either the group named by
     * startZtId or the first one. That focus triggers GroupFocusListener, which loads the content.
     */
    private void showGroups(List<Ztgroup> list) {
        // Copies into the existing groupList instead of keeping the caller's list, so the click
        // handlers keep indexing the same object.
        if (groupList != null) {
            groupList.clear();
            groupList.addAll(list);
        }
        titleText.setVisibility(View.VISIBLE);
        // The title always shows the first group's group_title, which requires a non-empty group
        // list.
        titleText.setText(groupList.get(0).getGroup_title());
        //加载背景图
        Glide.with(this).load(backgroundUrl).diskCacheStrategy(DiskCacheStrategy.RESULT).override(width / 2, height / 2).into(backgroundImage);

        // Clears the previous menu's buttons and dividers before the new row is added.
        if (groupRadioGroup.getChildCount() > 0) {
            groupRadioGroup.removeAllViews();
        }
        groupButtons=null;
        groupButtons = new RadioButton[groupList.size()];
        int selectedButtonIndex = -1;
        for (int i = 0; i < groupList.size(); i++) {

            View view = LayoutInflater.from(this).inflate(R.layout.radio_button_course, null);
            groupButtons[i] = (RadioButton) view.findViewById(R.id.rb_course_datails_title);
            groupButtons[i].setText(groupList.get(i).getZhztinfo_title());
            // Group ids start at 2457. The grids and essay topics use selectedGroupIndex + 2457 as
            // their up-focus id, and checkGroupButton sets the title's down-focus the same way.
            groupButtons[i].setId(i + 2457);
            groupButtons[i].setNextFocusUpId(currentMenuIndex + 1911);
            // Converts pixels to a density-independent size because setTextSize(float) takes sp.
            // For example, 48 px at 320 dpi gives 48 * 160 / 320 = 24.
            groupButtons[i].setTextSize(getResources().getDimension(R.dimen.w_24) * 160 / densityDpi);
            groupButtons[i].setOnFocusChangeListener(new GroupFocusListener(i));
            groupButtons[i].setBackgroundResource(R.drawable.conrse_radiobutton_bg);

            if (groupList.get(i).getGroup_type().endsWith("tbzw")) {
                // Down-focus from an essay group goes to id 1365, the first topic button built by
                // showCompositions.
                groupButtons[i].setNextFocusDownId(1365);
            }
            // Adds the whole inflated layout, not only the RadioButton found inside it.
            groupRadioGroup.addView(view);

            // Measuring with UNSPECIFIED specs gives the button's natural height before layout, so
            // the divider can match it.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            groupButtons[i].measure(w, h);
            int height = groupButtons[i].getMeasuredHeight();

            // Dividers go only between buttons, so n groups get n - 1 dividers, each 3 px wide.
            if (i != groupList.size() - 1) {
                groupDivider = new ImageView(this);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(3, height);
                groupDivider.setLayoutParams(params);
                groupDivider.setImageResource(R.drawable.course_line);
                groupDivider.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                groupRadioGroup.addView(groupDivider);

            }

            // If several groups match startZtId, the last match is the one selected.
            if (groupList.get(i).getZhztinfoid().equals(startZtId)) {
                selectedButtonIndex = i;
            }
        }
        if (selectedButtonIndex == -1) {
            groupButtons[0].requestFocus();
            groupButtons[0].setChecked(true);
        } else {
            groupButtons[selectedButtonIndex].requestFocus();
            groupButtons[selectedButtonIndex].setChecked(true);

            // Keeps the selected button inside the tracked band. For example, with width 800,
            // offset 0 and right edge 950, it scrolls by 150 and offset becomes 150. A later left
            // edge of 100 scrolls by -50 and offset becomes 100.
            scrollViewWidth = titleScrollView.getWidth();
            if (scrollViewWidth + offset < groupButtons[selectedButtonIndex].getRight()) {
                titleScrollView.smoothScrollBy(groupButtons[selectedButtonIndex].getRight() - (scrollViewWidth + offset), 0);
                offset = offset + (groupButtons[selectedButtonIndex].getRight() - (scrollViewWidth + offset));
            }
            if (offset > groupButtons[selectedButtonIndex].getLeft()) {
                titleScrollView.smoothScrollBy(groupButtons[selectedButtonIndex].getLeft() - offset, 0);
                offset = offset + (groupButtons[selectedButtonIndex].getLeft() - offset);
            }
        }
        // Left-focus from the first group returns to the first menu button.
        groupButtons[0].setNextFocusLeftId(1911);
    }

    /**
     * Parses a JSON array string into topics, rebuilds the topic buttons, checks the first one,
     * and requests its question page.
     */
    private void showCompositions(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                compositionResults.clear();
                // If parsing fails partway, the topics added before the failure are kept and
                // buttons are still built for them.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    Composition.Result compositionResult = JsonUtil.fromJson(array.optString(i), Composition.Result.class);
                    compositionResults.add(compositionResult);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (essayRadioGroup.getChildCount() > 0) {
                essayRadioGroup.clearCheck();
            }
            essayRadioGroup.removeAllViews();
            if (essayButtons!=null){
                essayButtons.clone();
                essayButtons=null;
            }

            // Each topic button is built at the same index as its entry in compositionResults.
            essayButtons = new RadioButton[compositionResults.size()];
            // Up-focus from the topic list returns to the group button that was focused.
            essayRadioGroup.setNextFocusUpId(selectedGroupIndex + 2457);

            for (int i = 0; i < compositionResults.size(); i++) {
                essayButtons[i] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button_composition_title, null);
                // -1 for both dimensions means MATCH_PARENT.
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(-1, -1);
                layoutParams.setMargins(10, 10, 10, 10);
                essayButtons[i].setLayoutParams(layoutParams);
                essayButtons[i].setPadding(10, 10, 10, 10);
                essayButtons[i].setNextFocusRightId(R.id.gv_essay);
                essayButtons[i].setBackgroundResource(R.drawable.tbcomposition_tree_selector);
                essayButtons[i].setTextColor(Color.WHITE);
                essayButtons[i].setFocusable(true);
                essayButtons[i].setFocusableInTouchMode(true);

                essayButtons[i].setText(compositionResults.get(i).getName());
                essayButtons[i].setOnClickListener(new CompositionClickListener(i));
                // The id must equal index + 1365, because CompositionClickListener checks exactly
                // that value before it acts.
                essayButtons[i].setId(i + 1365);

                // While a topic button holds focus, no article is highlighted. When focus leaves
                // it, the first article is highlighted.
                essayButtons[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean isFocus) {
                        if (isFocus) {
                            essayAdapter.setSelectedPosition(-1);
                        } else {
                            essayAdapter.setSelectedPosition(0);
                        }
                    }
                });
                essayRadioGroup.addView(essayButtons[i]);


            }
            // The first topic's page is requested without checking map. The result is still cached
            // through onQuestionPageLoaded.
            if (compositionResults != null && compositionResults.size() > 0) {
                essayButtons[0].setChecked(true);
                essayButtons[0].setNextFocusUpId(selectedGroupIndex + 2457);
                ((CoursePresenter) presenter).loadQuestionPage(compositionResults.get(0).getId());
                selectedComposition = compositionResults.get(0);
            }

        }
        // Also runs when result is empty, in which case it re-checks the first button from the
        // earlier build, if one exists.
        if (essayButtons != null && essayButtons.length > 0) {
            essayButtons[0].setChecked(true);
        }
    }

    /**
     * Handles the permission reply for a clicked article. Empty replies and the literal text
     * "null" are ignored.
     */
    public void handleArticleResult(String result, final int position) {
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {

            try {
                JSONObject object = new JSONObject(result);
                // An "unlogined" reply refreshes the session on a background thread and requests
                // permission again for the same position. This repeats for as long as replies
                // carry that key.
                if (object.has("unlogined")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            loginManager.fetchSession();
                            ((CoursePresenter) presenter).loadArticlePermission(position, gradeId, zt_type);
                        }
                    }).start();
                } else {
                    // The permission string is saved under "permissions" before the decision below
                    // uses it.
                    String permission = object.getString("result");
                    PrefStore.put(TbCourseActivity.this, "permissions", permission);
                    if (selectedComposition != null) {
                        // Only a free-flagged article (is_free == 1) combined with permission
                        // "false" goes to VideoAuthActivity. Any other pair opens the article. For
                        // example, is_free 0 with "false" still opens it.
                        if (questionPage.getResult().get(position).getIs_free() == 1) {
                            if (TextUtils.equals("false", permission)) {
                                Intent intent = new Intent(TbCourseActivity.this, VideoAuthActivity.class);
                                intent.putExtra("course_play_grade_id", gradeId);
                                intent.putExtra("play_video_list_course", groupList.get(selectedGroupIndex).getZhztinfoid());
                                intent.putExtra("orderFrom", orderFromPrefix + "topicsPage");
                                intent.putExtra("is_free", questionPage.getResult().get(position).getIs_free());
                                intent.putExtra("zt_type",zt_type);
                                startActivity(intent);

                            } else {
                                Intent intent = new Intent(TbCourseActivity.this, TbComposition_Article_Activity.class);
                                // The article id comes from resultBacks, which is the list of the
                                // question page shown most recently.
                                intent.putExtra("articleId", resultBacks.get(position).getId());
                                intent.putExtra("treeId", selectedComposition.getId());
                                intent.putExtra("position", position);
                                startActivity(intent);

                            }
                        } else {

                            Intent intent = new Intent(TbCourseActivity.this, TbComposition_Article_Activity.class);
                            intent.putExtra("articleId", resultBacks.get(position).getId());
                            intent.putExtra("treeId", selectedComposition.getId());
                            intent.putExtra("position", position);
                            startActivity(intent);

                        }

                    }


                }

            } catch (JSONException e) {
                e.printStackTrace();

            }


        }


    }

    // 选中对应的分组按钮并滚动到可见位置，其余按钮取消选中
    private void checkGroupButton(RadioButton button) {
        // Sets the checked state and text color by hand on every button, so only the matching one
        // ends up checked. A null button unchecks them all.
        for (int i = 0; i < groupButtons.length; i++) {
            if (button != null && button.getId() == groupButtons[i].getId()) {
                groupButtons[i].setChecked(true);
                groupButtons[i].setTextColor(getResources().getColor(R.color.unit_name_color));
                // Pressing down from the title lands on the group being checked.
                titleText.setNextFocusDownId(i + 2457);
                scrollViewWidth = titleScrollView.getWidth();
                if (scrollViewWidth + offset < groupButtons[i].getRight()) {
                    titleScrollView.smoothScrollBy(groupButtons[i].getRight() - (scrollViewWidth + offset), 0);
                    offset = offset + (groupButtons[i].getRight() - (scrollViewWidth + offset));
                }
                if (offset > groupButtons[i].getLeft()) {
                    titleScrollView.smoothScrollBy(groupButtons[i].getLeft() - offset, 0);
                    offset = offset + (groupButtons[i].getLeft() - offset);
                }
            } else {
                groupButtons[i].setChecked(false);
                groupButtons[i].setTextColor(getResources().getColor(R.color.course_title_color));
            }
        }
    }

    /**
     * Dispatches on the object's type. A Course refills the classroom grid and a QuestionPage
     * refills the essay grid, and any other type changes nothing.
     */
    private void showCourseData(Object object) {
        if (object instanceof Course) {
            course = (Course) object;
            if (datas != null) {
                datas.clear();
            }
            datas.addAll(course.getResultRes());
            // Up-focus from the grid returns to the focused group's button.
            classroomGrid.setNextFocusUpId(selectedGroupIndex + 2457);
            courseAdapter.notifyDataSetChanged();
            courseAdapter.setSelectedPosition(0);
        }
        if (object instanceof QuestionPage) {
            questionPage = (QuestionPage) object;
            resultBacks = questionPage.getResult();
            if (list != null) {
                list.clear();
            }
            // The adapter's list is refilled in place and then notified, because the adapter was
            // built on this list object.
            list.addAll(questionPage.getResult());
            essayGrid.setNextFocusUpId(selectedGroupIndex + 2457);
            essayAdapter.notifyDataSetChanged();
            essayAdapter.setSelectedPosition(0);
        }


    }

    /**
     * Focus on a group button drives all content loading: it checks the button, then fetches or
     * reuses that group's data.
     */
    private class GroupFocusListener implements View.OnFocusChangeListener {
        private int position;

        public GroupFocusListener(int position) {
            this.position = position;
        }

        @Override
        public void onFocusChange(View view, boolean isFocus) {
            // Loss of focus, and calls before any group buttons exist, are ignored.
            if (groupButtons == null || !isFocus) return;

            selectedGroupIndex = position;


            // lastMenuFocusIndex is set when a menu button gains focus; until one has, no menu's
            // down target is updated.
            if (lastMenuFocusIndex != -1) {
                menuButtons[lastMenuFocusIndex].setNextFocusDownId(position + 2457);
            }


            checkGroupButton(groupButtons[position]);
            // Essay groups always request their compositions again. Only classroom groups and
            // essay topics are served from map.
            if (groupList.get(position).getGroup_type().endsWith("tbzw")) {
                ((CoursePresenter) presenter).loadCompositions(groupList.get(position).getZhztinfoid());
                essayAdapter.setSelectedPosition(-1);
            } else {
                // A book cover takes a column's worth of space, so the grid uses three columns
                // with a cover and four without one.
                if (!TextUtils.isEmpty(groupList.get(position).getBook_cover())) {
                    classroomCover.setVisibility(View.VISIBLE);
                    classroomGrid.setNumColumns(3);
                    Glide.with(TbCourseActivity.this).load(groupList.get(position).getBook_cover()).priority(Priority.HIGH).into(classroomCover);
                } else {
                    classroomGrid.setNumColumns(4);
                    classroomCover.setVisibility(View.GONE);
                }
                Logger.e("TAG number ",groupList.get(position).getZhztinfoid());
                // A cached Course is shown at once. Otherwise loadCourse runs, and onCourseLoaded
                // caches the result under this zhztinfoid.
                if (map.get(groupList.get(position).getZhztinfoid()) != null) {
                    showCourseData(map.get(groupList.get(position).getZhztinfoid()));
                } else {
                    ((CoursePresenter) presenter).loadCourse(groupList.get(position).getZhztinfoid());
                }
                // The highlight is cleared while focus is still on the group row. The grid's own
                // focus listener sets it back to item 0.
                courseAdapter.setSelectedPosition(-1);
            }

        }
    }

    /**
     * Swaps a menu button among three icons: focused while it holds focus, current when it is
     * currentMenuIndex, and default otherwise.
     */
    private class MenuFocusListener implements View.OnFocusChangeListener {
        private int number;

        public MenuFocusListener(int number) {
            this.number = number;
        }

        @Override
        public void onFocusChange(View view, boolean isFocus) {
            if (isFocus) {
                loadImage(menuButtons[number], menuList.get(number).getMenu_focused());
                lastMenuFocusIndex = number;
            } else {
                if (currentMenuIndex == number) {
                    loadImage(menuButtons[currentMenuIndex], menuList.get(currentMenuIndex).getMenu_current());
                } else {
                    loadImage(menuButtons[number], menuList.get(number).getMenu_default());
                }
            }
        }
    }

    /**
     * On a menu click, restores the previous current menu's default icon, makes the clicked menu
     * current, shows the matching panel and reloads groups. checkedMenuIndex is left unchanged.
     */
    private class MenuClickListener implements View.OnClickListener {
        private ZhztInfoMenu menu;
        private int position;

        public MenuClickListener(ZhztInfoMenu menu, int position) {
            this.menu = menu;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            //更改Menu图标
            if (currentMenuIndex != -1) {
                TbCourseActivity.this.loadImage(menuButtons[currentMenuIndex], menuList.get(currentMenuIndex).getMenu_default());
            }
            currentMenuIndex = position;
            //加载数据
            if (menuList.get(position).getGroup_type().endsWith("tbzw")) {
                essayLayout.setVisibility(View.VISIBLE);
                classroomLayout.setVisibility(View.GONE);
            } else {
                essayLayout.setVisibility(View.GONE);
                classroomLayout.setVisibility(View.VISIBLE);
            }
            ((CoursePresenter) presenter).loadGroups(menuList.get(position).getGroup_type());
        }
    }

    @Override
    public void onMenusLoaded(List<ZhztInfoMenu> menus) {
        showMenus(menus);
    }

    @Override
    public void onGroupsLoaded(List<Ztgroup> groups) {
        showGroups(groups);
    }

    /**
     * The course is cached under the group id the presenter passes back, so later focus on that
     * group skips the request.
     */
    @Override
    public void onCourseLoaded(Course course, String zhztinfoid) {
        map.put(zhztinfoid, course);
        showCourseData(course);
    }

    @Override
    public void onCompositionsLoaded(String compositions) {
        showCompositions(compositions);
    }

    @Override
    public void onQuestionPageLoaded(QuestionPage questionPage, String key) {
        map.put(key, questionPage);
        showCourseData(questionPage);
    }

    @Override
    public void onArticleResult(String result, int position) {
        handleArticleResult(result, position);
    }

    /**
     * Releases the presenter after the base class has torn down, so pending presenter work stops
     * targeting this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((CoursePresenter) presenter).release();
        System.gc();
    }
}
