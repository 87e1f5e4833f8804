/*
 * Shows a grid of courses beside a list of topic groups (ztGroups), with a MainUpView highlight
 * that follows the selected list row. initViews reads the intent extras, wires the views to
 * adapters built on empty lists, and asks the presenter for the courses of the entity passed in;
 * showCourses then requests the group list while no row has been selected. Selecting or focusing a
 * row asks the presenter for that group's courses and topic info, whose replies come back through
 * showCourses and showTopicsInfo. courseList and ztGroups are refilled in place, and their
 * adapters are then notified with notifyDataSetChanged.
 */
package com.priritro.appstore.activity;

import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.EnglishProjectVideoAdapter;
import com.priritro.appstore.adapter.SchoolOpensRightAdapter;
import com.priritro.appstore.presenter.EnglishProjectVideoPresenter;
import com.priritro.appstore.pojo.CourseData;
import com.priritro.appstore.pojo.TopicsRes;
import com.priritro.appstore.pojo.Ztgroup;
import com.priritro.payment.manager.view.CustomGridView;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.ListViewTV;
import com.open.androidtvwidget.view.MainUpView;

import java.util.ArrayList;
import java.util.List;

public class EnglishProjectVideoActivity extends BaseOneActivity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, EnglishProjectVideoPresenter.View {
    private String gradeId;
    private String entityId;//上一页传来的专题ID
    private String zt_type;
    private String gradeName;
    private String gradeTitle;
    private List<CourseData.ResultBean> courseList;
    private List<Ztgroup> ztGroups;
    /**
     * Counted by onItemSelected. While it is 0, showCourses still requests the group list, and the
     * first selection does not load data.
     */
    private Integer selectionCount = 0;//ListView选中次数
    private LinearLayout bgLayout;  //背景
    private ImageView backImage;
    private TextView titleText;
    private TextView noteText;
    private ImageView whiteTopImage;
    private ImageView whiteDownImage;
    private CustomGridView courseGrid;
    private ImageView blueTopImage;
    private ImageView blueDownImage;
    private ListViewTV ztListView;
    private MainUpView mainUpView;
    private EnglishProjectVideoAdapter courseAdapter;
    private SchoolOpensRightAdapter ztAdapter;
    private EffectNoDrawBridge effectBridge;
    /**
     * Row the highlight last moved to. It is passed to setFocusView as the old view, so the next
     * move starts from it.
     */
    private View lastFocusedView;

    @Override
    public Object createPresenter() {
        return buildPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_english_project_video;
    }

    public EnglishProjectVideoPresenter buildPresenter() {
        return new EnglishProjectVideoPresenter(this, this);
    }

    @Override
    public void initData() {
        initViews();
    }

    private void initViews() {
        // Extras stay null when the intent lacks them, and setText(null) then leaves the title and
        // note empty until showTopicsInfo replaces them.
        if (getIntent() != null) {
            zt_type = getIntent().getStringExtra("zt_type");
            entityId = getIntent().getStringExtra("start_activity_zt_id");
            gradeId = getIntent().getStringExtra("course_play_grade_id");
            gradeName = getIntent().getStringExtra("gradeName");
            gradeTitle = getIntent().getStringExtra("gradeTitle");
        }
        bgLayout = findViewById(R.id.ll_english_project_video_bg);
        backImage = findViewById(R.id.iv_english_project_video_back);
        titleText = findViewById(R.id.tv_english_project_video_title);
        noteText = findViewById(R.id.tv_english_project_video_note);
        whiteTopImage = findViewById(R.id.iv_english_project_video_white_top);
        whiteDownImage = findViewById(R.id.iv_english_project_video_white_down);
        courseGrid = findViewById(R.id.gv_english_project_video_view);
        blueTopImage = findViewById(R.id.iv_english_project_video_blue_top);
        blueDownImage = findViewById(R.id.iv_english_project_video_blue_down);
        ztListView = findViewById(R.id.lv_english_project_video_listview);
        mainUpView = findViewById(R.id.mainUpView1);
        mainUpView.setEffectBridge(new EffectNoDrawBridge());
        // The cast holds because the bridge was set on the line above.
        effectBridge = (EffectNoDrawBridge) mainUpView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        //选中放大和焦点的背景处理
        mainUpView.setUpRectResource(R.drawable.white_light_10);
        // The same w_10 dimension is used on all four sides, so the highlight frame is padded
        // equally around the focused view.
        mainUpView.setDrawUpRectPadding(new Rect((int) getResources().getDimension(R.dimen.w_10), (int) getResources().getDimension(R.dimen.w_10), (int) getResources().getDimension(R.dimen.w_10), (int) getResources().getDimension(R.dimen.w_10)));
        // Keeps the highlight drawn above its sibling views.
        mainUpView.bringToFront();
        backImage.setOnClickListener(this);
        backImage.setOnFocusChangeListener(this);
        ztListView.setOnItemSelectedListener(this);
        ztListView.setOnFocusChangeListener(this);

        // A custom ViewTarget is needed because bgLayout is a LinearLayout, not an ImageView, so
        // the loaded drawable is set as its background.
        Glide.with(this).load("http://cdn.example/upload/pics/ott_app_v2/tbdc/bg/tbdc_zx.jpg").into(new ViewTarget<View, com.bumptech.glide.load.resource.drawable.GlideDrawable>(bgLayout) {
            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                view.setBackgroundDrawable(resource);
            }
        });
        // Left moves focus to the view with this item id. Up, down and right point back at the
        // list itself, so those presses do not move focus out of it.
        ztListView.setNextFocusLeftId(R.id.iv_item_english_project_video_left_image);
        ztListView.setNextFocusUpId(R.id.lv_english_project_video_listview);
        ztListView.setNextFocusDownId(R.id.lv_english_project_video_listview);
        ztListView.setNextFocusRightId(R.id.lv_english_project_video_listview);
        titleText.setText(gradeTitle);
        noteText.setText(gradeName);
        courseList = new ArrayList<>();
        ztGroups = new ArrayList<>();
        // Besides the list, the course adapter receives zt_type and entityId from the intent.
        courseAdapter = new EnglishProjectVideoAdapter(this, courseList, zt_type, entityId);
        courseGrid.setAdapter(courseAdapter);
        ztAdapter = new SchoolOpensRightAdapter(this, ztGroups);
        ztListView.setAdapter(ztAdapter);
        ztListView.setNextFocusUpId(R.id.lv_english_project_video_listview);
        ztListView.setNextFocusDownId(R.id.lv_english_project_video_listview);
        ((EnglishProjectVideoPresenter) presenter).loadCourses(entityId);//初始化加载课程
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回按钮
            case R.id.iv_english_project_video_back:
                finish();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The back button swaps between its focused and unfocused artwork.
        if (v.getId() == R.id.iv_english_project_video_back) {
            if (hasFocus) {
                Glide.with(EnglishProjectVideoActivity.this).load(R.drawable.payment_english_back_true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(backImage);
            } else {
                Glide.with(EnglishProjectVideoActivity.this).load(R.drawable.payment_english_back_false).diskCacheStrategy(DiskCacheStrategy.RESULT).into(backImage);
            }
        } else if (v.getId() == R.id.lv_english_project_video_listview) {
            if (v != null && v instanceof ListViewTV) {
                // When the list gains focus, its first row is selected and highlighted, and
                // courses and topic info are requested for group 0, so entering the list restarts
                // at the top. With no rows yet, nothing happens.
                if (hasFocus) {
                    ListViewTV lv = (ListViewTV) v;
                    if (lv.getChildCount() > 0) {
                        lv.getChildAt(0).bringToFront();
                        mainUpView.setFocusView(lv.getChildAt(0), lastFocusedView, 1.0f);
                        lv.setSelection(0);
                        lastFocusedView = lv.getChildAt(0);
                        ((EnglishProjectVideoPresenter) presenter).loadCourses(ztGroups.get(0).getZhztinfoid());
                        ((EnglishProjectVideoPresenter) presenter).loadTopicInfo(ztGroups.get(0).getZhztinfoid());
                    }
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter from this view once the activity is destroyed.
        super.onDestroy();
        ((EnglishProjectVideoPresenter) presenter).detach();
    }

    /**
     * 加载页面课程
     */
    @Override
    public void showCourses(List<CourseData.ResultBean> list) {
        // A null or empty reply keeps the courses already shown rather than clearing the grid.
        if (list != null && list.size() > 0) {
            courseList.clear();
            courseList.addAll(list);
            courseAdapter.notifyDataSetChanged();
        }
        // The group list is requested only before any list selection, that is after the first
        // course load, whether or not it brought courses. Later course loads reuse the groups
        // already shown.
        if (selectionCount == 0) {
            //加载默认专题数据
            ((EnglishProjectVideoPresenter) presenter).loadZtGroups(entityId);
        }
    }

    /**
     * 加载专题列表
     */
    @Override
    public void showZtGroups(List<Ztgroup> list) {
        // A null or empty reply keeps the groups already listed.
        if (list != null && list.size() > 0) {
            ztGroups.clear();
            ztGroups.addAll(list);
            ztAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化专题信息
     */
    @Override
    public void showTopicsInfo(TopicsRes res) {
        // Topic info replaces the title and note first taken from the intent extras.
        titleText.setText(res.getTitle());
        noteText.setText(res.getNote());
    }

    //ListView选中项回调
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first call only moves the highlight: selectionCount becomes 1 and nothing is loaded.
        // The next call makes it 2, and then courses and topic info are requested for ztGroups at
        // the given position.
        selectionCount += 1;
        if (view != null) {
            view.bringToFront();
            mainUpView.setFocusView(view, lastFocusedView, 1.0f);

        }

        // Stored even when view is null, so the next highlight move then has no old view.
        lastFocusedView = view;
        if (selectionCount > 1) {//防止打开页面过程中多次加载
            ((EnglishProjectVideoPresenter) presenter).loadCourses(ztGroups.get(position).getZhztinfoid());
            ((EnglishProjectVideoPresenter) presenter).loadTopicInfo(ztGroups.get(position).getZhztinfoid());
        }
    }

    /**
     * With nothing selected, the current courses and highlight stay as they are.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
