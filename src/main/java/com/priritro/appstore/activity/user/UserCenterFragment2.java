/*
 * Builds a TV user-center screen showing the account, subscription end date, device and version
 * details, a grid of purchasable plans, channel images and a daily sign-in panel. initView binds
 * views and focus navigation, then starts background threads for user data, the price list and the
 * config list. Each thread posts its raw response string to UiHandler, and the message code picks
 * the method that updates views on the main thread. setData computes the expired flag and, once
 * per reload, starts the sign-show request, whose handler can start the sign-list and sign-in
 * requests. Clicking a grid cell launches a payment activity, and results from login, payment and
 * code-change screens trigger a fresh user-data load.
 */
package com.priritro.appstore.activity.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.OrderAdapter;
import com.priritro.appstore.activity.ChangeCodeActivity_V2;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.payment.pojo.SignEntity;
import com.priritro.appstore.pojo.SignShowEntity;
import com.priritro.payment.pojo.User;
import com.priritro.appstore.utils.ClockPopupWindow;
import com.priritro.appstore.utils.DateUtils;
import com.priritro.appstore.utils.DeviceUtils;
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
import com.priritro.payment.manager.broadcast.PaymentManager;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.pojo.SetPriceApk;
import com.priritro.payment.pojo.SetPriceRes;
import com.priritro.payment.pojo.SetPriceResVo;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.api.ApiConstants;
import com.obrilor.sdk.account.ConfigManager;
import com.obrilor.sdk.account.AccountInfo;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.GridViewTV;
import com.open.androidtvwidget.view.MainUpView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

/**
 * Acts as its own click, focus and grid listener, so onClick and onFocusChange tell sources apart
 * by view id or view type.
 */
public class UserCenterFragment2 extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {


    /**
     * Both types are read from shared preferences in initView and are passed on to the API calls
     * and to every activity this screen launches.
     */
    private String channelType;
    private String apkType;
    /**
     * Built in initView as the stored fromType followed by a fixed page tag; it is sent with
     * payment intents together with entityId.
     */
    private String orderFrom;
    private String entityId;

    private UserCenterFragment2.UiHandler uiHandler;
    private Gson gson;

    /**
     * Last parsed price-list response; the grid's image URLs and the grade map are both built from
     * its entries.
     */
    private SetPriceResVo setPriceResult;
    /**
     * Maps each rewritten plan image URL to its grade id. onItemClick looks up the clicked cell's
     * URL here, so keys must be exactly the strings placed in apkNames. A duplicate URL keeps the
     * grade of its last entry.
     */
    private Map<String, String> pictureGrades = new HashMap<String, String>();
    private GridViewTV gridView;
    private MainUpView mainUpView;
    private EffectNoDrawBridge effectBridge;
    /**
     * The view the highlight frame last moved to; it is passed as the previous view so MainUpView
     * can move the frame from there.
     */
    private View focusedView;
    private OrderAdapter apkAdapter;
    /**
     * Backing list shared with OrderAdapter. It is cleared and refilled in place, so the adapter
     * sees the new items after notifyDataSetChanged without being replaced.
     */
    private List<String> apkNames;

    private LinearLayout qrcodeLayout;
    private LinearLayout userInfoLayout;
    /**
     * One image view created at run time per config entry, rebuilt whenever a config response
     * arrives.
     */
    private ImageView[] channelImages;
    private List<SignEntity> signEntities;
    private List<SignShowEntity> signShowEntities;

    private ImageView loginButton;
    private ImageView registerButton;
    private ImageView switchAccountButton;
    private ImageView greenTick;
    private ImageView videoLine1Button;
    private ImageView videoLine2Button;
    private ImageView funLoginButton;
    private ImageView forumImage;
    private ImageView bgView;
    private ImageView headPortrait;
    private ImageView changeCodeButton;
    private ImageView lookRecordButton;
    private ImageView accountButton;
    private ImageView signButton;
    private LinearLayout signLayout;

    private UserLookRecordFragment lookRecordFragment;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager childFragmentManager;
    private FocusReceiver focusReceiver;

    private TextView phoneText;
    private TextView ucodeText;
    private TextView apkNameText;
    private TextView endTimeText;
    private TextView deviceText;
    private TextView versionText;
    private TextView equipmentText;
    private TextView nameText;
    private TextView playerText;
    private TextView serviceText;
    private TextView vipText;
    private TextView clockDayText;
    private TextView clockValidityText;
    private TextView clockSurplusText;
    private TextView dayOneText;
    private TextView dayTwoText;
    private TextView dayThreeText;

    /**
     * Set from the user response and passed to the viewing-record fragment; it stays null until
     * the first successful setData.
     */
    private String uCode;
    private String pEndTime;
    /**
     * Read from the fragment arguments and used only when saving the third-party login result.
     */
    private String sessionId;
    private PrefSessionFetcher sessionFetcher;

    /**
     * Written by FocusReceiver; while true, a grid selection hides the highlight instead of moving
     * focus to the selected cell.
     */
    private boolean isFocus;
    /**
     * Days until pEndTime as computed in setData. It stays 0 while no end time has been parsed and
     * is sent to payment screens as text.
     */
    private Integer remainingDays = 0;

    private ImageView clockDayImage;
    private ImageView clockImage;
    private ImageView activityImage;
    private ImageView clockInImage;

    private boolean focusSign = false;
    private boolean changeCodeFocused;
    /**
     * Sent with the config-list request; initView picks it from channelType.
     */
    private String channelCode = "";

    /**
     * Set by the init callback of the third-party login SDK: true on success, false on failure.
     */
    public boolean funLoggedIn = false;
    private boolean funLoginEnabled = false;
    /**
     * Account read from the SDK once it is ready; whether it is null chooses the flag passed to
     * loginWithAccount.
     */
    private AccountInfo funLoginUser;
    /**
     * Fragment argument. It offsets the computed up and right focus target ids and is handed to
     * OrderAdapter.
     */
    private int position = 0;
    /**
     * Sign day of the first sign entity. The next manual sign-in sends this plus one, so a value
     * of 4 sends "5".
     */
    private int signDay = 0;

    public ConfigManager funLogin;

    /**
     * When true, the next successful setData requests sign-show data and clears the flag, so that
     * request runs once per reload instead of on every resume.
     */
    private boolean needReload = true;
    private boolean signDone = false;

    /**
     * Receives background results on the looper of the thread that created it, here the main
     * thread in initView. It holds the fragment weakly and drops a result once the fragment has
     * been collected.
     */
    private static class UiHandler extends Handler {
        WeakReference<UserCenterFragment2> userRef;

        public UiHandler(UserCenterFragment2 fragment) {
            this.userRef = new WeakReference<UserCenterFragment2>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserCenterFragment2 fragment = userRef.get();
            if (fragment != null) {
                // Every sender puts a String in obj; code 10 sends a blank string that its handler
                // ignores.
                String result = (String) msg.obj;
                // Codes pair with their senders: 1 price list, 8 config list, 10 login SDK ready,
                // 202 user info, 800 sign list, 820 sign-in result, 840 sign-show data.
                switch (msg.what) {
                    case 1:
                        fragment.handlePriceList(result);
                        break;
                    case 8:
                        fragment.handleChannelImages(result);
                        break;
                    case 10:
                        fragment.setupFunLoginButton();
                        break;
                    case 202:
                        fragment.setData(result);
                        break;
                    case 800:
                        fragment.handleSignInfo(result);
                        break;
                    case 820:
                        fragment.handleSignResult(result);
                        break;
                    case 830:
                        break;
                    case 840:
                        fragment.handleSignShow(result);
                        break;
                }
            }
        }
    }

    /**
     * Starts true and only setData changes it, so sign-in features stay hidden or inactive until a
     * future end date has been parsed.
     */
    private boolean expired = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_message_new_v2;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Without arguments, position stays 0 and sessionId stays null.
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("position");
            sessionId = args.getString("JSESSIONID");
        }

        channelType = (String) SharedPrefs.get(mActivity, "channel_type", "");
        apkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
        String fromType = (String) SharedPrefs.get(mActivity, "fromType", "");
        orderFrom = fromType + "userCenterPage";
        entityId = "userCenterPageID";

        gson = new Gson();
        sessionFetcher = new PrefSessionFetcher(mActivity);
        uiHandler = new UiHandler(this);
        accountButton = (ImageView) findViewById(R.id.btn_user_fragment_account);
        // Up focus goes to the view whose id is position plus 2184; the same computed id is reused
        // for several up and right targets below.
        accountButton.setNextFocusUpId(position + 2184);
        lookRecordButton = (ImageView) findViewById(R.id.btn_user_fragment_look_record);
        lookRecordButton.setNextFocusUpId(position + 2184);
        accountButton.setOnFocusChangeListener(this);
        accountButton.setOnClickListener(this);
        lookRecordButton.setOnFocusChangeListener(this);
        signButton = (ImageView) findViewById(R.id.btn_user_fragment_new_v2_sign);
        signButton.setOnFocusChangeListener(this);
        signButton.setOnClickListener(this);
        signLayout = (LinearLayout) findViewById(R.id.sign_include);

        // The viewing-record button starts hidden; its focus handler still adds the record
        // fragment if it ever gains focus.
        lookRecordButton.setVisibility(View.GONE);

        // The change-code button is only bound in this branch, so later code checks
        // changeCodeButton for null. Its right neighbour in the focus chain depends on whether the
        // button is visible.
        if ("".equals(channelType) && "".equals(apkType)) {
            changeCodeButton = (ImageView) findViewById(R.id.btn_user_fragment_change_code);
            changeCodeButton.setVisibility(View.GONE);
            changeCodeButton.setNextFocusUpId(position + 2184);
            changeCodeButton.setOnFocusChangeListener(this);
            loadImage(R.drawable.btn_change_code_default, changeCodeButton, DiskCacheStrategy.RESULT);
            if (changeCodeButton.getVisibility() == View.VISIBLE) {
                lookRecordButton.setNextFocusRightId(R.id.btn_user_fragment_change_code);
                changeCodeButton.setNextFocusRightId(position + 2184);
            } else {
                lookRecordButton.setNextFocusRightId(position + 2184);
            }
        } else {
            lookRecordButton.setNextFocusRightId(position + 2184);
        }

        loginButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_login);
        registerButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_register);
        switchAccountButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_switch_account);
        greenTick = (ImageView) findViewById(R.id.iv_fragment_user_message_new_green_tick);
        videoLine1Button = (ImageView) findViewById(R.id.iv_user_message_new_video_player_line_1);
        videoLine2Button = (ImageView) findViewById(R.id.iv_user_message_new_video_player_line_2);
        headPortrait = (ImageView) findViewById(R.id.iv_fragment_user_message_new_head_portrait);
        bgView = (ImageView) findViewById(R.id.view_user_message_new_bg);
        forumImage = (ImageView) findViewById(R.id.iv_user_message_new_xiaohui_forum_image);

        phoneText = (TextView) findViewById(R.id.tv_fragment_user_message_new_phone);
        ucodeText = (TextView) findViewById(R.id.tv_fragment_user_message_new_ucode);
        apkNameText = (TextView) findViewById(R.id.tv_fragment_user_message_new_apk_name);
        endTimeText = (TextView) findViewById(R.id.tv_fragment_user_message_new_endtime);
        deviceText = (TextView) findViewById(R.id.tv_fragment_user_message_new_device);
        versionText = (TextView) findViewById(R.id.tv_fragment_user_message_new_version);
        equipmentText = (TextView) findViewById(R.id.tv_fragment_user_message_new_my_equipment);
        nameText = (TextView) findViewById(R.id.tv_fragment_user_message_new_name);
        playerText = (TextView) findViewById(R.id.tv_user_message_new_player);
        serviceText = (TextView) findViewById(R.id.tv_user_message_new_purchasing_service);

        gridView = (GridViewTV) findViewById(R.id.gv_user_message_new_gridview);

        mainUpView = (MainUpView) findViewById(R.id.mainUpView);
        mainUpView.setEffectBridge(new EffectNoDrawBridge());
        effectBridge = (EffectNoDrawBridge) mainUpView.getEffectBridge();
        // Highlight moves animate over 200 ms and are drawn with a padded frame image;
        // bringToFront keeps the frame above the other children.
        effectBridge.setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.yellow_light_11);
        mainUpView.setDrawUpRectPadding(new Rect(15, 15, 15, 10));
        mainUpView.bringToFront();

        qrcodeLayout = (LinearLayout) findViewById(R.id.ll_user_message_new_qrcode_layout);
        userInfoLayout = (LinearLayout) findViewById(R.id.ll_user_info_bg);

        funLoginButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_funlogin);
        alipayCancelButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_alipay_cancel_monthly);

        // Text sizes come from scaled dimension resources rather than from the layout.
        phoneText.setTextSize(ScreenScale.getTextSize(R.dimen.w_20));
        ucodeText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        apkNameText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        endTimeText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        deviceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        versionText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        equipmentText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        nameText.setTextSize(ScreenScale.getTextSize(R.dimen.w_28));
        playerText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        serviceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));

        // Sign views must be bound before any sign response arrives, because the sign handlers
        // write to them without null checks.
        initSignViews();

        // Makes the grid unfocusable, then restores focusability 1500 ms later through a runnable
        // posted on uiHandler, which onDestroy can still cancel.
        if (channelType.contains("")) {
            gridView.setFocusable(false);
            gridView.setFocusableInTouchMode(false);
            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    gridView.setFocusable(true);
                    gridView.setFocusableInTouchMode(true);
                }
            }, 1500);
        }

        // Chooses channelCode and whether the login, register and switch-account buttons and the
        // name row are shown.
        if (channelType.contains("")) {
            channelCode = "";
            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            switchAccountButton.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
        } else {
            if ("".equals(channelType)) {
                channelCode = "";
            } else {
                channelCode = "";
            }
            loginButton.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
            switchAccountButton.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
        }

        gridView.setOnItemClickListener(this);
        gridView.setOnItemSelectedListener(this);
        gridView.setOnFocusChangeListener(this);
        // Grid focus: up to the account tab, down to the second video-line button, and right back
        // onto the grid itself.
        gridView.setNextFocusUpId(R.id.btn_user_fragment_account);
        gridView.setNextFocusDownId(R.id.iv_user_message_new_video_player_line_2);
        gridView.setNextFocusRightId(R.id.gv_user_message_new_gridview);
        loginButton.setOnClickListener(this);
        loginButton.setOnFocusChangeListener(this);
        registerButton.setOnFocusChangeListener(this);
        registerButton.setOnClickListener(this);
        switchAccountButton.setNextFocusRightId(R.id.gv_user_message_new_gridview);
        switchAccountButton.setNextFocusUpId(R.id.btn_user_fragment_account);
        loginButton.setNextFocusUpId(R.id.btn_user_fragment_account);
        switchAccountButton.setOnClickListener(this);
        switchAccountButton.setOnFocusChangeListener(this);
        videoLine1Button.setOnClickListener(this);
        videoLine2Button.setOnClickListener(this);
        videoLine1Button.setOnFocusChangeListener(this);
        videoLine2Button.setOnFocusChangeListener(this);

        // The third-party login SDK is set up only for the matching channel; its success callback
        // posts code 10 to show the login button.
        if (TextUtils.equals("", channelType)) {
            initFunLogin();
        }

        // apkNames starts empty; handlePriceList fills it once the price list arrives.
        apkNames = new ArrayList<>();
        apkAdapter = new OrderAdapter(mActivity, apkNames, position);
        gridView.setAdapter(apkAdapter);
        // A saved line type of 0 or 1 selects which line button is shown highlighted; other values
        // keep the layout's images. onClick writes this preference.
        int lineType = (Integer) SharedPrefs.get(mActivity, "play_video_line_type", 0);
        if (lineType == 0) {
            videoLine1Button.setImageResource(R.drawable.video_player_line_1_focus);
            videoLine2Button.setImageResource(R.drawable.video_player_line_2);
        } else if (lineType == 1) {
            videoLine1Button.setImageResource(R.drawable.video_player_line_1);
            videoLine2Button.setImageResource(R.drawable.video_player_line_2_focus);
        }
        String version = DeviceUtils.getVersionName(mActivity);
        // Joins the version name and the channel type with an underscore, for example 2.1 and tv
        // give 2.1_tv.
        versionText.setText(version + "_" + channelType);
        String deviceBrand = DeviceUtils.getDeviceBrand();
        String deviceVersion = DeviceUtils.getDeviceModel();
        deviceText.setText(deviceBrand + "_" + deviceVersion);
        // Starts the three background requests; their results can arrive in any order through
        // UiHandler.
        loadUserData();
        fetchPriceList();
        fetchApkList();
        focusReceiver = new FocusReceiver();
        // Listens for the hasFocuable broadcast that drives the isFocus flag; onDestroyView
        // unregisters it.
        PaymentManager.getInstance().registerReceiver(mActivity, focusReceiver, "hasFocuable");
        loadImage(R.drawable.user_head_portrait, headPortrait, DiskCacheStrategy.RESULT);
        loadImage(R.drawable.btn_user_look_record_default, lookRecordButton, DiskCacheStrategy.RESULT);
        loadImage(R.drawable.user_message_new_bg, bgView, DiskCacheStrategy.RESULT);
        String forumUrl = "http://assets.example/upload/pics/ott_v2/ad/quit/forum_image.png";
        loadImage(forumUrl, forumImage, DiskCacheStrategy.NONE);
        loadImage(R.drawable.btn_user_v3_account_true, accountButton, DiskCacheStrategy.RESULT);
        loadImage(R.drawable.btn_user_v3_sign_false, signButton, DiskCacheStrategy.RESULT);
    }

    private ImageView alipayCancelButton;

    /**
     * Runs on the main thread after the SDK reports success. With an SDK instance it reads the
     * account and shows the button; otherwise it starts SDK setup again.
     */
    private void setupFunLoginButton() {
        funLoginButton.setOnFocusChangeListener(this);
        funLoginButton.setOnClickListener(this);
        if (funLogin != null) {
            funLoginUser = funLogin.getAccountInfo();
            funLoginButton.setVisibility(View.VISIBLE);
            funLoginButton.setNextFocusRightId(R.id.gv_user_message_new_gridview);
        } else {
            initFunLogin();
        }
    }

    /**
     * Reloads the user from the server off the main thread and hands the response to setData
     * through message 202.
     */
    private void loadUserData() {
        // The session fetch is started and not awaited; the request below reads
        // session.getAuthority() on its own.
        sessionFetcher.fetchSessionAsync();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String dicName = (String) SharedPrefs.get(mActivity, "dicname", "");
                // A stored dicname switches to the lookup that also sends two device ids;
                // otherwise the plain user-info call is used.
                String result = TextUtils.isEmpty(dicName) ? ApiClient.getUserInfo(apkType, channelType, session.getAuthority()) : ApiClient.getUserInfoByDicName(dicName, apkType, channelType,
                        PaymentUtil.getDeviceId(mActivity), DeviceUtils.getDeviceId(mActivity), session.getAuthority());
                uiHandler.obtainMessage(202, result).sendToTarget();
            }
        });
        thread.start();
    }

    private User user;

    /**
     * Ignores empty responses and the literal text null, leaving the previous user on screen.
     */
    private void setData(String result) {
        if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
            user = JsonUtil.fromJson(result, User.class);
            uCode = user.getuCode();
            String phoneNumber = user.getuPhoneNum();
            String pName = user.getpName();
            ucodeText.setText("" + Html.fromHtml("" + uCode + ""));
            // The product name and end time rows are only made visible here, never hidden again,
            // when a product name exists.
            if (!TextUtils.isEmpty(pName)) {
                apkNameText.setVisibility(View.VISIBLE);
                endTimeText.setVisibility(View.VISIBLE);
            }
            // No phone number marks the account as unbound in prefs and hides the phone and the
            // tick.
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneText.setVisibility(View.INVISIBLE);
                greenTick.setVisibility(View.INVISIBLE);
                SharedPrefs.put(mActivity, "bind", false);
            } else {
                // A phone number alone is not enough: the is_login preference chooses between the
                // logged-in look, which stores the phone and bind flag, and the login-prompt look.
                boolean isLogin = (Boolean) SharedPrefs.get(getActivity(), "is_login", false);
                if (isLogin) {
                    gridView.setNextFocusRightId(position + 2184);
                    loginButton.setImageResource(R.drawable.user_login_fragment_dark);
                    registerButton.setImageResource(R.drawable.user_register_fragment_dark);
                    phoneText.setVisibility(View.VISIBLE);
                    greenTick.setVisibility(View.VISIBLE);
                    SharedPrefs.put(mActivity, "phoneNumber", phoneNumber);
                    SharedPrefs.put(mActivity, "bind", true);
                    String phoneShortening;
                    // Numbers of 11 or more characters are masked to the first three and
                    // characters 7 to 10, so 12345678901 shows as 123****8901; shorter ones are
                    // shown as they are.
                    if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11) {
                        phoneShortening = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, 11);
                    } else {
                        phoneShortening = phoneNumber;
                    }
                    phoneText.setText(phoneShortening);
                } else {
                    gridView.setNextFocusRightId(position + 2184);
                    loginButton.setImageResource(R.drawable.fragment_user_login_button);
                    registerButton.setImageResource(R.drawable.fragment_user_regiter_button);
                    phoneText.setVisibility(View.INVISIBLE);
                    greenTick.setVisibility(View.INVISIBLE);
                }
            }
            pEndTime = user.getpEndTime();
            try {
                apkNameText.setText("" + pName);
                // An empty end time leaves expired at its previous value; a positive day count
                // clears it, while zero or a negative count sets it.
                if (!TextUtils.isEmpty(pEndTime)) {
                    remainingDays = DateUtils.daysBetween(new Date(), DateUtils.parseDate(pEndTime));
                    if (remainingDays.intValue() > 0) {
                        expired = false;
                    } else {
                        expired = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            endTimeText.setText("" + pEndTime);
            // Requests sign-show data only on the first load after a reload was asked for, so it
            // sees the expired value just computed.
            if (needReload) {
                fetchSignShow();
                needReload = false;
            }
        }
    }

    /**
     * Each resume reloads the user so login or payment changes appear; sign-show is not fetched
     * again unless requestReload set needReload.
     */
    @Override
    protected void onFragmentResume() {
        loadUserData();
    }

    /**
     * Binds the sign panel views and their click, focus and focus-chain settings.
     */
    private void initSignViews() {
        vipText = (TextView) findViewById(R.id.sign_vip_text);
        clockDayImage = (ImageView) findViewById(R.id.sign_clock_day_image);
        clockImage = (ImageView) findViewById(R.id.sign_clock_image);
        activityImage = (ImageView) findViewById(R.id.sign_activity_image);
        dayOneText = (TextView) findViewById(R.id.sign_day_one);
        dayTwoText = (TextView) findViewById(R.id.sign_day_two);
        dayThreeText = (TextView) findViewById(R.id.sign_day_three);
        clockDayText = (TextView) findViewById(R.id.sign_clock_day_text);
        clockValidityText = (TextView) findViewById(R.id.sign_clock_validity_text);
        clockSurplusText = (TextView) findViewById(R.id.sign_clock_surplus_day_text);
        clockInImage = (ImageView) findViewById(R.id.sign_clock_in_image);

        // Signs in for the day after signDay, which handleSignInfo set from the last sign list.
        clockInImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSignIn(apkType, "" + (signDay + 1));
            }
        });

        // The clock image and the activity image open the same popup, with mode 1 and mode 0.
        clockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClockPopup(1);
            }
        });
        activityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClockPopup(0);
            }
        });

        // Hides the shared highlight while a sign panel view has focus; these listeners never show
        // it again.
        clockInImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mainUpView.setVisibility(View.GONE);
                }
            }
        });

        clockImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mainUpView.setVisibility(View.GONE);
                }
            }
        });

        activityImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mainUpView.setVisibility(View.GONE);
                }
            }
        });

        // Left and up from the clock image, and up from the activity image, lead back to the sign
        // tab.
        clockImage.setNextFocusLeftId(R.id.btn_user_fragment_new_v2_sign);
        clockImage.setNextFocusUpId(R.id.btn_user_fragment_new_v2_sign);
        activityImage.setNextFocusUpId(R.id.btn_user_fragment_new_v2_sign);
    }

    /**
     * Requests the sign list for the given apkType off the main thread and posts it as code 800.
     */
    private void fetchSignInfo(final String apkType) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String result = ApiClient.getSignList(apkType, session.getAuthority());
                uiHandler.obtainMessage(800, result).sendToTarget();
            }
        });
        thread.start();
    }

    /**
     * Shows the first sign entity. An empty, null or [] response counts as no record and, for an
     * unexpired account, triggers an automatic sign-in for day 1.
     */
    private void handleSignInfo(String result) {
        boolean isEmpty = true;
        if (!"[]".equals(result) && !TextUtils.isEmpty(result) && !"null".equals(result)) {
            signEntities = gson.fromJson(result, new TypeToken<List<SignEntity>>() {
            }.getType());
            if (signEntities != null && signEntities.size() > 0) {
                SignEntity signEntity;
                signEntity = signEntities.get(0);
                if (signEntity != null) {
                    clockDayText.setText("" + signEntity.getSign_day());
                    clockValidityText.setText("打卡有效期：" + signEntity.getStarttime() + "" + signEntity.getEndtime() + "");
                    vipText.setText("VIP:" + signEntity.getEndtime());
                    // The surplus count is computed from the end time and the start time, passed
                    // in that order.
                    clockSurplusText.setText("" + DateUtils.countDays(signEntity.getEndtime(), signEntity.getStarttime()));
                    signDay = signEntity.getSign_day();
                    // is_sign 1 means today's sign-in is done: the button is disabled and
                    // unfocusable, and the images' down focus points back at themselves.
                    if (signEntity.getIs_sign() == 1) {
                        clockInImage.setEnabled(false);
                        clockInImage.setFocusable(false);
                        clockImage.setNextFocusDownId(R.id.sign_clock_image);
                        activityImage.setNextFocusDownId(R.id.sign_activity_image);
                    } else {
                        clockInImage.setEnabled(true);
                        clockInImage.setFocusable(true);
                        clockImage.setNextFocusDownId(R.id.sign_clock_in_image);
                        activityImage.setNextFocusDownId(R.id.sign_clock_in_image);
                    }
                    // More than 400 total days, for example 300 remaining plus 120 signed, picks
                    // the three-year image; 400 or fewer picks the one-year image.
                    if ((signEntity.getRemnant_day() + signEntity.getSign_day()) > 400) {
                        loadImage(clockDayImage, R.drawable.sign_three_year);
                    } else {
                        loadImage(clockDayImage, R.drawable.sign_one_year);
                    }
                    // Pads the remaining days to three characters for the three digit views: 7
                    // becomes 007, 42 becomes 042, and 365 stays as it is. A longer value shows
                    // only its first three characters.
                    String remnantDay;
                    if (signEntity.getRemnant_day() < 100) {
                        if (signEntity.getRemnant_day() < 10) {
                            remnantDay = "00" + signEntity.getRemnant_day();
                        } else {
                            remnantDay = "0" + signEntity.getRemnant_day();
                        }
                    } else {
                        remnantDay = "" + signEntity.getRemnant_day();
                    }
                    dayOneText.setText("" + remnantDay.charAt(0));
                    dayTwoText.setText("" + remnantDay.charAt(1));
                    dayThreeText.setText("" + remnantDay.charAt(2));
                }
                isEmpty = false;
            }
            // Focus moves to the sign tab on any response that passed the text checks, even one
            // that parsed to an empty list.
            signButton.requestFocus();
        }
        // This also runs when the response parsed to nothing, so an account with no sign record is
        // signed in once automatically.
        if (isEmpty && !expired) {
            requestSignIn(apkType, "1");
        }
    }

    /**
     * Sends the sign-in for the given day off the main thread and posts the reply as code 820.
     */
    private void requestSignIn(final String apkType, final String signDay) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String result = ApiClient.signIn(apkType, signDay, session.getAuthority());
                uiHandler.obtainMessage(820, result).sendToTarget();
            }
        });
        thread.start();
    }

    /**
     * Only code 0000 refreshes the sign list; the server message is shown in either case. A
     * missing code or msg key throws, the exception is printed, and handling stops at that point.
     */
    private void handleSignResult(String result) {
        if (TextUtils.isEmpty(result) || "null".equals(result)) {
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("code").equals("0000")) {
                    fetchSignInfo(apkType);
                }
                Toast.makeText(mActivity, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches sign-show settings, which take no parameters, and posts them as code 840.
     */
    private void fetchSignShow() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String result = ApiClient.getSignShow();
                uiHandler.obtainMessage(840, result).sendToTarget();
            }
        });
        thread.start();
    }

    /**
     * Empty responses change nothing. Otherwise the sign tab appears only when the account is
     * unexpired, the first entry's icon is true and the apkType test passes, and each other parsed
     * response with entries hides it.
     */
    private void handleSignShow(String result) {
        boolean icon = false;
        if ("null".equals(result) || TextUtils.isEmpty(result)) {
        } else {
            signShowEntities = gson.fromJson(result, new TypeToken<List<SignShowEntity>>() {
            }.getType());
            if (signShowEntities != null && signShowEntities.size() > 0) {
                SignShowEntity signShowEntity = signShowEntities.get(0);
                String img = signShowEntity.getIcon();
                // parseBoolean gives true only for the text true in any letter case, so a missing
                // or different icon value hides the tab.
                icon = Boolean.parseBoolean(img);
                if (!expired && icon && apkType.contains("")) {
                    // Showing the tab also loads the sign list, so the panel is filled before the
                    // user opens it.
                    fetchSignInfo(apkType);
                    signButton.setVisibility(View.VISIBLE);
                    signButton.setNextFocusUpId(position + 2184);
                    // Right focus goes to the change-code button when it is visible, or else to
                    // the clock image when the sign panel is open.
                    if (changeCodeButton != null) {
                        if (changeCodeButton.getVisibility() == View.VISIBLE) {
                            signButton.setNextFocusRightId(R.id.btn_user_fragment_change_code);
                        } else if (signLayout != null && signLayout.getVisibility() == View.VISIBLE) {
                            signButton.setNextFocusRightId(R.id.sign_clock_image);
                        }
                    }
                } else {
                    signButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Public entry point for a full refresh. needReload is set either way, so sign-show data is
     * fetched with the next user load: immediately when the page is visible, or on the next
     * resume.
     */
    public void requestReload() {
        if (isPageVisible) {
            needReload = true;
            loadUserData();
        } else {
            needReload = true;
        }
    }

    /**
     * The parameter shadows the position field and is the popup mode; the popup is placed at 0,0
     * with no gravity, using accountButton only for its window.
     */
    private void showClockPopup(int position) {
        ClockPopupWindow popup = new ClockPopupWindow(mActivity, position, session.getAuthority());
        popup.showAtLocation(accountButton, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Sends the app version code, parsed from the string DeviceUtils returns, and posts the result
     * as code 1.
     */
    private void fetchPriceList() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String sdkVersion = DeviceUtils.getVersionCode(mActivity);
                String result = PaymentApi.getSetPriceList(apkType, channelType, null, "", Integer.valueOf(Integer.parseInt(sdkVersion)));
                uiHandler.sendMessage(uiHandler.obtainMessage(1, result));
            }
        });
        thread.start();
    }

    /**
     * Each result entry holds either a single apk or a list of them. Each image URL gets _setprice
     * inserted before its extension, so pic/a.png becomes pic/a_setprice.png, and its grade is
     * stored under the new URL.
     */
    private void handlePriceList(String result) {
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            try {
                setPriceResult = JsonUtil.fromJson(result, SetPriceResVo.class);
                List<SetPriceRes> rstList = setPriceResult.getResult();
                String url = null;
                List<String> imagesList = new ArrayList<>();
                for (SetPriceRes rst : rstList) {
                    if (rst.getApk() != null) {
                        url = rst.getApk().getSetprice_apk_big_prcture();
                        String suffix = url.substring(url.lastIndexOf(".") + 1, url.length());
                        url = url.replace("." + suffix, "") + "_setprice." + suffix;
                        imagesList.add(url);
                        pictureGrades.put(url, rst.getApk().getAuto_grade());
                    } else if (rst.getLists() != null) {
                        for (SetPriceApk apk : rst.getLists()) {
                            url = apk.getSetprice_apk_big_prcture();
                            String suffix = url.substring(url.lastIndexOf(".") + 1, url.length());
                            url = url.replace("." + suffix, "") + "_setprice." + suffix;
                            imagesList.add(url);
                            pictureGrades.put(url, apk.getAuto_grade());
                        }
                    }
                }
                updateApkList(imagesList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty list leaves the grid unchanged. Otherwise, when the apkType test passes, entries
     * matching the URL filter are removed before the shared list is replaced and the adapter
     * notified.
     */
    private void updateApkList(List<String> imagesList) {
        if (imagesList.size() > 0) {
            if (apkType.contains("")) {
                Iterator<String> iterator = imagesList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().contains("")) {
                        iterator.remove();
                    }
                }
            }
            apkNames.clear();
            apkNames.addAll(imagesList);
            apkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the config list with channelCode and the version code and posts it as code 8.
     */
    private void fetchApkList() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String abtor = "";
                String typeId = "";
                String sdkVersion = DeviceUtils.getVersionCode(mActivity);
                String result = ApiClient.getConfigList(abtor, apkType, channelCode, "", typeId, Integer.valueOf(Integer.parseInt(sdkVersion)), session.getAuthority());
                uiHandler.obtainMessage(8, result).sendToTarget();
            }
        });
        thread.start();
    }

    /**
     * A response without a result key does nothing. Otherwise the layout is emptied and one
     * fixed-size image per config is added, so repeated responses replace the images rather than
     * append to them.
     */
    private void handleChannelImages(String result) {
        try {
            if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                JSONObject obj = new JSONObject(result);
                if (obj.has("result")) {
                    List<Config> configs = new ArrayList<Config>();
                    JSONArray array = new JSONArray(obj.optString("result"));
                    for (int i = 0; i < array.length(); i++) {
                        configs.add(JsonUtil.fromJson(array.getString(i), Config.class));
                    }
                    channelImages = new ImageView[configs.size()];
                    qrcodeLayout.removeAllViews();
                    for (int i = 0; i < configs.size(); i++) {
                        channelImages[i] = new ImageView(mActivity);
                        int width = (int) mActivity.getResources().getDimension(R.dimen.w_95);
                        int height = (int) mActivity.getResources().getDimension(R.dimen.h_117);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                        channelImages[i].setLayoutParams(layoutParams);
                        channelImages[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // Configs failing the recommend-id check are still added, only hidden, so
                        // channelImages indexes keep matching the configs list.
                        if ("".equals(configs.get(i).getRecommendId())) {
                            channelImages[i].setVisibility(View.GONE);
                        } else {
                            channelImages[i].setVisibility(View.VISIBLE);
                            loadImage(configs.get(i).getPicture(), channelImages[i], DiskCacheStrategy.NONE, true);
                        }
                        qrcodeLayout.addView(channelImages[i]);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The two video-line buttons swap which one looks selected and save 0 or 1, the value
        // initView reads back.
        if (v.getId() == R.id.iv_user_message_new_video_player_line_1) {
            videoLine1Button.setImageResource(R.drawable.video_player_line_1_focus);
            videoLine2Button.setImageResource(R.drawable.video_player_line_2);
            SharedPrefs.put(mActivity, "play_video_line_type", 0);
        } else if (v.getId() == R.id.iv_user_message_new_video_player_line_2) {
            videoLine1Button.setImageResource(R.drawable.video_player_line_1);
            videoLine2Button.setImageResource(R.drawable.video_player_line_2_focus);
            SharedPrefs.put(mActivity, "play_video_line_type", 1);
        } else if (v.getId() == R.id.iv_fragment_user_message_new_login) {
            // Login opens without forcing and with request code 0, so onActivityResult can reload
            // the user afterwards.
            Intent intent = new Intent(mActivity, UserLoginActivity2.class);
            intent.putExtra("isForceLogin", false);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority());
            startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.iv_fragment_user_message_new_register) {
            Intent intent = new Intent(mActivity, UserRegisterActivity2.class);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority());
            startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.iv_fragment_user_message_new_switch_account) {
            // Confirming logs out on a background thread, clears is_login, reloads the user and
            // then opens a forced login; cancelling does nothing.
            new AlertDialog.Builder(mActivity).setTitle(R.string.dialog_hint).setMessage(R.string.dialog_message).setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    logout();
                    SharedPrefs.put(getActivity(), "is_login", false);
                    loadUserData();
                    Intent intent = new Intent(mActivity, UserLoginActivity2.class);
                    intent.putExtra("isForceLogin", true);
                    intent.putExtra("apkType", apkType);
                    intent.putExtra("channelType", channelType);
                    intent.putExtra("JSESSIONID", session.getAuthority());
                    startActivityForResult(intent, 0);
                }
            }).setNegativeButton(R.string.dialog_canel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        } else if (v.getId() == R.id.iv_fragment_user_message_new_funlogin) {
            // Offers two SDK login paths: a plain login, or loginWithAccount with the stored
            // account.
            new AlertDialog.Builder(mActivity).setTitle("").setMessage("选择登录方式").setNeutralButton("",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            funLogin.login(funLoginCallback);
                        }
                    }).setNegativeButton("", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The third argument is true exactly when the SDK returned a stored account.
                    if (funLoginUser != null) {
                        funLogin.loginWithAccount(funLoginUser, funLoginCallback, true);
                    } else {
                        funLogin.loginWithAccount(funLoginUser, funLoginCallback, false);
                    }
                }
            }).create().show();
        } else if (v.getId() == R.id.btn_user_fragment_new_v2_sign) {
            fetchSignInfo(apkType);
            loadImage(R.drawable.btn_user_v3_account_false, accountButton, DiskCacheStrategy.RESULT);
            loadImage(R.drawable.btn_user_v3_sign_true, signButton, DiskCacheStrategy.RESULT);
            signLayout.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.GONE);
            bgView.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.btn_user_fragment_account) {
            loadImage(R.drawable.btn_user_v3_account_true, accountButton, DiskCacheStrategy.RESULT);
            loadImage(R.drawable.btn_user_v3_sign_false, signButton, DiskCacheStrategy.RESULT);
            signLayout.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.VISIBLE);
            bgView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the payment activity on a background thread from the payment-enabled flag, the
     * package name, apkType and channelType, then launches it with request code
     * ApiConstants.SIZE_1000. Both outer branches apply the same apk and channel tests; the
     * disabled branch first checks for a phone payment channel.
     */
    public void startPayment(final Integer position, final String gradeId) {
        Thread thread = new Thread(new Runnable() {
            // The intent lives in the Runnable, and each path of the branches below assigns it
            // before the extras are added.
            Intent intent;

            public void run() {
                if (PaymentUtil.isPaymentEnabled(getContext())) {
                    if (!mActivity.getPackageName().endsWith("") && !mActivity.getPackageName().contains("")) {
                        if (apkType.startsWith("")) {
                            intent = new Intent(mActivity, PaymentOneQR_V2_Activity.class);
                        } else if ("".equals(apkType)) {
                            intent = new Intent(mActivity, PaymentEnglishActivity.class);
                        } else if ("".equals(apkType)) {
                            intent = new Intent(mActivity, PaymentFamousDoctorActivity.class);
                        } else {
                            if (channelType.contains("")) {
                                intent = new Intent(mActivity, PaymentQyktActivity.class);
                            } else if ("".equals(apkType)) {
                                intent = new Intent(mActivity, PaymentGjb_V2_Activity.class);
                            } else {
                                intent = new Intent(mActivity, PaymentOneQRActivity.class);
                            }
                        }
                    } else {
                        intent = new Intent(mActivity, PaymentPolymerizeActivity.class);
                    }
                } else {
                    if (channelType.startsWith("")) {
                        intent = new Intent(mActivity, PhonePaymentActivity.class);
                    } else if (!mActivity.getPackageName().endsWith("") && !mActivity.getPackageName().contains("")) {
                        if (apkType.startsWith("")) {
                            intent = new Intent(mActivity, PaymentOneQR_V2_Activity.class);
                        } else if ("".equals(apkType)) {
                            intent = new Intent(mActivity, PaymentEnglishActivity.class);
                        } else if ("".equals(apkType)) {
                            intent = new Intent(mActivity, PaymentFamousDoctorActivity.class);
                        } else {
                            if (channelType.contains("")) {
                                intent = new Intent(mActivity, PaymentQyktActivity.class);
                            } else if ("".equals(apkType)) {
                                intent = new Intent(mActivity, PaymentGjb_V2_Activity.class);
                            } else {
                                intent = new Intent(mActivity, PaymentOneQRActivity.class);
                            }
                        }
                    } else {
                        intent = new Intent(mActivity, PaymentPolymerizeActivity.class);
                    }
                }
                // number is the clicked grid position, gradeId the grade from pictureGrades and
                // days the remaining days as text.
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", session.getAuthority());
                intent.putExtra("number", position);
                intent.putExtra("packageName", (String) SharedPrefs.get(mActivity, "packageName", ""));
                intent.putExtra("days", "" + String.valueOf(remainingDays));
                intent.putExtra("orderFrom", orderFrom);
                intent.putExtra("entityId", entityId);
                intent.putExtra("isOpenPayment", true);
                intent.putExtra("gradeId", gradeId);
                startActivityForResult(intent, ApiConstants.SIZE_1000.intValue());
            }
        });
        thread.start();
    }

    // Clears the grid's selection through GridView's hidden setSelectionInt
    public void settleUnselected(View mView) {
        // Every declared method with that name is invoked with -1; if none is found nothing
        // happens, and reflection failures are only printed.
        try {
            for (Method method : Class.forName("android.widget.GridView").getDeclaredMethods()) {
                if ("setSelectionInt".equals(method.getName())) {
                    method.setAccessible(true);
                    method.invoke(mView, -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cell's URL is the key into pictureGrades; a URL with no entry gives a null grade.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startPayment(position, pictureGrades.get(apkNames.get(position)));
    }

    /**
     * Unless FocusReceiver has set isFocus, selection moves focus to the cell and the highlight
     * follows it from the previous focused view.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (view != null) {
            if (isFocus) {
                mainUpView.setVisibility(View.GONE);
            } else {
                view.requestFocus();
                mainUpView.setFocusView(view, focusedView, 1.0F);
                focusedView = view;
            }
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * ImageViews and CheckBoxes move the highlight when they gain focus. The grid clears its
     * selection when it gains focus and sets it to -1 when it loses focus.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && v instanceof ImageView) {
            mainUpView.setFocusView(v, focusedView, 1.0F);
            focusedView = v;
        }
        if (v instanceof GridViewTV) {
            if (hasFocus) {
                settleUnselected(gridView);
            } else {
                gridView.setSelection(-1);
            }
        }
        if (hasFocus && v instanceof CheckBox) {
            mainUpView.setFocusView(v, focusedView, 1.0F);
            focusedView = v;
        }

        // childFragmentManager is assigned in onStart, so this line relies on focus events
        // arriving after onStart.
        fragmentTransaction = childFragmentManager.beginTransaction();
        // Focus on the viewing-record button hides the user info and shows the record fragment,
        // reusing it when already added or adding a new one.
        if (v.getId() == R.id.btn_user_fragment_look_record) {
            userInfoLayout.setVisibility(View.GONE);
            lookRecordButton.setNextFocusDownId(R.id.iv_charge_video_btn);
            if (lookRecordFragment != null && lookRecordFragment.isAdded()) {
                fragmentTransaction.show(lookRecordFragment);
                fragmentTransaction.commit();
            } else {
                showLookRecord();
            }
            lookRecordButton.setNextFocusDownId(R.id.iv_charge_video_btn);
            if (v instanceof ImageView) {
                if (hasFocus) {
                    mainUpView.setFocusView(v, focusedView, 1.0F);
                    focusedView = v;
                    loadImage(R.drawable.btn_user_look_record_focus, lookRecordButton, DiskCacheStrategy.RESULT);
                    loadImage(R.drawable.btn_user_account_default, accountButton, DiskCacheStrategy.RESULT);
                } else {
                    loadImage(R.drawable.btn_user_look_record_focus, lookRecordButton, DiskCacheStrategy.RESULT);
                    mainUpView.setVisibility(View.INVISIBLE);
                }
            }
        } else if (v.getId() == R.id.btn_user_fragment_change_code) {
            // Gaining focus, not a click, opens the code-change screen with request code 1000;
            // losing focus restores the default image and hides the highlight.
            if (v instanceof ImageView) {
                if (hasFocus) {
                    mainUpView.setFocusView(v, focusedView, 1.0F);
                    focusedView = v;
                    loadImage(R.drawable.btn_change_code_focus, changeCodeButton, DiskCacheStrategy.RESULT);
                    startChangeCode();
                } else {
                    loadImage(R.drawable.btn_change_code_default, changeCodeButton, DiskCacheStrategy.RESULT);
                    mainUpView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Reloads the user after login or register returns with result code 0, or after any return for
     * request code 1000, the code startChangeCode uses.
     */
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if ((requestCode == 0 && resultCode == 0) || requestCode == 1000) {
            loadUserData();
        }
    }

    /**
     * Sets up the login SDK singleton with the debug flag; success marks funLoggedIn and posts
     * code 10 so the main thread shows the login button.
     */
    public void initFunLogin() {
        funLogin = ConfigManager.getInstance();
        funLogin.setDebug(funLoginEnabled);
        funLogin.init(getActivity(), new com.obrilor.sdk.callback.FunLoginCallback() {
            @Override
            public void onSuccess(String msg) {
                funLoggedIn = true;
                uiHandler.obtainMessage(10, "").sendToTarget();
            }

            @Override
            public void onFailure(int errdCode, String msg) {
                funLoggedIn = false;
            }
        });
    }

    /**
     * Callback for the two SDK login calls in onClick; the state-change callback does nothing.
     */
    private com.obrilor.sdk.callback.FunLoginCallback2 funLoginCallback = new com.obrilor.sdk.callback.FunLoginCallback2() {
        @Override
        public void onStateChanged(int reason) {
        }

        @Override
        public void onLoginSuccess(final com.obrilor.sdk.account.FunLoginListener result) {
            String message = "funUserType=" + result.getFunUserType();
            Log.i("UserFragment", "onLoginSuccess, " + message);
            // Work is posted to the main thread for the toast; from there a new thread saves the
            // login with the sessionId taken from the fragment arguments.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PaymentApi.saveFunLogin(result.getGameLoginId(), result.getGameToken(), result.getFunUserId(), sessionId);
                        }
                    }).start();
                    Toast.makeText(mActivity, "风行账号登录成功！", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onLoginFailure(final int errdCode, final String msg) {
            Log.i("UserFragment", "funLogin(), onFailure, errdCode = " + errdCode);
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mActivity, "" + errdCode + msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // onFocusChange and showLookRecord both use this manager, so it must be set before focus
        // events reach them.
        childFragmentManager = getChildFragmentManager();
    }

    /**
     * Adds a new viewing-record fragment built with apkType and uCode; uCode is still null if no
     * user response has been handled yet.
     */
    private void showLookRecord() {
        fragmentTransaction = childFragmentManager.beginTransaction();
        lookRecordFragment = new UserLookRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("apkType", apkType);
        bundle.putString("uCode", uCode);
        lookRecordFragment.setArguments(bundle);
        fragmentTransaction.add(R.id.fl_user_look_record_layout, lookRecordFragment);
        fragmentTransaction.commit();
    }

    /**
     * Request code 1000 makes onActivityResult reload the user when the screen returns.
     */
    public void startChangeCode() {
        Intent intent = new Intent(mActivity, ChangeCodeActivity_V2.class);
        startActivityForResult(intent, 1000);
    }

    /**
     * Reads focus flags from the broadcast: isFocus defaults to true and isChangeCodeFocus to
     * false. The highlight is hidden while either is set and shown otherwise.
     */
    class FocusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                isFocus = intent.getBooleanExtra("isFocus", true);
                changeCodeFocused = intent.getBooleanExtra("isChangeCodeFocus", false);
                if (isFocus || changeCodeFocused) {
                    mainUpView.clearFocus();
                    mainUpView.setVisibility(View.GONE);
                } else {
                    mainUpView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Unregisters the receiver registered in initView through the same PaymentManager.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (focusReceiver != null) {
            PaymentManager.getInstance().unregisterReceiver(mActivity, focusReceiver);
        }
    }

    /**
     * Drops queued results and the delayed grid-focus runnable; a background thread that finishes
     * later can still post, and handleMessage then depends on the weak reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sends the logout request off the main thread without waiting; callers go on to change login
     * state right away.
     */
    private void logout() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                ApiClient.logout(session.getAuthority());
            }
        });
        thread.start();
    }

    @Override
    protected void initData(View view) {
    }

}
