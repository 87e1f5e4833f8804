/*
 * Drives a TV-style course browser with two rows of radio buttons: a top row of menus and, beneath
 * it, a row of tabs for the chosen menu, which fill either a classroom video grid or an essay tree
 * with its article grid. initData reads intent extras and shared preferences, builds the views,
 * then asks CoursePresenter for menus; the presenter answers through the CourseView callbacks,
 * which feed renderMenus, renderGroups, initTreeItem and showContent in turn. Focus drives
 * loading: focusing a tab fetches its content or reuses the presenter's cache map. Button ids are
 * assigned from fixed bases so that nextFocus links between the rows can be set by index. The
 * views must exist before any presenter callback arrives.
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
import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.SchoolOpensListAdapter;
import com.priritro.appstore.adapter.TbCompositionListAdapter;
import com.priritro.appstore.presenter.CoursePresenter;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.utils.SkinManager;
import com.priritro.appstore.pojo.Composition;
import com.priritro.appstore.pojo.Course;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.appstore.pojo.QuestionPage;
import com.priritro.appstore.pojo.ResultBack;
import com.priritro.appstore.pojo.SkinEntity;
import com.priritro.appstore.pojo.ZhztInfoMenu;
import com.priritro.appstore.pojo.Ztgroup;
import com.open.androidtvwidget.view.GridViewTV;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CourseView so the presenter can return menus, groups, courses, composition trees,
 * question pages and article permissions to this screen.
 */
public class TbCourseActivity_V2 extends BaseOneActivity implements CoursePresenter.CourseView {
    // 是否显示广告
    private boolean showAd = false;
    private String menuId;
    private String gradeId;
    private String startZtId;
    private String startMenuId;
    /**
     * Index of the menu button that last gained focus; stays -1 until one does, and
     * TabFocusListener skips rewiring that menu's down-focus while it is -1.
     */
    private int focusedMenuIndex = -1;
    private String zt_type;
    /**
     * Set by renderMenus when a menu matches startMenuId or the first menu is chosen by default;
     * -1 means renderMenus has not checked a menu yet.
     */
    private int checkedMenuIndex = -1;
    private String grade_name;

    private int selectedMenuIndex = -1;//记录点击之前选中的menuIndex
    private int selectedTabIndex = -1;//当前获得焦点的tabIndex

    private QuestionPage questionPage;
    private List<ResultBack> list;
    private List<Composition.Result> compositions;
    private List<CourseResultRes> courseResults;
    private String apkType;//区别版本
    private List<ZhztInfoMenu> menus;
    private List<Ztgroup> groups;
    private Course course;
    private List<ResultBack> resultBacks;

    private LinearLayout classroomLayout;
    private RelativeLayout essayLayout;

    private ImageView classroomCover;//课堂教学封面

    private TextView titleText;
    private RadioGroup menuGroup;
    /**
     * Parallel to menus: menuButton[i] is built for menus.get(i) and gets the view id 1911 + i.
     */
    private RadioButton menuButton[];
    private RadioGroup tabGroup;
    /**
     * Rebuilt by every renderGroups call, one per group, with view ids 2457 + i; listeners index
     * groups with the same position.
     */
    private RadioButton tabButton[];
    private HorizontalScrollView tabScroll;
    /**
     * Last measured width of tabScroll, taken just before each scroll adjustment.
     */
    private int scrollViewWidth = 0;
    private GridViewTV classroomGrid;
    private SchoolOpensListAdapter classroomAdapter;

    private Composition.Result selectedComposition;
    private GridViewTV essayGrid;
    private TbCompositionListAdapter essayAdapter;
    private RadioButton[] compositionButtons;
    private RadioGroup essayGroup;
    private ScrollView essayScroll;

    private ImageView backgroundImage;
    private ImageView backButton;
    private ImageView qrImage;
    private String qrCodeUrl;
    /**
     * Running total of horizontal scroll applied to tabScroll through smoothScrollBy; compared
     * with a tab's left and right edges to decide how far to scroll next.
     */
    private int offset = 0;
    private String backgroundUrl;

    //皮肤
    private SkinEntity skin;
    private String channelCode;//判断是否vip主题
    private boolean isDefaultSkin = true;//是否为默认皮肤
    private String colorType = "";//皮肤颜色配置

    private static final int CLICK_INTERVAL_MS = 1000;//设置点击事件的时间间隔
    private long lastClickTime = 0;
    private String orderFrom;

    private ImageView bgEssay;

    private ImageView essay_divider_line;

    @Override
    public Object createPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tb_course_v2;
    }

    /**
     * Passes this activity both as the context and as the CourseView that receives results.
     */
    public CoursePresenter newPresenter() {
        return new CoursePresenter(this, this);
    }

    /**
     * Preference values and skin state are read before initViews because initViews uses apkType,
     * qrCodeUrl, skin and colorType; the menu request comes last so that its callback finds the
     * views built.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            gradeId = intent.getStringExtra("course_play_grade_id");
            startZtId = intent.getStringExtra("start_activity_zt_id");
            startMenuId = intent.getStringExtra("start_activity_menu_id");
            zt_type = intent.getStringExtra("zt_type");
            menuId = intent.getStringExtra("menuId");
            showAd = intent.getBooleanExtra("isShowAd", false);
            grade_name = intent.getStringExtra("grade_name");
        }
        // Combines the stored "fromType" value with a fixed suffix; click handlers later append
        // "topicsPage" before passing it on as "orderFrom".
        orderFrom = ((String) SharedPrefs.get(this, "fromType", "")) + "zhztPage_v2";
        backgroundUrl = (String) SharedPrefs.get(this, "home_to_course_backgroup", "");
        apkType = (String) SharedPrefs.get(this, "apk_type", "");
        qrCodeUrl = (String) SharedPrefs.get(this, "3jidi_qr", "");
        // The skin id read here is kept as channelCode and also selects the SkinEntity; isVipSkin
        // later checks it for "vip".
        channelCode = SkinManager.getInstance(getApplicationContext()).getSkinId();
        skin = SkinManager.getInstance(getApplicationContext()).getSkinEntity(channelCode);
        isDefaultSkin = SkinManager.getInstance(getApplicationContext()).isDefaultSkin(apkType);
        initViews();//初始化视图
        // Without a menuId extra the menus are looked up by the starting topic id instead; either
        // way the answer arrives in onMenusLoaded.
        if (TextUtils.isEmpty(menuId)) {
            ((CoursePresenter) presenter).loadMenusByZtId(startZtId);
        } else {
            ((CoursePresenter) presenter).loadMenusByMenuId(menuId);
        }
    }


    /**
     * Finds the views, applies skin colours and wires the grids' focus, selection and click
     * listeners; the grid adapters share the courseResults and list collections, which showContent
     * later refills in place.
     */
    private void initViews() {
        menus = new ArrayList<ZhztInfoMenu>();
        groups = new ArrayList<Ztgroup>();
        classroomLayout = (LinearLayout) findViewById(R.id.tb_course_classroom);
        essayLayout = (RelativeLayout) findViewById(R.id.tb_course_essay);
        // The classroom area starts visible only for the "yx_xj" apk type; the essay area always
        // starts hidden, and renderMenus switches between them once a menu is chosen.
        if ("yx_xj".equals(apkType)) {
            classroomLayout.setVisibility(View.VISIBLE);
        } else {
            classroomLayout.setVisibility(View.GONE);
        }
        essayLayout.setVisibility(View.GONE);
        backgroundImage = (ImageView) findViewById(R.id.fl_course_background_image);
        backButton = (ImageView) findViewById(R.id.iv_zt_datails_activity_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        qrImage = (ImageView) findViewById(R.id.iv_home_activity_imageView);
        loadImage(qrImage, qrCodeUrl);
        titleText = (TextView) findViewById(R.id.tv_Course_Datails_Title);
        menuGroup = (RadioGroup) findViewById(R.id.rg_one_titile);
        tabGroup = (RadioGroup) findViewById(R.id.rg_two_titile);
        // For a VIP skin the colour scheme comes from the skin field that matches apkType; an
        // apkType outside these four leaves colorType empty, and renderGroups then uses the
        // default tab background.
        if (isVipSkin()){
            if ("xxtbkt".equals(apkType)){
                colorType = skin.getColor_type_xx();
            } else if ("v3_cz_tbkt".equals(apkType)){
                colorType = skin.getColor_type_cz();
            } else if ("v3_gz_tbkt".equals(apkType)){
                colorType = skin.getColor_type_gz();
            } else if ("v1_ott_gjb".equals(apkType)) {
                colorType = skin.getColor_type_gjb();
            }
            tabGroup.setBackgroundResource(R.drawable.title_vip_backgroup);
        }else {
            tabGroup.setBackgroundResource(R.drawable.activity_course_group_backgroup);
        }

        tabScroll = (HorizontalScrollView) findViewById(R.id.hs_actvitiy_course_datails);
        courseResults = new ArrayList<CourseResultRes>();
        classroomCover = (ImageView) findViewById(R.id.iv_classroom);

        classroomGrid = (GridViewTV) findViewById(R.id.gv_classroom);
        // colorType must be settled before this line, since the adapter receives it at
        // construction; courseResults is shared with showContent, which clears and refills it.
        classroomAdapter = new SchoolOpensListAdapter(TbCourseActivity_V2.this, courseResults, null, colorType);
        classroomGrid.setNumColumns(3);
        classroomGrid.setAdapter(classroomAdapter);

        // Each time the grid gains focus, resetting to the first item is posted at the front of
        // the presenter handler's queue, so it runs ahead of messages already waiting.
        classroomGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((CoursePresenter) presenter).handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            classroomGrid.setSelection(0);
                            classroomAdapter.setSelectedPosition(0);
                        }
                    });
                }
            }
        });

        // While the current tab button still holds focus the grid highlight is cleared (-1);
        // otherwise the highlight follows the selected position. This reads
        // tabButton[selectedTabIndex], which TabFocusListener sets.
        classroomGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                if (view != null) {
                    if (tabButton[selectedTabIndex].hasFocus()) {
                        classroomAdapter.setSelectedPosition(-1);
                    } else {
                        classroomAdapter.setSelectedPosition(position);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Clicks closer than CLICK_INTERVAL_MS apart are dropped: a click at 5000 ms followed by
        // one at 5600 ms loses the second, because 600 < 1000; lastClickTime moves only when a
        // click gets through.
        classroomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3) {
                v.requestFocus();
                if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL_MS) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                Intent intent = new Intent(TbCourseActivity_V2.this, VideoAuthActivity.class);
                // The clicked position indexes course.getResultRes(), the same list that
                // showContent copied into courseResults, so grid positions and course items line
                // up.
                intent.putExtra("course_play_video_id", course.getResultRes().get(position).getSourceid());
                intent.putExtra("course_play_grade_id", gradeId);
                // The topic id and group type come from the tab that last gained focus, recorded
                // in selectedTabIndex.
                intent.putExtra("play_video_list_course", groups.get(selectedTabIndex).getZhztinfoid());
                intent.putExtra("orderFrom", orderFrom + "topicsPage");
                intent.putExtra("position", position);
                intent.putExtra("course", course);
                intent.putExtra("zt_type", zt_type);
                intent.putExtra("is_free", course.getResultRes().get(position).getIs_free());
                intent.putExtra("list_id", course.getResultRes().get(position).getId());
                intent.putExtra("grade_name", grade_name);
                intent.putExtra("group_type", groups.get(selectedTabIndex).getGroup_type());
                startActivity(intent);
            }
        });

        // list backs essayAdapter and is refilled by showContent; compositions holds the parsed
        // essay tree that initTreeItem builds.
        list = new ArrayList<ResultBack>();
        compositions = new ArrayList<Composition.Result>();

        bgEssay = (ImageView) findViewById(R.id.iv_essay_bg);
        // The essay background is decoded at half of width and height and cached as a resized
        // result on disk.
        Glide.with(this).load(Integer.valueOf(R.drawable.bg_tbzw_fragment)).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT).override(width / 2, height / 2).into(bgEssay);

        essayScroll = (ScrollView) findViewById(R.id.iv_essay_scrollview);
        essayGroup = (RadioGroup) findViewById(R.id.rg_essay);
        essayGrid = (GridViewTV) findViewById(R.id.gv_essay);
        essayGrid.setNumColumns(2);
        essayAdapter = new TbCompositionListAdapter(TbCourseActivity_V2.this, list);
        essayGrid.setAdapter(essayAdapter);

        // Same first-item reset as the classroom grid, posted at the front of the presenter
        // handler's queue.
        essayGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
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

        // The essay grid's highlight always follows the selected item, regardless of where the tab
        // focus is.
        essayGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                if (view != null) {
                    essayAdapter.setSelectedPosition(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The click does not open anything here; the presenter checks permission and answers
        // through onArticleResult with the same position.
        essayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                ((CoursePresenter) presenter).loadArticlePermission(position, gradeId, zt_type);
            }
        });
    }


    /**
     * Builds one radio button per menu and chooses the starting menu, which sets the visible area
     * and triggers loadGroups. For a VIP skin the three image URLs of each menu are rewritten
     * through getMenuImageUrl before the button loads its default image, and the buttons are 50
     * rather than 65 tall.
     */
    private void renderMenus(List<ZhztInfoMenu> data) {
        menus = data;
        menuButton = new RadioButton[menus.size()];
        for (int i = 0; i < menus.size(); i++) {
            RadioGroup.LayoutParams rl;
            if (isVipSkin()) {
                menus.get(i).setMenu_default(getMenuImageUrl(i, 1));
                menus.get(i).setMenu_current(getMenuImageUrl(i, 2));
                menus.get(i).setMenu_focused(getMenuImageUrl(i, 3));
                rl = new RadioGroup.LayoutParams((int) getResources().getDimension(R.dimen.w_110), (int) getResources().getDimension(R.dimen.h_50));
                rl.setMargins((int) getResources().getDimension(R.dimen.w_10), 0, 0, 0);
            }else {
                rl = new RadioGroup.LayoutParams((int) getResources().getDimension(R.dimen.w_110), (int) getResources().getDimension(R.dimen.h_65));
                rl.setMargins((int) getResources().getDimension(R.dimen.w_10), 0, 0, 0);
            }
            menuButton[i] = (RadioButton) LayoutInflater.from(TbCourseActivity_V2.this).inflate(R.layout.radio_button_course_type, null);
            // 菜单按钮的id从1911开始
            menuButton[i].setId(1911 + i);
            // The last button's right focus points at itself, so pressing right on the final menu
            // keeps focus in the row.
            if (menus.size()-1==i) {
                menuButton[i].setNextFocusRightId(1911 + i);
            }
            // This default down target is replaced by TabFocusListener with the id of the focused
            // tab once one exists.
            menuButton[i].setNextFocusDownId(R.id.rg_course_datails_title);
            menuButton[i].setLayoutParams(rl);
            loadImage(menuButton[i], menus.get(i).getMenu_default());

            menuButton[i].setOnFocusChangeListener(new MenuFocusListener(i));
            menuButton[i].setOnClickListener(new MenuClickListener(menus.get(i), i));
            menuButton[i].setFocusable(true);
            menuButton[i].setFocusableInTouchMode(true);
            menuGroup.addView(menuButton[i]);
            // menu_id is compared with startMenuId; a group_type ending in "tbzw" shows the essay
            // area, and anything else shows the classroom area. Every menu that matches checks
            // itself, records its index and requests its groups.
            if (menus.get(i).getMenu_id().equals(startMenuId)) {
                if (menus.get(i).getGroup_type().endsWith("tbzw")) {
                    essayLayout.setVisibility(View.VISIBLE);
                    classroomLayout.setVisibility(View.GONE);
                } else {
                    essayLayout.setVisibility(View.GONE);
                    classroomLayout.setVisibility(View.VISIBLE);
                }
                menuButton[i].requestFocus();
                menuButton[i].setChecked(true);
                selectedMenuIndex = i;
                checkedMenuIndex = i;
                ((CoursePresenter) presenter).loadGroups(menus.get(i).getGroup_type());
            }
        }
        // Falls back to the first menu only when nothing matched and startMenuId is empty; if a
        // startMenuId was given but matched no menu, no menu is checked and no groups are
        // requested.
        if (checkedMenuIndex == -1 && TextUtils.isEmpty(startMenuId)) {
            if (menus.get(0).getGroup_type().endsWith("tbzw")) {
                essayLayout.setVisibility(View.VISIBLE);
                classroomLayout.setVisibility(View.GONE);
            } else {
                essayLayout.setVisibility(View.GONE);
                classroomLayout.setVisibility(View.VISIBLE);
            }
            menuButton[0].setChecked(true);
            menuButton[0].requestFocus();
            selectedMenuIndex = 0;
            checkedMenuIndex = 0;
            ((CoursePresenter) presenter).loadGroups(menus.get(0).getGroup_type());
        }

    }


    /**
     * groups is refilled in place rather than replaced, so the listeners that read it see the new
     * content; the title shows the first group's title.
     */
    private void renderGroups(List<Ztgroup> data) {
        if (groups!=null){
            groups.clear();
            groups.addAll(data);
        }
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(groups.get(0).getGroup_title());
        if (TextUtils.isEmpty(backgroundUrl)){
            // An empty background preference falls back to this fixed URL.
            loadImage(backgroundImage,"http://static.example/upload/pics/menu_bg/v2_xxtb/1_bg.jpg");
        }else {
            loadImage(backgroundImage, backgroundUrl);
        }

        // Clears the previous menu's tabs and dividers, so switching menus rebuilds the row from
        // scratch.
        if (tabGroup.getChildCount() > 0) {
            tabGroup.removeAllViews();
        }
        tabButton = null;
        tabButton = new RadioButton[groups.size()];

        int selectedPosition = -1;
        for (int i = 0; i < groups.size(); i++) {
            View tabView = LayoutInflater.from(TbCourseActivity_V2.this).inflate(
                    R.layout.radio_button_course, null);
            tabButton[i] = (RadioButton) tabView.findViewById(R.id.rb_course_datails_title);
            tabButton[i].setText(groups.get(i).getZhztinfo_title());
            // 目录按钮的id从2457开始
            tabButton[i].setId(2457 + i);
            // Up from any tab returns to the selected menu's button; for selectedMenuIndex 2 the
            // target is 1911 + 2 = 1913.
            tabButton[i].setNextFocusUpId(1911 + selectedMenuIndex);
            // setTextSize takes scaled units, so the pixel dimension is scaled by 160 /
            // densityDpi: 48 px at 320 dpi gives 48 × 160 / 320 = 24.
            tabButton[i].setTextSize(160 * getResources().getDimension(R.dimen.w_24) / densityDpi);
            tabButton[i].setOnFocusChangeListener(new TabFocusListener(i));

            // colorType values "1", "2" and "3" pick the violet, green and blue VIP backgrounds;
            // any other value, including the empty default, uses the standard background.
            if ("1".equals(colorType)){
                tabButton[i].setBackgroundResource(R.drawable.conrse_radiobutton_bg_vip_violet);
            }else if ("2".equals(colorType)){
                tabButton[i].setBackgroundResource(R.drawable.conrse_radiobutton_bg_vip_green);
            }else if ("3".equals(colorType)){
                tabButton[i].setBackgroundResource(R.drawable.conrse_radiobutton_bg_vip_blue);
            }else {
                tabButton[i].setBackgroundResource(R.drawable.conrse_radiobutton_bg);
            }

            tabButton[i].setOnClickListener(new TabClickListener(i));
            tabButton[i].setFocusable(true);
            tabButton[i].setFocusableInTouchMode(true);
            // Down from an essay tab goes to id 1365, the first composition button's id that
            // initTreeItem assigns; other tabs go down to the classroom item layout id.
            if (groups.get(i).getGroup_type().endsWith("tbzw")){
                tabButton[i].setNextFocusDownId(1365);
            }else {
                tabButton[i].setNextFocusDownId(R.id.rl_item_schoolopens_left_bg);
            }
            tabGroup.addView(tabView);

            //获取实际尺寸
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            tabButton[i].measure(w, h);
            int itemH = tabButton[i].getMeasuredHeight();
            if (i != groups.size() - 1) {
                essay_divider_line = new ImageView(TbCourseActivity_V2.this);
                LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(3, itemH);
                essay_divider_line.setLayoutParams(rl);
                essay_divider_line.setImageResource(R.drawable.course_line);
                essay_divider_line.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                tabGroup.addView(essay_divider_line);
            }

            // The tab whose topic id equals startZtId becomes the starting tab; if several match,
            // the last one wins.
            if (groups.get(i).getZhztinfoid().equals(startZtId)) {
                selectedPosition = i;
            }
        }
        // Requesting focus fires TabFocusListener, which loads the tab's content, so no separate
        // load call is needed here.
        if (selectedPosition == -1) {
            tabButton[0].requestFocus();
            tabButton[0].setChecked(true);
        } else {
            tabButton[selectedPosition].requestFocus();
            tabButton[selectedPosition].setChecked(true);
            //滚动导航栏，使选中项可见
            scrollViewWidth = tabScroll.getWidth();
            // With width 800, offset 0 and a tab right edge of 1000, the row scrolls 200 right and
            // offset becomes 200; if that tab's left edge is 150, the next check scrolls -50 and
            // offset becomes 150.
            if (scrollViewWidth + offset < tabButton[selectedPosition].getRight()) {
                tabScroll.smoothScrollBy(tabButton[selectedPosition].getRight()
                        - (scrollViewWidth + offset), 0);
                offset +=
                        tabButton[selectedPosition].getRight() - (scrollViewWidth + offset);
            }
            if (offset > tabButton[selectedPosition].getLeft()) {
                tabScroll.smoothScrollBy(
                        tabButton[selectedPosition].getLeft() - offset, 0);
                offset += tabButton[selectedPosition].getLeft() - offset;
            }

        }
        tabButton[0].setNextFocusLeftId(1911);//向左回到第一个菜单按钮
    }


    //作文目录树
    private void initTreeItem(String treeId) {
        // Parses the tree JSON array one element at a time through JsonUtil; a JSONException stops
        // the loop, keeps the entries parsed so far and still goes on to build their buttons.
        if (!TextUtils.isEmpty(treeId)) {
            try {
                compositions.clear();
                JSONArray array = new JSONArray(treeId);
                for (int i = 0; i < array.length(); i++) {
                    Composition.Result cm = JsonUtil.fromJson(array.optString(i),
                            Composition.Result.class);
                    compositions.add(cm);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Clears the check before removing the old buttons, so the group does not keep a
            // checked id from removed views.
            if (essayGroup.getChildCount() > 0) {
                essayGroup.clearCheck();
            }
            essayGroup.removeAllViews();
            if (compositionButtons != null) {
                compositionButtons.clone();
                compositionButtons = null;
            }
            compositionButtons = new RadioButton[compositions.size()];
            // Up from the essay tree returns to the current tab, whose id is 2457 +
            // selectedTabIndex.
            essayGroup.setNextFocusUpId(2457 + selectedTabIndex);

            for (int i = 0; i < compositions.size(); i++) {
                compositionButtons[i] = (RadioButton) LayoutInflater.from(
                        TbCourseActivity_V2.this).inflate(R.layout.radio_button_composition_title, null);
                RadioGroup.LayoutParams dc = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
                dc.setMargins(10, 10, 10, 10);
                compositionButtons[i].setLayoutParams(dc);
                compositionButtons[i].setPadding(10, 10, 10, 10);
                compositionButtons[i].setNextFocusRightId(R.id.gv_essay);
                compositionButtons[i].setBackgroundResource(R.drawable.tbcomposition_tree_selector);
                compositionButtons[i].setTextColor(Color.WHITE);
                compositionButtons[i].setFocusable(true);
                compositionButtons[i].setFocusableInTouchMode(true);
                compositionButtons[i].setText(compositions.get(i).getName());
                compositionButtons[i].setOnClickListener(new CompositionClickListener(i));
                // 作文目录按钮的id从1365开始
                compositionButtons[i].setId(1365 + i);
                // While a tree button has focus the grid highlight is cleared; when it loses
                // focus, for example as the user moves right into the grid, position 0 is
                // highlighted.
                compositionButtons[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View arg0, boolean arg1) {
                        if (arg1) {
                            essayAdapter.setSelectedPosition(-1);
                        } else {
                            essayAdapter.setSelectedPosition(0);
                        }
                    }
                });
                essayGroup.addView(compositionButtons[i]);
            }
            // When there is at least one composition, the first one is checked, and its detail is
            // loaded at once.
            if (compositions.size() > 0) {
                compositionButtons[0].setChecked(true);
                // Up from the first tree item goes back to the current tab.
                compositionButtons[0].setNextFocusUpId(2457 + selectedTabIndex);
                ((CoursePresenter) presenter).loadQuestionPage(compositions.get(0).getId());
            }
            // The first composition becomes the one whose id openComposition sends as "treeId"
            // until another tree item is clicked.
            if (compositions !=null && compositions.size()>0){
                selectedComposition =compositions.get(0);
            }
        }
        // This runs even when treeId is empty, so it then acts on the buttons from the previous
        // call, if there are any.
        if (compositionButtons != null && compositionButtons.length > 0) {
            // Re-checks the first button after the parse branch as well.
            compositionButtons[0].setChecked(true);
        }
    }


    /**
     * Shows one composition's articles: the presenter's map is looked up by composition id, and a
     * cached page is shown at once while a missing one is fetched through loadQuestionPage.
     */
    private class CompositionClickListener implements View.OnClickListener {
        private int position;

        public CompositionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Acts only when the clicked view carries the id assigned to this listener's position
            // (1365 + position).
            if (v.getId() == (1365 + position)) {
                RadioButton button = (RadioButton) v;
                button.setChecked(true);
                selectedComposition = compositions.get(position);
                if (((CoursePresenter) presenter).map.get(compositions.get(position).getId())!=null){
                    showContent(((CoursePresenter) presenter).map.get(compositions.get(position).getId()));
                }else {
                    ((CoursePresenter) presenter).loadQuestionPage(compositions.get(position).getId());
                }
            }
        }
    }


    /**
     * Clicking a tab only moves focus; TabFocusListener does the loading, so clicking a tab that
     * already has focus does not fetch anything again.
     */
    private class TabClickListener implements View.OnClickListener {
        private int position;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            tabButton[position].requestFocus();
        }
    }


    /**
     * Handles a tab gaining focus, which is where this screen loads content: it records the tab
     * index, updates the row's look and scroll, and loads either the composition tree or the
     * course for the tab.
     */
    private class TabFocusListener implements View.OnFocusChangeListener {
        private int position = 0;

        public TabFocusListener(int position) {
            this.position = position;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (tabButton != null && hasFocus) {
                selectedTabIndex = position;
                if (focusedMenuIndex != -1) {
                    // Down from the menu that last had focus now leads back to this tab, id 2457 +
                    // position.
                    menuButton[focusedMenuIndex].setNextFocusDownId(2457 + position);
                }
                updateTabSelection(tabButton[position]);
                // A group_type ending in "tbzw" loads the composition tree for the topic; any
                // other type fills the classroom grid.
                if (groups.get(position).getGroup_type().endsWith("tbzw")) {
                    ((CoursePresenter) presenter).loadCompositions(groups.get(position).getZhztinfoid());
                    essayAdapter.setSelectedPosition(-1);
                } else {
                    // With a book cover the grid uses 3 columns beside the cover; without one the
                    // cover is hidden and the grid widens to 4.
                    if (!TextUtils.isEmpty(groups.get(position).getBook_cover())) {
                        classroomCover.setVisibility(View.VISIBLE);
                        classroomGrid.setNumColumns(3);
                        Glide.with(TbCourseActivity_V2.this).load(groups.get(position).getBook_cover())
                                .priority(Priority.HIGH).into(classroomCover);
                    } else {
                        classroomGrid.setNumColumns(4);
                        classroomCover.setVisibility(View.GONE);
                    }
                    // The presenter's map is checked first by topic id; a cached course is shown
                    // at once, otherwise loadCourse fetches it and onCourseLoaded shows it.
                    if (((CoursePresenter) presenter).map.get(groups.get(position).getZhztinfoid())!=null){
                        showContent(((CoursePresenter) presenter).map.get(groups.get(position).getZhztinfoid()));
                    }else {
                        ((CoursePresenter) presenter).loadCourse(groups.get(position).getZhztinfoid());
                    }
                    classroomAdapter.setSelectedPosition(-1);
                }
            }
        }
    }

    /**
     * Switches the visible area for the clicked menu and requests that menu's tabs; the previously
     * selected menu's button goes back to its default image.
     */
    private class MenuClickListener implements View.OnClickListener {
        private ZhztInfoMenu menuItem;
        private int position;

        public MenuClickListener(ZhztInfoMenu item, int position) {
            this.menuItem = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The previous menu's image is reset before selectedMenuIndex changes. This is skipped
            // when no menu has been selected yet.
            if (selectedMenuIndex != -1) {
                loadImage(menuButton[selectedMenuIndex], menus.get(selectedMenuIndex).getMenu_default());
            }
            // selectedMenuIndex must change before loadGroups, because renderGroups uses it to
            // link each tab's up-focus to this menu.
            selectedMenuIndex = position;
            if (menus.get(position).getGroup_type().endsWith("tbzw")) {
                essayLayout.setVisibility(View.VISIBLE);
                classroomLayout.setVisibility(View.GONE);
            } else {
                essayLayout.setVisibility(View.GONE);
                classroomLayout.setVisibility(View.VISIBLE);
            }
            ((CoursePresenter) presenter).loadGroups(menus.get(position).getGroup_type());
        }
    }

    /**
     * Chooses which of the menu's three images to show: the focused image while it has focus, the
     * current image if it is the selected menu when focus leaves, and the default image otherwise.
     */
    private class MenuFocusListener implements View.OnFocusChangeListener {
        private int number;

        public MenuFocusListener(int num) {
            this.number = num;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                loadImage(menuButton[number],menus.get(number).getMenu_focused());
                focusedMenuIndex = number;
            } else {
                if (selectedMenuIndex==number){
                    loadImage(menuButton[selectedMenuIndex],menus.get(selectedMenuIndex).getMenu_current());
                }else {
                    loadImage(menuButton[number],menus.get(number).getMenu_default());
                }
            }
        }
    }

    /**
     * Matches the given button by view id: the match is checked, coloured and scrolled into view
     * using the same offset arithmetic as renderGroups, and every other tab is unchecked and
     * recoloured.
     */
    private void updateTabSelection(RadioButton button) {
        for (int i = 0; i < tabButton.length; i++) {
            if (button != null && button.getId() == tabButton[i].getId()) {
                tabButton[i].setChecked(true);
                tabButton[i].setTextColor(
                        getResources().getColor(R.color.unit_name_color));
                // Down from the title goes to the selected tab.
                titleText.setNextFocusDownId(2457 + i);
                scrollViewWidth = tabScroll.getWidth();
                if (scrollViewWidth + offset < tabButton[i].getRight()) {
                    tabScroll.smoothScrollBy(tabButton[i].getRight()
                            - (scrollViewWidth + offset), 0);
                    offset += tabButton[i].getRight() - (scrollViewWidth + offset);
                }
                if (offset > tabButton[i].getLeft()) {
                    tabScroll.smoothScrollBy(tabButton[i].getLeft() - offset, 0);
                    offset += tabButton[i].getLeft() - offset;
                }
            } else {
                tabButton[i].setChecked(false);
                tabButton[i].setTextColor(
                        getResources().getColor(R.color.course_title_color));
            }
        }
    }

    /**
     * Accepts either result type and dispatches by runtime class; null matches neither instanceof
     * test, so nothing happens for it.
     */
    private void showContent(Object data) {
        if (data instanceof Course) {
            // course is kept so that grid clicks can read item ids, and its items are copied into
            // courseResults for the adapter.
            course = (Course) data;
            if (courseResults!=null){
                courseResults.clear();
            }
            courseResults.addAll(course.getResultRes());
            // Up from the classroom grid returns to the current tab.
            classroomGrid.setNextFocusUpId(2457 + selectedTabIndex);
            classroomAdapter.notifyDataSetChanged();
            classroomAdapter.setSelectedPosition(-1);
        }
        if (data instanceof QuestionPage) {
            questionPage = (QuestionPage) data;
            // resultBacks and questionPage keep the latest page, so openComposition reads article
            // ids and free flags at the same positions the essay grid shows.
            resultBacks = questionPage.getResult();
            if (list!=null){
                list.clear();
            }
            list.addAll(questionPage.getResult());
            essayGrid.setNextFocusUpId(selectedTabIndex + 2457);
            essayAdapter.notifyDataSetChanged();
            essayAdapter.setSelectedPosition(0);
        }
    }

    @Override
    public void onMenusLoaded(List<ZhztInfoMenu> menus) {
        // A null menu list, for example from the menuId lookup, triggers a second lookup by
        // startZtId.
        if (menus == null) {
            ((CoursePresenter) presenter).loadMenusByZtId(startZtId);
        } else {
            renderMenus(menus);
        }
    }

    @Override
    public void onGroupsLoaded(List<Ztgroup> groups) {
        renderGroups(groups);
    }

    @Override
    public void onCourseLoaded(Course course, String zhztinfoid) {
        showContent(course);
    }

    @Override
    public void onCompositionsLoaded(String json) {
        initTreeItem(json);
    }

    @Override
    public void onQuestionPageLoaded(QuestionPage questionPage, String key) {
        showContent(questionPage);
    }

    @Override
    public void onArticleResult(String json, int position) {
        openComposition(json,position);
    }

    /**
     * Handles the permission answer for an article click. An empty or literal "null" answer is
     * ignored. An "unlogined" key refreshes the session on a background thread and repeats the
     * same permission request. Otherwise "result" is saved under "permissions" and decides where
     * the click goes.
     */
    public void openComposition(String json,int position) {
        if (TextUtils.isEmpty(json) || TextUtils.equals("null", json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The session fetch runs off the main thread, and the repeated request reuses the same
            // position, grade id and topic type.
            if (jsonObject.has("unlogined")) {
                //未登陆
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loginManager.fetchSession();
                        ((CoursePresenter) presenter).loadArticlePermission(position, gradeId, zt_type);
                    }
                }).start();
                return;
            }
            // getString throws when "result" is missing; the catch below then only prints the
            // trace, and nothing is opened.
            String result = jsonObject.getString("result");
            SharedPrefs.put(this, "permissions", result);
            if (selectedComposition != null) {
                // An item whose is_free is not 1 opens the article directly; when it is 1, a
                // "false" result goes to VideoAuthActivity and any other result opens the article.
                if (questionPage.getResult().get(position).getIs_free() != 1) {
                    Intent intent = new Intent(TbCourseActivity_V2.this, TbComposition_Article_Activity.class);
                    intent.putExtra("articleId", resultBacks.get(position).getId());
                    intent.putExtra("treeId", selectedComposition.getId());
                    intent.putExtra("position", position);
                    startActivity(intent);
                } else {
                    if (TextUtils.equals("false", result)) {
                        Intent intent = new Intent(TbCourseActivity_V2.this, VideoAuthActivity.class);
                        intent.putExtra("course_play_grade_id", gradeId);
                        intent.putExtra("play_video_list_course", groups.get(selectedTabIndex).getZhztinfoid());
                        intent.putExtra("orderFrom", orderFrom+"topicsPage");
                        intent.putExtra("is_free", questionPage.getResult().get(position).getIs_free());
                        intent.putExtra("zt_type", zt_type);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(TbCourseActivity_V2.this, TbComposition_Article_Activity.class);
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

    @Override
    protected void onDestroy() {
        // The presenter is released after the base class has been torn down and before this
        // activity's own resources are released.
        super.onDestroy();
        ((CoursePresenter) presenter).release();
        releaseResources();
        System.gc();
    }

    /**
     *获取图片的url
     */
    private String getMenuImageUrl(int position,int flag) {
        // Adds a "_xiaodu" suffix before the file extension of one of the image URLs: "a/menu.png"
        // with flag 1 becomes "a/menu_xiaodu.png". Flag 4 uses the background URL, and for the
        // "cz" and "gz" apk types it gets "_xiaodu_cztb" or "_xiaodu_gztb" instead. A flag outside
        // 1–4 leaves url empty, and the result is then "_xiaodu.".
        String url = "";
        if (flag == 1){
            url = menus.get(position).getMenu_default();
        }else if (flag == 2){
            url = menus.get(position).getMenu_current();
        } else if (flag == 3){
            url = menus.get(position).getMenu_focused();
        } else if (flag == 4){
            url = backgroundUrl;
        }
        String lastName = url.substring(url.lastIndexOf(".") + 1, url.length());
        // replace strips every occurrence of "." plus the extension, not only the last one.
        String newUrl = url.replace("." + lastName, "");
        if ("v3_cz_tbkt".equals(apkType)){
            if (flag == 4){
                newUrl = newUrl  + "_xiaodu_cztb."+ lastName;
            }else {
                newUrl = newUrl + "_xiaodu." + lastName;
            }
        }else if ("v3_gz_tbkt".equals(apkType)){
            if (flag == 4){
                newUrl = newUrl + "_xiaodu_gztb."+ lastName;
            }else {
                newUrl = newUrl + "_xiaodu." + lastName;
            }
        } else {
            newUrl = newUrl + "_xiaodu." + lastName;
        }
        return newUrl;
    }

    /**
     * 判断是否vip主题
     */
    private boolean isVipSkin(){
        // VIP requires all three at once: a skin id containing "vip", a non-default skin, and a
        // package name ending in "xxtbkt".
        if (channelCode.contains("vip") && !isDefaultSkin && getPackageName().endsWith("xxtbkt")){
            return true;
        }
        return false;
    }

}
