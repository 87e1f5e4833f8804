/*
 * Shows two priced packages loaded from the server, creates an order for the one the user clicks,
 * and hands that order to whichever payment path the channel string selects, ending on a success
 * or failure panel. Every network call runs on a background Thread or Timer and posts its raw
 * response to the main-thread handler under a message code, and the parsing and view changes
 * happen there. The order fields set in handleOrderResponse (orderId, orderCode, orderPrice,
 * productId, productName and the per-channel keys) are shared state read by the pay methods, and
 * those methods are reached only from that step or from callbacks it starts. Results come back
 * through SDK callbacks, through onActivityResult for launched payment screens, or by polling the
 * server every 2 s through pollTimer or every 5 s through queryOrderRunnable until a paid result
 * is seen.
 */
package com.priritro.payment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvezo.ott.pay.apppay.a_2;
import com.lanvezo.ott.pay.apppay.core.d;
import com.chinanetcenter.wspay.WsAccountInfoCallback;
import com.chinanetcenter.wspay.WsPayOrder;
import com.chinanetcenter.wspay.WsPayOrderCallback;
import com.chinanetcenter.wspay.WsPaySdk;
import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.obrilor.sdk.callback.FunLoginCallback2;
import com.obrilor.sdk.api.callback.PayStatusCallback;
import com.obrilor.sdk.account.AccountInfo;
import com.bumptech.glide.Glide;
import com.letv.tvos.intermodal.LeIntermodalSdk;
import com.letv.tvos.intermodal.login.listener.LeLoginCallback;
import com.letv.tvos.intermodal.login.model.UserInfo;
import com.letv.tvos.intermodal.pay.listener.OnLePayListener;
import com.priritro.payment.R;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.payment.pojo.DoMyTokenVo;
import com.priritro.payment.pojo.OttAd;
import com.priritro.payment.pojo.SetPriceRes;
import com.priritro.payment.pojo.SetPriceResVo;
import com.priritro.payment.util.DeviceUtil;
import com.priritro.payment.util.DialogUtils;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.payment.util.ScreenUtils;
import com.tvpay.sdk.TvPayClient;
import com.tvpay.sdk.TvPayOrder;
import com.ixvevio.pay.b_2;
import com.yunos.tv.apppaysdk.business.AppPaySDK;
import com.yunos.tv.apppaysdk.business.bean.BusinessError;
import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;
import com.yunos.tv.apppaysdk.business.listener.CreateOrderCallBack;
import com.yunos.tv.apppaysdk.business.parameters.CreateOrderParams;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tv.huan.huanpay4.HuanPayView;

/**
 * Implements a_2.a, whose three methods are left empty below; the activity itself is passed as the
 * last argument of the a_2 call in payBestv.
 */
public class PaymentEnglishActivity extends BaseActivity implements a_2.a {
    private String apkType = "";
    private String channelType = "";
    private String sessionId = "";
    /**
     * Filled in onCreate with Integer.valueOf on the "days" extra, so that extra must be a decimal
     * integer string; null or other text throws before the views are set up.
     */
    private Integer days = 0;
    private String orderFrom;
    private String entityId;
    /**
     * Sent with every createOrder call; selectApk and retrySelectApk force it to "0" for any
     * package id other than "v2_set_apk_1_1", so only that package keeps the value passed in by
     * the intent.
     */
    private String privilege = "0";
    private String cardCode = "";
    /**
     * Intent extra "number", -1 when absent; after the price list loads, 1 focuses the second
     * package and any other value focuses the first.
     */
    private int number;
    /**
     * Set by startObriLorLogin: 1 when the SDK already holds an account, so a later login success
     * goes straight to payObriLor; 2 when the choice dialog was shown, in which case login success
     * starts no payment.
     */
    private int loginType;
    /**
     * Cleared when an order response carries "unlogined" and set again by any other parsed
     * response; startChannelPay starts payBestv only while it is true.
     */
    private boolean loggedIn = true;
    /**
     * Set once handleNotifyResult sees result 1, which stops queryOrderRunnable from being posted
     * again.
     */
    private boolean paySucceeded = false;
    /**
     * Passed as the mode argument of WsPaySdk.init in handleOrderResponse.
     */
    private int RELEASE = 1;
    private int DEBUG = 0;
    private String gradeId = "";

    private String username;
    private String orderId;
    private String logsId;
    private String orderPrice;
    private String orderCode;
    private String productId;
    private String productName;
    private String packageName;

    private SetPriceResVo setPriceResVo;

    /**
     * Remembered by selectApk so the retry button on the failure panel orders the same package
     * again.
     */
    private String selectedApkId;

    private String shaFaNotifyUrl;
    private String xiaoMiAppId;
    private String huanWangAppPayKey;
    private String huanWangNotifyUrl;
    private String yunOsNotifyUrl;
    private String cooCaaAppCode;
    private String cooCaaNotifyUrl;
    private String leAppId;
    private String leAppKey;
    private String wangSuAppKey;

    private HuanPayView huanPayView;
    private boolean isReady = false;

    /**
     * Boxed Integer; in onActivityResult it is compared with an int requestCode, which unboxes it,
     * so == compares values.
     */
    private static final Integer REQUEST_CODE_DALSARIA = 1000;
    private static final Integer REQUEST_CODE_CASHPAY = 1001;
    /**
     * True only after the init callback reports success; onFailure sets it back to false and
     * starts initObriLor again.
     */
    private boolean obriLorReady = false;
    /**
     * Once true, every later FunTV order skips the login step and goes straight to payObriLor.
     */
    private boolean obriLorLoggedIn = false;
    private boolean obriLorDebug = false;
    private boolean leDebug = false;

    /**
     * Lets showPayFailed load the unfocused button images only the first time the failure panel is
     * built.
     */
    private boolean payFailShown = false;

    private ProgressDialog progressDialog;

    private LinearLayout bodyLayout;
    private LinearLayout failLayout;
    private LinearLayout successLayout;
    private ImageView apkImageOne;
    private ImageView apkImageTwo;
    private ImageView backgroundIv;
    private ImageView backIv;
    private RelativeLayout qrLayout;
    private ImageView qrImageView;
    private TextView qrAmountText;
    private TextView qrMoneyText;
    private TextView qrYuanText;
    private TextView qrNameText;
    private TextView qrMethodText;
    private ImageView payOverIv;
    private ImageView payFailBackIv;
    private ImageView loginIv;
    private ImageView registerIv;
    private LinearLayout successHintLayout;
    private TextView succeedHintText;

    private OttAd ottAd;
    /**
     * One Timer shared by startPayPolling and startOrderPolling: starting either cancels whatever
     * the other scheduled, and onDestroy cancels it.
     */
    private Timer pollTimer;
    private Timer timer;

    private int width, height;

    /**
     * 风行支付
     */
    private AccountInfo obriLorUser;
    /**
     * Singleton taken in initObriLor and used afterwards for the account lookup, login, pay and
     * notifyPayResult calls.
     */
    private com.obrilor.sdk.account.ConfigManager obriLorManager;

    private DoMyTokenVo doMyTokenVo;

    /**
     * Holds what the a_2 call in payBestv returns; non-null means polling was scheduled, and
     * handleNotifyResult later calls h on it with the parsed pay_type parts.
     */
    private d bestvPay;
    /**
     * Used only to post queryOrderRunnable with delays; the parsed network responses arrive
     * through handler instead.
     */
    private Handler mHandler = new Handler();
    /**
     * Time payBestv started the order; handleNotifyResult keeps polling only while less than 2
     * minutes have passed since it.
     */
    private long mStartTime = 0;

    private HashMap<String, Object> extraParams;

    /**
     * Created as a field while the activity is constructed on the main thread, so it runs
     * handleMessage on that thread's looper, which lets background threads hand their responses
     * here for view updates.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results can come back after the screen is gone; dropping them here keeps the
            // handlers below from touching views of a destroyed activity.
            if (isDestroyed()) {
                return;
            }
            // Codes used by the senders in this class: 1 price list, 2 and 22 order creation, 3
            // token, 6 QR code, 10000 order-status poll, 13 FunTV order poll, 15000 bestv result
            // poll; any other code is ignored.
            switch (msg.what) {

                case 3:
                    String result3 = (String) msg.obj;
                    handleDoMyToken(result3);
                    break;

                case 1:
                    String result = (String) msg.obj;
                    onPriceListLoaded(result);
                    break;
                case 2:
                    String result2 = (String) msg.obj;
                    // Codes 2 and 22 come from selectApk and retrySelectApk; both pass flag 1, so
                    // both go on to startChannelPay after parsing.
                    handleOrderResponse(result2, 1);
                    break;
                case 22:
                    String result22 = (String) msg.obj;
                    handleOrderResponse(result22, 1);
                    break;
                case 6:
                    String result6 = (String) msg.obj;
                    showQrCode(result6);
                    break;
                case 10000:
                    String result10000 = (String) msg.obj;
                    handleOrderPollResult(result10000);
                    break;
                case 13:
                    String result13 = (String) msg.obj;
                    handlePayResult(result13);
                    break;
                case 15000:
                    String result15000 = (String) msg.obj;
                    handleNotifyResult(result15000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_english);
        width = ScreenUtils.getScreenWidth(this);
        height = ScreenUtils.getScreenHeight(this);
        // apkType and channelType read from the intent here are replaced in initViews by the
        // values saved in preferences under "apk_type" and "channel_type".
        apkType = getIntent().getStringExtra("apkType");
        channelType = getIntent().getStringExtra("channelType");
        sessionId = getIntent().getStringExtra("JSESSIONID");
        packageName = getIntent().getStringExtra("packageName");
        // Throws NumberFormatException when the "days" extra is missing or not an integer, ending
        // onCreate before initViews runs.
        days = Integer.valueOf(getIntent().getStringExtra("days"));
        number = getIntent().getIntExtra("number", -1);
        orderFrom = getIntent().getStringExtra("orderFrom");
        entityId = getIntent().getStringExtra("entityId");
        cardCode = getIntent().getStringExtra("cardCode");
        privilege = getIntent().getStringExtra("privilege");
        gradeId = getIntent().getStringExtra("gradeId");
        // Must follow setContentView, since initViews looks up every view by id in that layout.
        initViews();
    }

    private void initViews() {
        backIv = (ImageView) findViewById(R.id.payment_english_back_iv);
        bodyLayout = (LinearLayout) findViewById(R.id.payment_english_boby_layout);
        successLayout = (LinearLayout) findViewById(R.id.payment_english_success_layout);
        failLayout = (LinearLayout) findViewById(R.id.payment_english_fail_layout);
        backgroundIv = (ImageView) findViewById(R.id.payment_english_bg_iv);
        qrImageView = (ImageView) findViewById(R.id.payment_english_qr_iv);
        qrLayout = (RelativeLayout) findViewById(R.id.payment_english_qr_rl);
        qrAmountText = (TextView) findViewById(R.id.tv_payment_english_qr_amount);
        qrMoneyText = (TextView) findViewById(R.id.payment_english_qr_money);
        qrYuanText = (TextView) findViewById(R.id.tv_payment_english_qr_yuan);
        qrNameText = (TextView) findViewById(R.id.payment_english_qr_name);
        qrMethodText = (TextView) findViewById(R.id.tv_payment_english_qr_method);

        bodyLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        // All five QR texts get the same density-scaled size from activityHelper using the w_24
        // dimension.
        qrAmountText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        qrMoneyText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        qrYuanText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        qrNameText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        qrMethodText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        // Preference values win over the intent extras, and an empty string is the default when
        // nothing was saved; channelType must not be null afterwards, because later code calls
        // contains on it.
        apkType = (String) PreferenceHelper.get(PaymentEnglishActivity.this, "apk_type", "");
        channelType = (String) PreferenceHelper.get(PaymentEnglishActivity.this, "channel_type", "");

        // Starting the SDK here gives obriLorReady time to turn true before the first FunTV order
        // reaches startObriLorLogin, which otherwise only re-initialises and does not log in.
        if ("FunTV".equals(channelType) && !obriLorReady) {
            initObriLor();
        }
        // The response is handled later in onPriceListLoaded on the main thread, which also builds
        // the two package buttons.
        loadPriceList();
    }

    /**
     * Needs setPriceResVo to hold at least two results; onPriceListLoaded checks that before
     * calling, and the click and focus listeners below read entries 0 and 1 again each time they
     * fire.
     */
    private void initPriceViews() {
        apkImageOne = (ImageView) findViewById(R.id.pay_english_iv_one);
        apkImageTwo = (ImageView) findViewById(R.id.pay_english_iv_two);

        // Both buttons start on the small picture; each focus listener below swaps in the big
        // picture on focus and restores the small one when focus leaves.
        Glide.with(PaymentEnglishActivity.this).load(setPriceResVo.getResult().get(0).getApk().getSetprice_apk_small_prcture()).into(apkImageOne);
        Glide.with(PaymentEnglishActivity.this).load(setPriceResVo.getResult().get(1).getApk().getSetprice_apk_small_prcture()).into(apkImageTwo);

        apkImageOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Glide.with(PaymentEnglishActivity.this).load(setPriceResVo.getResult().get(0).getApk().getSetprice_apk_big_prcture()).into(apkImageOne);
                } else {
                    Glide.with(PaymentEnglishActivity.this).load(setPriceResVo.getResult().get(0).getApk().getSetprice_apk_small_prcture()).into(apkImageOne);
                }
            }
        });

        apkImageTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Glide.with(PaymentEnglishActivity.this).load(setPriceResVo.getResult().get(1).getApk().getSetprice_apk_big_prcture()).into(apkImageTwo);
                } else {
                    Glide.with(PaymentEnglishActivity.this).load(setPriceResVo.getResult().get(1).getApk().getSetprice_apk_small_prcture()).into(apkImageTwo);
                }
            }
        });

        backIv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Glide.with(PaymentEnglishActivity.this).load(R.drawable.payment_english_back_true).into(backIv);
                } else {
                    Glide.with(PaymentEnglishActivity.this).load(R.drawable.payment_english_back_false).into(backIv);
                }
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Clicking starts order creation for this package; the QR amount and name texts are only
        // filled when the coin text is non-empty and the name is not the literal string "null",
        // otherwise they keep their previous values.
        apkImageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectApk(setPriceResVo.getResult().get(0).getApk().getId());
                if (!TextUtils.isEmpty(setPriceResVo.getResult().get(0).getApk().getCoin()) &&
                        !"null".equals(setPriceResVo.getResult().get(0).getApk().getSetprice_apk_name())) {
                    qrMoneyText.setText(setPriceResVo.getResult().get(0).getApk().getCoin());
                    qrNameText.setText(setPriceResVo.getResult().get(0).getApk().getSetprice_apk_name());
                }

            }
        });

        apkImageTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectApk(setPriceResVo.getResult().get(1).getApk().getId());
                if (!TextUtils.isEmpty(setPriceResVo.getResult().get(1).getApk().getCoin()) &&
                        !"null".equals(setPriceResVo.getResult().get(1).getApk().getSetprice_apk_name())) {
                    qrMoneyText.setText(setPriceResVo.getResult().get(1).getApk().getCoin());
                    qrNameText.setText(setPriceResVo.getResult().get(1).getApk().getSetprice_apk_name());
                }
            }
        });
    }

    /**
     * Runs the request on a new thread and posts the raw response as message 1; versionCode must
     * parse as an int or the thread throws and nothing is posted.
     */
    public void loadPriceList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String versionCode = DeviceUtil.getVersionCode(PaymentEnglishActivity.this);
                String result = PaymentApi.getSetPriceList(apkType, channelType, gradeId, "TV",
                        Integer.parseInt(versionCode));
                handler.sendMessage(handler.obtainMessage(1, result));
            }
        }).start();
    }

    /**
     * Empty responses and the literal "null" are ignored without any message; fewer than two
     * results, or any parse or access exception, shows the retry toast instead of building the
     * buttons.
     */
    private void onPriceListLoaded(String result) {
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            try {
                setPriceResVo = JsonUtil.fromJson(result, SetPriceResVo.class);
                if (setPriceResVo.getResult().size() < 2) {
                    Toast.makeText(PaymentEnglishActivity.this, "该页面暂时没有数据，请稍后重试!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The background is the first package's entity picture, resized to the screen size
                // measured in onCreate.
                Glide.with(PaymentEnglishActivity.this).load(setPriceResVo.getResult().get(0).getApk().getEntity_picture()).override(width, height).into(backgroundIv);
                initPriceViews();

                // number 0 and any value other than 1 both land on the first button, so only 1
                // moves the initial focus to the second.
                if (number == 0) {
                    apkImageOne.requestFocus();
                } else if(number == 1) {
                    apkImageTwo.requestFocus();
                } else {
                    apkImageOne.requestFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(PaymentEnglishActivity.this, "该页面暂时没有数据，请稍后重试!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Records the package, then creates the order off the main thread; the response comes back as
     * message 2 and is parsed by handleOrderResponse.
     */
    private void selectApk(final String apkId) {
        selectedApkId = apkId;
        // Only "v2_set_apk_1_1" keeps the incoming privilege; for any other id the field itself is
        // overwritten with "0", so a later click on that package also sends "0".
        if (!"v2_set_apk_1_1".equals(apkId)) {
            privilege = "0";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String orderResult = PaymentApi.createOrder(apkId, apkType, channelType,
                        orderFrom, privilege, entityId, sessionId);
                handler.sendMessage(handler.obtainMessage(2, orderResult));

            }
        }).start();
    }

    /**
     * Parses the createOrder response, stores the order fields and prepares the channel SDK, then
     * starts the channel payment when flag is 1; empty or literal "null" input does nothing.
     */
    private void handleOrderResponse(String orderResult, int flag) {
        if (!TextUtils.isEmpty(orderResult) && !TextUtils.equals("null", orderResult)) {
            try {
                JSONObject object = new JSONObject(orderResult);
                // An "unlogined" key marks the session as logged out and shows the login dialog;
                // no order fields are read in that case.
                if (object.has("unlogined")) {
                    loggedIn = false;
                    DialogUtils.showLoginDialog(this, "订单异常!", true);
                } else {
                    String code = object.getString("code");
                    loggedIn = true;
                    // Any code other than "0000" leaves the previous order fields in place and
                    // starts no payment.
                    if (TextUtils.equals("0000", code)) {
                        orderId = object.getString("orderId");
                        orderPrice = object.getString("orderPrice");
                        orderCode = object.getString("orderCode");
                        productId = object.getString("productId");
                        logsId = object.getString("logsID");
                        productName = object.getString("productName");
                        // Branches are tested in order with contains for some channels and exact
                        // matching for others, so a channel string containing both "ShaFa" and
                        // "XiaoMi" only takes the first branch here.
                        if (channelType.contains("ShaFa")) {
                            shaFaNotifyUrl = object.getString("shafa_notify_url");
                        } else if (TextUtils.equals("YunOS", channelType)) {
                            yunOsNotifyUrl = object.getString("yunos_notify_url");
                            // AppPaySDK.init runs before startChannelPay, so the SDK is set up
                            // before payYunOs creates its order.
                            initAlipay(object.getString("appKey"), object.getString("appSecret"));
                        } else if (channelType.contains("doMyBox")) {
                            // Payment for this channel continues in handleDoMyToken once the token
                            // arrives as message 3, and startChannelPay has no branch for it.
                            requestDoMyToken(orderId, packageName);
                        } else if (channelType.contains("3jidi") || "pashanhu".equals(channelType)
                                || "NewTV".equals(channelType)) {
                            // These channels pay by scanning: a progress dialog is shown until the
                            // QR code arrives as message 6, while polling starts right away on the
                            // same orderId.
                            showDialog();
                            requestQrCode(orderId);
                            startOrderPolling(orderId);
                        } else if (channelType.contains("XiaoMi")) {
                            xiaoMiAppId = object.getString("appId");
                        } else if (TextUtils.equals("HuanWang", channelType)) {
                            huanWangAppPayKey = object.getString("appPayKey");
                            huanWangNotifyUrl = object.getString("huanwang_notify_url");
                        } else if (TextUtils.equals("YueMe", channelType)) {

                        } else if (TextUtils.equals("FunTV", channelType)) {
                            // FunTV also has no branch in startChannelPay; payment is either
                            // started now or after the login callback finishes with loginType 1.
                            if (obriLorLoggedIn) {
                                payObriLor();
                            } else {
                                startObriLorLogin();
                            }
                        } else if (TextUtils.equals("LeTV", channelType)) {
                            leAppId = object.getString("le_appid");
                            leAppKey = object.getString("le_appkey");
                            // The SDK is initialised here with the keys from this response; login
                            // and payment follow in startChannelPay through loginLeTv.
                            LeIntermodalSdk.getInstance().setDebug(leDebug);
                            LeIntermodalSdk.getInstance().init(this, leAppId, leAppKey);
                        } else if (TextUtils.equals("bestv", channelType)) {

                        } else if (TextUtils.equals("CooCaaTV", channelType)) {
                            cooCaaAppCode = object.getString("appcode");
                            cooCaaNotifyUrl = object.getString("CooCaaTVNotifyUrl");
                        } else if (TextUtils.equals("WangSuTV", channelType)) {
                            wangSuAppKey = object.getString("appkey");
                            WsPaySdk.getInstance().init(this, RELEASE, wangSuAppKey);
                        }
                        // Each getString above throws JSONException when its key is missing; that
                        // is caught below, so startChannelPay is skipped for that response,
                        // although fields read before the missing key are already stored.
                        if (flag == 1) {
                            startChannelPay();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses separate if statements rather than else-if, so each matching test starts its own flow;
     * FunTV, doMyBox and the QR channels match none of them and are driven from
     * handleOrderResponse instead.
     */
    public void startChannelPay() {
        // "DalsaRia_YunOs" fails both tests here (it is not equal to "DalsaRia" and does not
        // contain "DalsaRia_2"), so it reaches only startDalsaRiaYunOsPay below.
        if (TextUtils.equals("DalsaRia", channelType) || channelType.contains("DalsaRia_2")) {
            startDalsaRiaPay();
        }
        if (channelType.contains("ShaFa")) {
            payIxveVio();
        }
        if (TextUtils.equals("YunOS", channelType)) {
            payYunOs();
        }
        if (channelType.contains("XiaoMi")) {
            payXiaoMi();
        }
        if (TextUtils.equals("HuanWang", channelType)) {
            payHuanWang();
        }
        if (TextUtils.equals("DalsaRia_YunOs", channelType)) {
            startDalsaRiaYunOsPay();
        }
        if (TextUtils.equals("LeTV", channelType)) {
            loginLeTv();
        }
        if (TextUtils.equals("bestv", channelType) && loggedIn) {
            payBestv();
        }
        if (TextUtils.equals("CooCaaTV", channelType)) {
            payCooCaa();
        }
        if (TextUtils.equals("WangSuTV", channelType)) {
            loginWangSu();
        }
    }

    /**
     * Like selectApk, but it leaves selectedApkId unchanged and posts its response as message 22.
     */
    private void retrySelectApk(final String apkId) {
        if (!"v2_set_apk_1_1".equals(apkId)) {
            privilege = "0";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String orderResult = PaymentApi.createOrder(apkId, apkType, channelType,
                        orderFrom, privilege, entityId, sessionId);
                handler.sendMessage(handler.obtainMessage(22, orderResult));

            }
        }).start();
    }

    /**
     * Empty: events arriving through these a_2.a methods trigger nothing here, so the bestv result
     * is taken only from server polling.
     */
    @Override
    public void bs(String message) {
    }

    @Override
    public void ej() {
    }

    @Override
    public void ek() {
    }

    /**
     * Payment starts only after a successful login; a failed login shows a toast and logs the
     * code, and the order stays unpaid.
     */
    private void loginWangSu() {
        WsPaySdk.getInstance().login(this, 0, new WsAccountInfoCallback() {
            @Override
            public void onSuccess(String s, String s1) {
                Log.i("TAG", "WangSuTVLogin:---登录成功：" + s + "/" + s1);
                payWangSu();
            }

            @Override
            public void onFail(int i, String s) {
                Toast.makeText(PaymentEnglishActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                Log.i("TAG", "WangSuTVLogin:---登录失败：" + i + "/" + s);
            }
        });
    }

    /**
     * orderPrice must parse as a float, otherwise Float.valueOf throws; one unit is sold and the
     * order is identified by orderCode.
     */
    private void payWangSu() {
        float price = Float.valueOf(orderPrice);
        WsPayOrder payOrder = new WsPayOrder();
        payOrder.setSellerOrderCode(orderCode);
        payOrder.setPrice(price);
        payOrder.setProName(productName);
        payOrder.setProNum(1);
        WsPaySdk.getInstance().pay(this, payOrder, new WsPayOrderCallback() {
            @Override
            public void onSuccess(String s) {
                Toast.makeText(PaymentEnglishActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                showPaySuccess(1);
            }

            @Override
            public void onFail(int i, String s) {
                Toast.makeText(PaymentEnglishActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                showPayFailed(0);
            }
        });
    }

    /**
     * Logs what AppPaySDK.init returns; the return value is not checked, so payYunOs runs even if
     * init reported a failure.
     */
    public void initAlipay(String appId, String appSecret) {
        Log.i("TAG", "alipay inIt:" + AppPaySDK.init(getApplication(), appId, appSecret));
    }

    public void payYunOs() {
        // The pattern has no grouping and up to 11 decimals and drops trailing zeros, so
        // orderPrice "12.5" becomes 12.5 × 100 = 1250.0 and is sent as "1250".
        DecimalFormat df2 = new DecimalFormat("###################.###########");
        String comboPrice = df2.format(Double.parseDouble(orderPrice) * 100);
        CreateOrderParams params = new CreateOrderParams();
        params.setBuyer("").setOrderNo(orderCode).setPrice(comboPrice)
                .setProductId(productId).setProductName(productName)
                .setCallbackUrl(yunOsNotifyUrl);
        // createOrderSuccess does nothing; the final outcome is taken from orderPayStatus, and
        // create or request failures go straight to the failure panel.
        AppPaySDK.getInstance().createOrder(params, new CreateOrderCallBack() {
            @Override
            public void createOrderSuccess(String s) {
            }

            @Override
            public void createOrderFailed(BusinessError businessError) {
                showPayFailed(0);
            }

            @Override
            public void orderPayStatus(OrderPayStatus orderPayStatus) {
                // Only "PAID" counts as success, while "PAY_FAILED" and "WAITING_FOR_PAY" both
                // show the failure panel; any other status leaves the screen unchanged.
                if ("PAID".equals(orderPayStatus.orderStatus)) {
                    // 支付成功
                    showPaySuccess(1);
                } else if ("PAY_FAILED".equals(orderPayStatus.orderStatus) ||
                        "WAITING_FOR_PAY".equals(orderPayStatus.orderStatus)) {
                    // 支付失败或等待支付
                    showPayFailed(0);
                }
            }

            @Override
            public void requestFailure(String s, Exception e) {
                showPayFailed(0);
            }
        });
    }

    /**
     * Shows the embedded HuanPayView and loads the order into it; while it is visible,
     * onBackPressed forwards the back key to the page rather than closing the activity.
     */
    public void payHuanWang() {
        huanPayView = (HuanPayView) findViewById(R.id.huanwang_pay_view);
        huanPayView.setVisibility(View.VISIBLE);
        tv.huan.huanpay4.been.PayInfo mParams = new tv.huan.huanpay4.been.PayInfo();
        mParams.appSerialNo = orderCode;
        mParams.appPayKey = huanWangAppPayKey;
        mParams.productName = productName;
        mParams.productCount = "1";
        DecimalFormat df2 = new DecimalFormat("###################.###########");
        // Same ×100 formatting as payYunOs, so "12.5" is sent as "1250".
        String comboPrice = df2.format(Double.parseDouble(orderPrice) * 100);
        mParams.productPrice = comboPrice;
        mParams.orderType = "rmb";
        mParams.noticeUrl = huanWangNotifyUrl;
        mParams.signType = "md5";
        mParams.validateType = "HUAN356";
        // Account and validation parameter are the same value, "HUAN" followed by the device id
        // from PaymentUtil.
        mParams.accountID = "HUAN" + PaymentUtil.getDeviceId(this);
        mParams.validateParam = "HUAN" + PaymentUtil.getDeviceId(this);
        mParams.termUnitNo = "";
        mParams.termUnitParam = "";
        huanPayView.load(this, mParams);
    }

    /**
     * The notify URL goes inside a JSON string in the extra info field, for example {"notify_url":
     * <cooCaaNotifyUrl>}.
     */
    public void payCooCaa() {
        Map<String, String> params = new HashMap<>();
        params.put("notify_url", cooCaaNotifyUrl);
        JSONObject jsonData = new JSONObject(params);
        String extraInfo = jsonData.toString();
        TvPayClient cooCaaPay = new TvPayClient(this);
        TvPayOrder mParams = new TvPayOrder();
        mParams.setAppCode(cooCaaAppCode);
        mParams.setOrderCode(orderCode);
        mParams.setProductName(productName);
        mParams.setProductSubName("");
        mParams.setProductType("虚拟");
        mParams.setExtraInfo(extraInfo);
        // Unlike the YunOS and HuanWang paths, the amount is passed as the parsed order price
        // without ×100 scaling.
        mParams.setAmount(Double.parseDouble(orderPrice));

        cooCaaPay.pay(mParams, new TvPayClient.PayCallback() {
            @Override
            public void onPayResult(int errorCode, String errorMsg, String sellerOrderCode, String coocaaOrderCode, double sellerOrderPrice, String coocaaAppcode, String coocaaTradeCode) {
                // Only errorCode 0 is success; 1 and any other value both show the failure panel.
                if (errorCode == 0) {
                    // 支付成功
                    showPaySuccess(1);
                } else if (errorCode == 1) {
                    // 支付失败
                    showPayFailed(0);
                } else {
                    // 支付失败
                    showPayFailed(0);
                }
            }
        });
    }

    /**
     * Opens DalsaRiaPayActivity for a result under REQUEST_CODE_DALSARIA; the outcome is read in
     * onActivityResult from the "back" extra, where 1 means success.
     */
    public void startDalsaRiaPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(PaymentEnglishActivity.this, DalsaRiaPayActivity.class);
                intent.putExtra("PID", productId);
                intent.putExtra("Pname", productName);
                intent.putExtra("Pprice", orderPrice);
                intent.putExtra("Pdesc", productName);
                // Pchannel is derived from channelType by PaymentUtil.getPayChannel, whereas
                // startDalsaRiaYunOsPay sends the fixed value "DBAL".
                intent.putExtra("Pchannel", PaymentUtil.getPayChannel(channelType));
                intent.putExtra("order", orderCode);
                intent.putExtra("extra", apkType);
                startActivityForResult(intent, REQUEST_CODE_DALSARIA);
            }
        }).start();
    }

    /**
     * Same screen and request code as startDalsaRiaPay, but the Intent class is set from the
     * application context and the channel value is fixed.
     */
    public void startDalsaRiaYunOsPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(PaymentEnglishActivity.this.getApplication(), DalsaRiaPayActivity.class);
                intent.putExtra("PID", productId);
                intent.putExtra("Pname", productName);
                intent.putExtra("Pprice", orderPrice);
                intent.putExtra("Pdesc", productName);
                intent.putExtra("Pchannel", "DBAL");
                intent.putExtra("order", orderCode);
                intent.putExtra("extra", apkType);
                startActivityForResult(intent, REQUEST_CODE_DALSARIA);
            }
        }).start();
    }

    /**
     * Builds an order with orderCode and apkType in a JSON extra, then calls b_2.init and b_2.a
     * with this order and a callback; the JSONException catch covers only the put calls.
     */
    public void payIxveVio() {
        try {
            com.ixvevio.pay.a_2 xmOrder = new com.ixvevio.pay.a_2();
            JSONObject extendData = new JSONObject();
            extendData.put("orderCode", orderCode);
            extendData.put("apkType", apkType);
            xmOrder.setExtra(extendData);
            xmOrder.setNotifyUrl(shaFaNotifyUrl);
            xmOrder.setName(productName);
            xmOrder.setQuantity(1);
            xmOrder.setPrice(Double.valueOf(orderPrice));
            b_2.init(PaymentEnglishActivity.this);
            b_2.a(xmOrder, new b_2.a() {
                @Override
                public void a(int errorType, com.ixvevio.pay.a_2 xmOrder) {
                    // Code 11 shows success and passes 11 as the result; -1, 1, 2 and 12 show the
                    // failure panel; any other code leaves the screen unchanged.
                    switch (errorType) {
                        case -1:
                            showPayFailed(1);
                            break;
                        case 1:
                            showPayFailed(1);
                            break;
                        case 2:
                            showPayFailed(1);
                            break;
                        case 11:
                            showPaySuccess(11);
                            break;
                        case 12:
                            showPayFailed(1);
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Grows a focused view to 1.5 times its size and shrinks it back when focus leaves, each over
     * 100 ms.
     */
    private class FocusScaleListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean focused) {
            if (focused) {
                view.startAnimation(createScaleAnimation(1f, 1.5f, 100));
            } else {
                view.startAnimation(createScaleAnimation(1.5f, 1f, 100));
            }
        }
    }

    /**
     * Scales from s to e on both axes around the view's centre (pivot 0.5, 0.5 of its own size)
     * for dur milliseconds; setFillAfter keeps the end scale after the animation stops.
     */
    public static Animation createScaleAnimation(float s, float e, int dur) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(s, e, s, e, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(dur);
        return scaleAnimation;
    }

    /**
     * packageName must not be null; its dots become underscores before sending, so
     * "com.example.app" is sent as "com_example_app", and the response is posted as message 3.
     */
    public void requestDoMyToken(final String orderId, final String packageName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.getDoMyToken(orderId, apkType, packageName.replace(".", "_"));
                handler.sendMessage(handler.obtainMessage(3, result));
            }
        }).start();
    }

    /**
     * Sets up the FunTV SDK; success only sets obriLorReady, while failure clears it and calls
     * initObriLor again on the UI thread, so failures keep retrying with no limit.
     */
    private void initObriLor() {
        obriLorManager = com.obrilor.sdk.account.ConfigManager.getInstance();
        obriLorManager.setDebug(obriLorDebug);
        obriLorManager.init(getApplicationContext(), new com.obrilor.sdk.callback.FunLoginCallback() {
            @Override
            public void onSuccess(String successMsg) {
                obriLorReady = true;
                PaymentEnglishActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                obriLorReady = false;
                PaymentEnglishActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initObriLor();
                    }
                });
            }
        });
    }

    /**
     * An empty token response is ignored; otherwise the parsed DoMyTokenVo goes straight to
     * launchCashPay.
     */
    public void handleDoMyToken(String doMyToken) {
        if (!TextUtils.isEmpty(doMyToken)) {
            doMyTokenVo = JsonUtil.fromJson(doMyToken, DoMyTokenVo.class);
            launchCashPay();
        }
    }

    /**
     * Starts the activity that handles the "com.hiveview.pay.cashpay" action, passing the token
     * fields; onActivityResult reads "payCashResult" for REQUEST_CODE_CASHPAY. Nothing happens
     * when the token could not be parsed into an object.
     */
    public void launchCashPay() {
        if (doMyTokenVo != null) {
            Intent accountCenterIntent = new Intent();
            accountCenterIntent.setAction("com.hiveview.pay.cashpay");
            accountCenterIntent.addCategory(Intent.CATEGORY_DEFAULT);

            accountCenterIntent.putExtra("cashAmt", doMyTokenVo.getCashAmt());
            accountCenterIntent.putExtra("productName", doMyTokenVo.getProductName());
            accountCenterIntent.putExtra("chargingName", doMyTokenVo.getChargingName());
            accountCenterIntent.putExtra("chargingDuration", doMyTokenVo.getChargingDuration());

            accountCenterIntent.putExtra("partnerId", doMyTokenVo.getPartnerId());
            accountCenterIntent.putExtra("token", doMyTokenVo.getToken());
            accountCenterIntent.putExtra("packageName", doMyTokenVo.getPackageName());
            accountCenterIntent.putExtra("appendAttr", doMyTokenVo.getAppendAttr());
            startActivityForResult(accountCenterIntent, REQUEST_CODE_CASHPAY);
        }
    }

    /**
     * When manager.Vx() returns false, only a toast is shown and no order is sent.
     */
    public void payXiaoMi() {
        com.xiaomi.a.b.a.d.b manager = com.xiaomi.a.b.a.d.b.hP(PaymentEnglishActivity.this);
        if (manager.Vx()) {
            manager.bP(false);
            DecimalFormat df2 = new DecimalFormat("###################.###########");
            // Long.parseLong needs the formatted value to be whole: "12.5" gives "1250" and
            // parses, but a price with more than two decimals such as "0.005" gives "0.5" and
            // throws; xiaoMiAppId must also be numeric.
            String comboPrice = df2.format(Double.parseDouble(orderPrice) * 100);
            Long priceFen = Long.parseLong(comboPrice);
            String description = productName + "：示例课堂";
            // The callback method a shows success with code 1, and onError passes the response
            // code on to showPayFailed.
            manager.b(Long.valueOf(xiaoMiAppId), orderCode, productName, priceFen, description, apkType, new com.xiaomi.a.b.a.d.a() {
                @Override
                public void a(com.xiaomi.a.b.a.c.a payResultCodeWithExtra) {
                    showPaySuccess(1);
                }

                @Override
                public void onError(int responseCode, String paymentDesc) {
                    showPayFailed(responseCode);
                }
            });
        } else {
            Toast.makeText(this, "电视/系统版本不支持,请升级系统", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If the SDK is not ready this call only restarts init and logs nobody in, so the user has to
     * order again once it is ready.
     */
    public void startObriLorLogin() {
        if (!obriLorReady) {
            initObriLor();
        } else {
            obriLorUser = obriLorManager.getAccountInfo();
            // With no stored account, a dialog offers two login buttons and loginType 2 means a
            // successful login starts no payment; with a stored account, login runs at once and
            // loginType 1 makes the success callback call payObriLor.
            if (obriLorUser == null) {
                loginType = 2;
                new AlertDialog.Builder(PaymentEnglishActivity.this).setTitle("登录选择")
                        .setMessage("请选择登录方式，以便订购课程套餐")
                        .setNeutralButton("游客登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                obriLorManager.login(obriLorLoginListener);
                            }
                        })
                        .setNegativeButton("风行登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                obriLorManager.loginWithAccount(obriLorUser, obriLorLoginListener, false);
                            }
                        }).create().show();

            } else {
                loginType = 1;
                // Account type 1 logs in with the stored account and true as the last argument;
                // any other type uses the plain login call.
                if (obriLorUser.getType() == 1) {
                    obriLorManager.loginWithAccount(obriLorUser, obriLorLoginListener, true);
                } else {
                    obriLorManager.login(obriLorLoginListener);
                }
            }
        }
    }

    //风行登录回调
    private FunLoginCallback2 obriLorLoginListener = new FunLoginCallback2() {


        @Override
        public void onLoginSuccess(final com.obrilor.sdk.account.FunLoginListener funUserInfo) {
            String log = "funUserName="
                    + funUserInfo.getFunUserId()
                    + ", funUserType="
                    + funUserInfo.getFunUserType()
                    + ", gameLoginId=" + funUserInfo.getGameLoginId()
                    + ", gamePwd=" + funUserInfo.getGameToken();
            // Set before switching threads, so a second order can skip login even if the UI
            // runnable has not run yet.
            obriLorLoggedIn = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The login is reported to the server first, then payment starts only when
                    // loginType is 1; with loginType 2 the user has to order again to pay.
                    reportObriLorLogin(funUserInfo.getGameLoginId(), funUserInfo.getGameToken(), funUserInfo.getFunUserId());
                    if (loginType == 1) {
                        payObriLor();
                    } else if (loginType == 2) {

                    }
                }
            });
        }

        @Override
        public void onLoginFailure(int i, String s) {
            // A failed login restarts SDK init rather than retrying the login itself.
            PaymentEnglishActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initObriLor();
                }
            });
        }

        @Override
        public void onStateChanged(int errorCode) {
            PaymentEnglishActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    //风行支付回调
    private PayStatusCallback obriLorPayListener = new PayStatusCallback() {
        @Override
        public void notifyStatus(String s) {
            PaymentEnglishActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startPayPolling();
                }
            });
        }

        @Override
        public void reportError(int i, String s) {
            PaymentEnglishActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void reportCancel(int i) {
            PaymentEnglishActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * When the SDK is not ready, init restarts and the login is not saved; otherwise the three
     * values and sessionId are sent on a new thread and the response is ignored.
     */
    public void reportObriLorLogin(final String gameLoginId, final String gamePwd, final String funUserName) {
        if (!obriLorReady) {
            initObriLor();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PaymentApi.saveFunLogin(gameLoginId, gamePwd, funUserName, sessionId);
                }
            }).start();
        }
    }

    /**
     * Does nothing when the SDK returns no account; otherwise the order goes to the SDK under the
     * account's name with quantity 1 and fixed "serverId" and "serverName" values.
     */
    private void payObriLor() {
        obriLorUser = obriLorManager.getAccountInfo();
        if (obriLorUser != null) {
            com.obrilor.sdk.api.Account funOrderInfo = new com.obrilor.sdk.api.Account(
                    obriLorUser.getAccountName(),
                    orderCode,
                    "1",
                    orderPrice,
                    productName,
                    productId,
                    1,
                    "serverId",
                    "serverName");
            obriLorManager.pay(funOrderInfo, obriLorPayListener);
        }
    }

    /**
     * Replaces any running poll and queries the server at once and then every 2 s on the Timer
     * thread; each response is posted as message 13 to handlePayResult.
     */
    public void startPayPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String result = PaymentApi.queryFunOrder(packageName, orderCode);
                handler.sendMessage(handler.obtainMessage(13, result));
            }
        }, 0, 2000);
    }

    /**
     * "0000" reports success to the SDK, stops polling and shows success; "10001" means not yet
     * paid, so polling continues; "10002" reports failure, shows the failure panel and then goes
     * back; other codes and parse errors keep the polling running.
     */
    public void handlePayResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("result")) {
                    String resultCode = json.getString("result");
                    if ("0000".equals(resultCode)) {
                        Log.i("TAG", "支付成功");
                        obriLorManager.notifyPayResult(true);
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer = null;
                        }
                        showPaySuccess(1);
                    } else if ("10001".equals(resultCode)) {
                        Log.i("TAG", "未支付（待支付，支付中）");
                    } else if ("10002".equals(resultCode)) {
                        obriLorManager.notifyPayResult(false);
                        showPayFailed(0);
                        // onBackPressed runs after the failure panel is shown; unless the QR panel
                        // is visible or the channel is HuanWang, it does the default back action.
                        onBackPressed();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the SDK set up in handleOrderResponse; payment starts only after login succeeds, and a
     * failed login shows the code and message in a toast.
     */
    public void loginLeTv() {
        LeIntermodalSdk.getInstance().login(this, new LeLoginCallback() {
            @Override
            public void onLeLoginSuccess(UserInfo userInfo) {
                Log.i("TAG", "letvLogin:---登录成功");
                payLeTv();
            }

            @Override
            public void onLeLoginFailure(int i, String errDesc) {
                Toast.makeText(PaymentEnglishActivity.this, "登录失败" + i + "/" + errDesc, Toast.LENGTH_SHORT).show();
                Log.i("TAG", "letvLogin:---登录失败：" + i + "/" + errDesc);
            }
        });
    }

    public void payLeTv() {
        // apkType is passed along with the order code; success shows the success panel with code 1
        // and failure the failure panel with code 0.
        LeIntermodalSdk.getInstance().payCp(this, productId, productName, orderPrice, orderCode, apkType, new OnLePayListener() {
            @Override
            public void onLePaySuccess() {
                Toast.makeText(PaymentEnglishActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                Log.i("TAG", "letvPay:---支付成功");
                showPaySuccess(1);
            }

            @Override
            public void onLePayFailure(int i, String errDesc) {
                Toast.makeText(PaymentEnglishActivity.this, "支付失败：" + i + "/" + errDesc, Toast.LENGTH_SHORT).show();
                Log.i("TAG", "letvPay:--支付失败：" + i + "/" + errDesc);
                showPayFailed(0);
            }
        });
    }

    /**
     * new BigDecimal(d) holds the double's exact value, which is then rounded half up: 19.9 × 100
     * is 1989.9999999999998 as a double and becomes 1990; values beyond the int range make
     * Integer.parseInt throw.
     */
    public static int toFen(double d) {
        int number = Integer.parseInt(new BigDecimal(d).setScale(0,
                BigDecimal.ROUND_HALF_UP).toString());
        return number;
    }

    public void payBestv() {
        // orderPrice must parse as a double; "19.9" becomes 1990.
        int amount = toFen(Double.valueOf(orderPrice) * 100);
        try {
            // Any exception from this call clears bestvPay and shows a failure toast, and then no
            // polling is scheduled.
            bestvPay = a_2.aq(getApplicationContext()).a(orderCode, String.valueOf(amount), productName, "", this);
        } catch (Exception e) {
            e.printStackTrace();
            bestvPay = null;
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
        if (bestvPay != null) {
            // Removing pending callbacks first means a second payBestv call restarts the timing
            // with one pending query rather than two; the first check runs 10 s after the start.
            mHandler.removeCallbacks(queryOrderRunnable);
            mStartTime = System.currentTimeMillis();
            mHandler.postDelayed(queryOrderRunnable, 10 * 1000);
        }
    }

    /**
     * Runs on the main thread through mHandler but performs the query on a new thread, posting the
     * response as message 15000 to handleNotifyResult.
     */
    private Runnable queryOrderRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = PaymentApi.queryBestvPayResult(orderId, sessionId);
                    handler.sendMessage(handler.obtainMessage(15000, result));
                }
            }).start();
        }
    };

    /**
     * Decides from one bestv poll response whether the order is paid, and reposts
     * queryOrderRunnable otherwise.
     */
    private void handleNotifyResult(String result) {
        JSONObject res = null;
        try {
            if (result != null && !result.isEmpty()) {
                res = new JSONObject(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (res != null && res.optInt("result") == 1) {
            System.out.println("通知支付成功了");
            paySucceeded = true;
            // pay_type is expected to look like "prefix_machine#card": splitting on "_" and taking
            // element 1, then splitting on "#", gives machineName "machine" and cardCode "card".
            String[] messages = res.optString("pay_type").split("_");
            messages = messages[1].split("#");
            String machineName = messages[0];
            // This local cardCode shadows the field of the same name for the rest of the method.
            String cardCode = messages[1];
            bestvPay.h(cardCode, orderCode, machineName);
            finish();
        }

        // Unpaid responses, empty responses and unreadable responses are all retried every 5 s
        // until 2 minutes have passed since mStartTime; with a start at 0 s the first query runs
        // at 10 s and the last is posted while under 120 s.
        if (!paySucceeded && System.currentTimeMillis() - mStartTime < 2 * 60 * 1000) {
            mHandler.postDelayed(queryOrderRunnable, 5 * 1000);
        } else if (res != null && res.optInt("result") == 1) {
            System.out.println("订单已支付");
        } else {
            System.out.println("订单2分钟可能未支付");
        }

    }

    /**
     * Requests the QR code for the order on a new thread and posts the response as message 6 to
     * showQrCode.
     */
    public void requestQrCode(final String orderId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.getQrCode(orderId, apkType, channelType, sessionId);
                handler.sendMessage(handler.obtainMessage(6, result));
            }
        }).start();
    }

    public void showQrCode(String result) {
        // The progress dialog is dismissed even when the response is empty or unreadable, and in
        // those cases the QR panel stays hidden.
        dismissDialog();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject indexOne = new JSONObject(result);
                // Needs an "oneqr_code_url" key; without it getString throws and the panel is not
                // shown.
                Glide.with(PaymentEnglishActivity.this).load(indexOne.getString("oneqr_code_url")).skipMemoryCache(false).into(qrImageView);
                qrLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any running poll and queries the order status right away and then every 2 s;
     * responses are posted as message 10000 to handleOrderPollResult.
     */
    public void startOrderPolling(final String orderId) {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String result = PaymentApi.queryOrderStatus(orderId, sessionId);
                handler.sendMessage(handler.obtainMessage(10000, result));
            }
        }, 0, 2000);
    }

    /**
     * result 1 stops polling and shows success; for channel "YunOS" any other code shows the
     * failure panel, and for other channels polling simply continues.
     */
    public void handleOrderPollResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject tempResult = new JSONObject(result);
                if (tempResult.has("result")) {
                    int resultCode = tempResult.getInt("result");
                    if (resultCode == 1) {
                        Log.i("TAG", "支付成功");
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer = null;
                        }
                        showPaySuccess(1);
                    } else if ("YunOS".equals(channelType)) {
                        showPayFailed(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the failure panel: the retry and back buttons swap between the large (w_200 × h_120)
     * and small (w_160 × h_80) sizes and their true/false images as focus moves, and the retry
     * button starts focused.
     */
    private void showPayFailed(Integer errorType) {
        payOverIv = (ImageView) findViewById(R.id.iv_payment_english_pay_over_payment);
        payFailBackIv = (ImageView) findViewById(R.id.iv_payment_english_pay_fail_back);
        // Unfocused images are loaded only on the first call; later calls keep whatever image the
        // buttons already show.
        if (!payFailShown) {
            Glide.with(PaymentEnglishActivity.this).load(R.drawable.payment_english_over_false).into(payOverIv);
            Glide.with(PaymentEnglishActivity.this).load(R.drawable.payment_english_out_false).into(payFailBackIv);
        }
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_200),
                (int) getResources().getDimension(R.dimen.h_120));
        layoutParams1.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_160),
                (int) getResources().getDimension(R.dimen.h_80));
        layoutParams2.gravity = Gravity.CENTER;
        payOverIv.setLayoutParams(layoutParams1);
        payFailBackIv.setLayoutParams(layoutParams2);

        payOverIv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    payOverIv.setLayoutParams(layoutParams1);
                    Glide.with(PaymentEnglishActivity.this).load(R.drawable.payment_english_over_true).into(payOverIv);
                } else {
                    payOverIv.setLayoutParams(layoutParams2);
                    Glide.with(PaymentEnglishActivity.this).load(R.drawable.payment_english_over_false).into(payOverIv);
                }
            }
        });

        payFailBackIv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    payFailBackIv.setLayoutParams(layoutParams1);
                    Glide.with(PaymentEnglishActivity.this).load(R.drawable.payment_english_out_true).into(payFailBackIv);
                } else {
                    payFailBackIv.setLayoutParams(layoutParams2);
                    Glide.with(PaymentEnglishActivity.this).load(R.drawable.payment_english_out_false).into(payFailBackIv);
                }
            }
        });

        bodyLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        payOverIv.requestFocus();
        // Back from the failure panel returns to the package list and focuses the first package,
        // whichever one was ordered before.
        payFailBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bodyLayout.setVisibility(View.VISIBLE);
                apkImageOne.requestFocus();
                failLayout.setVisibility(View.GONE);
            }
        });
        payOverIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry calls selectApk again, which creates a new order for the same package
                // rather than reusing the previous one.
                selectApk(selectedApkId);
            }
        });
        payFailShown = true;
    }

    /**
     * Builds the success panel with login and register buttons that grow and swap images on focus
     * like the failure buttons; resultCode is what the activity returns through setResult when
     * either button is clicked.
     */
    private void showPaySuccess(Integer resultCode) {
        loginIv = (ImageView) findViewById(R.id.iv_payment_english_login);
        registerIv = (ImageView) findViewById(R.id.iv_payment_english_register);
        succeedHintText = (TextView) findViewById(R.id.tv_payment_activity_pay_succeed_hint2);
        succeedHintText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        Glide.with(PaymentEnglishActivity.this).load(R.drawable.payment_english_login_false).into(loginIv);
        Glide.with(PaymentEnglishActivity.this).load(R.drawable.payment_english_register_false).into(registerIv);
        final LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_200),
                (int) getResources().getDimension(R.dimen.h_120));
        layoutParams1.gravity = Gravity.CENTER;
        final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_160),
                (int) getResources().getDimension(R.dimen.h_80));
        layoutParams2.gravity = Gravity.CENTER;
        loginIv.setLayoutParams(layoutParams1);
        registerIv.setLayoutParams(layoutParams2);

        loginIv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Glide.with(PaymentEnglishActivity.this).load(R.drawable.payment_english_login_true).into(loginIv);
                    loginIv.setLayoutParams(layoutParams1);
                } else {
                    Glide.with(PaymentEnglishActivity.this).load(R.drawable.payment_english_login_false).into(loginIv);
                    loginIv.setLayoutParams(layoutParams2);
                }
            }
        });

        registerIv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Glide.with(PaymentEnglishActivity.this).load(R.drawable.payment_english_register_true).into(registerIv);
                    registerIv.setLayoutParams(layoutParams1);
                } else {
                    Glide.with(PaymentEnglishActivity.this).load(R.drawable.payment_english_register_false).into(registerIv);
                    registerIv.setLayoutParams(layoutParams2);
                }
            }
        });

        successHintLayout = (LinearLayout) findViewById(R.id.payment_english_success_linearlayout);
        // Hides the QR, failure and package panels so that only the success panel is on screen,
        // whichever path reported success.
        qrLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        bodyLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        loginIv.requestFocus();

        // The extra hint is visible only when no phone number is stored; otherwise it is made
        // INVISIBLE, so it still takes up its space.
        String userName = (String) PreferenceHelper.get(PaymentEnglishActivity.this, "phoneNumber", "");
        if (TextUtils.isEmpty(userName)) {
            successHintLayout.setVisibility(View.VISIBLE);
        } else {
            successHintLayout.setVisibility(View.INVISIBLE);
        }

        loginIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaymentEnglishActivity.this, UserLoginActivity2.class);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", sessionId);
                PaymentEnglishActivity.this.startActivity(intent);
                // setResult is called before finish so the caller receives resultCode, for example
                // 11 from the code-11 path in payIxveVio.
                PaymentEnglishActivity.this.setResult(resultCode);
                PaymentEnglishActivity.this.finish();
            }
        });

        registerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaymentEnglishActivity.this, UserRegisterActivity2.class);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", sessionId);
                PaymentEnglishActivity.this.startActivity(intent);
                PaymentEnglishActivity.this.setResult(resultCode);
                PaymentEnglishActivity.this.finish();
            }
        });
    }

    /**
     * Creates the cancelable progress dialog once and reuses it, and does not show it while the
     * activity is finishing.
     */
    @Override
    public void showDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(PaymentEnglishActivity.this);
            progressDialog.setMessage(getString(R.string.request_data));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Back closes the QR panel first if it is open; for HuanWang a visible pay view gets the key
     * through its page's onKeyBack() JavaScript function instead of closing the screen; every
     * other case uses the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (qrLayout.getVisibility() == View.VISIBLE) {
            qrLayout.setVisibility(View.GONE);
        } else if ("HuanWang".equals(channelType)) {
            if (huanPayView != null) {
                if (huanPayView.getVisibility() == View.VISIBLE) {
                    huanPayView.loadUrl("javascript:onKeyBack()");
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops whichever poll is running and drops the pending bestv query so that no new queries
        // start after the screen is destroyed.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        mHandler.removeCallbacks(queryOrderRunnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The LeTV SDK gets every result first, whatever the request code, before the codes below
        // are checked.
        if (TextUtils.equals("LeTV", channelType)) {
            LeIntermodalSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // For the DalsaRia screens, only RESULT_OK is handled, and data must then carry extras
        // with an int "back": 1 shows success, and any other value is passed to showPayFailed.
        if (requestCode == REQUEST_CODE_DALSARIA && resultCode == Activity.RESULT_OK) {
            Bundle b = data.getExtras();
            int errorType = b.getInt("back");
            if (errorType == 1) {
                showPaySuccess(errorType);
            } else {
                showPayFailed(errorType);
            }
        } else if (requestCode == REQUEST_CODE_CASHPAY && data != null) {
            String payResult = data.getStringExtra("payCashResult");
            if (!TextUtils.isEmpty(payResult)) {
                try {
                    JSONObject object = new JSONObject(payResult);
                    if (object.has("code")) {
                        // Only "N000000" counts as paid; other codes and a missing "code" key show
                        // the failure panel, while an empty result string or unparseable JSON
                        // leaves the screen unchanged.
                        if (object.getString("code").equals("N000000")) {
                            showPaySuccess(1);
                        } else {
                            showPayFailed(0);
                        }
                    } else {
                        showPayFailed(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
