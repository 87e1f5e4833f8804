/*
 * Builds a focus-driven home screen from a server-supplied menu. It reads the stored apk type,
 * channel and install age plus the launch extras, may first fetch an ad popup, then fetches the
 * head-menu config list and turns each entry into a radio button in the title bar and a matching
 * ViewPager page. Network calls run on short-lived worker threads and hand their JSON string to
 * the handler, so parsing and all view changes happen on the main thread. Buttons, configs and
 * fragments share one index, and the focus, click and page-change listeners all route into
 * selectButton, which keeps the checked state, visibility and pager position in step. The back key
 * opens an exit screen whose OK result ends the process.
 */
package com.priritro.appstore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.FragmentListAdapter;
import com.priritro.appstore.activity.fragment.TeacherExperienceFragment;
import com.priritro.appstore.activity.fragment.TurnFragment;
import com.priritro.appstore.activity.fragment.TutoringFragment;
import com.priritro.appstore.activity.fragment.UserMessageFragment;
import com.priritro.appstore.activity.fragment.Xxtb00Fragment;
import com.priritro.appstore.activity.user.ExperienceFragment;
import com.priritro.appstore.activity.user.HomeFragment;
import com.priritro.appstore.activity.user.UserCenterFragment;
import com.priritro.payment.manager.broadcast.PaymentManager;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.OttAdApkVO;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.appstore.utils.ButtonDrawableHelper;
import com.priritro.sdk.api.ApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home_v2_Activity extends BaseActivity {
    private RadioGroup titleRadioGroup;// 顶部切换按钮
    private ViewPager courseViewPager;// 内容切换VIew
    private ImageView topImageView;// 顶部图片
    private ImageView yysdImageView;//应用商店活动图标
    /**
     * Holds one fragment per entry of configs, in the same order, so page i belongs to button i
     * and config i.
     */
    private List<Fragment> fragments;
    private FragmentListAdapter homePagerAdapter;
    /**
     * Holds the head-menu entries after parsing and, under xxtbkt, after the xyz entry is removed;
     * every index used by buttons, fragments and grade selection counts into this list.
     */
    private List<Config> configs;
    /**
     * When true, selection is shown by larger text and a yellow glow instead of the checked state.
     */
    private boolean useLargeText = false;
    private Integer daysSinceInstall = 0; //安装天数

    /**
     * Read from the pEndTime extra; true triggers the ad request before the menu only when no
     * grade is given and the channel/install-age rule does not apply.
     */
    private boolean endTimeReached=false;
    /**
     * Created once in initViews and reused for every focus broadcast, with its action and isFocus
     * extra overwritten each time.
     */
    private Intent intent;
    /**
     * Last focus state of a title button, sent out by sendFocusBroadcast.
     */
    private boolean isFocus;
    /**
     * Only its presence gates the update check; the value itself is not passed to the update
     * agent.
     */
    private String dalsariaUpdateAppKey;
    private FrameLayout mainLayout;
    /**
     * Any non-empty fromType extra suppresses the ad popup.
     */
    private String fromType;
    private String gradePosition="";
    /**
     * Stays -1 when no grade extra is given; values below 1 are treated as no grade, both by the
     * request decision and by the menu preselection.
     */
    private int gradeIndex=-1;
    private String channelType;
    private String apkType;
    private String uCode;
    /**
     * Holds one of the MODE_ constants, chosen from apkType in initViews and passed to
     * ButtonDrawableHelper for buttons that are neither xxtbkt, v3 nor qykt.
     */
    private int tabType = 0;

    private static final int MODE_DEFAULT = 0;
    private static final int MODE_ALT = 1;
    private static final int MODE_FOUR = 4;

    private int width;
    private int height;

    private boolean hasSetup = false;
    private boolean isFirstLaunch = true;
    /**
     * Index of the button that last gained focus, or -1 before any; the focus listener uses it to
     * restore that button's default picture before showing the newly focused one.
     */
    private int lastFocusIndex = -1;

    /**
     * Filled by buildMenu in config order; each button's id is 2184 plus its index.
     */
    private RadioButton[] menuButtons;
    /**
     * Filled by handleQuitMenuResponse from the result array of the quit-menu reply.
     */
    private List<Config> quitMenuConfigs;
    /**
     * Assigned from worker threads just before the value is posted; the handler methods read the
     * message payload, not this field.
     */
    private String result;

    /**
     * Created while the activity is constructed, so messages are handled on the main thread: code
     * 10 carries the quit-menu reply, 100 the ad reply and 200 the head-menu reply, each as a raw
     * string. Other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            // Worker threads can still post after the activity is gone; dropping those messages
            // keeps the parsers from touching the views of a destroyed screen.
            if (isDestroyed()) {
                return;
            }
            switch (message.what) {
                case 10:
                    handleQuitMenuResponse((String) message.obj);
                    break;
                case 100:
                    handleAdResponse((String) message.obj);
                    break;
                case 200:
                    handleHeadMenuResponse((String) message.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_v2);
        // All loading starts here, so each new instance of the activity fetches its menu anew.
        initViews();
    }

    private void initViews() {
        this.intent = new Intent();
        mainLayout = (FrameLayout) findViewById(R.id.ll_home_main_layout);
        titleRadioGroup = (RadioGroup) findViewById(R.id.rg_home_activity_title);
        courseViewPager = (ViewPager) findViewById(R.id.vp_home_course_viewpager);
        topImageView = (ImageView) findViewById(R.id.iv_home_activity_imageView);
        yysdImageView = (ImageView) findViewById(R.id.iv_home_activity_yysd_img);
        // Read from preferences with empty-string or 0 fallbacks; apkType and channelType are then
        // used below with contains and equals as plain strings.
        apkType = (String) PrefStore.get(this, "apk_type", "");
        daysSinceInstall = (Integer) PrefStore.get(this, "days", 0);
        uCode = (String) PrefStore.get(this, "uCode", "");
        channelType = (String) PrefStore.get(this, "channel_type", "");
        // These extras are optional; gradePosition and fromType become null when absent, which the
        // isEmpty checks below treat as not given.
        if (getIntent() != null) {
            endTimeReached = getIntent().getBooleanExtra("pEndTime", false);
            dalsariaUpdateAppKey = getIntent().getStringExtra("dalsaria_update_appkey");
            fromType = getIntent().getStringExtra("fromType");
            gradePosition = getIntent().getStringExtra("gradePosition");
        }
        /**
         * 传入的年级位置
         * **/
        if (!TextUtils.isEmpty(gradePosition) && !"".equals(gradePosition)) {
            // A grade past the apk type's range falls back to 0, which then counts as no grade.
            // Example: xxtbkt with gradePosition 7 resets to 0, so the first button is
            // preselected; with 6 it stays 6 and button 5 is preselected. Apk types not listed
            // keep the parsed value.
            gradeIndex = Integer.parseInt(gradePosition);
            /**XXTBKT 最多好枚举只有7个**/
            if (gradeIndex >= 1) {
                if ("xxtbkt".equals(apkType)) {
                    if (gradeIndex >= 7) {
                        gradeIndex = 0;
                    }
                    /**XCG 最多好枚举只有13个**/
                } else if ("v3_xcg_tbkt".equals(apkType)) {
                    if (gradeIndex >= 13) {
                        gradeIndex = 0;
                    }
                    /**CZ 最多好枚举只有4个  GZ 最多好枚举只有4个**/
                } else if ("v3_cz_tbkt".equals(apkType) || "v3_gz_tbkt".equals(apkType)) {
                    if (gradeIndex >= 4) {
                        gradeIndex = 0;
                    }
                }
            }
        }
        /**
         * 是否显示应用商店
         * 小米、DalsaRia_2 显示应用商店、其余不显示
         */
        if (channelType.contains("XiaoMi")) {
            // The first test matches any channel containing the substring, the second only one
            // exact channel name; every other channel hides the store icon.
            yysdImageView.setImageResource(R.drawable.xiaomi_yysd);
            yysdImageView.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals("DalsaRia_2", channelType)) {
            yysdImageView.setImageResource(R.drawable.dalsaria_yysd);
            yysdImageView.setVisibility(View.VISIBLE);
        } else {
            yysdImageView.setVisibility(View.GONE);
        }
        //当贝渠道检查更新
        if (channelType.contains("DalsaRia")) {
            // Runs only for channels containing the substring, excluding the one exact variant,
            // and only when the launch intent carried an update key; the update is not forced.
            if (!channelType.equals("DalsaRia_YunOs") && !TextUtils.isEmpty(dalsariaUpdateAppKey)) {
                com.dalsaria.update.UpdateAgent update = new com.dalsaria.update.UpdateAgent(this, "YOUR_DALSARIA_APP_KEY");
                update.setChannel("DalsaRia");
                update.setForceUpdate(false);
                update.checkUpdate(true);
            }
        }

        if ("xx_zw".equals(apkType)) {
            // tabType only matters for buttons built through ButtonDrawableHelper.
            tabType = MODE_ALT;
        } else if ("zk_yw".equals(apkType)) {
            tabType = MODE_FOUR;
        } else {
            tabType = MODE_DEFAULT;
        }

        /**
         * 是否请求广告
         * 小米渠道 安装超过365天 不请求广告
         * **/
        if (channelType.contains("XiaoMi") && daysSinceInstall > 365) {
            // Every path ends with the head menu being requested, either directly or from
            // handleAdResponse once the ad reply arrives. Example: a non-matching channel, no
            // grade and pEndTime true fetch the ad first, while the same launch with grade 3 goes
            // straight to the menu. Installs older than 365 days on the matching channel skip the
            // ad whatever pEndTime says.
            requestHeadMenu();
        } else {
            /**传入了年级时不请求广告**/
            if (gradeIndex >= 1) {
                requestHeadMenu();
            } else {
                if (endTimeReached) {
                    requestAdData();
                } else {
                    requestHeadMenu();
                }
            }
        }
    }

    /**
     * 活动详情
     **/
    private void requestAdData() {
        // The request blocks, so it runs on a new thread; the preferences are read again there
        // instead of using the fields, and the reply reaches handleAdResponse as message 100.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String channelType = (String) PrefStore.get(getApplication(), "channel_type", "");
                String apkType = (String) PrefStore.get(getApplication(), "apk_type", "");
                result = ApiClient.getOttAdApk(channelType, apkType, session.getAuthority());
                handler.obtainMessage(100, result).sendToTarget();
            }
        }).start();
    }

    /**
     * A popup opens only when the reply has an ottAdApk object and the screen was not opened with
     * a fromType extra; the ad picture, button picture, video and uCode are forwarded as extras.
     * An empty reply skips straight to the menu request.
     */
    private void handleAdResponse(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                /**活动**/
                boolean hasAd = object.has("ottAdApk");
                // These stay null when the reply has no ad; they are only read when the popup
                // opens, which requires the ad.
                String adPic = null;
                String btnPic = null;
                String adVieo = null;
                boolean showAdPop = false;//未指定来源时显示弹窗
                if (hasAd == true) {
                    OttAdApkVO adApkVO = JsonUtil.fromJson(object.getString("ottAdApk"), OttAdApkVO.class);
                    adPic = adApkVO.getAd_picture();
                    btnPic = adApkVO.getButton01_pic();
                    adVieo = adApkVO.getAd_video();
                    if (TextUtils.isEmpty(fromType)) {
                        showAdPop = true;
                    }
                }
                if (showAdPop == true) {
                    Intent intent = new Intent(this, ActivityActivityPop.class);
                    intent.putExtra("adPic", adPic);
                    intent.putExtra("btnPic", btnPic);
                    intent.putExtra("adVieo", adVieo);
                    intent.putExtra("uCode", uCode);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                // A malformed reply is only logged; the menu request that follows still runs, so a
                // bad ad reply never blocks the menu.
                e.printStackTrace();
            }
        }
        // 调用获取菜单定义接口
        requestHeadMenu();
    }

    /**
     * 头部菜单
     **/
    private void requestHeadMenu() {
        // The config type depends on apkType: any value containing v3 asks for V3_HOME_HEAD_MENU,
        // exactly qykt asks for V2_OTT_QYKT_HEAD_MENU, and everything else keeps the V2 default.
        // Example: v3_cz_tbkt gives V3_HOME_HEAD_MENU, while xxtbkt keeps the default.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String appType = (String) PrefStore.get(getApplication(), "apk_type", "");
                String verCode = DeviceUtils.getVersionCode(Home_v2_Activity.this);
                String type = "V2_OTT_HOME_HEAD_MENU";
                if (appType.contains("v3")) {
                    type = "V3_HOME_HEAD_MENU";
                }
                /**轻云课堂**/
                if ("qykt".equals(appType)) {
                    type = "V2_OTT_QYKT_HEAD_MENU";
                }
                // The version code string from DeviceUtils is parsed to an int for the request;
                // the reply goes to handleHeadMenuResponse as message 200.
                result = ApiClient.getConfigs(type, appType, channelType, null, null, Integer.parseInt(verCode), session.getAuthority());
                handler.obtainMessage(200, result).sendToTarget();
            }
        }).start();

    }

    /**
     * Expects a JSON array of config objects. An empty reply or the literal text null leaves the
     * screen without a menu, and a parse error is only logged. Each successful call replaces
     * configs, and the menu is built only when at least one entry parsed.
     */
    private void handleHeadMenuResponse(String result) {
        try {
            if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                JSONArray array = new JSONArray(result);
                configs = new ArrayList<Config>();
                for (int i = 0; i < array.length(); i++) {
                    Config config = JsonUtil.fromJson(array.getString(i), Config.class);
                    configs.add(config);
                }
                if (configs != null && configs.size() > 0) {
                    buildMenu(configs);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list order carries meaning: entry 0 supplies the page background picture, and entry 1's
     * linkrule is the QR image shown at the top and saved under 3jidi_qr, so at least two entries
     * are expected. Then one button per entry is added to the title group in list order, and the
     * pager is set up.
     */
    private void buildMenu(List<Config> configs) {
        if (configs != null && configs.size() > 0) {
            // xxtbkt 版本去掉 v2_menu_xxtb_xyz 菜单
            if (apkType.contains("xxtbkt")) {
                // The removal happens before any index is assigned, so button ids, pages and
                // gradeIndex all count positions in the shortened list.
                Iterator<Config> iterator = configs.iterator();
                while (iterator.hasNext()) {
                    if ("v2_menu_xxtb_xyz".equals(iterator.next().getEntityId())) {
                        iterator.remove();
                    }
                }
            }

            if (!TextUtils.isEmpty(configs.get(0).getPicture())) {
                FinalBitmap.create(this).display(mainLayout, configs.get(0).getPicture());
            }
            // 适配轻云课堂的LOGO尺寸
            if ("qykt".equals(apkType)) {
                // The qykt logo gets a fixed box pinned to the right, and CENTER_INSIDE keeps the
                // whole image within it.
                topImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                FrameLayout.LayoutParams logoLayoutParams = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_302), (int) getResources().getDimension(R.dimen.h_89));
                logoLayoutParams.gravity = Gravity.RIGHT;
                logoLayoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.h_36), (int) getResources().getDimension(R.dimen.h_40), 0);
                topImageView.setLayoutParams(logoLayoutParams);
            }
            loadImage(topImageView, configs.get(1).getLinkrule());//第二个设置二维码
            PrefStore.put(this, "3jidi_qr", configs.get(1).getLinkrule());//二维码
            int len = configs.size();// 顶部菜单的ITEM数目
            // xxtbkt 版本的顶部菜单按钮
            RadioGroup.LayoutParams xxtbRadioButtonLayoutParams = new RadioGroup.LayoutParams((int) getResources().getDimension(R.dimen.w_100), (int) getResources().getDimension(R.dimen.h_45));
            // One LayoutParams object is shared by all xxtbkt buttons and another by all v3
            // buttons; both have the same size and only a left margin.
            xxtbRadioButtonLayoutParams.setMargins((int) getResources().getDimension(R.dimen.w_10), 0, 0, 0);
            RadioGroup.LayoutParams v3RadioButtonLayoutParams = new RadioGroup.LayoutParams((int) getResources().getDimension(R.dimen.w_100), (int) getResources().getDimension(R.dimen.h_45));
            v3RadioButtonLayoutParams.setMargins((int) getResources().getDimension(R.dimen.w_10), 0, 0, 0);

            // 轻云课堂的顶部menu
            /**父菜单**/
            FrameLayout.LayoutParams radioGroupLLP = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_1000), (int) getResources().getDimension(R.dimen.h_150));
            // Under qykt the group itself is resized. Parent and all buttons get the larger w_70
            // by h_65 box, while child buttons get w_66 by h_40 with a small top margin.
            radioGroupLLP.setMargins((int) getResources().getDimension(R.dimen.w_40), 0, 0, 0);
            /**父菜单**/
            RadioGroup.LayoutParams menuFatherChildParamsFather = new RadioGroup.LayoutParams((int) getResources().getDimension(R.dimen.w_70), (int) getResources().getDimension(R.dimen.h_65));
            menuFatherChildParamsFather.setMargins((int) getResources().getDimension(R.dimen.w_10), 0, 0, 0);
            /**子菜单**/
            RadioGroup.LayoutParams menuFatherChildParamsChild = new RadioGroup.LayoutParams((int) getResources().getDimension(R.dimen.w_66), (int) getResources().getDimension(R.dimen.h_40));
            menuFatherChildParamsChild.setMargins((int) getResources().getDimension(R.dimen.w_10), (int) getResources().getDimension(R.dimen.h_6), 0, 0);

            // 顶部菜单按钮数组
            menuButtons = new RadioButton[configs.size()];
            //尚未遇到第一个父菜单
            boolean isFirstViewPager = true;
            // Tracks state for the qykt visibility pass. Example with entries all, parent(kind A),
            // child(A), child(B), parent(kind B): all is shown, the first parent is hidden and
            // sets parentKind to A, child(A) is shown, child(B) is hidden, and the second parent
            // is shown. Entries before the first parent that are neither all nor parent keep the
            // visibility from the layout.
            String parentKind = "";
            for (int i = 0; i < len; i++) {
                final Config config = configs.get(i);
                menuButtons[i] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button_user, null);
                // A non-empty default picture makes an image button whose look depends on apkType;
                // without one, the entry becomes a text button showing its title over a selector
                // background.
                if (!TextUtils.isEmpty(config.getBtn_default())) {
                    if (apkType.contains("xxtbkt")) {
                        loadImage(menuButtons[i], configs.get(i).getBtn_default());
                        menuButtons[i].setLayoutParams(xxtbRadioButtonLayoutParams);
                    } else if (apkType.startsWith("v3")) {
                        loadImage(menuButtons[i], configs.get(i).getBtn_default());
                        menuButtons[i].setLayoutParams(v3RadioButtonLayoutParams);
                    } else if ("qykt".equals(apkType)) {
                        titleRadioGroup.setLayoutParams(radioGroupLLP);
                        if ("parent".equals(configs.get(i).getEntityteacher()) || "all".equals(configs.get(i).getEntityteacher())) {
                            menuButtons[i].setLayoutParams(menuFatherChildParamsFather);
                        } else {
                            menuButtons[i].setLayoutParams(menuFatherChildParamsChild);
                        }
                        if ("all".equals(configs.get(i).getEntityteacher())) {
                            menuButtons[i].setVisibility(View.VISIBLE);//全部
                        } else if (isFirstViewPager) {
                            //学段
                            if ("parent".equals(configs.get(i).getEntityteacher())) {
                                parentKind = configs.get(i).getKind();
                                menuButtons[i].setVisibility(View.GONE);
                                isFirstViewPager = false;
                            }
                        } else {
                            //学年
                            if (parentKind.equals(configs.get(i).getKind())) {
                                menuButtons[i].setVisibility(View.VISIBLE);
                            } else if ("parent".equals(configs.get(i).getEntityteacher())) {
                                menuButtons[i].setVisibility(View.VISIBLE);
                            } else {
                                menuButtons[i].setVisibility(View.GONE);
                            }
                        }
                        //设置按钮图片
                        Glide.with(this).load(config.getBtn_default()).skipMemoryCache(false)
                                .into(new ViewTarget<View, com.bumptech.glide.load.resource.drawable.GlideDrawable>(menuButtons[i]) {
                                    // The downloaded drawable is set as the button's background,
                                    // not as an image source, so it is stretched to the button's
                                    // own box.
                                    @Override
                                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                        this.view.setBackgroundDrawable(resource);
                                    }
                                });
                    } else {
                        // The config is set on the shared helper before loadAndApply runs for this
                        // same button.
                        ButtonDrawableHelper.getInstance(this).setConfig(config);
                        ButtonDrawableHelper.getInstance(this).loadAndApply(menuButtons[i], titleRadioGroup, i, tabType);
                    }
                } else {
                    // Text buttons size themselves to their title, with 10-pixel margins and
                    // padding on both sides.
                    menuButtons[i].setText(config.getTitle());
                    menuButtons[i].setBackgroundResource(R.drawable.tbcomposition_tree_selector);
                    RadioGroup.LayoutParams menuButtonLayoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    menuButtonLayoutParams.setMargins(10, 0, 10, 0);
                    menuButtons[i].setLayoutParams(menuButtonLayoutParams);
                    menuButtons[i].setPadding(10, 0, 10, 0);
                }
                // The id is 2184 plus the index, so ids are unique and selectButton can map a
                // button back to its index; for example, button 3 gets 2187. Pointing
                // next-focus-up at the button itself keeps the up key from leaving the bar.
                menuButtons[i].setId(2184 + i);
                menuButtons[i].setNextFocusUpId(2184 + i);
                // Both listeners store the index, which is valid for menuButtons and configs
                // alike.
                menuButtons[i].setOnFocusChangeListener(new FocusChangeListener(i));
                menuButtons[i].setOnClickListener(new ItemClickListener(i));
                titleRadioGroup.addView(menuButtons[i]);
            }

            // isAddExperience is reset to 0 each time the menu is built.
            PrefStore.put(this, "isAddExperience", 0);
            // This must follow the button loop, because initViewPager sets focus-down targets on
            // the buttons and preselects one.
            initViewPager();

        }
    }

    /**
     * Each config yields exactly one fragment, tested in this order: empty kind, kind
     * module_v2_tiyan, kind v2_menu_xxtb_turn, the entity ids, and otherwise a HomeFragment. Most
     * cases also point the button's focus-down at a view inside its page, so the down key moves
     * from the tab into the content; the TurnFragment and Xxtb00Fragment pages get no such target.
     */
    private void initViewPager() {
        fragments = new ArrayList<Fragment>();
        for (int i = 0; i < configs.size(); i++) {
            // A missing or empty kind marks the user page; after this test getKind is non-null in
            // the later branches, so equals is called on it directly.
            if (TextUtils.isEmpty(configs.get(i).getKind())) {
                if (apkType.contains("xxtbkt")) {
                    UserMessageFragment fragment = new UserMessageFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", i);
                    // The session authority reaches the pages as the JSESSIONID argument; the
                    // experience, menu_xxtb00 and home pages do not receive it.
                    bundle.putString("JSESSIONID", session.getAuthority());
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    menuButtons[i].setNextFocusDownId(R.id.btn_user_fragment_account);
                } else {
                    UserCenterFragment fragment = new UserCenterFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", i);
                    bundle.putString("JSESSIONID", session.getAuthority());
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    menuButtons[i].setNextFocusDownId(R.id.iv_fragment_user_message_new_login);
                }
            } else if (configs.get(i).getKind().equals("module_v2_tiyan")) {
                ExperienceFragment fragment = new ExperienceFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                fragment.setArguments(bundle);
                fragments.add(fragment);
                menuButtons[i].setNextFocusDownId(R.id.gv_experience_fragement_gridview);
            } else if (configs.get(i).getKind().equals("v2_menu_xxtb_turn")) {//轮播
                TurnFragment fragment = new TurnFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                bundle.putString("JSESSIONID", session.getAuthority());
                fragment.setArguments(bundle);
                fragments.add(fragment);
            } else if ("v2_menu_xxtb_msyk".equals(configs.get(i).getEntityId()) || "menu_free".equals(configs.get(i).getEntityId())) {
                TeacherExperienceFragment fragment = new TeacherExperienceFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                bundle.putString("JSESSIONID", session.getAuthority());
                fragment.setArguments(bundle);
                fragments.add(fragment);
                menuButtons[i].setNextFocusDownId(R.id.image_scroll);
            } else if ("v2_menu_xxtb_xhfd".equals(configs.get(i).getEntityId())) {
                TutoringFragment fragment = new TutoringFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                bundle.putString("JSESSIONID", session.getAuthority());
                fragment.setArguments(bundle);
                fragments.add(fragment);
                menuButtons[i].setNextFocusDownId(R.id.use_xiaohui_teacher_button);

            } else if ("menu_xxtb00".equals(configs.get(i).getEntityId())) {
                Xxtb00Fragment xxtb00Fragment = new Xxtb00Fragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                // The whole Config is passed as a Serializable argument, as for HomeFragment
                // below.
                bundle.putSerializable("config", configs.get(i));
                xxtb00Fragment.setArguments(bundle);
                fragments.add(xxtb00Fragment);
            } else {
                HomeFragment fragment = new HomeFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                bundle.putSerializable("config", configs.get(i));
                fragment.setArguments(bundle);
                fragments.add(fragment);
                menuButtons[i].setNextFocusDownId(R.id.home_fragment_gridView);
            }
        }
        homePagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        courseViewPager.setAdapter(homePagerAdapter);
        courseViewPager.addOnPageChangeListener(new PageChangeListener());
        if ("qykt".equals(apkType)) {
            // qykt keeps 5 pages on each side alive; other types keep as many as there are
            // fragments, so with 8 pages every page stays created once it has loaded.
            courseViewPager.setOffscreenPageLimit(5);
        } else {
            // 缓存所有fragment
            courseViewPager.setOffscreenPageLimit(fragments.size());
        }
        setScrollDuration(courseViewPager, 1000);

        /**按传入的年级选中菜单**/

        if (gradeIndex >= 1) {
            // Under v3_xcg_tbkt, grades 1 to 6 hide entries whose linkrule is parent_xx or whose
            // kind is grade_cgz and show parent_cgz; grades 7 and up do the mirror image. Grades 1
            // to 6 select button gradeIndex, while 7 and up select gradeIndex + 1. Example: grade
            // 4 selects button 4, and grade 8 selects button 9.
            if ("v3_xcg_tbkt".equals(apkType)) {
                if (gradeIndex <= 6) {
                    for (int i = 0; i < configs.size(); i++) {
                        if (TextUtils.equals("parent_xx", configs.get(i).getLinkrule())) {
                            menuButtons[i].setVisibility(View.GONE);
                        } else if (TextUtils.equals("parent_cgz", configs.get(i).getLinkrule())) {
                            menuButtons[i].setVisibility(View.VISIBLE);
                        } else if (!TextUtils.equals("parent_cgz", configs.get(i).getLinkrule())) {
                            if (TextUtils.equals("grade_cgz", configs.get(i).getKind())) {
                                menuButtons[i].setVisibility(View.GONE);
                            }
                        }
                    }
                    menuButtons[gradeIndex].requestFocus();
                    selectButton(menuButtons[gradeIndex]);
                } else if (gradeIndex >= 7) {
                    for (int i = 0; i < configs.size(); i++) {
                        if (TextUtils.equals("parent_xx", configs.get(i).getLinkrule())) {
                            menuButtons[i].setVisibility(View.VISIBLE);
                        } else if (TextUtils.equals("parent_cgz", configs.get(i).getLinkrule())) {
                            menuButtons[i].setVisibility(View.GONE);
                        } else if (!TextUtils.equals("parent_xx", configs.get(i).getLinkrule())) {
                            if (TextUtils.equals("grade_xx", configs.get(i).getKind())) {
                                menuButtons[i].setVisibility(View.GONE);
                            }
                        }
                    }
                    menuButtons[gradeIndex + 1].requestFocus();
                    selectButton(menuButtons[gradeIndex + 1]);//选中跳转年级
                }

            } else {
                // Other apk types treat the grade as one-based: grade 3 selects button 2.
                menuButtons[gradeIndex - 1].requestFocus();
                selectButton(menuButtons[gradeIndex - 1]);
            }

        } else {
            // Without a grade, the first button is focused and selected, which also opens page 0.
            menuButtons[0].requestFocus();
            selectButton(menuButtons[0]);
        }
        session.log("-->数据加载结束");
    }


    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Keeps the title bar in step when the page changes by swipe or setCurrentItem. Under qykt
         * it only moves focus and lets the focus listener call selectButton; a page that belongs
         * to a parent entry moves focus to the button after it. Other apk types call selectButton
         * directly.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < menuButtons.length; i++) {
                if (position == i) {
                    if ("qykt".equals(apkType)) {
                        if ("parent".equals(configs.get(i).getEntityteacher())) {
                            position+=1;
                            menuButtons[position].requestFocus();
                        } else {
                            menuButtons[i].requestFocus();
                        }
                    } else {
                        selectButton(menuButtons[i]);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private int number;

        public ItemClickListener(int targetNumber) {
            this.number = targetNumber;
        }

        /**
         * A click selects the button by the index captured when the listener was made.
         */
        @Override
        public void onClick(View view) {
            selectButton(menuButtons[number]);
        }
    }

    /**
     * Checks the chosen button, unchecks all others, and moves the pager to the chosen index.
     * Under v3_xcg_tbkt and qykt, choosing a "parent" rebuilds the group in the original order:
     * the parent is hidden, matching children are shown, and the index moves one past the parent
     * (parent at 2 opens page 3).
     */
    private void selectButton(RadioButton selectButon) {
        // Set to the matched position; choosing a parent under v3_xcg_tbkt or qykt raises it to
        // one past the parent.
        Integer index = 0;

        for (int i = 0; i < menuButtons.length; i++) {
            if (menuButtons[i].getId() == selectButon.getId()) {
                index = i;
                if ("v3_xcg_tbkt".equals(apkType)) {
                    if ("parent".equals(configs.get(i).getEntityteacher())) {
                        // v3_xcg_tbkt links groups through recommendId: a child belongs to the
                        // parent whose recommendId equals the child's entityteacher. Other entries
                        // stay visible if they match, have an empty entityteacher or are parents
                        // themselves; all others are hidden. Example: a parent with recommendId G2
                        // shows children tagged G2 and hides those tagged G3.
                        String kind = configs.get(i).getRecommendId();
                        titleRadioGroup.removeAllViews();
                        for (int j = 0; j < menuButtons.length; j++) {
                            if (i == j) {
                                menuButtons[j].setVisibility(View.GONE);
                                index += 1;
                            } else {
                                if (kind.equals(configs.get(j).getEntityteacher())) {
                                    menuButtons[j].setVisibility(View.VISIBLE);
                                } else {
                                    if (TextUtils.isEmpty(configs.get(j).getEntityteacher())) {
                                        menuButtons[j].setVisibility(View.VISIBLE);
                                    } else {
                                        if (configs.get(j).getEntityteacher().equals("parent")) {
                                            menuButtons[j].setVisibility(View.VISIBLE);
                                        } else {
                                            menuButtons[j].setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                            titleRadioGroup.addView(menuButtons[j]);
                        }
                    }
                } else if ("qykt".equals(apkType)) {
                    if ("parent".equals(configs.get(i).getEntityteacher())) {
                        // qykt links groups through kind instead. An entry stays visible if it has
                        // the same kind, is another parent, or has an empty entitygrade; all
                        // others are hidden. getKind is called on every entry here, so each qykt
                        // config is expected to carry a kind.
                        String kind = configs.get(i).getKind();
                        titleRadioGroup.removeAllViews();
                        for (int j = 0; j < menuButtons.length; j++) {
                            if (i == j) {
                                menuButtons[j].setVisibility(View.GONE);
                                index += 1;
                            } else {//其他按钮显示、隐藏
                                if (configs.get(j).getKind().equals(kind)) {
                                    menuButtons[j].setVisibility(View.VISIBLE);
                                } else {
                                    if ("parent".equals(configs.get(j).getEntityteacher())) {
                                        menuButtons[j].setVisibility(View.VISIBLE);
                                    } else {
                                        if (TextUtils.isEmpty(configs.get(j).getEntitygrade())) {
                                            menuButtons[j].setVisibility(View.VISIBLE);
                                        } else {
                                            menuButtons[j].setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                            titleRadioGroup.addView(menuButtons[j]);
                        }
                    }
                }

                // Large-text mode marks the selection with size and a yellow glow. The size
                // converts a pixel dimension to the scaled units setTextSize expects by
                // multiplying by 160 over densityDpi; for example, 70 pixels at 320 dpi gives 35.
                if (useLargeText) {
                    menuButtons[i].setTextSize(getResources().getDimension(R.dimen.w_35) * 160.0f / densityDpi);
                    menuButtons[i].setTextColor(Color.YELLOW);
                    menuButtons[i].setShadowLayer(8, 0, 0, Color.YELLOW);
                } else {
                    menuButtons[i].setChecked(true);
                }
                // index can differ from i here: after a parent is chosen it names the first button
                // after the parent, and that button gets focus, the checked state and its page.
                menuButtons[index].requestFocus();
                menuButtons[index].setChecked(true);
                courseViewPager.setCurrentItem(index);
            } else {
                // Every other button is unchecked and, in large-text mode, reset to white text
                // sized from w_25 with no shadow.
                menuButtons[i].setChecked(false);
                if (useLargeText) {
                    menuButtons[i].setTextColor(Color.WHITE);
                    menuButtons[i].setTextSize(getResources().getDimension(R.dimen.w_25) * 160.0f / densityDpi);
                    menuButtons[i].setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                }
            }
        }
    }

    private class FocusChangeListener implements View.OnFocusChangeListener {
        private int number;

        public FocusChangeListener(int targetNumber) {
            this.number = targetNumber;
        }

        /**
         * Focus, not just clicks, drives selection: gaining focus swaps pictures and then calls
         * selectButton, so moving along the bar with the arrow keys switches pages. Losing focus
         * restores the button's picture only if it was the last one focused. Both directions end
         * with a focus broadcast.
         */
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // Guards against an index beyond the current button array.
                if (number < menuButtons.length) {
                    isFocus = true;
                    // For xxtbkt and v3 types, the previously focused button goes back to its
                    // default picture before this one shows its focused picture.
                    if (apkType.contains("xxtbkt") || apkType.startsWith("v3")) {
                        if (lastFocusIndex != -1) {
                            loadImage(menuButtons[lastFocusIndex], configs.get(lastFocusIndex).getBtn_default());
                        }
                        loadImage(menuButtons[number], configs.get(number).getBtn_focused());
                        lastFocusIndex = number;
                    }
                    //设置焦点图片
                    if ("qykt".equals(apkType)) {
                        //设置焦点图片 修改年级变小问题
                        if (TextUtils.isEmpty(configs.get(number).getEntityteacher()) && configs.get(number).getKind().startsWith("grade_")) {
                            // In qykt, grade buttons (no entityteacher, kind starting with grade_)
                            // grow from w_66 by h_40 to w_70 by h_70 while focused; the focus-loss
                            // branch below shrinks them back.
                            RadioGroup.LayoutParams menuFatherChildParamsChild = new RadioGroup.LayoutParams((int) getResources().getDimension(R.dimen.w_70), (int) getResources().getDimension(R.dimen.h_70));
                            menuFatherChildParamsChild.setMargins((int) getResources().getDimension(R.dimen.w_10), (int) getResources().getDimension(R.dimen.h_6), 0, 0);
                            menuButtons[number].setLayoutParams(menuFatherChildParamsChild);
                        }
                        if (lastFocusIndex != -1) {
                            Glide.with(Home_v2_Activity.this).load(configs.get(lastFocusIndex).getBtn_default()).skipMemoryCache(false)
                                    .into(new ViewTarget<View, com.bumptech.glide.load.resource.drawable.GlideDrawable>(menuButtons[lastFocusIndex]) {
                                        @Override
                                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                            this.view.setBackgroundDrawable(resource);
                                        }
                                    });
                        }
                        //这里是本次操作
                        Glide.with(Home_v2_Activity.this).load(configs.get(number).getBtn_focused()).skipMemoryCache(false)
                                .into(new ViewTarget<View, com.bumptech.glide.load.resource.drawable.GlideDrawable>(menuButtons[number]) {
                                    @Override
                                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                        this.view.setBackgroundDrawable(resource);
                                    }
                                });
                        // Updated after both loads, so the next focus change knows which button to
                        // revert.
                        lastFocusIndex = number;
                    }
                    selectButton(menuButtons[number]);
                }
            } else {
                isFocus = false;
                if (lastFocusIndex == number) {
                    if ("qykt".equals(apkType)) {
                        if (TextUtils.isEmpty(configs.get(number).getEntityteacher()) && configs.get(number).getKind().startsWith("grade_")) {
                            RadioGroup.LayoutParams menuFatherChildParamsChild = new RadioGroup.LayoutParams((int) getResources().getDimension(R.dimen.w_66), (int) getResources().getDimension(R.dimen.h_40));
                            menuFatherChildParamsChild.setMargins((int) getResources().getDimension(R.dimen.w_10), (int) getResources().getDimension(R.dimen.h_6), 0, 0);
                            menuButtons[number].setLayoutParams(menuFatherChildParamsChild);
                        }
                        Glide.with(Home_v2_Activity.this).load(configs.get(number).getBtn_default()).skipMemoryCache(false)
                                .into(new ViewTarget<View, com.bumptech.glide.load.resource.drawable.GlideDrawable>(menuButtons[number]) {
                                    @Override
                                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                                        this.view.setBackgroundDrawable(resource);
                                    }
                                });
                    } else {
                        // Buttons of other apk types switch to their btn_current picture when
                        // focus leaves, so the tab last focused keeps a distinct picture while
                        // focus is elsewhere.
                        loadImage(menuButtons[number], configs.get(number).getBtn_current());
                    }
                }
            }
            // Sent on every change, gain or loss, carrying the current isFocus value.
            sendFocusBroadcast();
        }
    }

    private void requestQuitMenu() {
        // 调用获取退出菜单定义接口
        new Thread(new Runnable() {
            // Fetches the quit-menu config list on a worker thread with the fixed arguments 1 and
            // 4, and posts the reply as message 10.
            @Override
            public void run() {
                String verCode = DeviceUtils.getVersionCode(Home_v2_Activity.this);
                String quitResult = ApiClient.getConfigList("V2_OTT_QUIT_DALSARIA", apkType, channelType, "1", "4", Integer.parseInt(verCode), session.getAuthority());
                handler.obtainMessage(10, quitResult).sendToTarget();
            }
        }).start();
    }

    /**
     * Expects an object whose result field holds the array. The list is replaced before parsing,
     * so a failure midway leaves only the entries parsed so far. Every exception, including a
     * missing result field, is only logged.
     */
    private void handleQuitMenuResponse(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                quitMenuConfigs = new ArrayList<Config>();
                JSONObject object = new JSONObject(result);
                JSONArray jsonArray = object.getJSONArray("result");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Config config = JsonUtil.fromJson(jsonArray.optString(i), Config.class);
                        quitMenuConfigs.add(config);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The back key never closes the screen directly; it opens FinishActivity with request code 1,
     * and only that screen's OK result ends the app.
     */
    @Override
    public void onBackPressed() {
        startActivityForResult(new Intent(Home_v2_Activity.this, FinishActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 with OK checks the last title button. Request code 1 with OK finishes the
        // activity and then ends the whole process with status 1. Other results are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            menuButtons[menuButtons.length - 1].setChecked(true);
        } else if (resultCode == RESULT_OK && requestCode == 1) {
            Home_v2_Activity.this.finish();
            System.exit(1);
        }
    }

    /**
     * One shared Intent is reused, so every broadcast carries action hasFocuable and the latest
     * isFocus; it is sent through PaymentManager's shared instance.
     */
    private void sendFocusBroadcast() {
        if (this.intent != null) {
            this.intent.setAction("hasFocuable");
            this.intent.putExtra("isFocus", isFocus);
            PaymentManager.getInstance().sendBroadcast(this, intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears queued handler messages; replies that still-running threads post later are
        // dropped by the isDestroyed check in the handler.
        handler.removeCallbacksAndMessages(null);
    }
}
