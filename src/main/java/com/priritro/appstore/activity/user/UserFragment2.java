/*
 * Runs the user centre screen of a TV app: it shows account details, price package pictures and QR
 * images, and handles login, register and account switching, the video line choice, starting a
 * payment, and cancelling a monthly order through AppPaySDK. Each network call runs on a new
 * worker thread and posts its JSON reply to UserHandler under a fixed message code, and the
 * handler passes it to the matching parse method on the thread that created it. The parse methods
 * fill shared fields that later clicks read. uCode comes from setData, the order fields from
 * parseOrderResult, and code and originalOrderCode from parseOrderStatus, so monthly cancel works
 * only after all three replies have arrived. pictureUrls and pictureGrades are filled together
 * from the price reply, and the grid and the pay image turn a picture URL back into its grade.
 */
package com.priritro.appstore.activity.user;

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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obrilor.sdk.account.ConfigManager;
import com.obrilor.sdk.account.AccountInfo;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.OrderAdapter;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.utils.DateUtils;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.appstore.utils.Logger;
import com.priritro.appstore.utils.PrefSessionFetcher;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.activity.PaymentFamousDoctorActivity;
import com.priritro.payment.activity.PaymentGjb_V2_Activity;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.payment.activity.PaymentPolymerizeActivity;
import com.priritro.payment.activity.PaymentQyktActivity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.activity.UserLoginActivity2;
import com.priritro.payment.activity.UserRegisterActivity2;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.pojo.SetPriceApk;
import com.priritro.payment.pojo.SetPriceRes;
import com.priritro.payment.pojo.SetPriceResVo;
import com.priritro.payment.pojo.User;
import com.priritro.payment.util.DialogUtils;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.api.ApiConstants;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.GridViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.yunos.tv.apppaysdk.business.AppPaySDK;
import com.yunos.tv.apppaysdk.business.bean.BusinessError;
import com.yunos.tv.apppaysdk.business.listener.CancelMonthlyOrderCallBack;
import com.yunos.tv.apppaysdk.business.parameters.CancelMonthlyOrderParams;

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

/**
 * Description : 用户首页
 */

public class UserFragment2 extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Two-column grid of price package pictures, backed by OrderAdapter over pictureUrls; a click
     * here starts payment for the item's index.
     */
    private GridViewTV gridView;
    private RadioButton myMessageRadio;
    /**
     * Tab position from the fragment arguments, 0 when none are given. Adding 2184 to it gives the
     * view id used as a focus target, and it is also passed to OrderAdapter.
     */
    private int position = 0;
    //数据
    private SetPriceResVo setPriceResult;
    /**
     * Maps each derived "_setprice" picture URL to its auto grade, so a clicked picture can be
     * turned back into the grade sent to payment. Entries are only added, and a duplicate URL
     * keeps the grade that was put last.
     */
    private Map<String, String> pictureGrades = new HashMap<String, String>();
    private User user;
    /**
     * code holds the last monthly order status code and is read by the cancel click; it stays null
     * until a status reply arrives, so that click takes the failure branch. orderCode, productId
     * and productName come from a successful order reply, and pEndTime comes from the user info.
     */
    private String code, orderCode, productId, productName, pEndTime, orderFrom;
    /**
     * entityId is set to "" in initView and sent with both order and payment requests; notifyUrl
     * becomes the callback URL for the monthly cancel.
     */
    private String orderId, orderPrice, entityId, apkType, channelType, notifyUrl;
    /**
     * sessionId comes from the "JSESSIONID" argument and is sent with order, status and cancel
     * calls, while login and payment intents use session.getAuthority() instead; originalOrderCode
     * is the order that a cancel must match.
     */
    private String sessionId, originalOrderCode, failMsg, errorMsg, successMsg;
    /**
     * User code from the last user info reply; it is the buyer in cancel params and the key for
     * the status and cancel requests.
     */
    private String uCode;
    /**
     * Chosen in initView from the channel type and sent with the recommend list request.
     */
    private String recommendType = "";
    /**
     * Boolean.parseBoolean turns is_order into true only for the text "true" in any letter case;
     * null or any other text gives false.
     */
    private boolean isOrder;
    /**
     * Cleared when an order reply holds "unlogined", and set again on any other parsed order
     * reply.
     */
    private boolean loggedIn = true;
    /**
     * Set by the funManager init callback; public, so other code can read it.
     */
    public boolean funLoggedIn = false;
    /**
     * Passed to funManager.setDebug; only assigned here, so it stays false.
     */
    private boolean funEnabled = false;
    /**
     * Index of the selected top tab; only tab 0 is acted on by updateTabState and the tab focus
     * listener.
     */
    private int selectedTab = 0;
    /**
     * Whole days from now to the package end time, sent to payment as the "days" extra. It starts
     * at 0 and keeps its last value when the end time is empty or fails to parse.
     */
    private Integer remainingDays = 0;

    /**
     * Started again on every refreshUserData call, before the user info request.
     */
    private PrefSessionFetcher loader;
    /**
     * Draws the moving highlight frame; each focus handler passes the new view and lastFocusedView
     * so the frame moves from the old place to the new one.
     */
    private MainUpView mainUpView;
    private EffectNoDrawBridge effectBridge;
    private View lastFocusedView;
    /**
     * Rebuilt on each QR reply, one view per config entry, hidden ones included, so indices match
     * the config list.
     */
    private ImageView[] qrImages;
    /**
     * This same list instance is handed to OrderAdapter, so showPriceList changes it in place and
     * then notifies the adapter; assigning a new list would leave the grid showing the old one.
     */
    private List<String> pictureUrls;
    /**
     * Null until initFunLogin runs; showFunLoginButton calls initFunLogin again when it is still
     * null.
     */
    public ConfigManager funManager;
    /**
     * Account info read when the fun login button is shown; it decides the flag passed to
     * loginWithAccount.
     */
    private AccountInfo funUser;
    private OrderAdapter adapter;
    private LinearLayout qrCodeLayout;
    private LinearLayout userLayout;
    private ImageView loginButton;
    private ImageView registerButton;
    private ImageView switchAccountButton;
    private ImageView greenTick;
    private ImageView videoLine1;
    private ImageView videoLine2;
    private ImageView funLoginButton;
    private ImageView headPortrait;
    private TextView phoneText;
    private TextView ucodeText;
    private TextView apkNameText;
    private TextView endTimeText;
    private TextView deviceText;
    private TextView versionText;
    private TextView myEquipmentText;
    private TextView nameText;
    private TextView playerText;
    private TextView purchasingServiceText;
    private TextView customerServiceText;
    private ImageView alipayCancelMonthly;
    private ImageView kangarooPayImage;
    /**
     * Created in initView before any worker thread starts, because every background request posts
     * its reply through it.
     */
    private UserHandler handler;

    /**
     * 风行账号登录回调
     */
    private com.obrilor.sdk.callback.FunLoginCallback2 funLoginListener = new com.obrilor.sdk.callback.FunLoginCallback2() {
        // On success the callback hops to the UI thread, saves the login data on a new worker
        // thread, because the save is a network call whose result is ignored, and shows a success
        // toast.
        @Override
        public void onLoginSuccess(final com.obrilor.sdk.account.FunLoginListener account) {
            String info = "funUserType=" + account.getFunUserType();
            Log.i("UserFragment", "onLoginSuccess, " + info);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends the game login id, game token and user id with the fragment's
                            // sessionId.
                            PaymentApi.saveFunLogin(account.getGameLoginId(), account.getGameToken(), account.getFunUserId(), sessionId);
                        }
                    }).start();
                    Toast.makeText(mActivity, "风行账号登录成功！", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onLoginFailure(final int errCode, final String errMsg) {
            Log.i("UserFragment", "funLogin(), onFailure, errdCode = " + errCode);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "" + errCode + errMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onStateChanged(int i) {
        }
    };

    /**
     * Supplies the layout that BaseFragment inflates before initView runs.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_kangaroo_user;
    }

    /**
     * Setup order matters: preferences are read first because later branches depend on apkType and
     * channelType, the handler is created before any worker thread can post to it, and pictureUrls
     * and the adapter exist before loadPriceList fills them. The method ends by starting the price
     * and recommend requests.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        // Without arguments, position stays 0 and sessionId stays null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            position = arguments.getInt("position");
            sessionId = arguments.getString("JSESSIONID");
        }
        channelType = (String) SharedPrefs.get(mActivity, "channel_type", "");
        apkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
        // The fromType preference with "userCenterPage" added: "home" becomes
        // "homeuserCenterPage", and the empty default gives just "userCenterPage".
        orderFrom = (String) SharedPrefs.get(mActivity, "fromType", "") + "userCenterPage";
        entityId = "";
        loader = new PrefSessionFetcher(mActivity);
        handler = new UserHandler(this);
        kangarooPayImage = (ImageView) findViewById(R.id.kangaroo_iv_user_pay);
        myMessageRadio = (RadioButton) findViewById(R.id.iv_user_fragment_1);
        // Up from the tab goes to the view with id position + 2184; for example, position 1
        // targets id 2185.
        myMessageRadio.setNextFocusUpId(position + 2184);
        myMessageRadio.setOnFocusChangeListener(new IndexFocusListener(0));
        myMessageRadio.setOnClickListener(new IndexClickListener(0));
        //静态控件
        loginButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_login);
        registerButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_register);
        switchAccountButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_switch_account);
        greenTick = (ImageView) findViewById(R.id.iv_fragment_user_message_new_green_tick);
        videoLine1 = (ImageView) findViewById(R.id.iv_user_message_new_video_player_line_1);
        videoLine2 = (ImageView) findViewById(R.id.iv_user_message_new_video_player_line_2);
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
        //为GridView设置鼠标选中效果
        mainUpView = (MainUpView) findViewById(R.id.mainUpView);
        // The bridge is set and then read back through a cast, so the 200 ms move animation is set
        // on the instance the view actually uses; bringToFront keeps the frame drawn above its
        // siblings.
        mainUpView.setEffectBridge(new EffectNoDrawBridge());
        effectBridge = (EffectNoDrawBridge) mainUpView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.yellow_light_11);
        // The frame is drawn 15 px outside the focused view on the left, top and right, and 10 px
        // below it.
        mainUpView.setDrawUpRectPadding(new Rect(15, 15, 15, 10));
        mainUpView.bringToFront();

        qrCodeLayout = (LinearLayout) findViewById(R.id.ll_user_message_new_qrcode_layout);
        userLayout = (LinearLayout) findViewById(R.id.ll_user_message_new_layout);
        funLoginButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_funlogin);
        alipayCancelMonthly = (ImageView) findViewById(R.id.iv_fragment_user_message_new_alipay_cancel_monthly);

        if (("".equals(apkType)) || ("".equals(apkType)) || ("".equals(apkType))) {
            // Full-size parameters with left and top margins taken from the w_40 and h_30
            // dimensions.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins((int) getResources().getDimension(R.dimen.w_40), (int) getResources().getDimension(R.dimen.h_30), 0, 0);
            userLayout.setLayoutParams(params);
        }

        //支付宝取消次月自动续费
        if (("".equals(channelType))) {
            // Wires the monthly cancel button for clicks and the focus frame, and shows it in
            // place of the fun login button.
            alipayCancelMonthly.setOnClickListener(this);
            alipayCancelMonthly.setOnFocusChangeListener(this);
            funLoginButton.setVisibility(View.GONE);
            alipayCancelMonthly.setVisibility(View.VISIBLE);
        }

        // One branch hides login, register, switch and the name text; the other picks
        // recommendType and shows all four.
        if (channelType.contains("")) {
            recommendType = "";
            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            switchAccountButton.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
        } else {
            if (("").equals(channelType)) {
                recommendType = "";
            } else {
                recommendType = "";
            }
            loginButton.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
            switchAccountButton.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);

        }

        //各个控件的字体大小适配
        phoneText.setTextSize(ScreenScale.getTextSize(R.dimen.w_20));
        // Each text size is taken from a dimension resource through ScreenScale, so text scales
        // with the screen; the name is 28, the phone text 20 and the rest 24.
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

        //GridView基本配置
        gridView.setOnItemClickListener(this);
        // Right from the grid points back at the grid itself, so at the edge the D-pad stays
        // inside it; down goes to the second video line button.
        gridView.setOnItemSelectedListener(this);
        gridView.setOnFocusChangeListener(this);
        gridView.setNextFocusUpId(position + 2184);
        gridView.setNextFocusDownId(R.id.iv_user_message_new_video_player_line_2);
        gridView.setNextFocusRightId(R.id.gv_user_message_new_gridview);
        gridView.setNumColumns(2);

        // The single pay image uses the same up, down and right focus targets as the grid, since
        // it takes the grid's place on one channel branch.
        kangarooPayImage.setNextFocusUpId(position + 2184);
        kangarooPayImage.setNextFocusDownId(R.id.iv_user_message_new_video_player_line_2);
        kangarooPayImage.setNextFocusRightId(R.id.gv_user_message_new_gridview);
        kangarooPayImage.setOnFocusChangeListener(this);
        kangarooPayImage.setOnClickListener(this);
        //GridView选中第0条数据
        gridView.postDelayed(new Runnable() {
            // Focus is asked for 200 ms after setup, both normally and as if from touch; when it
            // lands, onFocusChange clears the grid's selection.
            @Override
            public void run() {
                gridView.requestFocus();
                gridView.requestFocusFromTouch();
            }
        }, 200);

        //为控件设置焦点和点击事件监听
        loginButton.setOnClickListener(this);
        // Login and register go through the shared onClick and onFocusChange of this fragment.
        loginButton.setOnFocusChangeListener(this);
        registerButton.setOnFocusChangeListener(this);
        registerButton.setOnClickListener(this);
        // Right from the switch button goes to whichever of the pay image or the grid is shown for
        // the channel.
        if (channelType.contains("")) {
            switchAccountButton.setNextFocusRightId(R.id.kangaroo_iv_user_pay);
        } else {
            switchAccountButton.setNextFocusRightId(R.id.gv_user_message_new_gridview);
        }

        switchAccountButton.setNextFocusUpId(R.id.iv_user_fragment_1);
        switchAccountButton.setOnClickListener(this);
        switchAccountButton.setOnFocusChangeListener(this);

        videoLine1.setOnClickListener(this);
        videoLine2.setOnClickListener(this);
        videoLine1.setOnFocusChangeListener(this);
        videoLine2.setOnFocusChangeListener(this);

        // The fun account SDK is set up only on this channel branch; its init callback later shows
        // the fun login button.
        if (("").equals(channelType)) {
            initFunLogin();
        }

        // The list must exist before the adapter is built on it, because the adapter keeps this
        // list instance.
        pictureUrls = new ArrayList<>();
        //设置控件内容
        adapter = new OrderAdapter(mActivity, pictureUrls, position);
        gridView.setAdapter(adapter);
        int lineType = (int) SharedPrefs.get(mActivity, "play_video_line_type", 0);
        if (lineType == 0) {
            videoLine1.setImageResource(R.drawable.video_player_line_1_focus);
            videoLine2.setImageResource(R.drawable.video_player_line_2);
        } else if (lineType == 1) {
            videoLine1.setImageResource(R.drawable.video_player_line_1);
            videoLine2.setImageResource(R.drawable.video_player_line_2_focus);
        }
        /*
        当前版本和设备型号
         */
        versionText.setText("" + DeviceUtils.getVersionName(mActivity) + "_" + channelType);
        // The version name joined to the channel type, for example "2.1" and "ab" give "2.1_ab",
        // and the device brand joined to the model.
        deviceText.setText("" + DeviceUtils.getDeviceBrand() + "_" + DeviceUtils.getDeviceModel());

        // Resets to tab 0 before the first requests are sent.
        selectedTab = 0;
        updateTabState();
        loadPriceList();
        loadRecommendList();
    }

    /**
     * Only tab 0 is handled: it gets its checked background, and up from the grid is routed to it.
     */
    private void updateTabState() {
        Log.i("TAG", "current:" + selectedTab);
        if (selectedTab == 0) {
            myMessageRadio.setBackgroundResource(R.drawable.user_message_my_message_true);
            myMessageRadio.setChecked(true);
        }
        if (selectedTab == 0) {
            gridView.setNextFocusUpId(R.id.iv_user_fragment_1);
        }
    }

    /**
     * && binds tighter than ||, so the grid takes focus and the user data reloads either when
     * request 0 returns result 0 or when request code 1000 returns with any result; request 0 with
     * result 5, for example, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 0) && (resultCode == 0) || (requestCode == 1000)) {
            //点击GridView右侧里回来的时候自动获取焦点
            gridView.requestFocus();
            refreshUserData();
        }
    }

    /**
     * 初始化风行sdk并实现风行登录接口
     */
    public void initFunLogin() {
        // Gets the ConfigManager singleton, sets its debug flag, and starts init; on success it
        // records the login and posts message 10, so the button is shown by the handler rather
        // than on the callback's thread.
        funManager = ConfigManager.getInstance();
        funManager.setDebug(funEnabled);
        funManager.init(getActivity(), new com.obrilor.sdk.callback.FunLoginCallback() {

            @Override
            public void onFailure(int responseCode, String msg) {
                funLoggedIn = false;
            }

            @Override
            public void onSuccess(String s) {
                //登录成功
                funLoggedIn = true;
                handler.obtainMessage(10, "").sendToTarget();
            }
        });
    }

    /**
     * The listeners are attached before the null check, so the button reacts in both branches.
     * With no manager, init is started again, and its success posts message 10, which calls this
     * method once more.
     */
    private void showFunLoginButton() {
        funLoginButton.setOnFocusChangeListener(this);
        funLoginButton.setOnClickListener(this);
        if (funManager != null) {
            funUser = funManager.getAccountInfo();
            funLoginButton.setVisibility(View.VISIBLE);
            funLoginButton.setNextFocusRightId(R.id.gv_user_message_new_gridview);
        } else {
            initFunLogin();
        }
    }

    /**
     * Starts a session refresh, then reads user info on a worker thread and posts it as message
     * 202 to setData. A non-empty "dicname" preference switches to the lookup by that name, which
     * also sends both device ids.
     */
    private void refreshUserData() {
        if (loader != null) {
            loader.fetchSessionAsync();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dicName = (String) SharedPrefs.get(mActivity, "dicname", "");
                String result = TextUtils.isEmpty(dicName) ?
                        ApiClient.getUserInfo(apkType, channelType, session.getAuthority()) :
                        ApiClient.getUserInfoByDicName(dicName, apkType, channelType, PaymentUtil.getDeviceId(mActivity),
                                DeviceUtils.getDeviceId(mActivity), session.getAuthority());
                handler.obtainMessage(202, result).sendToTarget();
            }
        }).start();
    }

    private void setData(String json) {
        if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
            user = JsonUtil.fromJson(json, User.class);
            // The user code is kept in a field because the order status, cancel and cancel params
            // read it later.
            uCode = user.getuCode();
            //是否已订购
            isOrder = Boolean.parseBoolean(user.getIs_order());

            // An empty or null phone number marks the account as not bound; otherwise the saved
            // "is_login" flag decides between the dark, logged-in button images and the normal
            // ones.
            String phoneNum = user.getuPhoneNum();

            String pName = user.getpName();
            ucodeText.setText("" + Html.fromHtml("" + uCode + ""));

            if (!TextUtils.isEmpty(pName)) {
                apkNameText.setVisibility(View.VISIBLE);
                endTimeText.setVisibility(View.VISIBLE);
            }

            // An empty or "null" reply skips this whole block, so the screen keeps the last shown
            // user data.
            if (TextUtils.isEmpty(phoneNum)) {
                phoneText.setVisibility(View.INVISIBLE);
                greenTick.setVisibility(View.INVISIBLE);
                loginButton.setNextFocusUpId(R.id.iv_user_fragment_1);
                SharedPrefs.put(mActivity, "bind", false);
            } else {
                // In both branches the grid takes focus and its right target becomes the tab id,
                // so the grid's self-loop set in initView is replaced here.
                Boolean is_login = (Boolean) SharedPrefs.get(getActivity(), "is_login", false);
                if (is_login) {
                    gridView.requestFocus();
                    gridView.setNextFocusRightId(position + 2184);
                    loginButton.setImageResource(R.drawable.user_login_fragment_dark);
                    registerButton.setImageResource(R.drawable.user_register_fragment_dark);
                    phoneText.setVisibility(View.VISIBLE);
                    greenTick.setVisibility(View.VISIBLE);
                    loginButton.setNextFocusUpId(R.id.iv_user_fragment_1);
                    SharedPrefs.put(mActivity, "phoneNumber", phoneNum);
                    SharedPrefs.put(mActivity, "bind", true);
                    // The number is saved in preferences and marked as bound before it is masked
                    // for display.
                    String hidePhoneNum = phoneNum;
                    //格式化电话号码
                    if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() >= 11) {
                        // Keeps the first three and last four of eleven digits: "12345678901"
                        // becomes "123****8901". A number shorter than 11 is shown unchanged, and
                        // characters after the eleventh are dropped.
                        hidePhoneNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, 11);
                    }
                    phoneText.setText(hidePhoneNum);

                } else {
                    gridView.requestFocus();
                    gridView.setNextFocusRightId(position + 2184);
                    loginButton.setImageResource(R.drawable.fragment_user_login_button);
                    registerButton.setImageResource(R.drawable.fragment_user_regiter_button);
                    phoneText.setVisibility(View.INVISIBLE);
                    greenTick.setVisibility(View.INVISIBLE);
                    loginButton.setNextFocusUpId(R.id.iv_user_fragment_1);
                }
            }

            // Stored in a field because the end time is also shown outside the try block below.
            pEndTime = user.getpEndTime();

            try {
                apkNameText.setText("" + pName);
                if (!TextUtils.isEmpty(pEndTime)) {
                    // Days from now to the parsed end time; any parse or date failure is caught
                    // and printed, and remainingDays keeps its old value.
                    remainingDays = DateUtils.daysBetween(new Date(), DateUtils.parseDate(pEndTime));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            endTimeText.setText("" + pEndTime);

            // The monthly order status is requested only for this type and channel, after uCode
            // has just been set from this reply.
            if (("".equals(apkType) && "".equals(channelType))) {
                requestOrderStatus();
            }
        }
    }

    /**
     * Every resume reloads the user info, so the account shown follows logins made elsewhere.
     */
    @Override
    protected void onFragmentResume() {
        refreshUserData();
    }

    /**
     * Sends the app's version code as an int with the type and channel, and posts the reply as
     * message 1.
     */
    private void loadPriceList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sizeStr = DeviceUtils.getVersionCode(mActivity);
                String json = PaymentApi.getSetPriceList(apkType, channelType,
                        null, "", Integer.parseInt(sizeStr));
                handler.sendMessage(handler.obtainMessage(1, json));
            }
        }).start();
    }

    /**
     * Builds one picture name per package, records its grade, shows the list, then for one type
     * and channel creates an order for the first package. Any exception, including a first entry
     * with no apk, is caught and printed after the list has been shown.
     */
    private void parseSetPriceResult(String json) {
        if (!TextUtils.isEmpty(json) && !TextUtils.equals("null", json)) {
            try {
                setPriceResult = JsonUtil.fromJson(json, SetPriceResVo.class);
                List<String> pictures = new ArrayList<String>();
                for (SetPriceRes res : setPriceResult.getResult()) {
                    if (res.getApk() != null) {
                        // An entry with its own apk gives one picture; otherwise each apk in its
                        // list gives one; an entry with neither adds nothing.
                        String bigPicture = res.getApk().getSetprice_apk_big_prcture();
                        // The suffix is the text after the last dot, and "_setprice" goes before
                        // it: "img/pic.png" gives "img/pic_setprice.png". With no dot the whole
                        // name becomes the suffix, so "pic" gives "pic_setprice.pic".
                        String suffix = bigPicture.substring(bigPicture.lastIndexOf(".") + 1, bigPicture.length());
                        String pictureName = bigPicture.replace("." + suffix, "") + "_setprice." + suffix;
                        pictures.add(pictureName);
                        pictureGrades.put(pictureName, res.getApk().getAuto_grade());
                    } else if (res.getLists() != null) {
                        // Same name rule as the single-apk branch, once for each apk in the list.
                        for (SetPriceApk apk : res.getLists()) {
                            String bigPicture = apk.getSetprice_apk_big_prcture();
                            String suffix = bigPicture.substring(bigPicture.lastIndexOf(".") + 1, bigPicture.length());
                            String pictureName = bigPicture.replace("." + suffix, "") + "_setprice." + suffix;
                            pictures.add(pictureName);
                            pictureGrades.put(pictureName, apk.getAuto_grade());
                        }
                    }
                }
                // The pictures are shown before the order request, so a failure while creating the
                // order does not hide them.
                showPriceList(pictures);
                if (("".equals(apkType) && "".equals(channelType))) {
                    // Uses only the first result entry's apk id for the order.
                    requestPayOrder(setPriceResult.getResult().get(0).getApk().getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty list changes nothing, so old pictures stay. On one channel branch the first picture
     * also goes into the single pay image; either way pictureUrls is replaced in place and the
     * adapter refreshed.
     */
    private void showPriceList(List<String> pictures) {
        if (pictures.size() > 0) {
            if (channelType.contains("")) {
                kangarooPayImage.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(pictures.get(0)).into(kangarooPayImage);
            } else {
                gridView.setVisibility(View.VISIBLE);
            }
            pictureUrls.clear();
            pictureUrls.addAll(pictures);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载推荐码内容
     */
    private void loadRecommendList() {
        // Requests the recommend config list with recommendType and the version code, and posts
        // the reply as message 8 to parseOfficialAccounts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sizeStr = DeviceUtils.getVersionCode(mActivity);
                String url = ApiClient.getConfigList("",
                        apkType, recommendType, "", "", Integer.parseInt(sizeStr),
                        session.getAuthority());

                handler.obtainMessage(8, url).sendToTarget();
            }
        }).start();
    }

    /**
     * 处理二维码数据
     */
    private void parseOfficialAccounts(String json) {
        // Reads the "result" array into Config objects and rebuilds the QR row from them; only
        // JSONException is caught.
        try {
            if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
                Logger.e("TAG parsingOfficialAccounts", "json:" + json);
                JSONObject object = new JSONObject(json);
                if (object.has("result")) {
                    List<Config> configList = new ArrayList<>();
                    // "result" is read as text and parsed again as an array; each element is then
                    // parsed into Config through JsonUtil.
                    JSONArray array = new JSONArray(object.optString("result"));
                    for (int i = 0; i < array.length(); i++) {
                        configList.add(JsonUtil.fromJson(array.getString(i), Config.class));
                    }

                    // Clearing the layout first keeps repeated replies from stacking images next
                    // to the old ones.
                    qrImages = new ImageView[configList.size()];

                    qrCodeLayout.removeAllViews();

                    for (int i = 0; i < configList.size(); i++) {
                        qrImages[i] = new ImageView(mActivity);
                        // Each image gets a fixed w_200 by h_200 size and is scaled to fit inside
                        // it.
                        int imgWidth = (int) (mActivity.getResources().getDimension(R.dimen.w_200));
                        int imgHeight = (int) (mActivity.getResources().getDimension(R.dimen.h_200));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                        qrImages[i].setLayoutParams(lp);
                        qrImages[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        // An entry matching either check is hidden but still added, so every
                        // config entry keeps a view in the row.
                        if (("").equals(configList.get(i).getRecommendId())) {
                            qrImages[i].setVisibility(View.GONE);
                        } else if ((("").equals(channelType) | ("").equals(channelType))
                                && ("").equals(apkType) && ("").equals(configList.get(i).getRecommendId())) {
                            qrImages[i].setVisibility(View.GONE);
                        } else {
                            qrImages[i].setVisibility(View.VISIBLE);
                            // Both disk and memory caches are skipped, so the QR picture is
                            // fetched fresh each time it loads.
                            Glide.with(mActivity).load(configList.get(i).getPicture()).diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true).into(qrImages[i]);///加载放入图片地址
                        }
                        qrCodeLayout.addView(qrImages[i]);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an order for the given apk id on a worker thread and posts the reply as message 11
     * to parseOrderResult.
     */
    private void requestPayOrder(final String apkId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = PaymentApi.createOrder(apkId, apkType, channelType, orderFrom,
                        "", entityId, sessionId);
                handler.sendMessage(handler.obtainMessage(11, json));
            }
        }).start();
    }

    /**
     * A reply holding "unlogined" shows the login dialog; otherwise code "0000" fills the order
     * fields and starts the pay SDK. A missing key throws JSONException, which is caught, and
     * fields set before it keep their new values.
     */
    private void parseOrderResult(String json) {
        if (!TextUtils.isEmpty(json) || TextUtils.equals("null", json)) {
            try {
                JSONObject object = new JSONObject(json);
                //未登录处理
                if (object.has("unlogined")) {
                    loggedIn = false;
                    DialogUtils.showLoginDialog(mActivity, "", true);
                } else {
                    //成功返回商品信息
                    String code = object.getString("code");
                    // Any reply without "unlogined" counts as logged in, whatever its code.
                    loggedIn = true;
                    if (TextUtils.equals("0000", code)) {
                        orderId = object.getString("orderId");
                        orderPrice = object.getString("orderPrice");
                        orderCode = object.getString("orderCode");
                        productId = object.getString("productId");
                        productName = object.getString("productName");

                        if (("").equals(apkType) && ("").equals(channelType)) {
                            // Drops the first nine characters on this type and channel:
                            // "123456789ABC" becomes "ABC".
                            productId = productId.substring(9);
                        }
                        // Kept for the cancel params, where it becomes the callback URL.
                        notifyUrl = object.getString("yunos_notify_url");
                        //获取支付宝sdk鉴权信息
                        String appKey = object.getString("appKey");
                        String appSecret = object.getString("appSecret");
                        // The key and secret come from the order reply, so the pay SDK is ready
                        // only after a successful order response.
                        initAlipay(appKey, appSecret);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化支付宝sdk
     *
     * @param appKey    应用的key
     * @param appSecret 应用的appSecret
     */
    private void initAlipay(String appKey, String appSecret) {
        // Initialises AppPaySDK with the application context; the result is only logged.
        boolean result = AppPaySDK.init(getActivity().getApplication(), appKey, appSecret);
        Log.i("TAG", "alipay inIt:" + result);
    }

    /**
     * Queries the monthly order for uCode on a worker thread and posts the reply as message 12.
     */
    private void requestOrderStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = PaymentApi.queryMonthlyOrder(uCode, apkType, sessionId);

                handler.obtainMessage(12, json).sendToTarget();
            }
        }).start();
    }

    /**
     * The status code is kept in the shared field that the cancel click tests; a "0000" code
     * stores the original order number, and any other code stores the message the click will show.
     */
    private void parseOrderStatus(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                code = jsonObject.getString("code");
                if (TextUtils.equals("0000", code)) {
                    originalOrderCode = jsonObject.getString("orderCode");//获取原订单号
                } else {
                    failMsg = jsonObject.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 向服务器发送支付宝取消续费通知
     */
    private void requestCancelMonthly() {
        // Tells the server about the cancel on a worker thread and posts the reply as message 13.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = PaymentApi.cancelMonthlyOrder(uCode, apkType, sessionId);
                handler.obtainMessage(13, json).sendToTarget();
            }
        }).start();
    }

    /**
     * A "0000" code shows the server message and queries the status again, so code and
     * originalOrderCode follow the cancel; any other code shows the error message.
     */
    private void parseCancelResult(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String code = jsonObject.getString("code");
                if (TextUtils.equals("0000", code)) {
                    successMsg = jsonObject.getString("msg");
                    Toast.makeText(mActivity, successMsg, Toast.LENGTH_LONG).show();
                    requestOrderStatus();
                } else {
                    errorMsg = jsonObject.getString("msg");
                    Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动支付
     *
     * @param number  选择支付的价格条目
     * @param gradeId 自动充值等级
     */
    public void startPaymentActivity(final Integer number, final String gradeId) {
        // Picks the payment activity on a worker thread; the first matching test wins, in the
        // order written, and the intent carries type, channel, session, item index, package name,
        // remaining days, origin, entity and grade.
        new Thread(new Runnable() {
            Intent intent;
            @Override
            public void run() {
                Class<?> cls = null;
                // When payment is enabled, the package name tests choose between the combined
                // payment screen and a screen chosen by apkType and channel; otherwise only the
                // channel prefix test picks the phone payment screen.
                if (PaymentUtil.isPaymentEnabled(getContext())) {
                    if (!mActivity.getPackageName().endsWith("")
                            && !mActivity.getPackageName().contains("")) {
                        if (apkType.startsWith("")) {
                            cls = PaymentOneQR_V2_Activity.class;
                        } else if (("").equals(apkType)) {
                            cls = PaymentEnglishActivity.class;//英语外教充值
                        } else if (("").equals(apkType)) {
                            cls = PaymentFamousDoctorActivity.class;
                        } else if (channelType.contains("")) {
                            cls = PaymentQyktActivity.class;
                        } else if (("").equals(apkType)) {
                            cls = PaymentGjb_V2_Activity.class;
                        } else {
                            cls = PaymentOneQRActivity.class;//直接扫描充值
                        }
                    } else {
                        cls = PaymentPolymerizeActivity.class;//聚合充值
                    }
                } else if (channelType.startsWith("")) {
                    cls = PhonePaymentActivity.class;
                }
                // The class picked above becomes the intent target.
                intent = new Intent(mActivity, cls);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", session.getAuthority());
                intent.putExtra("number", number);
                intent.putExtra("packageName", (String) SharedPrefs.get(mActivity, "packageName", ""));
                // Sent as text: remainingDays 12 becomes "12".
                intent.putExtra("days", "" + String.valueOf(remainingDays));
                intent.putExtra("orderFrom", orderFrom);
                intent.putExtra("entityId", entityId);
                intent.putExtra("isOpenPayment", true);
                intent.putExtra("gradeId", gradeId);
                // Started for a result with ApiConstants.SIZE_1000, which onActivityResult checks
                // on return.
                startActivityForResult(intent, ApiConstants.SIZE_1000.intValue());
            }
        }).start();

    }

    /**
     * 去掉GridView的黄色框
     */
    public void settleUnselected(View view) {
        // Finds GridView's declared "setSelectionInt" by reflection and calls it with -1, so no
        // item looks selected while the grid has focus; every declared method with that name is
        // called, and any exception is caught and printed.
        Class gridClass;
        try {
            gridClass = Class.forName("android.widget.GridView");
            Method[] methods = gridClass.getDeclaredMethods();
            for (Method method : methods) {
                String methodName = method.getName();
                //取消选中第0条
                if ("setSelectionInt".equals(methodName)) {
                    method.setAccessible(true);
                    method.invoke(view, new Object[]{Integer.valueOf(-1)});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dispatches by view id. The video line buttons save 0 or 1, matching what initView reads
     * back; login, register and switch open their screens with request code 0, so onActivityResult
     * reloads the user data on return.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_user_message_new_video_player_line_1) {
            videoLine1.setImageResource(R.drawable.video_player_line_1_focus);
            videoLine2.setImageResource(R.drawable.video_player_line_2);
            SharedPrefs.put(mActivity, "play_video_line_type", 0);
        } else if (v.getId() == R.id.iv_user_message_new_video_player_line_2) {
            videoLine1.setImageResource(R.drawable.video_player_line_1);
            videoLine2.setImageResource(R.drawable.video_player_line_2_focus);
            SharedPrefs.put(mActivity, "play_video_line_type", 1);
        } else if (v.getId() == R.id.iv_fragment_user_message_new_login) {
            Intent attendant = new Intent(mActivity, UserLoginActivity2.class);
            attendant.putExtra("isForceLogin", false);
            attendant.putExtra("apkType", apkType);
            attendant.putExtra("channelType", channelType);
            attendant.putExtra("JSESSIONID", session.getAuthority());
            startActivityForResult(attendant, 0);
        } else if (v.getId() == R.id.iv_fragment_user_message_new_register) {
            Intent intent = new Intent(mActivity, UserRegisterActivity2.class);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority());
            startActivityForResult(intent, 0);

        } else if (v.getId() == R.id.iv_fragment_user_message_new_switch_account) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.dialog_hint)
                    .setMessage(R.string.dialog_message)
                    .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The saved login flag is cleared and the data reloaded before the
                            // forced login screen opens, so the screen shows the logged-out state
                            // meanwhile.
                            SharedPrefs.put(getActivity(), "is_login", false);
                            refreshUserData();
                            Intent attendant = new Intent(mActivity, UserLoginActivity2.class);
                            attendant.putExtra("isForceLogin", true);
                            attendant.putExtra("apkType", apkType);
                            attendant.putExtra("channelType", channelType);
                            attendant.putExtra("JSESSIONID", session.getAuthority());
                            startActivityForResult(attendant, 0);

                        }
                    })
                    .setNegativeButton(R.string.dialog_canel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Click cancel
                        }
                    }).create().show();
        } else if (v.getId() == R.id.iv_fragment_user_message_new_funlogin) {
            new AlertDialog.Builder(mActivity)
                    .setTitle("")
                    .setMessage("选择登录方式")
                    .setNeutralButton("", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The neutral button starts a plain login; the negative button logs in
                            // with the stored account, passing true only when funUser was found.
                            funManager.login(funLoginListener);
                        }
                    })
                    .setNegativeButton("", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (funUser != null) {
                                funManager.loginWithAccount(funUser, funLoginListener, true);
                            } else {
                                funManager.loginWithAccount(funUser, funLoginListener, false);
                            }
                        }
                    }).create().show();
        } else if (v.getId() == R.id.iv_fragment_user_message_new_alipay_cancel_monthly) {
            // Cancelling needs a "0000" status from parseOrderStatus; any other code, or none yet,
            // shows the stored failure message instead.
            if (!TextUtils.equals("0000", code)) {
                Toast.makeText(mActivity, failMsg, Toast.LENGTH_LONG).show();
            } else {
                new AlertDialog.Builder(mActivity)
                        .setTitle("")
                        .setMessage("次月将无法自动续费，权限也会自动到期!")
                        .setNeutralButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CancelMonthlyOrderParams params = new CancelMonthlyOrderParams();
                                // The params come from three places: the buyer from user info, the
                                // order, product and callback URL from the order reply, and the
                                // original order number from the status reply.
                                params.setBuyer(uCode).setOrderNo(orderCode)
                                        .setProductId(productId).setProductName(productName)
                                        .setCallbackUrl(notifyUrl).setOriginalOrderNo(originalOrderCode);
                                AppPaySDK.getInstance().cancelMonthlyOrder(params, new CancelMonthlyOrderCallBack() {
                                    @Override
                                    public void requestFailure(String errorMsg, Exception e) {
                                        Log.e("TAG", "request failure! errorMsg:" + errorMsg);
                                    }

                                    @Override
                                    public void cancelFailed(BusinessError error) {
                                        // 取消请求失败
                                        Log.e("TAG", "order cancel failed,error: " + error.errorMsg);
                                    }

                                    @Override
                                    public void cancelSuccess(String orderNo) {
                                        // 取消请求成功
                                        Log.e("TAG", "order cancel success,orderNo: " + orderNo);
                                        // The server is told only when the SDK's order number
                                        // equals the original order number from the status reply.
                                        if (TextUtils.equals(originalOrderCode, orderNo)) {
                                            requestCancelMonthly();//发送给服务器取消次月续费信息
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Click cancel
                            }
                        }).create().show();
            }
        }else if(v.getId() == R.id.kangaroo_iv_user_pay){
            // The pay image is shown only when showPriceList had at least one picture, so index 0
            // exists when it can be clicked.
            startPaymentActivity(0, pictureGrades.get(pictureUrls.get(0)));
        }
    }

    /**
     * Focused ImageView and CheckBox views get the highlight frame and become the last focused
     * view. The grid clears its selection by reflection when it gains focus, and sets selection -1
     * when it loses focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if ((v instanceof ImageView)) {
                mainUpView.setFocusView(v, lastFocusedView, 1.0f);
                lastFocusedView = v;
            }
        }
        if (v instanceof GridViewTV) {
            if (hasFocus) {
                //为GridView第0条设置焦点后去掉黄色外框
                settleUnselected(gridView);
            } else {
                gridView.setSelection(-1);
            }
        }
        if (hasFocus) {
            if ((v instanceof CheckBox)) {
                mainUpView.setFocusView(v, lastFocusedView, 1.0f);
                lastFocusedView = v;
            }
        }
    }

    /**
     * position is the grid index, which is also the index into pictureUrls that the adapter shows,
     * and it is passed on as the chosen item number.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grade sent to payment is the auto grade of the package whose picture is shown there.
        startPaymentActivity(position, pictureGrades.get(pictureUrls.get(position)));
    }

    /**
     * Moves focus and the highlight frame to the selected item's view; a null view, when nothing
     * is laid out, is skipped.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (view != null) {
            view.requestFocus();
            mainUpView.setFocusView(view, lastFocusedView, 1.0f);
            lastFocusedView = view;
        }
    }

    /**
     * Pending reply messages are dropped, so no parse method touches this fragment's views after
     * it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Nothing to do when the grid loses its selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Nothing is paused; the refresh happens only in onFragmentResume.
     */
    @Override
    protected void onFragmentPause() {

    }

    /**
     * Focus listener for one top tab: moves the frame to the tab, raises the tab above its
     * siblings, and records its index as the selected tab.
     */
    private class IndexFocusListener implements View.OnFocusChangeListener {
        private int index;

        public IndexFocusListener(int index) {
            this.index = index;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && (v != null)) {
                mainUpView.setFocusView(v, lastFocusedView, 1.0f);
                v.bringToFront();
                lastFocusedView = v;
                selectedTab = index;
                if (selectedTab == 0) {
                    myMessageRadio.setChecked(true);
                }
            }
        }
    }

    /**
     * Click listener for one top tab: records its index and reapplies the tab state.
     */
    private class IndexClickListener implements View.OnClickListener {
        private int index;

        public IndexClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            selectedTab = index;
            updateTabState();
        }
    }

    // 避免内存泄漏
    private static class UserHandler extends Handler {
        /**
         * Held weakly, so a pending message does not keep a destroyed fragment alive; messages
         * that arrive after it is collected are dropped.
         */
        WeakReference<UserFragment2> userRef;

        public UserHandler(UserFragment2 userFragment) {
            userRef = new WeakReference<UserFragment2>(userFragment);
        }

        /**
         * The no-argument Handler constructor binds to the looper of the thread that built it,
         * initView here, so each parse method runs there.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            UserFragment2 fragment = userRef.get();

            if (fragment != null) {
                // Every payload is a JSON string or null; message 10 carries "" and its payload is
                // not read.
                String json = (String) msg.obj;
                switch (msg.what) {
                    case 1:
                        fragment.parseSetPriceResult(json);
                        break;
                    case 8:
                        fragment.parseOfficialAccounts(json);
                        break;
                    case 202:
                        fragment.setData(json);
                        break;
                    case 10:
                        fragment.showFunLoginButton();//登录成功,显示风行登录按钮
                        break;
                    case 11:
                        fragment.parseOrderResult(json);
                        break;
                    case 12:
                        fragment.parseOrderStatus(json);
                        break;
                    case 13:
                        fragment.parseCancelResult(json);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
