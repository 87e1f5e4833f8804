/*
 * Builds a TV user-center screen that shows account details, a grid of package pictures to buy,
 * recommended pictures, a video line choice, and buttons for login, registration, account
 * switching and an external account SDK login. initView wires the views and focus handling, then
 * starts three worker threads that fetch user info, the price list and the picture config. Each
 * thread posts its raw JSON string to MessageHandler with code 202, 1 or 8, and the handler parses
 * it on the main thread. The SDK's init success arrives as code 10 and leads to funLogin. Later, a
 * grid click reads dataList, pictureGrades, days and orderFrom to start payment, and returning
 * from login, registration or payment reloads user info.
 */
package com.priritro.appstore.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.obrilor.sdk.account.AccountInfo;
import com.obrilor.sdk.account.ConfigManager;
import com.obrilor.sdk.account.FunLoginListener;
import com.obrilor.sdk.callback.FunLoginCallback;
import com.obrilor.sdk.callback.FunLoginCallback2;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.OrderAdapter;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.payment.pojo.User;
import com.priritro.appstore.utils.DateUtils;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.activity.UserLoginActivity2;
import com.priritro.payment.activity.UserRegisterActivity2;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.pojo.SetPriceApk;
import com.priritro.payment.pojo.SetPriceRes;
import com.priritro.payment.pojo.SetPriceResVo;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.api.ApiConstants;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.GridViewTV;
import com.open.androidtvwidget.view.MainUpView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

public class PydUserActivity_New extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener,AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener {
    private MainUpView mainUpView;//边框view
    private EffectNoDrawBridge effectBridge;//边框view
    /**
     * Previous focus target passed to setFocusView so the highlight frame can move from it to the
     * new view; updated in onItemSelected and onFocusChange.
     */
    private View lastFocusedView;//边框view

    /**
     * Rebuilt on every showRecommendPics call, with one ImageView per config entry in the same
     * order as the entries.
     */
    private ImageView[] recommendImages;//需要显示推荐图片
    /**
     * The same list instance is given to imageAdapter, so updatePriceList changes it in place with
     * clear/addAll and never reassigns it.
     */
    private List<String> dataList;//宝场套餐列表数据
    private OrderAdapter imageAdapter;//宝场适配器
    /**
     * Holds the last parsed price response; parsePriceList builds the grid data and pictureGrades
     * from it.
     */
    private SetPriceResVo priceResVo;
    /**
     * Keyed by the rewritten picture URL that is also stored in dataList, so onItemClick can map a
     * grid position to a grade. Two packages whose pictures give the same URL share one entry, and
     * the later grade wins.
     */
    private Map<String, String> pictureGrades = new HashMap<String, String>();//宝场图片对应的年级
    private GridViewTV gridView;//宝场控价列表
    private String channelType, apkType;//渠道类型、当前应用apkType
    /**
     * Passed to the OrderAdapter constructor when the adapter is created; nothing shown here
     * changes it from 0.
     */
    private int position=0;//当前套餐listview位置

    /**
     * Filled in setData from the package end time, and sent as a string extra to the payment
     * screen. It keeps its previous value when the end time is empty or parsing throws.
     */
    private Integer days = 0;//用户购买当前应用剩余天数

    private TextView myEquipmentText, phoneText,ucodeText,apkNameText,endTimeText,deviceText,nameText,
            versionText,playerText,purchasingServiceText,customerServiceText;
    /**
     * Created in initView on the main thread, before any worker starts, so worker results are
     * handled on the main thread.
     */
    private MessageHandler handler;//异步Handler
    private User user;
    /**
     * Both are set from the parsed User in setData.
     */
    private String uCode, pEndTime;//Ucode、当前应用过期时间

    // 中间区域线路选择
    private ImageView switchAccountButton, loginButton, registerButton,headPortrait,greenTick,
            line1Image,line2Image,funLoginButton;
    private FrameLayout rootLayout;//根节点背景
    private LinearLayout qrcodeLayout,contentLayout;

    /**
     * Stays null until initFunSdk runs; funLogin checks it to decide between showing the SDK login
     * button and initialising again.
     */
    public ConfigManager funLoginManager;
    /**
     * Set by the SDK init callback to record whether init succeeded.
     */
    public boolean funLoggedIn = false;
    private boolean funFlag =false;//是否打印日志，false是不打印
    /**
     * Stored account read in funLogin; its presence picks the third argument passed to
     * loginWithAccount.
     */
    private AccountInfo funUser;
    /**本地支付模式区分标志*/
    private String orderFrom;
    /**
     * Sent as the page argument of getConfigList. It is set in initView before loadPaymentInfo
     * starts its thread.
     */
    private String pageType="";

    /**
     * The layout must be set before initView, because initView looks up every view with
     * findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pyd_user_new);
        initView();
    }

    /**
     * Reads channel and apk type from prefs first, because later branches, request arguments and
     * the version label all depend on them.
     */
    private void initView() {
        channelType = (String) SharedPrefs.get(PydUserActivity_New.this, "channel_type", "");
        apkType = (String) SharedPrefs.get(PydUserActivity_New.this, "apk_type", "");
        // Stored fromType plus the fixed suffix; for example, a stored "tv" gives
        // "tvuserCenterPage", which is sent as the payment screen's orderFrom extra.
        orderFrom = ((String) SharedPrefs.get(PydUserActivity_New.this, "fromType", "")) + "userCenterPage";
        // The handler must exist before loadUserInfo, loadRecommendPics and loadPaymentInfo start
        // their threads at the end of this method.
        handler = new MessageHandler(this);

        loginButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_login);
        registerButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_register);
        switchAccountButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_switch_account);
        greenTick = (ImageView) findViewById(R.id.iv_fragment_user_message_new_green_tick);
        line1Image = (ImageView) findViewById(R.id.iv_user_message_new_video_player_line_1);
        line2Image = (ImageView) findViewById(R.id.iv_user_message_new_video_player_line_2);
        headPortrait = (ImageView) findViewById(R.id.iv_fragment_user_message_new_head_portrait);
        phoneText = (TextView) findViewById(R.id.tv_fragment_user_message_new_phone);
        ucodeText = (TextView) findViewById(R.id.tv_fragment_user_message_new_ucode);
        apkNameText = (TextView) findViewById(R.id.tv_fragment_user_message_new_apk_name);
        endTimeText = (TextView) findViewById(R.id.tv_fragment_user_message_new_endtime);
        deviceText = (TextView) findViewById(R.id.tv_fragment_user_message_new_device);
        versionText = (TextView) findViewById(R.id.tv_fragment_user_message_new_version);
        myEquipmentText = (TextView) findViewById(R.id.tv_fragment_user_message_new_my_equipment);
        nameText = (TextView) findViewById(R.id.tv_fragment_user_message_new_name);
        playerText = (TextView) findViewById(R.id.tv_user_message_new_player);
        purchasingServiceText = (TextView) findViewById(R.id.tv_user_message_new_purchasing_service);
        customerServiceText = (TextView) findViewById(R.id.tv_user_message_new_customer_service_center);
        gridView = (GridViewTV) findViewById(R.id.gv_user_message_new_gridview);
        rootLayout = (FrameLayout) findViewById(R.id.fl_user_fragment_layout);
        mainUpView = (MainUpView) findViewById(R.id.mainUpView);
        // The frame moves over 200 ms, drawn from the yellow_light_11 resource with the given
        // padding rectangle; bringToFront keeps it drawn above sibling views.
        mainUpView.setEffectBridge(new EffectNoDrawBridge());
        effectBridge = (EffectNoDrawBridge) mainUpView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.yellow_light_11);
        mainUpView.setDrawUpRectPadding(new Rect(15, 15, 15, 10));
        mainUpView.bringToFront();
        qrcodeLayout = (LinearLayout) findViewById(R.id.ll_user_message_new_qrcode_layout);
        contentLayout = (LinearLayout) findViewById(R.id.ll_user_message_new_layout);

        // Places contentLayout to fill the parent, offset by the w_40 left and h_170 top dimension
        // resources.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins((int) getResources().getDimension(R.dimen.w_40),
                (int) getResources().getDimension(R.dimen.h_170),0,0);
        contentLayout.setLayoutParams(params);

        // Two columns, with a wide w_220 right padding that narrows the area the cells take.
        gridView.setNumColumns(2);
        gridView.setPadding((int) getResources().getDimension(R.dimen.w_14),
                0,(int) getResources().getDimension(R.dimen.w_220),0);
        funLoginButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_funlogin);

        // The head portrait is a drawable resource loaded through Glide, with disk caching of the
        // transformed result.
        Glide.with(PydUserActivity_New.this)
                .load(Integer.valueOf(R.drawable.user_head_portrait))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(headPortrait);

        // A custom ViewTarget is used so the loaded drawable becomes the root layout's background
        // instead of image content.
        Glide.with(PydUserActivity_New.this)
                .load(Integer.valueOf(R.drawable.home_activity_bg))
                .into(new ViewTarget<View,GlideDrawable>(rootLayout) {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        view.setBackgroundDrawable(drawable);
                    }
                });

        // 以最短边适配，字体使用从最短边取值
        phoneText.setTextSize(ScreenScale.getTextSize(R.dimen.w_20));
        ucodeText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        apkNameText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        endTimeText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        deviceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        versionText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        myEquipmentText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        nameText.setTextSize(ScreenScale.getTextSize(R.dimen.w_28));
        playerText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        purchasingServiceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        customerServiceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));

        // The grid reports clicks (start payment), selection (move the frame) and focus changes
        // (clear the selection).
        gridView.setOnItemClickListener(this);
        gridView.setOnItemSelectedListener(this);
        gridView.setOnFocusChangeListener(this);
        gridView.setNextFocusDownId(R.id.iv_user_message_new_video_player_line_2);
        gridView.setNextFocusRightId(R.id.gv_user_message_new_gridview);
        // Focus is requested 200 ms later instead of now. requestFocusFromTouch also takes focus
        // while the device is in touch mode.
        gridView.postDelayed(new Runnable() {

            @Override
            public void run() {
                gridView.requestFocus();
                gridView.requestFocusFromTouch();
            }
        },200);

        // Login and register open activities with request code 0; the focus listener moves the
        // highlight frame onto them.
        loginButton.setOnClickListener(this);
        loginButton.setOnFocusChangeListener(this);
        registerButton.setOnFocusChangeListener(this);
        registerButton.setOnClickListener(this);

        switchAccountButton.setNextFocusRightId(R.id.gv_user_message_new_gridview);
        switchAccountButton.setNextFocusUpId(R.id.iv_user_fragment_1);
        switchAccountButton.setOnClickListener(this);
        switchAccountButton.setOnFocusChangeListener(this);

        // Line buttons handle clicks to save the choice and focus changes to move the frame.
        line1Image.setOnClickListener(this);
        line2Image.setOnClickListener(this);
        line1Image.setOnFocusChangeListener(this);
        line2Image.setOnFocusChangeListener(this);

        // 指定渠道下初始化风行SDK
        if (TextUtils.equals("", channelType)) {
            initFunSdk();
        }
        if (channelType.contains("")) {
            pageType="";
            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            switchAccountButton.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
        } else {
            if ("".equals(channelType) ) {
                pageType="";
            }else{
                pageType="";
            }
            loginButton.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
            switchAccountButton.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
        }

        // Starts empty; parsePriceList fills this same instance once the price list arrives.
        dataList = new ArrayList<>();
        imageAdapter = new OrderAdapter(this,dataList,position);
        gridView.setAdapter(imageAdapter);
        // Stored line type 0 or 1 chooses which line icon gets the focused art; any other value
        // leaves the images from the layout.
        int leftVideoLine = (int) SharedPrefs.get(PydUserActivity_New.this, "play_video_line_type", 0);
        if (leftVideoLine == 0){//切换为线1
            line1Image.setImageResource(R.drawable.video_player_line_1_focus);
            line2Image.setImageResource(R.drawable.video_player_line_2);
        } else if (leftVideoLine == 1){//切换为线2
            line1Image.setImageResource(R.drawable.video_player_line_1);
            line2Image.setImageResource(R.drawable.video_player_line_2_focus);
        }
        // Version label is the version name and the channel type joined by an underscore; the
        // device label is brand and model joined the same way.
        versionText.setText(DeviceUtils.getVersionName(this) + "_" + channelType);
        deviceText.setText(DeviceUtils.getDeviceBrand() + "_" + DeviceUtils.getDeviceModel());
        // The three loads run on separate threads and may finish in any order, so each result is
        // handled alone by its message code.
        loadUserInfo();
        loadRecommendPics();//加载宝场套餐列表
        loadPaymentInfo();//加载推荐图片配置
    }

    /**
     * Runs on code 10 after SDK init succeeds. When the manager is set, it reads the stored
     * account and shows the SDK login button, with right-focus going to the grid. Otherwise it
     * calls initFunSdk, whose success posts code 10 again and comes back here. The listeners are
     * set again on every call.
     */
    private void funLogin() {
        funLoginButton.setOnFocusChangeListener(this);
        funLoginButton.setOnClickListener(this);
        if (funLoginManager != null) {
            funUser = funLoginManager.getAccountInfo();
            funLoginButton.setVisibility(View.VISIBLE);
            funLoginButton.setNextFocusRightId(R.id.gv_user_message_new_gridview);
        }else{
            initFunSdk();
        }
    }

    /**
     * 加载用户信息
     *
     */
    private void loadUserInfo() {
        // fetchSession runs on the calling thread before the worker reads session.getAuthority(),
        // so the request carries the refreshed session.
        loginManager.fetchSession();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dicName = (String) SharedPrefs.get(PydUserActivity_New.this, "dicname", "");
                String result = null;
                // With no stored dicname, the lookup uses only apk type, channel and session; with
                // one, it also sends the device id and MAC address.
                if (TextUtils.isEmpty(dicName)) {
                    result = ApiClient.getUserInfo(apkType, channelType, session.getAuthority());
                }else{
                    result = ApiClient.getUserInfoByDicName(dicName, apkType, channelType,PaymentUtil.getDeviceId(PydUserActivity_New.this),
                            DeviceUtils.getMacAddress(PydUserActivity_New.this), session.getAuthority());
                }
                // The result, which may be null, goes out as code 202, and setData handles it on
                // the main thread.
                handler.obtainMessage(202, result).sendToTarget();
            }
        }).start();
    }

    /**设置用户信息*/
    private void setData(String result) {
        // Empty, null and literal "null" results are ignored, so the screen keeps whatever it
        // showed before.
        if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
            user = JsonUtil.fromJson(result, User.class);
            uCode = user.getuCode();
            String phone = user.getuPhoneNum();
            String pName = user.getpName();

            // Html.fromHtml decodes entities and strips tags; joining the result with a string
            // drops any styling, so only plain text is shown.
            ucodeText.setText("" + (Html.fromHtml("" + uCode + "")));
            // App name and end time become visible only when a package name is present, and
            // nothing here hides them again.
            if (!TextUtils.isEmpty(pName)) {
                apkNameText.setVisibility(View.VISIBLE);
                endTimeText.setVisibility(View.VISIBLE);
            }

            //判断phone
            if (TextUtils.isEmpty(phone)) {
                phoneText.setVisibility(View.INVISIBLE);
                greenTick.setVisibility(View.INVISIBLE);
                loginButton.setNextFocusUpId(R.id.iv_user_fragment_1);
                SharedPrefs.put(PydUserActivity_New.this, "bind", false);
            } else {
                // With a phone number, the stored is_login flag decides whether the phone is shown
                // and the login/register buttons switch to dark art. Only the logged-in branch
                // stores the phone and sets "bind" to true.
                Boolean isLogin =  (Boolean) SharedPrefs.get(PydUserActivity_New.this,
                        "is_login", false);
                if (isLogin) {
                    gridView.requestFocus();
                    loginButton.setImageResource(R.drawable.user_login_fragment_dark);
                    registerButton.setImageResource(R.drawable.user_register_fragment_dark);
                    phoneText.setVisibility(View.VISIBLE);
                    greenTick.setVisibility(View.VISIBLE);
                    loginButton.setNextFocusUpId(R.id.iv_user_fragment_1);
                    SharedPrefs.put(PydUserActivity_New.this, "phoneNumber", phone);
                    SharedPrefs.put(PydUserActivity_New.this, "bind", true);
                    String phoneNums = phone;
                    // Keeps the first three characters and positions 7 to 10. For example,
                    // "12345678901" becomes "123****8901". Strings shorter than 11 are shown as
                    // they are, and characters after position 10 are dropped.
                    if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
                        String phonePrefix = phone.substring(0, 3);
                        String phoneSuffix = phone.substring(7, 11);
                        phoneNums = phonePrefix + "****" + phoneSuffix;
                    }
                    phoneText.setText(phoneNums);
                }else{
                    gridView.requestFocus();
                    loginButton.setImageResource(R.drawable.fragment_user_login_button);
                    registerButton.setImageResource(R.drawable.fragment_user_regiter_button);
                    phoneText.setVisibility(View.INVISIBLE);
                    greenTick.setVisibility(View.INVISIBLE);
                    loginButton.setNextFocusUpId(R.id.iv_user_fragment_1);
                }
            }

            pEndTime = user.getpEndTime();
            // Parse failures are caught, leaving days at its previous value; the end time text is
            // set either way.
            try {
                apkNameText.setText("" + pName);
                if (!TextUtils.isEmpty(pEndTime)) {
                    days = DateUtils.daysBetween(new Date(), DateUtils.parseDate(pEndTime));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            endTimeText.setText("" + pEndTime);
        }
    }

    /**加载宝场套餐列表*/
    private void loadRecommendPics() {
        // Sends the app version code as an int with the apk and channel type; the response is
        // posted as code 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String currVersion = DeviceUtils.getVersionCode(PydUserActivity_New.this);
                String ret = PaymentApi.getSetPriceList(apkType, channelType,
                        null, "", Integer.valueOf(Integer.parseInt(currVersion)));
                handler.sendMessage(handler.obtainMessage(1, ret));
            }
        }).start();
    }

    /**
     * Each result entry has either one apk or a list of apks, and every picture becomes one grid
     * cell. Any exception abandons the whole update, but grades already added to pictureGrades
     * remain.
     */
    private void parsePriceList(String result) {
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            try {
                priceResVo = JsonUtil.fromJson(result, SetPriceResVo.class);
                List<String> list = new ArrayList<String>();
                for (SetPriceRes priceRes : priceResVo.getResult()) {
                    if (priceRes.getApk() != null) {
                        String bigApkImgUrl_o = priceRes.getApk().getSetprice_apk_big_prcture();
                        // Builds the URL from the text after the last dot; for example,
                        // ".../pic.png" gives extension "png" and becomes ".../pic_setprice.png".
                        String bigApkImgFormat = bigApkImgUrl_o.substring(
                                bigApkImgUrl_o.lastIndexOf(".") + 1, bigApkImgUrl_o.length());
                        String bigApkImgUrl = bigApkImgUrl_o.replace("." + bigApkImgFormat, "") + "_setprice." + bigApkImgFormat;

                        list.add(bigApkImgUrl);
                        pictureGrades.put(bigApkImgUrl, priceRes.getApk().getAuto_grade());
                    } else {
                        if (priceRes.getLists() != null) {
                            for (SetPriceApk setPriceApk : priceRes.getLists()) {
                                // Same URL rewrite as the single-apk branch, applied to each apk
                                // in the entry's list.
                                String bigApkImgUrl_o = setPriceApk.getSetprice_apk_big_prcture();
                                String bigApkImgFormat = bigApkImgUrl_o.substring(
                                        bigApkImgUrl_o.lastIndexOf(".") + 1, bigApkImgUrl_o.length());
                                String bigApkImgUrl = bigApkImgUrl_o.replace("." + bigApkImgFormat, "") + "_setprice." + bigApkImgFormat;

                                list.add(bigApkImgUrl);
                                pictureGrades.put(bigApkImgUrl, setPriceApk.getAuto_grade());
                            }
                        }
                    }
                }
                updatePriceList(list);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty list leaves the grid showing its previous items instead of clearing them.
     */
    private void updatePriceList(List<String> list) {
        if (list.size() > 0) {
            dataList.clear();
            dataList.addAll(list);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**加载推荐图片配置*/
    private void loadPaymentInfo() {
        // The config request sends the current pageType and version code, and its response is
        // posted as code 8.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String currVersion = DeviceUtils.getVersionCode(PydUserActivity_New.this);
                String result = ApiClient.getConfigList("",apkType,pageType,"","",
                        Integer.valueOf(Integer.parseInt(currVersion)),session.getAuthority());
                handler.obtainMessage( 8, result).sendToTarget();
            }
        }).start();
    }

    /**显示推荐图片*/
    private void showRecommendPics(String result) {
        // Only JSONException is caught here; a missing "result" key leaves the existing picture
        // views in place.
        try {
            if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                JSONObject object = new JSONObject(result);
                if (object.has("result")) {
                    List<Config> list = new ArrayList<>();
                    JSONArray array = new JSONArray(object.optString("result"));
                    for (int i = 0; i < array.length(); i++) {
                        String json = array.getString(i);
                        Config bean = JsonUtil.fromJson(json, Config.class);
                        list.add(bean);
                    }
                    // Old picture views are removed before the new ones are added, so repeated
                    // loads do not stack.
                    recommendImages = new ImageView[list.size()];
                    qrcodeLayout.removeAllViews();
                    for (int i = 0; i < list.size(); i++) {
                        recommendImages[i] = new ImageView(this);
                        // Each picture gets a w_200 by h_200 box and is scaled to fit inside it
                        // without cropping.
                        int width = (int) getResources().getDimension(R.dimen.w_200);
                        int height = (int) getResources().getDimension(R.dimen.h_200);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                        recommendImages[i].setLayoutParams(params);
                        recommendImages[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        if ("".equals(list.get(i).getRecommendId())) {
                            recommendImages[i].setVisibility(View.GONE);

                        } else if ("".equals(channelType)
                                | "".equals(channelType) && "".equals(apkType)
                                && "".equals(list.get(i).getRecommendId())) {
                            recommendImages[i].setVisibility(View.GONE);
                        } else {
                            recommendImages[i].setVisibility(View.VISIBLE);
                            // Disk and memory caching are both skipped, so each display fetches
                            // the picture again.
                            Glide.with(PydUserActivity_New.this)
                                    .load(list.get(i).getPicture())
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .into(recommendImages[i]);
                        }
                        // Hidden images are still added as GONE, so the views keep the same order
                        // as the config entries.
                        qrcodeLayout.addView(recommendImages[i]);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Line buttons swap the focused art and store 0 or 1 under play_video_line_type, which
        // initView reads on the next start.
        if (v.getId() == R.id.iv_user_message_new_video_player_line_1) {//切换为线1
            line1Image.setImageResource(R.drawable.video_player_line_1_focus);
            line2Image.setImageResource(R.drawable.video_player_line_2);
            SharedPrefs.put(PydUserActivity_New.this, "play_video_line_type", 0);
        }
        else if (v.getId() == R.id.iv_user_message_new_video_player_line_2) {//切换为线2
            line1Image.setImageResource(R.drawable.video_player_line_1);
            line2Image.setImageResource(R.drawable.video_player_line_2_focus);
            SharedPrefs.put(PydUserActivity_New.this, "play_video_line_type", 1);
        }
        else if (v.getId() == R.id.iv_fragment_user_message_new_login) {//登录
            // Request code 0 with isForceLogin false; onActivityResult reloads user info when this
            // returns result code 0, which is the platform value of RESULT_CANCELED.
            Intent intent = new Intent(PydUserActivity_New.this, UserLoginActivity2.class);
            intent.putExtra("isForceLogin", false);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority());
            startActivityForResult(intent, 0);

        } else if (v.getId() == R.id.iv_fragment_user_message_new_register) {//注册
            Intent intent = new Intent(PydUserActivity_New.this, UserRegisterActivity2.class);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority());
            startActivityForResult(intent, 0);

        } else if (v.getId() == R.id.iv_fragment_user_message_new_switch_account) {//切换账号
            // After confirmation, is_login is cleared and user info reloaded, so the phone row
            // hides; then login opens with isForceLogin true. The negative button only closes the
            // dialog.
            AlertDialog dialog = new AlertDialog.Builder(PydUserActivity_New.this)
                    .setTitle(R.string.dialog_hint)
                    .setMessage(R.string.dialog_message)
                    .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // 此处放置切换账号逻辑/用户登录逻辑
                            SharedPrefs.put(PydUserActivity_New.this, "is_login", false);
                            loadUserInfo();
                            Intent intent = new Intent(PydUserActivity_New.this, UserLoginActivity2.class);
                            intent.putExtra("isForceLogin", true);
                            intent.putExtra("apkType", apkType);
                            intent.putExtra("channelType", channelType);
                            intent.putExtra("JSESSIONID", session.getAuthority());
                            startActivityForResult(intent, 0);
                        }
                    }).setNegativeButton(R.string.dialog_canel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
            dialog.show();

        }else if (v.getId() == R.id.iv_fragment_user_message_new_funlogin) {//风行登录

            // Both buttons pass funLoginListener to the SDK. The neutral button starts a plain
            // login, and the negative button logs in with the stored account, with the third
            // argument true only when funUser was found.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage("选择登录方式")
                    .setNeutralButton("", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            funLoginManager.login(funLoginListener);
                        }
                    })
                    .setNegativeButton("", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (funUser != null) {
                                funLoginManager.loginWithAccount(funUser, funLoginListener, true);
                            } else {
                                funLoginManager.loginWithAccount(funUser, funLoginListener,false);
                            }
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**开始支付*/
    public void startPayment(final Integer position, final String id) {
        // Picks PaymentOneQRActivity when payment is enabled for this context; otherwise the
        // channel decides. The grid position, the grade from pictureGrades, the remaining days and
        // the session go along as extras. The request code is SIZE_1000's int value.
        new Thread(new Runnable() {
            private Intent intent;
            @Override
            public void run() {
                Class cls = null;
                if (PaymentUtil.isPaymentEnabled(PydUserActivity_New.this)){
                    cls = PaymentOneQRActivity.class;
                } else if (channelType.startsWith("") ) {
                    cls = PhonePaymentActivity.class;
                }
                intent = new Intent(PydUserActivity_New.this, cls);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", session.getAuthority());
                intent.putExtra("number", position);
                intent.putExtra("packageName",
                        (String) SharedPrefs.get(PydUserActivity_New.this, "packageName", ""));
                intent.putExtra("days", "" + String.valueOf(days));
                intent.putExtra("orderFrom", orderFrom);//支付区分标志
                intent.putExtra("entityId","userCenterPageID");
                intent.putExtra("isOpenPayment",true);
                intent.putExtra("gradeId", id);
                startActivityForResult(intent, ApiConstants.SIZE_1000.intValue());
            }
        }).start();
    }

    /**
     * adapter在super.notifyDataSetChanged();时默认会获取gridview的焦点
     * 此处清掉其焦点
     */
    public void settleUnselected(View view) {
        // Finds every method declared on GridView named setSelectionInt, makes it callable and
        // invokes it with -1 on the given view, so no cell is left selected. Any reflection
        // failure is printed and ignored.
        try {
            Class gridView = Class.forName("android.widget.GridView");
            Method[] methods = gridView.getDeclaredMethods();
            for (Method method : methods) {
                if ("setSelectionInt".equals(method.getName())) {
                    method.setAccessible(true);
                    method.invoke(view, -1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grade is looked up by the URL at the clicked position and is null if that URL has no
        // entry.
        startPayment(position, pictureGrades.get(dataList.get(position)));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The view is null when no cell is laid out; otherwise the cell takes focus and the frame
        // moves onto it.
        if (view != null) {
            view.requestFocus();
            mainUpView.setFocusView(view, lastFocusedView, 1.0f);
            lastFocusedView = view;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focused ImageViews and CheckBoxes move the highlight frame. The grid clears its
        // selection through reflection when it gains focus, and through setSelection(-1) when it
        // loses focus.
        if (hasFocus && v instanceof ImageView) {
            mainUpView.setFocusView(v, lastFocusedView, 1f);
            lastFocusedView = v;
        }
        if (v instanceof GridViewTV) {
            if (hasFocus) {//当前获取焦点
                settleUnselected(gridView);
            } else {//当前失去焦点
                gridView.setSelection(-1);
            }
        }
        if(hasFocus && v instanceof CheckBox){
            mainUpView.setFocusView(v,lastFocusedView, 1f);
            lastFocusedView = v;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from login or register with result code 0, or with request code 1000,
        // refocuses the grid and reloads user info.
        if ((requestCode == 0 && resultCode == 0) || requestCode == 1000) {
            gridView.requestFocus();
            loadUserInfo();
        }
    }

    public void initFunSdk() {
        // Debug output follows funFlag, which is false. On init success, code 10 is posted so
        // funLogin runs on the main thread; on failure, only the flag is cleared.
        funLoginManager = ConfigManager.getInstance();
        funLoginManager.setDebug(funFlag);
        funLoginManager.init(this, new FunLoginCallback() {
            @Override
            public void onSuccess(String result) {
                funLoggedIn = true;
                handler.obtainMessage(10, "").sendToTarget();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                funLoggedIn = false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops messages already queued for this handler, so none reach the activity after it is
        // destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**风行登录回调接口*/
    private FunLoginCallback2 funLoginListener = new FunLoginCallback2() {

        @Override
        public void onLoginSuccess(FunLoginListener listener) {
            final FunLoginListener loginInfo = listener;
            String info = ("funUserType=" + loginInfo.getFunUserType());

            Log.i("UserFragment","onLoginSuccess, " + info);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PaymentApi.saveFunLogin(loginInfo.getGameLoginId(),
                                    loginInfo.getGameToken(), loginInfo.getFunUserId(), session.getAuthority());
                        }
                    }).start();

                    Toast.makeText(PydUserActivity_New.this, "风行账号登录成功！", Toast.LENGTH_SHORT).show();
                }
            });
        }
        @Override
        public void onStateChanged(int state) {

        }

        @Override
        public void onLoginFailure(final int errorCode, final String msg) {
            Log.i("UserFragment","funLogin(), onFailure, errdCode = " + errorCode);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PydUserActivity_New.this, "" + errorCode + msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Static with a weak reference, so queued messages do not keep the activity alive; messages
     * that arrive after it is collected are dropped. Unknown codes are ignored, and each obj is a
     * String, empty for code 10.
     */
    private static class MessageHandler extends Handler {

        WeakReference<PydUserActivity_New> activityRef;

        public MessageHandler(PydUserActivity_New activity) {
            activityRef = new WeakReference<PydUserActivity_New>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PydUserActivity_New activity = activityRef.get();
            if (activity != null) {
                String result = (String) msg.obj;
                switch (msg.what) {
                    case 10://风行SDK初始化成功
                        activity.funLogin();
                        break;
                    case 202://加载用户信息
                        activity.setData(result);
                        break;
                    case 1://加载宝场套餐列表
                        activity.parsePriceList(result);
                        break;
                    case 8://加载推荐图片
                        activity.showRecommendPics(result);
                        break;
                }
            }
        }
    }
}
