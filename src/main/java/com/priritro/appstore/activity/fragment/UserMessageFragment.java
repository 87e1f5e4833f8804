/*
 * Shows the account page of a TV app: the user's code, phone and subscription, a grid of
 * purchasable packages, a row of config images, a video-line choice and a tab that hosts a
 * watch-history child fragment. Worker threads fetch the price list, the image config and the user
 * info, and each posts its raw response string to MessageHandler under its own what code. The
 * handler runs on the main thread and passes the string to the matching parser, which fills the
 * views. Focus changes move the MainUpView highlight, swap tab images and show or hide the child
 * fragment. Clicking a grid cell picks a payment screen from apkType and channelType, and
 * returning from payment, change-code or login screens reloads the user info.
 */
package com.priritro.appstore.activity.fragment;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.activity.ChangeCodeActivity_V2;
import com.priritro.appstore.activity.user.UserLookRecordFragment;
import com.priritro.appstore.adapter.OrderAdapter;
import com.priritro.payment.manager.broadcast.PaymentManager;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.Config;
import com.priritro.payment.pojo.User;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.appstore.utils.DateUtils;
import com.priritro.appstore.utils.ProgressHelper;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.activity.PaymentFamousDoctorActivity;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.payment.activity.PaymentQyktActivity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.activity.UserLoginActivity2;
import com.priritro.payment.activity.UserRegisterActivity2;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.pojo.SetPriceApk;
import com.priritro.payment.pojo.SetPriceRes;
import com.priritro.payment.pojo.SetPriceResVo;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.http.ApiConstants;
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

/**
 * Registered as the listener on many views, so a single onClick and a single onFocusChange serve
 * all of them and branch on the view's id or type.
 */
public class UserMessageFragment extends BaseFragment implements View
        .OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView
        .OnItemSelectedListener {
    /**
     * Account SDK singleton assigned by initFunSdk; setupFunLogin and the login-choice dialog call
     * into it.
     */
    public com.obrilor.sdk.account.ConfigManager funSdk;
    /**
     * Written by the SDK init callback: true on success, false on failure.
     */
    public boolean funLoggedIn = false;
    /**
     * Passed to the SDK's setDebug; the class assigns it only at this declaration.
     */
    private boolean funSettingFlag = false;
    /**
     * Read from PrefStore in initView with an empty-string default; it selects the payment screen
     * and the grid filter and goes into the login, register and payment intents.
     */
    private String apkType;
    private String channelType;
    private RadioButton accountButton;
    private RadioButton lookRecordButton;
    private RadioButton changeCodeButton;
    private ImageView loginButton;
    private ImageView registerButton;
    private ImageView switchAccountButton;
    private ImageView greenTick;
    private ImageView videoLine1;
    private ImageView videoLine2;
    private ImageView headPortrait;
    private ImageView bgImage;
    private ImageView forumImage;
    private TextView phoneText;
    private TextView userCodeText;
    private TextView apkNameText;
    private TextView endTimeText;
    private TextView deviceText;
    private TextView versionText;
    private TextView myEquipmentText;
    private TextView nameText;
    private TextView playerText;
    private TextView purchasingServiceText;
    private GridViewTV gridView;
    private MainUpView mainUpView;
    private OrderAdapter apkAdapter;
    private com.open.androidtvwidget.bridge.EffectNoDrawBridge effectBridge;
    /**
     * Last view that received the highlight; passed to setFocusView as the previous view so the
     * highlight moves from it. Null until something first gains focus.
     */
    private View focusedView;
    /**
     * Index from the arguments bundle, 0 when absent; added to 2184 to form the id that up and
     * right focus moves target, and handed to the adapter.
     */
    private int position = 0;
    private Integer remainingDays = 0;
    private LinearLayout qrcodeLayout;
    /**
     * One view per entry of the last config response; rebuilt on each showConfigImages call.
     */
    private ImageView[] configImages;
    private User user;
    /**
     * User code from the latest setData; handed to the watch-history fragment only when that
     * fragment is created.
     */
    private String uCode;
    private String pEndTime;
    private SetPriceResVo setPriceResVo;
    /**
     * Maps each rewritten picture name (name_setprice.ext) to its package's auto grade. It is
     * filled by parseSetPriceData and read by onItemClick; entries are only added, so a duplicate
     * name keeps the grade of the last package that produced it.
     */
    private Map<String, String> pictureGrades = new HashMap<String, String>();
    /**
     * List handed to OrderAdapter; updateApkList refills it in place and then calls
     * notifyDataSetChanged.
     */
    private List<String> apkNames;
    /**
     * From the arguments; used only when saving an SDK login. The other intents send
     * session.getAuthority() under the same extra key instead.
     */
    private String jsessionId;
    /**
     * The fromType preference with "userCenterPage" appended, for example fromType "home" gives
     * "homeuserCenterPage"; sent to payment as orderFrom.
     */
    private String orderFrom;
    private String entityId;
    /**
     * Account read from the SDK in setupFunLogin; decides the flag passed to loginWithAccount from
     * the login dialog.
     */
    private com.obrilor.sdk.account.AccountInfo funUser;
    /**
     * Created the first time the watch-history tab gains or loses focus, then shown or hidden as
     * the tabs change.
     */
    private UserLookRecordFragment lookRecordFragment;
    private ImageView funLoginButton;
    private ImageView alipayCancelImage;
    private LinearLayout userInfoBg;
    /**
     * Last isFocus value received by FocusReceiver.
     */
    private boolean isFocus;
    private FocusReceiver focusReceiver;
    /**
     * Set in onStart; onFocusChange begins transactions on it, so it has to be set before any
     * focus callback arrives.
     */
    private FragmentManager childFragmentManager;
    /**
     * Replaced by a fresh transaction on each focus change and in addLookRecordFragment; committed
     * only where the child fragment is hidden, shown or added.
     */
    private FragmentTransaction fragmentTransaction;
    private ProgressHelper progressHelper;
    private MessageHandler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_message_new_v2;
    }

    /**
     * Reads arguments and preferences, looks up and wires the views and focus order, then starts
     * the price and config loads and registers the focus receiver. The handler and the adapter's
     * list are created before those loads, since their results are posted to the handler and fill
     * that list.
     */
    @Override
    protected void initView(View mRootView) {
        super.initView(mRootView);
        Bundle arguments = getArguments();
        if (arguments != null) {
            position = arguments.getInt("position");
            jsessionId = arguments.getString("JSESSIONID");

        }
        // Both preference reads fall back to an empty string, so later equals and contains checks
        // compare against "" when nothing is stored.
        channelType = (String) PrefStore.get(mActivity, "channel_type", "");
        apkType = (String) PrefStore.get(mActivity, "apk_type", "");
        orderFrom = (String) PrefStore.get(mActivity, "fromType", "") + "userCenterPage";
        entityId = "userCenterPageID";
        progressHelper=new ProgressHelper(mActivity);
        handler = new MessageHandler(this);
        accountButton = (RadioButton) findViewById(R.id.btn_user_fragment_account);
        // Up from either tab moves focus to the view whose id is position + 2184.
        accountButton.setNextFocusUpId(position + 2184);
        lookRecordButton = (RadioButton) findViewById(R.id.btn_user_fragment_look_record);
        lookRecordButton.setNextFocusUpId(position + 2184);
        accountButton.setOnFocusChangeListener(this);
        lookRecordButton.setOnFocusChangeListener(this);
        // changeCodeButton is looked up and wired only for this one channel and apk pair; for any
        // other pair the field stays null.
        if ("YunOS".equals(channelType)&&"xxtbkt".equals(apkType)) {
            changeCodeButton = (RadioButton) findViewById(R.id.btn_user_fragment_change_code);
            changeCodeButton.setVisibility(View.GONE);
            changeCodeButton.setNextFocusUpId(position + 2184);
            changeCodeButton.setOnFocusChangeListener(this);
            loadImage(R.drawable.btn_change_code_default, changeCodeButton, DiskCacheStrategy.RESULT);
            if(changeCodeButton.getVisibility() == View.VISIBLE){
                lookRecordButton.setNextFocusRightId(R.id.btn_user_fragment_change_code);
                changeCodeButton.setNextFocusRightId(position + 2184);
            }else {
                lookRecordButton.setNextFocusRightId(position + 2184);
            }
        } else {
            lookRecordButton.setNextFocusRightId(position + 2184);
        }
        loginButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_login);
        registerButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_register);
        switchAccountButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_switch_account);
        greenTick = (ImageView) findViewById(R.id.iv_fragment_user_message_new_green_tick);
        videoLine1 = (ImageView) findViewById(R.id.iv_user_message_new_video_player_line_1);
        videoLine2 = (ImageView) findViewById(R.id.iv_user_message_new_video_player_line_2);
        headPortrait = (ImageView) findViewById(R.id.iv_fragment_user_message_new_head_portrait);
        bgImage = (ImageView) findViewById(R.id.view_user_message_new_bg);
        forumImage = (ImageView) findViewById(R.id.iv_user_message_new_xiaohui_forum_image);
        phoneText = (TextView) findViewById(R.id.tv_fragment_user_message_new_phone);
        userCodeText = (TextView) findViewById(R.id.tv_fragment_user_message_new_ucode);
        apkNameText = (TextView) findViewById(R.id.tv_fragment_user_message_new_apk_name);
        endTimeText = (TextView) findViewById(R.id.tv_fragment_user_message_new_endtime);
        deviceText = (TextView) findViewById(R.id.tv_fragment_user_message_new_device);
        versionText = (TextView) findViewById(R.id.tv_fragment_user_message_new_version);
        myEquipmentText = (TextView) findViewById(R.id.tv_fragment_user_message_new_my_equipment);
        nameText = (TextView) findViewById(R.id.tv_fragment_user_message_new_name);
        playerText = (TextView) findViewById(R.id.tv_user_message_new_player);
        purchasingServiceText = (TextView) findViewById(R.id.tv_user_message_new_purchasing_service);
        gridView = (GridViewTV) findViewById(R.id.gv_user_message_new_gridview);
        mainUpView = (MainUpView) findViewById(R.id.mainUpView);
        // A no-draw bridge is installed and read back so its move animation can be set to 200 ms;
        // the highlight is drawn from yellow_light_11 with 15, 15, 15 and 10 pixels of padding on
        // the left, top, right and bottom.
        mainUpView.setEffectBridge(new com.open.androidtvwidget.bridge.EffectNoDrawBridge());
        effectBridge = (com.open.androidtvwidget.bridge.EffectNoDrawBridge) mainUpView
                .getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.yellow_light_11);
        mainUpView.setDrawUpRectPadding(new Rect(15, 15, 15, 10));
        // Raises the highlight view above its siblings so it is drawn over the focused cell.
        mainUpView.bringToFront();
        qrcodeLayout = (LinearLayout) findViewById(R.id.ll_user_message_new_qrcode_layout);
        userInfoBg = (LinearLayout) findViewById(R.id.ll_user_info_bg);
        funLoginButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_funlogin);
        alipayCancelImage = (ImageView) findViewById(R.id.iv_fragment_user_message_new_alipay_cancel_monthly);
        phoneText.setTextSize(ScreenScale.getTextSize(R.dimen.w_20));
        userCodeText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        apkNameText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        endTimeText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        deviceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        versionText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        myEquipmentText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        nameText.setTextSize(ScreenScale.getTextSize(R.dimen.w_28));
        playerText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        purchasingServiceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        gridView.setOnItemClickListener(this);
        gridView.setOnItemSelectedListener(this);
        gridView.setOnFocusChangeListener(this);
        // Right from the grid points at the grid itself, so pressing right at the last column
        // keeps focus inside it until setData changes this target.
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
        videoLine1.setOnClickListener(this);
        videoLine2.setOnClickListener(this);
        videoLine1.setOnFocusChangeListener(this);
        videoLine2.setOnFocusChangeListener(this);
        // The SDK is initialised only for one channel type; for the others funSdk stays null until
        // setupFunLogin runs.
        if (TextUtils.equals("FunTV", channelType)) {
            initFunSdk();
        }
        // The list and adapter exist before loadPriceData starts, because message 1 ends in
        // updateApkList, which refills this list.
        apkNames = new ArrayList<String>();
        apkAdapter = new OrderAdapter(mActivity, apkNames, position);
        gridView.setAdapter(apkAdapter);
        int intValue = (int) PrefStore.get(mActivity, "play_video_line_type", 0);
        if (intValue == 0) {
            videoLine1.setImageResource(R.drawable.video_player_line_1_focus);
            videoLine2.setImageResource(R.drawable.video_player_line_2);
        } else if (intValue == 1) {
            videoLine1.setImageResource(R.drawable.video_player_line_1);
            videoLine2.setImageResource(R.drawable.video_player_line_2_focus);
        }
        // Shows versionName_channelType, for example a version name of 2.1 on channel "abc" gives
        // "2.1_abc".
        versionText.setText("版  本  号:  " + DeviceUtils.getVersionName(mActivity) + "_" + channelType);
        deviceText.setText("设备信息:  " + DeviceUtils.getDeviceBrand() + "_" + DeviceUtils.getDeviceModel());
        loadPriceData();
        loadPhoneQr();
        focusReceiver = new FocusReceiver();
        // Listens for the "hasFocuable" broadcast through PaymentManager; onDestroyView
        // unregisters it.
        PaymentManager.getInstance().registerReceiver(mActivity, focusReceiver, "hasFocuable");
        loadImage(R.drawable.user_head_portrait, headPortrait, DiskCacheStrategy.RESULT);
        loadImage(R.drawable.btn_user_account_focus, accountButton, DiskCacheStrategy.RESULT);
        loadImage(R.drawable.btn_user_look_record_default, lookRecordButton, DiskCacheStrategy.RESULT);
        loadImage(R.drawable.user_message_new_bg, bgImage, DiskCacheStrategy.RESULT);
        // Loaded with DiskCacheStrategy.NONE, so no disk copy is kept between loads.
        loadImage("http://images.example/upload/pics/ott_v2/ad/quit/forum_image.png", forumImage, DiskCacheStrategy.NONE);
    }
    @Override
    protected void initData(View view) {

    }


    /**
     * Unregisters the receiver added in initView so broadcasts stop reaching a view hierarchy that
     * has been torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (focusReceiver != null) {
            PaymentManager.getInstance().unregisterReceiver(mActivity, focusReceiver);
        }
    }

    /**
     * Removes every queued message and callback for this handler so no pending response is applied
     * after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the main thread through message 10 after SDK init succeeds. With an SDK instance it
     * reads the stored account and shows and wires the login button; without one it starts init
     * again instead.
     */
    private void setupFunLogin() {
        funLoginButton.setOnFocusChangeListener(this);
        funLoginButton.setOnClickListener(this);
        if (funSdk != null) {
            funUser = funSdk.getAccountInfo();
            funLoginButton.setVisibility(View.VISIBLE);
            funLoginButton.setNextFocusRightId(R.id.gv_user_message_new_gridview);
        } else {
            initFunSdk();
        }
    }

    /**
     * Gets the SDK singleton and initialises it with the host activity. Success posts message 10,
     * so setupFunLogin runs on the handler's main thread and not on the thread the callback is
     * delivered on.
     */
    public void initFunSdk() {
        funSdk = com.obrilor.sdk.account.ConfigManager.getInstance();
        funSdk.setDebug(funSettingFlag);
        funSdk.init(getActivity(), new com.obrilor.sdk.callback.FunLoginCallback() {
            @Override
            public void onSuccess(String msg) {
                funLoggedIn = true;
                // The obj is a String because handleMessage casts every message's obj to String
                // before dispatching.
                handler.obtainMessage(10, "").sendToTarget();
            }

            @Override
            public void onFailure(int errCode, String msg) {
                funLoggedIn = false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        childFragmentManager = getChildFragmentManager();
    }

    /**
     * These callbacks may arrive off the main thread, so UI work goes through runOnUiThread. Only
     * the user type goes to the log, not the ids or the password.
     */
    private com.obrilor.sdk.callback.FunLoginCallback2 funLoginListener = new com.obrilor.sdk.callback.FunLoginCallback2() {

        @Override
        public void onStateChanged(int resourceId) {

        }

        @Override
        public void onLoginSuccess(final com.obrilor.sdk.account.FunLoginListener loginInfo) {
            String loginLog = "funUserType=" + loginInfo.getFunUserType();
            android.util.Log.i("UserFragment", "onLoginSuccess, " + loginLog);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The save call runs on its own thread, so the toast shows without waiting for
                    // it to return.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PaymentApi.saveFunLogin(loginInfo.getGameLoginId(), loginInfo.getGameToken(), loginInfo.getFunUserId(), jsessionId);
                        }
                    }).start();
                    Toast.makeText(mActivity, "风行账号登录成功！", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onLoginFailure(final int errdCode, final String errMsg) {
            android.util.Log.i("UserFragment", "funLogin(), onFailure, errdCode = "
                    + errdCode);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "风行账号登录失败！ " + errdCode + errMsg, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    };

    /**
     * Fetches the config list for the "phone_qr" slot on a worker thread and posts the raw
     * response as message 8 for showConfigImages. The version code is parsed with
     * Integer.parseInt, so a non-numeric value throws on that thread and no message is posted.
     */
    private void loadPhoneQr() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String versionCode = DeviceUtils.getVersionCode(mActivity);
                String data = ApiClient.getConfigList("V2_OTT_QUIT", apkType, "phone_qr", "1", "100",
                        Integer.valueOf(Integer.parseInt(versionCode)), session.getAuthority());
                handler.obtainMessage(8, data).sendToTarget();
            }
        }).start();
    }

    /**
     * Shows the progress indicator, then loads user info on a worker thread: by the stored dicname
     * when that preference is non-empty, otherwise by apk and channel type. Message 202 hides the
     * indicator and passes the response to setData, so the indicator closes only once that message
     * is handled.
     */
    private void refreshUserData() {
        progressHelper.showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dicname = (String) PrefStore.get(mActivity, "dicname", "");
                String data = "";
                if (TextUtils.isEmpty(dicname)) {
                    data = ApiClient.getUserInfo(apkType, channelType, session.getAuthority());
                } else {
                    data = ApiClient.getUserInfoByDicName(dicname,apkType, channelType, PaymentUtil.getDeviceId(mActivity), DeviceUtils.getDeviceCode(mActivity), session.getAuthority());
                }
                handler.obtainMessage(202, data).sendToTarget();
            }
        }).start();
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment alive;
     * a message whose fragment has been collected is dropped.
     */
    private static class MessageHandler extends Handler {
        WeakReference<UserMessageFragment> activityRef;

        public MessageHandler(UserMessageFragment activity) {
            activityRef = new WeakReference<UserMessageFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserMessageFragment activity = activityRef.get();
            if (activity != null) {
                // Each sender puts a String or null in obj; every parser reached from here tests
                // for empty text before using it.
                String data = (String) msg.obj;
                // 202 is user info, 1 the price list, 10 SDK init success and 8 the image config;
                // any other code is ignored.
                switch (msg.what) {
                    case 202:
                        activity.progressHelper.hideProgress();
                        activity.setData(data);
                        break;
                    case 1:
                        activity.parseSetPriceData(data);
                        break;
                    case 10:
                        activity.setupFunLogin();
                        break;
                    case 8:
                        activity.showConfigImages(data);
                        break;
                }
            }
        }
    }

    /**
     * Parses the user JSON and fills the account panel; empty input or the literal "null" leaves
     * every view unchanged. With no phone, login and register are shown and "bind" is stored
     * false; with a phone, the is_login preference chooses between dimmed buttons with the masked
     * phone and normal buttons with the phone hidden.
     */
    private void setData(String data) {
        if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
            user = JsonUtil.fromJson(data, User.class);
            uCode = user.getuCode();
            String phone = user.getuPhoneNum();
            String pName = user.getpName();
            // Puts the user code inside an underline tag and converts it with Html.fromHtml, so
            // the code is shown underlined after the label.
            userCodeText.setText(TextUtils.concat("您的编号:  ", Html.fromHtml("<u>" + uCode + "</u>")));
            // These two labels are only ever made visible here; an empty product name leaves them
            // as they already are.
            if (!TextUtils.isEmpty(pName)) {
                apkNameText.setVisibility(View.VISIBLE);
                endTimeText.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(phone)) {
                loginButton.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.VISIBLE);
                phoneText.setVisibility(View.INVISIBLE);
                greenTick.setVisibility(View.INVISIBLE);
                PrefStore.put(mActivity, "bind", false);
            } else {
                if ((Boolean) PrefStore.get(getActivity(), "is_login", false)) {
                    // In both login states, right from the grid now moves to the id position +
                    // 2184 instead of back into the grid.
                    gridView.setNextFocusRightId(position + 2184);
                    loginButton.setImageResource(R.drawable.user_login_fragment_dark);
                    registerButton.setImageResource(R.drawable.user_register_fragment_dark);
                    phoneText.setVisibility(View.VISIBLE);
                    greenTick.setVisibility(View.VISIBLE);
                    PrefStore.put(mActivity, "phoneNumber", phone);
                    PrefStore.put(mActivity, "bind", true);
                    // Keeps the first three and the four characters at indexes 7 to 10:
                    // "12345678901" becomes "123****8901", and "123456789012" also becomes
                    // "123****8901" because characters after index 10 are dropped.
                    if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
                        phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
                    }
                    phoneText.setText(phone);
                } else {
                    gridView.setNextFocusRightId(position + 2184);
                    loginButton.setImageResource(R.drawable.fragment_user_login_button);
                    registerButton.setImageResource(R.drawable.fragment_user_regiter_button);
                    phoneText.setVisibility(View.INVISIBLE);
                    greenTick.setVisibility(View.INVISIBLE);
                }
            }
            pEndTime = user.getpEndTime();
            remainingDays = 0;
            try {
                apkNameText.setText("产品名称:  " + pName);
                if (!TextUtils.isEmpty(pEndTime)) {
                    // remainingDays changes only when an end time is present and parses. Otherwise
                    // it stays 0, and that value goes into the payment intent as "days".
                    remainingDays = DateUtils.daysBetween(new Date(), DateUtils.parseDate(pEndTime));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            endTimeText.setText("到期时间:  " + pEndTime);
        }
    }


    /**
     * Reloads user info on every onFragmentResume call, so account changes made on other screens
     * show when the page returns.
     */
    @Override
    protected void onFragmentResume() {
        refreshUserData();
    }

    /**
     * Fetches the price list for the "TV" platform on a worker thread and posts it as message 1;
     * the version code goes through Integer.parseInt as in loadPhoneQr.
     */
    private void loadPriceData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String versionCode = DeviceUtils.getVersionCode(mActivity);
                String data = PaymentApi.getSetPriceList(apkType, channelType, null, "TV",
                        Integer.valueOf(Integer.parseInt(versionCode)));
                handler.sendMessage(handler.obtainMessage(1, data));
            }
        }).start();
    }

    /**
     * Each result holds either one package (getApk) or a list (getLists); every package picture
     * name gets "_setprice" inserted before its extension, is appended in order and is mapped to
     * its auto grade. For "pic/a.png" the extension is "png" and the result is
     * "pic/a_setprice.png"; a name with no dot, such as "abc", becomes "abc_setprice.abc". Any
     * exception, such as a null picture name, abandons the whole parse before updateApkList.
     */
    private void parseSetPriceData(String data) {
        if (!TextUtils.isEmpty(data) && !TextUtils.equals("null", data)) {
            try {
                setPriceResVo = JsonUtil.fromJson(data, SetPriceResVo.class);
                List<String> apk_prctures = new ArrayList<String>();
                List<SetPriceRes> spr = setPriceResVo.getResult();
                for (SetPriceRes res : spr) {
                    if (res.getApk() != null) {
                        String setprice_apk_big_prcture = res.getApk().getSetprice_apk_big_prcture();
                        String ss = setprice_apk_big_prcture.substring(setprice_apk_big_prcture.lastIndexOf(".") + 1, setprice_apk_big_prcture.length());
                        // replace removes every ".ext" occurrence, not only the last, so
                        // "a.png.png" becomes "a_setprice.png".
                        setprice_apk_big_prcture = setprice_apk_big_prcture.replace("." + ss, "") + "_setprice." + ss;
                        apk_prctures.add(setprice_apk_big_prcture);
                        pictureGrades.put(setprice_apk_big_prcture, res.getApk().getAuto_grade());
                    } else {
                        if (res.getLists() != null) {
                            for (SetPriceApk spa : res.getLists()) {
                                String setprice_apk_big_prcture = spa.getSetprice_apk_big_prcture();
                                String ss = setprice_apk_big_prcture.substring(setprice_apk_big_prcture.lastIndexOf(".") + 1, setprice_apk_big_prcture.length());
                                setprice_apk_big_prcture = setprice_apk_big_prcture.replace("." + ss, "") + "_setprice." + ss;
                                apk_prctures.add(setprice_apk_big_prcture);
                                pictureGrades.put(setprice_apk_big_prcture, spa.getAuto_grade());
                            }
                        }
                    }
                }
                updateApkList(apk_prctures);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty list leaves the current grid untouched. For apk types containing "xxtbkt", entries
     * whose names contain "xyz" are removed from the incoming list before it replaces the grid
     * contents; if that removes every entry, the grid becomes empty.
     */
    private void updateApkList(List<String> apk_prctures) {
        if (apk_prctures.size() > 0) {
            if (apkType.contains("xxtbkt")) {
                Iterator<String> iterator = apk_prctures.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().contains("xyz")) {
                        iterator.remove();
                    }
                }
                apkNames.clear();
                apkNames.addAll(apk_prctures);
                apkAdapter.notifyDataSetChanged();
            }
            apkNames.clear();
            apkNames.addAll(apk_prctures);
            apkAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The two line buttons swap highlight images and store 0 or 1 under play_video_line_type;
     * login and register start their screens with request code 0; switch account asks for
     * confirmation; the SDK button offers guest or account login.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_user_message_new_video_player_line_1) {
            videoLine1.setImageResource(R.drawable.video_player_line_1_focus);
            videoLine2.setImageResource(R.drawable.video_player_line_2);
            PrefStore.put(mActivity, "play_video_line_type", 0);
        } else if (v.getId() == R.id.iv_user_message_new_video_player_line_2) {
            videoLine1.setImageResource(R.drawable.video_player_line_1);
            videoLine2.setImageResource(R.drawable.video_player_line_2_focus);
            PrefStore.put(mActivity, "play_video_line_type", 1);
        } else if (v.getId() == R.id.iv_fragment_user_message_new_login) {
            Intent loginIntent = new Intent(mActivity, UserLoginActivity2.class);
            loginIntent.putExtra("isForceLogin", false);
            loginIntent.putExtra("apkType", apkType);
            loginIntent.putExtra("channelType", channelType);
            loginIntent.putExtra("JSESSIONID", session.getAuthority());
            startActivityForResult(loginIntent, 0);
        } else if (v.getId() == R.id.iv_fragment_user_message_new_register) {
            Intent registerIntent = new Intent(mActivity, UserRegisterActivity2.class);
            registerIntent.putExtra("apkType", apkType);
            registerIntent.putExtra("channelType", channelType);
            registerIntent.putExtra("JSESSIONID", session.getAuthority());
            startActivityForResult(registerIntent, 0);
        } else if (v.getId() == R.id.iv_fragment_user_message_new_switch_account) {
            new android.app.AlertDialog.Builder(mActivity)
                    .setTitle(R.string.dialog_hint)
                    .setMessage(R.string.dialog_message)
                    .setNeutralButton(R.string.dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // is_login is cleared before the reload so setData takes the
                                    // logged-out branch for a bound phone; the login screen then
                                    // opens in forced mode.
                                    PrefStore.put(getActivity(), "is_login", false);
                                    refreshUserData();
                                    Intent intent = new Intent(mActivity, UserLoginActivity2.class);
                                    intent.putExtra("isForceLogin", true);
                                    intent.putExtra("apkType", apkType);
                                    intent.putExtra("channelType", channelType);
                                    intent.putExtra("JSESSIONID", session.getAuthority());
                                    startActivityForResult(intent, 0);
                                }
                            })
                    .setNegativeButton(R.string.dialog_canel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).create().show();
        } else if (v.getId() == R.id.iv_fragment_user_message_new_funlogin) {
            new android.app.AlertDialog.Builder(mActivity).setTitle("登录选择")
                    .setMessage("选择登录方式")
                    .setNeutralButton("游客登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            funSdk.login(funLoginListener);
                        }
                    }).setNegativeButton("风行登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The last argument is true only when an account was read from the SDK in
                    // setupFunLogin.
                    if (funUser != null) {
                        funSdk.loginWithAccount(funUser, funLoginListener, true);
                    } else {
                        funSdk.loginWithAccount(funUser, funLoginListener, false);
                    }
                }
            }).create().show();
        }
    }

    /**
     * Picks the payment screen on a worker thread and launches it with the grid index and grade.
     * Enabled and disabled payment run the same chain, except that with payment disabled a channel
     * type starting with "3jidi_phone_" is sent to PhonePaymentActivity first. The order of tests
     * matters: apkType "jkmy" on a channel containing "_by" goes to PaymentFamousDoctorActivity
     * because "jkmy" is tested before the "_by" check, while "qykt" goes to PaymentQyktActivity.
     */
    public void startPayment(final Integer number, final String gradeId) {
        new Thread(new Runnable() {
            Intent intent;

            @Override
            public void run() {
                // Every branch below assigns cls, so this starting value is always replaced.
                Class<?> cls = PaymentOneQR_V2_Activity.class;
                if (PaymentUtil.isPaymentEnabled(getContext())) {
                    // "v3_cz_tbkt" goes here unless the channel type contains one excluded vendor
                    // name; in that case it falls through to the later tests and ends at
                    // PaymentOneQRActivity.
                    if (apkType.contains("xxtbkt")|| ("v3_cz_tbkt".equals(apkType) && !channelType.contains("XiaoMi"))) {
                        cls = PaymentOneQR_V2_Activity.class;
                    } else if ("xxyy_tbdc".equals(apkType)) {
                        cls = PaymentEnglishActivity.class;
                    } else if ("jkmy".equals(apkType)) {
                        cls = PaymentFamousDoctorActivity.class;
                    } else if ("qykt".equals(apkType) || channelType.contains("_by")||"v1_ott_gjb".equals(apkType)) {
                        cls = PaymentQyktActivity.class;
                    } else {
                        cls = PaymentOneQRActivity.class;
                    }
                } else {
                    if (channelType.startsWith("3jidi_phone_")) {
                        cls = PhonePaymentActivity.class;
                    } else {
                        if (apkType.contains("xxtbkt") || ("v3_cz_tbkt".equals(apkType) && !channelType.contains("XiaoMi"))) {
                            cls = PaymentOneQR_V2_Activity.class;
                        } else if ("xxyy_tbdc".equals(apkType)) {
                            cls = PaymentEnglishActivity.class;
                        } else if ("jkmy".equals(apkType)) {
                            cls = PaymentFamousDoctorActivity.class;
                        } else if ("qykt".equals(apkType) || channelType.contains("_by")||"v1_ott_gjb".equals(apkType)) {
                            cls = PaymentQyktActivity.class;
                        } else {
                            cls = PaymentOneQRActivity.class;
                        }
                    }
                }
                intent = new Intent(mActivity, cls);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", session.getAuthority());
                intent.putExtra("number", number);
                // The stored package name, or an empty string when none has been stored.
                intent.putExtra("packageName", (String) PrefStore.get(mActivity, "packageName", ""));
                intent.putExtra("days", "" + String.valueOf(remainingDays));
                intent.putExtra("orderFrom", orderFrom);
                intent.putExtra("entityId", entityId);
                intent.putExtra("isOpenPayment", true);
                intent.putExtra("gradeId", gradeId);
                // The request code is ApiConstants.DEFAULT_LIMIT (1000), so onActivityResult
                // refreshes the user data when payment returns.
                startActivityForResult(intent, ApiConstants.DEFAULT_LIMIT);

            }
        }).start();
    }

    // Clears the grid's selection through GridView's hidden setSelectionInt
    public void settleUnselected(View view) {
        try {
            // getDeclaredMethods lists only methods declared by GridView itself, and each one
            // named setSelectionInt is invoked with -1. A view that is not a GridView makes invoke
            // throw, and any reflection failure is printed and ignored.
            Method[] ms = Class.forName("android.widget.GridView")
                    .getDeclaredMethods();
            for (Method m : ms) {
                if ("setSelectionInt".equals(m.getName())) {
                    m.setAccessible(true);
                    m.invoke(view, -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The position parameter hides the field of the same name, so payment receives the grid index
     * as "number", not the index from the arguments.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grade sent to payment is the auto grade of the package whose picture is shown there.
        startPayment(position, pictureGrades.get(apkNames.get(position)));
    }

    /**
     * Moves real focus to the selected cell and slides the highlight from the previous view; a
     * null view is ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (view != null) {
            view.requestFocus();
            mainUpView.setFocusView(view, focusedView, 1.0f);
            focusedView = view;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Image views and check boxes that gain focus get the highlight. The grid clears its selection
     * through reflection when it gains focus and through setSelection(-1) when it loses it. The
     * tab branches then swap tab images and hide, show or add the watch-history fragment, on both
     * gain and loss of focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && v instanceof ImageView) {
            mainUpView.setFocusView(v, focusedView, 1.0f);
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
            mainUpView.setFocusView(v, focusedView, 1.0f);
            focusedView = v;
        }
        // A transaction is begun for every focus change; only the tab branches below commit it,
        // and an uncommitted transaction changes nothing.
        fragmentTransaction = childFragmentManager.beginTransaction();
        if (v.getId() == R.id.btn_user_fragment_account) {
            userInfoBg.setVisibility(View.VISIBLE);
            if (lookRecordFragment != null && lookRecordFragment.isAdded()) {
                fragmentTransaction.hide(lookRecordFragment);
                fragmentTransaction.commit();
            }
            if (v instanceof RadioButton) {
                if (hasFocus) {
                    mainUpView.setFocusView(v, focusedView, 1.0f);
                    focusedView = v;
                    loadImage(R.drawable.btn_user_account_focus, accountButton, DiskCacheStrategy.RESULT);
                    loadImage(R.drawable.btn_user_look_record_default, lookRecordButton, DiskCacheStrategy.RESULT);
                } else {
                    // On loss the account tab keeps its focused image, so it stays marked as the
                    // current tab.
                    loadImage(R.drawable.btn_user_account_focus, accountButton, DiskCacheStrategy.RESULT);
                }
            }
        } else if (v.getId() == R.id.btn_user_fragment_look_record) {
            userInfoBg.setVisibility(View.GONE);
            lookRecordButton.setNextFocusDownId(R.id.iv_charge_video_btn);
            if (lookRecordFragment != null && lookRecordFragment.isAdded()) {
                fragmentTransaction.show(lookRecordFragment);
                fragmentTransaction.commit();
            } else {
                // The first time this tab is reached the fragment does not exist yet, so it is
                // created and added instead of shown.
                addLookRecordFragment();
            }
            lookRecordButton.setNextFocusDownId(R.id.iv_charge_video_btn);
            if (v instanceof RadioButton) {
                if (hasFocus) {
                    mainUpView.setFocusView(v, focusedView, 1.0f);
                    focusedView = v;
                    loadImage(R.drawable.btn_user_look_record_focus, lookRecordButton, DiskCacheStrategy.RESULT);
                    loadImage(R.drawable.btn_user_account_default, accountButton, DiskCacheStrategy.RESULT);
                } else {
                    loadImage(R.drawable.btn_user_look_record_focus, lookRecordButton, DiskCacheStrategy.RESULT);
                    // Hides the highlight when the watch-history tab loses focus; in this class
                    // only a FocusReceiver broadcast with isFocus false makes it visible again.
                    mainUpView.setVisibility(View.INVISIBLE);
                }
            }
        }else if (v.getId() == R.id.btn_user_fragment_change_code) {
            if (v instanceof RadioButton) {
                if (hasFocus) {
                    mainUpView.setFocusView(v, focusedView, 1.0f);
                    focusedView = v;
                    loadImage(R.drawable.btn_change_code_focus, changeCodeButton, DiskCacheStrategy.RESULT);
                    // Gaining focus alone opens the change-code screen; no click is needed.
                    startChangeCode();
                } else {
                    loadImage(R.drawable.btn_change_code_default, changeCodeButton, DiskCacheStrategy.RESULT);
                    mainUpView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Builds the watch-history fragment with apkType and the current uCode and adds it to its
     * container. It begins and commits its own transaction, so the one begun in onFocusChange for
     * the same event is left uncommitted.
     */
    private void addLookRecordFragment() {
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
     * Parses the "result" array into Config objects and rebuilds the image row with one fixed-size
     * view per entry, in response order. Parsing finishes before the old views are removed, so a
     * JSONException leaves the previous row in place. The entry with recommend id "180926003" is
     * added but GONE, so it takes no space.
     */
    private void showConfigImages(String data) {
        try {
            if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("result")) {
                    List<Config> configs = new ArrayList<>();
                    JSONArray resultArr = new JSONArray(jsonObject.optString("result"));
                    for (int i = 0; i < resultArr.length(); i++) {
                        configs.add(JsonUtil.fromJson(resultArr.getString(i), Config.class));
                    }
                    configImages = new ImageView[configs.size()];
                    qrcodeLayout.removeAllViews();
                    for (int i = 0; i < configs.size(); i++) {
                        configImages[i] = new ImageView(mActivity);
                        int width = (int) mActivity.getResources().getDimension(R.dimen.w_95);
                        int height = (int) mActivity.getResources().getDimension(R.dimen.h_117);
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, height);
                        configImages[i].setLayoutParams(linearParams);
                        configImages[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        if ("180926003".equals(configs.get(i).getRecommendId())) {
                            configImages[i].setVisibility(View.GONE);
                        } else {
                            configImages[i].setVisibility(View.VISIBLE);
                            // With no disk cache and skipMemoryCache(true), each call fetches the
                            // picture again instead of reusing a cached copy.
                            Glide.with(mActivity).load(configs.get(i).getPicture()).
                                    diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(configImages[i]);
                        }
                        qrcodeLayout.addView(configImages[i]);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Request code 1000 is one of the codes onActivityResult answers with a user-info reload.
     */
    public void startChangeCode() {
        Intent intent = new Intent(mActivity, ChangeCodeActivity_V2.class);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 comes from login, register and switch account, and refreshes only when the
        // result code is 0, the value of Activity.RESULT_CANCELED. Request 1000 comes from the
        // change-code screen and payment (ApiConstants.DEFAULT_LIMIT is also 1000) and always
        // refreshes.
        if ((requestCode == 0 && resultCode == 0) || requestCode == 1000) {
            refreshUserData();
        }
    }

    /**
     * Non-static so it can reach mainUpView. isFocus true, which is also the default when the
     * extra is absent, clears focus from the highlight and hides it; false shows it again.
     */
    class FocusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                isFocus = intent.getBooleanExtra("isFocus", true);
                if (isFocus) {
                    mainUpView.clearFocus();
                    mainUpView.setVisibility(View.GONE);
                } else {
                    mainUpView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
