/*
 * Shows a TV user-center screen with the account code, a masked phone number, the plan and its end
 * date, device and version labels, a grid of plans to buy, recommendation images, a playback-line
 * choice, and login, register and switch-account buttons. initData reads preferences and wires the
 * views, then starts background threads that call the server. Each thread posts its raw JSON
 * string to UiHandler under a message code, and the handler calls the matching parser to update
 * fields and views. Picking a plan opens a payment activity chosen from the package name, apkType
 * and channelType, and returning from login, register or payment reloads the user info. Under some
 * configurations it also creates a monthly order, queries its status and lets the user cancel
 * renewal through AppPaySDK and then the server, and it initialises an external account SDK whose
 * login is reported back to the server.
 */
package com.priritro.appstore.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obrilor.sdk.account.AccountInfo;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.OrderAdapter;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.payment.pojo.User;
import com.priritro.appstore.utils.DateUtils;
import com.priritro.appstore.utils.CacheHelper;
import com.priritro.appstore.utils.Logger;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.appstore.utils.PrefSessionFetcher;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.manager.broadcast.PaymentManager;
import com.priritro.payment.util.DialogUtils;
import com.priritro.payment.util.PaymentUtil;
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
import com.priritro.payment.pojo.SetPriceRes;
import com.priritro.payment.pojo.SetPriceResVo;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

/**
 * The activity is the one listener for clicks, focus changes and grid item events on its views.
 * onClick dispatches on view id, while onFocusChange dispatches on view class and then id, so a
 * new interactive view needs both a registration in initData and a branch here.
 */
public class UserPolymerizeActivity extends BaseOneActivity implements View.OnClickListener,
        View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * apkType, channelType and apkTypeAll are read from shared preferences in initData before any
     * background thread starts, so the threads that read them later see the loaded values.
     */
    private String apkType;
    private PrefSessionFetcher pageHelper;
    private EffectNoDrawBridge effectBridge;
    /**
     * Previous target of the focus frame; every mainUpView.setFocusView call passes it as the old
     * view and then replaces it, so the frame animates from the old target to the new one.
     */
    private View lastFocusedView;
    private String apkTypeAll;
    private ImageView[] recommendImages;
    /**
     * Backing list given to OrderAdapter in initData; updateApkList clears and refills this same
     * instance rather than assigning a new list, because the adapter keeps the reference it was
     * given.
     */
    private List<String> picUrls;
    /**
     * Set by initFunSdk to the account SDK's singleton; showFunLoginButton and both buttons of the
     * account-login dialog call through it.
     */
    public com.obrilor.sdk.account.ConfigManager funLoginManager;
    /**
     * Account read from the SDK in showFunLoginButton; the login dialog passes it to
     * loginWithAccount, with the last argument true only when it is non-null.
     */
    private AccountInfo funUser;
    /**
     * Written only by FocusReceiver from the broadcast extras; together with isFocus it decides
     * whether the receiver hides or shows the focus frame.
     */
    private boolean isChangeCodeFocus;
    private ImageView viewUserBg;
    private LinearLayout qrCodeLayout;
    private User user;
    /**
     * Raw plan list as parsed from the server, before filtering and sorting; requestOrder takes
     * its first entry and onItemClick indexes it by grid position.
     */
    private SetPriceResVo setPriceResult;
    private String orderFrom;
    private ImageView loginButton;
    private ImageView registerButton;
    private ImageView switchAccountButton;
    private ImageView greenTickImage;
    private ImageView videoLine1Image;
    private ImageView videoLine2Image;
    private ImageView funLoginButton;
    private ImageView headPortraitImage;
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
    /**
     * Session id from the launching intent's JSESSIONID extra; the order, status, cancel and
     * account-SDK report calls send it, while user-info, config and child-activity calls send
     * session.getAuthority() instead.
     */
    private String sessionId;
    protected CacheHelper sizeHelper;
    private ImageView polymerizeBg;
    private ImageView alipayCancelButton;
    private TextView deviceTitleText;
    private RelativeLayout rootRelativeLayout;
    private RadioButton accountRadioButton;
    /**
     * Every worker thread posts its result through this handler, which holds the activity only
     * weakly.
     */
    private UserPolymerizeActivity.UiHandler handler;
    private String orderId;
    private String orderPrice;
    private boolean isOrdered;
    private String yunosNotifyUrl;
    /**
     * Order code from a successful status reply; cancelSuccess compares the order number returned
     * by AppPaySDK against it before asking the server to cancel.
     */
    private String originalOrderCode;
    private String cancelErrorMsg;
    private String cancelSuccessMsg;
    private String cancelFailMsg;
    /**
     * Kept so onDestroy can unregister the same receiver instance that initData registered.
     */
    private UserPolymerizeActivity.FocusReceiver focusReceiver;
    private String apkTypeAllText;
    private RelativeLayout v3BgLayout;
    private LinearLayout payBgLayout;
    private LinearLayout bgLayout;
    private String channelType;
    /**
     * Result code of the latest monthly-order status reply. The cancel button opens its
     * confirmation dialog only when it equals "0000"; while no reply has arrived it is null and
     * the click falls through to the error toast.
     */
    private String code;
    private String entityId;
    /**
     * Written by FocusReceiver; onItemSelected hides the frame instead of moving it while this is
     * true.
     */
    private boolean isFocus;
    /**
     * orderCode, productId and productName are filled from a successful order reply and passed to
     * AppPaySDK when the user confirms cancellation.
     */
    private String orderCode;
    private String pEndTime;
    private String productId;
    private String productName;
    private String uCode;


    /**
     * True after the account SDK's init callback reports success, false after it reports failure.
     */
    public boolean funLoggedIn = false;
    private boolean funDebugFlag = false;
    private GridViewTV gridView;
    private OrderAdapter priceAdapter;
    private MainUpView mainUpView;
    private int selectedIndex = 0;
    /**
     * Taken from the launching intent (0 when absent); passed to OrderAdapter and used to compute
     * focus target ids.
     */
    private int position = 0;
    /**
     * Days from now until the plan end date, computed in setData; it keeps its previous value
     * (initially 0) when the end date is empty or fails to parse, and startPaymentActivity
     * forwards it as a string extra.
     */
    private Integer days = 0;
    /**
     * False after an order reply carrying an "unlogined" key, true after any other parseable order
     * reply.
     */
    private boolean loginState = true;
    /**
     * Chosen in initData from channelType and sent as the channel argument of the config-list
     * request in place of channelType itself.
     */
    private String channelTypeTag = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_polymerize;
    }

    @Override
    public Object createPresenter() {
        return null;
    }

    /**
     * Setup runs in a fixed order: extras, the focus receiver, preferences, the handler, then
     * views, listeners and focus chains, and only at the end the three background loads, because
     * their replies write to the fields and views prepared above.
     */
    @Override
    public void initData() {
        sizeHelper = new CacheHelper(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // getInt yields 0 when the extra is absent; getString yields null, which leaves
            // sessionId null for the order, status and cancel calls.
            position = bundle.getInt("position");
            sessionId = bundle.getString("JSESSIONID");//获取sessionId
        }
        focusReceiver = new UserPolymerizeActivity.FocusReceiver();
        // Registered under the "hasFocuable" action through PaymentManager; onDestroy unregisters
        // it with the same manager.
        PaymentManager.getInstance().registerReceiver(this, focusReceiver, "hasFocuable");
        channelType = (String) SharedPrefs.get(this, "channel_type", "");
        apkType = (String) SharedPrefs.get(this, "apk_type", "");
        apkTypeAll = (String) SharedPrefs.get(this, "apk_type_all", "");
        // The stored fromType with "userCenterPage" appended, so "home" becomes
        // "homeuserCenterPage"; sent with order creation and to every payment activity.
        orderFrom = (String) SharedPrefs.get(this, "fromType", "") + "userCenterPage";
        entityId = "";
        apkTypeAllText = "" + apkTypeAll;
        pageHelper = new PrefSessionFetcher(this);
        // Created before the delayed grid-focus runnable below and before the loads, since both
        // post through it.
        handler = new UserPolymerizeActivity.UiHandler(this);
        polymerizeBg = (ImageView) findViewById(R.id.polymerize_bg);
        if ("".equals(apkType)) {
            loadImage(polymerizeBg, "");
        } else if ("".equals(apkType)) {
            loadImage(polymerizeBg, "");
        }
        accountRadioButton = (RadioButton) findViewById(R.id.btn_user_fragment_new_v3_account);
        accountRadioButton.setOnFocusChangeListener(this);
        loginButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_login);
        registerButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_register);
        switchAccountButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_switch_account);
        greenTickImage = (ImageView) findViewById(R.id.iv_fragment_user_message_new_green_tick);
        videoLine1Image = (ImageView) findViewById(R.id.iv_user_message_new_video_player_line_1);
        videoLine2Image = (ImageView) findViewById(R.id.iv_user_message_new_video_player_line_2);
        headPortraitImage = (ImageView) findViewById(R.id.iv_fragment_user_message_new_head_portrait);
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
        deviceTitleText = (TextView) findViewById(R.id.tv_fragment_user_message_new_v3_device_title);
        gridView = (GridViewTV) findViewById(R.id.gv_user_message_new_gridview);
        v3BgLayout = (RelativeLayout) findViewById(R.id.rl_fragment_user_message_new_v3_bg);
        viewUserBg = (ImageView) findViewById(R.id.view_user_message_new_bg);
        payBgLayout = (LinearLayout) findViewById(R.id.ll_user_message_new_v3_pay_bg);

        // 移动框.
        mainUpView = (MainUpView) findViewById(R.id.mainUpView);
        // The focus frame uses EffectNoDrawBridge with 200 ms move animations, draws its image
        // with 15 of padding on the left, top and right and 10 at the bottom of the target, and is
        // brought to the front so it paints over its siblings.
        mainUpView.setEffectBridge(new EffectNoDrawBridge());
        effectBridge = (EffectNoDrawBridge) mainUpView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.yellow_light_11); // 设置移动边框图片
        mainUpView.setDrawUpRectPadding(new Rect(15, 15, 15, 10));
        mainUpView.bringToFront(); // 将framelayout置顶.
        qrCodeLayout = (LinearLayout) findViewById(R.id.ll_user_message_new_qrcode_layout);
        bgLayout = (LinearLayout) findViewById(R.id.ll_fragment_user_message_new_bg);
        funLoginButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_funlogin);
        alipayCancelButton = (ImageView) findViewById(R.id.iv_fragment_user_message_new_alipay_cancel_monthly);

        // 按apkType调整布局边距
        if ("".equals(apkType)) {
            accountRadioButton.setVisibility(View.GONE);
            // These layout params come from dimension resources, so margins scale with the screen.
            // The casts to LinearLayout or RelativeLayout params require each view's parent to be
            // of that layout type, or a ClassCastException results.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.w_40), (int) getResources().getDimension(R.dimen.h_90), 0, 0);
            v3BgLayout.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams purLayoutParams = (LinearLayout.LayoutParams) payBgLayout.getLayoutParams();
            purLayoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.h_140), 0, 0);
            payBgLayout.setLayoutParams(purLayoutParams);
            LinearLayout.LayoutParams purServiceLayoutParams = (LinearLayout.LayoutParams) purchasingServiceText.getLayoutParams();
            purServiceLayoutParams.setMargins((int) getResources().getDimension(R.dimen.w_30), (int) getResources().getDimension(R.dimen.h_30), 0, 0);
            purchasingServiceText.setLayoutParams(purServiceLayoutParams);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) viewUserBg.getLayoutParams();
            layoutParams1.setMargins((int) getResources().getDimension(R.dimen.w_32), (int) getResources().getDimension(R.dimen.h_120),
                    (int) getResources().getDimension(R.dimen.w_30), 0);
            viewUserBg.setLayoutParams(layoutParams1);
        }

        if ("".equals(apkType)) {
            // The info panel is fixed at w_540 by h_240 with margins, and the grid is given a
            // fixed h_260 height with wrap-content width.
            LinearLayout.LayoutParams bgLayoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_540),
                    (int) getResources().getDimension(R.dimen.h_240));
            bgLayoutParams.setMargins((int) getResources().getDimension(R.dimen.w_90), 0, 0, (int) getResources().getDimension(R.dimen.h_10));
            bgLayout.setLayoutParams(bgLayoutParams);
            LinearLayout.LayoutParams gridViewBgLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) getResources().getDimension(R.dimen.h_260));
            gridView.setLayoutParams(gridViewBgLayoutParams);
        }

        // Sets both channelTypeTag, which the config request sends, and whether the login,
        // register and switch-account buttons and the name label are shown.
        if (channelType.contains("")) {
            channelTypeTag = "";
            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            switchAccountButton.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
        } else {
            if ("".equals(channelType)) {
                channelTypeTag = "";
            } else {
                channelTypeTag = "";
            }
            // 登录、注册、切换账号按钮显示
            loginButton.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
            switchAccountButton.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
        }

        // 支付宝取消续费按钮
        if ("".equals(channelType)) {
            // The renewal-cancel button gets its listeners and is shown, and the account-SDK login
            // button is hidden; showFunLoginButton makes the latter visible again if SDK init
            // later succeeds.
            alipayCancelButton.setOnClickListener(this);
            alipayCancelButton.setOnFocusChangeListener(this);
            funLoginButton.setVisibility(View.GONE);
            alipayCancelButton.setVisibility(View.VISIBLE);
        }

        // 设置图片
        loadImage(R.drawable.user_head_portrait_hdkt, headPortraitImage, DiskCacheStrategy.RESULT);
        // The account radio button gets its focus image here and keeps the same image whether or
        // not it has focus, as onFocusChange loads the same drawable in both states.
        loadImage(R.drawable.btn_user_v3_account_focus, accountRadioButton, DiskCacheStrategy.RESULT);

        loadImage(R.drawable.user_login_fragment_v3_default, loginButton, DiskCacheStrategy.RESULT);//登录
        loadImage(R.drawable.user_register_fragment_v3_default, registerButton, DiskCacheStrategy.RESULT);//注册
        loadImage(R.drawable.user_switch_account_fragment_v3_default, switchAccountButton, DiskCacheStrategy.RESULT);//切换帐号

        // 动态设置文字大小及文字颜色
        phoneText.setTextSize(sizeHelper.getTextSize(R.dimen.w_20));
        // Text sizes come from CacheHelper.getTextSize applied to dimension resources, and every
        // label is then set to white.
        ucodeText.setTextSize(sizeHelper.getTextSize(R.dimen.w_24));
        apkNameText.setTextSize(sizeHelper.getTextSize(R.dimen.w_24));
        endTimeText.setTextSize(sizeHelper.getTextSize(R.dimen.w_24));
        deviceText.setTextSize(sizeHelper.getTextSize(R.dimen.w_24));
        versionText.setTextSize(sizeHelper.getTextSize(R.dimen.w_24));
        myEquipmentText.setTextSize(sizeHelper.getTextSize(R.dimen.w_24));
        nameText.setTextSize(sizeHelper.getTextSize(R.dimen.w_26));
        playerText.setTextSize(sizeHelper.getTextSize(R.dimen.w_24));
        purchasingServiceText.setTextSize(sizeHelper.getTextSize(R.dimen.w_24));
        customerServiceText.setTextSize(sizeHelper.getTextSize(R.dimen.w_24));
        deviceTitleText.setTextSize(sizeHelper.getTextSize(R.dimen.w_24));

        phoneText.setTextColor(Color.WHITE);
        ucodeText.setTextColor(Color.WHITE);
        apkNameText.setTextColor(Color.WHITE);
        endTimeText.setTextColor(Color.WHITE);
        deviceText.setTextColor(Color.WHITE);
        versionText.setTextColor(Color.WHITE);
        myEquipmentText.setTextColor(Color.WHITE);
        nameText.setTextColor(Color.WHITE);
        playerText.setTextColor(Color.WHITE);
        purchasingServiceText.setTextColor(Color.WHITE);
        customerServiceText.setTextColor(Color.WHITE);
        deviceTitleText.setTextColor(Color.WHITE);

        // gridview在1.5秒内不可获取焦点
        if (channelType.contains("")) {
            // The grid starts unfocusable and a runnable posted on handler re-enables it 1.5 s
            // later; onDestroy removes pending runnables, so the re-enable does not run after the
            // activity is destroyed.
            gridView.setFocusable(false);
            gridView.setFocusableInTouchMode(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gridView.setFocusable(true);
                    gridView.setFocusableInTouchMode(true);
                }
            }, 1500);
        }

        // 设置监听
        gridView.setOnItemClickListener(this);
        // Only the grid receives item-click and item-selected events. The video-line buttons get
        // click and focus listeners, but onFocusChange only moves the frame for them without
        // swapping their images.
        gridView.setOnItemSelectedListener(this);
        gridView.setOnFocusChangeListener(this);
        loginButton.setOnClickListener(this);
        loginButton.setOnFocusChangeListener(this);
        registerButton.setOnFocusChangeListener(this);
        registerButton.setOnClickListener(this);
        switchAccountButton.setOnClickListener(this);
        switchAccountButton.setOnFocusChangeListener(this);
        videoLine1Image.setOnClickListener(this);
        videoLine2Image.setOnClickListener(this);
        videoLine1Image.setOnFocusChangeListener(this);
        videoLine2Image.setOnFocusChangeListener(this);

        // 设置下一个焦点
        if (apkType.contains("")) {
            // Up from the grid and from switch-account leads to the account radio button or to the
            // international user views depending on apkType, and the radio button's up target is
            // an id computed from position. Down from the grid reaches the second video-line
            // button, and right from the grid stays on the grid.
            accountRadioButton.setNextFocusUpId(position + 2184);
            gridView.setNextFocusUpId(R.id.btn_user_fragment_new_v3_account);
            switchAccountButton.setNextFocusUpId(R.id.btn_user_fragment_new_v3_account);
        } else {
            gridView.setNextFocusUpId(R.id.iv_international_user_back);
            switchAccountButton.setNextFocusUpId(R.id.iv_international_user);
        }
        gridView.setNextFocusDownId(R.id.iv_user_message_new_video_player_line_2);
        gridView.setNextFocusRightId(R.id.gv_user_message_new_gridview);
        switchAccountButton.setNextFocusRightId(R.id.gv_user_message_new_gridview);

        // 风行sdk初始化
        if (TextUtils.equals("", channelType)) {
            // The account SDK is initialised only for a matching channelType; on success its
            // callback posts message 10, which shows the SDK login button.
            initFunSdk();
        }

        picUrls = new ArrayList<String>();
        // The adapter keeps this list instance, so later updates must change its contents rather
        // than the field.
        priceAdapter = new OrderAdapter(this, picUrls, position);
        gridView.setAdapter(priceAdapter);
        int videoLineType = (int) SharedPrefs.get(this, "play_video_line_type", 0);
        if (videoLineType == 0) {
            loadImage(R.drawable.video_player_line_1_focus_v3, videoLine1Image, DiskCacheStrategy.RESULT);
            loadImage(R.drawable.video_player_line_2_v3, videoLine2Image, DiskCacheStrategy.RESULT);
        } else if (videoLineType == 1) {
            loadImage(R.drawable.video_player_line_1_v3, videoLine1Image, DiskCacheStrategy.RESULT);
            loadImage(R.drawable.video_player_line_2_focus_v3, videoLine2Image, DiskCacheStrategy.RESULT);
        }
        // Version label reads versionName_channelType, for example "3.2_abc"; the device label
        // reads brand_model.
        versionText.setText("" + DeviceUtils.getVersionName(this) + "_" + channelType);
        deviceText.setText("" + DeviceUtils.getDeviceBrand() + "_" + DeviceUtils.getDeviceModel());
        // The three loads run independently and their replies arrive as messages 202, 1 and 8 in
        // whatever order the server answers. setData and parseSetPriceResult may each start a
        // further order-related request when their reply is handled.
        loadUserInfo();
        loadSetPrices(); // 获取套餐信息
        loadRecommendList();
    }

    // 风行sdk初始化成功后显示风行登录按钮
    private void showFunLoginButton() {
        // Reached through message 10 after SDK init succeeds. It wires the button, reads the SDK's
        // current account into funUser and shows the button with right focus into the grid; if the
        // manager is still null, it starts init again instead.
        funLoginButton.setOnFocusChangeListener(this);
        funLoginButton.setOnClickListener(this);
        if (funLoginManager != null) {
            funUser = funLoginManager.getAccountInfo();
            funLoginButton.setVisibility(View.VISIBLE);
            funLoginButton.setNextFocusRightId(R.id.gv_user_message_new_gridview);
        } else {
            initFunSdk();
        }
    }

    /**
     * Starts an asynchronous session fetch and, on a separate worker thread, the user-info
     * request; the reply is posted as message 202 and handled by setData.
     */
    private void loadUserInfo() {
        pageHelper.fetchSessionAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String dicName = (String) SharedPrefs.get(UserPolymerizeActivity.this, "dicname", "");
                // Without a stored dicname the request uses only apkType, channelType and the
                // session; with one it uses the by-dicname call, which also sends two device ids
                // from PaymentUtil and DeviceUtils.
                if (TextUtils.isEmpty(dicName)) {
                    result = ApiClient.getUserInfo(apkType, channelType, session.getAuthority());
                } else {
                    result = ApiClient.getUserInfoByDicName(dicName, apkType, channelType,
                            PaymentUtil.getDeviceId(UserPolymerizeActivity.this), DeviceUtils.getDeviceId(UserPolymerizeActivity.this),
                            session.getAuthority());
                }

                // The raw string, which may be null, is posted unparsed; parsing and view updates
                // happen when the handler delivers the message.
                handler.obtainMessage(202, result).sendToTarget();
            }
        }).start();
    }

    // 显示用户信息
    private void setData(String result) {
        // Nothing changes when the reply is empty or the literal text "null", so the previous
        // user, labels and fields stay in place.
        if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
            // uCode is kept in a field because the status and cancel requests send it, and
            // isOrdered is parsed from the user's is_order string.
            user = JsonUtil.fromJson(result, User.class);
            uCode = user.getuCode();
            isOrdered = Boolean.parseBoolean(user.getIs_order());
            String uPhoneNum = user.getuPhoneNum();
            String pName = user.getpName();
            String ucodeResult = "" + uCode + "";
            ucodeText.setText(Html.fromHtml(ucodeResult));
            if (!TextUtils.isEmpty(pName)) {
                // 显示套餐
                apkNameText.setVisibility(View.VISIBLE);
                endTimeText.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(uPhoneNum)) {
                // The phone number is shown only while the stored is_login flag is true; the
                // switch-account confirmation sets that flag false before reloading, which sends
                // the reload down the hidden branch.
                if ((boolean) SharedPrefs.get(this, "is_login", false)) {
                    phoneText.setVisibility(View.VISIBLE);
                    greenTickImage.setVisibility(View.VISIBLE);
                    // Records the number and bind=true; the no-phone branch below writes
                    // bind=false, and the is_login=false branch leaves bind unchanged.
                    SharedPrefs.put(this, "phoneNumber", uPhoneNum);
                    SharedPrefs.put(this, "bind", true);
                    if (apkType.contains("")) {
                        gridView.setNextFocusRightId(position + 2184);
                        loginButton.setNextFocusUpId(R.id.btn_user_fragment_new_v3_account);
                    } else {
                        gridView.setNextFocusRightId(R.id.gv_user_message_new_gridview);
                        loginButton.setNextFocusUpId(R.id.iv_international_user);
                    }
                    // 对手机号截取，进行*处理
                    String mobile = uPhoneNum;
                    // Masks the middle: characters 0 to 2 and 7 to 10 are kept with four asterisks
                    // between them, so 12345678901 becomes 123****8901. Characters after the
                    // eleventh are dropped, and shorter numbers are shown unmasked.
                    if (!TextUtils.isEmpty(mobile) && mobile.length() >= 11) {
                        String prefix = mobile.substring(0, 3);
                        String suffix = mobile.substring(7, 11);
                        mobile = prefix + "****" + suffix;
                    }
                    phoneText.setText(mobile);
                } else {
                    phoneText.setVisibility(View.INVISIBLE);
                    greenTickImage.setVisibility(View.INVISIBLE);
                    if (apkType.contains("")) {
                        gridView.setNextFocusRightId(position + 2184);
                        loginButton.setNextFocusUpId(R.id.btn_user_fragment_new_v3_account);
                    } else {
                        gridView.setNextFocusRightId(R.id.gv_user_message_new_gridview);
                        loginButton.setNextFocusUpId(R.id.iv_international_user);
                    }
                }
            } else {
                phoneText.setVisibility(View.GONE);
                greenTickImage.setVisibility(View.GONE);
                if (apkType.contains("")) {
                    loginButton.setNextFocusUpId(R.id.btn_user_fragment_new_v3_account);
                } else {
                    loginButton.setNextFocusUpId(R.id.iv_international_user);
                    loginButton.setNextFocusLeftId(R.id.iv_international_user);
                }
                SharedPrefs.put(this, "bind", false);
            }
            pEndTime = user.getpEndTime();
            // Parse failures are caught so the end-time label is still set; days then keeps its
            // earlier value.
            try {
                // String concatenation turns a null plan name into the text "null", and the same
                // holds for pEndTime below.
                apkNameText.setText("" + pName);
                if (!TextUtils.isEmpty(pEndTime)) {
                    Date endTime = DateUtils.parseDate(pEndTime);
                    days = DateUtils.daysBetween(new Date(), endTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            endTimeText.setText("" + pEndTime);

            // Under a matching apkType and channelType, the monthly-order status is queried only
            // here, after user info and with it uCode are known, because the query sends uCode.
            if ("".equals(apkType) && "".equals(channelType)) {
                requestUserOrderStatus(); // 获取用户开通支付宝续费信息
            }
        }
    }

    /**
     * Fetches the plan list on a worker thread with apkTypeAllText, channelType and the version
     * code, and posts the reply as message 1. The version code string must be numeric for
     * Integer.parseInt.
     */
    private void loadSetPrices() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String pixelIndex = DeviceUtils.getVersionCode(UserPolymerizeActivity.this);
                String result = PaymentApi.getSetPriceList(apkTypeAllText, channelType, null, "", Integer.parseInt(pixelIndex));
                handler.sendMessage(handler.obtainMessage(1, result));
            }
        }).start();
    }

    /**
     * Filters the server plans to those whose product type contains apkType, orders them by a
     * grade number taken from that type, turns each plan's big picture URL into its "_setprice"
     * variant and hands the URLs to the grid. Any exception, including number parsing, abandons
     * the whole update.
     */
    private void parseSetPriceResult(String result) {
        Logger.e("", "json ：" + result);
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            try {
                setPriceResult = JsonUtil.fromJson(result, SetPriceResVo.class);
                List<String> picUrls = new ArrayList<String>();
                List<SetPriceRes> setPriceRes = new ArrayList<SetPriceRes>();
                // Entries with a null apk are skipped. product_type is split on '#' and each
                // segment containing apkType is split on '-', with the second part becoming the
                // sort position; for "tv-3#edu-1" with apkType "tv", position becomes 3. If
                // several segments match, the last one wins.
                for (SetPriceRes setPriceRes2 : setPriceResult.getResult()) {
                    if (setPriceRes2.getApk() != null) {
                        if (setPriceRes2.getApk().getProduct_type().contains(apkType)) {
                            String product_type = setPriceRes2.getApk().getProduct_type();
                            String[] pTypes = product_type.split("[#]");
                            for (int i = 0; i < pTypes.length; i++) {
                                if (pTypes[i].contains(apkType)) {
                                    String[] gradeid = pTypes[i].split("[-]");
                                    if (gradeid.length >= 2) {
                                        setPriceRes2.setPosition(Integer.parseInt(gradeid[1]));
                                    }
                                }
                            }
                            setPriceRes.add(setPriceRes2);
                        }
                    }
                }

                // Sorts ascending by position; Collections.sort is stable, so plans with equal
                // positions keep their server order.
                Collections.sort(setPriceRes, new Comparator<SetPriceRes>() {
                    @Override
                    public int compare(SetPriceRes lhs, SetPriceRes rhs) {
                        int num1 = lhs.getPosition();
                        int num2 = rhs.getPosition();
                        if (num1 > num2) {
                            return 1;
                        }
                        if (num1 < num2) {
                            return -1;
                        }
                        return 0;
                    }
                });


                // Strips the extension after the last '.' and appends "_setprice" before it, so
                // "img/big.png" becomes "img/big_setprice.png". replace removes every occurrence
                // of ".png" in the URL, not just the last one.
                for (int i = 0; i < setPriceRes.size(); i++) {
                    String picUrl = setPriceRes.get(i).getApk().getSetprice_apk_big_prcture();
                    String s = picUrl.substring(picUrl.lastIndexOf(".") + 1, picUrl.length());
                    picUrl = picUrl.replace("." + s, "");
                    picUrl = picUrl + "_setprice" + "." + s;
                    picUrls.add(picUrl);
                }
                // The local list shadows the field; updateApkList copies its contents into the
                // adapter's list.
                updateApkList(picUrls);

                if ("".equals(apkType) && "".equals(channelType)) {
                    // Uses the first entry of the raw server list, not of the filtered and sorted
                    // one, as the product for the monthly order.
                    String productId = setPriceResult.getResult().get(0).getApk().getId();
                    requestOrder(productId);// 开通支付宝请求
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 更新产品列表
    private void updateApkList(List<String> picUrls) {
        // An empty result leaves the grid showing its previous items.
        if (picUrls.size() > 0) {
            if (channelType.contains("") || apkType.contains("")) {
                Iterator<String> itor = picUrls.iterator();
                while (itor.hasNext()) {
                    String picUrl = itor.next();
                    // Under a matching channelType or apkType, URLs containing "stay", "13.9" or
                    // the other listed text are dropped before display.
                    if (picUrl.contains("stay") || picUrl.contains("13.9") || picUrl.contains("")) {
                        itor.remove();
                    }
                }
            }
            // Clearing and refilling the shared list, then notifying, makes the adapter redraw
            // from the same instance it holds.
            this.picUrls.clear();
            this.picUrls.addAll(picUrls);
            priceAdapter.notifyDataSetChanged();
        }
    }


    //加载图片配置信息
    private void loadRecommendList() {
        // Requests the recommendation config list with channelTypeTag rather than channelType and
        // posts the reply as message 8.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String pixelIndex = DeviceUtils.getVersionCode(UserPolymerizeActivity.this);
                String result = ApiClient.getConfigList("", apkType, channelTypeTag, "", "",
                        Integer.parseInt(pixelIndex), session.getAuthority());
                handler.obtainMessage(8, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Builds one ImageView per config entry under the "result" key and adds them to qrCodeLayout
     * in server order. A JSON error stops the build midway, and a missing "result" key leaves the
     * layout untouched.
     */
    private void parseConfigList(String json) {
        try {
            if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("result")) {
                    List<Config> configs = new ArrayList<Config>();
                    JSONArray jsonArray = new JSONArray(jsonObject.optString("result"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        configs.add(JsonUtil.fromJson(jsonArray.getString(i), Config.class));
                    }
                    // The layout is emptied first, so a repeated reply replaces the images instead
                    // of adding to them.
                    recommendImages = new ImageView[configs.size()];
                    qrCodeLayout.removeAllViews();
                    for (int i = 0; i < configs.size(); i++) {
                        recommendImages[i] = new ImageView(this);
                        // Each image is w_120 by h_147 with a w_16 left margin and CENTER_INSIDE
                        // scaling.
                        int width = (int) getResources().getDimension(R.dimen.w_120);
                        int height = (int) getResources().getDimension(R.dimen.h_147);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                        params.setMargins((int) getResources().getDimension(R.dimen.w_16), 0, 0, 0);
                        recommendImages[i].setLayoutParams(params);
                        recommendImages[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // Entries hidden here are still created and added as GONE views, so
                        // recommendImages always has one slot per config entry.
                        if ("".equals(configs.get(i).getRecommendId())) {
                            recommendImages[i].setVisibility(View.GONE);
                        } else {
                            if ("".equals(channelType) | "".equals(channelType)) {
                                if ("".equals(apkType) &&
                                        "".equals(configs.get(i).getRecommendId())) {
                                    recommendImages[i].setVisibility(View.GONE);
                                } else {
                                    recommendImages[i].setVisibility(View.VISIBLE);
                                    // 加载新图片
                                    loadImage(configs.get(i).getPicture(), recommendImages[i], DiskCacheStrategy.NONE, true);
                                }
                            } else {
                                recommendImages[i].setVisibility(View.VISIBLE);
                                // 加载新图片
                                loadImage(configs.get(i).getPicture(), recommendImages[i], DiskCacheStrategy.NONE, true);
                            }
                        }
                        // Each view is added whether it is visible or not.
                        qrCodeLayout.addView(recommendImages[i]);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 开通支付宝请求
    private void requestOrder(final String productId) {
        // Creates the monthly order on a worker thread and posts the reply as message 11, which
        // parseLoginStatus handles.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.createOrder(productId, apkType, channelType, orderFrom, "", entityId, sessionId);
                handler.sendMessage(handler.obtainMessage(11, result));
            }
        }).start();
    }

    /**
     * Handles the order-creation reply. An "unlogined" key marks the user as logged out and shows
     * the login dialog; otherwise a "0000" code stores the order fields and initialises AppPaySDK
     * with the returned key pair. Missing keys throw JSONException, which is caught, leaving the
     * fields already set in place.
     */
    private void parseLoginStatus(String result) {
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("unlogined")) {
                    loginState = false;
                    DialogUtils.showLoginDialog(UserPolymerizeActivity.this, "", true);
                } else {
                    String code = jsonObject.getString("code");
                    loginState = true;
                    if (TextUtils.equals("0000", code)) {
                        orderId = jsonObject.getString("orderId");
                        orderPrice = jsonObject.getString("orderPrice");
                        orderCode = jsonObject.getString("orderCode");
                        productId = jsonObject.getString("productId");
                        productName = jsonObject.getString("productName");

                        // 取消订单用的productId去掉前9位
                        if ("".equals(apkType) && "".equals(channelType)) {
                            // Drops the first nine characters of the product id, so "ABCDEFGHI42"
                            // becomes "42"; the id must be at least nine characters long.
                            productId = productId.substring(9);
                        }
                        yunosNotifyUrl = jsonObject.getString("yunos_notify_url");
                        String appKey = jsonObject.getString("appKey");
                        String appSecret = jsonObject.getString("appSecret");
                        initAlipaySdk(appKey, appSecret);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //支付宝初始化
    private void initAlipaySdk(String appKey, String appSecret) {
        // Initialises AppPaySDK on the application context; the boolean result is only logged.
        boolean success = AppPaySDK.init(UserPolymerizeActivity.this.getApplication(), appKey, appSecret);
        Log.i("TAG", "alipay inIt:" + success);
    }

    // 获取用户开通支付宝信息
    private void requestUserOrderStatus() {
        // Queries the monthly-order status for uCode on a worker thread and posts the reply as
        // message 12.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.queryMonthlyOrder(uCode, apkType, sessionId);
                handler.obtainMessage(12, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Handles the status reply: code is stored in all cases, then either originalOrderCode on
     * "0000" or the server message for the cancel button's error toast. An empty reply leaves both
     * unchanged.
     */
    private void parseOrderCreateResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                code = jsonObject.getString("code");
                if (TextUtils.equals("0000", code)) {
                    originalOrderCode = jsonObject.getString("orderCode");
                } else {
                    cancelErrorMsg = jsonObject.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestCancelOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Asks the server to cancel renewal once AppPaySDK has confirmed, and posts the
                // reply as message 13.
                String result = PaymentApi.cancelMonthlyOrder(uCode, apkType, sessionId);
                handler.obtainMessage(13, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Shows the server's message as a toast in both outcomes; only success triggers a status
     * refresh.
     */
    private void handleCancelResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                if (TextUtils.equals("0000", code)) {
                    cancelSuccessMsg = jsonObject.getString("msg");
                    Toast.makeText(this, cancelSuccessMsg, Toast.LENGTH_LONG).show();
                    // Re-querying refreshes code and originalOrderCode, so the cancel button
                    // reflects the server's new state.
                    requestUserOrderStatus(); // 重新获取用户开通支付宝续费信息
                } else {
                    cancelFailMsg = jsonObject.getString("msg");
                    Toast.makeText(this, cancelFailMsg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each video-line button swaps both images to mark itself as chosen and stores 0 or 1,
        // which initData reads the next time the screen opens.
        if (v.getId() == R.id.iv_user_message_new_video_player_line_1) {     //视频线路1
            loadImage(R.drawable.video_player_line_1_focus_v3, videoLine1Image, DiskCacheStrategy.RESULT);
            loadImage(R.drawable.video_player_line_2_v3, videoLine2Image, DiskCacheStrategy.RESULT);
            SharedPrefs.put(this, "play_video_line_type", 0);
        } else if (v.getId() == R.id.iv_user_message_new_video_player_line_2) {     //视频线路2
            loadImage(R.drawable.video_player_line_1_v3, videoLine1Image, DiskCacheStrategy.RESULT);
            loadImage(R.drawable.video_player_line_2_focus_v3, videoLine2Image, DiskCacheStrategy.RESULT);
            SharedPrefs.put(this, "play_video_line_type", 1);
        } else if (v.getId() == R.id.iv_fragment_user_message_new_login) {     //登录
            // Login uses request code 0; onActivityResult reloads user info when it returns with
            // result code 0 (Activity.RESULT_CANCELED).
            Intent intent = new Intent(this, UserLoginActivity2.class);
            intent.putExtra("isForceLogin", false);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority()); //将sessionid传递到登陆界面
            startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.iv_fragment_user_message_new_register) {   //注册
            // Registration shares request code 0 with login, so it triggers the same reload.
            Intent intent = new Intent(this, UserRegisterActivity2.class);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority()); //将sessionid传递到注册界面
            startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.iv_fragment_user_message_new_switch_account) { //切换账号
            // Only the neutral button acts; the negative button just closes the dialog.
            new AlertDialog.Builder(this).setTitle(R.string.dialog_hint).setMessage(R.string.dialog_message)
                    .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // is_login is cleared before the reload so setData hides the phone
                            // number, and login is then forced through isForceLogin=true.
                            SharedPrefs.put(UserPolymerizeActivity.this, "is_login", false);
                            loadUserInfo();
                            Intent intent = new Intent(UserPolymerizeActivity.this, UserLoginActivity2.class);
                            intent.putExtra("isForceLogin", true);
                            intent.putExtra("apkType", apkType);
                            intent.putExtra("channelType", channelType);
                            intent.putExtra("JSESSIONID", session.getAuthority()); //将sessionid传递到登陆界面
                            startActivityForResult(intent, 0);
                        }
                    }).setNegativeButton(R.string.dialog_canel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        } else if (v.getId() == R.id.iv_fragment_user_message_new_funlogin) {   //风行按钮
            // The neutral button starts a fresh SDK login; the negative button logs in with the
            // stored account, passing true only when funUser is non-null.
            new AlertDialog.Builder(this).
                    setTitle("").
                    setMessage("选择登录方式").
                    setNeutralButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The button gets its click listener only in showFunLoginButton, which
                            // runs after the SDK init callback, by which point funLoginManager has
                            // been assigned.
                            funLoginManager.login(funLoginCallback);
                        }
                    }).
                    setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (funUser != null) {
                                funLoginManager.loginWithAccount(funUser, funLoginCallback, true);
                            } else {
                                funLoginManager.loginWithAccount(funUser, funLoginCallback, false);
                            }
                        }
                    }).create().show();
        } else if (v.getId() == R.id.iv_fragment_user_message_new_alipay_cancel_monthly) { //支付宝取消续费
            // Renewal can be cancelled only after a status reply with code "0000"; otherwise the
            // stored server message is shown.
            if (!TextUtils.equals("0000", code)) {
                Toast.makeText(this, cancelErrorMsg, Toast.LENGTH_LONG).show();
            } else {
                new AlertDialog.Builder(this).setTitle("").setMessage("次月将无法自动续费，权限也会自动到期!")
                        .setNeutralButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Buyer, order number, product, callback URL and original order
                                // number come from the user info, order reply and status reply, so
                                // all three must have been handled for the request to carry
                                // values.
                                CancelMonthlyOrderParams cancelMonthlyOrderParams = new CancelMonthlyOrderParams();
                                cancelMonthlyOrderParams.setBuyer(uCode).setOrderNo(orderCode).setProductId(productId).setProductName(productName).setCallbackUrl(yunosNotifyUrl)
                                        .setOriginalOrderNo(originalOrderCode);
                                // The failure callbacks only log; only cancelSuccess continues the
                                // flow.
                                AppPaySDK.getInstance().cancelMonthlyOrder(cancelMonthlyOrderParams, new CancelMonthlyOrderCallBack() {
                                    @Override
                                    public void requestFailure(String errorMsg, Exception exception) {
                                        Log.i("TAG", "request failure! errorMsg:" + errorMsg);
                                    }

                                    @Override
                                    public void cancelFailed(BusinessError errorInfo) {
                                        Log.i("TAG", "order cancel failed,error: " + errorInfo.errorMsg);
                                    }

                                    @Override
                                    public void cancelSuccess(String orderNO) {
                                        Log.i("TAG", "order cancel success,orderNo: " + orderNO);
                                        // The server cancel is requested only when the SDK's order
                                        // number matches the one from the status reply.
                                        if (TextUtils.equals(originalOrderCode, orderNO)) {
                                            requestCancelOrder();
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        }
    }


    /**
     * 启动充值界面
     */
    public void startPaymentActivity(final Integer number, final String gradeId) {
        // Chooses the payment activity and starts it from a worker thread; the anonymous class
        // holds the intent it builds.
        new Thread(new Runnable() {
            private Intent intent;

            @Override
            public void run() {
                Class<?> cls;
                // Branches are checked in order and the first match wins. A package-name match
                // selects PaymentPolymerizeActivity; otherwise apkType and channelType select one
                // of five activities, with PaymentOneQRActivity as the fallback.
                if (PaymentUtil.isPaymentEnabled(UserPolymerizeActivity.this)) {
                    if (UserPolymerizeActivity.this.getPackageName().endsWith("") || UserPolymerizeActivity.this.getPackageName().contains("")) {
                        cls = PaymentPolymerizeActivity.class;
                    } else {
                        if (apkType.startsWith("")) {
                            cls = PaymentOneQR_V2_Activity.class;
                        } else if ("".equals(apkType)) {
                            cls = PaymentEnglishActivity.class;
                        } else if ("".equals(apkType)) {
                            cls = PaymentFamousDoctorActivity.class;
                        } else if (channelType.contains("")) {
                            cls = PaymentQyktActivity.class;
                        } else if ("".equals(apkType)) {
                            cls = PaymentGjb_V2_Activity.class;
                        } else {
                            cls = PaymentOneQRActivity.class;
                        }
                    }
                } else {
                    // With payment disabled, a channelType prefix check comes first and may select
                    // PhonePaymentActivity; otherwise the same chain as the enabled branch
                    // applies.
                    if (channelType.startsWith("")) {
                        cls = PhonePaymentActivity.class;
                    } else {
                        if (UserPolymerizeActivity.this.getPackageName().endsWith("") || UserPolymerizeActivity.this.getPackageName().contains("")) {
                            cls = PaymentPolymerizeActivity.class;
                        } else {
                            if (apkType.startsWith("")) {
                                cls = PaymentOneQR_V2_Activity.class;
                            } else if ("".equals(apkType)) {
                                cls = PaymentEnglishActivity.class;
                            } else if ("".equals(apkType)) {
                                cls = PaymentFamousDoctorActivity.class;
                            } else if (channelType.contains("")) {
                                cls = PaymentQyktActivity.class;
                            } else if ("".equals(apkType)) {
                                cls = PaymentGjb_V2_Activity.class;
                            } else {
                                cls = PaymentOneQRActivity.class;
                            }
                        }
                    }
                }
                // The extras carry the same apkType, channelType and orderFrom used elsewhere, the
                // authority session, the grid position as number, and the auto grade as gradeId.
                intent = new Intent(UserPolymerizeActivity.this, cls);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", session.getAuthority());
                intent.putExtra("number", number);
                intent.putExtra("packageName", (String) SharedPrefs.get(UserPolymerizeActivity.this, "packageName", ""));
                // days is sent as a string, so 30 becomes "30".
                intent.putExtra("days", "" + String.valueOf(days));
                intent.putExtra("orderFrom", orderFrom);
                intent.putExtra("entityId", entityId);
                intent.putExtra("isOpenPayment", true);
                intent.putExtra("gradeId", gradeId);
                // Uses ApiConstants.SIZE_1000 as the request code; onActivityResult reloads user
                // info for request code 1000 whatever the result code.
                startActivityForResult(intent, ApiConstants.SIZE_1000);
            }
        }).start();
    }

    /**
     * 清除选中
     *
     * @param mGridView 要清除选中项的GridView
     */
    public void settleUnselected(View mGridView) {
        // Clears the grid selection by calling GridView's non-public setSelectionInt through
        // reflection with INVALID_POSITION; any reflection failure is printed and ignored.
        try {
            Class GridViewClass = Class.forName("android.widget.GridView");
            Method[] declaredMethods = GridViewClass.getDeclaredMethods();
            for (Method md : declaredMethods) {
                // Every declared method with that name is invoked with one int argument; a method
                // of that name with another signature would throw and end in the catch below.
                if ("setSelectionInt".equals(md.getName())) {
                    md.setAccessible(true);
                    md.invoke(mGridView, AdapterView.INVALID_POSITION);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks the plan up in the unfiltered server result list at the clicked grid position.
        SetPriceRes setPrice = setPriceResult.getResult().get(position);
        // The grid position is passed as number and the plan's auto grade as gradeId.
        startPaymentActivity(position, setPrice.getApk().getAuto_grade()); // 启动充值界面
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // A null selected view is ignored.
        if (view != null) {
            if ("".equals(apkType)) {
                // For a matching apkType, an INVISIBLE frame is switched to GONE instead of being
                // moved; otherwise the selected cell takes focus and the frame moves onto it.
                if (mainUpView.getVisibility() == View.INVISIBLE) {
                    mainUpView.setVisibility(View.GONE);
                } else {
                    view.requestFocus();
                    mainUpView.setFocusView(view, lastFocusedView, 1);
                    lastFocusedView = view;
                }
            } else {
                // While the broadcast's isFocus flag is set, selection hides the frame instead of
                // moving it.
                if (isFocus) {
                    mainUpView.setVisibility(View.GONE);
                } else {
                    view.requestFocus();
                    mainUpView.setFocusView(view, lastFocusedView, 1);
                    lastFocusedView = view;
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The view-type checks are independent if statements, not else-if, so each applies in turn to
     * the same event.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Login, register and switch-account swap between focused and default images, and every
        // focused ImageView, including the video-line and SDK login buttons, draws the frame.
        if (view instanceof ImageView) {
            if (view.getId() == R.id.iv_fragment_user_message_new_login) {      // 登录
                if (hasFocus) {
                    // 移动焦点
                    mainUpView.setFocusView(view, lastFocusedView, 1);
                    lastFocusedView = view;
                    loadImage(R.drawable.user_login_fragment_v3_focus, loginButton, DiskCacheStrategy.RESULT);
                } else {
                    loadImage(R.drawable.user_login_fragment_v3_default, loginButton, DiskCacheStrategy.RESULT);
                }
            } else if (view.getId() == R.id.iv_fragment_user_message_new_register) {     //  注册
                if (hasFocus) {
                    mainUpView.setFocusView(view, lastFocusedView, 1);
                    lastFocusedView = view;
                    loadImage(R.drawable.user_register_fragment_v3_focus, registerButton, DiskCacheStrategy.RESULT);
                } else {
                    loadImage(R.drawable.user_register_fragment_v3_default, registerButton, DiskCacheStrategy.RESULT);
                }
            } else if (view.getId() == R.id.iv_fragment_user_message_new_switch_account) {        //  切换账号
                if (hasFocus) {
                    mainUpView.setFocusView(view, lastFocusedView, 1);
                    lastFocusedView = view;
                    loadImage(R.drawable.user_switch_account_fragment_v3_focus, switchAccountButton, DiskCacheStrategy.RESULT);
                } else {
                    loadImage(R.drawable.user_switch_account_fragment_v3_default, switchAccountButton, DiskCacheStrategy.RESULT);
                }
            } else {
                if (hasFocus) {
                    mainUpView.setFocusView(view, lastFocusedView, 1);
                    lastFocusedView = view;
                }
            }
        }
        if (view instanceof GridViewTV) {
            // Gaining focus clears the grid selection through settleUnselected, and losing it sets
            // the selection to INVALID_POSITION.
            if (hasFocus) {
                settleUnselected(gridView);
            } else {
                gridView.setSelection(AdapterView.INVALID_POSITION);
            }
        }
        if (hasFocus) {
            if (view instanceof CheckBox) {
                mainUpView.setFocusView(view, lastFocusedView, 1);
                lastFocusedView = view;
            }
        }
        // The account radio button moves the frame on focus; both states load the same image.
        if (view instanceof RadioButton) {              // 导航切换
            if (hasFocus) {
                mainUpView.setFocusView(view, lastFocusedView, 1);
                lastFocusedView = view;
                loadImage(R.drawable.btn_user_v3_account_focus, accountRadioButton, DiskCacheStrategy.RESULT);
            } else {
                loadImage(R.drawable.btn_user_v3_account_focus, accountRadioButton, DiskCacheStrategy.RESULT);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录、注册或充值界面返回后重新加载用户信息.
        if ((requestCode == 0 && resultCode == 0) || requestCode == 1000) {
            // Reloads for login or registration returning result 0, or for any return from request
            // code 1000.
            loadUserInfo();
        }

    }

    /**
     * Static nested class, so it holds no implicit reference to the activity; queued messages
     * cannot keep a destroyed activity reachable.
     */
    private static class UiHandler extends Handler {
        WeakReference<UserPolymerizeActivity> activityRef;

        /**
         * Holds the activity through a WeakReference.
         */
        public UiHandler(UserPolymerizeActivity activity) {
            activityRef = new WeakReference<UserPolymerizeActivity>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserPolymerizeActivity activity = activityRef.get();
            // Once the activity has been collected, the message is dropped.
            if (null != activity) {
                String result = (String) msg.obj;
                // Message codes: 1 plan list, 8 config list, 10 SDK init success, 11
                // order-creation reply, 12 monthly status reply, 13 cancel reply, 202 user info;
                // any other code is ignored.
                switch (msg.what) {
                    case 1:     //获取可开通的套餐
                        activity.parseSetPriceResult(result);
                        break;
                    case 8:
                        activity.parseConfigList(result);
                        break;
                    case 10:
                        activity.showFunLoginButton(); // 风行sdk初始化成功
                        break;
                    case 11:
                        activity.parseLoginStatus(result);
                        break;
                    case 12:
                        activity.parseOrderCreateResult(result);
                        break;
                    case 13:
                        activity.handleCancelResult(result);
                        break;
                    case 202:    //获取用户信息
                        activity.setData(result);
                        break;
                }
            }
        }
    }

    /**
     * Inner class, since it writes the activity's focus flags and changes mainUpView.
     */
    class FocusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // Both extras default to true, so a broadcast without them hides the frame.
                isFocus = intent.getBooleanExtra("isFocus", true);
                isChangeCodeFocus = intent.getBooleanExtra("isChangeCodeFocus", true);
                // The frame is hidden and loses focus if either flag is true, and shown only when
                // both are false.
                if (isFocus || isChangeCodeFocus) {

                    mainUpView.clearFocus();
                    mainUpView.setVisibility(View.GONE);

                } else {
                    mainUpView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // 风行账号登录
    public void initFunSdk() {
        // Assigns the singleton before calling init, so the manager is set by the time the success
        // callback runs.
        funLoginManager = com.obrilor.sdk.account.ConfigManager.getInstance();
        funLoginManager.setDebug(funDebugFlag);
        funLoginManager.init(this, new com.obrilor.sdk.callback.FunLoginCallback() {
            @Override
            public void onSuccess(String accountInfo) {
                funLoggedIn = true;
                // Success is forwarded through handler as message 10 so showFunLoginButton runs on
                // the handler's looper rather than on the SDK's callback thread.
                handler.obtainMessage(10, "").sendToTarget();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // Failure only clears the flag; the SDK login button stays hidden.
                funLoggedIn = false;
            }
        });
    }

    // 风行登录回调函数
    private com.obrilor.sdk.callback.FunLoginCallback2 funLoginCallback = new com.obrilor.sdk.callback.FunLoginCallback2() {
        // State changes are ignored.
        @Override
        public void onStateChanged(int status) {
        }

        @Override
        public void onLoginSuccess(final com.obrilor.sdk.account.FunLoginListener listener) {
            String s = "funUserType=" + listener.getFunUserType();
            Log.i("UserFragment", "onLoginSuccess, " + s);
            // The toast needs the UI thread, and the server report is pushed to a further worker
            // thread because it is a network call.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends the SDK's login id, token and user id with sessionId; the
                            // reply is not read.
                            PaymentApi.saveFunLogin(listener.getGameLoginId(), listener.getGameToken(), listener.getFunUserId(), sessionId); // 风行用户成功登录后回传参数
                        }
                    }).start();
                    Toast.makeText(UserPolymerizeActivity.this, "风行账号登录成功！", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onLoginFailure(int errCode, final String errMsg) {
            Log.i("UserFragment", "funLogin(), onFailure, errdCode = " + errCode);
            // Shows the error code followed by the message as a toast on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UserPolymerizeActivity.this, "" + errCode + errMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending message and runnable, including the delayed grid-focus re-enable,
        // so late replies do not reach the activity after destruction.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        // Unregisters the receiver that initData registered through the same PaymentManager.
        if (this.focusReceiver != null) {
            PaymentManager.getInstance().unregisterReceiver(this, this.focusReceiver);
        }
    }
}
