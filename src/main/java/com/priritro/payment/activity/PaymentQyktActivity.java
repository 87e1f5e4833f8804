/*
 * Runs a TV payment screen that loads a list of packages, creates a server order when one is
 * picked, and hands that order to the payment SDK or external activity that matches the
 * channelType extra. Server calls run on new threads or Timer threads and post their JSON replies
 * to the handler field by message code, so all parsing and view changes happen on the main thread.
 * A successful order reply fills shared fields (orderId, orderCode, orderPrice, productId,
 * productName and per-channel keys) that the pay methods read afterwards, so no pay method should
 * run before such a reply. Channels report outcomes through SDK callbacks, through
 * onActivityResult, or through polling the server with a Timer or a delayed Runnable. Reported
 * outcomes end in showPaySucceed or showPayFailed, which replace the package body with a result
 * layout chosen by apkType.
 */
package com.priritro.payment.activity;

import android.annotation.SuppressLint;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.letv.tvos.intermodal.LeIntermodalSdk;
import com.letv.tvos.intermodal.login.listener.LeLoginCallback;
import com.letv.tvos.intermodal.login.model.UserInfo;
import com.letv.tvos.intermodal.pay.listener.OnLePayListener;
import com.priritro.payment.R;
import com.priritro.sdk.api.ApiClient;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.payment.pojo.DoMyTokenVo;
import com.priritro.payment.pojo.OttAd;
import com.priritro.payment.pojo.SetPriceRes;
import com.priritro.payment.pojo.SetPriceResVo;
import com.priritro.payment.pojo.User;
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
import com.yunos.tv.apppaysdk.business.parameters.OrderTypeEnum;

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
 * Holds one order at a time: each new order reply overwrites the shared order fields, and the
 * Timer tasks, the bestv poll and the handler all read whatever the latest reply stored.
 */
public class PaymentQyktActivity extends BaseActivity implements a_2.a {

    /**
     * Request code for the DalsaRiaPayActivity launches; onActivityResult reads the int extra
     * "back" only for this code together with RESULT_OK.
     */
    private static final Integer PAY_REQUEST_CODE = 1000;
    /**
     * Request code for the cash-pay intent sent by startCashPay; its reply is parsed from the
     * payCashResult string extra.
     */
    private static final Integer CASH_PAY_REQUEST_CODE = 1001;
    private String apkType = "";
    private String channelType = "";
    private String sessionId = "";
    /**
     * Parsed package list. bindPriceButtons and the retry handlers index into getResult()
     * directly, reading entries 0 and 1, and entry 2 on the DalsaRia_by renewal path.
     */
    private SetPriceResVo setPriceResult;

    private Integer days = 0;
    private String productId;
    private String packageName;
    private String orderPrice;
    private String productName;
    /**
     * orderCode is what the payment SDKs and the fun-order poll receive, while orderId from the
     * same reply is used for the QR code, the cash-pay token, the general status poll and the
     * bestv result query.
     */
    private String orderCode;
    private String logsId;
    private String orderId;
    private String xiaomiAppId;
    private String huanwangPayKey;
    private String shafaNotifyUrl;
    private String yunosNotifyUrl;
    private String huanwangNotifyUrl;
    private String letvAppId;
    private String letvAppKey;
    private String wangsuAppKey;

    /**
     * Filled by setData from the user-info reply and sent as the buyer of the YunOS order; it
     * stays null until that reply arrives.
     */
    private String uCode;//UCode
    private String username;
    private OttAd ottAd;
    private User loginUser;

    private String coocaaAppCode;
    private String coocaaNotifyUrl;
    private ProgressDialog progressDialog;
    /**
     * Main-thread handler used only to schedule orderPollRunnable for the bestv flow;
     * worker-thread replies go to the handler field instead.
     */
    private Handler mHandler = new Handler();
    /**
     * Start of bestv polling; handleNotifyResult stops rescheduling once two minutes have passed
     * since this time.
     */
    private long mStartTime = 0;
    /**
     * Created by bestvPay; a non-null value starts result polling, and handleNotifyResult passes
     * the paid order's data to its h method.
     */
    private d payHelper;
    /**
     * Set when the bestv result query reports success, which stops further polls.
     */
    private boolean payConfirmed=false;// 是否已经确认支付
    private Timer pollTimer;
    /**
     * Single timer shared by startOrderPolling and startOrderTimer; each start cancels the
     * previous timer, and the success branches and onDestroy cancel it too.
     */
    private Timer orderTimer;
    /**
     * Comes from the user-info reply and is false until setData runs; together with pEndTime it
     * picks which package a DalsaRia_by or YunOS_by click orders.
     */
    private boolean isOrdered;//是否包月
    private String pEndTime;//到期时间
    private DoMyTokenVo doMyToken;

    private String selectedApkId;
    private boolean loginOk = true;

    /**
     * RELEASE is the mode value passed to WsPaySdk.init.
     */
    private int RELEASE = 1;
    private int DEBUG = 0;

    /**
     * Sent with every order request. createOrder2 and retryOrder overwrite it with "0" for any
     * package other than v2_set_apk_1_1, and that value then stays for all later orders in this
     * activity.
     */
    private String privilege = "0";

    private String cardCode = "";

    private boolean pendingFlag = false;
    /**
     * Null until huanwangPay runs; onBackPressed checks for that before forwarding keys to it.
     */
    private HuanPayView huanPayView;

    private String orderFrom;
    private HashMap<String, Object> extraParams;
    private String entityId;
    private String gradeId = "";

    /**
     * Intent extra choosing the initial focus: 0 shows the first button's large picture without
     * requesting focus, 1 focuses the second button, and any other value focuses the first.
     */
    private int number = 0;

    private LinearLayout paySuccessLayout;
    private TextView paySucceedHintText;
    private ImageView paySucceedHintImage, paySucceedRegisterImage, paySucceedLoginImage, xxtbOrderSuccessText;
    private ImageView payFailHintImage;
    private ImageView payFailBackImage, payOverImage, payFailTextImage;
    private ImageView payExtraImage;
    private ImageView famousDoctorIconOne;
    private ImageView famousDoctorIconTwo;
    private ImageView famousDoctorBackImage;
    private ImageView famousDoctorBgImage;
    private TextView englishQrAmountText, englishQrMoneyText, englishQrNameText;
    private TextView englishQrYuanText,englishQrMethodText;
    private ImageView englishQrImage, xxtbOrderFailText;
    /**
     * The package body plus generic, dsmm and gjb success and failure layouts share one screen;
     * the result methods switch between them by changing visibility.
     */
    private RelativeLayout famousDoctorQrLayout, famousDoctorSuccessLayout, famousDoctorFailLayout;
    private LinearLayout famousDoctorBodyLayout;
    private RelativeLayout gjbSuccessLayout;
    private RelativeLayout gjbFailLayout;
    private ImageView gjbRegisterImage;
    private ImageView gjbLoginImage;
    private ImageView gjbSucceedImage;
    private ImageView gjbFailBackImage;
    private ImageView gjbFailOverImage;
    private ImageView gjbFailImage;
    private TextView gjbLoginText;
    private LinearLayout payFailActivityLayout;
    private LinearLayout gjbSuccessActivityLayout;
    private ImageView internationalBackImage;
    private int width;
    private int screenHeight;

    /**
     * Set only by the SDK init callbacks; login and login reporting call initObrilor again while
     * it is false.
     */
    private boolean obrilorReady = false;//风行sdk是否初始化成功
    /**
     * Once true, a FunTV order reply pays directly instead of starting a login.
     */
    private boolean obrilorLoggedIn = false;//是否已经登录成功
    /**
     * 1 when a stored account was found, so a successful login goes straight to obrilorPay; 2 when
     * the user had to pick a login method in the dialog, in which case success does not pay.
     */
    private int loginMode;//登录方式
    /**
     * Passed to setDebug in initObrilor; nothing in this class changes it from false.
     */
    private boolean obrilorForceLogin = false;//风行是否强制登录
    private AccountInfo obrilorUserInfo;
    private com.obrilor.sdk.account.ConfigManager obrilorManager;

    /**
     * Passed to LeIntermodalSdk.setDebug before init; fixed at false here.
     */
    private boolean letvDebug = false;

    private ImageView dsmmLoginImage, dsmmRegisterImage, dsmmPayOverImage, dsmmPayFailBackImage;
    private LinearLayout dsmmSuccessLayout, dsmmFailLayout;
    /**
     * Set by the failure screens once one of them is shown.
     */
    private boolean orderResultShown = false; //是否显示了支付结果页的标示位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_qykt);
        width = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        apkType = getIntent().getStringExtra("apkType");
        channelType = getIntent().getStringExtra("channelType");
        sessionId = getIntent().getStringExtra("JSESSIONID");
        packageName = getIntent().getStringExtra("packageName");
        // Integer.valueOf throws NumberFormatException when the days extra is missing or not
        // numeric, so callers must send it as a decimal string.
        days = Integer.valueOf(getIntent().getStringExtra("days"));
        number = getIntent().getIntExtra("number", 0);
        orderFrom = getIntent().getStringExtra("orderFrom");
        entityId = getIntent().getStringExtra("entityId");
        cardCode = getIntent().getStringExtra("cardCode");
        // privilege and gradeId take whatever the intent holds, including null, replacing their
        // field defaults.
        privilege = getIntent().getStringExtra("privilege");
        gradeId = getIntent().getStringExtra("gradeId");
        initViews();
    }

    /**
     * Binds the views, leaves only the package body visible, then starts the user-info and
     * package-list loads; the package buttons are bound later, when the list reply arrives.
     */
    private void initViews() {
        famousDoctorBackImage = findViewById(R.id.payment_famous_doctor_back_iv);
        famousDoctorBodyLayout = findViewById(R.id.payment_famous_doctor_boby_layout);
        famousDoctorSuccessLayout = findViewById(R.id.payment_famous_doctor_success_layout);
        famousDoctorFailLayout = findViewById(R.id.payment_famous_doctor_fail_layout);
        dsmmSuccessLayout = findViewById(R.id.payment_dsmm_success_layout);
        dsmmFailLayout = findViewById(R.id.payment_dsmm_fail_layout);
        gjbSuccessLayout = findViewById(R.id.payment_gjb_success_layout);
        gjbFailLayout = findViewById(R.id.payment_gjb_fail_layout);

        famousDoctorBgImage = findViewById(R.id.payment_famous_doctor_bg_iv);
        englishQrImage = findViewById(R.id.payment_english_qr_iv);
        famousDoctorQrLayout = findViewById(R.id.payment_famous_doctor_qr_rl);
        englishQrAmountText = findViewById(R.id.tv_payment_english_qr_amount);
        englishQrMoneyText = findViewById(R.id.payment_english_qr_money);
        englishQrYuanText = findViewById(R.id.tv_payment_english_qr_yuan);
        englishQrNameText = findViewById(R.id.payment_english_qr_name);
        englishQrMethodText = findViewById(R.id.tv_payment_english_qr_method);

        // Every result layout starts hidden; the success and failure methods reveal one of them
        // and hide the body.
        famousDoctorBodyLayout.setVisibility(View.VISIBLE);
        famousDoctorSuccessLayout.setVisibility(View.GONE);
        famousDoctorFailLayout.setVisibility(View.GONE);
        dsmmSuccessLayout.setVisibility(View.GONE);
        dsmmFailLayout.setVisibility(View.GONE);
        gjbSuccessLayout.setVisibility(View.GONE);
        gjbFailLayout.setVisibility(View.GONE);

        englishQrAmountText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        englishQrMoneyText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        englishQrYuanText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        englishQrNameText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        englishQrMethodText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));

        //如果是风行且SkdStatus为初始值，则初始化SDK
        if (("FunTV".equals(channelType)) && !obrilorReady) {
            //如果funSDK未初始化成功，则尝试重新初始化
            initObrilor();
        }
        // Both loads run in parallel and their replies can arrive in either order; until the
        // user-info reply lands, isOrdered is false and pEndTime is null, so clicks treat the user
        // as not subscribed.
        loadPayConfig();
        loadSetPrices();
    }

    //设置价格按钮信息
    private void bindPriceButtons() {
        // Runs only after a non-empty package list is parsed and needs at least two entries; an
        // IndexOutOfBoundsException here is caught by handleSetPriceResult, which shows the
        // no-data toast.
        famousDoctorIconOne = findViewById(R.id.pay_famous_doctor_iv_one);
        famousDoctorIconTwo = findViewById(R.id.pay_famous_doctor_iv_two);
        Glide.with(PaymentQyktActivity.this).load(setPriceResult.getResult().get(0).getApk().getSetprice_apk_small_prcture()).into(famousDoctorIconOne);
        Glide.with(PaymentQyktActivity.this).load(setPriceResult.getResult().get(1).getApk().getSetprice_apk_small_prcture()).into(famousDoctorIconTwo);

        // The v1_ott_gjb layout gets a visible back button that finishes the activity; pressing
        // left or down on it moves focus to the first package.
        if ("v1_ott_gjb".equals(apkType)) {
            internationalBackImage = findViewById(R.id.iv_international_payment_back);
            internationalBackImage.setVisibility(View.VISIBLE);

            internationalBackImage.setNextFocusLeftId(R.id.pay_famous_doctor_iv_one);
            internationalBackImage.setNextFocusDownId(R.id.pay_famous_doctor_iv_one);

            // Sizes applied to the first package while the back button holds focus; the default
            // sizes for both packages are restored when the back button loses focus.
            final LinearLayout.LayoutParams backFocusParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_404), (int) getResources().getDimension(R.dimen.w_336));
            backFocusParams.setMargins((int) getResources().getDimension(R.dimen.w_210), 0, 0, (int) getResources().getDimension(R.dimen.h_26));
            backFocusParams.gravity = Gravity.CENTER;

            final LinearLayout.LayoutParams iconOneDefaultParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_702), (int) getResources().getDimension(R.dimen.w_350));
            iconOneDefaultParams.setMargins((int) getResources().getDimension(R.dimen.w_55), 0, 0, (int) getResources().getDimension(R.dimen.h_30));
            iconOneDefaultParams.gravity = Gravity.CENTER;

            final LinearLayout.LayoutParams iconTwoDefaultParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_404), (int) getResources().getDimension(R.dimen.w_336));
            iconTwoDefaultParams.setMargins((int) getResources().getDimension(R.dimen.w_55), 0, 0, (int) getResources().getDimension(R.dimen.h_26));
            iconTwoDefaultParams.gravity = Gravity.CENTER;

            // skipMemoryCache bypasses Glide's memory cache while DiskCacheStrategy.RESULT keeps
            // the transformed image on disk, so each focus swap reloads the drawable from disk.
            Glide.with(PaymentQyktActivity.this).load(R.drawable.btn_international_payment_back_default).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(internationalBackImage);

            internationalBackImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentQyktActivity.this.finish();
                }
            });

            internationalBackImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        famousDoctorIconOne.setLayoutParams(backFocusParams);

                        Glide.with(PaymentQyktActivity.this).load(R.drawable.btn_international_payment_back_focus).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(internationalBackImage);
                    } else {
                        famousDoctorIconOne.setLayoutParams(iconOneDefaultParams);
                        famousDoctorIconTwo.setLayoutParams(iconTwoDefaultParams);

                        Glide.with(PaymentQyktActivity.this).load(R.drawable.btn_international_payment_back_default).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(internationalBackImage);
                    }
                }
            });
        }

        // For channel values containing "by" the second package can take neither focus nor clicks,
        // so only the first package can be bought.
        if (channelType.contains("by")) {
            famousDoctorIconTwo.setFocusable(false);
            famousDoctorIconTwo.setClickable(false);
            famousDoctorIconTwo.setFocusableInTouchMode(false);
        } else {
            famousDoctorIconTwo.setFocusable(true);
            famousDoctorIconTwo.setClickable(true);
            famousDoctorIconTwo.setFocusableInTouchMode(true);
        }

        // Big params apply while a button is focused and small params otherwise; each pair differs
        // in size and in bottom margin, h_30 against h_26.
        final LinearLayout.LayoutParams iconOneBigParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_702), (int) getResources().getDimension(R.dimen.w_350));
        iconOneBigParams.setMargins((int) getResources().getDimension(R.dimen.w_55), 0, 0, (int) getResources().getDimension(R.dimen.h_30));
        iconOneBigParams.gravity = Gravity.CENTER;
        final LinearLayout.LayoutParams iconOneSmallParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_404), (int) getResources().getDimension(R.dimen.w_336));
        iconOneSmallParams.setMargins((int) getResources().getDimension(R.dimen.w_55), 0, 0, (int) getResources().getDimension(R.dimen.h_26));
        iconOneSmallParams.gravity = Gravity.CENTER;
        final LinearLayout.LayoutParams iconTwoBigParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_702), (int) getResources().getDimension(R.dimen.w_350));
        iconTwoBigParams.setMargins((int) getResources().getDimension(R.dimen.w_55), 0, 0, (int) getResources().getDimension(R.dimen.h_30));
        iconTwoBigParams.gravity = Gravity.CENTER;
        final LinearLayout.LayoutParams iconTwoSmallParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_404), (int) getResources().getDimension(R.dimen.w_336));
        iconTwoSmallParams.setMargins((int) getResources().getDimension(R.dimen.w_55), 0, 0, (int) getResources().getDimension(R.dimen.h_26));
        iconTwoSmallParams.gravity = Gravity.CENTER;


        // Swaps the picture along with the size, so a focused button shows its entry's big picture
        // and an unfocused one the small picture.
        famousDoctorIconOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    famousDoctorIconOne.setLayoutParams(iconOneBigParams);
                    Glide.with(PaymentQyktActivity.this).load(setPriceResult.getResult().get(0).getApk().getSetprice_apk_big_prcture()).into(famousDoctorIconOne);
                } else {
                    famousDoctorIconOne.setLayoutParams(iconOneSmallParams);
                    Glide.with(PaymentQyktActivity.this).load(setPriceResult.getResult().get(0).getApk().getSetprice_apk_small_prcture()).into(famousDoctorIconOne);
                }
            }
        });

        famousDoctorIconOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked cases for DalsaRia_by: not ordered orders entry 0; ordered with an empty
                // or null pEndTime orders entry 2; ordered with a pEndTime set only shows the
                // already-subscribed toast.
                if ("DalsaRia_by".equals(channelType)) {
                    if (!isOrdered) {
                        createOrder2(setPriceResult.getResult().get(0).getApk().getId());
                    } else {
                        if ((TextUtils.isEmpty(pEndTime)) || ("".equals(pEndTime))) {
                            createOrder2(setPriceResult.getResult().get(2).getApk().getId());
                        } else {
                            Toast.makeText(PaymentQyktActivity.this, "您已开通自动包月续费套餐，无需重复购买！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if ("YunOS_by".equals(channelType)) {
                    // YunOS_by orders entry 0 only when pEndTime is empty or null; any stored end
                    // date blocks a second purchase.
                    if ((TextUtils.isEmpty(pEndTime)) || ("".equals(pEndTime))) {
                        createOrder2(setPriceResult.getResult().get(0).getApk().getId());
                    } else {
                        Toast.makeText(PaymentQyktActivity.this, "您已开通自动包月续费套餐，无需重复购买！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Every other channel orders entry 0 without any subscription check.
                    createOrder2(setPriceResult.getResult().get(0).getApk().getId());
                }

                // The QR panel text is taken from the clicked entry only when its coin is
                // non-empty and its name is not the literal string "null"; otherwise the earlier
                // text stays. This runs before the order reply arrives, since the order request is
                // on another thread.
                if ((!TextUtils.isEmpty(setPriceResult.getResult().get(0).getApk().getCoin())) && (!"null".equals(setPriceResult.getResult().get(0).getApk().getSetprice_apk_name()))) {
                    englishQrMoneyText.setText(setPriceResult.getResult().get(0).getApk().getCoin());
                    englishQrNameText.setText(setPriceResult.getResult().get(0).getApk().getSetprice_apk_name());
                }
            }
        });

        famousDoctorIconTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    famousDoctorIconTwo.setLayoutParams(iconTwoBigParams);
                    Glide.with(PaymentQyktActivity.this).load(setPriceResult.getResult().get(1).getApk().getSetprice_apk_big_prcture()).into(famousDoctorIconTwo);
                } else {
                    famousDoctorIconTwo.setLayoutParams(iconTwoSmallParams);
                    Glide.with(PaymentQyktActivity.this).load(setPriceResult.getResult().get(1).getApk().getSetprice_apk_small_prcture()).into(famousDoctorIconTwo);
                }
            }
        });
        famousDoctorIconTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The second package has no subscription checks and always orders entry 1.
               createOrder2(setPriceResult.getResult().get(1).getApk().getId());

                if ((!TextUtils.isEmpty(setPriceResult.getResult().get(1).getApk().getCoin())) && (!"null".equals(setPriceResult.getResult().get(1).getApk().getSetprice_apk_name()))) {
                    englishQrMoneyText.setText(setPriceResult.getResult().get(1).getApk().getCoin());
                    englishQrNameText.setText(setPriceResult.getResult().get(1).getApk().getSetprice_apk_name());
                }
            }
        });

        // With number 0 no focus is requested, so the big picture is loaded here by hand; for
        // other values the focus listener loads it.
        if (number == 0) {
            Glide.with(PaymentQyktActivity.this).load(setPriceResult.getResult().get(0).getApk().getSetprice_apk_big_prcture()).into(famousDoctorIconOne);
        } else if (number == 1) {
            famousDoctorIconTwo.requestFocus();
        } else {
            famousDoctorIconOne.requestFocus();
        }
    }

    //加载用户信息
    private void loadPayConfig() {
        activityController.prepare();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A stored dicname switches to the lookup that also sends the device id and device
                // code; an empty preference uses the plain authority lookup.
                String dicName = (String) PreferenceHelper.get(PaymentQyktActivity.this, "dicname", "");
                String result = TextUtils.isEmpty(dicName) ?
                        ApiClient.getUserInfo(apkType, channelType, paymentManager.getAuthority()) :
                        ApiClient.getUserInfoByDicName(dicName, apkType, channelType, PaymentUtil.getDeviceId(PaymentQyktActivity.this), DeviceUtil.getDeviceCode(PaymentQyktActivity.this), paymentManager.getAuthority());
                // The reply goes out as message 202 and is parsed by setData on the main thread.
                handler.obtainMessage(202, result).sendToTarget();
            }
        }).start();
    }

    private void setData(String out) {
        // An empty reply leaves loginUser, isOrdered, pEndTime and uCode at their previous values.
        if (!TextUtils.isEmpty(out)) {
            loginUser = JsonUtil.fromJson(out, User.class);
            // Boolean.parseBoolean yields true only for "true" in any letter case; null or any
            // other text gives false.
            isOrdered = (Boolean.parseBoolean(loginUser.getIs_order()));
            pEndTime = loginUser.getpEndTime();
            uCode = loginUser.getuCode();
        }
    }

    //加载套餐列表
    public void loadSetPrices() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // parseInt throws NumberFormatException for a non-numeric version code, and then
                // no message 1 is posted.
                String versionCode = DeviceUtil.getVersionCode(PaymentQyktActivity.this);
                String result = PaymentApi.getSetPriceList(apkType, channelType, gradeId, "TV", Integer.valueOf(Integer.parseInt(versionCode)));

                // Message 1 routes the reply to handleSetPriceResult.
                handler.sendMessage(handler.obtainMessage(1, result));
            }
        }).start();
    }

    private void handleSetPriceResult(String out) {
        // Replies that are empty or the literal "null" are ignored without feedback, leaving the
        // page without package buttons.
        if (!TextUtils.isEmpty(out) && !TextUtils.equals("null", out)) {
            try {
                setPriceResult = JsonUtil.fromJson(out, SetPriceResVo.class);
                // An empty list shows a toast and returns before any view is bound.
                if (setPriceResult.getResult().size() <= 0) {
                    Toast.makeText(PaymentQyktActivity.this, "该页面暂时没有数据，请稍后重试!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The first entry's entity picture, sized to the full screen, becomes the page
                // background.
                Glide.with(PaymentQyktActivity.this).load(setPriceResult.getResult().get(0).getApk().getEntity_picture())
                        .override(width,screenHeight).into(famousDoctorBgImage);

                bindPriceButtons();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(PaymentQyktActivity.this, "该页面暂时没有数据，请稍后重试!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void createOrder2(final String apkId) {
        selectedApkId = apkId;

        // Keeps the incoming privilege only for v2_set_apk_1_1; see the privilege field for why
        // the reset persists.
        if (!"v2_set_apk_1_1".equals(apkId)) {
            privilege = "0";
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Message 2 carries the reply to handleOrderResponse, which then starts the
                // channel's payment.
                String out = PaymentApi.createOrder(apkId, apkType, channelType, orderFrom, privilege, entityId, sessionId);
                handler.sendMessage(handler.obtainMessage(2, out));
            }
        }).start();
    }

    /**
     * Receives every worker-thread reply on the main thread, keyed by message code: 1 package
     * list, 2 and 22 order replies, 202 user info, 3 cash-pay token, 6 QR code, 13 and 10000 poll
     * results, 15000 bestv result.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String out;

            // Replies that arrive after the activity is destroyed are dropped, so no view of a
            // destroyed activity is touched.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    out = (String) msg.obj;
                    handleSetPriceResult(out);
                    break;
                case 2:
                    out = (String) msg.obj;
                    handleOrderResponse(out, 1);
                    break;
                case 13:
                    out = (String) msg.obj;
                    handleOrderStatus(out);
                    break;
                case 22:
                    out = (String) msg.obj;
                    handleOrderResponse(out, 1);// 是否调用initChannelPay的标示(== 1时，调用)
                    break;
                case 202:
                    out = (String) msg.obj;
                    setData(out);
                    break;
                case 10000:
                    out = (String) msg.obj;
                    handleYunosResult(out);
                    break;
                case 15000:
                    out = (String) msg.obj;
                    handleNotifyResult(out);
                    break;
                // Codes 3 and 6 are handled in a nested switch; any other code falls through and
                // is ignored.
                default:
                    switch (msg.what) {
                        case 3:
                            out = (String) msg.obj;
                            handleDoMyToken(out);
                            break;

                        case 6:
                            out = (String) msg.obj;
                            showQrCode(out);
                            break;
                    }
                    break;
            }
        }
    };

    private void handleOrderResponse(String out, int isInit) {
        // Empty or literal "null" replies leave the previous order fields untouched and start
        // nothing.
        if (!TextUtils.isEmpty(out) && !TextUtils.equals("null", out)) {
            try {
                JSONObject jsonObject = new JSONObject(out);

                // An "unlogined" key shows the login dialog and sets loginOk to false, which later
                // stops initChannelPay from starting the bestv flow.
                if (jsonObject.has("unlogined")) {
                    loginOk = false;
                    DialogUtils.showLoginDialog(this, "订单异常!", true);
                } else {
                    // getString throws JSONException for a missing key; the catch below then ends
                    // the method, so a reply lacking any expected field starts no payment even if
                    // earlier fields were already stored.
                    String code = jsonObject.getString("code");
                    loginOk = true;

                    // Only code 0000 proceeds; any other code is ignored without feedback.
                    if (TextUtils.equals("0000", code)) {
                        orderId = jsonObject.getString("orderId");
                        orderPrice = jsonObject.getString("orderPrice");
                        orderCode = jsonObject.getString("orderCode");
                        productId = jsonObject.getString("productId");
                        logsId = jsonObject.getString("logsID");
                        productName = jsonObject.getString("productName");

                        // Most branches only store channel keys, but some act here: YunOS_by
                        // initialises AppPaySDK, doMyBox fetches a cash-pay token, the QR channels
                        // show a spinner, request the QR code and start status polling, and FunTV
                        // pays or logs in.
                        if (channelType.contains("ShaFa")) {
                            shafaNotifyUrl = jsonObject.getString("shafa_notify_url");
                        } else if (TextUtils.equals("YunOS_by", channelType)) {
                            yunosNotifyUrl = jsonObject.getString("yunos_notify_url");
                            String appKey = jsonObject.getString("appKey");
                            String appSecret = jsonObject.getString("appSecret");

                            // AppPaySDK must be initialised with the reply's key and secret before
                            // yunosPay, which initChannelPay calls right afterwards.
                            initAlipay(appKey, appSecret);
                        } else if (channelType.contains("doMyBox")) {
                            doMyBoxPay(orderId, packageName);
                        } else if (channelType.contains("3jidi") || "pashanhu".equals(channelType) || "JV".equals(channelType) || "aishang".equals(channelType) || "NewTV".equals(channelType)) {
                            showDialog();
                            requestQrCode(orderId);
                            startOrderTimer(orderId);
                        } else if (channelType.contains("XiaoMi")) {
                            xiaomiAppId = jsonObject.getString("appId");
                        } else if (TextUtils.equals("HuanWang", channelType)) {
                            huanwangPayKey = jsonObject.getString("appPayKey");
                            huanwangNotifyUrl = jsonObject.getString("huanwang_notify_url");
                        } else if (TextUtils.equals("YueMe", channelType)) {

                        } else if (TextUtils.equals("FunTV", channelType)) {
                            if (obrilorLoggedIn) {
                                //已经登录，则直接下单!
                                obrilorPay();
                            } else {
                                //尚未登录，则开始登录
                                obrilorLogin();
                            }
                        } else if (TextUtils.equals("LeTV", channelType)) {
                            letvAppId = jsonObject.getString("le_appid");
                            letvAppKey = jsonObject.getString("le_appkey");

                            // LeIntermodalSdk is initialised on each order reply, before
                            // initChannelPay calls letvLogin.
                            LeIntermodalSdk.getInstance().setDebug(letvDebug);
                            LeIntermodalSdk.getInstance().init(this, letvAppId, letvAppKey);
                        } else if (TextUtils.equals("bestv", channelType)) {

                        } else if (TextUtils.equals("CooCaaTV", channelType)) {
                            coocaaAppCode = jsonObject.getString("appcode");
                            coocaaNotifyUrl = jsonObject.getString("CooCaaTVNotifyUrl");
                        } else if (TextUtils.equals("WangSuTV", channelType)) {
                            wangsuAppKey = jsonObject.getString("appkey");
                            // WsPaySdk is initialised with the reply's app key before wangsuLogin
                            // runs in initChannelPay.
                            WsPaySdk.getInstance().init(this, RELEASE, wangsuAppKey);
                        }

                        // Both callers pass 1, so initChannelPay always follows a successful
                        // reply.
                        if (isInit == 1) {
                            initChannelPay();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the payment flow for the current channelType using the order fields just stored. The
     * checks are independent ifs rather than else-if, so a channel string matching several tests
     * starts each matching flow; channels handled inside handleOrderResponse match none of them.
     */
    public void initChannelPay() {
        if (TextUtils.equals("DalsaRia", channelType) || channelType.contains("DalsaRia_2")|| TextUtils.equals("DalsaRia_by",channelType)) {
            dalsariaPay();
        }
        if (channelType.contains("ShaFa")) {
            shafaPay();
        }

        if (TextUtils.equals("YunOS", channelType) || TextUtils.equals("YunOS_by", channelType)) {
            yunosPay();
        }

        if (channelType.contains("XiaoMi")) {
            xiaomiPay();
        }

        if (TextUtils.equals("HuanWang", channelType)) {
            huanwangPay();
        }

        if (TextUtils.equals("DalsaRia_YunOs", channelType)) {
            dalsariaYunosPay();
        }

        if (TextUtils.equals("LeTV", channelType)) {
            letvLogin();
        }

        // bestv pays only when the last order reply was not flagged unlogined.
        if (TextUtils.equals("bestv", channelType) && loginOk) {
            bestvPay();
        }

        if (TextUtils.equals("CooCaaTV", channelType)) {
            coocaaPay();
        }

        if (TextUtils.equals("WangSuTV", channelType)) {
            //调用接口中登录操作
            wangsuLogin();
        }
    }

    /**
     * Sends the same request as createOrder2, but the reply arrives as message 22 and
     * selectedApkId is not updated; both paths end in handleOrderResponse and initChannelPay.
     */
    private void retryOrder(final String apkId) {
        if (!"v2_set_apk_1_1".equals(apkId)) {
            privilege = "0";
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String out = PaymentApi.createOrder(apkId, apkType, channelType, orderFrom, privilege, entityId, sessionId);
                handler.sendMessage(handler.obtainMessage(22, out));
            }
        }).start();
    }

    /**
     * Needs WsPaySdk.init from handleOrderResponse first; success goes straight to wangsuPay,
     * while failure only shows a toast and logs the code.
     */
    private void wangsuLogin() {
        WsPaySdk.getInstance().login(this, 0, new WsAccountInfoCallback() {
            @Override
            public void onSuccess(String s, String s1) {
                Log.i("TAG", "WangSuTVLogin:---登录成功：" + s + "/" + s1);
                wangsuPay();
            }

            @Override
            public void onFail(int i, String s) {
                Toast.makeText(PaymentQyktActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                Log.i("TAG", "WangSuTVLogin:---登录失败：" + i + "/" + s);
            }
        });
    }

    private void wangsuPay() {
        // orderPrice goes as a float without conversion to cents, unlike the YunOS, HuanWang,
        // XiaoMi and bestv flows; a non-numeric value throws NumberFormatException.
        float price = Float.valueOf(orderPrice);
        WsPayOrder wsPayOrder = new WsPayOrder();
        wsPayOrder.setSellerOrderCode(orderCode);
        wsPayOrder.setPrice(price);
        wsPayOrder.setProName(productName);
        wsPayOrder.setProNum(1);

        WsPaySdk.getInstance().pay(this, wsPayOrder, new WsPayOrderCallback() {
            @Override
            public void onSuccess(String s) {
                Toast.makeText(PaymentQyktActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                // 1 for success and 0 for failure become the activity result when the user leaves
                // the result screen.
                showPaySucceed(Integer.valueOf(1));
            }

            @Override
            public void onFail(int i, String s) {
                Toast.makeText(PaymentQyktActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                showPayFailed(Integer.valueOf(0));
            }
        });
    }

    public void initAlipay(String appKey, String appSecret) {
        //初始化操作
        boolean bool = AppPaySDK.init(getApplication(), appKey, appSecret);

        // The init result is only logged; yunosPay runs regardless of it.
        Log.i("TAG", "alipay inIt:" + bool);
    }

    /**
     * Converts orderPrice to cents and creates a monthly order; for example "30" gives 3000.0,
     * formatted as "3000". The outcome arrives through orderPayStatus.
     */
    public void yunosPay() {
        String yunosPrice = orderPrice;
        String termPrice = orderPrice;

        // The pattern prints no grouping separators and no trailing ".0" and keeps up to eleven
        // fraction digits, so whole-cent prices come out as plain integers.
        DecimalFormat df = new DecimalFormat("###################.###########");

        // price and realPrice are both derived from orderPrice, so they are always equal.
        double priceF = Double.parseDouble(yunosPrice) * 100;
        double p = Double.parseDouble(termPrice)*100;

        String price = df.format(priceF);
        String realPrice = df.format(p);

        // 创建订单参数
        CreateOrderParams params = new CreateOrderParams();
        params.setBuyer(uCode)
                .setOrderNo(orderCode)                              //发送的订单号
                .setPrice(price)                //支付价格，单位是分
                .setRealPrice(realPrice)
                .setProductId(productId)
                .setProductName(productName)
                .setCallbackUrl(yunosNotifyUrl)    //支付回调
                .setOrderType(OrderTypeEnum.MONTHLY_ORDER);

        AppPaySDK.getInstance().createOrder(params, new CreateOrderCallBack() {

            @Override
            public void requestFailure(String errorMsg, Exception e) {
                showPayFailed(Integer.valueOf(0));
                Log.e("errorMsg", errorMsg);
            }

            @Override
            public void createOrderFailed(BusinessError error) {
                showPayFailed(Integer.valueOf(0));
                Log.e("errorCode", "" + error);
            }

            // Left empty; the payment outcome arrives only through orderPayStatus.
            @Override
            public void createOrderSuccess(String qrCode) {
            }

            @Override
            public void orderPayStatus(OrderPayStatus event) {
                // PAID shows success; PAY_FAILED and WAITING_FOR_PAY show failure; any other
                // status is ignored.
                if ("PAID".equals(event.orderStatus)) {
                    showPaySucceed(Integer.valueOf(1));
                } else if ("PAY_FAILED".equals(event.orderStatus) || "WAITING_FOR_PAY".equals(event.orderStatus)) {
                    showPayFailed(Integer.valueOf(0));
                    Log.e("orderPayStatus", event.orderStatus);
                }
            }
        });
    }

    public void huanwangPay() {
        // The pay view is shown over the page; while it is visible, onBackPressed forwards back
        // presses into it.
        huanPayView = (HuanPayView) findViewById(R.id.huanwang_pay_view);
        huanPayView.setVisibility(View.VISIBLE);

        tv.huan.huanpay4.been.PayInfo huanOrder = new tv.huan.huanpay4.been.PayInfo();
        //订单号
        huanOrder.appSerialNo = orderCode;
        huanOrder.appPayKey = huanwangPayKey;
        //商品名称
        huanOrder.productName = productName;
        huanOrder.productCount = "1";
        //商品价格转换成分
        DecimalFormat df = new DecimalFormat("###################.###########");
        double priceF = Double.parseDouble(orderPrice) * 100;
        huanOrder.productPrice = df.format(priceF);
        //支付币种
        huanOrder.orderType = "rmb";
        //支付回调
        huanOrder.noticeUrl = huanwangNotifyUrl;
        //签名算法
        huanOrder.signType = "md5";
        // Only v1_ott_gjb sets a validateType; other apk types leave the PayInfo default.
        if ("v1_ott_gjb".equals(apkType)) {
            huanOrder.validateType = "HUAN371";
        }

        // accountID and validateParam both carry the same value, "HUAN" followed by the device id.
        huanOrder.accountID = "HUAN" + PaymentUtil.getDeviceId(this);
        huanOrder.validateParam = "HUAN" + PaymentUtil.getDeviceId(this);
        huanOrder.termUnitNo = "";
        huanOrder.termUnitParam = "";

        huanPayView.load(this, huanOrder);
    }

    public void coocaaPay() {
        Map<String, Object> map = new HashMap<String, Object>();

        // The notify URL from the order reply travels as a JSON object string in the order's extra
        // info, with notify_url as its only key.
        map.put("notify_url", coocaaNotifyUrl);
        /**
         * 对象转换为json字符串,作为支付参数
         */
        String extra = new JSONObject(map).toString();

        com.tvpay.sdk.TvPayClient payApi = new com.tvpay.sdk.TvPayClient(this);
        com.tvpay.sdk.TvPayOrder charge = new com.tvpay.sdk.TvPayOrder();
        charge.setAppCode(coocaaAppCode);
        charge.setOrderCode(orderCode);

        charge.setProductName(productName);

        charge.setProductSubName("");
        charge.setProductType("虚拟");
        charge.setExtraInfo(extra);
        // The amount goes in yuan as a double; a non-numeric orderPrice throws
        // NumberFormatException here.
        charge.setAmount(Double.parseDouble(orderPrice));
        payApi.pay(charge,new com.tvpay.sdk.TvPayClient.PayCallback() {

            @Override
            public void onPayResult(int code, String order_code, String order_channel_code, String child_channel_code, double price, String product_code, String extra) {
                // Code 0 shows success; 1 and every other code show failure.
                switch (code) {
                    case 0://支付成功
                        showPaySucceed(Integer.valueOf(1));
                        break;
                    case 1://支付失败
                        showPayFailed(Integer.valueOf(0));
                        break;
                    default:
                        showPayFailed(Integer.valueOf(0));
                        break;
                }
            }
        });
    }

    /**
     * Launches DalsaRiaPayActivity for PAY_REQUEST_CODE with the order fields, issuing the launch
     * from a new thread; the outcome is read in onActivityResult from the back extra.
     */
    public void dalsariaPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(PaymentQyktActivity.this, DalsaRiaPayActivity.class);
                intent.putExtra("PID", productId);
                intent.putExtra("Pname", productName);
                intent.putExtra("Pprice", orderPrice);
                intent.putExtra("Pdesc", productName);
                // Pchannel comes from PaymentUtil.getPayChannel for the channel value, and
                // isContract is fixed at "1".
                intent.putExtra("Pchannel", PaymentUtil.getPayChannel(channelType));
                intent.putExtra("order", (orderCode));
                intent.putExtra("extra", apkType);
                intent.putExtra("isContract", "1");
                startActivityForResult(intent, PAY_REQUEST_CODE);
            }
        }).start();
    }

    /**
     * Same launch as dalsariaPay but with the fixed Pchannel "DBAL", the application context on
     * the intent, and no isContract extra.
     */
    public void dalsariaYunosPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(getApplication(), DalsaRiaPayActivity.class);
                intent.putExtra("PID", productId);
                intent.putExtra("Pname", productName);
                intent.putExtra("Pprice", orderPrice);
                intent.putExtra("Pdesc", productName);
                intent.putExtra("Pchannel", "DBAL");
                intent.putExtra("order", (orderCode));
                intent.putExtra("extra", apkType);
                startActivityForResult(intent, PAY_REQUEST_CODE);
            }
        }).start();
    }

    public void shafaPay() {
        try {
            com.ixvevio.pay.a_2 order = new com.ixvevio.pay.a_2();
            // The extra JSON carries orderCode and apkType; a JSONException here is caught below
            // and nothing is shown.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderCode", orderCode);
            jsonObject.put("apkType", apkType);

            order.setExtra(jsonObject);

            order.setNotifyUrl(shafaNotifyUrl);
            order.setName(productName);
            order.setQuantity(1);
            // Double.valueOf throws NumberFormatException for a non-numeric orderPrice, which the
            // JSONException catch does not cover.
            order.setPrice(Double.valueOf(orderPrice));
            b_2.init(this);
            b_2.a(order, new b_2.a() {
                @Override
                public void a(int payStatus, com.ixvevio.pay.a_2 order) {
                    // Status 11 shows success with result 11; -1, 1, 2 and 12 show failure with
                    // result 1; any other status is ignored and leaves the page as it is.
                    switch (payStatus) {
                        case -1:
                            showPayFailed(Integer.valueOf(1));
                            break;
                        case 1:
                            showPayFailed(Integer.valueOf(1));
                            break;
                        case 2:
                            showPayFailed(Integer.valueOf(1));
                            break;
                        case 11:
                            showPaySucceed(Integer.valueOf(11));
                            break;
                        case 12:
                            showPayFailed(Integer.valueOf(1));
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
     * Fetches a cash-pay token for the order, with dots in the package name turned into
     * underscores, so "com.a.b" becomes "com_a_b". The reply arrives as message 3 and feeds
     * handleDoMyToken.
     */
    public void doMyBoxPay(final String orderNo, final String pkg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String out = PaymentApi.getDoMyToken(orderNo, apkType, pkg.replace(".", "_"));
                handler.sendMessage(handler.obtainMessage(3, out));
            }
        }).start();
    }

    /**
     * Initialises the SDK singleton; success sets obrilorReady, and each failure calls initObrilor
     * again on the main thread at once, with no delay or limit.
     */
    private void initObrilor() {
        obrilorManager = com.obrilor.sdk.account.ConfigManager.getInstance();
        obrilorManager.setDebug(obrilorForceLogin);

        obrilorManager.init(this.getApplicationContext(), new com.obrilor.sdk.callback.FunLoginCallback() {
            @Override
            public void onSuccess(String userId) {
                obrilorReady = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String msg) {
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

    public void handleDoMyToken(String out) {
        // An empty reply keeps the previous token; on the first order that is null, so
        // startCashPay does nothing and no payment starts.
        if (!TextUtils.isEmpty(out)) {
            doMyToken = JsonUtil.fromJson(out, DoMyTokenVo.class);
        }

        startCashPay();
    }

    /**
     * Sends an implicit intent with the cash-pay action and every token field as extras; the reply
     * returns to onActivityResult under CASH_PAY_REQUEST_CODE. With no token nothing is sent.
     */
    public void startCashPay() {
        if (doMyToken != null) {
            Intent intent = new Intent();
            intent.setAction("com.hiveview.pay.cashpay");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("cashAmt", doMyToken.getCashAmt());
            intent.putExtra("productName", doMyToken.getProductName());
            intent.putExtra("chargingName", doMyToken.getChargingName());
            intent.putExtra("chargingDuration", doMyToken.getChargingDuration());
            intent.putExtra("partnerId", doMyToken.getPartnerId());
            intent.putExtra("token", doMyToken.getToken());
            intent.putExtra("packageName", doMyToken.getPackageName());
            intent.putExtra("appendAttr", doMyToken.getAppendAttr());
            startActivityForResult(intent, CASH_PAY_REQUEST_CODE);
        }
    }

    //小米支付
    public void xiaomiPay() {
        com.xiaomi.a.b.a.d.b payManager = com.xiaomi.a.b.a.d.b.hP(this);
        boolean isSupportMiPay = payManager.Vx();
        // When this check is false only a toast is shown and no payment starts.
        if (isSupportMiPay) {
            payManager.bP(false);
            // xiaomiAppId comes from the appId key of the order reply; Long.parseLong throws for a
            // null or non-numeric value.
            Long appId = Long.parseLong(xiaomiAppId);
            String cpOrderId = orderCode;
            String cpUserInfo = productName;
            DecimalFormat df = new DecimalFormat("###################.###########");
            // Cents again: 0.29 * 100 is 28.999999999999996 in double arithmetic and the
            // eleven-digit pattern rounds it to "29". A price with more than two decimals, such as
            // "0.005", formats as "0.5", which Long.parseLong rejects.
            double xiaomiPrice = Double.parseDouble(orderPrice) * 100;
            Long orderAmount = Long.parseLong(df.format(xiaomiPrice));
            String orderTitle = productName + "：星光课堂";
            String orderDesc = apkType;
            // Success shows result 1; an error passes the SDK's error code on as the result value.
            payManager.b(appId, cpOrderId, cpUserInfo, orderAmount, orderTitle, orderDesc, new com.xiaomi.a.b.a.d.a() {
                @Override
                public void a(com.xiaomi.a.b.a.c.a result) {
                    showPaySucceed(Integer.valueOf(1));
                }

                @Override
                public void onError(int i, String s) {
                    showPayFailed(Integer.valueOf(i));
                }
            });
        } else {
            Toast.makeText(this, "电视/系统版本不支持,请升级系统", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks a login path once the SDK is ready. A stored account logs in directly with loginMode
     * 1, which pays on success, using loginWithAccount for account type 1 and the plain login
     * otherwise. Without one, the user chooses in a dialog and loginMode is 2. When the SDK is not
     * ready this only re-runs initObrilor, so the order is not paid until the user orders again.
     */
    public void obrilorLogin() {
        if (obrilorReady) {
            obrilorUserInfo = obrilorManager.getAccountInfo();
            if (obrilorUserInfo != null) {
                loginMode = 1;
                if (obrilorUserInfo.getType() == 1) {
                    obrilorManager.loginWithAccount(obrilorUserInfo, obrilorLoginListener, true);
                } else {
                    obrilorManager.login(obrilorLoginListener);
                }
            } else {
                loginMode = 2;
                new AlertDialog.Builder(this).setTitle("登录选择").setMessage("请选择登录方式，以便订购课程套餐")
                        .setNeutralButton("游客登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                obrilorManager.login(obrilorLoginListener);
                            }
                        })
                        .setNegativeButton("风行登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On this path obrilorUserInfo holds the null value read above,
                                // because the dialog appears only when getAccountInfo returned
                                // null.
                                obrilorManager.loginWithAccount(obrilorUserInfo, obrilorLoginListener, false);
                            }
                        })
                        .create().show();
            }
        } else {
            initObrilor();
        }
    }

    /**
     * Saves the login ids to the server on a background thread and ignores the reply; when the SDK
     * is not ready it re-runs initObrilor instead and nothing is saved.
     */
    public void reportFunLogin(final String gameLoginId, final String gamePwd, final String funUserName) {
        if (obrilorReady) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PaymentApi.saveFunLogin(gameLoginId, gamePwd, funUserName, sessionId);
                }
            }).start();
        } else {
            initObrilor();
        }
    }

    /**
     * Shared by every login call. Success marks the user logged in before the main-thread work
     * runs, so any later FunTV order reply pays directly.
     */
    private FunLoginCallback2 obrilorLoginListener = new FunLoginCallback2() {
        @Override
        public void onLoginSuccess(final com.obrilor.sdk.account.FunLoginListener info) {
            String msg = "funUserName=" + info.getFunUserId() + ", funUserType=" + info.getFunUserType()
                    + ", gameLoginId=" + info.getGameLoginId() + ", gamePwd=" + info.getGameToken();

            obrilorLoggedIn = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reportFunLogin(info.getGameLoginId(), info.getGameToken(), info.getFunUserId());
                    // Only loginMode 1 continues into payment; with loginMode 2 the order waits
                    // for the next package click.
                    if (loginMode == 1) {
                        obrilorPay();
                    } else if (loginMode == 2) {

                    }
                }
            });
        }

        @Override
        public void onLoginFailure(final int code, final String msg) {
            // A failed login restarts SDK initialisation rather than retrying the login.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initObrilor();
                }
            });
        }

        @Override
        public void onStateChanged(final int errCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    private void obrilorPay() {
        // Re-reads the account; when none is stored nothing is paid and no feedback is shown.
        obrilorUserInfo = obrilorManager.getAccountInfo();
        if (obrilorUserInfo != null) {
            // The account name, orderCode, quantity "1", orderPrice, product name and id fill the
            // SDK order, together with the literal strings serverId and serverName.
            com.obrilor.sdk.api.Account funOrder = new com.obrilor.sdk.api.Account(
                    obrilorUserInfo.getAccountName(), orderCode,
                    "1", orderPrice,
                    productName, productId,
                    1, "serverId", "serverName");

            obrilorManager.pay(funOrder, obrilorPayListener);
        }
    }

    /**
     * Any status notice from the SDK starts server polling; errors and cancellations do nothing
     * and leave the package page in place.
     */
    private PayStatusCallback obrilorPayListener = new PayStatusCallback() {
        @Override
        public void notifyStatus(String s) {
            //开始计时查询服务端
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startOrderPolling();
                }
            });
        }

        @Override
        public void reportError(int i, String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void reportCancel(int i) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * Polls the server for the fun order every 2000 ms, starting at once, on the Timer's own
     * thread; replies go to handleOrderStatus as message 13. Any earlier timer is cancelled first,
     * so two loops never share orderTimer.
     */
    public void startOrderPolling() {

        if (orderTimer != null) {
            orderTimer.cancel();
        }
        orderTimer = new Timer();
        orderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String result = PaymentApi.queryFunOrder(packageName, orderCode);
                handler.sendMessage(handler.obtainMessage(13, result));
            }
        }, 0, 2000);
    }

    public void handleOrderStatus(String result) {
        // Reads the string result: 0000 stops the timer and shows success, 10001 only logs and
        // lets polling continue, 10002 reports failure to the SDK, shows the failure page and
        // calls onBackPressed. Other values and a missing key are ignored, and only the success
        // branch cancels the timer.
        if (!TextUtils.isEmpty(result)) {
            String outcome;
            try {
                JSONObject res = new JSONObject(result);
                if (res.has("result")) {
                    outcome = res.getString("result");
                    if ("0000".equals(outcome)) {
                        Log.i("TAG", "支付成功");
                        obrilorManager.notifyPayResult(true);
                        if (orderTimer != null) {
                            orderTimer.cancel();
                            orderTimer = null;
                        }
                        showPaySucceed(Integer.valueOf(1));
                    } else if ("10001".equals(outcome)) {
                        Log.i("TAG", "未支付（待支付，支付中）");
                    } else if ("10002".equals(outcome)) {
                        obrilorManager.notifyPayResult(false);
                        showPayFailed(Integer.valueOf(0));
                        // Right after the failure page this falls through to the superclass unless
                        // the QR panel is visible or the channel is HuanWang.
                        onBackPressed();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //################LeTV##################
    public void letvLogin() {
        //调用登录方法
        LeIntermodalSdk.getInstance().login(this, new LeLoginCallback() {
            @Override
            public void onLeLoginSuccess(UserInfo info) {
                // Login success goes straight to letvPay; failure only shows the code and message.
                Log.i("TAG", "letvLogin:---登录成功");
                letvPay();
            }

            @Override
            public void onLeLoginFailure(int arg0, String arg1) {
                Toast.makeText(PaymentQyktActivity.this, "登录失败" + arg0 + "/" + arg1, Toast.LENGTH_SHORT).show();
                Log.i("TAG", "letvLogin:---登录失败：" + arg0 + "/" + arg1);
            }
        });
    }

    //乐视支付
    public void letvPay() {
        // Sends orderPrice unconverted, with apkType as the last string argument; success and
        // failure each show a toast and then the result page with 1 or 0.
        LeIntermodalSdk.getInstance().payCp(this, productId, productName, orderPrice, orderCode, apkType, new OnLePayListener() {
            @Override
            public void onLePaySuccess() {
                Toast.makeText(PaymentQyktActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                Log.i("TAG", "letvPay:---支付成功");
                showPaySucceed(Integer.valueOf(1));
            }

            @Override
            public void onLePayFailure(int arg0, String arg1) {
                Toast.makeText(PaymentQyktActivity.this, "支付失败：" + arg0 + "/" + arg1, Toast.LENGTH_SHORT).show();
                Log.i("TAG", "letvPay:--支付失败：" + arg0 + "/" + arg1);
                showPayFailed(Integer.valueOf(0));
            }
        });
    }

    /**
     * Rounds half up to a whole number from BigDecimal's exact binary value, so 1250.5 gives 1251
     * and a value a hair under 1990 gives 1990; results beyond the int range make parseInt throw.
     */
    public static int toCents(double number) {
        return Integer.parseInt(new BigDecimal(number).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
    }

    //bestv支付
    public void bestvPay() {

        // 19.9 * 100 lands just below 1990 in double arithmetic, and toCents rounds it back to
        // 1990.
        double priceF = Double.valueOf(orderPrice) * 100;
        int reqChargeVal = toCents(priceF);
        try {
            // Any exception while building the order clears payHelper and shows a failure toast,
            // and then no polling starts.
            payHelper = a_2.aq(getApplicationContext()).a(orderCode, String.valueOf(reqChargeVal), productName, "", PaymentQyktActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
            payHelper = null;
            Toast.makeText(PaymentQyktActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
        }
        if (payHelper != null) {
            // Removing a pending poll first keeps a repeated purchase from running two chains; the
            // first query runs 10 seconds after the start time is recorded.
            mHandler.removeCallbacks(orderPollRunnable);
            mStartTime = System.currentTimeMillis();
            mHandler.postDelayed(orderPollRunnable, 10000);
        }
    }

    /**
     * Runs on the main thread through mHandler and moves the server query to a new thread; the
     * query uses orderId, and the reply returns as message 15000.
     */
    private Runnable orderPollRunnable = new Runnable() {

        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String out = PaymentApi.queryBestvPayResult(orderId, sessionId);
                    handler.sendMessage(handler.obtainMessage(15000, out));
                }
            }).start();
        }
    };

    private void handleNotifyResult(String result) {
        // An empty or unparseable reply leaves jsonObject null and counts as not yet paid.
        JSONObject jsonObject = null;

        try {
            if(result!=null && ! result.isEmpty()){
                jsonObject = new JSONObject(result);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // On result 1, pay_type is split twice: "ab_chan#123" gives the suffix "chan#123", channel
        // "chan" and id "123", which go to payHelper.h with orderCode before the activity
        // finishes. A pay_type without "_" or "#" throws ArrayIndexOutOfBoundsException here.
        if (jsonObject!=null && jsonObject.optInt("result") == 1) {
            System.out.println("通知支付成功了");
            this.payConfirmed = true;
            String payType = jsonObject.optString("pay_type");
            String payTypeSuffix = payType.split("_")[1];
            String[] parts = payTypeSuffix.split("#");

            String payChannel = parts[0];
            String payId = parts[1];
            payHelper.h(payId, orderCode, payChannel);
            finish();
        }

        // Polls again every 5 seconds until payment is confirmed or 2*60*1000 = 120000 ms have
        // passed since mStartTime; after that only a console line is printed.
        if (!payConfirmed && System.currentTimeMillis() - mStartTime < 2*60*1000) {
            mHandler.postDelayed(orderPollRunnable, 5000);
        } else {
            if(jsonObject != null && jsonObject.optInt("result") == 1){
                System.out.println("订单已支付");
            }else{
                System.out.println("订单2分钟可能未支付");
            }

        }
    }

    /**
     * Fetches the QR code for the order on a new thread; the reply goes to showQrCode as message
     * 6.
     */
    public void requestQrCode(final String mOrderNo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String out = PaymentApi.getQrCode(mOrderNo, apkType, channelType, sessionId);
                handler.sendMessage(handler.obtainMessage(6, out));
            }
        }).start();
    }

    public void showQrCode(String out) {
        // The spinner from handleOrderResponse is dismissed even when the reply is empty or
        // malformed.
        dismissDialog();
        if (!TextUtils.isEmpty(out)) {
            try {
                JSONObject jsonObject = new JSONObject(out);
                // A missing oneqr_code_url key throws JSONException before the panel is revealed,
                // so the QR panel stays hidden.
                Glide.with(PaymentQyktActivity.this).load(jsonObject.getString("oneqr_code_url")).skipMemoryCache(false).into(englishQrImage);

                famousDoctorQrLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same timer pattern as startOrderPolling, but it queries the general order status by orderId
     * every 2000 ms and sends replies to handleYunosResult as message 10000.
     */
    public void startOrderTimer(final String mOrderNo) {
        if (orderTimer != null) {
            orderTimer.cancel();
        }
        orderTimer = new Timer();
        orderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String result = PaymentApi.queryOrderStatus(mOrderNo, sessionId);
                handler.sendMessage(handler.obtainMessage(10000, result));
            }
        }, 0, 2000);
    }

    public void handleYunosResult(String result) {
        // Reads an int result: 1 cancels the timer and shows success. Any other value shows the
        // failure page only for the channel value "YunOS", with the timer left running; other
        // channels keep polling without feedback. getInt errors are caught and logged.
        int outcome;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject res = new JSONObject(result);
                if (res.has("result")) {
                    outcome = res.getInt("result");
                    if (outcome == 1) {
                        Log.i("TAG", "支付成功");
                        if (orderTimer != null) {
                            orderTimer.cancel();
                            orderTimer = null;
                        }
                        showPaySucceed(Integer.valueOf(1));
                    } else {
                        if ("YunOS".equals(channelType)) {
                            //支付失败
                            showPayFailed(Integer.valueOf(0));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the failure screen by apkType: dsmm and v1_ott_gjb have their own layouts, and every
     * other apkType gets the generic screen laid out here in code. payResult becomes the activity
     * result when the user presses the screen's back button.
     */
    private void showPayFailed(final Integer payResult) {
        if ("dsmm".equals(apkType)) {
            showDsmmFail(payResult);
        } else if ("v1_ott_gjb".equals(apkType)) {
            showGjbFail(payResult);
        } else {
            xxtbOrderFailText = findViewById(R.id.iv_xxtb_order_fail_text);
            payFailTextImage = findViewById(R.id.iv_payment_activity_pay_fail_hint);
            payFailBackImage = findViewById(R.id.iv_payment_activity_pay_fail_back);
            payOverImage = findViewById(R.id.iv_payment_activity_pay_over_payment);
            payFailHintImage = findViewById(R.id.iv_payment_activity_pay_fail_hint);
            payFailActivityLayout = findViewById(R.id.ll_payment_fail_activity_layout);

            payFailBackImage.setImageResource(R.drawable.out_payment);
            payOverImage.setImageResource(R.drawable.over_payment);
            payFailHintImage.setImageResource(R.drawable.payment_fail);

            payOverImage.setOnFocusChangeListener(new FocusScaleListener());
            payFailBackImage.setOnFocusChangeListener(new FocusScaleListener());

            // The generic background and failure text are remote images cached on disk through
            // Glide.
            String url = "http://assets.example/upload/pics/ott_v2/pay/qykt/qykt_order_bg.jpg";
            Glide.with(PaymentQyktActivity.this).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).into(famousDoctorBgImage);

            xxtbOrderFailText.setVisibility(View.VISIBLE);
            url = "http://assets.example/upload/pics/ott_v2/pay/qykt/qykt_order_fail_text.png";
            Glide.with(PaymentQyktActivity.this).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).into(xxtbOrderFailText);

            // Layout params are set in code so the hint sits at a fixed offset and the button row
            // sits below it, aligned to the parent's bottom.
            RelativeLayout.LayoutParams relativeLayoutDetail = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_781), (int) getResources().getDimension(R.dimen.h_175));
            relativeLayoutDetail.setMargins((int) getResources().getDimension(R.dimen.w_470), (int) getResources().getDimension(R.dimen.h_130), 0, 0);
            payFailHintImage.setLayoutParams(relativeLayoutDetail);
            RelativeLayout.LayoutParams relativeLayoutDetail1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeLayoutDetail1.setMargins((int) getResources().getDimension(R.dimen.w_210), 0, 0, (int) getResources().getDimension(R.dimen.h_120));
            relativeLayoutDetail1.addRule(RelativeLayout.BELOW, R.id.iv_payment_activity_pay_fail_hint);
            relativeLayoutDetail1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            payFailActivityLayout.setLayoutParams(relativeLayoutDetail1);

            LinearLayout.LayoutParams itemDetail = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_173), (int) getResources().getDimension(R.dimen.h_52));
            itemDetail.setMargins((int) getResources().getDimension(R.dimen.w_480), 0, 0, 0);
            itemDetail.gravity = Gravity.CENTER_VERTICAL;
            payOverImage.setLayoutParams(itemDetail);
            LinearLayout.LayoutParams itemDetail1 = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_173), (int) getResources().getDimension(R.dimen.h_62));
            itemDetail1.setMargins(0, 0, 0, 0);
            itemDetail1.gravity = Gravity.CENTER_VERTICAL;
            payFailBackImage.setLayoutParams(itemDetail1);



            // Hides the package body and the success layout and gives the retry button focus.
            famousDoctorBodyLayout.setVisibility(View.GONE);
            famousDoctorFailLayout.setVisibility(View.VISIBLE);
            famousDoctorSuccessLayout.setVisibility(View.GONE);
            payOverImage.requestFocus();

            payOverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The generic retry button acts only for YunOS_by and DalsaRia_by, with the
                    // same subscription rules as the first package button; YunOS_by goes through
                    // retryOrder and DalsaRia_by through createOrder2. For other channels the
                    // click does nothing.
                    if ("YunOS_by".equals(channelType)) {
                        if ((TextUtils.isEmpty(pEndTime)) || ("".equals(pEndTime))) {
                            retryOrder(setPriceResult.getResult().get(0).getApk().getId());
                        } else {
                            Toast.makeText(PaymentQyktActivity.this, "您已开通自动包月续费套餐，无需重复购买！", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("DalsaRia_by".equals(channelType)) {
                        if (!isOrdered) {
                            createOrder2(setPriceResult.getResult().get(0).getApk().getId());
                        } else {
                            if ((TextUtils.isEmpty(pEndTime)) || ("".equals(pEndTime))) {
                                createOrder2(setPriceResult.getResult().get(2).getApk().getId());
                            } else {
                                Toast.makeText(PaymentQyktActivity.this, "您已开通自动包月续费套餐，无需重复购买！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });

            payFailBackImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setResult receives the Integer unboxed as the result code, for example 0
                    // from most failures, 1 from the ShaFa flow, or the XiaoMi error code.
                    setResult(payResult);
                    onBackPressed();
                }
            });
        }

        // Set for every apkType branch, including the dsmm and gjb screens.
        orderResultShown = true;
    }

    /**
     * Dsmm failure screen; its retry and back buttons follow the same rules as the generic failure
     * screen.
     */
    private void showDsmmFail(final Integer payResult) {
        dsmmPayOverImage = findViewById(R.id.iv_payment_dsmm_pay_over_payment);
        dsmmPayFailBackImage = findViewById(R.id.iv_payment_dsmm_pay_fail_back);

        dsmmPayOverImage.setOnFocusChangeListener(new FocusScaleListener());
        dsmmPayFailBackImage.setOnFocusChangeListener(new FocusScaleListener());

        famousDoctorBodyLayout.setVisibility(View.GONE);
        famousDoctorFailLayout.setVisibility(View.GONE);
        famousDoctorSuccessLayout.setVisibility(View.GONE);
        dsmmFailLayout.setVisibility(View.VISIBLE);
        dsmmSuccessLayout.setVisibility(View.GONE);

        dsmmPayOverImage.requestFocus();

        dsmmPayOverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("YunOS_by".equals(channelType)) {
                    if ((TextUtils.isEmpty(pEndTime)) || ("".equals(pEndTime))) {
                        retryOrder(setPriceResult.getResult().get(0).getApk().getId());
                    } else {
                        Toast.makeText(PaymentQyktActivity.this, "您已开通自动包月续费套餐，无需重复购买！", Toast.LENGTH_SHORT).show();
                    }
                } else if ("DalsaRia_by".equals(channelType)) {
                    if (!isOrdered) {
                        createOrder2(setPriceResult.getResult().get(0).getApk().getId());
                    } else {
                        if ((TextUtils.isEmpty(pEndTime)) || ("".equals(pEndTime))) {
                            createOrder2(setPriceResult.getResult().get(2).getApk().getId());
                        } else {
                            Toast.makeText(PaymentQyktActivity.this, "您已开通自动包月续费套餐，无需重复购买！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        dsmmPayFailBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(payResult);
                onBackPressed();
            }
        });

        orderResultShown = true;
    }

    /**
     * Hides the QR panel first for every apkType, then shows the dsmm, gjb or generic success
     * screen. Unlike the failure methods, it does not set orderResultShown.
     */
    private void showPaySucceed(final Integer payResult) {
        famousDoctorQrLayout.setVisibility(View.GONE);
        if ("dsmm".equals(apkType)) {
            showDsmmSucceed(payResult);
        } else if ("v1_ott_gjb".equals(apkType)) {
            showGjbSucceed(payResult);
        } else {
            paySucceedLoginImage = findViewById(R.id.iv_payment_activity_pay_succeed_login);
            paySucceedRegisterImage = findViewById(R.id.iv_payment_activity_pay_succeed_register);
            paySucceedHintText = findViewById(R.id.tv_payment_activity_pay_succeed_hint2);
            paySucceedHintImage = findViewById(R.id.iv_payment_activity_pay_succeed_hint);
            xxtbOrderSuccessText = findViewById(R.id.iv_xxtb_order_success_text);

            paySuccessLayout = findViewById(R.id.ll_payment_success_activity_layout);

            paySucceedHintText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
            paySucceedHintImage.setImageResource(R.drawable.payment_succeed);
            paySucceedRegisterImage.setImageResource(R.drawable.user_register_button);
            paySucceedLoginImage.setImageResource(R.drawable.user_login_button);

            paySucceedRegisterImage.setOnFocusChangeListener(new FocusScaleListener());
            paySucceedLoginImage.setOnFocusChangeListener(new FocusScaleListener());

            String url = "http://assets.example/upload/pics/ott_v2/pay/qykt/qykt_order_bg.jpg";
            Glide.with(PaymentQyktActivity.this).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).into(famousDoctorBgImage);

            RelativeLayout.LayoutParams relativeLayoutDetail = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_781), (int) getResources().getDimension(R.dimen.h_175));
            relativeLayoutDetail.setMargins((int) getResources().getDimension(R.dimen.w_470), (int) getResources().getDimension(R.dimen.h_130), 0, 0);
            paySucceedHintImage.setLayoutParams(relativeLayoutDetail);
            RelativeLayout.LayoutParams relativeLayoutDetail1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeLayoutDetail1.setMargins((int) getResources().getDimension(R.dimen.w_210), 0, 0, 0);
            relativeLayoutDetail1.addRule(RelativeLayout.BELOW, R.id.iv_payment_activity_pay_succeed_hint);
            paySuccessLayout.setLayoutParams(relativeLayoutDetail1);

            LinearLayout.LayoutParams itemDetail = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_294), (int) getResources().getDimension(R.dimen.h_95));
            itemDetail.setMargins((int) getResources().getDimension(R.dimen.w_300), (int) getResources().getDimension(R.dimen.h_20), 0, 0);
            paySucceedRegisterImage.setLayoutParams(itemDetail);
            LinearLayout.LayoutParams itemDetail2 = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_294), (int) getResources().getDimension(R.dimen.h_95));
            itemDetail2.setMargins(0, (int) getResources().getDimension(R.dimen.h_20), (int) getResources().getDimension(R.dimen.w_70), 0);
            paySucceedLoginImage.setLayoutParams(itemDetail2);

            famousDoctorFailLayout.setVisibility(View.GONE);
            famousDoctorBodyLayout.setVisibility(View.GONE);
            famousDoctorSuccessLayout.setVisibility(View.VISIBLE);
            paySucceedLoginImage.requestFocus();

            // The stored phoneNumber decides what follows: empty shows the login and register row,
            // otherwise the row turns INVISIBLE, keeping its space, and the success text image
            // replaces the hint text.
            String phoneNumber = (String) PreferenceHelper.get(this, "phoneNumber", "");
            if (TextUtils.isEmpty(phoneNumber)) {
                paySuccessLayout.setVisibility(View.VISIBLE);
            } else {
                paySuccessLayout.setVisibility(View.INVISIBLE);
                xxtbOrderSuccessText.setVisibility(View.VISIBLE);
                paySucceedHintText.setVisibility(View.GONE);
                url = "http://assets.example/upload/pics/ott_v2/pay/qykt/qykt_order_success_text.png";
                Glide.with(PaymentQyktActivity.this).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).into(xxtbOrderSuccessText);
            }

            // Both buttons open their account screen with apkType, channelType and the session id,
            // then set the result and finish, so the caller sees payResult once the user moves on.
            paySucceedLoginImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PaymentQyktActivity.this, UserLoginActivity2.class);
                    intent.putExtra("apkType", apkType);
                    intent.putExtra("channelType", channelType);
                    intent.putExtra("JSESSIONID", sessionId);
                    PaymentQyktActivity.this.startActivity(intent);
                    setResult(payResult);
                    finish();
                }
            });

            paySucceedRegisterImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PaymentQyktActivity.this, UserRegisterActivity2.class);
                    intent.putExtra("apkType", apkType);
                    intent.putExtra("channelType", channelType);
                    intent.putExtra("JSESSIONID", sessionId);
                    PaymentQyktActivity.this.startActivity(intent);
                    setResult(payResult);
                    finish();
                }
            });
        }
    }

    /**
     * Dsmm success screen with focus on login; unlike the generic screen it does not check the
     * stored phone number, and both buttons open their account screen and finish with payResult.
     */
    private void showDsmmSucceed(final Integer payResult) {
        dsmmLoginImage = findViewById(R.id.iv_payment_dsmm_login);
        dsmmRegisterImage = findViewById(R.id.iv_payment_dsmm_register);

        dsmmRegisterImage.setOnFocusChangeListener(new FocusScaleListener());
        dsmmLoginImage.setOnFocusChangeListener(new FocusScaleListener());

        famousDoctorBodyLayout.setVisibility(View.GONE);
        famousDoctorFailLayout.setVisibility(View.GONE);
        famousDoctorSuccessLayout.setVisibility(View.GONE);
        dsmmFailLayout.setVisibility(View.GONE);
        dsmmSuccessLayout.setVisibility(View.VISIBLE);

        dsmmLoginImage.requestFocus();

        dsmmLoginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentQyktActivity.this, UserLoginActivity2.class);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", sessionId);
                PaymentQyktActivity.this.startActivity(intent);
                setResult(payResult);
                finish();
            }
        });

        dsmmRegisterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentQyktActivity.this, UserRegisterActivity2.class);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", sessionId);
                PaymentQyktActivity.this.startActivity(intent);
                setResult(payResult);
                finish();
            }
        });
    }

    /**
     * Gjb failure screen. internationalBackImage is created only in bindPriceButtons for
     * v1_ott_gjb, the only apkType that reaches here, so the package list must have been bound
     * first.
     */
    private void showGjbFail(final Integer payResult) {
        famousDoctorBodyLayout.setVisibility(View.GONE);
        famousDoctorFailLayout.setVisibility(View.GONE);
        famousDoctorSuccessLayout.setVisibility(View.GONE);
        gjbFailLayout.setVisibility(View.VISIBLE);
        gjbSuccessLayout.setVisibility(View.GONE);

        gjbFailBackImage = findViewById(R.id.iv_pay_fail_back);
        gjbFailOverImage = findViewById(R.id.iv_pay_fail_over_payment);
        gjbFailImage = findViewById(R.id.iv_pay_fail_image);

        gjbFailBackImage.setImageResource(R.drawable.btn_gjb_pay_fail_back);
        gjbFailOverImage.setImageResource(R.drawable.btn_gjb_pay_fail_again);
        Glide.with(PaymentQyktActivity.this).load(R.drawable.iv_gjb_pay_fail_image).asBitmap().into(gjbFailImage);

        gjbFailOverImage.setOnFocusChangeListener(new FocusScaleListener());
        gjbFailBackImage.setOnFocusChangeListener(new FocusScaleListener());

        gjbFailOverImage.requestFocus();
        // Points the back button's left and down focus at the retry button, since the package
        // buttons are now hidden.
        internationalBackImage.setNextFocusLeftId(R.id.iv_pay_fail_over_payment);
        internationalBackImage.setNextFocusDownId(R.id.iv_pay_fail_over_payment);

        gjbFailOverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gjb retry covers more channels: the usual subscription rules for YunOS_by
                // and DalsaRia_by, a new order for productId through retryOrder for WangSuTV and
                // XiaoMi or through createOrder2 for FunTV and doMyBox, and for every other
                // channel a rerun of initChannelPay with the current order fields.
                if ("YunOS_by".equals(channelType)) {
                    if ((TextUtils.isEmpty(pEndTime)) || ("".equals(pEndTime))) {
                        retryOrder(setPriceResult.getResult().get(0).getApk().getId());
                    } else {
                        Toast.makeText(PaymentQyktActivity.this, "您已开通自动包月续费套餐，无需重复购买！", Toast.LENGTH_SHORT).show();
                    }
                } else if ("DalsaRia_by".equals(channelType)) {
                    if (!isOrdered) {
                        createOrder2(setPriceResult.getResult().get(0).getApk().getId());
                    } else {
                        if ((TextUtils.isEmpty(pEndTime)) || ("".equals(pEndTime))) {
                            createOrder2(setPriceResult.getResult().get(2).getApk().getId());
                        } else {
                            Toast.makeText(PaymentQyktActivity.this, "您已开通自动包月续费套餐，无需重复购买！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if ("WangSuTV".equals(channelType) || channelType.contains("XiaoMi")) {
                    retryOrder(productId);
                } else if ("FunTV".equals(channelType) || channelType.contains("doMyBox")) {
                    createOrder2(productId);
                } else {
                    initChannelPay();
                }

            }
        });

        gjbFailBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(payResult);
                onBackPressed();
            }
        });

        orderResultShown = true;
    }

    /**
     * Gjb success screen; the back button's focus links move to the register button. The phone
     * check only decides whether the login and register row is visible, listeners are attached
     * either way, and both buttons call onBackPressed rather than finish.
     */
    private void showGjbSucceed(final Integer payResult) {
        famousDoctorBodyLayout.setVisibility(View.GONE);
        famousDoctorFailLayout.setVisibility(View.GONE);
        famousDoctorSuccessLayout.setVisibility(View.GONE);
        gjbFailLayout.setVisibility(View.GONE);
        gjbSuccessLayout.setVisibility(View.VISIBLE);

        gjbRegisterImage = findViewById(R.id.iv_pay_succeed_register);
        gjbLoginImage = findViewById(R.id.iv_pay_succeed_login);
        gjbSucceedImage = findViewById(R.id.iv_pay_succeed_image);
        gjbLoginText = findViewById(R.id.tv_pay_succeed_login_text);
        gjbSuccessActivityLayout = findViewById(R.id.ll_pay_success_activity_layout);

        internationalBackImage.setNextFocusLeftId(R.id.iv_pay_succeed_register);
        internationalBackImage.setNextFocusDownId(R.id.iv_pay_succeed_register);

        String phoneNumber = (String) PreferenceHelper.get(this, "phoneNumber", "");
        if (TextUtils.isEmpty(phoneNumber)) {
            gjbSuccessActivityLayout.setVisibility(View.VISIBLE);

            gjbLoginText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_28));

            gjbRegisterImage.setImageResource(R.drawable.user_register_button);
            gjbLoginImage.setImageResource(R.drawable.user_login_button);

            gjbRegisterImage.setOnFocusChangeListener(new FocusScaleListener());
            gjbLoginImage.setOnFocusChangeListener(new FocusScaleListener());

            gjbRegisterImage.requestFocus();
        } else {
            gjbSuccessActivityLayout.setVisibility(View.INVISIBLE);
        }

        gjbSucceedImage.setImageResource(R.drawable.iv_gjb_pay_succeed_image);

        gjbRegisterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentQyktActivity.this, UserRegisterActivity2.class);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", sessionId);
                PaymentQyktActivity.this.startActivity(intent);
                setResult(payResult);
                onBackPressed();
            }
        });


        gjbLoginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentQyktActivity.this, UserLoginActivity2.class);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", sessionId);
                PaymentQyktActivity.this.startActivity(intent);
                setResult(payResult);
                onBackPressed();
            }
        });
    }

    /**
     * bs, ej and ek are left empty, so calls to them have no effect in this activity.
     */
    @Override
    public void bs(String msg) {

    }

    @Override
    public void ej() {

    }

    @Override
    public void ek() {

    }

    /**
     * Creates the progress dialog lazily and reuses it; it is shown only when not already showing
     * and the activity is not finishing, and the user can cancel it with back.
     */
    @Override
    public void showDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(PaymentQyktActivity.this);
            progressDialog.setMessage(this.getString(R.string.request_data));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }

        if (!progressDialog.isShowing() && !PaymentQyktActivity.this.isFinishing()) {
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
     * Back first closes an open QR panel. For HuanWang it runs the pay view's onKeyBack script
     * while that view is visible and finishes otherwise; every other case uses the superclass
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        if (famousDoctorQrLayout.getVisibility() == View.VISIBLE) {
            famousDoctorQrLayout.setVisibility(View.GONE);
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
        // Stops both poll loops, the shared Timer and any pending bestv query; replies already
        // posted are dropped by the handler's isDestroyed check.
        super.onDestroy();
        if (orderTimer != null) {
            orderTimer.cancel();
        }
        mHandler.removeCallbacks(orderPollRunnable);
    }

    /**
     * Grows a focused view to 1.2 times its size over 100 ms and shrinks it back on blur;
     * fillAfter keeps the final scale between focus changes.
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

    /**
     * Scales both axes equally around the view's centre, with pivots at 0.5 relative to the view
     * itself.
     */
    public static Animation createScaleAnimation(float fromScale, float toScale, int duration) {
        ScaleAnimation sa = new ScaleAnimation(
                fromScale, toScale,
                fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setFillAfter(true);
        sa.setDuration(duration);

        return sa;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String out;

        // For LeTV every result is forwarded to the SDK, whatever the request code, before the
        // checks below.
        if (TextUtils.equals("LeTV", channelType)) {
            LeIntermodalSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        // DalsaRia launches count only with RESULT_OK: back 1 shows success and any other value is
        // passed on as the failure result; a launch ending with another result code leaves the
        // page unchanged.
        if (requestCode == PAY_REQUEST_CODE && resultCode == RESULT_OK) {
            Bundle bd = data.getExtras();
            int back = bd.getInt("back");
            if (back == 1) {
                //成功
                showPaySucceed(Integer.valueOf(back));
            } else {
                //失败
                showPayFailed(Integer.valueOf(back));
            }
        } else if (requestCode == CASH_PAY_REQUEST_CODE) {
            // Cash-pay replies: code N000000 shows success, any other or missing code shows
            // failure, and an empty reply changes nothing, as does unparseable JSON, which is only
            // logged.
            out = data != null ? data.getStringExtra("payCashResult") : null;
            if (!TextUtils.isEmpty(out)) {
                try {
                    JSONObject jsonObject = new JSONObject(out);
                    if (jsonObject.has("code")) {
                        String returnCode = jsonObject.getString("code");
                        if (returnCode.equals("N000000")) {
                            //成功
                            showPaySucceed(Integer.valueOf(1));
                        } else {
                            //失败
                            showPayFailed(Integer.valueOf(0));
                        }
                    } else {
                        //失败
                        showPayFailed(Integer.valueOf(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
