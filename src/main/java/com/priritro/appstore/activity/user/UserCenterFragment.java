/*
 * Builds and drives a TV user-center screen: account code, phone, product and expiry, a grid of
 * price packages, recommendation images, a skin picker, a daily sign-in panel, and controls for
 * video line, login, register, account switch and monthly-plan cancellation. Each server call runs
 * on a new thread and posts its string result to UiHandler under a what-tag, so all parsing and
 * view updates happen in the matching handle method on the handler's thread. User info fetched by
 * requestDicInfo feeds setData, which sets uCode and noPaidDays and then chains to the
 * monthly-order query and the sign-show list. The price list chains to order creation and
 * AppPaySDK setup, which the cancel flow relies on later. Fields such as sortedPrices, noPaidDays,
 * signEntity and the order fields carry state between these steps, and a MainUpView frame follows
 * focus unless FocusReceiver's broadcast hides it.
 */
package com.priritro.appstore.activity.user;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.priritro.appstore.pojo.SkinEntity;
import com.priritro.payment.pojo.User;
import com.priritro.appstore.utils.ClockPopupWindow;
import com.priritro.appstore.utils.DateUtils;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.appstore.utils.PrefSessionFetcher;
import com.priritro.appstore.utils.SkinManager;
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
import com.priritro.payment.pojo.SetPriceRes;
import com.priritro.payment.pojo.SetPriceResVo;
import com.priritro.payment.util.DialogUtils;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.http.ApiConstants;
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
 * Acts as its own click, focus and grid listener, so one onClick and one onFocusChange dispatch by
 * view id or view type for most controls; skin tiles and sign-panel images get their own anonymous
 * listeners instead.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Log tag used by the fun-login callbacks below.
     */
    private static final String TAG = "UserFragment";
    private MainUpView mainUpView;
    private com.open.androidtvwidget.bridge.EffectNoDrawBridge effectBridge;
    /**
     * Previous focus target handed to MainUpView.setFocusView so the frame animates from it to the
     * new view; every branch that moves the frame updates it afterwards.
     */
    private View lastFocusView;

    /**
     * Read from the "apk_type_all" pref. It serves as the id of the first, locally built skin
     * entry, the fallback current skin, and the folder segment of every skin preview URL.
     */
    private String defaultSkinId;
    private String currentSkinId;
    /**
     * Parallel arrays indexed like skinList and rebuilt in handleSkinList; the second holds each
     * tile's "current skin" marker, and exactly one marker is made visible after a permitted skin
     * click.
     */
    private ImageView[] skinImageViews;
    private ImageView[] skinCurrentViews;

    private ImageView accountBtn;
    private ImageView skinBtn;

    private LinearLayout payBgLayout;
    private ImageView bgImageView;
    private LinearLayout userInfoBg;

    private RelativeLayout skinLayout;

    private ImageView changeCodeBtn;

    private LinearLayout skinContainer;
    private LinearLayout signLayout;

    private Gson gson;

    /**
     * Created once in initView and reused by sendSkinPolicy as the broadcast intent, so each
     * broadcast overwrites the extras of the previous one.
     */
    private Intent intent;

    private OrderAdapter priceAdapter;
    private GridViewTV gridView;
    private ImageView loginView;
    private ImageView registerView;
    private ImageView switchAccountView;
    private ImageView greenTickView;
    private ImageView videoLine1View;
    private ImageView videoLine2View;
    private ImageView funLoginView;
    private ImageView headPortraitView;
    private TextView phoneText;
    private TextView ucodeText;
    private TextView apkNameText;
    private TextView endTimeText;
    private TextView deviceText;
    private TextView versionText;
    private TextView myEquipmentText;
    private TextView nameText;
    private TextView playerText;
    private TextView purchasingText;
    private TextView customerServiceText;
    private TextView deviceTitleText;

    /**
     * Taken from the "JSESSIONID" argument and sent with the order and monthly-plan APIs; login
     * and payment intents use session.getAuthority() instead.
     */
    private String sessionId;
    private String pEndTime;
    private String uCode;
    /**
     * Days left until pEndTime, computed in setData and forwarded to payment screens as the "days"
     * extra; it stays 0 until the first successful date parse.
     */
    private Integer remainDays = 0;
    /**
     * Query key for the change-code visibility request, built as "is_show_" plus channelType in
     * initView.
     */
    private String isShowKey;
    /**
     * Set false when an order response carries "unlogined" and true on any other parsed order
     * response.
     */
    private boolean loggedIn = true;
    private String entryCode = "";
    private String entityId;
    public boolean funLoggedIn = false;
    private com.obrilor.sdk.account.AccountInfo funUserInfo;
    private boolean funDebug = false;
    private int pageIndex = 0;
    /**
     * Tab position from the fragment arguments; several focus-up and focus-right targets are
     * computed as position + 2184.
     */
    private int position = 0;
    public com.obrilor.sdk.account.ConfigManager funSdk;

    /**
     * Result code of the last monthly-order query; the cancel button proceeds only when it equals
     * "0000".
     */
    private String code;
    /**
     * Order fields below are filled by handleOrderResponse and read by the cancel-monthly dialog
     * to build CancelMonthlyOrderParams.
     */
    private String orderCode;
    private String productId;
    private String productName;
    private LinearLayout recommendLayout;
    private ImageView[] recommendImageViews;
    private String orderId;
    private String orderPrice;
    private String notifyUrl;
    /**
     * Backing list of OrderAdapter; it is cleared and refilled in place so the adapter keeps the
     * same reference.
     */
    private List<String> priceImageUrls;
    private SetPriceResVo priceResult;
    /**
     * Price entries in grid order. After showPriceImages it has the same size and order as
     * priceImageUrls, which lets onItemClick index it with the grid position.
     */
    private List<SetPriceRes> sortedPrices;
    private ImageView alipayCancelView;
    private String errorMsg;
    private String successMsg;
    private String failMsg;
    /**
     * The "fromType" pref with "userCenterPage" appended, sent as the order source for order
     * creation and payment screens.
     */
    private String orderFrom;
    private boolean isOrder;
    /**
     * Order number returned by the monthly-order query; the SDK cancel callback must echo it
     * before the server-side cancel is sent.
     */
    private String originalOrderCode;
    private String channelType;
    private String apkType;
    private BroadcastReceiver focusReceiver;
    /**
     * Both flags are written by FocusReceiver; isFocus also decides whether grid selection moves
     * the frame or hides it.
     */
    private boolean isFocus;
    private boolean isChangeCodeFocus;
    /**
     * Passed as the grade id when a locked skin opens the payment screen.
     */
    private String pendingTag = "";
    /**
     * The "type" argument. "1" skips the price and product requests and opens the skin page on the
     * first user-info load.
     */
    private String type = "";
    /**
     * Load-state flags: signStatusLoaded stops the sign tab from refetching, userInfoLoaded makes
     * the first-load work run once, and skinListLoaded stops the skin views from being rebuilt.
     */
    private boolean signStatusLoaded = false;
    /**
     * Set by requestRefresh; the next setData reloads the sign-show list and clears it.
     */
    private boolean pendingRefresh = false;
    private boolean userInfoLoaded = false;
    private boolean skinListLoaded = false;
    /**
     * Starts true, so skins and sign-in stay locked until setData finds a positive day count; for
     * example remainDays 0 keeps it true, remainDays 12 clears it.
     */
    private boolean noPaidDays = true;
    private List<SkinEntity> skinList;
    private List<SignEntity> signEntityList;
    private List<SignShowEntity> signShowList;
    private SignEntity signEntity;
    /**
     * Day count from the sign status; clock-in sends signDay + 1 as the day to sign, for example 4
     * sends "5".
     */
    private int signDay = 0;
    private TextView vipText;
    private ImageView clockDayImage;
    private ImageView clockImage;
    private ImageView activityImage;
    private TextView dayOneText;
    private TextView dayTwoText;
    private TextView dayThreeText;
    private TextView clockDayText;
    private TextView clockValidityText;
    private TextView clockSurplusText;
    private ImageView clockInImage;
    private User userInfo;
    /**
     * Receives every background result; it holds the fragment only weakly.
     */
    private UiHandler handler;
    /**
     * 数据加载
     */
    private static final int SET_PRICE_TAG = 1;
    /**
     * Message what-codes: each background request posts with one of these and UiHandler switches
     * on them, so every value must stay distinct.
     */
    private static final int PRODUCT_INFO_TAG = 8;
    private static final int FUN_LOGIN_TAG = 0X00A;
    private static final int ORDER_TAG = 11;
    private static final int USER_ORDER_TAG = 12;
    private static final int CANCEL_MONTHLY_TAG = 13;
    private static final int DIC_INFO_TAG = 202;
    private static final int CHANGE_CODE_TAG = 0X029A;
    private static final int SIGN_SHOW_TAG = 0X348;
    private static final int SIGN_STATUS_TAG = 0X320;
    private static final int SKIN_LIST_TAG = 0X2BC;
    private static final int SIGN_IN_TAG = 0X334;

    /**
     * Throttle for requestDicInfo. A call at t=10000 ms stores 10000; a call at t=11500 is dropped
     * because 1500 < 2000; a call at t=12100 runs.
     */
    private long lastRefreshTime = 0;
    private long refreshIntervalMs = 2000;
    /**
     * Prefetches the session on each requestDicInfo that passes the throttle.
     */
    private PrefSessionFetcher infoLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_message_new_v3;
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        gson = new Gson();
        intent = new Intent();

        // Without arguments, position stays 0 and sessionId and type keep their initial values;
        // "1".equals(type) below is null-safe either way.
        Bundle arguments = getArguments();
        if (arguments != null) {
            position = arguments.getInt("position");
            sessionId = arguments.getString("JSESSIONID");
            type = arguments.getString("type");
        }

        pendingTag = "";
        // Registered for the "hasFocuable" action and unregistered in onDestroyView.
        focusReceiver = new FocusReceiver();
        PaymentManager.getInstance().registerReceiver(mActivity, focusReceiver, "hasFocuable");

        // SharedPrefs.get returns Object, so each value is cast to the type of its default.
        channelType = (String) SharedPrefs.get(mActivity, "channel_type", "");
        apkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
        defaultSkinId = (String) SharedPrefs.get(mActivity, "apk_type_all", "");
        orderFrom = (String) SharedPrefs.get(mActivity, "fromType", "") + "userCenterPage";
        entityId = "";

        // Copied from defaultSkinId and used as the product filter of the price-list query.
        allApkType = "" + defaultSkinId;
        isShowKey = "is_show_" + channelType;
        infoLoader = new PrefSessionFetcher(mActivity);

        // Created on the thread running initView, so messages posted from worker threads are
        // handled there.
        handler = new UiHandler(this);

        accountBtn = findViewById(R.id.btn_user_fragment_new_v3_account);
        accountBtn.setOnFocusChangeListener(this);
        accountBtn.setOnClickListener(this);
        loginView = findViewById(R.id.iv_fragment_user_message_new_login);
        registerView = findViewById(R.id.iv_fragment_user_message_new_register);
        switchAccountView = findViewById(R.id.iv_fragment_user_message_new_switch_account);
        greenTickView = findViewById(R.id.iv_fragment_user_message_new_green_tick);
        videoLine1View = findViewById(R.id.iv_user_message_new_video_player_line_1);
        videoLine2View = findViewById(R.id.iv_user_message_new_video_player_line_2);
        headPortraitView = findViewById(R.id.iv_fragment_user_message_new_head_portrait);
        phoneText = findViewById(R.id.tv_fragment_user_message_new_phone);
        ucodeText = findViewById(R.id.tv_fragment_user_message_new_ucode);
        apkNameText = findViewById(R.id.tv_fragment_user_message_new_apk_name);
        endTimeText = findViewById(R.id.tv_fragment_user_message_new_endtime);
        deviceText = findViewById(R.id.tv_fragment_user_message_new_device);
        versionText = findViewById(R.id.tv_fragment_user_message_new_version);
        myEquipmentText = findViewById(R.id.tv_fragment_user_message_new_my_equipment);
        nameText = findViewById(R.id.tv_fragment_user_message_new_name);
        playerText = findViewById(R.id.tv_user_message_new_player);
        purchasingText = findViewById(R.id.tv_user_message_new_purchasing_service);
        customerServiceText = findViewById(R.id.tv_user_message_new_customer_service_center);
        deviceTitleText = findViewById(R.id.tv_fragment_user_message_new_v3_device_title);
        gridView = findViewById(R.id.gv_user_message_new_gridview);
        userInfoLayout = findViewById(R.id.rl_fragment_user_message_new_v3_bg);
        bgImageView = findViewById(R.id.view_user_message_new_bg);
        payBgLayout = findViewById(R.id.ll_user_message_new_v3_pay_bg);
        userInfoBg = findViewById(R.id.ll_user_info_bg);

        skinLayout = findViewById(R.id.skil_include);
        skinBtn = findViewById(R.id.btn_user_fragment_new_v3_skin);
        skinBtn.setOnFocusChangeListener(this);
        skinBtn.setOnClickListener(this);
        // The change-code button is looked up and queried only in this case; otherwise
        // changeCodeBtn stays null, which is why handleSignShowList checks it before use.
        if ("".equals(channelType) && "".equals(apkType)) {
            changeCodeBtn = findViewById(R.id.btn_user_fragment_change_code);
            requestChangeCodeStatus(isShowKey);
        }
        signBtn = findViewById(R.id.btn_user_fragment_new_v3_sign);
        signBtn.setOnFocusChangeListener(this);
        signBtn.setOnClickListener(this);
        signLayout = findViewById(R.id.sign_include);
        mainUpView = findViewById(R.id.mainUpView);
        // The frame uses a no-draw bridge with a 200 ms move animation, the yellow frame drawable
        // and a padding rectangle, and is raised above its siblings so it draws over the items it
        // outlines.
        mainUpView.setEffectBridge(new com.open.androidtvwidget.bridge.EffectNoDrawBridge());
        effectBridge = (com.open.androidtvwidget.bridge.EffectNoDrawBridge) mainUpView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.yellow_light_11);
        mainUpView.setDrawUpRectPadding(new Rect(15, 15, 15, 10));
        mainUpView.bringToFront();
        recommendLayout = findViewById(R.id.ll_user_message_new_qrcode_layout);
        funLoginView = findViewById(R.id.iv_fragment_user_message_new_funlogin);
        alipayCancelView = findViewById(R.id.iv_fragment_user_message_new_alipay_cancel_monthly);
        // In this apkType case the account and skin tabs are hidden and the user-info, skin, pay
        // and background blocks get new margins from dimension resources.
        if ("".equals(apkType)) {
            accountBtn.setVisibility(View.INVISIBLE);
            skinBtn.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams bgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bgParams.setMargins((int) mActivity.getResources().getDimension(R.dimen.w_40), (int) mActivity.getResources().getDimension(R.dimen.h_90), 0, 0);
            userInfoLayout.setLayoutParams(bgParams);
            RelativeLayout.LayoutParams skinParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            skinParams.setMargins((int) mActivity.getResources().getDimension(R.dimen.w_30), (int) mActivity.getResources().getDimension(R.dimen.h_150), (int) mActivity.getResources().getDimension(R.dimen.w_30), (int) mActivity.getResources().getDimension(R.dimen.h_30));
            skinLayout.setLayoutParams(skinParams);
            LinearLayout.LayoutParams payBgParams = (LinearLayout.LayoutParams) payBgLayout.getLayoutParams();
            payBgParams.setMargins(0, (int) mActivity.getResources().getDimension(R.dimen.h_70), 0, 0);
            payBgLayout.setLayoutParams(payBgParams);
            LinearLayout.LayoutParams purchasingServiceParams = (LinearLayout.LayoutParams) purchasingText.getLayoutParams();
            purchasingServiceParams.setMargins((int) mActivity.getResources().getDimension(R.dimen.w_30), (int) mActivity.getResources().getDimension(R.dimen.h_30), 0, 0);
            purchasingText.setLayoutParams(purchasingServiceParams);
            RelativeLayout.LayoutParams bgImageParams = (RelativeLayout.LayoutParams) bgImageView.getLayoutParams();
            bgImageParams.setMargins((int) mActivity.getResources().getDimension(R.dimen.w_32), (int) mActivity.getResources().getDimension(R.dimen.h_120), (int) mActivity.getResources().getDimension(R.dimen.w_30), 0);
            bgImageView.setLayoutParams(bgImageParams);

        }
        // Shrinks the price grid to a fixed height with side padding and moves the name below the
        // top, right of the head portrait.
        if (mActivity.getPackageName().contains("") && "".equals(apkType)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.h_260));
            params.setMargins((int) getResources().getDimension(R.dimen.w_20), 0, 0, 0);
            gridView.setLayoutParams(params);
            gridView.setPadding((int) getResources().getDimension(R.dimen.w_10), 0, (int) getResources().getDimension(R.dimen.w_40), 0);
            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nameParams.setMargins(0, (int) getResources().getDimension(R.dimen.h_20), 0, 0);
            nameParams.addRule(RelativeLayout.RIGHT_OF, headPortraitView.getId());
            nameText.setLayoutParams(nameParams);
        }
        // Chooses entryCode for the config request and whether the login, register, switch-account
        // and name views show.
        if (channelType.contains("")) {
            entryCode = "";
            loginView.setVisibility(View.GONE);
            registerView.setVisibility(View.GONE);
            switchAccountView.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
        } else {
            if ("".equals(channelType)) {
                entryCode = "";
            } else {
                entryCode = "";
            }
            loginView.setVisibility(View.VISIBLE);
            registerView.setVisibility(View.VISIBLE);
            switchAccountView.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
        }

        // In this channel case the monthly-cancel button replaces the fun-login button and gets
        // the shared listeners.
        if ("".equals(channelType)) {
            alipayCancelView.setOnClickListener(this);
            alipayCancelView.setOnFocusChangeListener(this);
            funLoginView.setVisibility(View.GONE);
            alipayCancelView.setVisibility(View.VISIBLE);
        }
        // Initial tab images: only the account tab uses its "true" drawable, matching the account
        // panel that is visible at start.
        loadImage(R.drawable.user_head_portrait_hdkt, headPortraitView, DiskCacheStrategy.RESULT);
        loadImage((Object) R.drawable.user_login_fragment_v3_default, (View) loginView, DiskCacheStrategy.RESULT);
        loadImage((Object) R.drawable.user_register_fragment_v3_default, (View) registerView, DiskCacheStrategy.RESULT);
        loadImage((Object) R.drawable.user_switch_account_fragment_v3_default, (View) switchAccountView, DiskCacheStrategy.RESULT);
        loadImage((Object) R.drawable.btn_user_v3_account_true, (View) accountBtn, DiskCacheStrategy.RESULT);
        loadImage((Object) R.drawable.btn_user_v3_skin_false, (View) skinBtn, DiskCacheStrategy.RESULT);
        loadImage((Object) R.drawable.btn_user_v3_sign_false, (View) signBtn, DiskCacheStrategy.RESULT);

        // Text sizes come from dimension resources scaled by ScreenScale, and every label is
        // white.
        phoneText.setTextSize(ScreenScale.getTextSize(R.dimen.w_20));
        ucodeText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        apkNameText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        endTimeText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        deviceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        versionText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        myEquipmentText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        nameText.setTextSize(ScreenScale.getTextSize(R.dimen.w_26));
        playerText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        purchasingText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        customerServiceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        deviceTitleText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        phoneText.setTextColor(Color.WHITE);
        ucodeText.setTextColor(Color.WHITE);
        apkNameText.setTextColor(Color.WHITE);
        endTimeText.setTextColor(Color.WHITE);
        deviceText.setTextColor(Color.WHITE);
        versionText.setTextColor(Color.WHITE);
        myEquipmentText.setTextColor(Color.WHITE);
        nameText.setTextColor(Color.WHITE);
        playerText.setTextColor(Color.WHITE);
        purchasingText.setTextColor(Color.WHITE);
        customerServiceText.setTextColor(Color.WHITE);
        deviceTitleText.setTextColor(Color.WHITE);

        // Here the grid cannot take focus for 1.5 s after setup; a posted runnable re-enables it,
        // and onDestroy removes it if still pending.
        if (channelType.contains("")) {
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
        gridView.setOnItemClickListener(this);
        gridView.setOnItemSelectedListener(this);
        gridView.setOnFocusChangeListener(this);
        loginView.setOnClickListener(this);
        loginView.setOnFocusChangeListener(this);
        registerView.setOnFocusChangeListener(this);
        registerView.setOnClickListener(this);
        switchAccountView.setOnClickListener(this);
        switchAccountView.setOnFocusChangeListener(this);
        videoLine1View.setOnClickListener(this);
        videoLine2View.setOnClickListener(this);
        videoLine1View.setOnFocusChangeListener(this);
        videoLine2View.setOnFocusChangeListener(this);

        // Up-focus targets for tabs, grid and switch-account depend on apkType. Moving right from
        // the grid targets the grid itself, so focus stays inside it at the right edge.
        if (apkType.contains("")) {
            accountBtn.setNextFocusUpId(position + 2184);
            skinBtn.setNextFocusUpId(position + 2184);
            gridView.setNextFocusUpId(R.id.btn_user_fragment_new_v3_account);
            switchAccountView.setNextFocusUpId(R.id.btn_user_fragment_new_v3_account);
        } else if ("".equals(apkType)) {
            accountBtn.setNextFocusUpId(position + 2184);
            gridView.setNextFocusUpId(position + 2184);
        } else {
            gridView.setNextFocusUpId(R.id.iv_international_user_back);
            switchAccountView.setNextFocusUpId(R.id.iv_international_user);
        }
        gridView.setNextFocusDownId(R.id.iv_user_message_new_video_player_line_2);
        gridView.setNextFocusRightId(R.id.gv_user_message_new_gridview);
        switchAccountView.setNextFocusRightId(R.id.gv_user_message_new_gridview);
        // The fun SDK is set up only for this channel; its success callback leads to initFunLogin.
        if (TextUtils.equals("", channelType)) {
            initFunSdk();
        }

        // Binds the adapter to an empty list first; showPriceImages fills it once the price
        // request returns.
        priceImageUrls = new ArrayList<>();
        priceAdapter = new OrderAdapter(mActivity, priceImageUrls, position);
        gridView.setAdapter(priceAdapter);

        int playVideoLineType = (int) SharedPrefs.get(mActivity, "play_video_line_type", 0);
        if (playVideoLineType == 0) {
            loadImage(R.drawable.video_player_line_1_focus_v3, videoLine1View, DiskCacheStrategy.RESULT);
            loadImage(R.drawable.video_player_line_2_v3, videoLine2View, DiskCacheStrategy.RESULT);
        } else if (playVideoLineType == 1) {
            loadImage(R.drawable.video_player_line_1_v3, videoLine1View, DiskCacheStrategy.RESULT);
            loadImage(R.drawable.video_player_line_2_focus_v3, videoLine2View, DiskCacheStrategy.RESULT);
        }
        // Version label is the version name plus "_" plus channelType; device label is brand "_"
        // model.
        versionText.setText("" + DeviceUtils.getVersionName(mActivity) + "_" + channelType);
        deviceText.setText("" + DeviceUtils.getDeviceBrand() + "_" + DeviceUtils.getDeviceModel());
        // Sign views are bound before any request so sign results can be shown as soon as they
        // arrive.
        initSignViews();
        requestDicInfo();
        // For type "1" the price grid and recommendations are not loaded.
        if ("1".equals(type)) {
            return;
        }
        requestPayState();
        requestProductInfo();
    }

    /**
     * Runs from FUN_LOGIN_TAG after SDK init succeeds: wires the fun-login button and keeps the
     * SDK's account info for the account-login choice in onClick. If the SDK reference is missing,
     * it starts initialization again.
     */
    private void initFunLogin() {
        funLoginView.setOnFocusChangeListener(this);
        funLoginView.setOnClickListener(this);
        if (this.funSdk != null) {
            this.funUserInfo = this.funSdk.getAccountInfo();
            funLoginView.setVisibility(View.VISIBLE);
            funLoginView.setNextFocusRightId(R.id.gv_user_message_new_gridview);
        } else {
            initFunSdk();
        }
    }

    /**
     * Fetches user info on a worker thread and posts it as DIC_INFO_TAG for setData. Called from
     * initView, onFragmentResume, onActivityResult, account switch and requestRefresh; the
     * 2-second throttle drops calls that overlap, such as initView followed at once by resume.
     */
    private void requestDicInfo() {
        if (System.currentTimeMillis() - lastRefreshTime < refreshIntervalMs) {
            return;
        }
        lastRefreshTime = System.currentTimeMillis();

        infoLoader.fetchSessionAsync();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A stored "dicname" selects the lookup that also sends both device ids; otherwise
                // the plain user-info call is used.
                String twoForOne = (String) SharedPrefs.get(mActivity, "dicname", "");
                String result = TextUtils.isEmpty(twoForOne) ?
                        ApiClient.getUserInfo(apkType, channelType, session.getAuthority())
                        : ApiClient.getUserInfoByDicName(twoForOne, apkType, channelType, PaymentUtil.getDeviceId(mActivity),
                        DeviceUtils.getDeviceId(mActivity), session.getAuthority());
                handler.obtainMessage(DIC_INFO_TAG, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Parses the user-info JSON into User and fills the account panel. It sets uCode, isOrder,
     * remainDays and noPaidDays, which the sign and skin features and the payment intents read.
     * Afterwards it queries the monthly order in one case, loads the sign-show list on the first
     * load or when a refresh is pending, and opens the skin page on the first load for type "1".
     * Empty or "null" results change nothing.
     */
    private void setData(String result) {
        if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
            userInfo = JsonUtil.fromJson(result, User.class);
            uCode = userInfo.getuCode();
            isOrder = Boolean.parseBoolean(userInfo.getIs_order());
            String phoneNum = userInfo.getuPhoneNum();
            String pName = userInfo.getpName();
            // The code is rendered through Html.fromHtml, so markup in the surrounding text is
            // interpreted.
            String ucode = "" + uCode + "";
            ucodeText.setText(Html.fromHtml(ucode));
            if (!TextUtils.isEmpty(pName)) {
                apkNameText.setVisibility(View.VISIBLE);
                endTimeText.setVisibility(View.VISIBLE);
            }

            // With no phone the phone line and tick are hidden and "bind" is stored as false, so
            // other screens see the account as unbound.
            if (TextUtils.isEmpty(phoneNum)) { // 手机号码为空
                phoneText.setVisibility(View.GONE);
                greenTickView.setVisibility(View.GONE);
                if (apkType.contains("")) {
                    loginView.setNextFocusUpId(R.id.btn_user_fragment_new_v3_account);
                } else {
                    loginView.setNextFocusUpId(R.id.iv_international_user);
                    loginView.setNextFocusLeftId(R.id.iv_international_user);
                }
                SharedPrefs.put(mActivity, "bind", false);
            } else {
                // A phone on file is shown only when the "is_login" pref is true; otherwise the
                // phone and tick become INVISIBLE, keeping their space in the layout.
                boolean isLogin = (boolean) SharedPrefs.get(getActivity(), "is_login", false);
                if (isLogin) { // 已登录状态
                    phoneText.setVisibility(View.VISIBLE);
                    greenTickView.setVisibility(View.VISIBLE);
                    SharedPrefs.put(mActivity, "phoneNumber", phoneNum);
                    SharedPrefs.put(mActivity, "bind", true);
                    if (apkType.contains("")) {
                        gridView.setNextFocusRightId(position + 2184);
                        loginView.setNextFocusUpId(R.id.btn_user_fragment_new_v3_account);
                    } else {
                        gridView.setNextFocusRightId(R.id.gv_user_message_new_gridview);
                        loginView.setNextFocusUpId(R.id.iv_international_user);
                    }
                    // Masks the middle digits: "12345678901" becomes "123****8901". Numbers
                    // shorter than 11 characters are shown unchanged.
                    String phone = TextUtils.isEmpty(phoneNum) || phoneNum.length() < 11 ? phoneNum : phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, 11);
                    phoneText.setText(phone);
                } else { // 未登录状态
                    phoneText.setVisibility(View.INVISIBLE);
                    greenTickView.setVisibility(View.INVISIBLE);
                    if (apkType.contains("")) {
                        gridView.setNextFocusRightId(position + 2184);
                        loginView.setNextFocusUpId(R.id.btn_user_fragment_new_v3_account);
                    } else {
                        gridView.setNextFocusRightId(R.id.gv_user_message_new_gridview);
                        loginView.setNextFocusUpId(R.id.iv_international_user);
                    }
                }
            }
            pEndTime = userInfo.getpEndTime();
            // Any date-parsing exception is only printed, so remainDays and noPaidDays keep their
            // previous values.
            try {
                apkNameText.setText("" + pName);
                if(!TextUtils.isEmpty(pEndTime)){
                    // Whole days from now to the end date; the sign of the result decides
                    // noPaidDays, which is also stored per apkType in SkinManager for other
                    // screens.
                    remainDays = DateUtils.daysBetween(new Date(), DateUtils.parseDate(pEndTime));
                    noPaidDays = remainDays > 0 ? false : true;
                    SkinManager.getInstance(getActivity()).saveExpired(apkType, noPaidDays);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            endTimeText.setText("" + pEndTime);
            // Monthly-order status feeds the cancel button through parseOrderCode.
            if ("".equals(apkType) && "".equals(channelType)) {
                requestUserOrder();
            }
            // First successful load only, because setData runs again on every resume or refresh.
            if (!userInfoLoaded) {
                if ("1".equals(type)) {
                    showSkinPage();
                }
                requestSignShowList();
                userInfoLoaded = true;
            }
            // A refresh requested while the page was hidden is applied here, once.
            if (pendingRefresh) {
                requestSignShowList();
                pendingRefresh = false;
            }
        }
    }

    /**
     * Requests the price packages for allApkType and channelType on a worker thread, sending the
     * app version code parsed to int, and posts SET_PRICE_TAG.
     */
    private void requestPayState() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result;
                String position = DeviceUtils.getVersionCode(mActivity);
                result = PaymentApi.getSetPriceList(allApkType,
                        channelType, null, "", Integer.parseInt(position));

                handler.sendMessage(handler.obtainMessage(SET_PRICE_TAG, result));
            }
        }).start();
    }

    /**
     * Keeps the price entries whose product_type mentions apkType, gives each a grid position from
     * that text, sorts them, and derives one grid image URL per entry. The sorted list becomes
     * sortedPrices and the images go to showPriceImages. In one case it also starts order creation
     * for the first unsorted entry.
     */
    private void handleSetPrice(String result) {
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            try {
                priceResult = JsonUtil.fromJson(result, SetPriceResVo.class);
                List<String> priceImages = new ArrayList<>();
                List<SetPriceRes> afterSort = new ArrayList<>();
                // Entries without an apk are skipped. For product_type "aa-3#bb-1" and apkType
                // "bb", splitting on '#' gives "aa-3" and "bb-1"; the matching part splits on '-'
                // and 1 becomes the position. A part without '-' leaves the position unchanged.
                for (SetPriceRes setPrice : priceResult.getResult()) {
                    if (setPrice.getApk() == null) {
                        continue;
                    }
                    if (setPrice.getApk().getProduct_type().contains(apkType)) {
                        String[] apks = setPrice.getApk().getProduct_type().split("[#]");
                        for (int i = 0; i < apks.length; i++) {
                            if (apks[i].contains(apkType)) {
                                String[] splitApk = apks[i].split("[-]");
                                if (splitApk.length >= 2) {
                                    setPrice.setPosition(Integer.parseInt(splitApk[1]));
                                }
                            }
                        }
                        afterSort.add(setPrice);
                    }
                }
                // Ascending by position: entries with positions 3, 1, 2 end in the order 1, 2, 3;
                // equal positions compare as 0.
                Collections.sort(afterSort, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return comparePosition((SetPriceRes) o1, (SetPriceRes) o2);
                    }

                    public int comparePosition(SetPriceRes s1, SetPriceRes s2) {
                        int n1 = s1.getPosition();
                        int n2 = s2.getPosition();
                        if (n1 > n2) {
                            return 1;
                        } else if (n1 < n2) {
                            return -1;
                        }
                        return 0;
                    }
                });
                sortedPrices = afterSort;
                // Inserts "_setprice" before the extension: "pics/p1.png" gives pic "png" and
                // "pics/p1_setprice.png".
                for (int i = 0; i < afterSort.size(); i++) {
                    String url = afterSort.get(i).getApk().getSetprice_apk_big_prcture();
                    String pic = url.substring(url.lastIndexOf(".") + 1, url.length());
                    String str = url.replace("." + pic, "") + "_" + "setprice" + "." + pic;
                    priceImages.add(str);
                }
                showPriceImages(priceImages);
                // Uses the first entry of the raw server list, not of the sorted list.
                if ("".equals(apkType) && "".equals(channelType)) {
                    requestOrder(priceResult.getResult().get(0).getApk().getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the grid images with the given list, first dropping entries whose URL contains
     * "stay" or "13.9" in the filtered case. An empty list changes nothing.
     */
    private void showPriceImages(List<String> priceImages) {
        if (priceImages.size() > 0) {
            if (channelType.contains("") || apkType.contains("")) {
                // Both iterators advance and remove together, so sortedPrices stays index-aligned
                // with the image list that onItemClick relies on.
                Iterator<String> it = priceImages.iterator();
                Iterator<SetPriceRes> prices = sortedPrices.iterator();
                while (it.hasNext()) {
                    String str = it.next();
                    prices.next();
                    if (str.contains("stay") || str.contains("13.9") || str.contains("")) {
                        it.remove();
                        prices.remove();
                    }
                }
            }
            priceImageUrls.clear();
            priceImageUrls.addAll(priceImages);
            priceAdapter.notifyDataSetChanged();
        }
    }

    private void requestProductInfo() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String position = DeviceUtils.getVersionCode(mActivity);
                String result = ApiClient.getConfigList("", apkType, entryCode, "", "", Integer.
                        valueOf(Integer.parseInt(position)), session.getAuthority());
                handler.obtainMessage(PRODUCT_INFO_TAG, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Parses the "result" array of the config response into Config objects and rebuilds the
     * recommendation row: one fixed-size, center-inside ImageView per config, hidden or loaded
     * from its picture URL depending on recommendId and channel. Empty input, "null" or a missing
     * "result" key leave the row as it was.
     */
    private void showRecommendConfigs(String result) {
        try {
            if (TextUtils.isEmpty(result) || "null".equals(result)) {
                return;
            }
            JSONObject jobj = new JSONObject(result);
            if (!jobj.has("result")) {
                return;
            }
            List<Config> configList = new ArrayList<Config>();
            JSONArray jsonArray = new JSONArray(jobj.optString("result"));
            for (int i = 0; i < jsonArray.length(); i++) {
                Config config = JsonUtil.fromJson(jsonArray.getString(i), Config.class);
                configList.add(config);
            }
            // The row is cleared before re-adding, so repeated responses do not stack images.
            recommendImageViews = new ImageView[configList.size()];
            recommendLayout.removeAllViews();
            for (int j = 0; j < configList.size(); j++) {
                recommendImageViews[j] = new ImageView(mActivity);
                int width = (int) mActivity.getResources().
                        getDimension(R.dimen.w_120);
                int height = (int) mActivity.getResources().
                        getDimension(R.dimen.h_147);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins((int) mActivity.getResources().
                        getDimension(R.dimen.w_16), 0, 0, 0);
                recommendImageViews[j].setLayoutParams(params);
                recommendImageViews[j].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if ("".equals(configList.get(j).getRecommendId())) {
                    recommendImageViews[j].setVisibility(View.GONE);
                } else if ("".equals(channelType)
                        | "".equals(channelType) && "".equals(apkType)
                        && "".equals(configList.get(j).getRecommendId())) {
                    recommendImageViews[j].setVisibility(View.GONE);
                } else {
                    recommendImageViews[j].setVisibility(View.VISIBLE);
                    // Pictures load with no disk cache, so a changed picture at the same URL shows
                    // on the next load.
                    loadImage(configList.get(j).getPicture(), recommendImageViews[j], DiskCacheStrategy.NONE, true);
                }
                // Hidden images are still added, so each child keeps the index of its config.
                recommendLayout.addView(recommendImageViews[j]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an order for the given product id on a worker thread and posts ORDER_TAG.
     */
    private void requestOrder(String id) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = PaymentApi.createOrder(id, apkType, channelType,
                        orderFrom, "", entityId, sessionId);
                handler.sendMessage(handler.obtainMessage(ORDER_TAG, result));
            }
        }).start();
    }

    /**
     * Handles the create-order reply. An "unlogined" key marks the session as lost and shows the
     * login dialog. Otherwise code "0000" stores the order fields and initializes AppPaySDK with
     * the app key and secret from the reply; any other code changes nothing.
     */
    private void handleOrderResponse(String result) {
        if (TextUtils.isEmpty(result) || TextUtils.equals("null", result)) {
            return;
        }
        try {
            JSONObject jobj = new JSONObject(result);
            if (jobj.has("unlogined")) { // 登录态失效
                loggedIn = false;
                DialogUtils.showLoginDialog(mActivity, "", true);
            } else {
                String code = jobj.getString("code");
                loggedIn = true;
                if (TextUtils.equals("0000", code)) {
                    orderId = jobj.getString("orderId");
                    orderPrice = jobj.getString("orderPrice");
                    orderCode = jobj.getString("orderCode");
                    productId = jobj.getString("productId");
                    productName = jobj.getString("productName");
                    if ("".equals(apkType) && "".equals(channelType)) {
                        // In this case the first nine characters of the product id are removed
                        // before it is kept for cancellation.
                        productId = productId.substring(9);
                    }
                    notifyUrl = jobj.getString("yunos_notify_url");
                    // AppPaySDK must be initialized here before the cancel dialog calls
                    // AppPaySDK.getInstance().
                    initAppPay(jobj.getString("appKey"), jobj.getString("appSecret"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initAppPay(String key, String secret) {
        AppPaySDK.init(getActivity().getApplication(), key, secret);
    }

    /**
     * Queries the user's monthly order by uCode on a worker thread and posts USER_ORDER_TAG; it
     * runs after setData has set uCode and again after a successful cancel.
     */
    private void requestUserOrder() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = PaymentApi.queryMonthlyOrder(uCode, apkType, sessionId);
                handler.obtainMessage(USER_ORDER_TAG, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Stores the query's code; "0000" also stores the original order number, and any other code
     * keeps the server message for the cancel button's toast. An empty reply leaves code as it
     * was, so the button takes the error path until a query succeeds.
     */
    private void parseOrderCode(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject jobj = new JSONObject(result);
            code = jobj.getString("code");
            if (TextUtils.equals("0000", code)) {
                originalOrderCode = jobj.getString("orderCode");
            } else {
                errorMsg = jobj.getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the server the monthly plan was cancelled; started only after the payment SDK reports
     * success.
     */
    private void requestCancelMonthly() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = PaymentApi.cancelMonthlyOrder(uCode, apkType, sessionId);
                handler.obtainMessage(CANCEL_MONTHLY_TAG, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Toasts the server message either way. On "0000" it queries the monthly order again so code
     * and originalOrderCode match the new state.
     */
    private void handleCancelMonthly(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject jobj = new JSONObject(result);
            String code = jobj.getString("code");
            if (TextUtils.equals("0000", code)) {
                successMsg = jobj.getString("msg");
                Toast.makeText(mActivity, successMsg, Toast.LENGTH_LONG).show();
                requestUserOrder();
            } else {
                failMsg = jobj.getString("msg");
                Toast.makeText(mActivity, failMsg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The video line choice is stored as 0 or 1 in "play_video_line_type" and read back by
        // initView to pick the highlighted image.
        if (view.getId() == R.id.iv_user_message_new_video_player_line_1) {
            loadImage(R.drawable.video_player_line_1_focus_v3, videoLine1View, DiskCacheStrategy.RESULT);
            loadImage(R.drawable.video_player_line_2_v3, videoLine2View, DiskCacheStrategy.RESULT);
            SharedPrefs.put(mActivity, "play_video_line_type", 0);
        } else if (view.getId() == R.id.iv_user_message_new_video_player_line_2) {
            loadImage(R.drawable.video_player_line_1_v3, videoLine1View, DiskCacheStrategy.RESULT);
            loadImage(R.drawable.video_player_line_2_focus_v3, videoLine2View, DiskCacheStrategy.RESULT);
            SharedPrefs.put(mActivity, "play_video_line_type", 1);
        } else if (view.getId() == R.id.iv_fragment_user_message_new_login) {
            // Request code 0; onActivityResult refetches user info when such a screen returns
            // result code 0.
            Intent intent = new Intent(mActivity, UserLoginActivity2.class);
            intent.putExtra("isForceLogin", false);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority());
            startActivityForResult(intent, 0);
        } else if (view.getId() == R.id.iv_fragment_user_message_new_register) {
            Intent intent = new Intent(mActivity, UserRegisterActivity2.class);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority());
            startActivityForResult(intent, 0);
        } else if (view.getId() == R.id.iv_fragment_user_message_new_switch_account) {
            // On confirm: logs out on the server, clears "is_login", refetches user info (subject
            // to the throttle), and opens the login screen in forced mode. Cancel does nothing.
            new AlertDialog.Builder(mActivity).setTitle(R.string.dialog_hint).setMessage(R.string.
                    dialog_message).setNeutralButton(R.string.
                    dialog_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    logout();
                    SharedPrefs.put(getActivity(), "is_login", false);
                    requestDicInfo();
                    Intent intent = new Intent(mActivity, UserLoginActivity2.class);
                    intent.putExtra("isForceLogin", true);
                    intent.putExtra("apkType", apkType);
                    intent.putExtra("channelType", channelType);
                    intent.putExtra("JSESSIONID", session.getAuthority());
                    startActivityForResult(intent, 0);
                }
            }).setNegativeButton(R.string.
                    dialog_canel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        } else if (view.getId() == R.id.iv_fragment_user_message_new_funlogin) {
            // Two login options: the neutral button starts a fresh SDK login, the negative one
            // logs in with the stored account info, telling the SDK whether that info exists.
            new AlertDialog.Builder(mActivity).setTitle("").setMessage("选择登录方式").setNeutralButton("", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    funSdk.login(funLoginListener);
                }
            }).setNegativeButton("", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (funUserInfo != null) {
                        funSdk.loginWithAccount(funUserInfo, funLoginListener, true);
                    } else {
                        funSdk.loginWithAccount(funUserInfo, funLoginListener, false);
                    }
                }
            }).create().show();
        } else if (view.getId() == R.id.iv_fragment_user_message_new_alipay_cancel_monthly) {
            // Cancellation needs a successful monthly-order query; otherwise the last error
            // message is toasted.
            if (!TextUtils.equals("0000", code)) {
                Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG).show();
            } else {
                new AlertDialog.Builder(mActivity).setTitle("").setMessage("次月将无法自动续费，权限也会自动到期!").setNeutralButton("", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Combines fields from two replies: the order number, product and callback
                        // URL from handleOrderResponse, and the original order number from
                        // parseOrderCode.
                        CancelMonthlyOrderParams params = new CancelMonthlyOrderParams();
                        params.setBuyer(uCode)
                                .setOrderNo(orderCode)
                                .setProductId(productId)
                                .setProductName(productName)
                                .setCallbackUrl(notifyUrl)
                                .setOriginalOrderNo(originalOrderCode);
                        AppPaySDK.getInstance().cancelMonthlyOrder(params, new CancelMonthlyOrderCallBack() {
                            @Override
                            public void cancelSuccess(String s) {
                                // The server-side cancel is sent only when the SDK echoes the
                                // original order number; failures are ignored.
                                if (TextUtils.equals(originalOrderCode, s)) {
                                    requestCancelMonthly();
                                }
                            }

                            @Override
                            public void cancelFailed(BusinessError businessError) {
                            }

                            @Override
                            public void requestFailure(String s, Exception e) {
                            }
                        });
                    }
                }).setNegativeButton("", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).create().show();
            }
        } else if (view.getId() == R.id.btn_user_fragment_new_v3_skin) {
            // The three tab buttons switch images so only the chosen tab shows its "true"
            // drawable; each tab then shows its panel and hides the others.
            loadImage((Object) R.drawable.btn_user_v3_account_false, (View) accountBtn, DiskCacheStrategy.RESULT);
            loadImage((Object) R.drawable.btn_user_v3_skin_true, (View) skinBtn, DiskCacheStrategy.RESULT);
            loadImage((Object) R.drawable.btn_user_v3_sign_false, (View) signBtn, DiskCacheStrategy.RESULT);
            showSkinPage();
        } else if (view.getId() == R.id.btn_user_fragment_new_v3_sign) {
            // Sign status is fetched only until handleSignStatus has run once.
            if (!signStatusLoaded) {
                requestSignStatus(apkType);
            }
            loadImage((Object) R.drawable.btn_user_v3_account_false, (View) accountBtn, DiskCacheStrategy.RESULT);
            loadImage((Object) R.drawable.btn_user_v3_skin_false, (View) skinBtn, DiskCacheStrategy.RESULT);
            loadImage((Object) R.drawable.btn_user_v3_sign_true, (View) signBtn, DiskCacheStrategy.RESULT);
            signLayout.setVisibility(View.VISIBLE);
            skinLayout.setVisibility(View.GONE);
            userInfoBg.setVisibility(View.GONE);
            bgImageView.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.btn_user_fragment_new_v3_account) {
            loadImage((Object) R.drawable.btn_user_v3_account_true, (View) accountBtn, DiskCacheStrategy.RESULT);
            loadImage((Object) R.drawable.btn_user_v3_skin_false, (View) skinBtn, DiskCacheStrategy.RESULT);
            loadImage((Object) R.drawable.btn_user_v3_sign_false, (View) signBtn, DiskCacheStrategy.RESULT);
            skinLayout.setVisibility(View.GONE);
            signLayout.setVisibility(View.GONE);
            userInfoBg.setVisibility(View.VISIBLE);
            bgImageView.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.btn_user_fragment_change_code) {
            // Marks the change-code button as focused and opens the change-code screen with
            // request code 1000.
            loadImage((Object) R.drawable.btn_change_code_focus, (View) changeCodeBtn, DiskCacheStrategy.RESULT);
            openChangeCode();
        }
    }

    /**
     * Opens a payment screen for the package at the given grid index. The class is picked by
     * package name, apkType and channelType, and the first matching test wins. The two branches
     * differ only in that, when payment is not enabled, a channelType test for
     * PhonePaymentActivity is checked first. The class choice and intent building run on a new
     * thread.
     */
    public void startPayActivity(Integer position, String grade_id) {
        new Thread(new Runnable() {
            Intent intent;

            @Override
            public void run() {
                Class<?> cls;
                if (PaymentUtil.isPaymentEnabled(getContext())) {
                    if (mActivity.getPackageName().endsWith("") || mActivity.getPackageName().contains("")) {
                        cls = PaymentPolymerizeActivity.class;
                    }else if(apkType.startsWith("")){
                        cls = PaymentOneQR_V2_Activity.class;
                    } else if ("".equals(apkType)) {
                        cls = PaymentEnglishActivity.class;
                    }else if("".equals(apkType)){
                        cls = PaymentFamousDoctorActivity.class;
                    }else if (channelType.contains("")) {
                        cls = PaymentQyktActivity.class;
                    }else if("".equals(apkType)){
                        cls = PaymentGjb_V2_Activity.class;
                    }else {
                        cls = PaymentOneQRActivity.class;
                    }
                } else {
                    if (channelType.startsWith("")) {
                        cls = PhonePaymentActivity.class;
                    } else if (mActivity.getPackageName().endsWith("") || mActivity.getPackageName().contains("")) {
                        cls = PaymentPolymerizeActivity.class;
                    }else if(apkType.startsWith("")){
                        cls = PaymentOneQR_V2_Activity.class;
                    } else if ("".equals(apkType)) {
                        cls = PaymentEnglishActivity.class;
                    }else if("".equals(apkType)){
                        cls = PaymentFamousDoctorActivity.class;
                    }else if (channelType.contains("")) {
                        cls = PaymentQyktActivity.class;
                    }else if("".equals(apkType)){
                        cls = PaymentGjb_V2_Activity.class;
                    }else {
                        cls = PaymentOneQRActivity.class;
                    }
                }
                this.intent = new Intent(mActivity, cls);
                this.intent.putExtra("apkType", apkType);
                this.intent.putExtra("channelType", channelType);
                this.intent.putExtra("JSESSIONID", session.getAuthority());
                // Grid index of the chosen package, used by the payment screen to pick the price.
                this.intent.putExtra("number", position);//价格套餐
                this.intent.putExtra("packageName", (String) SharedPrefs.get(mActivity, "packageName", ""));
                this.intent.putExtra("days", "" + String.valueOf(remainDays));
                this.intent.putExtra("orderFrom", orderFrom);
                this.intent.putExtra("entityId", entityId);
                this.intent.putExtra("isOpenPayment",true);
                this.intent.putExtra("gradeId", grade_id);
                startActivityForResult(intent, ApiConstants.DEFAULT_LIMIT.intValue());
            }
        }).start();
    }

    /**
     * Same class choice as startPayActivity. The intent also carries uCode, recomputes orderFrom
     * from prefs, and sends the fixed entityId "userCenterPageID"; used by the skin page when a
     * skin is locked.
     */
    public void startPayActivityWithUser(Integer position, String grade_id) {
        new Thread(new Runnable() {
            Intent intent;

            @Override
            public void run() {
                Class<?> cls;
                if (PaymentUtil.isPaymentEnabled(getContext())) {
                    if (mActivity.getPackageName().endsWith("") || mActivity.getPackageName().contains("")) {
                        cls = PaymentPolymerizeActivity.class;
                    }else if(apkType.startsWith("")){
                        cls = PaymentOneQR_V2_Activity.class;
                    } else if ("".equals(apkType)) {
                        cls = PaymentEnglishActivity.class;
                    }else if("".equals(apkType)){
                        cls = PaymentFamousDoctorActivity.class;
                    }else if (channelType.contains("")) {
                        cls = PaymentQyktActivity.class;
                    }else if("".equals(apkType)){
                        cls = PaymentGjb_V2_Activity.class;
                    }else {
                        cls = PaymentOneQRActivity.class;
                    }
                } else {
                    if (channelType.startsWith("")) {
                        cls = PhonePaymentActivity.class;
                    } else if (mActivity.getPackageName().endsWith("") || mActivity.getPackageName().contains("")) {
                        cls = PaymentPolymerizeActivity.class;
                    }else if(apkType.startsWith("")){
                        cls = PaymentOneQR_V2_Activity.class;
                    } else if ("".equals(apkType)) {
                         cls = PaymentEnglishActivity.class;
                    }else if("".equals(apkType)){
                        cls = PaymentFamousDoctorActivity.class;
                    }else if (channelType.contains("")) {
                        cls = PaymentQyktActivity.class;
                    }else if("".equals(apkType)){
                        cls = PaymentGjb_V2_Activity.class;
                    }else {
                        cls = PaymentOneQRActivity.class;
                    }
                }
                this.intent = new Intent(mActivity, cls);
                this.intent.putExtra("apkType", apkType);
                this.intent.putExtra("channelType", channelType);
                this.intent.putExtra("JSESSIONID", session.getAuthority());
                this.intent.putExtra("uCode", uCode);
                this.intent.putExtra("number", position);//价格套餐
                this.intent.putExtra("packageName", (String) SharedPrefs.get(mActivity, "packageName", ""));
                this.intent.putExtra("days", "" + String.valueOf(remainDays));
                this.intent.putExtra("orderFrom", (String) SharedPrefs.get(mActivity, "fromType", "") + "userCenterPage");
                this.intent.putExtra("entityId", "userCenterPageID");
                this.intent.putExtra("isOpenPayment",true);
                this.intent.putExtra("gradeId", grade_id);
                startActivityForResult(intent, ApiConstants.DEFAULT_LIMIT.intValue());
            }
        }).start();
    }

    /**
     * Calls GridView's non-public setSelectionInt(-1) through reflection, for each declared method
     * of that name, so the grid gains focus with no item selected. If no such method exists
     * nothing happens; any reflection error is only printed.
     */
    public void settleUnselected(View view) {
        try {
            Class<?> viewClazz = Class.forName("android.widget.GridView");
            for (Method method : viewClazz.getDeclaredMethods()) {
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
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        SetPriceRes setPriceRes = sortedPrices.get(i);
        startPayActivity(i, setPriceRes.getApk().getAuto_grade());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        if (itemView != null) {
            if ("".equals(apkType)) {
                if (mainUpView.getVisibility() == View.INVISIBLE) {
                    mainUpView.setVisibility(View.GONE);
                } else {
                    itemView.requestFocus();
                    mainUpView.setFocusView(itemView, lastFocusView, 1.0f);
                    lastFocusView = itemView;
                }
            } else {
                if (isFocus) {
                    mainUpView.setVisibility(View.GONE);
                } else {
                    itemView.requestFocus();
                    mainUpView.setFocusView(itemView, lastFocusView, 1.0f);
                    lastFocusView = itemView;
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view instanceof ImageView) {
            if (view.getId() == R.id.iv_fragment_user_message_new_login) {
                if (hasFocus) {
                    mainUpView.setFocusView(view, lastFocusView, 1.0f);
                    lastFocusView = view;
                    loadImage((Object) R.drawable.user_login_fragment_v3_focus, (View) loginView, DiskCacheStrategy.RESULT);
                } else {
                    loadImage((Object) R.drawable.user_login_fragment_v3_default, (View) loginView, DiskCacheStrategy.RESULT);
                }
            } else if (view.getId() == R.id.iv_fragment_user_message_new_register) {
                if (hasFocus) {
                    mainUpView.setFocusView(view, lastFocusView, 1.0f);
                    lastFocusView = view;
                    loadImage((Object) R.drawable.user_register_fragment_v3_focus, (View) registerView, DiskCacheStrategy.RESULT);
                } else {
                    loadImage((Object) R.drawable.user_register_fragment_v3_default, (View) registerView, DiskCacheStrategy.RESULT);
                }
            } else if (view.getId() == R.id.iv_fragment_user_message_new_switch_account) {
                if (hasFocus) {
                    mainUpView.setFocusView(view, lastFocusView, 1.0f);
                    lastFocusView = view;
                    loadImage((Object) R.drawable.user_switch_account_fragment_v3_focus, (View) switchAccountView, DiskCacheStrategy.RESULT);
                } else {
                    loadImage((Object) R.drawable.user_switch_account_fragment_v3_default, (View) switchAccountView, DiskCacheStrategy.RESULT);
                }
            } else if (view.getId() == R.id.btn_user_fragment_change_code) {
                if (hasFocus) {
                    mainUpView.setFocusView(view, lastFocusView, 1.0f);
                    lastFocusView = view;
                    loadImage((Object) R.drawable.btn_change_code_focus, (View) changeCodeBtn, DiskCacheStrategy.RESULT);
                } else {
                    loadImage((Object) R.drawable.btn_change_code_default, (View) changeCodeBtn, DiskCacheStrategy.RESULT);
                }
            } else {
                if (hasFocus) {
                    mainUpView.setFocusView(view, lastFocusView, 1.0f);
                    lastFocusView = view;
                }
            }
        }
        if (view instanceof GridViewTV) {
            if (hasFocus) {
                settleUnselected(gridView);
            } else {
                gridView.setSelection(-1);
            }
        }
        if (hasFocus && view instanceof CheckBox) {
            mainUpView.setFocusView(view, lastFocusView, 1.0f);
            lastFocusView = view;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refetches user info after a login or register screen (request 0) returns result 0, or
        // after the change-code screen (request 1000) returns with any result.
        if ((requestCode == 0 && resultCode == 0) || requestCode == 1000) {
            requestDicInfo();
        }
    }

    /**
     * Gets the SDK singleton, applies the debug flag, and initializes it. Success sets funLoggedIn
     * and posts FUN_LOGIN_TAG so initFunLogin runs on the handler's thread; failure only clears
     * the flag.
     */
    public void initFunSdk() {
        this.funSdk = com.obrilor.sdk.account.ConfigManager.getInstance();
        this.funSdk.setDebug(this.funDebug);
        this.funSdk.init(getActivity(), new com.obrilor.sdk.callback.FunLoginCallback() {

            @Override
            public void onSuccess(String str) {
                funLoggedIn = true;
                handler.obtainMessage(FUN_LOGIN_TAG, "").sendToTarget();
            }

            @Override
            public void onFailure(int errCode, String errStr) {
                funLoggedIn = false;
            }
        });
    }

    /**
     * Result listener for both fun-login options. On success it saves the game login id, token and
     * user id to the server on a worker thread and toasts; on failure it toasts the error code and
     * text. Both toasts go through runOnUiThread because the callback thread is not guaranteed.
     */
    private com.obrilor.sdk.callback.FunLoginCallback2 funLoginListener = new com.obrilor.sdk.callback.FunLoginCallback2() {
        @Override
        public void onLoginSuccess(com.obrilor.sdk.account.FunLoginListener result) {
            final com.obrilor.sdk.account.FunLoginListener func = result;
            String content = "funUserType=" + result.getFunUserType();
            Log.i(TAG, "onLoginSuccess, " + content);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PaymentApi.saveFunLogin(func.getGameLoginId(), func.getGameToken(), func.getFunUserId(), sessionId);
                        }
                    }).start();
                    Toast.makeText(mActivity, "风行账号登录成功！", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onLoginFailure(final int errCode, final String errStr) {
            Log.i(TAG, "funLogin(), onFailure, errdCode = " + errCode);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "" + errCode + errStr, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onStateChanged(int errCode) {
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (focusReceiver != null) {
            PaymentManager.getInstance().unregisterReceiver(mActivity, focusReceiver);
        }
    }

    @Override
    protected void lazyLoad(View rootView) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onFragmentResume() {
        requestDicInfo();
    }

    /**
     * Asks whether the change-code button should show, on a worker thread, and posts
     * CHANGE_CODE_TAG.
     */
    private void requestChangeCodeStatus(final String isShowKey) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = ApiClient.getChangeCodeShow(isShowKey);
                handler.obtainMessage(CHANGE_CODE_TAG, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Parses each array element's "icon" as a time; only the last element's value is kept. The
     * button shows while the current time is not past that time. An empty array leaves startTime
     * 0, so the button stays hidden.
     */
    private void handleCodeIcon(String result) {
        if (!TextUtils.isEmpty(result)) {
            long startTime = 0;
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = jsonArray.optJSONObject(i);
                    String is_show = jobj.optString("icon");
                    startTime = DateUtils.parseTimeMillis(is_show);
                }
                if (System.currentTimeMillis() <= startTime) {
                    showChangeCodeButton();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the change-code button visible, focusable and clickable, with up and right focus
     * routed to the id computed from position.
     */
    private void showChangeCodeButton() {
        changeCodeBtn.setVisibility(View.VISIBLE);
        changeCodeBtn.setOnFocusChangeListener(this);
        changeCodeBtn.setOnClickListener(this);
        loadImage((Object) R.drawable.btn_change_code_default, (View) changeCodeBtn, DiskCacheStrategy.RESULT);
        changeCodeBtn.setNextFocusUpId(position + 2184);
        changeCodeBtn.setNextFocusRightId(position + 2184);
    }

    /**
     * Request code 1000 makes onActivityResult refetch user info when this screen returns.
     */
    private void openChangeCode() {
        Intent intent = new Intent(mActivity, ChangeCodeActivity_V2.class);
        startActivityForResult(intent, 1000);
    }

    /**
     * Product filter for the price-list query, copied from defaultSkinId in initView.
     */
    private String allApkType;

    /**
     * Fetches the sign-feature visibility list on a worker thread and posts SIGN_SHOW_TAG; it is
     * called from setData so noPaidDays is already known.
     */
    private void requestSignShowList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = ApiClient.getSignShow();
                handler.obtainMessage(SIGN_SHOW_TAG, result).sendToTarget();
            }
        }).start();
    }

    /**
     * The first entry's icon, parsed as a boolean, enables the sign tab. The tab shows only when
     * paid days remain and apkType matches; it then fetches the sign status and routes right focus
     * to the change-code button if visible, or to the clock image if the sign panel is open. In
     * every other parsed case the tab is hidden.
     */
    private void handleSignShowList(String result) {
        if (!"null".equals(result) && !TextUtils.isEmpty(result)) {
            signShowList = gson.fromJson(result, new TypeToken<List<SignShowEntity>>() {
            }.getType());
            if (signShowList != null && signShowList.size() > 0) {
                boolean showFlag = Boolean.parseBoolean(signShowList.get(0).getIcon());

                if (!noPaidDays && showFlag && "".equals(apkType)) {
                    requestSignStatus(apkType);
                    signBtn.setVisibility(View.VISIBLE);
                    signBtn.setNextFocusUpId(position + 2184);
                    if (changeCodeBtn != null) {
                        if (changeCodeBtn.getVisibility() == View.VISIBLE) {
                            signBtn.setNextFocusRightId(R.id.btn_user_fragment_change_code);
                        } else if (signLayout != null && signLayout.getVisibility() == View.VISIBLE) {
                            signBtn.setNextFocusRightId(R.id.sign_clock_image);
                        }
                    }
                } else {
                    signBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the skin panel and hides the sign, info and background views. On the first call only,
     * it builds the skin list from one local default entry with fixed preview names and requests
     * the server skins; later calls just switch panels.
     */
    private void showSkinPage() {
        skinLayout.setVisibility(View.VISIBLE);
        signLayout.setVisibility(View.GONE);
        userInfoBg.setVisibility(View.GONE);
        bgImageView.setVisibility(View.INVISIBLE);
        if (skinListLoaded) {
            return;
        }
        skinContainer = findViewById(R.id.skil_linear);
        // The stored skin id falls back to defaultSkinId when none is saved.
        currentSkinId = (String) SharedPrefs.get(getActivity(), "skin_id", defaultSkinId);
        skinList = new ArrayList<>();
        SkinEntity entity = new SkinEntity();
        entity.setId(defaultSkinId);
        entity.setPreview_xx("xx_preview");
        entity.setPreview_cz("cz_preview");
        entity.setPreview_gz("gz_preview");
        entity.setPreview_gjb("gjb_preview");
        skinList.add(entity);
        requestSkinList(defaultSkinId);
    }

    /**
     * Loads the server skin list for the given id on a worker thread and posts SKIN_LIST_TAG.
     */
    private void requestSkinList(final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.getSkinList(id);
                handler.obtainMessage(SKIN_LIST_TAG, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Appends the server skins to the default entry, stores the full list in SkinManager, and
     * rebuilds one tile per skin. Each tile carries a current-skin marker, a preview, and click
     * and focus handlers. An empty or "null" reply still builds the tile for the default entry.
     */
    private void handleSkinList(String result) {
        // Without skin permission the marker is forced onto the default skin.
        if (!isSkinAllowed()) {
            currentSkinId = defaultSkinId;
        }
        if (!"null".equals(result) && !TextUtils.isEmpty(result)) {
            List<SkinEntity> list = gson.fromJson(result, new TypeToken<List<SkinEntity>>() {
            }.getType());
            skinList.addAll(list);
        }
        SkinManager.getInstance(getActivity()).saveSkinList(skinList);
        skinContainer.removeAllViews();
        skinImageViews = new ImageView[skinList.size()];
        skinCurrentViews = new ImageView[skinList.size()];

        for (int i = 0; i < skinList.size(); i++) {
            View skinView = LayoutInflater.from(getActivity()).inflate(R.layout.image_skin_iv, null);
            RelativeLayout relative_layout = skinView.findViewById(R.id.skin_relative);
            skinImageViews[i] = skinView.findViewById(R.id.skin_image);
            skinImageViews[i] = skinImageViews[i];
            // Up-focus goes to the skin tab, or to another screen's skin button for type "1".
            if ("1".equals(type)) {
                skinImageViews[i].setNextFocusUpId(R.id.iv_international_skin);
            } else {
                skinImageViews[i].setNextFocusUpId(R.id.btn_user_fragment_new_v3_skin);
            }
            skinCurrentViews[i] = skinView.findViewById(R.id.skin_current_image);
            if (this.currentSkinId.equals(skinList.get(i).getId())) {
                skinCurrentViews[i].setVisibility(View.VISIBLE);
            } else {
                skinCurrentViews[i].setVisibility(View.GONE);
            }
            final int skinIndex = i;
            // The preview is set as the tile background, leaving the image drawable free for the
            // focus overlay; memory cache is skipped so preview changes show.
            com.bumptech.glide.Glide.with(mActivity)
                    .load(buildSkinPreviewUrl(skinList.get(i).getId(), i))
                    .skipMemoryCache(true)
                    .into(new com.bumptech.glide.request.target.ViewTarget<View, com.bumptech.glide.load.resource.drawable.GlideDrawable>(skinImageViews[i]) {
                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                            skinImageViews[skinIndex].setBackgroundDrawable(resource);
                        }
                    });

            skinImageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the current skin does nothing. A permitted click saves the skin,
                    // moves the marker and broadcasts the skin policy; a locked click toasts and
                    // opens payment at package index 0.
                    if (!currentSkinId.equals(skinList.get(skinIndex).getId())) {
                        if (isSkinAllowed()) {
                            currentSkinId = skinList.get(skinIndex).getId();
                            // 保存当前皮肤
                            SkinManager.getInstance(getActivity()).saveCurrentSkin(skinList.get(skinIndex).getId());
                            for (int i = 0; i < skinCurrentViews.length; i++) {
                                skinCurrentViews[i].setVisibility(View.GONE);
                            }
                            skinCurrentViews[skinIndex].setVisibility(View.VISIBLE);
                            sendSkinPolicy(skinList.get(skinIndex).getId(), 1);
                        } else {
                            Toast.makeText(getActivity(), "您当前无权限使用此皮肤，请开通权限后进行使用~", Toast.LENGTH_SHORT).show();
                            startPayActivityWithUser(0, pendingTag);
                        }
                    }
                }
            });

            skinImageViews[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The focused tile shows the selection overlay and the shared frame is hidden,
                    // since tiles draw their own highlight.
                    if (hasFocus) {
                        skinImageViews[skinIndex].setImageDrawable(getResources().getDrawable(R.drawable.skin_select));
                        mainUpView.setVisibility(View.GONE);
                    } else {
                        skinImageViews[skinIndex].setImageDrawable(null);
                    }
                }
            });
            skinContainer.addView(skinView);
        }
        skinListLoaded = true;
    }

    /**
     * Picks one of the entry's four preview names by matching apkType against four values; no
     * match leaves fileName at its initial value. Skin ids containing "vip" get "_vip.png", others
     * ".png", so preview "xx_preview" with id "vip2" gives "xx_preview_vip.png". The file sits
     * under defaultSkinId in the static skin folder.
     */
    private String buildSkinPreviewUrl(String id, int index) {
        String fileName = "";
        String currentApkType = apkType;
        // 按 apkType 选择对应的预览图
        int hashCode = currentApkType.hashCode();
        int previewType;
        if (hashCode != -833754015) {
            if (hashCode != -745093289) {
                if (hashCode != -88801443) {
                    if (hashCode == 1138247947 && currentApkType.equals("")) {
                        previewType = 3;
                    } else {
                        previewType = -1;
                    }
                } else if (currentApkType.equals("")) {
                    previewType = 1;
                } else {
                    previewType = -1;
                }
            } else if (currentApkType.equals("")) {
                previewType = 0;
            } else {
                previewType = -1;
            }
        } else if (currentApkType.equals("")) {
            previewType = 2;
        } else {
            previewType = -1;
        }
        switch (previewType) {
            case 0:
                fileName = id.contains("vip") ? skinList.get(index).getPreview_xx() + "_vip.png" : skinList.get(index).getPreview_xx() + ".png";
                break;
            case 1:
                fileName = id.contains("vip") ? skinList.get(index).getPreview_cz() + "_vip.png" : skinList.get(index).getPreview_cz() + ".png";
                break;
            case 2:
                fileName = id.contains("vip") ? skinList.get(index).getPreview_gz() + "_vip.png" : skinList.get(index).getPreview_gz() + ".png";
                break;
            case 3:
                fileName = id.contains("vip") ? skinList.get(index).getPreview_gjb() + "_vip.png" : skinList.get(index).getPreview_gjb() + ".png";
                break;
            default:
                break;
        }
        return "https://static.example/upload/pics/ott_v2/skin/" + defaultSkinId + "/" + fileName;
    }

    /**
     * signBtn is bound in initView and shown or hidden by handleSignShowList; userInfoLayout is
     * the info block re-margined in initView.
     */
    private ImageView signBtn;
    private RelativeLayout userInfoLayout;

    /**
     * Binds the sign-panel views and wires them. Clock-in signs the next day, the clock and
     * activity images open the popup in modes 1 and 0, and focusing any of them hides the shared
     * frame. Left and up from the images return to the sign tab.
     */
    private void initSignViews() {
        vipText = findViewById(R.id.sign_vip_text);
        clockDayImage = findViewById(R.id.sign_clock_day_image);
        clockImage = findViewById(R.id.sign_clock_image);
        activityImage = findViewById(R.id.sign_activity_image);
        dayOneText = findViewById(R.id.sign_day_one);
        dayTwoText = findViewById(R.id.sign_day_two);
        dayThreeText = findViewById(R.id.sign_day_three);
        clockDayText = findViewById(R.id.sign_clock_day_text);
        clockValidityText = findViewById(R.id.sign_clock_validity_text);
        clockSurplusText = findViewById(R.id.sign_clock_surplus_day_text);
        clockInImage = findViewById(R.id.sign_clock_in_image);

        clockInImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSignIn(apkType, "" + (signDay + 1));
            }
        });
        clockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignDialog(1);
            }
        });
        activityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignDialog(0);
            }
        });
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

        clockImage.setNextFocusLeftId(R.id.btn_user_fragment_new_v3_sign);
        clockImage.setNextFocusUpId(R.id.btn_user_fragment_new_v3_sign);
        activityImage.setNextFocusUpId(R.id.btn_user_fragment_new_v3_sign);
    }

    /**
     * Fetches the user's sign record for apkType on a worker thread and posts SIGN_STATUS_TAG.
     */
    private void requestSignStatus(final String apkType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.getSignList(apkType, session.getAuthority());
                handler.obtainMessage(SIGN_STATUS_TAG, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Fills the sign panel from the first record: signed days, validity range, VIP end, days
     * between start and end, and remaining days as three digits. If no record exists and paid days
     * remain, it signs day "1" automatically. It always marks the status as loaded, even on an
     * empty reply.
     */
    private void handleSignStatus(String result) {
        boolean hasSign = false;
        if (!"[]".equals(result) && !TextUtils.isEmpty(result) && !"null".equals(result)) {
            signEntityList = gson.fromJson(result, new TypeToken<List<SignEntity>>() {
            }.getType());
            if (signEntityList != null && signEntityList.size() > 0) {
                signEntity = signEntityList.get(0);
                if (signEntity != null) {
                    clockDayText.setText("" + signEntity.getSign_day());
                    clockValidityText.setText("打卡有效期：" + signEntity.getStarttime() + "" + signEntity.getEndtime() + "");
                    vipText.setText("VIP:" + signEntity.getEndtime());
                    clockSurplusText.setText("" + DateUtils.countDays(signEntity.getEndtime(), signEntity.getStarttime()));
                    signDay = signEntity.getSign_day();
                    // When today is signed, clock-in is disabled and unfocusable, and down-focus
                    // from the two images points at themselves so focus cannot land on the
                    // disabled button.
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
                    // More than 400 total days (remaining plus signed) selects the three-year
                    // badge; 400 or fewer selects the one-year badge.
                    if (signEntity.getRemnant_day() + signEntity.getSign_day() > 400) {
                        loadImage(clockDayImage, R.drawable.sign_three_year);
                    } else {
                        loadImage(clockDayImage, R.drawable.sign_one_year);
                    }
                    String dayStr;
                    // Zero-pads to three characters: 7 becomes "007" and 45 becomes "045", shown
                    // one digit per text view. Values of 100 or more are used as is, and only
                    // their first three characters are shown.
                    if (signEntity.getRemnant_day() < 100) {
                        if (signEntity.getRemnant_day() < 10) {
                            dayStr = "00" + signEntity.getRemnant_day();
                        } else {
                            dayStr = "0" + signEntity.getRemnant_day();
                        }
                    } else {
                        dayStr = "" + signEntity.getRemnant_day();
                    }
                    dayOneText.setText("" + dayStr.charAt(0));
                    dayTwoText.setText("" + dayStr.charAt(1));
                    dayThreeText.setText("" + dayStr.charAt(2));
                }
                hasSign = true;
            }
        }
        if (!hasSign && !noPaidDays) {
            sendSignIn(apkType, "1");
        }
        signStatusLoaded = true;
    }

    /**
     * Sends a sign-in for the given day on a worker thread and posts SIGN_IN_TAG.
     */
    private void sendSignIn(final String apkType, final String day) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.signIn(apkType, day, session.getAuthority());
                handler.obtainMessage(SIGN_IN_TAG, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Toasts the server message either way; code "0000" updates the panel locally with
     * updateSignDay instead of refetching.
     */
    private void handleSignIn(String result) {
        if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
            try {
                JSONObject jObject = new JSONObject(result);
                String code = jObject.getString("code");
                if (code.equals("0000")) {
                    updateSignDay();
                }
                Toast.makeText(mActivity, jObject.getString("msg"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies a successful sign-in locally: one fewer remaining day (46 becomes "045"), one more
     * signed day, clock-in disabled. Focus moves to the clock image first because the focused
     * clock-in button becomes unfocusable. Without a loaded record it refetches the status
     * instead.
     */
    private void updateSignDay() {
        if (signEntity != null) {
            signEntity.setRemnant_day(signEntity.getRemnant_day() - 1);
            String dayStrOne;
            if (signEntity.getRemnant_day() < 100) {
                if (signEntity.getRemnant_day() < 10) {
                    dayStrOne = "00" + signEntity.getRemnant_day();
                } else {
                    dayStrOne = "0" + signEntity.getRemnant_day();
                }
            } else {
                dayStrOne = "" + signEntity.getRemnant_day();
            }
            dayOneText.setText("" + dayStrOne.charAt(0));
            dayTwoText.setText("" + dayStrOne.charAt(1));
            dayThreeText.setText("" + dayStrOne.charAt(2));
            clockImage.requestFocus();
            clockInImage.setEnabled(false);
            clockInImage.setFocusable(false);
            signEntity.setSign_day(signEntity.getSign_day() + 1);
            clockDayText.setText("" + signEntity.getSign_day());
        } else {
            requestSignStatus(apkType);
        }
    }

    /**
     * Always marks a refresh as pending. If the page is visible it refetches user info now, and
     * setData then reloads the sign list; otherwise the next fetch, such as on resume, applies it.
     */
    public void requestRefresh() {
        if (isPageVisible) {
            // 立即刷新
            pendingRefresh = true;
            requestDicInfo();
        } else {
            pendingRefresh = true;
        }
    }

    /**
     * Opens the clock popup anchored to the account button, in mode 1 for the clock image and 0
     * for the activity image.
     */
    private void showSignDialog(int openType) {
        new ClockPopupWindow(mActivity, openType, session.getAuthority()).showAtLocation(accountBtn, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Broadcasts the "policy" action with visibility, type and skin id through PaymentManager so
     * listeners elsewhere can apply the new skin.
     */
    private void sendSkinPolicy(String skinId, int type) {
        if (intent != null) {
            this.intent.setAction("policy");
            this.intent.putExtra("visibility", true);
            this.intent.putExtra("type", type);
            this.intent.putExtra("skinId", skinId);
            PaymentManager.getInstance().sendBroadcast(getActivity(), this.intent);
        }
    }

    /**
     * Skins other than the default need remaining paid days and a package-name match.
     */
    public boolean isSkinAllowed() {
        return !noPaidDays && mActivity.getPackageName().endsWith("");
    }

    /**
     * Server logout runs on a worker thread and its result is ignored; the caller clears
     * "is_login" itself.
     */
    private void logout() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ApiClient.logout(session.getAuthority());
            }
        }).start();
    }

    /**
     * Dispatches background results to the fragment's handle methods by what-code, on the thread
     * that created it. The fragment is held by a WeakReference so queued messages do not keep it
     * alive; once it is collected, messages are dropped.
     */
    private static class UiHandler extends Handler {

        WeakReference<UserCenterFragment> fragmentRef;

        public UiHandler(UserCenterFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            UserCenterFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Every request posts a String or null as obj; unknown codes are ignored.
            String result = (String) message.obj;
            switch (message.what) {
                // 获取套餐价格
                case SET_PRICE_TAG:
                    fragment.handleSetPrice(result);
                    break;
                case PRODUCT_INFO_TAG:
                    fragment.showRecommendConfigs(result);
                    break;
                case ORDER_TAG:
                    fragment.handleOrderResponse(result);
                    break;
                case USER_ORDER_TAG:
                    fragment.parseOrderCode(result);
                    break;
                case CANCEL_MONTHLY_TAG:
                    fragment.handleCancelMonthly(result);
                    break;
                case FUN_LOGIN_TAG:
                    fragment.initFunLogin();
                    break;
                case DIC_INFO_TAG:
                    fragment.setData(result);
                    break;
                case CHANGE_CODE_TAG:
                    fragment.handleCodeIcon(result);
                    break;
                case SIGN_SHOW_TAG:
                    fragment.handleSignShowList(result);
                    break;
                case SIGN_STATUS_TAG:
                    fragment.handleSignStatus(result);
                    break;
                case SKIN_LIST_TAG:
                    fragment.handleSkinList(result);
                    break;
                case SIGN_IN_TAG:
                    fragment.handleSignIn(result);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reacts to the "hasFocuable" broadcast. The frame shows only when both flags are false;
     * otherwise it loses focus and is hidden. A missing "isFocus" extra counts as true, so a bare
     * broadcast hides the frame.
     */
    class FocusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                isFocus = intent.getBooleanExtra("isFocus", true);
                isChangeCodeFocus = intent.getBooleanExtra("isChangeCodeFocus", false);
                if (!isFocus && !isChangeCodeFocus) {
                    mainUpView.setVisibility(View.VISIBLE);
                } else {
                    mainUpView.clearFocus();
                    mainUpView.setVisibility(View.GONE);
                }
            }
        }
    }
}
