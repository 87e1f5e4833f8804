/*
 * Builds the home screen: a row of radio buttons at the top, one per menu config fetched from the
 * server, each tied to a fragment page in a ViewPager. Startup reads channel type, app type, user
 * code and install days from preferences plus two intent extras, then either fetches an ad config
 * first (opening a popup activity when one comes back) or goes straight to fetching the menu.
 * Worker threads make the network calls and pass the raw response string to a main-thread Handler
 * by message code, 100 for ads and 200 for the menu. The menu path builds the buttons, then the
 * pages, then selects a starting tab; focus, clicks and page swipes keep tab and page in step, and
 * focus changes are broadcast through PaymentManager.
 */
package com.priritro.appstore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.priritro.appstore.R;
import com.priritro.appstore.adapter.FragmentListAdapter;
import com.priritro.appstore.activity.fragment.TestFragment;
import com.priritro.appstore.activity.fragment.TextFragment;
import com.priritro.appstore.activity.fragment.TurnFragment;
import com.priritro.appstore.activity.user.CourseGridFragment;
import com.priritro.appstore.activity.user.UserCenterFragment;
import com.priritro.payment.manager.broadcast.PaymentManager;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.OttAdApkVO;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.appstore.utils.CacheHelper;
import com.priritro.appstore.utils.ButtonDrawableHelper;
import com.priritro.sdk.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    private RadioGroup titleRadioGroup;//顶部标题RadioGroup
    private ViewPager viewPager;//栏目内容ViewPager
    private FragmentListAdapter pagerAdapter; // 全局适配器

    /**
     * Filled by handleMenuResponse; index i here, in menuButtons and in fragments always refers to
     * the same tab.
     */
    private List<com.priritro.appstore.pojo.Config> configs;// 配置列表
    private RadioButton[] menuButtons;// 配置列菜单列表
    private List<Fragment> fragments;

    private LinearLayout mainLayout;//最外层布局
    private CacheHelper screenAdapter;

    private long lastActionTime;
    private Intent intent;
    /**
     * Last focus state seen by any title button; sent as the "isFocus" extra of every focus
     * broadcast.
     */
    private boolean isFocus;

    private String channelType;//渠道分类
    private String apkType; // 应用类型
    private String uCode;
    /**
     * Written on the worker threads; the handler receives the value through the message object,
     * not from this field.
     */
    private String result;//网络请求结果
    /**
     * Turns true as soon as any config has no default button image, and then makes selectTab use
     * text styling for every button.
     */
    private boolean hasTextButtons = false;
    private Integer installDays = 0;
    private boolean endTimeFlag = false;

    private String gradePositionText = "";
    /**
     * 1-based tab index from the intent; -1 means no extra was given, and clamping below may set
     * it to 0, which also means "no target tab".
     */
    private int gradePosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initData();
    }

    private void initData() {
        // Created here so the focus listeners always find an intent to reuse for their broadcasts.
        intent = new Intent();
        //1.实例化View
        mainLayout = (LinearLayout) findViewById(R.id.ll_home_main_layout);
        titleRadioGroup = (RadioGroup) findViewById(R.id.rg_home_activity_title);
        viewPager = (ViewPager) findViewById(R.id.vp_home_course_viewpager);

        //2.获取变量数据
        channelType = (String) PrefStore.get(HomeActivity.this, "channel_type", "");//经分配置
        apkType = (String) PrefStore.get(HomeActivity.this, "apk_type", "");//应用类型
        uCode = (String) PrefStore.get(HomeActivity.this, "uCode", "");//ucode
        installDays = (Integer) PrefStore.get(this, "days", 0);

        if (getIntent() != null) {
            endTimeFlag = getIntent().getBooleanExtra("pEndTime", false);
            gradePositionText = getIntent().getStringExtra("gradePosition");
        }
        // The extra arrives as a string; TextUtils.isEmpty covers both null and "", and a
        // non-empty value must be a decimal integer for parseInt.
        if (!TextUtils.isEmpty(gradePositionText) && !"".equals(gradePositionText)) {
            gradePosition = Integer.parseInt(gradePositionText);
        }

        //2.2特定模版限制跳转位置
        if (gradePosition >= 1) {
            if ("xx_zw".equals(apkType)) {
                if (gradePosition >= 6) {
                    gradePosition = 0;
                }
            } else if ("zk_yw".equals(apkType)) {
                if (gradePosition >= 5) {
                    gradePosition = 0;
                }
            } else if ("yx_xj".equals(apkType)) {
                if (gradePosition >= 4) {
                    gradePosition = 0;
                }
            }
        }

        // When the channel type contains this marker and more than 365 install days are stored,
        // the ad check is skipped whatever the end-time flag says.
        if (channelType.contains("XiaoMi") && installDays > 365) {
            loadHomeMenu();
            return;
        }

        //3.判断是否特定跳转
        if (gradePosition >= 1) { // 跳转指定title
            loadHomeMenu();
        } else if (endTimeFlag) {//检测广告（活动）
            loadAdConfig();
        } else {
            loadHomeMenu();
        }
    }

    /**
     * 获取广告信息
     */
    private void loadAdConfig() {
        // The dialog stays up until the handler's response method dismisses it.
        showDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the preferences again on the worker thread; session comes from the base
                // activity.
                String channelType = (String) PrefStore.get(getApplication(), "channel_type", "");//经分配置
                String apkType = (String) PrefStore.get(getApplication(), "apk_type", "");//应用类型
                //请求获取广告信息（传的是apk应用类型）
                result = ApiClient.getOttAdApk(channelType, apkType, session.getAuthority());
                // Code 100 routes the response to handleAdResponse on the handler's thread.
                handler.obtainMessage(100, result).sendToTarget();
            }
        }).start();
    }

    /**
     * 广告信息
     */
    private void handleAdResponse(String result) {
        // Dismissing first means every path through here closes the dialog opened by loadAdConfig.
        dismissDialog();
        try {
            if (!TextUtils.isEmpty(result)) {
                //返回对象
                JSONObject json = new JSONObject(result);
                //获取对象中的属性
                boolean ottAdApkExit = false;//判断广告对象是否存在
                String adPic = null;//广告图片
                String btnPic = null;//按钮图片
                String adVieo = null;

                // A popup opens only when the response object has an "ottAdApk" key; its picture,
                // button image and video are passed on as extras together with uCode.
                if (json.has("ottAdApk")) {
                    OttAdApkVO p0businessVO = JsonUtil.fromJson(json.getString("ottAdApk"), OttAdApkVO.class);
                    ottAdApkExit = true;//广告对象存在
                    adPic = p0businessVO.getAd_picture();//广告图片
                    btnPic = p0businessVO.getButton01_pic();//按钮图片
                    adVieo = p0businessVO.getAd_video();//广告视频
                }
                if (ottAdApkExit) {
                    Intent intent = new Intent(this, ActivityActivityPop.class);
                    intent.putExtra("adPic", adPic);
                    intent.putExtra("btnPic", btnPic);
                    intent.putExtra("adVieo", adVieo);
                    intent.putExtra("uCode", uCode);
                    startActivity(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The menu always loads after ad handling, whether or not parsing worked or a popup
        // started, so the home screen builds behind the popup.
        loadHomeMenu();
    }

    /**
     * 从服务器加载首页菜单列表
     */
    private void loadHomeMenu() {
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String apkType = (String) PrefStore.get(getApplication(), "apk_type", "");//应用类型
                String appVersion = DeviceUtils.getVersionCode(HomeActivity.this);
                // The version code string must be a decimal integer for parseInt.
                int app_version = Integer.parseInt(appVersion);
                // Asks for the fixed home-menu config key for this app type, channel and version;
                // the result goes to handleMenuResponse under code 200.
                result = ApiClient.getConfigs("OTT_3JD_HOME_HEAD_MENU", apkType, channelType, null, null, app_version, session.getAuthority());
                handler.obtainMessage(200, result).sendToTarget();
            }
        }).start();
    }

    /**
     * 主页标题
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Built with the no-argument constructor while the activity is created, so it runs on the
        // main looper and the response methods can touch views; codes other than 100 and 200 are
        // ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100://广告信息
                    String result = (String) msg.obj;
                    handleAdResponse(result);
                    break;
                case 200://标题
                    String result1 = (String) msg.obj;
                    handleMenuResponse(result1);
                    break;
            }
        }
    };

    private void handleMenuResponse(String result) {//主页标题(主页面栏目)
        dismissDialog();
        try {
            // The literal text "null" counts as empty; in that case, or on a parse error, no
            // buttons or pages are built and the screen stays empty once the dialog closes.
            if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                //最外层数组
                JSONArray jsonArr = new JSONArray(result);
                //configs赋值
                configs = new ArrayList<>();
                for (int i = 0; i < jsonArr.length(); i++) {
                    // Each array element is taken back as a JSON string and mapped to a Config.
                    Config config = JsonUtil.fromJson(jsonArr.getString(i), Config.class);
                    configs.add(config);
                }
                if (configs != null && configs.size() > 0) {
                    buildMenuButtons(configs);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 头部栏目
     */
    @SuppressLint("InflateParams")
    private void buildMenuButtons(final List<Config> configs) {
        if (configs == null || configs.size() <= 0) {
            return;
        }
        // Only the first config's picture is used, as the background of the whole outer layout.
        if (!TextUtils.isEmpty(configs.get(0).getPicture())) {
            //mainLayout赋背景图
            FinalBitmap.create(this).display(mainLayout, configs.get(0).getPicture());//绑定View的加载器
        }
        //title个数
        int menuCount = configs.size();
        menuButtons = new RadioButton[configs.size()];

        /**
         * 主页栏目标题
         */
        for (int i = 0; i < menuCount; i++) {
            final Config config = configs.get(i);
            // Inflated with no parent, so every branch below sets the layout params itself.
            menuButtons[i] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button_user, null);//加载View

            //模版按钮：全文字
            if (TextUtils.isEmpty(configs.get(i).getBtn_default())) {
                hasTextButtons = true;//有标题

                menuButtons[i].setText(config.getTitle());
                menuButtons[i].setBackgroundResource(R.drawable.tbcomposition_tree_selector);
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 0, 10, 0);
                menuButtons[i].setLayoutParams(layoutParams);
                menuButtons[i].setPadding(10, 0, 10, 0);
                //模版按钮：非全文字
            } else {
                if ("xx_zw".equals(apkType)) {
                    //按钮布局样式
                    RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                            (int) getResources().getDimension(R.dimen.w_155),
                            (int) getResources().getDimension(R.dimen.h_41));
                    layoutParams.setMargins(10, 0, 10, 0);
                    menuButtons[i].setLayoutParams(layoutParams);
                } else if ("yx_xj".equals(apkType)) {
                    //按钮布局样式
                    RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                            (int) getResources().getDimension(R.dimen.w_143),
                            (int) getResources().getDimension(R.dimen.h_65));
                    menuButtons[i].setLayoutParams(layoutParams);
                } else {
                    //按钮布局样式
                    RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams((int) getResources().getDimension(R.dimen.w_143),
                            (int) getResources().getDimension(R.dimen.h_65));
                    layoutParams.setMargins((int) getResources().getDimension(R.dimen.w_15), 0, 0, 0);
                    menuButtons[i].setLayoutParams(layoutParams);
                    // Set on each pass of the loop, always with the same values.
                    titleRadioGroup.setPadding((int) getResources().getDimension(R.dimen.w_40),
                            (int) getResources().getDimension(R.dimen.w_10), 0, 0);
                }
            }
            // The offset gives each button its own id, which selectTab compares to find the tab;
            // e.g. i = 2 gets 0x88A.
            menuButtons[i].setId(i + 0x888);
            menuButtons[i].setOnFocusChangeListener(new FocusChangeListener(i));//标题焦点监听
            menuButtons[i].setOnClickListener(new TabClickListener(i));//标题点击监听
            titleRadioGroup.addView(menuButtons[i]);
        }
        //填充ViewPager
        initViewPager();
    }

    private void initViewPager() {
        fragments = new ArrayList<>();
        for (int i = 0; i < configs.size(); i++) {
            Config config = configs.get(i);
            //设置相应fragment
            if ("module_test".equals(configs.get(i).getKind())) {
                fragments.add(new TestFragment(i, configs.get(i), session));

            } else if ("module_txt".equals(configs.get(i).getKind())) {

                TextFragment fragment = new TextFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                bundle.putSerializable("config", configs.get(i));
                fragment.setArguments(bundle);
                fragments.add(fragment);
            } else if (TextUtils.isEmpty(configs.get(i).getKind())) {
                //1.创建fragment
                UserCenterFragment fragment = new UserCenterFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                fragment.setArguments(bundle);
                //2.fragment加入集合
                fragments.add(fragment);
                //3.设置向下焦点
                menuButtons[i].setNextFocusDownId(R.id.iv_fragment_user_message_new_login);
            } else if (config.getKind().equals("menu_turn")) {
                TurnFragment fragment = new TurnFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                fragment.setArguments(bundle);
                //2.fragment加入集合
                fragments.add(fragment);
            } else {
                CourseGridFragment fragment = new CourseGridFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                bundle.putSerializable("config", configs.get(i));
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Setting the limit to the page count keeps every page alive instead of rebuilding pages
        // while moving between them.
        viewPager.setOffscreenPageLimit(fragments.size());//加载全部
        setScrollDuration(viewPager,1000);

        // gradePosition counts from 1: a value of 3 selects menuButtons[2]. A value above the
        // button count, or below 1, falls back to the first tab.
        if (gradePosition >= 1 && gradePosition <= menuButtons.length) {
            menuButtons[gradePosition - 1].requestFocus();
            selectTab(menuButtons[gradePosition - 1]);
        } else {
            //默认聚焦title
            menuButtons[0].requestFocus();
            selectTab(menuButtons[0]);
        }
    }

    /**
     * 标题按钮监听
     */
    private class TabClickListener implements View.OnClickListener {
        private int number;

        public TabClickListener(int number) {
            this.number = number;
        }

        @Override
        public void onClick(View v) {
            // Changing the page fires PageChangeListener, which then selects the matching title.
            viewPager.setCurrentItem(number);
        }
    }

    /**
     * 顶部按钮的焦点监听
     */
    private class FocusChangeListener implements View.OnFocusChangeListener {

        private int number;

        public FocusChangeListener(int number) {
            this.number = number;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus gain every button image is reset, with the focused image for this index and
            // the default image for the others, and the tab is then selected; on focus loss only
            // the flag changes. A broadcast goes out in both cases.
            if (hasFocus) {
                isFocus = true;
                //更新各标题按钮图片
                for (int i = 0; i < configs.size(); i++) {
                    if (this.number == i) {
                        loadImage(menuButtons[i], configs.get(i).getBtn_focused());
                    } else {
                        loadImage(menuButtons[i], configs.get(i).getBtn_default());
                    }
                }
                if (this.number < menuButtons.length) {
                    selectTab(menuButtons[this.number]);
                }
            } else {
                isFocus = false;
            }
            sendFocusBroadcast();
        }
    }

    /**
     * 设置标题按钮的状态背景
     */
    private class ButtonDrawableTask extends AsyncTask {
        private Drawable defaultDrawable;
        private Drawable focusedDrawable;
        private Drawable currentDrawable;
        private StateListDrawable stateDrawable = new StateListDrawable();
        private Config config;
        private RadioButton button;
        private int num;

        /**
         * num tags the image file names, so num 2 uses "default2.jpg", "focused2.jpg" and
         * "current2.jpg".
         */
        public ButtonDrawableTask(Config config, RadioButton button, int num) {
            this.config = config;
            this.button = button;
            this.num = num;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadDrawables((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyBackground((Drawable) result);
        }

        /**
         * The three images are stored in fields, and any exception leaves the missing ones null;
         * the method returns null, so applyBackground works from the fields and not from its
         * parameter.
         */
        protected Drawable loadDrawables(String... parameters) {
            try {
                defaultDrawable = ButtonDrawableHelper.loadDrawable(config.getBtn_default(), "default" + num + ".jpg");
                focusedDrawable = ButtonDrawableHelper.loadDrawable(config.getBtn_focused(), "focused" + num + ".jpg");
                currentDrawable = ButtonDrawableHelper.loadDrawable(config.getBtn_current(), "current" + num + ".jpg");
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Button size follows the app type: xx_zw uses w_155 by h_41, the others w_143 by h_65,
         * and zk_yw also gets a left margin and group padding.
         */
        protected void applyBackground(Drawable result) {
            //标题按钮样式
            int buttonWidth = 0;
            int buttonHeith = 0;
            if ("xx_zw".equals(apkType)) {
                buttonWidth = (int) getResources().getDimension(R.dimen.w_155);
                buttonHeith = (int) getResources().getDimension(R.dimen.h_41);
            } else {
                buttonWidth = (int) getResources().getDimension(R.dimen.w_143);
                buttonHeith = (int) getResources().getDimension(R.dimen.h_65);
            }

            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(buttonWidth, buttonHeith);
            //zk_yw
            if ("zk_yw".equals(apkType)) {
                if (screenAdapter == null) {
                    screenAdapter = new CacheHelper(HomeActivity.this);
                }
                layoutParams.setMargins((int) screenAdapter.getDimension(R.dimen.w_15), 0, 0, 0);
                button.setLayoutParams(layoutParams);
                titleRadioGroup.setPadding(
                        (int) getResources().getDimension(R.dimen.w_40),
                        (int) getResources().getDimension(R.dimen.w_10), 0, 0);
            } else {
                button.setLayoutParams(layoutParams);
            }

            // With no "current" image, the focused image also stands for the checked state.
            if (currentDrawable == null) {
                currentDrawable = focusedDrawable;
            }
            // A StateListDrawable uses the first state set that matches, so the specific
            // focused-and-checked set must come before focused-only and checked-only, and the
            // empty set, which matches anything, must be last as the default.
            stateDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_checked}, focusedDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
            stateDrawable.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_checked}, currentDrawable);
            stateDrawable.addState(new int[]{android.R.attr.state_checked}, currentDrawable);
            stateDrawable.addState(new int[]{}, defaultDrawable);
            button.setBackgroundDrawable(stateDrawable);
        }
    }

    /**
     * ViewPager切换监听
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only the button at the selected position is styled; a position beyond the button
            // count selects nothing.
            for (int i = 0; i < menuButtons.length; i++) {
                if (position == i) {
                    selectTab(menuButtons[i]);
                }
            }
        }
    }

    /**
     * 设置选中标题效果
     */
    private void selectTab(RadioButton v) {
        // The matching button gets focus and its page, and is then either checked or given larger
        // yellow glowing text; every other button is unchecked and, in text mode, gets smaller
        // white text with no shadow.
        for (int i = 0; i < menuButtons.length; i++) {
            if (menuButtons[i].getId() == v.getId()) {
                menuButtons[i].requestFocus();
                viewPager.setCurrentItem(i);

                if (hasTextButtons) {
                    // The pixel dimension is scaled by 160 / densityDpi; e.g. 70 px with
                    // densityDpi 320 gives a text size of 35.
                    menuButtons[i].setTextSize(getResources().getDimension(R.dimen.w_35) * 160 / densityDpi);
                    menuButtons[i].setTextColor(Color.YELLOW);
                    menuButtons[i].setShadowLayer(8, 0, 0, Color.YELLOW);
                } else {
                    menuButtons[i].setChecked(true);
                }
            } else {
                menuButtons[i].setChecked(false);
                if (hasTextButtons) {
                    menuButtons[i].setTextColor(Color.WHITE);
                    menuButtons[i].setTextSize(getResources().getDimension(R.dimen.w_25) * 160 / densityDpi);
                    menuButtons[i].setShadowLayer(0, 0, 0, 0);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit screen with request code 1 instead of closing the activity.
        startActivityForResult(new Intent(this, FinishActivity.class), 1);
    }

    /**
     * 返回处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request 0 checks the last title button; an OK result for request 1
        // finishes the activity and ends the process.
        if (resultCode == RESULT_OK && requestCode == 0) {
            menuButtons[menuButtons.length - 1].setChecked(true);
        } else if (resultCode == RESULT_OK && requestCode == 1) {
            finish();
            System.exit(1);
        }
    }

    private void sendFocusBroadcast() {
        // The intent is null only before initData has run, so focus events before that send
        // nothing.
        if (intent != null) {
            intent.setAction("hasFocuable");
            intent.putExtra("isFocus", isFocus);
            PaymentManager.getInstance().sendBroadcast(this, intent);
        }
    }
}
