/*
 * Builds a TV screen with a row of config buttons, a column of course buttons, a lesson grid, a
 * looping background video and four category tiles that open overlay panels. initData reads launch
 * extras and stored prefs, binds views and listeners, then asks the presenter for classes and
 * configs. The presenter is built with this activity as its PresenterCallback and hands data back
 * through the callback methods. Focus drives most state: focusing a config button records it,
 * switches the tile mode and calls presenter.selectConfig, and focusing a course button refills
 * the lesson list behind the grid. skinId and paymentEnded feed isVip, which picks VIP or normal
 * artwork, and a registered broadcast receiver updates both and repaints through refreshSkin and
 * refreshTheme.
 */
package com.priritro.appstore.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.LessonGridAdapter;
import com.priritro.appstore.presenter.InternationalClassPresenter;
import com.priritro.appstore.manager.view.CustomVideoView;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.InternationalClassEntity;
import com.priritro.appstore.pojo.InternationalVideoEntity;
import com.priritro.appstore.pojo.OttAdApkVO;
import com.priritro.appstore.pojo.SkinEntity;
import com.priritro.appstore.utils.AppManager;
import com.priritro.appstore.utils.SkinManager;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.activity.PaymentFamousDoctorActivity;
import com.priritro.payment.activity.PaymentGjb_V2_Activity;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.payment.activity.PaymentPolymerizeActivity;
import com.priritro.payment.activity.PaymentQyktActivity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.manager.broadcast.PaymentManager;
import com.priritro.sdk.api.ApiConstants;
import com.open.androidtvwidget.view.GridViewTV;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presenter, session, loadImage, releaseResources and ScreenScale used below are not declared
 * in this class and come from BaseOneActivity or its imports.
 */
public class InternationalClassActivity extends BaseOneActivity<InternationalClassPresenter> implements InternationalClassPresenter.PresenterCallback {
    /**
     * One button per config, built in showConfigs after filtering, so index i here matches
     * configs.get(i) everywhere else.
     */
    private RadioButton[] configButtons; //设置配置RadioButton
    /**
     * Rebuilt on every class list and null until the first one arrives, which is why refreshTheme
     * checks it for null.
     */
    private RadioButton[] courseButtons;
    /**
     * Index of the config button that last gained focus, or -1 before any has; used to put that
     * button back to its default image when another gains focus.
     */
    private int selectedConfigIndex = -1;
    /**
     * Index of the focused config; starts at 0, so focusing button 0 first plays no layout
     * animation, and course buttons use position + 2184 as their up target.
     */
    private int position;
    private int lastIndex = -1;
    /**
     * Read from the "pEndTime" extra, defaulting to false, and flipped by broadcast type 2; isVip
     * is true only while it is false.
     */
    public boolean paymentEnded = false;//false:会员，true:非会员
    /**
     * Raw "gradePosition" extra; parsed once into gradeIndex.
     */
    private String gradePositionText = "";
    /**
     * Stays -1 when the extra is missing; chooses which config button gets first focus and whether
     * VIP classes are requested.
     */
    private int gradeIndex = -1;
    /**
     * Key of the last ordinary panel opened ("song", "article", "word" or "story"); close and back
     * use it to give focus back to the tile that opened it.
     */
    private String currentCategory = "";
    private RadioGroup configGroup, courseGroup;
    private ImageView backgroundImage, serviceImage;
    private ImageView userImage;
    private ImageView extraImageOne, extraImageTwo;
    private ViewPager contentPager;
    private List<Fragment> fragments;
    private RelativeLayout rootLayout;
    private CustomVideoView videoView;
    private TextView pageNumberText;
    private ImageView dayImage;
    private LinearLayout exhibitionLayout;
    private List<Config> configs;
    /**
     * Class list last shown; CourseFocusListener indexes it with the same number as the course
     * button.
     */
    private List<InternationalClassEntity> result;
    /**
     * The same list object is given to LessonGridAdapter, so it is always cleared and refilled in
     * place and never replaced.
     */
    private List<InternationalClassEntity.ZhztListBean> lessons;
    private LessonGridAdapter lessonAdapter;
    private GridViewTV lessonGrid;
    private ImageView topImage, bottomImage;
    private ImageView categoryOneImage, categoryTwoImage, categoryThreeImage, categoryFourImage;
    /**
     * True while the focused config is one of two entity ids; then tiles one and two open the
     * scratch and C panels and tiles three and four only show a toast.
     */
    private boolean isType = false;

    private SkinVipReceiver paymentReceiver;

    private LinearLayout classCLayout, ordinaryLayout, scratchLayout;
    private ImageView lockImage;
    private ImageView classCImageOne, classCImageTwo, classCImageFalse, classCBuyImage, classCBreakImage;
    private LinearLayout classCLinear;
    private TextView classCCodeText, classCNumberText, classCPasswordText;
    /**
     * Re-read from the "gjb_is_c" pref on every C panel open, so a change stored elsewhere shows
     * the next time the panel opens.
     */
    private boolean classCUnlocked = false;
    private ImageView scratchImageOne, scratchImageTwo, scratchBreakImage;
    private ImageView codeImage, ordinaryImageOne, ordinaryImageTwo, ordinaryBreakImage, ordinaryTipsImage;
    /**
     * Null until onVideoEntityLoaded; while null, the ordinary panel opens without loading its QR
     * code or guide pictures.
     */
    private InternationalVideoEntity videoEntity;
    private String phone;
    /**
     * Lets item-selected events move the adapter highlight only while the grid itself has focus.
     */
    private boolean lessonGridFocused = false;
    /**
     * Built once in initData and attached to the root layout whenever focus moves to a different
     * config.
     */
    private LayoutAnimationController layoutAnimation;
    /**
     * From the "uCode" pref, defaulting to ""; shown in the C panel and passed on to the ad and
     * payment screens.
     */
    private String uCode;
    private Button educationButton;//教育中心按钮
    /**
     * Set just before FinishActivity is started with request code 1.
     */
    private boolean finishPending;


    /**
     * Both constructor arguments are this activity, which is also the PresenterCallback whose
     * methods receive the loaded data.
     */
    @Override
    public InternationalClassPresenter createPresenter() {
        return new InternationalClassPresenter(this, this);
    }

    /**
     * 切换皮肤
     */
    public String skinId;

    /**
     * 网络请求，换肤地址
     */
    public String apkTypeAll;

    /**
     * 当前皮肤配置
     */
    public SkinEntity skinEntity;
    /**
     * index背景网络url
     */
    public String indexSkinName;
    /**
     * 底部导航栏
     */
    public String navigationSkinName;

    /**
     * Entity id of the focused config; a lesson click sends isMsg true only when it equals
     * "v1_gjb_tl_xx".
     */
    private String currentConfigId="";
    @Override
    public int getLayoutId() {
        return R.layout.activity_international_class;
    }

    /**
     * Setup runs in a fixed order: register the receiver, read prefs and skin, read extras, bind
     * views and listeners, build the adapter, and only then start the presenter loads, so the
     * callbacks find every view and list ready.
     */
    @Override
    public void initData() {
        AppManager.getInstance().addActivity(this);
        paymentReceiver = new SkinVipReceiver();
        // The receiver handles skin changes (type 1) and membership days (type 2); it is
        // unregistered in onDestroy.
        PaymentManager.getInstance().registerReceiver(this, paymentReceiver, "policy");

        // SharedPrefs.get returns Object, so each value is cast to the type of its default.
        uCode = (String) SharedPrefs.get(this, "uCode", "");
        apkTypeAll = (String) SharedPrefs.get(this, "apk_type_all", "");
        // isVip calls skinId.contains, so skinId is read here, before the first isVip call a few
        // lines down.
        skinId = SkinManager.getInstance(getApplicationContext()).getSkinId();
        skinEntity = SkinManager.getInstance(getApplicationContext()).getSkinEntity(skinId);
        // Without a matching skin entity, navigationSkinName and indexSkinName stay null.
        if (skinEntity != null){
            navigationSkinName = skinEntity.getNavigation_gjb();
            indexSkinName = skinEntity.getIndex_gjb();
        }

        if (getIntent() != null) {
            // With the extra missing, paymentEnded stays false and gradePositionText becomes null,
            // which the isEmpty check below handles.
            paymentEnded = getIntent().getBooleanExtra("pEndTime", false);
            gradePositionText = getIntent().getStringExtra("gradePosition");
        }
        // gradeIndex stays -1 when the extra is missing or empty.
        if (!TextUtils.isEmpty(gradePositionText) && !"".equals(gradePositionText)){
            gradeIndex = Integer.parseInt(gradePositionText);
        }
        // Grades 6 and above fall back to 0; for example "7" gives 0, and then the first config
        // button gets focus.
        if (gradeIndex >= 6){
            gradeIndex = 0;
        }

        configGroup = (RadioGroup) findViewById(R.id.rg_international_activity_title);
        backgroundImage = (ImageView) findViewById(R.id.international_iv);
        userImage = (ImageView) findViewById(R.id.international_user_iv);
        videoView = (CustomVideoView) findViewById(R.id.internartional_video);
        serviceImage = (ImageView) findViewById(R.id.internartional_service);
        // The unfocused user icon is chosen here; the focus listener below swaps between the
        // focused and unfocused pictures of the same VIP or normal set.
        if (isVip()) {
            loadImage(userImage, R.drawable.international_user_vip_false);
        } else {
            loadImage(userImage, R.drawable.international_user_false);
        }
        userImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (isVip()) {
                        loadImage(userImage, R.drawable.international_user_vip_true);
                    } else {
                        loadImage(userImage, R.drawable.international_user_true);
                    }
                } else {
                    if (isVip()) {
                        loadImage(userImage, R.drawable.international_user_vip_false);
                    } else {
                        loadImage(userImage, R.drawable.international_user_false);
                    }
                }
            }
        });
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user screen gets the membership flag as "isAuth" and the current background
                // URL, which stays null until showConfigs has run.
                startActivity(new Intent(InternationalClassActivity.this, InternationalClassUserActivity.class).putExtra("isAuth",paymentEnded).putExtra("bg",bg_picture));
            }
        });
        contentPager = (ViewPager) findViewById(R.id.internartional_vp);
        // Pressing left from the pager lands on the first category tile.
        contentPager.setNextFocusLeftId(R.id.international_iv_a);
        rootLayout = (RelativeLayout) findViewById(R.id.international_relative);
        dayImage = (ImageView) findViewById(R.id.internartional_day);
        exhibitionLayout = (LinearLayout) findViewById(R.id.internartional_linear);
        categoryOneImage = (ImageView) findViewById(R.id.international_iv_a);
        categoryTwoImage = (ImageView) findViewById(R.id.international_iv_b);
        categoryThreeImage = (ImageView) findViewById(R.id.international_iv_c);
        categoryFourImage = (ImageView) findViewById(R.id.international_iv_d);
        topImage = (ImageView) findViewById(R.id.top_image);
        // topImage only relays focus: config buttons point down to top_image, and on arrival it
        // passes focus to the first course button, or to the empty group when no classes are shown
        // yet.
        topImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // courseGroup is bound further down, but this runs only on a later focus
                    // event; a child count above zero means courseButtons was filled too, since
                    // showCourseList builds both together.
                    if (courseGroup.getChildCount() > 0) {
                        courseButtons[0].requestFocus();
                    } else {
                        courseGroup.requestFocus();
                    }
                }
            }
        });
        bottomImage = (ImageView) findViewById(R.id.bottom_iamge);
        // Must come after the four tiles are bound above, since it sets their click listeners.
        initCategoryClicks();
        pageNumberText = (TextView) findViewById(R.id.international_text);
        courseGroup = (RadioGroup) findViewById(R.id.rg_courselist_title);
        // refreshTheme repeats this same VIP or normal choice when the skin or membership changes,
        // so edits here should be mirrored there.
        if (isVip()) {
            courseGroup.setBackgroundResource(R.drawable.activity_international_group_backgroup_vip);
            exhibitionLayout.setBackgroundResource(R.drawable.activity_international_exhibition_vip);
            dayImage.setImageResource(R.drawable.international_day_fivemin_vip);
            topImage.setImageResource(R.drawable.international_top_vip);
            bottomImage.setImageResource(R.drawable.international_bottom_vip);

        } else {
            courseGroup.setBackgroundResource(R.drawable.activity_international_group_backgroup);
            exhibitionLayout.setBackgroundResource(R.drawable.activity_international_exhibition);
            dayImage.setImageResource(R.drawable.international_day_fivemin);
            topImage.setImageResource(R.drawable.international_top);
            bottomImage.setImageResource(R.drawable.international_bottom);

        }
        // Binds the scratch, C-class and ordinary overlay panels and their close and buy buttons.
        initClassViews();
        result = new ArrayList<>();
        lessons = new ArrayList<>();
        lessonGrid = (GridViewTV) findViewById(R.id.gv_international_gridview);
        // The adapter keeps this exact list; later updates mutate it and then call
        // notifyDataSetChanged.
        lessonAdapter = new LessonGridAdapter(this, lessons);
        lessonGrid.setAdapter(lessonAdapter);
        lessonGrid.setNextFocusLeftId(R.id.international_iv_a);
        lessonGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null view or an unfocused grid is ignored, so selection changes made while the
                // grid is not focused never move the highlight.
                if (view != null && lessonGridFocused) {
                    lessonAdapter.setSelectedPosition(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        lessonGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lessonGridFocused = true;
                    // postAtFrontOfQueue runs the reset ahead of messages already queued on the
                    // presenter's handler; gaining focus highlights item 0 and losing it sets -1,
                    // which clears the highlight.
                    presenter.handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            lessonGrid.setSelection(0);
                            lessonAdapter.setSelectedPosition(0);
                        }
                    });
                } else {
                    lessonGridFocused = false;
                    presenter.handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            lessonGrid.setSelection(-1);
                            lessonAdapter.setSelectedPosition(-1);
                        }
                    });
                }
            }

        });
        lessonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only lessons under the "v1_gjb_tl_xx" config are sent with isMsg true.
                boolean b = "v1_gjb_tl_xx".equals(currentConfigId);

                Intent intent = new Intent(InternationalClassActivity.this,VideoAuthActivity.class);
                // The position indexes lessons, the list the adapter shows, so each extra comes
                // from the clicked cell's lesson.
                intent.putExtra("course_play_video_id", lessons.get(position).getSourceid());
                intent.putExtra("course_play_grade_id", lessons.get(position).getGrade());
                intent.putExtra("is_free", lessons.get(position).getIs_free());
                intent.putExtra("list_id", lessons.get(position).getId());
                intent.putExtra("grade_name", lessons.get(position).getTitle());
                intent.putExtra("play_video_list_course", lessons.get(position).getZhztinfoid());
                intent.putExtra("isMsg", b);
                startActivity(intent);

            }
        });

        // Children of the root layout slide in from the left in random order.
        layoutAnimation = new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.in_from_left));
        layoutAnimation.setOrder(LayoutAnimationController.ORDER_RANDOM);

        // The education center button is shown only when the package name ends with "xxtbkt"; in
        // other packages educationButton stays null.
        if (getPackageName().endsWith("xxtbkt")){
            initEducationCenterButton();
        }

        // VIP classes are requested only when gradeIndex is below 1 and paymentEnded is true; for
        // example gradeIndex -1 with paymentEnded true calls loadVipClasses, and gradeIndex 3
        // always calls loadClasses.
        if (gradeIndex < 1) {
            if (paymentEnded) {
                presenter.loadVipClasses();
            } else {
                presenter.loadClasses();
            }
        } else {
            presenter.loadClasses();
        }
        // The config buttons are built later, when the presenter answers through onConfigsLoaded.
        presenter.loadConfigs();

    }


    /**
     * Makes the button visible and swaps its remote default and focus pictures by focus and VIP
     * state, with the disk cache off, so each swap fetches the picture again.
     */
    private void initEducationCenterButton() {
        educationButton = (Button) findViewById(R.id.btn_education_center);
        educationButton.setVisibility(View.VISIBLE);
        if (isVip()) {
            loadImage("http://files.example/upload/pics/ott_v2/v1_ott_gjb/btn_education_center_default_vip_gjb.png", educationButton, DiskCacheStrategy.NONE, true);
        } else {
            loadImage("http://files.example/upload/pics/ott_v2/v1_ott_gjb/btn_education_center_default_gjb.png", educationButton, DiskCacheStrategy.NONE, true);
        }
        educationButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (isVip()) {
                        loadImage("http://files.example/upload/pics/ott_v2/v1_ott_gjb/btn_education_center_focus_vip_gjb.png", educationButton, DiskCacheStrategy.NONE, true);
                    } else {
                        loadImage("http://files.example/upload/pics/ott_v2/v1_ott_gjb/btn_education_center_focus_gjb.png", educationButton, DiskCacheStrategy.NONE, true);
                    }
                } else {
                    if (isVip()) {
                        loadImage("http://files.example/upload/pics/ott_v2/v1_ott_gjb/btn_education_center_default_vip_gjb.png", educationButton, DiskCacheStrategy.NONE, true);
                    } else {
                        loadImage("http://files.example/upload/pics/ott_v2/v1_ott_gjb/btn_education_center_default_gjb.png", educationButton, DiskCacheStrategy.NONE, true);
                    }
                }
            }
        });
        educationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProvidedClassroom();
            }
        });
    }

    /**
     * 打开课堂页面
     */
    private void openProvidedClassroom() {
        // The classroom screen gets the presenter's apkType and channelType, the same two values
        // the payment screens receive.
        Intent intent = new Intent(this, ProvidedClassroomActivity.class);
        intent.putExtra("apkType", presenter.apkType);
        intent.putExtra("channelType", presenter.channelType);
        startActivity(intent);
    }

    /**
     * Each panel pins d-pad focus inside itself: the scratch and ordinary close buttons point all
     * four directions back to themselves, and in the C panel buy and close lead only to each
     * other.
     */
    private void initClassViews() {
        classCLayout = (LinearLayout) findViewById(R.id.international_class_c);
        ordinaryLayout = (LinearLayout) findViewById(R.id.international_class_ordinary);
        scratchLayout = (LinearLayout) findViewById(R.id.international_class_scratch);

        lockImage = (ImageView) findViewById(R.id.international_lock_image);
        classCImageOne = (ImageView) findViewById(R.id.international_class_c_image_one);
        classCImageTwo = (ImageView) findViewById(R.id.international_class_c_image_two);
        classCImageFalse = (ImageView) findViewById(R.id.international_class_c_image_false);
        classCBuyImage = (ImageView) findViewById(R.id.international_class_c_buy);
        // From buy, up, down and left stay on buy and right moves to close; from close, left
        // returns to buy.
        classCBuyImage.setNextFocusDownId(R.id.international_class_c_buy);
        classCBuyImage.setNextFocusUpId(R.id.international_class_c_buy);
        classCBuyImage.setNextFocusLeftId(R.id.international_class_c_buy);
        classCBuyImage.setNextFocusRightId(R.id.international_class_c_break);
        classCBreakImage = (ImageView) findViewById(R.id.international_class_c_break);
        classCBreakImage.setNextFocusDownId(R.id.international_class_c_break);
        classCBreakImage.setNextFocusUpId(R.id.international_class_c_break);
        classCBreakImage.setNextFocusLeftId(R.id.international_class_c_buy);
        classCBreakImage.setNextFocusRightId(R.id.international_class_c_break);
        classCLinear = (LinearLayout) findViewById(R.id.international_class_c_linear);
        classCCodeText = (TextView) findViewById(R.id.international_class_c_code_text);
        classCNumberText = (TextView) findViewById(R.id.international_class_c_number);
        classCPasswordText = (TextView) findViewById(R.id.international_class_c_password);

        // Closing the C panel gives focus back to tile two, the tile that opens it.
        classCBreakImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classCLayout.setVisibility(View.GONE);
                categoryTwoImage.requestFocus();
            }
        });

        // Buy starts the payment screen that openPayment chooses.
        classCBuyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPayment();
            }
        });

        scratchImageOne = (ImageView) findViewById(R.id.international_class_scratch_iamge_one);
        scratchImageTwo = (ImageView) findViewById(R.id.international_class_scratch_iamge_two);
        scratchBreakImage = (ImageView) findViewById(R.id.international_class_scratch_break);
        scratchBreakImage.setNextFocusRightId(R.id.international_class_scratch_break);
        scratchBreakImage.setNextFocusLeftId(R.id.international_class_scratch_break);
        scratchBreakImage.setNextFocusUpId(R.id.international_class_scratch_break);
        scratchBreakImage.setNextFocusDownId(R.id.international_class_scratch_break);
        // Closing the scratch panel gives focus back to tile one, the tile that opens it.
        scratchBreakImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scratchLayout.setVisibility(View.GONE);
                categoryOneImage.requestFocus();
            }
        });

        ordinaryTipsImage = (ImageView) findViewById(R.id.international_class_ordinary_tips);
        codeImage = (ImageView) findViewById(R.id.international_class_code_image);
        ordinaryImageOne = (ImageView) findViewById(R.id.international_class_ordinary_one);
        ordinaryImageTwo = (ImageView) findViewById(R.id.international_class_ordinary_two);
        ordinaryBreakImage = (ImageView) findViewById(R.id.international_class_ordinary_break);
        ordinaryBreakImage.setNextFocusRightId(R.id.international_class_ordinary_break);
        ordinaryBreakImage.setNextFocusLeftId(R.id.international_class_ordinary_break);
        ordinaryBreakImage.setNextFocusUpId(R.id.international_class_ordinary_break);
        ordinaryBreakImage.setNextFocusDownId(R.id.international_class_ordinary_break);
        ordinaryBreakImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ordinaryLayout.setVisibility(View.GONE);
                // Focus goes back to the tile whose click opened this category: song to one,
                // article to two, word to three, story to four; any other value leaves focus where
                // it lands.
                switch (currentCategory) {
                    case "song":
                        categoryOneImage.requestFocus();
                        break;
                    case "word":
                        categoryThreeImage.requestFocus();
                        break;
                    case "article":
                        categoryTwoImage.requestFocus();
                        break;
                    case "story":
                        categoryFourImage.requestFocus();
                        break;
                }

            }
        });

    }

    /**
     * In VIP mode every config's three button URLs and its picture are first replaced by skin
     * URLs, then the first config sets the background, the list may be filtered, and one radio
     * button is built per remaining config. The list must not be empty, since get(0) on an empty
     * list throws IndexOutOfBoundsException.
     */
    private void showConfigs(List<Config> configs) {
        if (isVip()) {
            for (int i = 0; i < configs.size(); i++) {
                // Button i + 1 gets states 1, 2 and 3 for default, current and focused; for
                // example a navigation name "nav" gives "nav11.png", "nav12.png" and "nav13.png"
                // for the first button.
                configs.get(i).setBtn_default(buildSkinUrl(i + 1, 1, navigationSkinName));
                configs.get(i).setBtn_current(buildSkinUrl(i + 1, 2, navigationSkinName));
                configs.get(i).setBtn_focused(buildSkinUrl(i + 1, 3, navigationSkinName));
                configs.get(i).setPicture("https://skins.example/upload/pics/ott_v2/skin/" + apkTypeAll + "/" + indexSkinName);
            }
        }
        // The field shares the caller's list, so the removal below changes this.configs too.
        this.configs = configs;
        // The background is taken before the filtering below, so it comes from the first config
        // even when that config is later removed.
        bg_picture = configs.get(0).getPicture();
        loadImage(backgroundImage, configs.get(0).getPicture());
        int width;
        // Packages ending with "xxtbkt" get a fixed logo, 140-wide buttons and no "v1_gjb_tl_xx"
        // config; all others get 160-wide buttons and the first config's linkrule picture as logo.
        if (getPackageName().endsWith("xxtbkt")){
            if (isVip()){
                loadImage(serviceImage, "http://files.example/upload/pics/ott_v2/menu_bg/v1_ott_gjb/logo_hdkt_gjb_vip.png");
            }else {
                loadImage(serviceImage, "http://files.example/upload/pics/ott_v2/menu_bg/v1_ott_gjb/logo_hdkt_gjb.png");
            }
            width = (int) getResources().getDimension(R.dimen.w_140);
            // Iterator.remove deletes during the loop without a ConcurrentModificationException,
            // which a plain list remove inside a for-each would raise.
            Iterator<Config> it = configs.iterator();
            while (it.hasNext()){
                Config x = it.next();
                if ("v1_gjb_tl_xx".equals(x.getEntityId())){
                    it.remove();
                }
            }
        }else {
            width = (int) getResources().getDimension(R.dimen.w_160);
            loadImage(serviceImage, configs.get(0).getLinkrule());
        }

        // Sized after the filtering, so button indexes match the filtered configs.
        configButtons = new RadioButton[configs.size()];
        for (int i = 0; i < configs.size(); i++) {
            // Inflated with no parent, which is why layout params are set by hand below.
            configButtons[i] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button_baobei_user, null);
            loadImage(configButtons[i], configs.get(i).getBtn_default());
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(width, (int) getResources().getDimension(R.dimen.h_120));
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.w_10), 0, 0, 0);
            configButtons[i].setLayoutParams(layoutParams);
            //配置按钮 id 从 2184 起，课程按钮向上焦点依此定位
            configButtons[i].setId(i + 2184);
            // Each listener keeps its own index, which it uses for both configs and configButtons.
            configButtons[i].setOnFocusChangeListener(new ConfigFocusListener(i));
            // Moving down from any config button reaches top_image, which forwards focus into the
            // course list.
            configButtons[i].setNextFocusDownId(R.id.top_image);
            configGroup.addView(configButtons[i]);
        }
        // Focus lands on the button for the incoming grade, or on the first button when there is
        // no button for that grade.
        if (gradeIndex < 1 || gradeIndex >= configButtons.length) {
            configButtons[0].requestFocus();
        } else {
            // For example gradeIndex 3 with five buttons focuses the fourth button, which fires
            // its ConfigFocusListener and loads that config.
            configButtons[gradeIndex + 0].requestFocus();
        }
    }

    /**
     * The isType flag set by the focused config decides what each tile opens; with isType false
     * all four tiles open the ordinary panel with their own category key.
     */
    private void initCategoryClicks() {
        categoryOneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isType) {
                    showSection(0, "");
                } else {
                    showSection(2, "song");
                }
            }


        });
        categoryTwoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isType) {
                    showSection(1, "");
                } else {
                    showSection(2, "article");
                }
            }
        });
        categoryThreeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isType) {
                    Toast.makeText(InternationalClassActivity.this, "敬请期待~", Toast.LENGTH_SHORT).show();
                } else {
                    showSection(2, "word");
                }
            }
        });
        categoryFourImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isType) {
                    Toast.makeText(InternationalClassActivity.this, "敬请期待~", Toast.LENGTH_SHORT).show();
                } else {
                    showSection(2, "story");
                }
            }
        });
    }

    /**
     * i picks the panel: 0 scratch, 1 C class, 2 ordinary with a category. The chosen panel is
     * shown, the other two are hidden and focus moves to its first button; any other i changes
     * nothing.
     */
    private void showSection(int i, String category) {
        if (i == 0) {
            scratchLayout.setVisibility(View.VISIBLE);
            classCLayout.setVisibility(View.GONE);
            ordinaryLayout.setVisibility(View.GONE);
            // The close button is focused at once, and its pinned focus keeps the d-pad inside the
            // panel.
            scratchBreakImage.requestFocus();
            //刮刮卡图
            loadImage("http://files.example/upload/pics/ott_v2/gjb/scratch_one.png", scratchImageOne, DiskCacheStrategy.NONE);
            loadImage("http://files.example/upload/pics/ott_v2/gjb/scratch_two.png", scratchImageTwo, DiskCacheStrategy.NONE);

        }
        if (i == 1) {
            // Both values are read fresh on each open.
            classCUnlocked = (boolean) SharedPrefs.get(InternationalClassActivity.this, "gjb_is_c", false);
            phone = (String) SharedPrefs.get(InternationalClassActivity.this, "phoneNumber", "");

            scratchLayout.setVisibility(View.GONE);
            classCLayout.setVisibility(View.VISIBLE);
            ordinaryLayout.setVisibility(View.GONE);
            classCBuyImage.requestFocus();
            //C级课图
            loadImage("http://files.example/upload/pics/ott_v2/gjb/c_one.png", classCImageOne, DiskCacheStrategy.NONE);
            loadImage("http://files.example/upload/pics/ott_v2/gjb/c_two.png", classCImageTwo, DiskCacheStrategy.NONE);
            // When unlocked, the lock shows open and the login row shows uCode as code and the
            // stored phone as number, or uCode again when no phone is stored.
            if (classCUnlocked) {
                lockImage.setImageDrawable(getResources().getDrawable(R.drawable.international_lock_true));
                classCLinear.setVisibility(View.VISIBLE);
                classCImageFalse.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(uCode)) {
                    classCCodeText.setText(uCode);
                }
                if (!TextUtils.isEmpty(phone)) {
                    classCNumberText.setText(phone);
                } else {
                    classCNumberText.setText(uCode);
                }
                // The password shown is the last seven characters of uCode. For example,
                // "AB12345678" shows "2345678". A shorter uCode is shown whole.
                String substring = uCode.length() > 7 ? uCode.substring(uCode.length() - 7) : uCode;
                classCPasswordText.setText(substring);
            } else {
                // When locked, the login row is hidden and the locked picture is shown in its
                // place.
                lockImage.setImageDrawable(getResources().getDrawable(R.drawable.international_lock_false));
                classCLinear.setVisibility(View.GONE);
                classCImageFalse.setVisibility(View.VISIBLE);
            }

        }
        if (i == 2) {
            // Stored before the panel shows so close and back know which tile to refocus.
            currentCategory = category;
            scratchLayout.setVisibility(View.GONE);
            classCLayout.setVisibility(View.GONE);
            ordinaryLayout.setVisibility(View.VISIBLE);
            ordinaryBreakImage.requestFocus();
            //二维码、引导图
            if (videoEntity != null) {
                // Every entry whose title equals the category starts loads into the same three
                // views.
                for (InternationalVideoEntity.MiniprogramPojoBean miniprogramPojoBean : videoEntity.getMiniprogramPojo()) {
                    if (category.equals(miniprogramPojoBean.getTitle())) {
                        loadImage(miniprogramPojoBean.getQrcodeUrl(), codeImage, DiskCacheStrategy.NONE, true);
                        loadImage(miniprogramPojoBean.getPicUrl1(), ordinaryImageOne, DiskCacheStrategy.NONE, true);
                        loadImage(miniprogramPojoBean.getPicUrl2(), ordinaryImageTwo, DiskCacheStrategy.NONE, true);
                    }
                }
            }

            // The tip is a packaged drawable per category; an unknown category leaves the previous
            // tip picture in place.
            switch (category) {
                case "song":
                    loadImage(ordinaryTipsImage, R.drawable.international_class_song_tips);
                    break;
                case "article":
                    loadImage(ordinaryTipsImage, R.drawable.international_class_article_tips);
                    break;
                case "word":
                    loadImage(ordinaryTipsImage, R.drawable.international_class_word_tips);
                    break;
                case "story":
                    loadImage(ordinaryTipsImage, R.drawable.international_class_story_tips);
                    break;
                default:
                    break;
            }
            ordinaryBreakImage.requestFocus();
        }
    }


    /**
     * Stores the mode and sets the four tile pictures for the VIP or normal set, plus the tiles'
     * focus targets. refreshTheme repeats this logic, so both places must change together.
     */
    private void setTypeIcons(boolean isType) {
        this.isType = isType;
        if (isVip()) {
            if (isType) {
                categoryOneImage.setImageDrawable(getResources().getDrawable(R.drawable.international_scratch_vip));   //刮刮卡
                categoryTwoImage.setImageDrawable(getResources().getDrawable(R.drawable.international_c_vip));   //c级课
                categoryThreeImage.setImageDrawable(getResources().getDrawable(R.drawable.international_expectation_false));   //期待
                categoryFourImage.setImageDrawable(getResources().getDrawable(R.drawable.international_expectation_false));   //期待
                categoryOneImage.setNextFocusUpId(R.id.top_image);
                categoryTwoImage.setNextFocusUpId(R.id.top_image);
                // In type mode tiles three and four are placeholders, so right from tile two jumps
                // to top_image instead of tile three.
                categoryTwoImage.setNextFocusRightId(R.id.top_image);
            } else {
                categoryOneImage.setImageDrawable(getResources().getDrawable(R.drawable.international_children_vip));
                categoryTwoImage.setImageDrawable(getResources().getDrawable(R.drawable.international_article_vip));
                categoryThreeImage.setImageDrawable(getResources().getDrawable(R.drawable.international_word_vip));
                categoryFourImage.setImageDrawable(getResources().getDrawable(R.drawable.international_picture_vip));
                categoryOneImage.setNextFocusUpId(R.id.top_image);
                categoryTwoImage.setNextFocusUpId(R.id.top_image);
                categoryThreeImage.setNextFocusUpId(R.id.top_image);
                categoryFourImage.setNextFocusUpId(R.id.top_image);
                categoryTwoImage.setNextFocusRightId(R.id.international_iv_c);
            }
        } else {
            if (isType) {
                categoryOneImage.setImageDrawable(getResources().getDrawable(R.drawable.international_scratch));   //刮刮卡
                categoryTwoImage.setImageDrawable(getResources().getDrawable(R.drawable.international_c));   //c级课
                categoryThreeImage.setImageDrawable(getResources().getDrawable(R.drawable.international_expectation_false));   //期待
                categoryFourImage.setImageDrawable(getResources().getDrawable(R.drawable.international_expectation_false));   //期待
                categoryOneImage.setNextFocusUpId(R.id.top_image);
                categoryTwoImage.setNextFocusUpId(R.id.top_image);
                categoryTwoImage.setNextFocusRightId(R.id.top_image);
            } else {
                categoryOneImage.setImageDrawable(getResources().getDrawable(R.drawable.international_children));
                categoryTwoImage.setImageDrawable(getResources().getDrawable(R.drawable.international_article));
                categoryThreeImage.setImageDrawable(getResources().getDrawable(R.drawable.international_word));
                categoryFourImage.setImageDrawable(getResources().getDrawable(R.drawable.international_picture));
                categoryOneImage.setNextFocusUpId(R.id.top_image);
                categoryTwoImage.setNextFocusUpId(R.id.top_image);
                categoryThreeImage.setNextFocusUpId(R.id.top_image);
                categoryFourImage.setNextFocusUpId(R.id.top_image);
                categoryTwoImage.setNextFocusRightId(R.id.international_iv_c);
            }
        }

    }


    /**
     * The presenter's config list goes straight to showConfigs, which builds the buttons.
     */
    @Override
    public void onConfigsLoaded(List<Config> configs) {
        showConfigs(configs);
    }

    /**
     * Plays the URL in the background video view and restarts it from 0 each time it completes, so
     * it loops.
     */
    @Override
    public void playVideo(String url) {
        Uri uri = Uri.parse(url);
        MediaController mediaController = new MediaController(this);
        mediaController.setVisibility(View.INVISIBLE);
        videoView.setVideoURI(uri);
        // Keeps the video view from holding d-pad focus.
        videoView.clearFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });
        // On completion the clip is rewound and started again if it is not already playing.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (!videoView.isPlaying()) {
                    videoView.seekTo(0);
                    videoView.start();
                }

            }
        });

        // Returning true marks the error as handled, so the completion listener is not called and
        // the clip does not restart.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.stopPlayback();
                return true;
            }
        });
        if (!videoView.isPlaying()) {
            videoView.start();
        }

    }

    /**
     * A null or empty string does nothing; otherwise, when the JSON has an "ottAdApk" field, its
     * ad picture, button picture and video are passed with uCode to ActivityActivityPop.
     */
    @Override
    public void handleAdJson(String t) {
        if (!TextUtils.isEmpty(t)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(t);
                boolean isReturn = false;
                String adPic = null;
                String btnPic = null;
                String adVideo = null;
                if (obj.has("ottAdApk")) {
                    // The field is read as a string and mapped to OttAdApkVO by JsonUtil.
                    OttAdApkVO ottAdApkVO = JsonUtil.fromJson(
                            obj.getString("ottAdApk"), OttAdApkVO.class);
                    adPic = ottAdApkVO.getAd_picture();
                    btnPic = ottAdApkVO.getButton01_pic();
                    adVideo = ottAdApkVO.getAd_video();
                    isReturn = true;
                }
                // isReturn is true exactly when the "ottAdApk" key was present.
                if (isReturn) {
                    Intent intent = new Intent(this, ActivityActivityPop.class);
                    intent.putExtra("adPic", adPic);
                    intent.putExtra("btnPic", btnPic);
                    // The receiving screen must read the video under this exact key.
                    intent.putExtra("adVieo", adVideo);
                    intent.putExtra("uCode", uCode);
                    startActivity(intent);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 背景图路径
     */
    private String bg_picture;

    /**
     * Each new class list replaces the course buttons and lessons through showCourseList.
     */
    @Override
    public void onClassesLoaded(List<InternationalClassEntity> classes) {
        showCourseList(classes);
    }

    /**
     * Only stored; panels opened after this use it, while one already open keeps its pictures.
     */
    @Override
    public void onVideoEntityLoaded(InternationalVideoEntity videoEntity) {
        this.videoEntity = videoEntity;
    }

    /**
     * Copies the classes into result, rebuilds one course button per class and shows the first
     * class's lessons as page 1.
     */
    private void showCourseList(List<InternationalClassEntity> classes) {
        result.clear();
        result.addAll(classes);
        if (courseGroup.getChildCount() > 0) {
            // Old buttons are removed before the array is replaced, so group children and
            // courseButtons always describe the same list.
            courseGroup.removeAllViews();
        }
        courseButtons = null;
        courseButtons = new RadioButton[classes.size()];
        for (int i = 0; i < classes.size(); i++) {
            View radioButtonView = LayoutInflater.from(this).inflate(R.layout.radio_button_course, null);
            // The inflated view is a wrapper and the RadioButton is found inside it, and the whole
            // wrapper is added to the group.
            courseButtons[i] = (RadioButton) radioButtonView.findViewById(R.id.rb_course_datails_title);
            courseButtons[i].setText(classes.get(i).getKindname());
            // Course ids start at 273 and config ids at 2184, so the two sets don't overlap for up
            // to 1911 courses.
            courseButtons[i].setId(i + 273);
            courseButtons[i].setOnFocusChangeListener(new CourseFocusListener(i));
            courseButtons[i].setTextSize(ScreenScale.getTextSize(R.dimen.w_26));
            if (isVip()) {
                courseButtons[i].setBackgroundResource(R.drawable.international_radiobutton_bg_vip);
            } else {
                courseButtons[i].setBackgroundResource(R.drawable.international_radiobutton_bg);
            }
            // Up from any course reaches the config button that was focused when this list was
            // built.
            courseButtons[i].setNextFocusUpId(position + 2184);
            courseGroup.addView(radioButtonView);
        }
        // With an empty class list nothing is selected and the grid keeps its previous lessons.
        if (courseGroup.getChildCount() > 0) {
            // The buttons sit inside wrappers rather than directly in the RadioGroup, so the
            // group's own exclusive checking does not reach them and selectCourseButton checks
            // them by hand.
            selectCourseButton(courseButtons[0]);
            lessons.clear();
            lessons.addAll(classes.get(0).getZhztList());
            lessonAdapter.notifyDataSetChanged();
            // Page numbers are 1-based: course index 0 shows "1".
            lessonAdapter.setPageNumber(1);
            pageNumberText.setText("1");
        }
    }

    /**
     * Compares ids rather than references, checking the matching button and unchecking all others.
     */
    private void selectCourseButton(RadioButton selectedButton) {
        for (int i = 0; i < courseButtons.length; i++) {
            if (courseButtons[i].getId() == selectedButton.getId()) {
                courseButtons[i].setChecked(true);
            } else {
                courseButtons[i].setChecked(false);
            }
        }
    }


    /**
     * Both pause and resume check for null, since onDestroy sets videoView to null.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    /**
     * Stops the video, clears the view field, drops every pending callback and message on the
     * presenter's handler (a null token matches all), unregisters the receiver and then calls
     * releaseResources.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
        videoView = null;
        // This also drops any focus-reset runnables still queued from the lesson grid.
        if (presenter.handler != null) {
            presenter.handler.removeCallbacksAndMessages(null);
        }
        if (paymentReceiver != null) {
            PaymentManager.getInstance().unregisterReceiver(this, paymentReceiver);
        }
        releaseResources();
    }

    /**
     * With a panel open, back gives focus to the tile that opened it and hides all three panels;
     * with none open it starts FinishActivity with request code 1, and onActivityResult ends the
     * app when that returns RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (ordinaryLayout.getVisibility() == View.VISIBLE || classCLayout.getVisibility() == View.VISIBLE || scratchLayout.getVisibility() == View.VISIBLE) {
            if (ordinaryLayout.getVisibility() == View.VISIBLE) {
                switch (currentCategory) {
                    case "song":
                        categoryOneImage.requestFocus();
                        break;
                    case "word":
                        categoryThreeImage.requestFocus();
                        break;
                    case "article":
                        categoryTwoImage.requestFocus();
                        break;
                    case "story":
                        categoryFourImage.requestFocus();
                        break;
                }
            }
            if (classCLayout.getVisibility() == View.VISIBLE) {
                categoryTwoImage.requestFocus();
            }

            if (scratchLayout.getVisibility() == View.VISIBLE) {
                categoryOneImage.requestFocus();
            }

            // Panels are hidden only after focus has moved, so focus is already on a visible tile.
            ordinaryLayout.setVisibility(View.GONE);
            classCLayout.setVisibility(View.GONE);
            scratchLayout.setVisibility(View.GONE);
        } else {
            // Request code 1 ties this launch to the finish-and-exit branch in onActivityResult.
            finishPending = true;
            startActivityForResult(new Intent(this, FinishActivity.class), 1);
        }

    }

    /**
     * Intents without a "type" extra read as -1 and are ignored; type 1 changes the skin and
     * repaints, and type 2 only updates membership state and saves it.
     */
    class SkinVipReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = -1;
            if (intent != null) {
                type = intent.getIntExtra("type", -1);
            }
            if (type == 1) {
                String newSkinId = intent.getStringExtra("skinId");
                // A missing skinId becomes "", which keeps isVip's contains call off null.
                skinId = newSkinId != null ? newSkinId : "";
                refreshSkin();
            }
            if (type == 2) {
                // For example day 3 sets paymentEnded false and day 0 or a missing extra sets it
                // true; the artwork changes only at the next refreshTheme.
                int day = intent.getIntExtra("day", 0);
                if (day > 0) {
                    paymentEnded = false;
                } else {
                    paymentEnded = true;
                }
                // The membership flag is saved through SkinManager under "v1_ott_gjb".
                SkinManager.getInstance(getApplicationContext()).saveExpired("v1_ott_gjb", paymentEnded);
            }
        }
    }

    /**
     * Picks a payment activity class and starts it for a result. When payment is disabled,
     * channelType prefixes "mm_10086_" and "3jidi_phone_" are checked first; otherwise both
     * branches use the same package and apkType chain.
     */
    private void openPayment() {
        Class cls = null;
        if (PaymentUtil.isPaymentEnabled(this)) {
            // The first match wins: for example apkType "v1_ott_gjb" with channelType "x_by" goes
            // to PaymentQyktActivity, because the "_by" check comes earlier; packages ending with
            // "xxtbkt" or containing "xxyw001" always get PaymentPolymerizeActivity.
            if (!getPackageName().endsWith("xxtbkt") && !getPackageName().contains("xxyw001")) {
                if (presenter.apkType.startsWith("v4")) {
                    cls = PaymentOneQR_V2_Activity.class;
                } else if ("xxyy_tbdc".equals(presenter.apkType)) {
                    cls = PaymentEnglishActivity.class;
                } else if ("jkmy".equals(presenter.apkType)) {
                    cls = PaymentFamousDoctorActivity.class;
                } else if (presenter.channelType.contains("_by")) {
                    cls = PaymentQyktActivity.class;
                } else if ("v1_ott_gjb".equals(presenter.apkType)) {
                    cls = PaymentGjb_V2_Activity.class;
                } else {
                    cls = PaymentOneQRActivity.class;
                }
            } else {
                cls = PaymentPolymerizeActivity.class;
            }
        } else {
            // Both phone prefixes lead to PhonePaymentActivity, and any other channel falls
            // through to the same chain as above.
            if (presenter.channelType.startsWith("mm_10086_")) {
                cls = PhonePaymentActivity.class;
            } else if (presenter.channelType.startsWith("3jidi_phone_")) {
                cls = PhonePaymentActivity.class;
            } else {
                if (!getPackageName().endsWith("xxtbkt") && !getPackageName().contains("xxyw001")) {
                    if (presenter.apkType.startsWith("v4")) {
                        cls = PaymentOneQR_V2_Activity.class;
                    } else if ("xxyy_tbdc".equals(presenter.apkType)) {
                        cls = PaymentEnglishActivity.class;
                    } else if ("jkmy".equals(presenter.apkType)) {
                        cls = PaymentFamousDoctorActivity.class;
                    } else if (presenter.channelType.contains("_by")) {
                        cls = PaymentQyktActivity.class;
                    } else if ("v1_ott_gjb".equals(presenter.apkType)) {
                        cls = PaymentGjb_V2_Activity.class;
                    } else {
                        cls = PaymentOneQRActivity.class;
                    }
                } else {
                    cls = PaymentPolymerizeActivity.class;
                }
            }
        }
        // Every payment screen gets the same extras whichever class was chosen.
        Intent intent = new Intent(this, cls);
        intent.putExtra("apkType", presenter.apkType);
        intent.putExtra("channelType", presenter.channelType);
        // The session authority is passed as the "JSESSIONID" extra.
        intent.putExtra("JSESSIONID", session.getAuthority());
        intent.putExtra("packageName",
                (String) SharedPrefs.get(getApplication(), "packageName",
                        ""));
        intent.putExtra("uCode", uCode);
        // orderFrom is the stored fromType with "userCenterPage" appended; for example "tv" gives
        // "tvuserCenterPage", and an empty fromType gives "userCenterPage".
        intent.putExtra("orderFrom",
                (String) SharedPrefs.get(this, "fromType", "") + "userCenterPage");
        intent.putExtra("entityId", "userCenterPageID");
        intent.putExtra("days",
                SharedPrefs.get(getApplication(), "days", 0) + "");

        this.startActivityForResult(intent, ApiConstants.SIZE_1000);
    }

    /**
     * Only two request codes act here: 0 checks the last config button and 1, from FinishActivity,
     * closes the app.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            // This reads configButtons, so it expects showConfigs to have built them.
            configButtons[configButtons.length - 1].setChecked(true);
        }
        // After finish, System.exit ends the whole process, not only this screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            this.finish();
            System.exit(1);
        }

    }

    /**
     * Joins the name, the 1-based button position and the state; for example "nav", position 2 and
     * state 3 give "nav23.png" under the skin folder for apkTypeAll.
     */
    private String buildSkinUrl(int position, int state, String navigationSkinName) {
        String url = navigationSkinName + position + state + ".png";
        return "https://skins.example/upload/pics/ott_v2/skin/" + apkTypeAll + "/" + url;
    }

    /**
     * An empty skinId, or one equal to apkTypeAll, restores the presenter's skinConfigs; any other
     * id is looked up in SkinManager's list and its URLs are built with buildSkinUrl. Either path
     * then shows the current image on the selected button, saves the background and repaints.
     */
    private void refreshSkin() {
        if (TextUtils.isEmpty(skinId) || skinId.equals(apkTypeAll)) {
            // The configs null check makes a skin broadcast that arrives before the configs do
            // change no buttons; skinConfigs is indexed with the same i, so it needs at least as
            // many entries as configs.
            for (int i = 0; configs != null && i < configs.size(); i++) {
                //主背景图
                if (i == 0) {
                    // The background URL is saved under "international_class_home_bg" as well as
                    // shown.
                    SharedPrefs.put(getApplicationContext(), "international_class_home_bg", presenter.skinConfigs.get(0).getPicture());   // save background url;
                    bg_picture = presenter.skinConfigs.get(0).getPicture();
                    loadImage(backgroundImage, bg_picture);
                }
                //底部导航栏
                loadImage(configButtons[i], presenter.skinConfigs.get(i).getBtn_default());
                configs.get(i).setBtn_default(presenter.skinConfigs.get(i).getBtn_default());
                configs.get(i).setBtn_current(presenter.skinConfigs.get(i).getBtn_current());
                configs.get(i).setBtn_focused(presenter.skinConfigs.get(i).getBtn_focused());
            }
            // Once a config has been focused, the selected config button shows its current image.
            if (selectedConfigIndex != -1) {
                loadImage(configButtons[selectedConfigIndex], configs.get(selectedConfigIndex).getBtn_current());
            }
        } else {
            // Only the skin list from SkinManager is searched; skinEntity and navigationSkinName
            // keep their values from initData.
            List<SkinEntity> skinEntityList = SkinManager.getInstance(getApplicationContext()).getSkinList();
            String mSkinId = "";
            String mIndexUrlName = "";
            // A linear scan in which a later matching id overwrites an earlier one; with no match
            // both names stay empty.
            for (int i = 0; i < skinEntityList.size(); i++) {
                if (skinId.equals(skinEntityList.get(i).getId())) {
                    mSkinId = skinEntityList.get(i).getNavigation_gjb();
                    mIndexUrlName = skinEntityList.get(i).getIndex_gjb();
                }

            }

            // Writing all three URLs back into configs keeps later focus changes in the new skin.
            for (int i = 0; configs != null && i < configs.size(); i++) {
                //底部菜单栏
                loadImage(configButtons[i], buildSkinUrl(i + 1, 1, mSkinId));
                configs.get(i).setBtn_default(buildSkinUrl(i + 1, 1, mSkinId));
                configs.get(i).setBtn_current(buildSkinUrl(i + 1, 2, mSkinId));
                configs.get(i).setBtn_focused(buildSkinUrl(i + 1, 3, mSkinId));
            }
            // The selected button keeps its current image instead of the default set just above.
            if (selectedConfigIndex != -1) {
                loadImage(configButtons[selectedConfigIndex], configs.get(selectedConfigIndex).getBtn_current());
            }
            //换肤 主页背景图
            bg_picture = "https://skins.example/upload/pics/ott_v2/skin/" + apkTypeAll + "/" + mIndexUrlName;
            SharedPrefs.put(getApplicationContext(), "international_class_home_bg", "https://skins.example/upload/pics/ott_v2/skin/" + apkTypeAll + "/" + mIndexUrlName);
            loadImage(backgroundImage, bg_picture);
        }
        // Runs after both paths, so isVip is re-evaluated with the new skinId.
        refreshTheme();
    }

    /**
     * Re-applies every VIP or normal picture: panel backgrounds, day, top and bottom images, user
     * and service logos, the education button, course backgrounds and the tile icons;
     * notifyDataSetChanged first makes the grid redraw its lesson cells.
     */
    private void refreshTheme() {
        lessonAdapter.notifyDataSetChanged();
        if (isVip()) {
            courseGroup.setBackgroundResource(R.drawable.activity_international_group_backgroup_vip);
            exhibitionLayout.setBackgroundResource(R.drawable.activity_international_exhibition_vip);
            dayImage.setImageResource(R.drawable.international_day_fivemin_vip);
            topImage.setImageResource(R.drawable.international_top_vip);
            bottomImage.setImageResource(R.drawable.international_bottom_vip);
            loadImage(userImage, R.drawable.international_user_vip_false);
            loadImage(serviceImage, "http://files.example/upload/pics/ott_v2/menu_bg/v1_ott_gjb/logo_hdkt_gjb_vip.png");
            loadImage("http://files.example/upload/pics/ott_v2/v1_ott_gjb/btn_education_center_default_vip_gjb.png", educationButton, DiskCacheStrategy.NONE, true);
        } else {
            courseGroup.setBackgroundResource(R.drawable.activity_international_group_backgroup);
            exhibitionLayout.setBackgroundResource(R.drawable.activity_international_exhibition);
            dayImage.setImageResource(R.drawable.international_day_fivemin);
            topImage.setImageResource(R.drawable.international_top);
            bottomImage.setImageResource(R.drawable.international_bottom);
            loadImage(userImage, R.drawable.international_user_false);
            loadImage(serviceImage, "http://files.example/upload/pics/ott_v2/menu_bg/v1_ott_gjb/logo_hdkt_gjb.png");
            loadImage("http://files.example/upload/pics/ott_v2/v1_ott_gjb/btn_education_center_default_gjb.png", educationButton, DiskCacheStrategy.NONE, true);
        }
        // courseButtons is null until the first class list, so the loop condition guards it.
        for (int i = 0; courseButtons != null && i < courseButtons.length; i++) {
            if (isVip()) {
                courseButtons[i].setBackgroundResource(R.drawable.international_radiobutton_bg_vip);
            } else {
                courseButtons[i].setBackgroundResource(R.drawable.international_radiobutton_bg);
            }
        }

        // This block repeats setTypeIcons for the current isType; a change to one must be made in
        // the other.
        if (isVip()) {
            if (isType) {
                categoryOneImage.setImageDrawable(getResources().getDrawable(R.drawable.international_scratch_vip));   //刮刮卡
                categoryTwoImage.setImageDrawable(getResources().getDrawable(R.drawable.international_c_vip));   //c级课
                categoryThreeImage.setImageDrawable(getResources().getDrawable(R.drawable.international_expectation_false));   //期待
                categoryFourImage.setImageDrawable(getResources().getDrawable(R.drawable.international_expectation_false));   //期待
                categoryOneImage.setNextFocusUpId(R.id.top_image);
                categoryTwoImage.setNextFocusUpId(R.id.top_image);
                categoryTwoImage.setNextFocusRightId(R.id.top_image);
            } else {
                categoryOneImage.setImageDrawable(getResources().getDrawable(R.drawable.international_children_vip));
                categoryTwoImage.setImageDrawable(getResources().getDrawable(R.drawable.international_article_vip));
                categoryThreeImage.setImageDrawable(getResources().getDrawable(R.drawable.international_word_vip));
                categoryFourImage.setImageDrawable(getResources().getDrawable(R.drawable.international_picture_vip));
                categoryOneImage.setNextFocusUpId(R.id.top_image);
                categoryTwoImage.setNextFocusUpId(R.id.top_image);
                categoryThreeImage.setNextFocusUpId(R.id.top_image);
                categoryFourImage.setNextFocusUpId(R.id.top_image);
                categoryTwoImage.setNextFocusRightId(R.id.international_iv_c);
            }
        } else {
            if (isType) {
                categoryOneImage.setImageDrawable(getResources().getDrawable(R.drawable.international_scratch));   //刮刮卡
                categoryTwoImage.setImageDrawable(getResources().getDrawable(R.drawable.international_c));   //c级课
                categoryThreeImage.setImageDrawable(getResources().getDrawable(R.drawable.international_expectation_false));   //期待
                categoryFourImage.setImageDrawable(getResources().getDrawable(R.drawable.international_expectation_false));   //期待
                categoryOneImage.setNextFocusUpId(R.id.top_image);
                categoryTwoImage.setNextFocusUpId(R.id.top_image);
                categoryTwoImage.setNextFocusRightId(R.id.top_image);
            } else {
                categoryOneImage.setImageDrawable(getResources().getDrawable(R.drawable.international_children));
                categoryTwoImage.setImageDrawable(getResources().getDrawable(R.drawable.international_article));
                categoryThreeImage.setImageDrawable(getResources().getDrawable(R.drawable.international_word));
                categoryFourImage.setImageDrawable(getResources().getDrawable(R.drawable.international_picture));
                categoryOneImage.setNextFocusUpId(R.id.top_image);
                categoryTwoImage.setNextFocusUpId(R.id.top_image);
                categoryThreeImage.setNextFocusUpId(R.id.top_image);
                categoryFourImage.setNextFocusUpId(R.id.top_image);
                categoryTwoImage.setNextFocusRightId(R.id.international_iv_c);
            }
        }
    }


    /**
     * All three must hold; for example skinId "blue_vip" with paymentEnded false in a package
     * ending with "xxtbkt" gives true, and the same with paymentEnded true gives false. It is
     * worked out on each call, so skin or membership changes take effect at the next repaint.
     */
    public boolean isVip() {
        return skinId.contains("vip") && !paymentEnded && getPackageName().endsWith("xxtbkt");
    }


    /**
     * Each course button gets its own listener holding its index.
     */
    private class CourseFocusListener implements View.OnFocusChangeListener {

        private int number;

        public CourseFocusListener(int number) {
            this.number = number;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (number < courseButtons.length) {
                    selectCourseButton(courseButtons[number]);
                }
                lessons.clear();
                // result and courseButtons come from the same list in showCourseList, so number
                // indexes both; for example number 2 shows the third class's lessons as page "3".
                lessons.addAll(result.get(number).getZhztList());
                lessonAdapter.notifyDataSetChanged();
                lessonAdapter.setPageNumber(number + 1);
                pageNumberText.setText("" + (number + 1));
            }
        }
    }

    /**
     * A config button has three pictures: focused while it holds focus, current while it is the
     * selected one but focus is elsewhere, and default otherwise. On focus it also records the
     * entity id, switches the tile mode and calls presenter.selectConfig.
     */
    private class ConfigFocusListener implements View.OnFocusChangeListener {

        private int number;

        public ConfigFocusListener(int number) {
            this.number = number;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {

                currentConfigId = configs.get(number).getEntityId();

                // The layout animation is attached only when a different config gains focus.
                if (position != number) {
                    rootLayout.setLayoutAnimation(layoutAnimation);
                }
                position = number;
                // The ids "v1_gjb_tl_xx" and "v1_gjb_bc" put the tiles into type mode; any other
                // id puts them into category mode.
                if ("v1_gjb_tl_xx".equals(configs.get(number).getEntityId()) || "v1_gjb_bc".equals(configs.get(number).getEntityId())) {
                    setTypeIcons(true);
                } else {
                    setTypeIcons(false);
                }
                // The previous selection goes back to default before this button shows its focused
                // picture and becomes the selection.
                if (number < configButtons.length) {
                    presenter.selectConfig(configs.get(number).getEntityId());
                    if (selectedConfigIndex != -1) {
                        loadImage(configButtons[selectedConfigIndex], configs.get(selectedConfigIndex).getBtn_default());
                    }
                    loadImage(configButtons[number], configs.get(number).getBtn_focused());
                    selectedConfigIndex = number;
                }
            } else {
                // On blur only the selected button changes, to its current picture; a button
                // already reset to default by a newer focus stays default.
                if (selectedConfigIndex == number) {
                    loadImage(configButtons[number], configs.get(number).getBtn_current());
                }
            }
        }
    }


}
