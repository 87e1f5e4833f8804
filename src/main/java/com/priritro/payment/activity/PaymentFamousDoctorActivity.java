/*
 * Runs a purchase screen with two price options. A price list is fetched on a worker thread and
 * shown as two focusable images; clicking one creates an order on the server, and the stored
 * channelType then picks which payment integration receives that order. Worker threads and timers
 * never touch views: they post raw reply strings to handler, and the message code picks the parser
 * that runs on the UI thread. The order reply fills the shared order fields (orderId, orderCode,
 * orderPrice, productId, productName and per-channel keys), and the pay methods read them, so a
 * pay path must only start after a successful order reply. Results come back through SDK
 * callbacks, onActivityResult or polling (pollTimer for two server queries, mHandler with
 * orderQueryTask for a third). They lead to showSuccessLayout or showFailLayout, except the
 * orderQueryTask query, which finishes the activity once payment is confirmed.
 */
package com.priritro.payment.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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
import com.letv.tvos.intermodal.pay.listener.LePayListener;
import com.priritro.payment.R;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.payment.manager.order.PaymentApi;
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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tv.huan.huanpay4.HuanPayView;
import tv.huan.huanpay4.been.PayInfo;

/**
 * The implemented interface is the one named a; its three callbacks below are empty, and payBestv
 * passes this activity as that callback object.
 */
public class PaymentFamousDoctorActivity extends BaseActivity implements com.lanvezo.ott.pay.apppay.a_2.a {
    private TextView succeedHintText;
    private LinearLayout bodyLayout;
    private LinearLayout successLayout;
    private LinearLayout failLayout;
    private LinearLayout successLinearLayout;
    private ImageView loginImage;
    private ImageView registerImage;
    private ImageView backImage;
    private ImageView qrImage;
    private ImageView backgroundImage;
    private ImageView priceImageOne;
    private ImageView priceImageTwo;
    private ImageView overPaymentImage;
    private RelativeLayout qrLayout;
    private String appId;
    private String orderId;
    private String logsId;
    private String entityId;
    private String orderPrice;
    private String orderCode;
    private String productName;
    private String productId;
    private String packageName;
    /**
     * Set from the intent in onCreate and sent with every order request; createOrder2 and
     * checkPayStatus clear it for any other product code, and nothing shown sets it again, so once
     * cleared it stays empty for later orders of the same screen.
     */
    private String privilege = "";
    private String yunosNotifyUrl;
    private String shafaNotifyUrl;
    private HuanPayView huanPayView;
    private String huanwangPayKey;
    private String huanwangNotifyUrl;
    private String appCode;
    private String notifyUrl;
    private String wsAppKey;
    /**
     * Both apkType and channelType are first read from the intent and then replaced in initViews
     * by the stored preference values, so the preference values are the ones every request and
     * channel test uses.
     */
    private String apkType = "";
    private String channelType = "";
    private String sessionId = "";
    private String orderFrom;
    private String cardCode = "";
    private String gradeId = "";
    private TextView amountText;
    private TextView yuanText;
    private TextView moneyText;
    private TextView nameText;
    private TextView methodText;
    /**
     * Filled by parsePriceList; every price listener indexes entries 0 and 1 directly, which is
     * why buttons are bound only after the list is checked to have at least two entries.
     */
    private SetPriceResVo priceResVo;
    private String username;
    /**
     * Screen size in pixels, used to size the background image loaded from the first price entry.
     */
    private int width;
    private int screenHeight;

    private Integer days = 0;
    /**
     * Price option to focus first: 1 focuses the second image; 0, the default -1 and any other
     * value focus the first.
     */
    private int number = -1;
    /**
     * Request code for both startDalsaRiaPay variants, so onActivityResult can tell their result
     * apart from the cash-pay screen's REQUEST_CASH_CODE.
     */
    private static final Integer REQUEST_PAY_CODE = 1000;
    private ProgressDialog progressDialog3;
    /**
     * Main-thread handler used only to schedule orderQueryTask; separate from handler, which
     * parses replies.
     */
    private Handler mHandler = new Handler();
    /**
     * Start of the polling window in milliseconds; payBestv resets it, and checkBestvResult keeps
     * polling only while less than 120 seconds have passed since then.
     */
    private long mStartTime = 0;
    /**
     * Set only when the polled query reports result 1; it stops checkBestvResult from scheduling
     * another query.
     */
    private boolean payDone = false;
    /**
     * Cleared when an order reply carries the "unlogined" key and set again on any other reply;
     * payByChannel starts payBestv only while it is true.
     */
    private boolean loginState = true;
    /**
     * Product id of the last clicked price option, reused by the retry button in showFailLayout.
     */
    private String lastProductId;
    /**
     * Passed as the mode argument to WsPaySdk.init in handleOrderResult.
     */
    private int RELEASE = 1;
    private int DEBUG = 0;

    private boolean bestvFlag = false;
    private OttAd ottAd;
    private Timer refreshTimer;
    private HashMap<String, Object> paramMap;
    private String payParam;
    private String payExtra;
    private String payRemark;
    private boolean payChecked = false;
    private boolean failShown = false;

    /**
     * Handle returned by the call chain in payBestv; it stays null until that call succeeds, and
     * checkBestvResult uses it once payment is confirmed.
     */
    private d bestvPayHandle;

    /**
     * Empty, like ej and ek below; nothing in this activity reacts to these interface callbacks.
     */
    @Override
    public void bs(String s) {
    }

    @Override
    public void ej() {
    }

    @Override
    public void ek() {
    }

    /**
     * Handles one reply of the orderQueryTask query on the UI thread and decides whether to ask
     * again. A confirmed payment passes the trade details to the handle and closes the activity;
     * any other reply reschedules the query for as long as the two-minute window lasts.
     */
    private void checkBestvResult(String result) {
        JSONObject jsonObject = null;
        try {
            // A null or empty reply leaves jsonObject null, which counts as not paid, so polling
            // simply goes on.
            if (result != null && !result.isEmpty()) {
                jsonObject = new JSONObject(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // optInt returns 0 for a missing or non-numeric "result", so only an explicit 1 counts as
        // paid.
        if (jsonObject != null && jsonObject.optInt("result") == 1) {
            System.out.println("\u901a\u77e5\u652f\u4ed8\u6210\u529f\u4e86");
            payDone = true;
            // pay_type 形如 "2_PAY_xxx#yyy"，取出支付方式与交易号
            String payType_tradeId = jsonObject.optString("pay_type");
            // Takes the second "_"-separated part and splits it on "#" into payType and tradeId; a
            // value with fewer parts makes the array access throw, and nothing in this method
            // catches it.
            String[] typeParts = payType_tradeId.split("_");
            String payPart = typeParts[1];
            String[] payInfo = payPart.split("#");
            String payType = payInfo[0];
            String tradeId = payInfo[1];

            // Passes the parsed tradeId and payType, with this order's orderCode, to the handle
            // created in payBestv before the activity closes.
            bestvPayHandle.h(tradeId, orderCode, payType);

            // payDone is already true here, so the check below does not schedule another query
            // after finishing.
            this.finish();
        }

        // Schedules the next query 5 seconds after each reply while unpaid and inside the
        // 120-second window. With instant replies the queries run at 10, 15, ..., 120 seconds
        // after payBestv, 23 in all; slow replies stretch the gaps and mean fewer queries.
        if (!payDone && System.currentTimeMillis() - mStartTime < 120 * 1000) {
            mHandler.postDelayed(orderQueryTask, 5 * 1000);
        } else if (jsonObject != null && jsonObject.optInt("result") == 1) {
            System.out.println("");
        } else {
            // The window has run out without a confirmed payment; only a console line is printed,
            // no layout changes, and polling stops.
            System.out.println("\u8ba2\u53552\u5206\u949f\u53ef\u80fd\u672a\u652f\u4ed8");
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread; worker threads and timer tasks send their reply strings in msg.obj.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Replies from threads or timers that finish after the activity is destroyed are
            // dropped here instead of touching released views.
            if (isDestroyed()) {
                return;
            }
            // Codes not listed are ignored; 2 comes from createOrder2 and 22 from checkPayStatus,
            // and both go through the same order handling.
            switch (msg.what) {
                case 13:// 支付结果轮询
                    String payResult = (String) msg.obj;
                    handlePayResult(payResult);
                    break;
                case 1:// 价格列表
                    String priceResult = (String) msg.obj;
                    parsePriceList(priceResult);
                    break;
                case 2:// 创建订单
                case 22:
                    String orderResult = (String) msg.obj;
                    handleOrderResult(orderResult, 1);
                    break;
                case 3:// 收银台token
                    String cashResult = (String) msg.obj;
                    handleCashToken(cashResult);
                    break;
                case 15000:// 订单支付结果查询
                    String bestvOrderResult = (String) msg.obj;
                    checkBestvResult(bestvOrderResult);
                    break;
                case 10000:// 二维码支付结果查询
                    String qrResult = (String) msg.obj;
                    handleQrResult(qrResult);
                    break;
                case 6:// 收银台二维码
                    String qrRes = (String) msg.obj;
                    showQrCode(qrRes);
                    break;

            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up its views by id.
        setContentView(R.layout.activity_payment_famous_doctor);

        width = ScreenUtils.getScreenWidth(PaymentFamousDoctorActivity.this);
        screenHeight = ScreenUtils.getScreenHeight(PaymentFamousDoctorActivity.this);

        //获取参数
        apkType = this.getIntent().getStringExtra("apkType");
        channelType = this.getIntent().getStringExtra("channelType");
        sessionId = this.getIntent().getStringExtra("JSESSIONID");
        packageName = this.getIntent().getStringExtra("packageName");
        // Integer.valueOf throws NumberFormatException when the "days" extra is missing or not
        // numeric, and that would end onCreate before the views are built.
        days = Integer.valueOf(this.getIntent().getStringExtra("days"));
        // -1 is the default when the caller passes no option number; see the number field for how
        // it selects focus.
        number = this.getIntent().getIntExtra("number", -1);
        orderFrom = this.getIntent().getStringExtra("orderFrom");
        entityId = this.getIntent().getStringExtra("entityId");
        cardCode = this.getIntent().getStringExtra("cardCode");
        privilege = this.getIntent().getStringExtra("privilege");
        gradeId = this.getIntent().getStringExtra("gradeId");

        // initViews also starts the price-list request, so the screen fills in asynchronously
        // after onCreate returns.
        initViews();
    }

    /**
     * Looks up the views, shows only the body panel, sets text sizes, reloads apkType and
     * channelType from preferences, may start SDK initialisation, and finally requests the price
     * list; the request needs the preference values, so it comes last.
     */
    private void initViews() {
        backImage = findViewById(R.id.payment_famous_doctor_back_iv);
        backImage.setVisibility(View.VISIBLE);
        bodyLayout = findViewById(R.id.payment_famous_doctor_boby_layout);
        successLayout = findViewById(R.id.payment_famous_doctor_success_layout);
        failLayout = findViewById(R.id.payment_famous_doctor_fail_layout);
        backgroundImage = findViewById(R.id.payment_famous_doctor_bg_iv);

        qrImage = findViewById(R.id.payment_english_qr_iv);
        qrLayout = findViewById(R.id.payment_famous_doctor_qr_rl);

        //支付信息
        amountText = findViewById(R.id.tv_payment_english_qr_amount);
        moneyText = findViewById(R.id.payment_english_qr_money);
        yuanText = findViewById(R.id.tv_payment_english_qr_yuan);
        nameText = findViewById(R.id.payment_english_qr_name);
        methodText = findViewById(R.id.tv_payment_english_qr_method);

        // Only the body panel starts visible; the success and fail panels replace it later through
        // showSuccessLayout and showFailLayout.
        bodyLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);

        //文字大小
        amountText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        moneyText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        yuanText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        nameText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        methodText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));

        // The empty string is the default when no preference is stored, and it overrides whatever
        // the intent passed in onCreate.
        apkType = (String) PreferenceHelper.get(PaymentFamousDoctorActivity.this, "apk_type", "");
        channelType = (String) PreferenceHelper.get(PaymentFamousDoctorActivity.this, "channel_type", "");

        // Starts SDK initialisation early only under this channel test and only when it is not
        // ready yet, so checkObrilorPay may already find obrilorReady set when an order arrives.
        if ("".equals(channelType) && !obrilorReady) {
            //初始化单点登录
            initObrilorSdk();
        }

        // Runs on a worker thread; its reply reaches parsePriceList through message 1.
        fetchPriceList();
    }

    /**
     * Binds the two price images and the back image; parsePriceList calls it only after confirming
     * at least two price entries, which every get(0) and get(1) here relies on.
     */
    private void bindPriceButtons() {
        priceImageOne = findViewById(R.id.pay_famous_doctor_iv_one);
        priceImageTwo = findViewById(R.id.pay_famous_doctor_iv_two);

        // Both options start with their small picture; the focus listeners below swap in the big
        // picture while an option is focused and restore the small one when focus leaves.
        Glide.with(PaymentFamousDoctorActivity.this)
                .load(priceResVo.getResult().get(0).getApk().getSetprice_apk_small_prcture())
                .into(priceImageOne);
        Glide.with(PaymentFamousDoctorActivity.this)
                .load(priceResVo.getResult().get(1).getApk().getSetprice_apk_small_prcture())
                .into(priceImageTwo);

        priceImageOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Glide.with(PaymentFamousDoctorActivity.this).load(priceResVo.getResult().get(0).getApk().getSetprice_apk_big_prcture()).into(priceImageOne);
                } else {
                    Glide.with(PaymentFamousDoctorActivity.this).load(priceResVo.getResult().get(0).getApk().getSetprice_apk_small_prcture()).into(priceImageOne);
                }
            }
        });

        priceImageTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Glide.with(PaymentFamousDoctorActivity.this).load(priceResVo.getResult().get(1).getApk().getSetprice_apk_big_prcture())
                            .into(priceImageTwo);
                } else {
                    Glide.with(PaymentFamousDoctorActivity.this).load(priceResVo.getResult().get(1).getApk().getSetprice_apk_small_prcture())
                            .into(priceImageTwo);
                }
            }
        });

        // The back image swaps between two drawables on focus in the same way.
        backImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Glide.with(PaymentFamousDoctorActivity.this).load(Integer.valueOf(R.drawable.pay_famous_back_true)).into(backImage);
                } else {
                    Glide.with(PaymentFamousDoctorActivity.this).load(Integer.valueOf(R.drawable.pay_famous_back_false)).into(backImage);
                }
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Starts the order request for the first option; the labels below update at once, before
        // the asynchronous order reply arrives.
        priceImageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createOrder2(priceResVo.getResult().get(0).getApk().getId());
                // Labels change only when the coin text is non-empty and the option name is not
                // the literal text "null", so a blank entry keeps the previous labels.
                if (!TextUtils.isEmpty(priceResVo.getResult().get(0).getApk().getCoin()) && !"null".equals(priceResVo.getResult().get(0).getApk().getSetprice_apk_name())) {
                    moneyText.setText(priceResVo.getResult().get(0).getApk().getCoin());
                    nameText.setText(priceResVo.getResult().get(0).getApk().getSetprice_apk_name());
                }
            }
        });

        priceImageTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createOrder2(priceResVo.getResult().get(1).getApk().getId());
                if (!TextUtils.isEmpty(priceResVo.getResult().get(1).getApk().getCoin()) && !"null".equals(priceResVo.getResult().get(1).getApk().getSetprice_apk_name())) {
                    moneyText.setText(priceResVo.getResult().get(1).getApk().getCoin());
                    nameText.setText(priceResVo.getResult().get(1).getApk().getSetprice_apk_name());
                }
            }
        });
    }

    /**
     * Reads the app version code and asks the server for this apk and channel's price list on a
     * worker thread; Integer.parseInt needs getVersionCode to return digits.
     */
    public void fetchPriceList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String version = DeviceUtil.getVersionCode(PaymentFamousDoctorActivity.this);
                String result = PaymentApi.getSetPriceList(apkType, channelType, gradeId, "",
                        Integer.parseInt(version));
                // Message 1 routes the raw reply, null included, to parsePriceList on the UI
                // thread.
                handler.sendMessage(handler.obtainMessage(1, result));
            }
        }).start();
    }

    /**
     * Turns the price-list reply into priceResVo, sets the background, binds the buttons and
     * focuses one of them; any parse or binding exception is caught and printed, leaving the
     * screen without buttons.
     */
    private void parsePriceList(String result) {
        // An empty reply or the literal text "null" does nothing: no toast, and no buttons get
        // bound.
        if (TextUtils.isEmpty(result) || TextUtils.equals("null", result)) {
        } else {
            try {
                priceResVo = JsonUtil.fromJson(result, SetPriceResVo.class);
                // With fewer than two entries only a toast appears; the background and buttons
                // stay unbound, because both listeners need two entries.
                if (priceResVo.getResult().size() < 2) {
                    Toast.makeText(PaymentFamousDoctorActivity.this, "\u8be5\u9875\u9762\u6682\u65f6\u6ca1\u6709\u6570\u636e\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The background comes from the first entry's entity picture, resized to the full
                // screen size.
                Glide.with(PaymentFamousDoctorActivity.this)
                        .load(priceResVo.getResult().get(0).getApk().getEntity_picture())
                        .override(width, screenHeight)
                        .into(backgroundImage);

                bindPriceButtons();

                // Focus follows the number extra; see the number field for the mapping.
                if (number == 0) {
                    priceImageOne.requestFocus();
                } else if (number == 1) {
                    priceImageTwo.requestFocus();
                } else {
                    priceImageOne.requestFocus();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Remembers the product for the retry button and sends the order request on a worker thread;
     * the reply comes back as message 2.
     */
    private void createOrder2(String productCode2) {
        lastProductId = productCode2;
        // Only product code v2_set_apk_1_1 keeps the privilege from the intent; any other product
        // clears it before the request is sent.
        if (!"v2_set_apk_1_1".equals(productCode2)) {
            privilege = "";
        }
        // A final copy, because the anonymous Runnable can only capture effectively final values.
        final String productCode = productCode2;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.createOrder(productCode, apkType, channelType, orderFrom, privilege, entityId, sessionId);
                handler.sendMessage(handler.obtainMessage(2, result));
            }
        }).start();
    }

    /**
     * Parses the order reply, stores the order fields, prepares the channel's SDK or keys, and
     * then starts payment through payByChannel; both callers in handler pass 1 as handlerCode.
     */
    private void handleOrderResult(String result, int handlerCode) {
        // Null or empty replies return here; the literal text "null" gets past this check, and new
        // JSONObject("null") then throws JSONException, which is caught at the end.
        if (TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            // A reply with "unlogined" shows the login dialog instead of paying and clears
            // loginState, so payBestv stays blocked until a later reply without that key.
            if (object.has("unlogined")) {
                loginState = false;
                DialogUtils.showLoginDialog(PaymentFamousDoctorActivity.this, "", true);
            } else {
                // getString throws JSONException when "code" is missing; any code other than
                // "0000" is ignored without a message.
                String code = object.getString("code");
                loginState = true;
                if (TextUtils.equals("0000", code)) {
                    // Each of these keys must be present: a missing one throws, the catch below
                    // prints it, and no channel setup or payment happens for this reply.
                    orderId = object.getString("orderId");
                    orderPrice = object.getString("orderPrice");
                    orderCode = object.getString("orderCode");
                    productId = object.getString("productId");
                    logsId = object.getString("logsID");
                    productName = object.getString("productName");

                    // In this else-if chain only the first matching test runs, and each branch
                    // reads only the keys its channel needs, so a reply missing another channel's
                    // keys is still accepted.
                    if (channelType.contains("ShaFa")) {
                        shafaNotifyUrl = object.getString("shafa_notify_url");
                    } else if (TextUtils.equals("", channelType)) {
                        yunosNotifyUrl = object.getString("yunos_notify_url");
                        String appKey = object.getString("appKey");
                        String appSecret = object.getString("appSecret");
                        // initAlipay must run before createAliOrder, which payByChannel calls
                        // right after this chain.
                        initAlipay(appKey, appSecret);
                    } else if (channelType.contains("")) {
                        // Starts the token request; the reply arrives as message 3 and ends in
                        // launchCashPay.
                        startAsyncPayment(orderId, packageName);
                    } else if (channelType.contains("") || "pashanhu".equals(channelType) || "NewTV".equals(channelType)) {
                        // The QR request and the polling start together; the progress dialog stays
                        // up until showQrCode receives the QR reply.
                        showDialog();
                        fetchOrderStatus(orderId);
                        startQrPolling(orderId);
                    } else if (channelType.contains("")) {
                        appId = object.getString("appId");
                    } else if (TextUtils.equals("HuanWang", channelType)) {
                        huanwangPayKey = object.getString("appPayKey");
                        huanwangNotifyUrl = object.getString("huanwang_notify_url");
                    } else if (TextUtils.equals("", channelType)) {

                    } else if (TextUtils.equals("", channelType)) {
                        // Once the SDK login has succeeded in this activity, later orders skip the
                        // login and pay at once.
                        if (obrilorLoggedIn) {
                            payObrilor();
                        } else {
                            checkObrilorPay();
                        }
                    } else if (TextUtils.equals("", channelType)) {

                    } else if (TextUtils.equals("bestv", channelType)) {

                    } else if (TextUtils.equals("", channelType)) {
                        appCode = object.getString("appcode");
                        notifyUrl = object.getString("");
                    } else if (TextUtils.equals("", channelType)) {
                        wsAppKey = object.getString("appkey");
                        // The SDK is initialised with the key from this reply before loginWsPay
                        // calls it through payByChannel.
                        WsPaySdk.getInstance().init(this, RELEASE, wsAppKey);
                    }
                    // Both handler cases pass 1, so every successful order reply goes on to
                    // payment.
                    if (handlerCode == 1) {
                        payByChannel();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts payment for the current order. These are separate if statements, not an else-if
     * chain, so a channelType that meets several tests starts every matching path in the order
     * written.
     */
    public void payByChannel() {
        if (TextUtils.equals("", channelType) || channelType.contains("") || channelType.contains("")) {
            startDalsaRiaPay();

        }
        if (channelType.contains("ShaFa")) {
            payIxveVio();
        }
        if (TextUtils.equals("", channelType)) {
            createAliOrder();
        }
        if (channelType.contains("")) {
            payXiaomi();
        }
        if (TextUtils.equals("HuanWang", channelType)) {
            payHuanWang();
        }
        if (TextUtils.equals("", channelType)) {
            startDalsaRiaPayApp();
        }
        if (TextUtils.equals("", channelType)) {
            loginLeTv();
        }
        // payBestv also needs loginState, which an "unlogined" reply clears.
        if (TextUtils.equals("bestv", channelType)&&loginState) {
            payBestv();
        }
        if (TextUtils.equals("", channelType)) {
            payByCustomGateway();
        }
        if (TextUtils.equals("", channelType)) {
            loginWsPay();
        }
    }

    /**
     * Sends the same order request as createOrder2, but replies through message 22 and leaves
     * lastProductId unchanged; the retry button in showFailLayout uses it for some channels.
     */
    private void checkPayStatus(String productCode2) {
        if (!"v2_set_apk_1_1".equals(productCode2)) {
            privilege = "";
        }
        final String productCode = productCode2;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.createOrder(productCode, apkType, channelType, orderFrom, privilege, entityId, sessionId);
                PaymentFamousDoctorActivity.this.handler.sendMessage(handler.obtainMessage(22, result));
            }
        }).start();
    }

    /**
     * Logs in through the SDK with mode 0; only a successful login goes on to payWsOrder, while a
     * failure just shows a toast and logs the code.
     */
    private void loginWsPay() {
        WsPaySdk.getInstance().login(this, 0, new WsAccountInfoCallback() {
            @Override
            public void onSuccess(String userId, String token) {
                Log.i("TAG", "" + userId + "/" + token);
                payWsOrder();
            }

            @Override
            public void onFail(int resCode, String msg) {
                Toast.makeText(PaymentFamousDoctorActivity.this, "", Toast.LENGTH_LONG).show();
                Log.i("TAG", "" + resCode + "/" + msg);
            }
        });

    }

    /**
     * Sends the current order to the SDK with the price in yuan as a float and a quantity of 1;
     * success and failure switch to the matching panel.
     */
    private void payWsOrder() {
        //商品价格
        float price = Float.valueOf(orderPrice);
        //价格信息
        WsPayOrder order = new WsPayOrder();
        order.setSellerOrderCode(orderCode);//商户交易单号
        order.setPrice(price);//交易价格
        order.setProName(productName);//商品名称
        order.setProNum(1);//数量
        //调用支付接口
        WsPaySdk.getInstance().pay(this, order, new WsPayOrderCallback() {
            @Override
            public void onSuccess(String s) {
                Toast.makeText(PaymentFamousDoctorActivity.this, "", Toast.LENGTH_LONG).show();
                showSuccessLayout(1);
            }

            @Override
            public void onFail(int resCode, String msg) {
                Toast.makeText(PaymentFamousDoctorActivity.this, "", Toast.LENGTH_LONG).show();
                showFailLayout(0);
            }
        });

    }

    /**
     * The boolean result is only logged; createAliOrder is called afterwards whether or not
     * initialisation succeeded.
     */
    public void initAlipay(String appKey, String appSecret) {
        boolean initialize = AppPaySDK.init(getApplication(), appKey, appSecret);
        Log.i("TAG", "alipay inIt:" + initialize);
    }

    /**
     * Sends the order with the price converted to cents as text; the outcome comes through
     * orderPayStatus in the callback.
     */
    public void createAliOrder() {
        DecimalFormat df = new DecimalFormat("###################.###########");
        // The pattern has no grouping and drops trailing zeros, and it rounds to at most 11
        // decimal places. For example "12.5" becomes 1250.0 and then "1250", and a product such as
        // 1998.9999999999998 rounds to "1999".
        String price = df.format(Double.parseDouble(orderPrice) * 100);
        CreateOrderParams params = new CreateOrderParams();

        params.setBuyer("").setOrderNo(orderCode)
                .setPrice(price).setProductId(productId)
                .setProductName(productName)
                .setCallbackUrl(yunosNotifyUrl);
        AppPaySDK.getInstance().createOrder(params, new CreateOrderCallBack() {
            @Override
            public void requestFailure(String errorMsg, Exception e) {
                showFailLayout(0);
            }

            @Override
            public void createOrderFailed(BusinessError businessError) {
                showFailLayout(0);
            }

            @Override
            public void createOrderSuccess(String orderId) {

            }

            @Override
            public void orderPayStatus(OrderPayStatus orderPayStatus) {
                // PAID shows success, PAY_FAILED and WAITING_FOR_PAY show the fail panel, and any
                // other status leaves the screen unchanged.
                if ("PAID".equals(orderPayStatus.orderStatus)) {
                    showSuccessLayout(1);
                } else if ("PAY_FAILED".equals(orderPayStatus.orderStatus) || "WAITING_FOR_PAY".equals(orderPayStatus.orderStatus)) {
                    showFailLayout(0);
                }
            }
        });
    }

    /**
     * Shows the embedded pay view and loads it with the current order; while the view is visible,
     * onBackPressed forwards the back key to the page inside it.
     */
    public void payHuanWang() {

        huanPayView = (HuanPayView) findViewById(R.id.huanwang_pay_view);
        huanPayView.setVisibility(View.VISIBLE);
        PayInfo payInfo = new PayInfo();
        payInfo.appSerialNo = orderCode;
        payInfo.appPayKey = huanwangPayKey;
        payInfo.productName = productName;
        payInfo.productCount = "1";//数量
        DecimalFormat df = new DecimalFormat("###################.###########");
        // Same cents conversion as createAliOrder, for example "9.9" becomes "990".
        payInfo.productPrice = df.format(Double.parseDouble(orderPrice) * 100);//单位是分
        payInfo.orderType = "";
        payInfo.noticeUrl = huanwangNotifyUrl;
        payInfo.signType = "";
        // validateType is set only under this apkType test; otherwise the PayInfo default remains.
        if ("".equals(apkType)) {
            payInfo.validateType = "HUAN370";
        }
        // accountID and validateParam both carry the same "HUAN" prefix followed by the device id.
        payInfo.accountID = "HUAN" + PaymentUtil.getDeviceId(PaymentFamousDoctorActivity.this);
        payInfo.validateParam = "HUAN" + PaymentUtil.getDeviceId(PaymentFamousDoctorActivity.this);
        payInfo.termUnitNo = "";
        payInfo.termUnitParam = "";
        huanPayView.load(PaymentFamousDoctorActivity.this, payInfo);

    }

    /**
     * Sends the order through the TvPayClient SDK; unlike the cents-based paths, the amount goes
     * in yuan as a double, and the notify URL travels inside the extra-info JSON.
     */
    public void payByCustomGateway() {
        Map extraParams = new HashMap();
        extraParams.put("notify_url", notifyUrl);
        // Builds a JSON object with a single notify_url entry from the key read in
        // handleOrderResult.
        String extraJson = new JSONObject(extraParams).toString();
        com.tvpay.sdk.TvPayClient mPayClient = new com.tvpay.sdk.TvPayClient(this);

        com.tvpay.sdk.TvPayOrder payOrder = new com.tvpay.sdk.TvPayOrder();
        payOrder.setAppCode(appCode);
        payOrder.setOrderCode(orderCode);
        payOrder.setProductName(productName);
        payOrder.setProductSubName("");
        payOrder.setProductType("");
        payOrder.setExtraInfo(extraJson);
        payOrder.setAmount(Double.parseDouble(orderPrice));
        mPayClient.pay(payOrder, new com.tvpay.sdk.TvPayClient.PayCallback() {
            @Override
            public void onPayResult(int code, String errorMsg, String userName, String userID, double price,
                                 String orderNo, String productName) {
                // Only code 0 counts as success; 1 and every other code show the fail panel.
                if (code == 0) {
                    showSuccessLayout(1);

                } else if (code == 1) {
                    showFailLayout(0);
                } else {
                    showFailLayout(0);
                }
            }
        });
    }

    /**
     * Builds the intent for DalsaRiaPayActivity on a new thread and starts it for a result;
     * onActivityResult then reads the "back" extra under REQUEST_PAY_CODE.
     */
    public void startDalsaRiaPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(PaymentFamousDoctorActivity.this, DalsaRiaPayActivity.class);
                intent.putExtra("PID", productId);// 计费点号
                intent.putExtra("Pname", productName);// 计费点名称
                intent.putExtra("Pprice", orderPrice);// 计费点金额
                intent.putExtra("Pdesc", productName);// 计费点描述
                // The pay channel comes from PaymentUtil.getPayChannel for the current
                // channelType; startDalsaRiaPayApp below uses a fixed channel instead.
                intent.putExtra("Pchannel", PaymentUtil.getPayChannel(channelType));// 支付渠道
                intent.putExtra("order", orderCode);// 订单号
                intent.putExtra("extra", apkType);// 透传的参数
                // The contract flag is added only when the package name contains "high".
                if (packageName.contains("high")) {
                    intent.putExtra("isContract", "1");
                }

                startActivityForResult(intent, REQUEST_PAY_CODE);
            }
        }).start();
    }

    /**
     * Same launch as startDalsaRiaPay, but with the Application as the class context, the fixed
     * "DBAL" pay channel and no contract flag.
     */
    public void startDalsaRiaPayApp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent();
                i.setClass(getApplication(), DalsaRiaPayActivity.class);
                i.putExtra("PID", productId);// 计费点号
                i.putExtra("Pname", productName);// 计费点名称
                i.putExtra("Pprice", orderPrice);// 计费点金额
                i.putExtra("Pdesc", productName);// 计费点描述
                i.putExtra("Pchannel", "DBAL");// 支付渠道
                i.putExtra("order", orderCode);// 订单号
                i.putExtra("extra", apkType);// 透传的参数
                startActivityForResult(i, REQUEST_PAY_CODE);
            }
        }).start();

    }

    /**
     * Builds the order with orderCode and apkType in its extra JSON, the notify URL from the order
     * reply, a quantity of 1 and the price in yuan; a JSONException while building the extra is
     * printed and no payment starts.
     */
    public void payIxveVio() {
        try {
            com.ixvevio.pay.a_2 order = new com.ixvevio.pay.a_2();
            JSONObject extra = new JSONObject();
            extra.put("orderCode", orderCode);
            extra.put("apkType", apkType);
            order.setExtra(extra);
            order.setNotifyUrl(shafaNotifyUrl);
            order.setName(productName);
            order.setQuantity(1);
            order.setPrice(Double.valueOf(orderPrice));
            b_2.init(this);
            //开启支付
            b_2.a(order, new b_2.a() {
                @Override
                public void a(int code, com.ixvevio.pay.a_2 xmxOrder) {
                    // Code 11 shows success with 11 as the code later passed to setResult; 12, 1,
                    // 2 and -1 show the fail panel; any other code leaves the screen as it is.
                    switch (code) {
                        case 11:
                            showSuccessLayout(11);
                            break;
                        case 12:
                            showFailLayout(1);
                            break;
                        case 1:
                            showFailLayout(1);
                            break;
                        case 2:
                            showFailLayout(1);
                            break;
                        case -1:
                            showFailLayout(1);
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
     * Asks the server for the cash-pay token on a worker thread; dots in the package name become
     * underscores, so "com.example.app" is sent as "com_example_app".
     */
    public void startAsyncPayment(String orderId, String packageName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.getDoMyToken(orderId, apkType, packageName.replace(".", "_"));
                handler.sendMessage(handler.obtainMessage(3, result));
            }
        }).start();
    }

    // 风行SDK相关
    private com.obrilor.sdk.account.ConfigManager obrilorSdk;
    /**
     * Account returned by getAccountInfo; null means no account is known, and payObrilor then pays
     * as guest.
     */
    private AccountInfo obrilorUser;
    /**
     * Set only by the init callbacks; checkObrilorPay and recordPayment do nothing but
     * re-initialise while it is false.
     */
    private boolean obrilorReady = false;
    /**
     * Set after a successful SDK login; handleOrderResult then calls payObrilor directly.
     */
    private boolean obrilorLoggedIn = false;
    /**
     * Passed to setDebug before each init.
     */
    private boolean obrilorDebug = false;
    /**
     * Request code for the cash-pay screen launched by launchCashPay, checked in onActivityResult.
     */
    private static final Integer REQUEST_CASH_CODE = 1001;


    /**
     * Initialises the SDK and records readiness in obrilorReady. A success does not resume a
     * pending payment, because its UI runnable is empty; a failure calls this method again on the
     * UI thread straight away, with no count or delay, until an init succeeds.
     */
    private void initObrilorSdk() {
        obrilorSdk = com.obrilor.sdk.account.ConfigManager.getInstance();
        obrilorSdk.setDebug(obrilorDebug);
        obrilorSdk.init(getApplicationContext(), new com.obrilor.sdk.callback.FunLoginCallback() {
            @Override
            public void onSuccess(String s) {
                obrilorReady = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {
                obrilorReady = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initObrilorSdk();
                    }
                });
            }
        });
    }

    /**
     * Parses the token reply into cashToken and launches the cash-pay screen; an empty reply keeps
     * whatever cashToken already held, and when that is still null launchCashPay does nothing.
     */
    public void handleCashToken(String result) {
        if (!TextUtils.isEmpty(result)) {
            cashToken = JsonUtil.fromJson(result, DoMyTokenVo.class);
        }
        launchCashPay();
    }


    /**
     * Starts the cash-pay screen through an implicit intent with the token's fields as extras and
     * waits for a result under REQUEST_CASH_CODE; as with any implicit startActivity,
     * ActivityNotFoundException is thrown when no installed app handles the action.
     */
    public void launchCashPay() {
        if (cashToken != null) {
            // 启动收银台
            Intent intent1 = new Intent();
            intent1.setAction("com.hiveview.pay.cashpay");
            intent1.addCategory(Intent.CATEGORY_DEFAULT);
            intent1.putExtra("", cashToken.getCashAmt());
            intent1.putExtra("productName", cashToken.getProductName());
            intent1.putExtra("chargingName", cashToken.getChargingName());
            intent1.putExtra("chargingDuration", cashToken.getChargingDuration());
            intent1.putExtra("partnerId", cashToken.getPartnerId());
            intent1.putExtra("token", cashToken.getToken());
            intent1.putExtra("packageName", cashToken.getPackageName());
            intent1.putExtra("appendAttr", cashToken.getAppendAttr());
            startActivityForResult(intent1, REQUEST_CASH_CODE);
        }
    }

    /**
     * Pays through the object returned by hP; when its Vx check fails, only a toast is shown and
     * no payment starts.
     */
    public void payXiaomi() {
        com.xiaomi.a.b.a.d.b amigo = com.xiaomi.a.b.a.d.b.hP(this);
        if (amigo.Vx()) {
            amigo.bP(false);
            DecimalFormat df = new DecimalFormat("###################.###########");
            // Converts to cents with the same pattern, then Long.parseLong. "12.34" gives "1234",
            // but a price with a fraction of a cent, such as "0.015" giving "1.5", makes parseLong
            // throw.
            Long fen = Long.parseLong(df.format(Double.parseDouble(orderPrice) * 100));
            String productTitle = productName + "\uff1a\u661f\u8fb0\u8bfe\u5802";
            // appId must already have been read from the order reply, because Long.valueOf throws
            // on null or on text that is not a number.
            amigo.b(Long.valueOf(appId), orderCode, productName, fen, productTitle, apkType, new com.xiaomi.a.b.a.d.a() {
                @Override
                public void a(com.xiaomi.a.b.a.c.a result) {
                    // Any result object counts as success; onError passes the SDK's code on to
                    // showFailLayout.
                    showSuccessLayout(1);
                }

                @Override
                public void onError(int code, String msg) {
                    showFailLayout(code);
                }
            });

        } else {
            Toast.makeText(PaymentFamousDoctorActivity.this, "\u7535\u89c6/\u7cfb\u7edf\u7248\u672c\u4e0d\u652f\u6301,\u8bf7\u5347\u7ea7\u7cfb\u7edf", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pays through the SDK once it is ready. A known account logs in first, with the flag set so
     * that a successful login goes on to payObrilor; with no account it pays as guest straight
     * away; if the SDK is not ready it only re-initialises and this order is not paid.
     */
    public void checkObrilorPay() {
        if (obrilorReady) {
            //对funshionSdk进行单点登录接入
            obrilorUser = obrilorSdk.getAccountInfo();
            if (obrilorUser != null) {
                // Lets obrilorLoginListener continue to payObrilor after the login below succeeds.
                payStatusFlag = 1;
                if (obrilorUser.getType() == 1) {
                    // Type 1 accounts log in with the stored account; every other type uses the
                    // plain login.
                    obrilorSdk.loginWithAccount(obrilorUser, obrilorLoginListener, true);
                } else {
                    obrilorSdk.login(obrilorLoginListener);
                }
            } else {
                // 直接支付
                payObrilor();
            }
        } else {
            initObrilorSdk();
        }
    }

    /**
     * 0 until checkObrilorPay sets it to 1, and nothing shown resets it, so after that every
     * successful login also starts a payment.
     */
    private int payStatusFlag;

    /**
     * Uploads the SDK login ids and token together with the session on a worker thread; when the
     * SDK is not ready it only re-initialises and nothing is uploaded.
     */
    public void recordPayment(final String loginId, final String token, final String userId) {
        if (obrilorReady) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PaymentApi.saveFunLogin(loginId, token, userId, sessionId);

                }
            }).start();
        } else {
            initObrilorSdk();
        }
    }

    /**
     * On success it marks the login, uploads the login data and, when checkObrilorPay asked for
     * it, pays; on failure it only re-initialises the SDK; state changes are ignored.
     */
    private FunLoginCallback2 obrilorLoginListener = new FunLoginCallback2() {
        @Override
        public void onLoginSuccess(com.obrilor.sdk.account.FunLoginListener listener) {
            final String res = "" + listener.getFunUserId() + ", funUserType=" + listener.getFunUserType() + ", gameLoginId=" + listener.getGameLoginId() + "" +
                    "" + listener.getGameToken();
            obrilorLoggedIn = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //登录成功后上传登录信息
                    recordPayment(listener.getGameLoginId(), listener.getGameToken(), listener.getFunUserId());
                    if (payStatusFlag == 1) {
                        payObrilor();
                    }
                }
            });

        }

        @Override
        public void onLoginFailure(int errCode, String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed login does not retry the payment; the order waits until the user
                    // tries again.
                    initObrilorSdk();
                }
            });
        }

        @Override
        public void onStateChanged(int errCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * Only notifyStatus acts: it starts server-side polling through startPolling; the error and
     * cancel callbacks change nothing on screen.
     */
    private PayStatusCallback obrilorPayListener = new PayStatusCallback() {

        @Override
        public void notifyStatus(String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startPolling();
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
     * Reads the account again at pay time, because the login may have changed it since
     * checkObrilorPay.
     */
    private void payObrilor() {
        obrilorUser = obrilorSdk.getAccountInfo();

        // A known account pays under its account name; otherwise the same order details go to
        // payAsGuest with a null name.
        if (obrilorUser != null) {
            com.obrilor.sdk.api.Account user = new com.obrilor.sdk.api.Account(obrilorUser.getAccountName(),
                    orderCode,
                    "",
                    orderPrice,
                    productName,
                    productId,
                    1,
                    "",
                    "");
            obrilorSdk.pay(user, obrilorPayListener);
        } else {
            // 无账号信息时支付
            com.obrilor.sdk.api.Account user = new com.obrilor.sdk.api.Account(null,
                    orderCode,
                    "",
                    orderPrice,
                    productName,
                    productId,
                    1,
                    "",
                    "");
            obrilorSdk.payAsGuest(user, obrilorPayListener);
        }
    }

    // 支付结果轮询与二维码支付轮询共用
    private Timer pollTimer;

    /**
     * Polls the server for the order's payment state every 2 seconds, starting at once, on the
     * timer's own thread; each reply goes to handlePayResult as message 13.
     */
    public void startPolling() {
        if (pollTimer == null) {
            pollTimer = new Timer();
        }

        // Each call schedules one more task on the shared timer, so a second call doubles the
        // queries until the timer is cancelled.
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 定时轮询获取支付结果
                String result = PaymentApi.queryFunOrder(packageName, orderCode);

                handler.sendMessage(handler.obtainMessage(13, result));
            }
        }, 0, 2000);
    }

    /**
     * Acts on one poll reply. "0000" confirms payment to the SDK, stops all polling and shows
     * success; "10001" keeps polling; "10002" reports failure, shows the fail panel and then takes
     * the back action; parse errors are printed and polling goes on.
     */
    public void handlePayResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);

                if (object.has("result")) {
                    String resultCode = object.getString("result");
                    if ("0000".equals(resultCode)) {
                        Log.i("TAG", "");
                        obrilorSdk.notifyPayResult(true);
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer = null;
                        }
                        showSuccessLayout(1);
                    } else if ("10001".equals(resultCode)) {
                        Log.i("TAG", "");
                    } else if ("10002".equals(resultCode)) {
                        obrilorSdk.notifyPayResult(false);
                        showFailLayout(0);
                        // The timer is not cancelled on this path; onDestroy cancels it once the
                        // back action finishes the activity.
                        onBackPressed();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //乐视电视授权登陆接口

    public void loginLeTv() {
        // Asks the SDK for login; only a successful login goes on to payLeTv, and a failure shows
        // the code and message in a toast.
        LeIntermodalSdk.login(new LeLoginCallback() {
            @Override
            public void onLeLoginSuccess(UserInfo userInfo) {
                Log.i("TAG", "");
                //授权成功之后进入支付
                payLeTv();
            }

            @Override
            public void onLeLoginFailure(int code, String msg) {
                Toast.makeText(PaymentFamousDoctorActivity.this, "" + code + "/" + msg, Toast.LENGTH_SHORT).show();
                Log.i("TAG", "" + code + "/" + msg);
            }

        });

    }

    //乐视电视支付接口

    public void payLeTv() {
        //调用支付接口
        LeIntermodalSdk.pay(productId, productName, orderPrice, orderCode, apkType, new LePayListener() {
            // payLeTv passes productId, productName, the yuan price text, orderCode and apkType to
            // the SDK; success shows the success panel, failure shows the code in a toast and then
            // the fail panel.
            @Override
            public void onLePaySuccess() {
                Toast.makeText(PaymentFamousDoctorActivity.this, "", Toast.LENGTH_SHORT).show();
                Log.i("TAG", "");
                showSuccessLayout(1);

            }

            @Override
            public void onLePayFailure(int code, String msg) {
                Toast.makeText(PaymentFamousDoctorActivity.this, "" + code + "/" + msg, Toast.LENGTH_SHORT).show();
                Log.i("TAG", "" + code + "/" + msg);
                showFailLayout(0);
            }
        });

    }

    /**
     * Despite the name, it only rounds the given value half-up to a whole number: the caller
     * multiplies by 100 first. For example 1998.9999999999998 becomes 1999; a value above
     * Integer.MAX_VALUE makes Integer.parseInt throw NumberFormatException.
     */
    public static int toCents(double value) {
        BigDecimal bg = new BigDecimal(value);
        String cents = bg.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
        int cts = Integer.parseInt(cents);
        return cts;
    }

    /**
     * 创建支付订单并开始轮询结果
     */
    public void payBestv() {
        // orderPrice "19.9" gives about 1990.0 and then 1990 cents.
        int mTotalPrice = toCents(100 * Double.valueOf(orderPrice));
        // If the call chain throws, bestvPayHandle keeps its earlier value (null on first use),
        // and polling below starts only when some handle exists.
        try {
            //获取支付控制器
            bestvPayHandle = com.lanvezo.ott.pay.apppay.a_2.aq(PaymentFamousDoctorActivity.this.getApplicationContext())
                    .a(orderCode, String.valueOf(mTotalPrice), productName, "", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bestvPayHandle != null) {
            // Drops any query chain still pending from an earlier order before restarting the
            // 120-second window; the first query runs after 10 seconds.
            mHandler.removeCallbacks(orderQueryTask);
            mStartTime = System.currentTimeMillis();
            mHandler.postDelayed(orderQueryTask, 10 * 1000);
        }

    }

    /**
     * Runs on the main thread through mHandler and moves the network query to a new thread; the
     * reply comes back as message 15000 to checkBestvResult, which decides whether to post this
     * task again.
     */
    private Runnable orderQueryTask = new Runnable() {
        @Override
        public void run() {
            //在线程中实现轮询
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
     * 请求收银台二维码信息
     */
    public void fetchOrderStatus(String orderId) {
        // The parameter holds the server orderId; the local named orderCode is just a final copy
        // for the Runnable, not the orderCode field.
        final String orderCode = orderId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.getQrCode(orderCode, apkType, channelType, sessionId);

                // Message 6 routes the reply to showQrCode, which also closes the progress dialog
                // opened in handleOrderResult.
                handler.sendMessage(handler.obtainMessage(6, result));
            }
        }).start();
    }

    /**
     * 显示二维码图片
     */
    public void showQrCode(String result) {
        // The dialog closes for every reply, even an empty or unparsable one, so it never stays up
        // after the QR request returns.
        dismissDialog();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                // A reply without "oneqr_code_url" throws JSONException, which is printed, and the
                // QR panel stays hidden.
                Glide.with(PaymentFamousDoctorActivity.this).load(object.getString("oneqr_code_url")).skipMemoryCache(false).into(qrImage);
                qrLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polls the order status every 5 seconds on the same timer that startPolling uses, so
     * cancelling it in either result handler stops both kinds of polling; replies go to
     * handleQrResult as message 10000.
     */
    public void startQrPolling(String orderId) {
        final String getQrOrderId = orderId;
        if (pollTimer == null) {
            pollTimer = new Timer();
        }

        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 定时轮询获取支付结果
                String result = PaymentApi.queryOrderStatus(getQrOrderId, sessionId);

                handler.sendMessage(handler.obtainMessage(10000, result));
            }
        }, 0, 5000);
    }

    /**
     * A "result" of 1 stops polling, hides the QR panel and shows success; other values show the
     * fail panel only under the channel test and otherwise keep polling; a non-integer "result"
     * throws inside the try and is printed.
     */
    public void handleQrResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.has("result")) {
                    int code = object.getInt("result");
                    if (code == 1) {
                        Log.i("TAG", "");
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer = null;
                        }
                        qrLayout.setVisibility(View.GONE);
                        showSuccessLayout(1);
                    } else {
                        if ("".equals(channelType)) {
                            showFailLayout(0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Token from the last non-empty token reply; launchCashPay reads its fields.
     */
    private DoMyTokenVo cashToken;

    /**
     * Swaps the body for the fail panel and turns its image into a retry button; the click handler
     * reads lastProductId, so a retry repeats the last clicked option.
     */
    private void showFailLayout(Integer backSuccessCode) {
        overPaymentImage = (ImageView) findViewById(R.id.iv_payment_famous_doctor_pay_over_payment);
        overPaymentImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Glide.with(PaymentFamousDoctorActivity.this).load(Integer.valueOf(R.drawable.payment_famous_doctor_over_true)).into(overPaymentImage);
                } else {
                    Glide.with(PaymentFamousDoctorActivity.this).load(Integer.valueOf(R.drawable.payment_famous_doctor_over_false)).into(overPaymentImage);
                }
            }
        });
        bodyLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        overPaymentImage.requestFocus();
        overPaymentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Under these channel tests the retry goes through createOrder2; otherwise it goes
                // through checkPayStatus. Both send a new order request whose reply starts payment
                // again.
                if (!("".equals(channelType))&&!("".equals(channelType))&&!(channelType.contains(""))) {
                    createOrder2(lastProductId);
                } else {
                    checkPayStatus(lastProductId);
                }
            }
        });
        failShown = true;
    }

    /**
     * Swaps the body and QR panels for the success panel, focuses the login image, and wires login
     * and register buttons that open their screens, set backCode as this activity's result and
     * finish. backCode is 11 from payIxveVio, the "back" extra from onActivityResult, and 1
     * elsewhere.
     */
    private void showSuccessLayout(Integer backCode) {
        loginImage = (ImageView) findViewById(R.id.iv_payment_famous_doctor_login);
        registerImage = (ImageView) findViewById(R.id.iv_payment_famous_doctor_register);
        succeedHintText = (TextView) findViewById(R.id.tv_payment_activity_pay_succeed_hint2);
        succeedHintText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        Glide.with(PaymentFamousDoctorActivity.this).load(Integer.valueOf(R.drawable.payment_famous_doctor_login_false)).into(loginImage);
        Glide.with(PaymentFamousDoctorActivity.this).load(Integer.valueOf(R.drawable.payment_famous_doctor_register_false)).into(registerImage);
        loginImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Glide.with(PaymentFamousDoctorActivity.this).load(Integer.valueOf(R.drawable.payment_famous_doctor_login_true)).into(loginImage);
                } else {
                    Glide.with(PaymentFamousDoctorActivity.this).load(Integer.valueOf(R.drawable.payment_famous_doctor_login_false)).into(loginImage);
                }
            }
        });

        registerImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Glide.with(PaymentFamousDoctorActivity.this).load(Integer.valueOf(R.drawable.payment_famous_doctor_register_true)).into(registerImage);
                } else {
                    Glide.with(PaymentFamousDoctorActivity.this).load(Integer.valueOf(R.drawable.payment_famous_doctor_register_false)).into(registerImage);
                }
            }
        });

        successLinearLayout = (LinearLayout) findViewById(R.id.payment_famous_doctor_success_linearlayout);
        qrLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        bodyLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        loginImage.requestFocus();

        //判断是否已经登录
        String phoneNumber = (String) PreferenceHelper.get(PaymentFamousDoctorActivity.this, "phoneNumber", "");
        // Under this channel test the login and register row shows only when no phone number is
        // stored; otherwise its visibility stays as the layout defines it.
        if (!channelType.contains("")) {
            if (TextUtils.isEmpty(phoneNumber)) {
                successLinearLayout.setVisibility(View.VISIBLE);
            } else {
                successLinearLayout.setVisibility(View.INVISIBLE);
            }
        }

        loginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent loginIntent = new Intent(PaymentFamousDoctorActivity.this, UserLoginActivity2.class);
                loginIntent.putExtra("apkType", apkType);
                loginIntent.putExtra("channelType", channelType);
                loginIntent.putExtra("JSESSIONID", sessionId);
                startActivity(loginIntent);
                // setResult comes before finish so the caller receives backCode.
                setResult(backCode);
                finish();
            }
        });

        registerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent loginIntent = new Intent(PaymentFamousDoctorActivity.this, UserRegisterActivity2.class);
                loginIntent.putExtra("apkType", apkType);
                loginIntent.putExtra("channelType", channelType);
                loginIntent.putExtra("JSESSIONID", sessionId);
                startActivity(loginIntent);
                setResult(backCode);
                finish();
            }
        });
    }

    /**
     * Creates the dialog once and reuses it; it is shown only when not already showing and not
     * while the activity is finishing.
     */
    @Override
    public void showDialog() {
        if (progressDialog3 == null) {
            progressDialog3 = new ProgressDialog(PaymentFamousDoctorActivity.this);
            progressDialog3.setMessage(getString(R.string.request_data));
            progressDialog3.setIndeterminate(true);
            progressDialog3.setCancelable(true);
        }
        if (!progressDialog3.isShowing() && !isFinishing()) {
            progressDialog3.show();
        }
    }

    @Override
    public void dismissDialog() {
        if (progressDialog3 != null && progressDialog3.isShowing()) {
            progressDialog3.dismiss();
        }
    }

    /**
     * A visible QR panel is only hidden, and the user stays on the screen. For the HuanWang
     * channel, a visible pay view gets the key as a JavaScript onKeyBack() call instead of
     * closing; otherwise the activity finishes.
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

    /**
     * Stops the shared poll timer and any pending orderQueryTask; worker threads already running
     * are not stopped, and their late replies are dropped by the isDestroyed check in handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        mHandler.removeCallbacks(orderQueryTask);
    }

    /**
     * Scales a view to 1.5 times its size around its centre over 100 ms when it gains focus, and
     * back to normal when it loses focus.
     */
    private class FocusScaleListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                v.startAnimation(createScaleAnimation(1.0f, 1.5f, 100));
            } else {
                v.startAnimation(createScaleAnimation(1.5f, 1.0f, 100));
            }
        }

    }

    /**
     * Pivots at the view's centre (0.5 of its own width and height); setFillAfter keeps the final
     * scale after the animation ends instead of snapping back.
     */
    public static Animation createScaleAnimation(float from, float to, int durationMillis) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(durationMillis);
        return scaleAnimation;
    }

    /**
     * Results from startDalsaRiaPay and startDalsaRiaPayApp count only with RESULT_OK; any other
     * result code for that request leaves the screen unchanged. The cash-pay result is read
     * whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAY_CODE && resultCode == RESULT_OK) {

            Bundle extras = data.getExtras();
            // getInt returns 0 when "back" is missing, so only an explicit 1 shows success.
            int back = extras.getInt("back");
            if (back == 1) {
                showSuccessLayout(back);
            } else {
                showFailLayout(back);
            }
        } else if (requestCode == REQUEST_CASH_CODE) {
            // A null intent or an empty "payCashResult" leaves the screen unchanged; a reply
            // without "code" shows the fail panel, and unparsable text is printed.
            String payCashResult = data != null ? data.getStringExtra("payCashResult") : null;
            if (!TextUtils.isEmpty(payCashResult)) {
                try {
                    JSONObject object = new JSONObject(payCashResult);
                    if (object.has("code")) {
                        String code = object.getString("code");
                        if (code.equals("")) {
                            showSuccessLayout(1);
                        } else {
                            showFailLayout(0);
                        }
                    } else {
                        showFailLayout(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
