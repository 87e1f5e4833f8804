/*
 * Shows a grid of course entries for the topic given by the Config in the launching Intent, and
 * opens VideoAuthActivity for the clicked entry. initData wires the views, loads two images from
 * stored preference strings, binds an empty list to the adapter and asks the presenter to load the
 * Config's entity id. onCourseLoaded then refills that list in place and refreshes the adapter, so
 * the grid and the click handler index the same data. lastFocusedView is shared by every focus
 * handler, so each highlight move starts from the view that held it before.
 */
package com.priritro.appstore.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.VideoAdapter;
import com.priritro.appstore.presenter.CoursePresenter;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.Course;
import com.priritro.appstore.pojo.CourseResultRes;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.GridViewTV;
import com.open.androidtvwidget.view.MainUpView;

import java.util.ArrayList;
import java.util.List;

public class GameSpecialActivity extends BaseOneActivity implements View.OnFocusChangeListener,AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, CoursePresenter.CourseView{

    private GridViewTV gridView;
    private MainUpView upView;
    private ImageView backButton;
    private EffectNoDrawBridge effectBridge;
    /**
     * The view the focus highlight was last placed on, passed as the previous view to
     * setFocusView; null until the first focus event.
     */
    private View lastFocusedView;
    private ImageView backgroundImage, headerImage;
    private TextView titleView;

    private Config config;
    /**
     * Shared by the adapter and onItemClick; onCourseLoaded clears and refills it in place and
     * then notifies the adapter.
     */
    private List<CourseResultRes> resultRes;
    private VideoAdapter adapter;
    /**
     * Set by onCourseLoaded and forwarded whole to the video screen on click.
     */
    private Course course;
    private String linkrule,picture;

    @Override
    public Object createPresenter() {
        return createCoursePresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_game_special;
    }

    public CoursePresenter createCoursePresenter(){
        return new CoursePresenter(this,this);
    }

    @Override
    public void initData() {
        // Both keys fall back to an empty string when nothing is stored; the values are later
        // handed to Glide as image sources.
        linkrule = (String) SharedPrefs.get(GameSpecialActivity.this, "linkrule", "");
        picture = (String)SharedPrefs.get(GameSpecialActivity.this, "picture", "");
        // config stays null when the extra is absent, and then the title is not set and no load is
        // requested.
        if(getIntent()!=null){
            config = (Config)getIntent().getSerializableExtra("config");
        }
        gridView = (GridViewTV) findViewById(R.id.gv_game_special_gridview);
        // Up from the grid and down from the back button link the two, so the D-pad can move
        // between them.
        gridView.setNextFocusUpId(R.id.game_special_back);
        backButton = (ImageView) findViewById(R.id.game_special_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSpecialActivity.this.finish();
            }
        });
        backButton.setNextFocusDownId(R.id.gv_game_special_gridview);
        backButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Swaps the button image for its focused state and moves the highlight onto
                    // it, recording it as the new previous view.
                    loadImage(R.drawable.dldj_back_focus,backButton, DiskCacheStrategy.ALL);
                    upView.setFocusView((View)backButton, lastFocusedView, 1.0f);
                    lastFocusedView = backButton;
                }else{
                    loadImage(R.drawable.dldj_back_default,backButton, DiskCacheStrategy.ALL);
                }
            }
        });
        upView = (MainUpView) findViewById(R.id.mainUpView);
        final EffectNoDrawBridge bridge = new EffectNoDrawBridge();
        upView.setEffectBridge(bridge);
        effectBridge = (EffectNoDrawBridge) upView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        upView.setUpRectResource(R.drawable.white_light_10);//边框素材
        // Insets the border drawable by the w_10 dimension on every side.
        Rect rectF = new Rect(
                (int)getResources().getDimension(R.dimen.w_10),
                (int)getResources().getDimension(R.dimen.w_10),
                (int)getResources().getDimension(R.dimen.w_10),
                (int)getResources().getDimension(R.dimen.w_10));//边框9图(左边,上边,右边,下边)
        upView.setDrawUpRectPadding(rectF);

        // Keeps the highlight drawn above the grid and the other views.
        upView.bringToFront();
        titleView = (TextView) findViewById(R.id.game_special_title);
        backgroundImage = (ImageView) findViewById(R.id.game_special_bg);
        headerImage = (ImageView) findViewById(R.id.iv_game_activity_imageView);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemSelectedListener(this);
        gridView.setOnFocusChangeListener(this);
        // Focus is requested while the adapter is still empty, so onFocusChange finds no children
        // yet; onCourseLoaded requests focus again after data arrives.
        gridView.requestFocus();
        Glide.with(this).load(picture).into(backgroundImage);
        Glide.with(this).load(linkrule).into(headerImage);
        resultRes = new ArrayList<>();
        adapter = new VideoAdapter(this,resultRes);
        gridView.setAdapter(adapter);
        if(config!=null){
            if(!TextUtils.isEmpty(config.getTitle()))
                titleView.setText(config.getTitle());
            ((CoursePresenter) presenter).loadCourse(config.getEntityId());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes resultRes in the order the adapter shows it, so position 2 sends the
        // third entry's source id, grade, free flag and id.
        view.requestFocus();
        Intent intent = new Intent(this,VideoAuthActivity.class);
        intent.putExtra("course_play_video_id",resultRes.get(position).getSourceid());
        intent.putExtra("course_play_grade_id",resultRes.get(position).getGrade());
        intent.putExtra("play_video_list_course",config.getEntityId());
        intent.putExtra("orderFrom","topicsPage");
        intent.putExtra("position",position);
        intent.putExtra("course",course);
        intent.putExtra("zt_type","");
        intent.putExtra("is_free",resultRes.get(position).getIs_free());
        intent.putExtra("list_id",resultRes.get(position).getId());
        intent.putExtra("grade_name", config.getTitle()); //赋值课程名称
        startActivity(intent);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // view can be null when the selection changes without a laid-out child, so the highlight
        // is only moved for a real view.
        if (view != null) {
            upView.setFocusView(view, lastFocusedView, 1.0f);
            lastFocusedView = view;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each time the grid gains focus, the highlight and selection return to the first cell,
        // whichever cell was selected before.
        if(v!=null && v instanceof GridViewTV && hasFocus){
            GridViewTV gv = (GridViewTV) v;
            if(gv.getChildCount()>0){
                upView.setFocusView(gv.getChildAt(0), lastFocusedView, 1.0f);
                gv.setSelection(0);
                lastFocusedView = gv.getChildAt(0);
                if (hasFocus) {
                    // A second setSelection(0) is posted to the front of the UI thread's queue, so
                    // it runs before other messages already waiting there.
                    new Handler().postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            gridView.setSelection(0);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onCourseLoaded(Course course, String zhztinfoid) {
        this.course = course;
        resultRes.clear();
        // Uses the same list instance rather than a new one, because the adapter was built with
        // this reference.
        resultRes.addAll(course.getResultRes());
        adapter.notifyDataSetChanged();
        // After one second, when the new cells can be laid out, the grid asks for focus so
        // onFocusChange can place the highlight on the first cell.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gridView.requestFocus();
            }
        },1000);
    }
}
