/*
 * Runs a payment screen for a TV app. It fetches a list of priced products, shows the first three
 * as focusable tiles, creates a server order for the tile the user clicks, and hands that order to
 * one of many payment SDKs or to a QR-code flow chosen by the channelType extra. Network calls run
 * on plain background threads or Timer threads and post their raw reply strings to the main-thread
 * handler, whose message codes send each reply to its handle method. Order fields such as
 * orderCode, orderPrice and productName are filled by handleOrderResponse and read by every pay
 * method afterwards, so no pay method may run before an order reply has been parsed. SDK
 * callbacks, activity results and polls that reach a final outcome end in onPaySuccess or
 * onPayFail, which swap the product layout for the success or failure layout.
 */
package com.priritro.payment.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanvezo.ott.pay.apppay.core.d;
import com.chinanetcenter.wspay.WsAccountInfoCallback;
import com.chinanetcenter.wspay.WsPayOrder;
import com.chinanetcenter.wspay.WsPayOrderCallback;
import com.chinanetcenter.wspay.WsPaySdk;
import com.obrilor.sdk.callback.FunLoginCallback2;
import com.obrilor.sdk.api.callback.PayStatusCallback;
import com.obrilor.sdk.account.AccountInfo;
import com.letv.tvos.intermodal.LeIntermodalSdk;
import com.letv.tvos.intermodal.login.listener.LeLoginCallback;
import com.letv.tvos.intermodal.login.model.UserInfo;
import com.letv.tvos.intermodal.pay.listener.LePayListener;
import com.priritro.payment.R;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.payment.pojo.DoMyTokenVo;
import com.priritro.payment.pojo.OttAd;
import com.priritro.payment.pojo.SetPriceResVo;
import com.priritro.payment.util.DeviceUtil;
import com.priritro.payment.util.DialogUtils;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.payment.util.ScreenUtils;
import com.ixvevio.pay.b_2;
import com.yunos.tv.apppaysdk.business.AppPaySDK;
import com.yunos.tv.apppaysdk.business.bean.BusinessError;
import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;
import com.yunos.tv.apppaysdk.business.listener.CreateOrderCallBack;
import com.yunos.tv.apppaysdk.business.parameters.CreateOrderParams;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tv.huan.huanpay4.HuanPayView;
import tv.huan.huanpay4.been.PayInfo;

/**
 * The interface's three methods are overridden with empty bodies at the end of the class, and the
 * activity itself is passed as the last argument when bestvPay creates bestvPayManager.
 */
public class PaymentGjb_V2_Activity extends BaseActivity implements com.lanvezo.ott.pay.apppay.a_2.a {

    /**
     * Screen size in pixels, read in onCreate and used to resize the background picture so it
     * fills the display.
     */
    private int width;                                                                                   //屏幕宽
    private int screenHeight;                                                                            //屏幕高
    /**
     * Index 0, 1 or 2 picks which tile takes focus first in bindSetPriceItems; any other value
     * falls back to the first tile.
     */
    private int number;                                                                                  //用户跳转的对应item
    private String orderFrom;                                                                            //用户跳转的来源引用
    private HashMap<String,Object> extraParams;

    private String apkType = "";
    private String channelType = "";
    private String sessionId = "";
    private Integer days = 0;

    private String entityId;
    private String orderId;                                                                              //订单ID
    /**
     * Price string exactly as returned by the order reply; each pay method parses it itself, as a
     * float, a double or a scaled cent amount.
     */
    private String orderPrice;                                                                           //订单金额
    /**
     * Merchant order number passed to every SDK and used by the order-query poll in
     * startPollingOrder.
     */
    private String orderCode;                                                                            //订单号
    private String productId;                                                                                        //产品ID
    private String packageName;
    private String productName;
    private String logsId;                                                                                           //日志记录ID
    private String appCode;
    private String xiaomiAppId;
    private String uCode;
    private String cardCode="";
    private String privilege="";
    /**
     * Parsed price list; bindSetPriceItems and every tile listener index its result list at 0, 1
     * and 2, so it must hold at least three entries.
     */
    private SetPriceResVo setPriceResult;
    /**
     * Last token reply from requestChannelOrder; it is kept across replies, so an empty later
     * reply leaves the previous value in place for launchHiveviewCashPay.
     */
    private DoMyTokenVo cashTokenInfo;

    private Timer orderTimer;
    /**
     * Shared by startPollingOrder and startPollingQr, which both schedule on this one Timer, so a
     * single cancel stops every poll task; it is set back to null after cancel because a cancelled
     * Timer cannot accept new tasks, and the next poll then creates a fresh one.
     */
    private Timer pollTimer;                            //轮询订单支付状态的定时任务
    private HuanPayView huanPayView;                    //幻网支付

    /**
     * Remembered so the retry button in showPayFail can create a new order for the same product.
     */
    private String selectedProductId;       //用户选择的购买产品Id

    private String username;

    private ImageView failBackBtn;
    private ImageView failAgainBtn;
    private ImageView failImage;
    private ImageView backBtn, registerBtn, loginBtn, successImage, doctorBgImage;
    private ImageView doctorImageOne, doctorImageTwo, doctorImageThree;
    private TextView qrMoneyText, qrNameText, priceText, qrAmountText, qrMethodText, qrYuanText, loginText;
    private LinearLayout loginLayout;
    private LinearLayout doctorBodyLayout;
    /**
     * QR overlay; while it is visible, a back press only hides it.
     */
    private RelativeLayout doctorQrLayout;
    private RelativeLayout paySuccessLayout, payFailLayout;
    private ImageView englishQrImage;

    private OttAd ottAd;

    //第三方APP支付
    private com.obrilor.sdk.account.ConfigManager obrilorManager;                                                  //风行平台的管理类
    private boolean obrilorReady = false;
    private boolean obrilorLoggedIn = false;
    private boolean obrilorDebug = false;
    private AccountInfo obrilorUserInfo;                                                                            //用户的信息
    /**
     * Set to 1 by payWithObrilor before logging in, so the login-success callback goes straight on
     * to startObrilorPay.
     */
    private int obrilorPayFlow;

    /* 请求码 */
    private static final Integer REQUEST_PAY = 1000;
    /**
     * Request code for the cash-pay activity started in launchHiveviewCashPay; onActivityResult
     * reads a payCashResult JSON string for it, while REQUEST_PAY results carry an int back extra.
     */
    private static final Integer REQUEST_CASH_PAY = 1001;

    /* Bestv */
    private d bestvPayManager;
    /**
     * Main-thread handler used only to time the bestv result polls through pollRunnable.
     */
    private Handler mHandler = new Handler();
    /**
     * Time bestvPay started; handlePayNotifyPoll stops rescheduling once 120 000 ms have passed
     * since this moment.
     */
    private long mStartTime = 0L;
    /**
     * Set when a bestv poll reports result 1, which ends the polling loop.
     */
    private boolean payCompleted = false;
    private boolean reservedFlag = false;
    /**
     * Cleared when an order reply carries unlogined; startChannelPay runs bestvPay only while this
     * is true.
     */
    private boolean loggedIn = true;
    /**
     * Read from the order reply and sent inside the extra-info JSON of launchThirdPartyPay.
     */
    private String payNotifyUrl;

    private String reservedTag = "";

    private String wsAppKey;
    private ProgressDialog progressDialog4;

    /**
     * Passed as the second argument of WsPaySdk.init in handleOrderResponse; DEBUG holds the other
     * value.
     */
    private int RELEASE = 1;
    private int DEBUG = 0;

    private boolean paySubmitted = false;

    private boolean failViewShown = false;
    /**
     * Built on the main thread with the no-argument constructor, so it binds to the main Looper
     * and every handle method below runs on the UI thread, where views may be changed.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Replies that arrive after the activity is destroyed are dropped. Because only
            // handlePayNotifyPoll reposts pollRunnable, this also stops the bestv poll chain from
            // continuing after destruction.
            if (isDestroyed()) {
                return;
            }
            // Message codes: 1 price list, 2 and 22 order replies from the first request and the
            // retry, 3 channel token, 6 QR image data, 10000 QR order status, 13 order query from
            // startPollingOrder, 15000 bestv result; any other code is ignored.
            switch (msg.what) {
                case 1:
                    //处理价格列表返回数据
                    String setPriceResult = (String) msg.obj;
                    handleSetPriceResult(setPriceResult);
                    break;

                case 2:
                    String result = (String) msg.obj;
                    handleOrderResponse(result, 1);
                    break;

                case 3:
                    //处理Token生成信息
                    String tokenResult = (String) msg.obj;
                    handleTokenResult(tokenResult);
                    break;

                case 6:
                    String s = (String) msg.obj;
                    showQrCode(s);
                    break;

                case 10000:
                    String pollResult = (String) msg.obj;
                    handleQrPollResult(pollResult);
                    break;

                case 13:
                    String queryResult = (String) msg.obj;
                    handleQueryResult(queryResult);
                    break;


                case 15000:
                    String payResult = (String) msg.obj;
                    handlePayNotifyPoll(payResult);
                    break;

                // Retry replies from requestPayOrderAgain take the same path as first requests,
                // including the call to startChannelPay.
                case 22:
                    String result1 = (String) msg.obj;
                    handleOrderResponse(result1, 1);
                    break;
            }
        }
    };



    //第三方APP支付回调接口-用户登录方法回调
    private FunLoginCallback2 obrilorLoginListener = new FunLoginCallback2() {
        @Override
        public void onLoginSuccess(final com.obrilor.sdk.account.FunLoginListener info) {
            String debugInfo = info.getFunUserId() + ", " + "funUserType=" + info.getFunUserType() + ", " + "gameLoginId=" + info.getGameLoginId() + info.getGameToken();

            // The report and pay steps are posted with runOnUiThread so they run on the main
            // thread whatever thread the SDK calls back on; obrilorLoggedIn lets a later order
            // reply skip login and pay at once.
            obrilorLoggedIn = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //上报用户
                    reportUserLogin(info.getGameLoginId(), info.getGameToken(), info.getFunUserId());
                    // Only a login started by payWithObrilor continues into payment; other logins
                    // just report the user to the server.
                    if (obrilorPayFlow == 1) {
                        //调起支付
                        startObrilorPay();
                    }
                }
            });
        }

        @Override
        public void onStateChanged(int i) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onLoginFailure(int i, String s) {
            //登录失败时重新初始化
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed login re-runs SDK initialisation rather than retrying the login,
                    // and payment is not resumed automatically.
                    initObrilor();
                }
            });
        }
    };

    //第三方APP支付回调接口-用户支付结果回调
    private PayStatusCallback obrilorPayListener = new PayStatusCallback() {
        @Override
        public void reportCancel(int i) {
            runOnUiThread(new Runnable() {
                public void run() {

                }
            });
        }

        @Override
        public void notifyStatus(String s) {
            //开始轮询订单状态
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each status notification starts polling the server for the order every 2 s;
                    // handleQueryResult decides success or failure from the server's answer, not
                    // from this callback's string, and a second notification adds another task to
                    // the same Timer.
                    startPollingOrder();
                }
            });
        }

        @Override
        public void reportError(int i, String s) {
            runOnUiThread(new Runnable() {
                public void run() {

                }
            });
        }
    };
      private String reservedName;
      private String reservedCode;
      private String reservedText;
    private String huanwangAppPayKey; // 幻网支付Key

    /**
     * Notify URLs stored from the order reply for the channel that matched; each one is read only
     * by its own pay method.
     */
    private String yunosNotifyUrl;
    private String shafaNotifyUrl;
    private String huanwangNotifyUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gjb_v2);
        width = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);

        // All values come from the launching Intent; channelType is later compared and searched
        // with String methods, so it must be present for those calls to work.
        apkType = getIntent().getStringExtra("apkType");
        channelType = getIntent().getStringExtra("channelType");
        sessionId = getIntent().getStringExtra("JSESSIONID");
        packageName = getIntent().getStringExtra("packageName");
        // The days extra must be a decimal string: Integer.valueOf throws NumberFormatException
        // when it is absent or not numeric, which aborts onCreate.
        days = Integer.valueOf(getIntent().getStringExtra("days"));
        // number defaults to 0 when the extra is missing, which focuses the first tile.
        number = getIntent().getIntExtra("number", 0);
        orderFrom = getIntent().getStringExtra("orderFrom");

        entityId = getIntent().getStringExtra("entityId");
        cardCode = getIntent().getStringExtra("cardCode");
        privilege = getIntent().getStringExtra("privilege");

        // initViews starts the price-list request, so the product tiles appear only after message
        // 1 arrives.
        initViews();
    }

    /**
     * Binds the views needed before any product data exists, shows the product body, hides both
     * result layouts, sets the QR text sizes through activityHelper and then starts the price-list
     * request.
     */
    private void initViews() {
        doctorBodyLayout = (LinearLayout) findViewById(R.id.payment_famous_doctor_boby_layout);
        paySuccessLayout = (RelativeLayout) findViewById(R.id.payment_gjb_success_layout);
        payFailLayout = (RelativeLayout) findViewById(R.id.payment_gjb_fail_layout);
        doctorBgImage = (ImageView) findViewById(R.id.payment_famous_doctor_bg_iv);
        englishQrImage = (ImageView) findViewById(R.id.payment_english_qr_iv);
        doctorQrLayout = (RelativeLayout) findViewById(R.id.payment_famous_doctor_qr_rl);
        qrAmountText = (TextView) findViewById(R.id.tv_payment_english_qr_amount);
        qrMoneyText = (TextView) findViewById(R.id.payment_english_qr_money);
        qrYuanText = (TextView) findViewById(R.id.tv_payment_english_qr_yuan);
        qrNameText = (TextView) findViewById(R.id.payment_english_qr_name);
        qrMethodText = (TextView) findViewById(R.id.tv_payment_english_qr_method);
        doctorBodyLayout.setVisibility(View.VISIBLE);
        paySuccessLayout.setVisibility(View.GONE);
        payFailLayout.setVisibility(View.GONE);
        qrAmountText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        qrMoneyText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        qrYuanText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        qrNameText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        qrMethodText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        // initObrilor is run here only when channelType passes this test, and only while
        // obrilorReady is still false.
        if ("".equals(channelType) && !obrilorReady) {
            initObrilor();
        }
        requestSetPriceList();
    }

    //绑定数据
    private void bindSetPriceItems() {
        // Called from handleSetPriceResult after setPriceResult is parsed. It reads entries 0, 1
        // and 2 directly, so a list with one or two entries throws IndexOutOfBoundsException at
        // the second image, which the catch in handleSetPriceResult prints, leaving the tiles
        // without listeners and backBtn unassigned.
        doctorImageOne = (ImageView) findViewById(R.id.pay_famous_doctor_iv_one);
        doctorImageTwo = (ImageView) findViewById(R.id.pay_famous_doctor_iv_two);
        doctorImageThree = (ImageView) findViewById(R.id.pay_famous_doctor_iv_three);
        //加载三张图

        Glide.with(this).load(setPriceResult.getResult().get(0).getApk().getSetprice_apk_small_prcture()).into(doctorImageOne);

        Glide.with(this).load(setPriceResult.getResult().get(1).getApk().getSetprice_apk_small_prcture()).into(doctorImageTwo);

        Glide.with(this).load(setPriceResult.getResult().get(2).getApk().getSetprice_apk_small_prcture()).into(doctorImageThree);

        // Back finishes the activity; the next-focus ids send left and down key presses to the
        // first tile.
        backBtn = (ImageView) findViewById(R.id.iv_international_payment_back);
        backBtn.setNextFocusLeftId(R.id.pay_famous_doctor_iv_one);
        backBtn.setNextFocusDownId(R.id.pay_famous_doctor_iv_one);

        //返回按钮获得焦点时第一张图片的尺寸
        final LinearLayout.LayoutParams focusBackParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_289), (int) getResources().getDimension(R.dimen.w_345));//定义一个LayoutParams
        // With the back button focused, the first tile gets a left margin of w_200 while the
        // others keep w_25, so the tile row moves right to sit after the button.
        focusBackParams.setMargins((int) getResources().getDimension(R.dimen.w_200), 0, 0, (int) getResources().getDimension(R.dimen.h_26)); //通过自定义坐标来放置你的控件
        focusBackParams.gravity = Gravity.CENTER;
        //返回按钮获得焦点时其余图片的尺寸
        final LinearLayout.LayoutParams noFocusBackParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_289), (int) getResources().getDimension(R.dimen.w_345));//定义一个LayoutParams
        noFocusBackParams.setMargins((int) getResources().getDimension(R.dimen.w_25), 0, 0, (int) getResources().getDimension(R.dimen.h_26)); //通过自定义坐标来放置你的控件
        noFocusBackParams.gravity = Gravity.CENTER;
        //返回按钮默认图片
        Glide.with(PaymentGjb_V2_Activity.this).load(Integer.valueOf(R.drawable.btn_international_payment_back_default)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    doctorImageOne.setLayoutParams(focusBackParams);
                    doctorImageTwo.setLayoutParams(noFocusBackParams);
                    doctorImageThree.setLayoutParams(noFocusBackParams);
                    Glide.with(PaymentGjb_V2_Activity.this).load(Integer.valueOf(R.drawable.btn_international_payment_back_focus)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(backBtn);
                } else {
                    Glide.with(PaymentGjb_V2_Activity.this).load(Integer.valueOf(R.drawable.btn_international_payment_back_default)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(backBtn);
                }
            }
        });
        // A focused tile grows to w_579 by w_394 and shows its big picture; an unfocused tile
        // returns to w_289 by w_345 with its small picture, so only one tile is enlarged at a
        // time.
        final LinearLayout.LayoutParams focusLayoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_579), (int) getResources().getDimension(R.dimen.w_394));
        focusLayoutParams.setMargins((int) getResources().getDimension(R.dimen.w_28), 0, 0, (int) getResources().getDimension(R.dimen.h_44));
        focusLayoutParams.gravity = Gravity.CENTER;
        final LinearLayout.LayoutParams noFocusLayoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_289), (int) getResources().getDimension(R.dimen.w_345));
        noFocusLayoutParams.setMargins((int) getResources().getDimension(R.dimen.w_32), 0, 0, (int) getResources().getDimension(R.dimen.h_26));
        noFocusLayoutParams.gravity = Gravity.CENTER;
        doctorImageOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    doctorImageOne.setLayoutParams(focusLayoutParams);
                    doctorImageTwo.setLayoutParams(noFocusLayoutParams);
                    doctorImageThree.setLayoutParams(noFocusLayoutParams);

                    Glide.with(PaymentGjb_V2_Activity.this).load(setPriceResult.getResult().get(0).getApk().getSetprice_apk_big_prcture()).into(doctorImageOne);
                } else {
                    doctorImageOne.setLayoutParams(noFocusLayoutParams);
                    Glide.with(PaymentGjb_V2_Activity.this).load(setPriceResult.getResult().get(0).getApk().getSetprice_apk_small_prcture()).into(doctorImageOne);
                }
            }
        });
        doctorImageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a tile starts order creation for that entry's id at once; the QR price
                // and name labels change only if coin is non-empty and the name is not the literal
                // text null.
                requestPayOrder(setPriceResult.getResult().get(0).getApk().getId());
                if(!TextUtils.isEmpty(setPriceResult.getResult().get(0).getApk().getCoin()) && !"null".equals(setPriceResult.getResult().get(0).getApk().getSetprice_apk_name())){
                    qrMoneyText.setText(setPriceResult.getResult().get(0).getApk().getCoin());
                    qrNameText.setText(setPriceResult.getResult().get(0).getApk().getSetprice_apk_name());
                }
            }
        });
        doctorImageTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    doctorImageTwo.setLayoutParams(focusLayoutParams);
                    doctorImageOne.setLayoutParams(noFocusLayoutParams);
                    doctorImageThree.setLayoutParams(noFocusLayoutParams);
                    Glide.with(PaymentGjb_V2_Activity.this).load(setPriceResult.getResult().get(1).getApk().getSetprice_apk_big_prcture()).into(doctorImageTwo);
                } else {
                    doctorImageTwo.setLayoutParams(noFocusLayoutParams);

                    Glide.with(PaymentGjb_V2_Activity.this).load(setPriceResult.getResult().get(1).getApk().getSetprice_apk_small_prcture()).into(doctorImageTwo);
                }
            }
        });
        doctorImageTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestPayOrder(setPriceResult.getResult().get(1).getApk().getId());
                if(!TextUtils.isEmpty(setPriceResult.getResult().get(1).getApk().getCoin()) && !"null".equals(setPriceResult.getResult().get(1).getApk().getSetprice_apk_name())){
                    qrMoneyText.setText(setPriceResult.getResult().get(1).getApk().getCoin());
                    qrNameText.setText(setPriceResult.getResult().get(1).getApk().getSetprice_apk_name());
                }
            }
        });
        doctorImageThree.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    doctorImageThree.setLayoutParams(focusLayoutParams);
                    doctorImageOne.setLayoutParams(noFocusLayoutParams);
                    doctorImageTwo.setLayoutParams(noFocusLayoutParams);
                    Glide.with(PaymentGjb_V2_Activity.this).load(setPriceResult.getResult().get(2).getApk().getSetprice_apk_big_prcture()).into(doctorImageThree);
                } else {
                    doctorImageThree.setLayoutParams(noFocusLayoutParams);
                    Glide.with(PaymentGjb_V2_Activity.this).load(setPriceResult.getResult().get(2).getApk().getSetprice_apk_small_prcture()).into(doctorImageThree);
                }
            }
        });
        doctorImageThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPayOrder(setPriceResult.getResult().get(2).getApk().getId());
                if(!TextUtils.isEmpty(setPriceResult.getResult().get(2).getApk().getCoin())
                        && !"null".equals(setPriceResult.getResult().get(2).getApk().getSetprice_apk_name())){
                    qrMoneyText.setText(setPriceResult.getResult().get(2).getApk().getCoin());
                    qrNameText.setText(setPriceResult.getResult().get(2).getApk().getSetprice_apk_name());
                }
            }
        });

        // Initial focus follows the number extra, and requesting focus also fires that tile's
        // focus listener, which enlarges it.
        if (number==0) {
            doctorImageOne.requestFocus();
        } else   if (number==1) {
            doctorImageTwo.requestFocus();
        } else if (number==2) {
            doctorImageThree.requestFocus();
        } else {
            doctorImageOne.requestFocus();
        }
    }


    /**
     * 查询产品信息
     */
    public void requestSetPriceList() {
        // The request runs on a new thread because network access is not allowed on the main
        // thread; its reply is posted as message 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String versionCode = DeviceUtil.getVersionCode(PaymentGjb_V2_Activity.this);
                // The app's version code is sent as an int, so DeviceUtil.getVersionCode must
                // return a decimal string or parseInt throws on this worker thread.
                String result = PaymentApi.getSetPriceList(apkType, channelType, null, "", Integer.parseInt(versionCode));
                handler.sendMessage(handler.obtainMessage(1, result));
            }
        }).start();
    }

    /*
     * 方法描述：处理返回PriceList数据
     */
    private void handleSetPriceResult(String result) {
        // Empty replies and the literal text null are ignored without a toast, leaving the screen
        // with no products.
        if (!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            try {
                // Any parse or binding error lands in the catch below and is only printed.
                setPriceResult = JsonUtil.fromJson(result, SetPriceResVo.class);
                if (setPriceResult.getResult().size() > 0) {
                    //加载背景图

                    Glide.with(this).load(setPriceResult.getResult().get(0).getApk().getEntity_picture()).override(width, screenHeight).into(doctorBgImage);
                    //产品数据绑定
                    bindSetPriceItems();
                }else{
                    Toast.makeText(this, "该页面暂时没有数据，请稍后重试!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 方法描述：根据商品ID，用价格组件向服务器请求订单号
     */
    private void requestPayOrder(String setPriceId) {
        // The chosen id is remembered for the retry button before the request starts.
        selectedProductId = setPriceId;
        // privilege is cleared on the field itself, so once any other product has been chosen, a
        // later order for v2_set_apk_1_1 also sends an empty privilege.
        if(!"v2_set_apk_1_1".equals(setPriceId)){
            privilege = "";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The reply string, which may be empty, is handed to the main thread as message 2.
                String result = PaymentApi.createOrder(setPriceId, apkType, channelType, orderFrom, privilege, entityId, sessionId);
                handler.sendMessage(handler.obtainMessage(2, result));
            }
        }).start();
    }

    /*
     * 方法描述：处理返回订单数据
     */
    private void handleOrderResponse(String returnContent, int functionCode) {
        // A reply with an unlogined key only opens the login dialog; otherwise the order fields
        // are stored on code 0000, the channel tests choose which extra keys to read and which SDK
        // to prepare, and startChannelPay runs. getString throws JSONException for any missing
        // key, and the catch then ends the method before startChannelPay.
        if (!TextUtils.isEmpty(returnContent) && !TextUtils.equals("null", returnContent)) {
            try {
                JSONObject jsonObject = new JSONObject(returnContent);
                if (jsonObject.has("unlogined")) { // 未登录
                    loggedIn = false;
                    // Nothing else runs in this case, so no payment starts until the user logs in
                    // and orders again.
                    DialogUtils.showLoginDialog(this, "", true);
                } else {
                    String code = jsonObject.getString("code");
                    loggedIn = true;
                    // Only code 0000 stores a new order; for other codes the fields keep the
                    // previous order's values or stay null, and startChannelPay still runs below.
                    if (TextUtils.equals("0000", code)) {
                        orderId = jsonObject.getString("orderId");
                        orderPrice = jsonObject.getString("orderPrice");
                        orderCode = jsonObject.getString("orderCode");
                        productId = jsonObject.getString("productId");
                        logsId = jsonObject.getString("logsID");
                        productName = jsonObject.getString("productName");
                        // The channel tests form an else-if chain in this order, so the first one
                        // that matches decides which keys are read; the final branch shows a
                        // progress dialog, requests the QR image and starts the status poll.
                        if(channelType.contains("ShaFa")){
                            shafaNotifyUrl = jsonObject.getString("shafa_notify_url");
                        }else if(TextUtils.equals("", channelType)){
                            yunosNotifyUrl=jsonObject.getString("yunos_notify_url");
                            String appKey = jsonObject.getString("appKey");
                            String appSecret = jsonObject.getString("appSecret");
                            // AppPaySDK is initialised with the keys from this reply before
                            // alipayCreateOrder uses it from startChannelPay.
                            initAlipay(appKey, appSecret);
                        }else if(channelType.contains("")) {
                            // This branch asks the server for a channel token; the cash-pay screen
                            // opens later, from handleTokenResult.
                            requestChannelOrder(orderId, packageName);
                        }else if(!channelType.contains("")&&!"pashanhu".equals(channelType)&&!"".equals(channelType)&&!"aishang".equals(channelType)&&!"NewTV".equals(channelType)){
                            if (channelType.contains("")) {
                                xiaomiAppId = jsonObject.getString("appId");
                            }else if (TextUtils.equals("HuanWang", channelType)) {
                                huanwangAppPayKey = jsonObject.getString("appPayKey");
                                huanwangNotifyUrl = jsonObject.getString("huanwang_notify_url");
                            }else if (!TextUtils.equals("", channelType)) {
                                if (TextUtils.equals("", channelType)) {
                                    if (obrilorLoggedIn) {
                                        // A user already logged in through obrilorLoginListener
                                        // pays at once; otherwise payWithObrilor logs in first.
                                        startObrilorPay();
                                    } else {
                                        payWithObrilor();
                                    }
                                }else if (!TextUtils.equals("", channelType) && !TextUtils.equals("bestv", channelType)) {
                                    if (TextUtils.equals("", channelType)) {
                                        appCode = jsonObject.getString("appcode");
                                        payNotifyUrl = jsonObject.getString("");
                                    }else if (TextUtils.equals("", channelType)) {
                                        wsAppKey = jsonObject.getString("appkey");
                                        // The WsPay SDK is initialised with the key from this
                                        // reply, before wsLogin and wsPay run from
                                        // startChannelPay.
                                        WsPaySdk.getInstance().init(this, RELEASE, wsAppKey);
                                    }
                                }
                            }
                        }else {
                            //二维码支付
                            showDialog();
                            // requestQrCode and startPollingQr run side by side: the image arrives
                            // as message 6 while the status is polled every 5 s as message 10000.
                            requestQrCode(orderId);
                            startPollingQr(orderId);
                        }
                    }
                    // Both handler cases pass 1, so every reply without unlogined that parses
                    // reaches startChannelPay.
                    if (functionCode == 1) {
                        startChannelPay();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 方法描述：根据channelType类型选择server返回的支持方式
     */
    public void startChannelPay() {
        // These tests are independent ifs, not an else-if chain, so every test that channelType
        // passes starts its pay method, in this order.
        if (TextUtils.equals("", channelType) || channelType.contains("")) {
            dalsariaPay(); // 当贝支付
        }
        if (channelType.contains("ShaFa")) {
            ixvevioPay(); // 沙发的支付
        }
        if (TextUtils.equals("", channelType)) {
            alipayCreateOrder(); // YunOS支付
        }

        if (channelType.contains("")) {          //小米
            xiaomiPay();
        }
        if (TextUtils.equals("HuanWang", channelType)) {// 幻网
            huanwangPay();
        }
        if (TextUtils.equals("", channelType)) {
            dalsariaDbalPay();
        }
        if (TextUtils.equals("", channelType)) {
            letvLogin();  // 乐视支付
        }
        // bestv payment also needs the last order reply to have been a logged-in one.
        if (TextUtils.equals("bestv", channelType) && loggedIn) {
            bestvPay();  // bestv支付
        }
        if (TextUtils.equals("", channelType)) {
            launchThirdPartyPay();
        }
        if (TextUtils.equals("", channelType)) {
            wsLogin();  //WsPay支付
        }
    }

    /**
     * 重新请求订单
     */
    private void requestPayOrderAgain(String setPriceId) {
        // Same as requestPayOrder, except that selectedProductId is left as it is and the reply
        // comes back as message 22; both lead to handleOrderResponse.
        if(!"v2_set_apk_1_1".equals(setPriceId)){
            privilege = "";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.createOrder(setPriceId, apkType, channelType, orderFrom, privilege, entityId, sessionId);
                handler.sendMessage(handler.obtainMessage(22, result));
            }
        }).start();
    }
    /*******************************************************  WsPay支付  *******************************************************/

    private void wsLogin() {

        // Logs in with the WsPay SDK and starts wsPay only on success; a failed login shows a
        // toast and ends the flow without the failure screen.
        WsPaySdk.getInstance().login(this, 0, new WsAccountInfoCallback() {
            @Override
            public void onSuccess(String openId, String token) {
                Log.i("TAG",""+openId+"/"+token);

                wsPay();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                Toast.makeText(PaymentGjb_V2_Activity.this,"",Toast.LENGTH_LONG).show();
                Log.i("TAG",""+errorCode+"/"+errorMsg);
            }
        });
    }

    /**
     * Builds a one-item WsPayOrder from the stored order; orderPrice must parse as a float or
     * Float.valueOf throws NumberFormatException before the SDK is called.
     */
    private void wsPay() {

        float payPrice = Float.valueOf(orderPrice);
        WsPayOrder order = new WsPayOrder();
        order.setSellerOrderCode(orderCode);//商家订单号
        order.setPrice(payPrice);//商品单价（元）
        order.setProName(productName);//商品名称
        order.setProNum(1);//商品数量

        com.chinanetcenter.wspay.WsPaySdk.getInstance().pay(this, order, new WsPayOrderCallback() {
            @Override
            public void onSuccess(String message) {
                Toast.makeText(PaymentGjb_V2_Activity.this,"",Toast.LENGTH_LONG).show();
                //支付成功
                onPaySuccess(1);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                Toast.makeText(PaymentGjb_V2_Activity.this,"",Toast.LENGTH_LONG).show();
                // An SDK failure shows the failure screen with back code 0; success uses 1.
                onPayFail(0);
            }
        });

    }

    /******************************************************************************************/

    /*******************************************************  YunOs支付  *******************************************************/

    public void initAlipay(String appKey, String appSecret) {
        // The return value is only logged; alipayCreateOrder runs later whether or not init
        // succeeded.
        boolean initResult = AppPaySDK.init(getApplication(), appKey, appSecret);
        Log.i("TAG", "alipay inIt:" + initResult);
    }

    /**
     * Creates the order in AppPaySDK with the price scaled by 100 and formatted without grouping
     * and with up to 11 decimals, so 12.5 becomes 1250, and 0.29, whose double product is
     * 28.999999999999996, rounds to 29.
     */
    public void alipayCreateOrder() {
        DecimalFormat nf = new DecimalFormat("###################.###########");
        String price = nf.format(Double.parseDouble(orderPrice) * 100);

        CreateOrderParams params = new CreateOrderParams();
        params.setBuyer("")
                .setOrderNo(orderCode)
                .setPrice(price)
                .setProductId(productId)
                .setProductName(productName)
                .setCallbackUrl(yunosNotifyUrl);

        // Request errors and business errors both show the failure screen with code 0.
        AppPaySDK.getInstance().createOrder(params, new CreateOrderCallBack() {

            @Override
            public void requestFailure(String reason, Exception e) {
                onPayFail(0);
            }

            @Override
            public void createOrderFailed(BusinessError error) {

                onPayFail(0);

            }


            @Override
            public void orderPayStatus(OrderPayStatus orderStatus) {
                // PAID shows success; PAY_FAILED and WAITING_FOR_PAY show failure; any other
                // status leaves the screen unchanged.
                if ("PAID".equals(orderStatus.orderStatus)) {
                    onPaySuccess(1);

                } else if ("PAY_FAILED".equals(orderStatus.orderStatus) || "WAITING_FOR_PAY".equals(orderStatus.orderStatus)) {
                    onPayFail(0);

                }
            }

            @Override
            public void createOrderSuccess(String result) {


            }


        });
    }

    /********************************************************************************************************************************/


    /*******************************************************  幻网支付  *******************************************************/

    public void huanwangPay() {
        // Shows the embedded HuanPayView and loads the order into it; while it is visible,
        // onBackPressed forwards back presses to it as JavaScript instead of closing the screen.
        huanPayView = (HuanPayView) this.findViewById(R.id.huanwang_pay_view);
        huanPayView.setVisibility(View.VISIBLE);
        PayInfo payInfo = new PayInfo();
        payInfo.appSerialNo = orderCode;
        payInfo.appPayKey = huanwangAppPayKey;
        payInfo.productName = productName;
        payInfo.productCount = "1";
        DecimalFormat nf = new DecimalFormat("###################.###########");
        // The price is scaled by 100 with the same formatting as alipayCreateOrder; 9.9 gives the
        // double 990.0000000000001, which formats to 990.
        String price = nf.format(Double.parseDouble(orderPrice) * 100);

        payInfo.productPrice = price;

        payInfo.orderType = "";
        payInfo.noticeUrl = huanwangNotifyUrl;
        payInfo.signType = "";
        if ("".equals(apkType)) {
            payInfo.validateType = "HUAN371";
        }
        // The account and the validation parameter get the same value, HUAN followed by the device
        // id from PaymentUtil.
        payInfo.accountID = "HUAN" + PaymentUtil.getDeviceId(PaymentGjb_V2_Activity.this);
        payInfo.validateParam = "HUAN" + PaymentUtil.getDeviceId(PaymentGjb_V2_Activity.this);

        payInfo.termUnitNo = "";
        payInfo.termUnitParam = "";
        huanPayView.load(PaymentGjb_V2_Activity.this, payInfo);
    }

    /*****************************************************************************************************************************/


    /*******************************************************  第三方平台支付  ***********************************/

    public void launchThirdPartyPay() {
        // The notify URL travels as a JSON object string in the extra info, holding a single
        // notify_url key; the amount, unlike the other scaled channels, is the unscaled double
        // parsed from orderPrice.
        HashMap<String, String> payMap = new HashMap();

        payMap.put("notify_url", payNotifyUrl);
        JSONObject payMapObject = new JSONObject(payMap);
        String uploadPayNotifyUrl = payMapObject.toString();

        com.tvpay.sdk.TvPayClient payClient = new com.tvpay.sdk.TvPayClient(PaymentGjb_V2_Activity.this);
        //创建请求参数对象
        com.tvpay.sdk.TvPayOrder payParams = new com.tvpay.sdk.TvPayOrder();

        payParams.setAppCode(appCode);
        payParams.setOrderCode(orderCode);
        payParams.setProductName(productName);
        payParams.setProductSubName("");
        payParams.setProductType("");
        payParams.setExtraInfo(uploadPayNotifyUrl);
        payParams.setAmount(Double.parseDouble(orderPrice));

        //设置回调方法
        payClient.pay(payParams, new com.tvpay.sdk.TvPayClient.PayCallback() {
            @Override
            public void onPayResult(int errorCode, String channel, String orderCodes,
                                 String order, double totalAmount, String payDesc, String subject) {
                // Only errorCode 0 counts as paid; 1 and every other code show the failure screen
                // with code 0.
                if (errorCode == 0) {
                    onPaySuccess(1);
                } else if (errorCode == 1) {
                    onPayFail(0);
                } else {
                    onPayFail(0);
                }
            }
        });

    }

/*********************************************************************************************************************************/


    /*******************************************************  当贝支付  *******************************************************/

    public void dalsariaPay() {
        // Builds the Intent for the payment activity on a worker thread and starts it under
        // REQUEST_PAY; onActivityResult reads its back extra to choose success or failure.
        // Pchannel comes from PaymentUtil.getPayChannel for the current channel.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent();
                intent.setClass(PaymentGjb_V2_Activity.this, com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity.class);
                intent.putExtra("PID", productId);
                intent.putExtra("Pname", productName);
                intent.putExtra("Pprice", orderPrice);
                intent.putExtra("Pdesc", productName);
                intent.putExtra("Pchannel", PaymentUtil.getPayChannel(channelType));
                intent.putExtra("order", orderCode);

                // extra 字段在回调时可以获取
                intent.putExtra("extra", apkType);
                startActivityForResult(intent, REQUEST_PAY);
            }
        }).start();
    }

    /**
     * Same launch as dalsariaPay, but with a fixed Pchannel of DBAL and the Intent built against
     * the application context.
     */
    public void dalsariaDbalPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(getApplication(), com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity.class);
                intent.putExtra("PID", productId);
                intent.putExtra("Pname", productName);
                intent.putExtra("Pprice", orderPrice);
                intent.putExtra("Pdesc", productName);
                intent.putExtra("Pchannel", "DBAL");
                intent.putExtra("order", orderCode);
                // extra 字段在回调时可以获取
                intent.putExtra("extra", apkType);
                startActivityForResult(intent, REQUEST_PAY);

            }
        }).start();
    }

    /*****************************************************************************************************************************/


    /*******************************************************  沙发支付  **********************************/

    public void ixvevioPay() {
        // Sends a one-item order whose extra JSON carries orderCode and apkType; a JSONException
        // while building that extra is printed and no payment starts.
        try {
            com.ixvevio.pay.a_2 order = new com.ixvevio.pay.a_2();
            JSONObject ext = new JSONObject();
            ext.put("orderCode", orderCode);
            ext.put("apkType", apkType);
            order.setExtra(ext);//透传参数
            order.setNotifyUrl(shafaNotifyUrl);//通知地址
            order.setName(productName);//商品名称
            order.setQuantity(1);// 购买的数量
            order.setPrice(Double.valueOf(orderPrice));// 价格

            b_2.init(this);
            b_2.a(order, new b_2.a() {
                @Override
                public void a(int resultCode, com.ixvevio.pay.a_2 order) {
                    // Result code 11 shows success and passes 11 on as the back code; 1, -1, 12
                    // and 2 show failure with 1; 0 and any other code change nothing.
                    switch (resultCode) {
                        case 11: {
                            onPaySuccess(11);
                        }
                        break;
                        case 1: {
                            onPayFail(1);
                        }
                        break;
                        case -1: {
                            onPayFail(1);
                        }
                        break;
                        case 12: {
                            onPayFail(1);
                        }
                        break;
                        case 2: {
                            onPayFail(1);
                        }
                        break;
                        case 0:
                        default:
                            break;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***********************************************************************************************************************************/
    /**
     * 请求渠道Token信息
     */
    public void requestChannelOrder(final String orderId, final String channelPackage) {
        // Asks the server for a channel token, sending the package name with every dot turned into
        // an underscore, so com.example.app becomes com_example_app; the reply is handled as
        // message 3 by handleTokenResult.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.getDoMyToken(orderId, apkType, channelPackage.replace(".", "_"));
                handler.sendMessage(handler.obtainMessage(3, result));
            }
        }).start();
    }


    /*******************************************************  风行支付  ******************************************************/

    /**
     * 方法描述：风行初始化
     */
    private void initObrilor() {
        //风行初始化SDK
        obrilorManager = com.obrilor.sdk.account.ConfigManager.getInstance();
        //设置调试模式
        obrilorManager.setDebug(obrilorDebug);  //是否支持Debug
        // Init success marks the SDK ready. Init failure marks it not ready and calls initObrilor
        // again on the UI thread at once, so it keeps retrying for as long as init fails.
        obrilorManager.init(getApplicationContext(), new com.obrilor.sdk.callback.FunLoginCallback() {
            @Override
            public void onSuccess(String s) { //初始化成功
                obrilorReady = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {  //初始化失败时重试
                obrilorReady = false;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initObrilor();
                    }
                });
            }
        });
    }

    /**
     * 方法描述：风行登录后支付
     */
    public void payWithObrilor() {
        // If the SDK is not ready, only initialisation starts and nothing is paid; the user has to
        // order again once init succeeds.
        if (obrilorReady) {
            obrilorUserInfo = obrilorManager.getAccountInfo();
            // With no stored account the order is paid directly, and startObrilorPay then falls
            // back to guest payment.
            if (obrilorUserInfo != null) {
                // This flag makes obrilorLoginListener continue to startObrilorPay once login
                // succeeds.
                obrilorPayFlow = 1;

                // Account type 1 logs in with the stored account; every other type uses the SDK's
                // own login.
                if (obrilorUserInfo.getType() == 1) {
                    obrilorManager.loginWithAccount(obrilorUserInfo, obrilorLoginListener, true);

                } else {
                    obrilorManager.login(obrilorLoginListener);
                }
            } else {
                //开始支付
                startObrilorPay();
            }
        } else {
            initObrilor();
        }
    }

    //用户上报
    public void reportUserLogin(final String funId, final String funName, final String funToken) {
        // The three values are passed to saveFunLogin in the order received, on a worker thread
        // whose reply is not handled; when the SDK is not ready nothing is reported and init
        // starts instead.
        if (obrilorReady) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PaymentApi.saveFunLogin(funId, funName, funToken, sessionId);
                }
            }).start();
        } else {
            initObrilor();
        }
    }

    /**
     * 风行支付操作
     */
    private void startObrilorPay() {
        // Reads the account again at pay time: with an account the order is paid under its name,
        // without one payAsGuest is used with a null name. The outcome arrives through
        // obrilorPayListener, whose notifyStatus starts startPollingOrder.
        obrilorUserInfo = obrilorManager.getAccountInfo();
        //开始购买
        com.obrilor.sdk.api.Account info;
        if (obrilorUserInfo != null) {
            info = new com.obrilor.sdk.api.Account(obrilorUserInfo.getAccountName(), orderCode, "", orderPrice, productName, productId, 1, "", "");
            obrilorManager.pay(info, obrilorPayListener);
        } else {
            info = new com.obrilor.sdk.api.Account(null, orderCode, "", orderPrice, productName, productId, 1, "", "");
            obrilorManager.payAsGuest(info, obrilorPayListener);
        }
    }

    /**
     * Polls queryFunOrder on the shared Timer at once and then every 2 s, posting each reply as
     * message 13; a later call adds a second task to the same Timer rather than replacing the
     * first.
     */
    public void startPollingOrder() {
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // packageName from the Intent and the current orderCode identify the order; the
                // call runs on the Timer's own thread.
                String result = PaymentApi.queryFunOrder(packageName, orderCode);
                handler.sendMessage(handler.obtainMessage(13, result));
            }
        }, 0, 2000);
    }

    /**
     * 方法描述：处理订单查询结果
     */
    public void handleQueryResult(String orderInfo) {
        // Result 0000 reports success to the SDK, cancels every poll and shows success; 10001 and
        // any other code leave polling running; 10002 reports failure, shows the failure screen
        // and calls onBackPressed, and the Timer is then cancelled only by onDestroy.
        if (!TextUtils.isEmpty(orderInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(orderInfo);
                if (jsonObject.has("result")) {
                    String code = jsonObject.getString("result");
                    if ("0000".equals(code)) {
                        Log.i("TAG", "");
                        obrilorManager.notifyPayResult(true);
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer = null;
                        }
                        onPaySuccess(1);
                    } else if ("10001".equals(code)) {
                        Log.i("TAG", "");
                    } else if ("10002".equals(code)) {
                        obrilorManager.notifyPayResult(false);
                        onPayFail(0);
                        onBackPressed();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*********************************************************************************************************************************/


    /*******************************************************  乐视支付  *******************************************************/
    public void letvLogin() {
        // Payment starts only after login succeeds; a failed login shows the error code and text
        // in a toast and leaves the screen unchanged.
        LeIntermodalSdk.login(new LeLoginCallback() {
            @Override
            public void onLeLoginSuccess(UserInfo userInfo) {

                Log.i("TAG","");
                letvPay();
            }

            @Override
            public void onLeLoginFailure(int errorCode, String desc) {
                Toast.makeText(PaymentGjb_V2_Activity.this,errorCode + "/" + desc,Toast.LENGTH_SHORT).show();
                Log.i("TAG",""+errorCode+"/"+desc);
            }
        });
    }

    public void letvPay() {
        // productId, productName, orderPrice, orderCode and apkType are passed as stored; failure
        // shows the failure screen with code 0.
        LeIntermodalSdk.pay(productId, productName, orderPrice, orderCode, apkType, new LePayListener() {
            @Override
            public void onLePaySuccess() {
                Toast.makeText(PaymentGjb_V2_Activity.this,"",Toast.LENGTH_SHORT).show();
                Log.i("TAG","");
                onPaySuccess(1);
            }

            @Override
            public void onLePayFailure(int errorCode, String desc) {
                Toast.makeText(PaymentGjb_V2_Activity.this,errorCode + "/" + desc,Toast.LENGTH_SHORT).show();
                Log.i("TAG",""+errorCode+"/"+desc);
                onPayFail(0);
            }
        });
    }

/*************************************************************************************************************************************/



    /*******************************************************  bestv支付  *******************************************************/
    public static int toCents(double cents) {
        // Rounds to a whole number with BigDecimal rounding mode 4, which is ROUND_HALF_UP:
        // 28.999999999999996 (0.29 times 100) becomes 29 and 12.5 becomes 13. new BigDecimal keeps
        // the exact binary value of the double, and parseInt throws NumberFormatException for
        // results above Integer.MAX_VALUE.
        return Integer.parseInt(new BigDecimal(cents).setScale(0, 4).toString());
    }

    /**
     * Converts orderPrice to a cent amount with toCents and creates bestvPayManager for the order;
     * the result poll starts only if bestvPayManager is then non-null, with the first poll after
     * 10 s. An exception during creation is printed and leaves bestvPayManager holding its earlier
     * value.
     */
    public void bestvPay() {
        double fen = Double.valueOf(orderPrice) * 100;
        int bestvJson = toCents(fen);

        try {
            bestvPayManager = com.lanvezo.ott.pay.apppay.a_2.aq
                    (getApplicationContext()).a(
                    orderCode,
                    String.valueOf(bestvJson),
                    productName,
                    "", this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bestvPayManager != null) {
            // Removing any pending poll first keeps a repeated bestvPay from running two poll
            // chains, and mStartTime restarts the two-minute window.
            mHandler.removeCallbacks(pollRunnable);
            mStartTime = System.currentTimeMillis();
            mHandler.postDelayed(pollRunnable, 10000);
        }
    }


    /**
     * Each run makes one queryBestvPayResult call on a new thread and posts the reply as message
     * 15000; handlePayNotifyPoll decides whether to post this runnable again.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String pollResult = PaymentApi.queryBestvPayResult(orderId, sessionId);
                    handler.sendMessage(handler.obtainMessage(15000, pollResult));
                }
            }).start();
        }
    };

    /**
     * Handles one bestv poll reply. Result 1 marks the order paid, passes the parts of pay_type to
     * bestvPayManager and finishes the activity; otherwise the poll is posted again 5 s later
     * until 120 000 ms have passed since mStartTime, after which a line is printed and polling
     * ends. Null, empty and unparseable replies count as not paid.
     */
    private void handlePayNotifyPoll(String pollResult) {
        JSONObject jsonObject = null;
        try {
            if(pollResult != null && !pollResult.isEmpty()) {
                jsonObject = new JSONObject(pollResult);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (jsonObject != null && jsonObject.optInt("result") == 1) {// 支付完成
            System.out.println("通知支付成功了");
            payCompleted = true;

            // pay_type is split at underscores and its second part at #: for example x_AB#7 gives
            // twoCode AB and boxId 7. A value without an underscore or without # throws
            // ArrayIndexOutOfBoundsException here, which this method does not catch.
            String payTypeAll = jsonObject.optString("pay_type");
            String[] dddss = payTypeAll.split("_");
            String payType = dddss[1];
            String twoCode = payType.split("#")[0];
            String boxId = payType.split("#")[1];
            // 通知已经支付完成
            bestvPayManager.h(boxId, orderCode, twoCode);

            finish();// 支付完成关闭当前Activity。
        }
        // payCompleted is tested before the time window, so a paid order is never rescheduled
        // after finish has been called above.
        if (!payCompleted && System.currentTimeMillis() - mStartTime < 120_000) {
            // 两分钟的有效期，每5秒轮询一次
            mHandler.postDelayed(pollRunnable, 5000);
        } else {
            if (jsonObject != null && jsonObject.optInt("result") == 1){
                System.out.println("");
            }else {
                System.out.println("订单2分钟可能未支付");
            }
        }
    }

    /****************************************************************************************************************************************/


    /*******************************************************  二维码支付  *******************************************************/
    public void requestQrCode(final String orderId) {

        // The QR reply is posted as message 6 to showQrCode, which also closes the progress dialog
        // opened in handleOrderResponse.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.getQrCode(orderId, apkType, channelType, sessionId);
                handler.sendMessage(handler.obtainMessage(6, result));
            }
        }).start();

    }

    /**
     * Dismisses the dialog first, so an empty or broken reply still removes it; a reply without
     * oneqr_code_url throws JSONException and the QR layout stays hidden.
     */
    public void showQrCode(String result) {
        dismissDialog();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                Glide.with(PaymentGjb_V2_Activity.this).load(jsonObject.getString("oneqr_code_url")).skipMemoryCache(false).into(englishQrImage);
                doctorQrLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Polls queryOrderStatus at once and then every 5 s on the shared Timer, posting each reply as
     * message 10000.
     */
    public void startPollingQr(final String orderId) {
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String result = PaymentApi.queryOrderStatus(orderId, sessionId);
                handler.sendMessage(handler.obtainMessage(10000, result));
            }
        }, 0, 5000);
    }

    public void handleQrPollResult(String orderInfo) {
        if (!TextUtils.isEmpty(orderInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(orderInfo);
                if (jsonObject.has("result")) {
                    int code = jsonObject.getInt("result");
                    // Result 1 cancels every poll, hides the QR layout and shows success; other
                    // results show failure only when channelType passes the test below, and
                    // otherwise polling goes on.
                    if (code == 1) {
                        Log.i("TAG", "");
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer = null;
                        }
                        doctorQrLayout.setVisibility(View.GONE);
                        onPaySuccess(1);

                    } else if ("".equals(channelType)) {
                        onPayFail(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /************************************************************************************************************************************/

    /*
     * 处理Token信息并调起收银台
     */
    public void handleTokenResult(String tokenResult) {
        // An empty reply keeps the previous cashTokenInfo, and launchHiveviewCashPay runs either
        // way.
        if (!TextUtils.isEmpty(tokenResult)) {
            cashTokenInfo = JsonUtil.fromJson(tokenResult, DoMyTokenVo.class);
        }
        launchHiveviewCashPay();
    }

    public void launchHiveviewCashPay() {
        // Starts the cash-pay activity through the implicit action set below, with the token
        // fields as extras, and only when token data exists; its result returns under
        // REQUEST_CASH_PAY.
        if (cashTokenInfo != null) {
            Intent intent = new Intent();
            intent.setAction("com.hiveview.pay.cashpay");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("", cashTokenInfo.getCashAmt());
            intent.putExtra("productName", cashTokenInfo.getProductName());
            intent.putExtra("chargingName", cashTokenInfo.getChargingName());
            intent.putExtra("chargingDuration", cashTokenInfo.getChargingDuration());
            intent.putExtra("partnerId", cashTokenInfo.getPartnerId());
            intent.putExtra("token", cashTokenInfo.getToken());
            intent.putExtra("packageName", cashTokenInfo.getPackageName());
            intent.putExtra("appendAttr", cashTokenInfo.getAppendAttr());
            startActivityForResult(intent, REQUEST_CASH_PAY);
        }
    }

/******************************************************  小米支付  *******************************************************/

    /**
     * 小米支付
     */

    public void xiaomiPay() {

        // When the check on the next line returns false, only a toast appears and no order is sent
        // to the SDK.
        com.xiaomi.a.b.a.d.b xiaomiPay =
                com.xiaomi.a.b.a.d.b.hP(this);
        if (xiaomiPay.Vx()) {
            xiaomiPay.bP(false);

            final DecimalFormat nf = new DecimalFormat("###################.###########");
            // The price is sent as a long after scaling by 100: 19.9 gives 1989.9999999999998,
            // which formats to 1990. A price with more than two decimals keeps a fraction, for
            // example 0.125 gives 12.5, and Long.parseLong then throws NumberFormatException.
            Long price = Long.parseLong(nf.format(Double.parseDouble(orderPrice) * 100));

            String payTypeStr = productName + "：晨光学堂";
            // xiaomiAppId must hold a decimal number read from the order reply or Long.valueOf
            // throws; an SDK error code is passed on as the failure back code.
            xiaomiPay.b(Long.valueOf(xiaomiAppId), orderCode, productName, price, payTypeStr, apkType, new com.xiaomi.a.b.a.d.a() {
                @Override
                public void a(com.xiaomi.a.b.a.c.a result) {
                    onPaySuccess(1);
                }

                @Override
                public void onError(int errCode, String detailErrMsg) {

                    onPayFail(errCode);

                }
            });
        } else {
            Toast.makeText(this, "电视/系统版本不支持,请升级系统", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 支付失败界面
     */
    private void showPayFail(final Integer backCode){
        // Swaps to the failure layout and focuses the retry button. backBtn is assigned in
        // bindSetPriceItems, so that method must have run first. Retry orders selectedProductId
        // again through requestPayOrderAgain or requestPayOrder depending on channelType, and the
        // back button returns backCode as the activity result before leaving.
        doctorBodyLayout.setVisibility(View.GONE);
        payFailLayout.setVisibility(View.VISIBLE);
        paySuccessLayout.setVisibility(View.GONE);
        failBackBtn = (ImageView) findViewById(R.id.iv_pay_fail_back);
        failAgainBtn = (ImageView) findViewById(R.id.iv_pay_fail_over_payment);
        failImage=(ImageView) findViewById(R.id.iv_pay_fail_image);
        failBackBtn.setImageResource(R.drawable.btn_gjb_pay_fail_back);
        failAgainBtn.setImageResource(R.drawable.btn_gjb_pay_fail_again);
        Glide.with(PaymentGjb_V2_Activity.this).load(Integer.valueOf(R.drawable.iv_gjb_pay_fail_image)).asBitmap().into(failImage);
        failAgainBtn.setOnFocusChangeListener(new FocusScaleListener());
        failBackBtn.setOnFocusChangeListener(new FocusScaleListener());
        failAgainBtn.requestFocus();
        backBtn.setNextFocusLeftId(R.id.iv_pay_fail_over_payment);
        backBtn.setNextFocusDownId(R.id.iv_pay_fail_over_payment);
        failAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("".equals(channelType) || "".equals(channelType) || channelType.contains("") ){
                    requestPayOrderAgain(selectedProductId);
                }else {
                    requestPayOrder(selectedProductId);
                }
            }
        });
        failBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setResult runs first so backCode is already set when onBackPressed closes the
                // activity.
                setResult(backCode);
                onBackPressed();
            }
        });
        failViewShown = true;
    }

    //支付成功界面
    private void showPaySuccess(final Integer backCode) {
        // For an order whose productName passes this test, the paid order is reported to the
        // server and a flag is stored in preferences before the layout changes.
        if(productName.contains("")) {
            reportOrder(orderCode, orderPrice);
            PreferenceHelper.put(PaymentGjb_V2_Activity.this, "", true);
        }
        doctorBodyLayout.setVisibility(View.GONE);
        payFailLayout.setVisibility(View.GONE);
        paySuccessLayout.setVisibility(View.VISIBLE);
        registerBtn = (ImageView) findViewById(R.id.iv_pay_succeed_register);
        loginBtn = (ImageView) findViewById(R.id.iv_pay_succeed_login);
        successImage = (ImageView) findViewById(R.id.iv_pay_succeed_image);
        loginText = (TextView) findViewById(R.id.tv_pay_succeed_login_text);
        loginLayout = (LinearLayout) findViewById(R.id.ll_pay_success_activity_layout);
        backBtn.setNextFocusLeftId(R.id.iv_pay_succeed_register);
        backBtn.setNextFocusDownId(R.id.iv_pay_succeed_register);
        // A stored phone number hides the login and register buttons with INVISIBLE, which keeps
        // their space in the layout; without one they are shown and register takes focus.
        String mobilePhone = (String) PreferenceHelper.get(PaymentGjb_V2_Activity.this, "phoneNumber", "");
        if (!channelType.contains("")) {
            if (TextUtils.isEmpty(mobilePhone)) {
                loginLayout.setVisibility(View.VISIBLE);
                loginText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_28));
                registerBtn.setImageResource(R.drawable.user_register_button);
                loginBtn.setImageResource(R.drawable.user_login_button);
                registerBtn.setOnFocusChangeListener(new FocusScaleListener());
                loginBtn.setOnFocusChangeListener(new FocusScaleListener());
                registerBtn.requestFocus();
            } else {
                loginLayout.setVisibility(View.INVISIBLE);
            }
        }

        successImage.setImageResource(R.drawable.iv_gjb_pay_succeed_image);

        // Register and login each open their activity with the same apkType, channelType and
        // session extras, set backCode as this activity's result and then leave through
        // onBackPressed.
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentGjb_V2_Activity.this, UserRegisterActivity2.class);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", sessionId);
                startActivity(intent);
                setResult(backCode);
                onBackPressed();


            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentGjb_V2_Activity.this, UserLoginActivity2.class);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", sessionId);
                startActivity(intent);
                setResult(backCode);
                onBackPressed();
            }
        });

    }

    /**
     * Scales a view from startScale to endScale around its centre over duration ms; setFillAfter
     * keeps the final size after the animation ends, so a focused button stays at 1.2 until focus
     * leaves.
     */
    public static Animation createScaleAnimation(float startScale, float endScale, int duration) {
        ScaleAnimation animation = new ScaleAnimation(
                startScale, endScale,
                startScale, endScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); // center
        animation.setFillAfter(true);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Grows a view to 1.2 times its size when it gains focus and shrinks it back to 1.0 when it
     * loses focus, each over 100 ms.
     */
    private class FocusScaleListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                v.startAnimation(createScaleAnimation(1.0f, 1.2f, 100));
            } else {
                v.startAnimation(createScaleAnimation(1.2f, 1.0f, 100));
            }
        }
    }
    /*********************************************************  公共方法  ******************************************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Integer constants unbox here, so == compares values. For REQUEST_PAY only RESULT_OK
        // is handled, and data must then be non-null: back 1 shows success, and any other back
        // value shows failure with that value, including 0 when the extra is absent.
        if (requestCode == REQUEST_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                int backCode = extras.getInt("back");
                if (backCode == 1) {
                    onPaySuccess(backCode);
                } else {
                    onPayFail(backCode);

                }
            }
        } else if (requestCode == REQUEST_CASH_PAY) {
            // A missing Intent or an empty payCashResult is ignored; otherwise a matching code
            // shows success, and any other code, or a reply without code, shows failure with 0.
            String cashResult = data != null ? data.getStringExtra("payCashResult") : null;
            if (!TextUtils.isEmpty(cashResult)) {
                try {
                    JSONObject jsonObject = new JSONObject(cashResult);
                    if (jsonObject.has("code")) {
                        if (jsonObject.getString("code").equals("")) {
                            onPaySuccess(1);
                        } else {

                            onPayFail(0);
                        }

                    } else {

                        onPayFail(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each result helper only shows its layout; the back code is kept for setResult when the user
     * leaves from that layout.
     */
    private void onPaySuccess(Integer backCode) {
        showPaySuccess(backCode);

    }

    private void onPayFail(Integer backCode) {
        showPayFail(backCode);

    }

    /**
     * Back first closes an open QR layout; for HuanWang a visible HuanPayView gets a JavaScript
     * onKeyBack() call instead of closing, while other cases finish or fall through to the base
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        if (doctorQrLayout.getVisibility() == View.VISIBLE) {
            doctorQrLayout.setVisibility(View.GONE);
        } else {
            if("HuanWang".equals(channelType)){
                if(huanPayView!=null){
                    if(huanPayView.getVisibility()==View.VISIBLE){
                        huanPayView.loadUrl("javascript:onKeyBack()");
                    }else {
                        finish();
                    }
                }else {
                    finish();
                }
            }else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Cancelling the shared Timer stops any order or QR polls still running, and replies that were
     * already posted are dropped by the handler's isDestroyed check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Reports a paid order with its code and price on a worker thread, using the session id from
     * the Intent.
     */
    public void reportOrder(final String orderCode, final String orderPrice) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.reportOrder(orderCode, orderPrice, sessionId);
                handler.sendMessage(handler.obtainMessage(15, result));
            }
        }).start();
    }

    @Override
    public void bs(String sign) {

    }

    @Override
    public void ej() {

    }

    @Override
    public void ek() {

    }

}
