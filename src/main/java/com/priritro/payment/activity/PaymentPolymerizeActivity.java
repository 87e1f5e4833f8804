/*
 * Shows a priced product list on a TV screen and carries one purchase through the payment SDK or
 * server flow that matches the channelType extra. Worker threads and Timer tasks call PaymentApi
 * or ApiClient and hand the raw reply to ActivityHandler, whose message code picks the main-thread
 * method that parses it. A click on a list item fetches the user record, setData either asks to
 * renew or creates an order, handleOrderResponse stores the order fields and channel keys, and
 * startPayByChannel then starts the matching flows. Each flow ends in onPaySuccess or onPayFail,
 * which swap the visible layout, while QR-based and server-checked flows poll order status through
 * the shared pollTimer or the delayed queryRunnable loop. The order fields must be filled before
 * any start method reads them.
 */
package com.priritro.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.obrilor.sdk.api.callback.PayStatusCallback;
import com.obrilor.sdk.account.AccountInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.letv.tvos.intermodal.LeIntermodalSdk;
import com.letv.tvos.intermodal.login.listener.LeLoginCallback;
import com.letv.tvos.intermodal.login.model.UserInfo;
import com.letv.tvos.intermodal.pay.listener.LePayListener;
import com.priritro.payment.R;
import com.priritro.payment.adapter.PriceAdapter;
import com.priritro.sdk.api.ApiClient;
import com.priritro.payment.manager.broadcast.PaymentManager;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.payment.pojo.DoMyTokenVo;
import com.priritro.payment.pojo.SetPriceRes;
import com.priritro.payment.pojo.SetPriceResVo;
import com.priritro.payment.pojo.SignEntity;
import com.priritro.payment.pojo.User;
import com.priritro.payment.util.DateUtil;
import com.priritro.payment.util.DeviceUtil;
import com.priritro.payment.util.DialogUtils;
import com.priritro.payment.util.PaymentUtil;
import com.ixvevio.pay.b_2;
import com.ixvevio.pay.a_2;
import com.yunos.tv.apppaysdk.business.AppPaySDK;
import com.yunos.tv.apppaysdk.business.bean.BusinessError;
import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;
import com.yunos.tv.apppaysdk.business.listener.CreateOrderCallBack;
import com.yunos.tv.apppaysdk.business.parameters.CreateOrderParams;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tv.huan.huanpay4.HuanPayView;
import tv.huan.huanpay4.been.PayInfo;

/**
 * Implements the listener interface of com.lanvezo.ott.pay.apppay.a_2 because startBestvPay passes
 * this activity as the last argument of that call chain; the interface methods bs, ej and ek sit
 * near the end of the class.
 */
public class PaymentPolymerizeActivity extends BaseActivity implements com.lanvezo.ott.pay.apppay.a_2.a {

    /**
     * Raw apkType extra; it filters the price list by product_type and is sent with the user-info,
     * sign-list and order-record requests.
     */
    private String apkType;
    /**
     * Read from the apk_type_all preference and, when that is empty, taken from apkType; it
     * travels as the extra tag in SDK orders and in the screens opened after success.
     */
    private String apkTypeAll;
    /**
     * String copy of apkTypeAll sent with the price-list and create-order requests.
     */
    private String apkTypeStr = "";
    private String channelType = "";
    private String channelCode = "";
    private SetPriceResVo payListEntity;
    /**
     * Same instance the adapter was built with, so parsePayList refills it in place and calls
     * notifyDataSetChanged instead of handing the adapter a new list.
     */
    private List<SetPriceRes> list;
    private ListView payListView;
    private PriceAdapter payListAdapter;
    private int position = 0;
    private RelativeLayout qrLayout;
    private Gson gson;
    private ActivityHandler handler;
    /**
     * Order fields are filled from a "0000" reply in handleOrderResponse and read by the start
     * methods, so they describe the latest order until the next reply overwrites them.
     */
    private String orderId;
    private String orderPrice;
    private ImageView qrImage, bgImage, registerImage, loginImage, backImage;
    private TextView englishQrAmount, englishQrMoney, englishQrYuan, englishQrName, englishQrMethod,
            continueHintText, succeedHintText;
    private String orderCode;
    private String productId;
    private String productName;
    private String jsessionId = "";
    private ImageView continueHintBgImage, failHintImage, overPaymentImage, failBackImage;
    private RelativeLayout continueHintLayout;
    private ImageView continueImage, continueCancelImage;
    private RelativeLayout successLayout, failLayout;
    private LinearLayout successLinear;
    private Intent intent;
    private ImageView succeedHintImage;
    private LinearLayout produceLinear;
    /**
     * Notify URLs and keys here come from the same order reply and are set only by the channel
     * branch that matched it.
     */
    private String yunosNotifyUrl;
    private int number = 0;
    private String logsId, huanwangNotifyUrl;
    /**
     * Parsed with Integer.valueOf from a string extra, so the days extra must be a decimal string;
     * a missing or non-numeric value throws NumberFormatException during onCreate.
     */
    private Integer days = 0;
    private String packageName, shafaNotifyUrl, appId;
    private String orderFrom;
    private ImageView pictureImage;
    private String entityId;
    private String notifyUrl, appCode;
    private String appKey;
    private String appPayKey;
    private HuanPayView huanPayView;
    /**
     * Row used for the order and the QR labels; it starts at the number extra, follows each
     * selection, and must stay below list.size() whenever list.get reads it.
     */
    private int selectedIndex = 0;
    private com.obrilor.sdk.account.ConfigManager obrilorManager;
    /**
     * Set to 1 by startFunPay so that funLoginCallback continues straight into funPayOrder after a
     * successful login.
     */
    private int funMode;
    private AccountInfo funAccount;

    private DoMyTokenVo doMyToken;

    /**
     * One Timer shared by startOrderPolling and startPollingOrder; cancelling it stops every task
     * scheduled on it, and it is set to null afterwards because a cancelled Timer cannot take new
     * tasks.
     */
    private Timer pollTimer;
    private Handler mHandler = new Handler();// 轮询bestv支付结果用的
    /**
     * Time the delayed status query was armed; pollPayResult stops rescheduling once two minutes
     * have passed since then.
     */
    private long mStartTime = 0;
    private d bestvPayHandle;
    /**
     * Set when a status reply reports result 1, which also ends the rescheduling in pollPayResult.
     */
    private boolean payNotified = false;
    /**
     * Gate checked in startPayByChannel before startBestvPay runs.
     */
    private boolean bestvEnabled = true;

    /**
     * Mode values handed to the ws SDK: RELEASE to init in handleOrderResponse, DEBUG to login in
     * startWsLogin.
     */
    private int RELEASE = 1;
    private int DEBUG = 0;


    /**
     * Reassigned by every loadImage and loadImageRes call, so it only refers to the last view
     * loaded.
     */
    private SoftReference<ImageView> pictureRef;
    /**
     * Sent with every create-order request; requestPayOrder and retryPayOrder reset it to empty
     * for any product id other than v2_set_apk_1_1.
     */
    private String privilege = "";
    /**
     * Request codes that onActivityResult uses to tell the two launched payment screens apart.
     */
    private static final Integer REQUEST_DALSARIA_PAY = 1000;
    private static final Integer REQUEST_CASH_PAY = 1001;

    /**
     * funLoggedIn follows the SDK init callback and funLoginSuccess the account login callback;
     * the second lets later orders skip the login step.
     */
    private boolean funLoggedIn = false, funLoginSuccess = false;
    private boolean funTestMode = false;
    /**
     * Remaining subscription days computed in handleUserInfo; it stays 0, or keeps its last value,
     * when pEndTime is absent or cannot be parsed.
     */
    private Integer dayCount = 0;

    private List<SignEntity> signList;
    /**
     * Starts true so onPaySuccess skips the order-record query until parseSignList has seen an
     * empty or missing sign list.
     */
    private boolean hasSign = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_polymerize);
        gson = new Gson();
        // The handler is created before initViews because initViews starts worker threads that
        // post their replies to it.
        handler = new ActivityHandler(this);
        activityController.prepare();
        intent = new Intent();
        initViews();
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        apkType = getIntent().getStringExtra("apkType");
        // The stored apk_type_all value takes priority; an empty stored value falls back to the
        // intent's apkType.
        apkTypeAll = (String) PreferenceHelper.get(this, "apk_type_all", "");
        if ("".equals(apkTypeAll)) {
            apkTypeAll = apkType;
        }
        apkTypeStr = "" + apkTypeAll;
        channelType = getIntent().getStringExtra("channelType");
        jsessionId = getIntent().getStringExtra("JSESSIONID");
        number = getIntent().getIntExtra("number", 0);
        packageName = getIntent().getStringExtra("packageName");
        days = Integer.valueOf(getIntent().getStringExtra("days"));
        orderFrom = getIntent().getStringExtra("orderFrom");
        entityId = getIntent().getStringExtra("entityId");
        // The number extra picks the row highlighted at start, which the focus listener restores.
        selectedIndex = number;

        produceLinear = (LinearLayout) findViewById(R.id.produceLinear);
        successLayout = (RelativeLayout) findViewById(R.id.payment_famous_doctor_success_layout);
        failLayout = (RelativeLayout) findViewById(R.id.payment_famous_doctor_fail_layout);
        qrLayout = (RelativeLayout) findViewById(R.id.payment_qr_rl);
        qrImage = (ImageView) findViewById(R.id.payment_english_qr_iv);
        englishQrAmount = (TextView) findViewById(R.id.tv_payment_english_qr_amount);
        englishQrMoney = (TextView) findViewById(R.id.payment_english_qr_money);
        englishQrYuan = (TextView) findViewById(R.id.tv_payment_english_qr_yuan);
        englishQrName = (TextView) findViewById(R.id.payment_english_qr_name);
        englishQrMethod = (TextView) findViewById(R.id.tv_payment_english_qr_method);
        // Text sizes come from the screen density through activityHelper so the QR labels scale
        // with the display.
        englishQrAmount.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        englishQrMoney.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        englishQrYuan.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        englishQrName.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        englishQrMethod.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));

        continueHintBgImage = (ImageView) findViewById(R.id.payment_continue_hint_bg_iv);
        continueHintText = (TextView) findViewById(R.id.payment_continue_hint_tv);
        continueImage = (ImageView) findViewById(R.id.payment_continue_hint_iv);
        continueCancelImage = (ImageView) findViewById(R.id.payment_continue_hint_cancel_iv);
        continueHintLayout = (RelativeLayout) findViewById(R.id.payment_continue_hint_rl);

        loadImageRes(continueHintBgImage, R.drawable.repeat_pay_bg);
        loadImageRes(continueImage, R.drawable.btn_continue_pay);
        loadImageRes(continueCancelImage, R.drawable.btn_cancel_pay);
        continueHintText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_32));

        succeedHintImage = (ImageView) findViewById(R.id.iv_payment_activity_pay_succeed_hint);
        successLinear = (LinearLayout) findViewById(R.id.ll_payment_success_activity_layout);
        registerImage = (ImageView) findViewById(R.id.iv_payment_activity_pay_succeed_register);
        loginImage = (ImageView) findViewById(R.id.iv_payment_activity_pay_succeed_login);
        succeedHintText = (TextView) findViewById(R.id.tv_payment_activity_pay_succeed_hint2);

        failHintImage = (ImageView) findViewById(R.id.iv_payment_activity_pay_fail_hint);
        overPaymentImage = (ImageView) findViewById(R.id.iv_payment_activity_pay_over_payment);
        failBackImage = (ImageView) findViewById(R.id.iv_payment_activity_pay_fail_back);

        bgImage = (ImageView) findViewById(R.id.payment_bg);
        pictureImage = (ImageView) findViewById(R.id.iv_picture);
        payListView = (ListView) findViewById(R.id.payment_polymerize_lsitview);
        backImage = (ImageView) findViewById(R.id.payment_back);
        backImage.setVisibility(View.GONE);

        list = new ArrayList<>();
        payListAdapter = new PriceAdapter(this, list);
        payListView.setAdapter(payListAdapter);

        payListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Posted at the front of the queue so the restore runs ahead of other queued
                    // messages; list.get needs a row at selectedIndex, or it throws
                    // IndexOutOfBoundsException.
                    handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            payListView.setSelection(selectedIndex);
                            payListAdapter.setSelectedPosition(selectedIndex);
                            showBigPicture(list.get(selectedIndex).getApk().getSetprice_apk_big_prcture());
                        }
                    });

                }
            }
        });

        payListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Selections that arrive without a row view are ignored, leaving selectedIndex and
                // the big picture unchanged.
                if (view != null) {
                    position = pos;
                    selectedIndex = pos;
                    payListAdapter.setSelectedPosition(position);
                    showBigPicture(list.get(position).getApk().getSetprice_apk_big_prcture());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is not read; the order uses selectedIndex, kept current by
                // the selection listener, and flag 0 routes the user-info reply through message
                // 202 to setData.
                requestDicData(0);
            }
        });
        // Pressing left from the list moves focus to the large picture.
        payListView.setNextFocusLeftId(R.id.iv_picture);
        // Start state: only the product panel is visible; the success, failure and QR layouts stay
        // hidden until a result arrives.
        produceLinear.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        qrLayout.setVisibility(View.GONE);
        if ("".equals(channelType) && !funLoggedIn)
            initFunSdk();
        if (getPackageName().endsWith("")) {
            signList = new ArrayList<>();
            // The sign-list reply arrives as message 800 and sets hasSign, which onPaySuccess
            // reads.
            requestSignList(apkType);
        }
        // The price-list reply arrives as message 1 and fills the list through parsePayList.
        requestPayList();
    }

    /**
     * Fetches the user record on a worker thread: with no cached dicname it asks by authority
     * only, otherwise by dicname plus device id and device code. Flag 0 posts the reply as message
     * 202 to setData, which starts an order; any other flag posts it as 204 to handleUserInfo,
     * which caches the remaining days and broadcasts them.
     */
    private void requestDicData(final int flag) {
        //请求dicName信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dicName = (String) PreferenceHelper.get(PaymentPolymerizeActivity.this, "dicname", "");
                String dicData;
                if (TextUtils.isEmpty(dicName)) {
                    dicData = ApiClient.getUserInfo(apkType, channelType, paymentManager.getAuthority());
                } else {
                    dicData = ApiClient.getUserInfoByDicName(dicName, apkType, channelType, PaymentUtil.getDeviceId(PaymentPolymerizeActivity.this), DeviceUtil.getDeviceCode(PaymentPolymerizeActivity.this), paymentManager.getAuthority());
                }
                if (flag == 0)
                    handler.obtainMessage(202, dicData).sendToTarget();//获取dic数据，
                else
                    handler.obtainMessage(204, dicData).sendToTarget();
            }
        }).start();
    }


    /**
     * 根据用户信息决定提示续订或直接下单
     *
     * @param jsonString
     */
    private void setData(String jsonString) {
        // An empty reply is treated like a user with no subscription and goes straight to
        // ordering; a reply whose pEndTime is set opens the renewal prompt instead, and the order
        // then waits for its continue button.
        if (!TextUtils.isEmpty(jsonString)) {
            User user = JsonUtil.fromJson(jsonString, User.class);
            // Only whether pEndTime is non-empty matters here; the date itself is not compared
            // with today.
            String endTime = user.getpEndTime();
            String pName = user.getpName();
            if (!TextUtils.isEmpty(endTime)) {
                showContinueHint(pName);
            } else {
                // When the channel test holds, the QR panel labels are filled from the selected
                // row before the order request, so they are in place when the QR code arrives.
                if (channelType.contains("") || "pashanhu".equals(channelType) || "".equals(channelType) || "aishang".equals(channelType) || "NewTV".equals(channelType)) {
                    englishQrMoney.setText("" + list.get(selectedIndex).getApk().getCoin());
                    englishQrName.setText(list.get(selectedIndex).getApk().getSetprice_apk_name());
                }
                // The selected row's apk id is the product id sent with the order.
                requestPayOrder(list.get(selectedIndex).getApk().getId());
            }
        } else {
            if (channelType.contains("") || "pashanhu".equals(channelType) || "".equals(channelType) || "aishang".equals(channelType) || "NewTV".equals(channelType)) {
                englishQrMoney.setText("" + list.get(selectedIndex).getApk().getCoin());
                englishQrName.setText(list.get(selectedIndex).getApk().getSetprice_apk_name());
            }
            requestPayOrder(list.get(selectedIndex).getApk().getId());
        }

    }

    /**
     * Shows the renewal dialog with the current product name and a question on a second line, then
     * wires its two buttons.
     */
    private void
    showContinueHint(final String pName) {
        // 续费时执行
        continueHintText.setText(pName + "\n" + "是否继续订购？");
        continueHintLayout.setVisibility(View.VISIBLE);
        // Focus is requested 200 ms later so the newly shown layout can take it.
        continueImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                continueImage.requestFocus();
            }
        }, 200);
        // Focus is trapped between the two buttons: every direction from continue stays on it
        // except right, which goes to cancel, and from cancel only left leaves, back to continue.
        continueImage.setNextFocusUpId(R.id.payment_continue_hint_iv);
        continueImage.setNextFocusDownId(R.id.payment_continue_hint_iv);
        continueImage.setNextFocusLeftId(R.id.payment_continue_hint_iv);
        continueImage.setNextFocusRightId(R.id.payment_continue_hint_cancel_iv);
        continueCancelImage.setNextFocusLeftId(R.id.payment_continue_hint_iv);
        continueCancelImage.setNextFocusUpId(R.id.payment_continue_hint_cancel_iv);
        continueCancelImage.setNextFocusDownId(R.id.payment_continue_hint_cancel_iv);
        continueCancelImage.setNextFocusRightId(R.id.payment_continue_hint_cancel_iv);

        // While this layout is visible, FocusScaleListener uses the smaller 1.2 scale.
        continueImage.setOnFocusChangeListener(new FocusScaleListener());
        continueCancelImage.setOnFocusChangeListener(new FocusScaleListener());
        // Continue hides the prompt and runs the same labelling and ordering steps as setData's
        // no-subscription path.
        continueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueHintLayout.setVisibility(View.GONE);
                if (channelType.contains("") || "pashanhu".equals(channelType) || "".equals(channelType) || "aishang".equals(channelType) || "NewTV".equals(channelType)) {
                    englishQrMoney.setText("" + list.get(selectedIndex).getApk().getCoin());
                    englishQrName.setText(list.get(selectedIndex).getApk().getSetprice_apk_name());
                }
                requestPayOrder(list.get(selectedIndex).getApk().getId());
            }
        });
        continueCancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides the prompt; no order is created.
                continueHintLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Creates the server order off the main thread and posts the reply as message 2, which
     * handleOrderResponse processes with flag 1 so the channel flow starts right after.
     */
    private void requestPayOrder(final String productId) {
        if (!"v2_set_apk_1_1".equals(productId)) {
            privilege = "";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String orderData = PaymentApi.createOrder(productId, apkTypeStr, channelType, orderFrom, privilege, entityId, jsessionId);
                handler.sendMessage(handler.obtainMessage(2, orderData));
            }
        }).start();

    }

    /**
     * Reads the create-order reply; the literal text "null" is rejected like an empty one. A reply
     * with an unlogined key opens the login dialog and stops; otherwise only code "0000" is acted
     * on, and any other code is ignored without feedback. Each getString throws JSONException on a
     * missing key, caught below, so one missing field skips everything after it, including
     * startPayByChannel.
     */
    @SuppressWarnings("deprecation")
    private void handleOrderResponse(String orderObj, int flag) {
        if (!TextUtils.isEmpty(orderObj) && !TextUtils.equals("null", orderObj)) {
            try {
                JSONObject responseJson = new JSONObject(orderObj);
                if (responseJson.has("unlogined")) {
                    DialogUtils.showLoginDialog(getApplication(), "", true);
                } else {
                    String code = responseJson.getString("code");
                    if (TextUtils.equals("0000", code)) {
                        // Example: a "0000" reply without logsID throws at logsId after orderId,
                        // orderPrice, orderCode and productId were already stored, and no payment
                        // flow starts.
                        orderId = responseJson.getString("orderId");
                        orderPrice = responseJson.getString("orderPrice");
                        orderCode = responseJson.getString("orderCode");
                        productId = responseJson.getString("productId");
                        logsId = responseJson.getString("logsID");
                        productName = responseJson.getString("productName");

                        // The else-if chain stops at the first branch whose channel test holds, so
                        // only that branch's keys are read from the reply.
                        if (channelType.contains("ShaFa")) {
                            // Notify URL later set on the order in startIxvevioPay.
                            shafaNotifyUrl = responseJson.getString("shafa_notify_url");
                        } else if (TextUtils.equals("", channelType)) {
                            yunosNotifyUrl = responseJson.getString("yunos_notify_url");
                            // AppPaySDK is initialised here with the reply's keys, before
                            // startYunosPay uses AppPaySDK.getInstance().
                            initAlipay(responseJson.getString("appKey"), responseJson.getString("appSecret"));
                        } else if (channelType.contains("")) {
                            requestChannelOrder(orderId, packageName);
                        } else if (channelType.contains("") || "pashanhu".equals(channelType)
                                || "".equals(channelType) || "NewTV".equals(channelType)) {
                            // QR branch: a progress dialog covers the QR request, whose reply
                            // (message 6) dismisses it, and status polling every 5 seconds starts
                            // at the same time.
                            showDialog();
                            requestOrderInfo(orderId);
                            startPollingOrder(orderId);
                        } else if (channelType.contains("")) {
                            // appId is later parsed as a long in startXiaomiPay.
                            appId = responseJson.getString("appId");
                        } else if (TextUtils.equals("HuanWang", channelType)) {

                            // Key and notify URL that startHuanPay places into PayInfo.
                            appPayKey = responseJson.getString("appPayKey");
                            huanwangNotifyUrl = responseJson.getString("huanwang_notify_url");

                        } else if (TextUtils.equals("", channelType)) {
                            // 该渠道无需额外参数
                        } else if (TextUtils.equals("", channelType)) {
                            // After one successful login the order is paid directly; otherwise
                            // startFunPay logs in first and funLoginCallback pays.
                            if (funLoginSuccess)
                                funPayOrder();
                            else
                                startFunPay();
                        } else if (channelType.contains("") || TextUtils.equals("bestv", channelType)) {

                        } else if (TextUtils.equals("", channelType)) {
                            // Values sent with the order by startCustomPay.
                            appCode = responseJson.getString("appcode");
                            notifyUrl = responseJson.getString("");
                        } else if (TextUtils.equals("", channelType)) {
                            appKey = responseJson.getString("appkey");
                            // The SDK is initialised with the reply's appkey in RELEASE mode
                            // before startWsLogin runs.
                            WsPaySdk.getInstance().init(this, RELEASE, appKey);
                        }
                        // Both callers pass flag 1, so the channel flow starts only after the
                        // fields above are stored.
                        if (flag == 1)
                            startPayByChannel();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each block is a separate if, not an else-if, so every block whose test holds starts its
     * flow, in the order written; all of them read the order fields stored by handleOrderResponse.
     */
    public void startPayByChannel() {
        if (TextUtils.equals("", channelType) || channelType.contains("")) {
            startDalsaRiaPay();
        }

        if (channelType.contains("ShaFa")) {
            startIxvevioPay();
        }

        if (TextUtils.equals("", channelType)) {
            startYunosPay();
        }

        if (channelType.contains("") || TextUtils.equals("", channelType)) {
            startXiaomiPay();
        }

        if (TextUtils.equals("HuanWang", channelType)) {
            startHuanPay();
        }

        if (TextUtils.equals("", channelType)) {
            startDalsaRiaDbalPay();
        }

        if (channelType.contains("")) {
            startLePayLogin();
        }

        // Besides the channel name, this flow also requires bestvEnabled.
        if (TextUtils.equals("bestv", channelType) && bestvEnabled) {
            startBestvPay();
        }


        if (TextUtils.equals("", channelType)) {
            startCustomPay();
        }
        if (TextUtils.equals("", channelType)) {
            startWsLogin();
        }
    }

    /********************
     * 支付 - 当贝
     ********************/
    public void startDalsaRiaPay() {
        // Launches DalsaRiaPayActivity with the product and order as extras and the pay channel
        // mapped from channelType by PaymentUtil.getPayChannel; the answer returns to
        // onActivityResult under REQUEST_DALSARIA_PAY, where a back extra of 1 means success.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(getApplication(), DalsaRiaPayActivity.class);
                intent.putExtra("PID", productId);
                intent.putExtra("Pname", productName);
                intent.putExtra("Pprice", orderPrice);
                intent.putExtra("Pdesc", productName);

                String channel = PaymentUtil.getPayChannel(channelType);
                intent.putExtra("Pchannel", channel);
                intent.putExtra("order", orderCode);
                intent.putExtra("extra", apkTypeAll);
                startActivityForResult(intent, REQUEST_DALSARIA_PAY);
            }
        }).start();
    }

    /**
     * Same launch as startDalsaRiaPay except that the channel extra is fixed to DBAL.
     */
    public void startDalsaRiaDbalPay() {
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
                intent.putExtra("order", orderCode);
                intent.putExtra("extra", apkTypeAll);
                startActivityForResult(intent, REQUEST_DALSARIA_PAY);
            }
        }).start();
    }

    /********************
     * 支付 - 沙发
     ********************/
    public void startIxvevioPay() {
        // The order carries orderCode and apkTypeAll in its extra JSON, quantity 1 and orderPrice
        // parsed as a double; only JSONException is caught, so a non-numeric orderPrice throws
        // NumberFormatException out of this method.
        try {
            final a_2 order = new a_2();
            JSONObject json = new JSONObject();
            json.put("orderCode", orderCode);
            json.put("apkType", apkTypeAll);
            order.setExtra(json);
            order.setNotifyUrl(shafaNotifyUrl);
            order.setName(productName);
            order.setQuantity(1);
            order.setPrice(Double.valueOf(orderPrice));

            b_2.init(this);
            b_2.a(order, new b_2.a() {
                @Override
                public void a(int resultcode, a_2 paramBaseInfo) {
                    // Result code 11 shows success; 1, 2, 12 and -1 show failure with code 1; any
                    // other code leaves the screen unchanged.
                    switch (resultcode) {
                        case 1:
                            onPayFail(1);
                            break;
                        case 2:
                            onPayFail(1);
                            break;
                        case 11:
                            onPaySuccess(11);
                            break;
                        case 12:
                            onPayFail(1);
                            break;
                        case -1:
                            onPayFail(1);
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


    // 渠道订单接口
    public void requestChannelOrder(final String externalOrder, final String packageName) {
        // Requests the cash-pay token for the order on a worker thread; dots in packageName become
        // underscores, so com.a.b is sent as com_a_b. The reply goes as message 3 to
        // handleQueryResult. packageName comes from the intent and must not be null, since replace
        // is called on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String extra = apkTypeAll;
                String channelOrder = PaymentApi.getDoMyToken(externalOrder, extra, packageName.replace(".", "_"));
                handler.sendMessage(handler.obtainMessage(3, channelOrder));
            }
        }).start();
    }


    /**
     * An empty reply keeps any earlier doMyToken, and launchCashPay runs either way; with no token
     * at all nothing is launched and the screen stays as it is.
     */
    public void handleQueryResult(String queryResult) {

        if (!TextUtils.isEmpty(queryResult)) {
            doMyToken = JsonUtil.fromJson(queryResult, DoMyTokenVo.class);
        }
        launchCashPay();
    }

    /**
     * Starts the external cash-pay screen through an implicit intent with the default category,
     * passing the token fields as extras; the answer is read in onActivityResult under
     * REQUEST_CASH_PAY from the payCashResult extra.
     */
    public void launchCashPay() {
        if (doMyToken != null) {
            Intent intent = new Intent();
            intent.setAction("com.hiveview.pay.cashpay");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("", doMyToken.getCashAmt());
            intent.putExtra("productName", doMyToken.getProductName());
            intent.putExtra("chargingName", doMyToken.getChargingName());
            intent.putExtra("chargingDuration", doMyToken.getChargingDuration());
            intent.putExtra("partnerId", doMyToken.getPartnerId());
            intent.putExtra("token", doMyToken.getToken());
            intent.putExtra("packageName", doMyToken.getPackageName());
            intent.putExtra("appendAttr", doMyToken.getAppendAttr());
            startActivityForResult(intent, REQUEST_CASH_PAY);
        }
    }

    /************************
     * 支付 - 阿里yunos
     ************************/
    public void initAlipay(String appKey, String appSecret) {
        // Initialises AppPaySDK with the keys from the order reply and writes the returned value
        // to the log.
        Log.i("TAG", "alipay inIt:" + AppPaySDK.init(getApplication(), appKey, appSecret));
    }

    public void startYunosPay() {
        // Amount in cents as text: orderPrice 19.9 times 100 gives 1989.9999999999998, which the
        // pattern rounds at 11 fraction digits to 1990; a price with more than two decimals keeps
        // a fraction, so 0.015 gives 1.5.
        String price = new DecimalFormat("###################.###########").format(Double.parseDouble(orderPrice) * 100); //单位是分
        // 步骤1：创建订单
        CreateOrderParams orderParams = new CreateOrderParams();
        orderParams.setBuyer("").setOrderNo(orderCode).setPrice(price).setProductId(productId)
                .setProductName(productName).setCallbackUrl(yunosNotifyUrl);
        // createOrderSuccess only logs; the outcome comes through orderPayStatus, where PAID shows
        // success, PAY_FAILED or WAITING_FOR_PAY show failure with code 0, and any other status
        // changes nothing. Request and creation failures show failure with code 0.
        AppPaySDK.getInstance().createOrder(orderParams, new CreateOrderCallBack() {
            @Override
            public void requestFailure(String errorMsg, Exception e) {
                Log.i("TAG", "request failure! errorMsg:" + errorMsg);
                onPayFail(0);
            }

            @Override
            public void createOrderSuccess(String orderNo) {
                Log.i("TAG", "create order success! orderNo:" + orderNo);
            }

            @Override
            public void createOrderFailed(BusinessError businessError) {
                Log.i("TAG", "create order failed! errorCode:" + businessError.errorCode + "errorMessage:" + businessError.errorMsg);
                onPayFail(0);
            }

            @Override
            public void orderPayStatus(OrderPayStatus orderPayStatus) {
                if ("PAID".equals(orderPayStatus.orderStatus)) {
                    onPaySuccess(1);
                } else if ("PAY_FAILED".equals(orderPayStatus.orderStatus) || "WAITING_FOR_PAY".equals(orderPayStatus.orderStatus)) {
                    onPayFail(0);
                }
            }
        });
    }

    /***********************
     * 支付 - 小米
     ************************/
    public void startXiaomiPay() {

        // When miPayManager.Vx() returns false, a toast is shown and the failure screen opens with
        // code -1; otherwise the order is sent with the values built below.
        com.xiaomi.a.b.a.d.b miPayManager = com.xiaomi.a.b.a.d.b.hP(this);

        if (miPayManager.Vx()) {
            miPayManager.bP(false);

            // appId from the order reply must be a decimal long, or Long.parseLong throws
            // NumberFormatException.
            Long miAppId = Long.parseLong(appId);

            String nonce = orderCode;

            String productCode = productName;

            // Same cents conversion as startYunosPay, then parsed as a long, so orderPrice must
            // have at most two decimals: 19.9 gives 1990, while 0.015 gives 1.5 and parseLong
            // throws.
            Long amount = Long.parseLong(new DecimalFormat("###################.###########").format(Double.parseDouble(orderPrice) * 100)); //单位是分

            // The title is the product name followed by a fixed suffix; apkTypeAll is sent as the
            // last text field.
            String miTitle = productCode + "：星河学堂";
            String miReserved4 = apkTypeAll;
            miPayManager.b(miAppId, nonce, productCode, amount, miTitle, miReserved4, new com.xiaomi.a.b.a.d.a() {
                @Override
                public void a(com.xiaomi.a.b.a.c.a payResult) {

                    // Any call of this result callback counts as success; its payload is not
                    // inspected.
                    onPaySuccess(1);
                }

                @Override
                public void onError(int errorCode, String msg) {

                    // The SDK's error code becomes the failure code that the back button later
                    // passes to setResult.
                    onPayFail(errorCode);
                }
            });
        } else {
            Toast.makeText(this, "电视/系统版本不支持,请升级系统", Toast.LENGTH_SHORT).show();
            onPayFail(-1);
        }
    }

    /***********************
     * 支付 - 欢网
     ************************/
    public void startHuanPay() {
        // Shows the embedded HuanPayView and loads it with a PayInfo for one unit of the product,
        // the price in cents as in startYunosPay, and the device id prefixed with HUAN as both
        // account id and validation parameter. While this view is visible, onKeyDown forwards the
        // back key into its page instead of leaving.
        huanPayView = (HuanPayView) findViewById(R.id.huanwang_pay_view);
        huanPayView.setVisibility(View.VISIBLE);

        PayInfo payInfo = new PayInfo();
        payInfo.appSerialNo = orderCode; // 商户订单号
        payInfo.appPayKey = appPayKey; // 商户唯一标识
        payInfo.productName = productName; // 产品名称
        payInfo.productCount = "1"; // 产品个数
        payInfo.productPrice = new DecimalFormat("###################.###########").format(Double.parseDouble(orderPrice) * 100);// 金额 价格单位：分
        payInfo.orderType = "";
        payInfo.noticeUrl = huanwangNotifyUrl;
        payInfo.signType = "";
        if (getPackageName().endsWith("")) {
            payInfo.validateType = "HUAN200"; // 校验类型
        } else if (getPackageName().contains("")) {
            payInfo.validateType = "HUAN295";
        }

        //设备标识作为支付用户id
        payInfo.accountID = "HUAN" + PaymentUtil.getDeviceId(this);
        payInfo.validateParam = "HUAN" + PaymentUtil.getDeviceId(this);  // 校验参数

        payInfo.termUnitNo = ""; //商户终端机构号
        payInfo.termUnitParam = "";//商户终端机构通知参数
        huanPayView.load(this, payInfo);
    }


    /**
     * Initialises the account SDK with funTestMode as its debug flag; onSuccess marks funLoggedIn,
     * while onFailure clears it and calls initFunSdk again on the UI thread, so attempts repeat
     * with no limit or delay until one succeeds.
     */
    private void initFunSdk() {

        obrilorManager = com.obrilor.sdk.account.ConfigManager.getInstance();

        obrilorManager.setDebug(funTestMode);


        obrilorManager.init(getApplicationContext(), new com.obrilor.sdk.callback.FunLoginCallback() {

            @Override
            public void onSuccess(String funUserId) {
                funLoggedIn = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onFailure(int code, String funUserId) {
                funLoggedIn = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initFunSdk();
                    }
                });
            }
        });
    }

    /**
     * Without an SDK login it only restarts init, so this call does not pay the order. With no
     * account info the order is paid as a guest at once; otherwise funMode is set to 1, an account
     * of type 1 logs in with the stored account and any other type through the plain login, and
     * the login callback then pays.
     */
    public void startFunPay() {
        if (funLoggedIn) {
            funAccount = obrilorManager.getAccountInfo();
            if (funAccount != null) {
                funMode = 1;
                if (funAccount.getType() == 1) {
                    obrilorManager.loginWithAccount(funAccount, funLoginCallback, true);
                } else {
                    obrilorManager.login(funLoginCallback);
                }
            } else {
                funPayOrder();
            }
        } else {
            initFunSdk();
        }
    }

    /**
     * On success it records funLoginSuccess, reports the login on the UI thread and pays when
     * funMode is 1; a login failure restarts SDK init.
     */
    private com.obrilor.sdk.callback.FunLoginCallback2 funLoginCallback = new com.obrilor.sdk.callback.FunLoginCallback2() {

        @Override
        public void onLoginSuccess(final com.obrilor.sdk.account.FunLoginListener info) {

            String StrInfo = info.getFunUserId() + ", funUserType=" + info.getFunUserType()
                    + ", gameLoginId=" + info.getGameLoginId()
                    + info.getGameToken();

            funLoginSuccess = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Arguments are positional: gameLoginId, gameToken and funUserId fill the
                    // userId, userType and gameLoginId parameters of reportFunLogin in that order.
                    reportFunLogin(info.getGameLoginId(), info.getGameToken(), info.getFunUserId());
                    if (funMode == 1) {
                        funPayOrder();
                    }
                }
            });
        }

        @Override
        public void onLoginFailure(final int code, String desc) {
            Log.i("PolymerizeActivity", "funLogin(), onFailure, errdCode = " + code);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initFunSdk();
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

    /**
     * Sends the login record to the server on a worker thread and ignores the reply; when the SDK
     * is not logged in it restarts init instead.
     */
    public void reportFunLogin(final String userId, final String userType, final String gameLoginId) {
        if (funLoggedIn) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //向服务器汇报登录状态
                    PaymentApi.saveFunLogin(userId, userType, gameLoginId, jsessionId);
                }
            }).start();
        } else {
            initFunSdk();
        }
    }

    /**
     * notifyStatus starts the 2-second server check, which decides the result; the cancel and
     * error reports post empty runnables and leave the screen as it is.
     */
    private PayStatusCallback funPayCallback = new PayStatusCallback() {

        @Override
        public void notifyStatus(final String funLoginId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startOrderPolling();
                }
            });
        }

        @Override
        public void reportCancel(int paramInt) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void reportError(final int errorCode, String funUserId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * Builds the SDK order for one unit from the stored order fields. With account info the
     * account name is included and pay is used; without it the name is null and payAsGuest is
     * used. Both report to funPayCallback.
     */
    private void funPayOrder() {

        com.obrilor.sdk.api.Account fun2Account = null;

        funAccount = obrilorManager.getAccountInfo();

        if (funAccount != null) {
            fun2Account = new com.obrilor.sdk.api.Account(funAccount.getAccountName(),
                    orderCode,
                    "",
                    orderPrice,
                    productName,
                    productId,
                    1,
                    "",
                    "");

            obrilorManager.pay(fun2Account, funPayCallback);
        } else {
            fun2Account = new com.obrilor.sdk.api.Account(null,
                    orderCode,
                    "",
                    orderPrice,
                    productName,
                    productId,
                    1,
                    "",
                    "");
            obrilorManager.payAsGuest(fun2Account, funPayCallback);
        }
    }

    /**
     * Queries the order status now and every 2 seconds on the timer thread and posts each reply as
     * message 13 to handleCheckResult. An existing timer is reused, so each call adds a further
     * task to it.
     */
    public void startOrderPolling() {
        if (pollTimer == null) {
            pollTimer = new Timer();
        }

        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String orderContext = PaymentApi.queryFunOrder(packageName, orderCode);
                handler.sendMessage(handler.obtainMessage(13, orderContext));
            }
        }, 0, 2000);
    }

    /**
     * Result "0000" tells the SDK the payment went through, stops polling and shows success;
     * "10001" keeps polling; "10002" tells the SDK it failed and shows failure. Any other value,
     * or a reply without result, changes nothing and polling goes on.
     */
    public void handleCheckResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJson = new JSONObject(result);
                if (resultJson.has("result")) {
                    String code = resultJson.getString("result");
                    if ("0000".equals(code)) {
                        Log.i("TAG", "");
                        obrilorManager.notifyPayResult(true);
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer = null;
                        }
                        onPaySuccess(1);
                    } else if ("10001".equals(code)) {
                        // 订单支付未完成
                        Log.i("TAG", "");
                    } else if ("10002".equals(code)) {
                        // 错误的订单
                        obrilorManager.notifyPayResult(false);
                        onPayFail(0);
                        // The failure screen is followed at once by onBackPressed: the QR layout
                        // is already hidden and continueHintLayout is set, so the activity sets
                        // result -1000, cancels pollTimer and finishes unless the renewal prompt
                        // is showing.
                        onBackPressed();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /****************
     * 支付 - 乐视
     ***************/
    public void startLePayLogin() {
        // A successful login chains straight into startLePay; a failure shows the status code and
        // message as a toast and does not open the failure screen.
        LeIntermodalSdk.login(new LeLoginCallback() {

            @Override
            public void onLeLoginSuccess(UserInfo userInfo) {
                Log.i("TAG", "");
                startLePay();
            }

            @Override
            public void onLeLoginFailure(int statusCode, String message) {
                Toast.makeText(PaymentPolymerizeActivity.this, statusCode + "/" + message, Toast.LENGTH_SHORT).show();
                Log.i("TAG", statusCode + "/" + message);
            }
        });
    }

    /**
     * Pays the stored order with apkTypeAll as its extra; success shows the success screen,
     * failure shows a toast and the failure screen with code 0.
     */
    public void startLePay() {

        LeIntermodalSdk.pay(productId, productName, orderPrice, orderCode, apkTypeAll,
                new LePayListener() {
                    @Override
                    public void onLePaySuccess() {
                        Toast.makeText(PaymentPolymerizeActivity.this, "", Toast.LENGTH_SHORT).show();
                        Log.i("TAG", "");
                        onPaySuccess(1);
                    }

                    @Override
                    public void onLePayFailure(int statusCode, String message) {
                        Toast.makeText(PaymentPolymerizeActivity.this, statusCode + "/" + message, Toast.LENGTH_SHORT).show();
                        Log.i("TAG", statusCode + "/" + message);
                        onPayFail(0);
                    }
                });
    }

    /**********************
     * 支付 - wspay - 有登陆
     *************************/
    private void startWsLogin() {
        // Logs in with the DEBUG mode value; success chains into startWsPay, while failure only
        // shows a toast.
        WsPaySdk.getInstance().login(PaymentPolymerizeActivity.this, DEBUG, new WsAccountInfoCallback() {
            @Override
            public void onSuccess(String openId, String accessToken) {
                Log.i("TAG", openId + "/" + accessToken);
                startWsPay();
            }

            @Override
            public void onFail(int code, String message) {
                Toast.makeText(PaymentPolymerizeActivity.this, "", Toast.LENGTH_LONG).show();
                Log.i("TAG", code + "/" + message);
            }
        });
    }

    /**
     * orderPrice is parsed as a float, so it must be numeric; one unit of the product is paid, and
     * the result maps to the success screen or to the failure screen with code 0.
     */
    private void startWsPay() {
        float price = Float.valueOf(orderPrice);

        WsPayOrder payOrder = new WsPayOrder();
        payOrder.setSellerOrderCode(orderCode);//商户订单号
        payOrder.setPrice(price);//支付金额
        payOrder.setProName(productName);//商品名称
        payOrder.setProNum(1);//商品数量

        WsPaySdk.getInstance().pay(PaymentPolymerizeActivity.this, payOrder, new WsPayOrderCallback() {
            @Override
            public void onSuccess(String orderId) {
                //支付成功
                Toast.makeText(PaymentPolymerizeActivity.this, "", Toast.LENGTH_LONG).show();
                onPaySuccess(1);
            }

            @Override
            public void onFail(int code, String msg) {
                //支付失败
                Toast.makeText(PaymentPolymerizeActivity.this, "", Toast.LENGTH_LONG).show();
                onPayFail(0);
            }
        });
    }

    /*****************
     * 支付 - bestv
     ***********************/
    public static int toCents(double amount) {
        // Rounds an amount already multiplied by 100 to a whole int with half-up rounding: 19.9 *
        // 100 is 1989.9999999999998, BigDecimal keeps that exact value, and setScale(0, HALF_UP)
        // yields 1990. A result outside the int range makes Integer.parseInt throw
        // NumberFormatException.
        BigDecimal b2 = new BigDecimal(amount);
        return Integer.parseInt(b2.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
    }

    /**
     * Starts the payment through the a_2 call chain with the order code, the cents amount as text
     * and the product name, passing this activity as listener; an exception there is printed and
     * leaves bestvPayHandle as it was.
     */
    public void startBestvPay() {
        int myprice = toCents(Double.valueOf(orderPrice) * 100);
        try {
            bestvPayHandle = com.lanvezo.ott.pay.apppay.a_2.aq(getApplicationContext()).a(orderCode, String.valueOf(myprice), productName, "", this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bestvPayHandle != null) {
            // 10秒后开始查询支付结果
            mHandler.removeCallbacks(queryRunnable);
            // Pending queries are removed first so a repeated start cannot run two query chains;
            // mStartTime opens the two-minute window that pollPayResult checks.
            mStartTime = System.currentTimeMillis();
            mHandler.postDelayed(queryRunnable, 10 * 1000);
        }
    }

    /**
     * Runs on the main thread through mHandler but does the status request on a new worker thread,
     * posting the reply as message 15000 to pollPayResult.
     */
    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String orderContext = PaymentApi.queryBestvPayResult(orderId, jsessionId);
                    handler.sendMessage(handler.obtainMessage(15000, orderContext));
                }
            }).start();
        }
    };

    /**
     * Parses the status reply; empty or malformed text leaves jsonObj null and counts as not yet
     * paid.
     */
    private void pollPayResult(String jsonStr) {
        JSONObject jsonObj = null;

        try {
            if (jsonStr != null && !jsonStr.isEmpty()) {
                jsonObj = new JSONObject(jsonStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonObj != null) {                       // 获取支付成功与否
            int resultCode = jsonObj.optInt("result");
            if (resultCode == 1) {// 支付成功了
                System.out.println("通知支付成功了");

                payNotified = true;
                // pay_type must hold an underscore and then a hash: for a_B#C1 the second
                // underscore-separated part is B#C1, giving strType B and out_trade_no C1. Without
                // them the array access throws, and nothing in this method catches it.
                String[] split = jsonObj.optString("pay_type").split("_")[1].split("#");
                String strType = split[0];
                String out_trade_no = split[1];

                // The handle receives the trade number, the order code and the type, and the
                // activity then finishes.
                bestvPayHandle.h(out_trade_no, orderCode, strType);

                PaymentPolymerizeActivity.this.finish();
            }
        }

        // 如果没有支付成功，且2分钟未结束，5秒后再查询一次
        if (!payNotified && System.currentTimeMillis() - mStartTime < 2 * 60 * 1000) {
            // Unpaid and inside two minutes, the next query is scheduled 5 seconds after this
            // reply: the first query runs at 10 seconds, later ones roughly every 5 seconds plus
            // request time, and none is scheduled once 120 seconds have passed since mStartTime.
            mHandler.postDelayed(queryRunnable, 5 * 1000);
        } else {

            // Either way the loop ends here, and only a console line records whether the last
            // reply reported payment.
            if (jsonObj != null && jsonObj.optInt("result") == 1) {
                System.out.println("");
            } else {
                System.out.println("订单2分钟可能未支付");
            }
        }

    }

    /**
     * Shows the received JSON text as a long toast.
     */
    @Override
    public void bs(String json) {
        Toast.makeText(this, "" + json, Toast.LENGTH_LONG).show();

    }

    @Override
    public void ej() {
    }

    @Override
    public void ek() {
    }

    /**
     * Sends notifyUrl inside a JSON extra such as {"notify_url":"..."}, built from a one-entry
     * map. Return code 0 shows success; any other code shows failure with code 0.
     */
    public void startCustomPay() {
        Map<String, String> payOption = new HashMap<>();
        payOption.put("notify_url", notifyUrl);
        JSONObject json = new JSONObject(payOption);
        String ext = json.toString();

        com.tvpay.sdk.TvPayClient client = new com.tvpay.sdk.TvPayClient(this);
        com.tvpay.sdk.TvPayOrder order = new com.tvpay.sdk.TvPayOrder();
        order.setAppCode(appCode);
        order.setOrderCode(orderCode);
        order.setProductName(productName);
        order.setProductSubName("");
        order.setProductType("");
        order.setExtraInfo(ext);
        order.setAmount(Double.parseDouble(orderPrice));
        client.pay(order, new com.tvpay.sdk.TvPayClient.PayCallback() {
            @Override
            public void onPayResult(int code, String orderNo, String username, String productId, double amount, String message, String extra) {
                if (code == 0) {
                    // 支付成功
                    onPaySuccess(1);
                } else if (code == 1) {
                    // 支付失败
                    onPayFail(0);
                } else {
                    onPayFail(0);
                }
            }
        });
    }

    /*******************
     * 其他
     ****************/
    private void showBigPicture(String picture) {
        loadImage(pictureImage, picture);
    }

    /**
     * 区分不同渠道获取不同的支付列表
     */
    private void requestPayList() {
        // The app's version code is parsed as an int for the price-list request, so it must be
        // numeric; the reply is posted as message 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String versionCode = DeviceUtil.getVersionCode(PaymentPolymerizeActivity.this);
                String productList = PaymentApi.getSetPriceList(apkTypeStr, channelType, channelCode, "", Integer.parseInt(versionCode));
                handler.sendMessage(handler.obtainMessage(1, productList));
            }
        }).start();
    }

    /**
     * Rejects the literal replies {"result":null} and null, and empty text; a null reply passes
     * the equals checks, which return false for a null argument, and is stopped by the last test.
     * Rejected input leaves the previous list in place.
     */
    private void parsePayList(String payListJson) {
        if (!"{\"result\":null}".equals(payListJson) && !"".equals(payListJson) && !"null".equals(payListJson) && payListJson != null) {
            payListEntity = gson.fromJson(payListJson, SetPriceResVo.class);
            list.clear();
            if (payListEntity != null && payListEntity.getResult() != null && payListEntity.getResult().size() > 0 && payListEntity.getResult() != null) {
                for (SetPriceRes bean : payListEntity.getResult()) {
                    // Only items whose product_type contains apkType are kept; an item without an
                    // apk entry is dropped.
                    if (bean.getApk() != null && bean.getApk().getProduct_type().contains(apkType)) {
                        String productType = bean.getApk().getProduct_type();
                        // product_type holds #-separated entries such as tv1-3#tv2-1; for apkType
                        // tv2 the entry tv2-1 gives position 1. If several entries contain
                        // apkType, the last one with a dash sets the position, and a part after
                        // the dash that is not a number throws NumberFormatException.
                        String[] split = productType.split("[#]");
                        for (int i = 0; i < split.length; i++) {
                            if (split[i].contains(apkType)) {
                                String[] split1 = split[i].split("[-]");
                                if (split1.length > 1) {
                                    bean.setPosition(Integer.parseInt(split1[1]));
                                }
                            }
                        }
                        list.add(bean);
                    }
                }
                // Sorted ascending by position; Collections.sort is stable, so items with equal
                // positions keep the server order.
                Collections.sort(list, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareBeans((SetPriceRes) o1, (SetPriceRes) o2);
                    }

                    public int compareBeans(SetPriceRes bean1, SetPriceRes bean2) {
                        int i = bean1.getPosition();
                        int j = bean2.getPosition();
                        if (i > j) {
                            return 1;
                        } else if (i < j) {
                            return -1;
                        }
                        return 0;
                    }
                });

            }
            payListAdapter.notifyDataSetChanged();
            // The first item's entity picture becomes the page background.
            if (list.size() > 0)
                loadImage(bgImage, list.get(0).getApk().getEntity_picture());
        }
        // Focus goes to the list even for rejected input, which runs the focus listener's restore
        // of selectedIndex.
        payListView.requestFocus();
    }


    /**
     * 支付成功后显示成功界面
     *
     * @param back
     */
    private void onPaySuccess(int back) {
        if (getPackageName().endsWith("")) {
            // Flag 1 refreshes the user record through message 204, which recomputes the remaining
            // days and sends the policy broadcast.
            requestDicData(1);
            // The order record is queried only after parseSignList has set hasSign to false and
            // only when the product type test holds for the selected row.
            if (!hasSign) {
                if (list.get(selectedIndex).getApk().getProduct_type().contains("")) {
                    queryOrderRecord(apkType, "1");
                }
            }
        }
        // The success layout replaces the product, failure and QR panels.
        produceLinear.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        qrLayout.setVisibility(View.GONE);

        // With no stored phone number the register and login buttons appear and the register
        // button takes focus; with one, they stay hidden.
        String phoneNumber = (String) PreferenceHelper.get(this, "phoneNumber", "");
        if (!channelType.contains("")) {
            if (TextUtils.isEmpty(phoneNumber)) {
                successLinear.setVisibility(View.VISIBLE);
                succeedHintText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_28));
                registerImage.setImageResource(R.drawable.user_register_button);
                loginImage.setImageResource(R.drawable.user_login_button);
                registerImage.setOnFocusChangeListener(new FocusScaleListener());
                loginImage.setOnFocusChangeListener(new FocusScaleListener());
                registerImage.requestFocus();
            } else {
                successLinear.setVisibility(View.GONE);
            }
        }

        succeedHintImage.setImageResource(R.drawable.payment_succeed);

        // Both buttons open their screen with the app type, channel and session, set result 1 and
        // then leave through onBackPressed.
        registerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentPolymerizeActivity.this, UserRegisterActivity2.class);
                intent.putExtra("apkType", apkTypeAll);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", jsessionId);
                startActivity(intent);
                setResult(1);
                onBackPressed();
            }
        });
        loginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentPolymerizeActivity.this, UserLoginActivity2.class);
                intent.putExtra("apkType", apkTypeAll);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", jsessionId);
                startActivity(intent);
                setResult(1);
                onBackPressed();
            }
        });

    }

    /**
     * Swaps in the failure layout and focuses the retry button; resultCode is kept for the back
     * button's setResult.
     */
    private void onPayFail(final int resultCode) {
        produceLinear.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        qrLayout.setVisibility(View.GONE);
        failBackImage.setImageResource(R.drawable.out_payment);
        overPaymentImage.setImageResource(R.drawable.over_payment);
        // The failure image is loaded by Glide as a bitmap from the drawable id.
        Glide.with(this).load(Integer.valueOf(R.drawable.payment_fail)).asBitmap().into(failHintImage);
        overPaymentImage.setOnFocusChangeListener(new FocusScaleListener());
        failBackImage.setOnFocusChangeListener(new FocusScaleListener());
        overPaymentImage.requestFocus();
        overPaymentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry creates a fresh order for the selected row; both paths reach
                // handleOrderResponse with flag 1 and start the channel flow again, differing only
                // in the message code, 2 or 22.
                if (!"".equals(channelType) && !"".equals(channelType) &&
                        !channelType.contains("")) {
                    requestPayOrder(list.get(selectedIndex).getApk().getId());
                } else {
                    retryPayOrder(list.get(selectedIndex).getApk().getId());
                }
            }
        });
        failBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentPolymerizeActivity.this.setResult(resultCode);
                onBackPressed();
            }
        });
    }

    /**
     * Same request as requestPayOrder, posted as message 22, which ActivityHandler handles the
     * same way as message 2.
     */
    private void retryPayOrder(final String productId) {
        if (!"v2_set_apk_1_1".equals(productId)) {
            privilege = "";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String orderData = PaymentApi.createOrder(productId, apkTypeStr, channelType, orderFrom, privilege, entityId, jsessionId);
                handler.sendMessage(handler.obtainMessage(22, orderData));
            }
        }).start();
    }

    /**
     * Fetches the QR payload for the order on a worker thread and posts it as message 6.
     */
    public void requestOrderInfo(final String orderId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String extra = apkTypeAll;
                String qrcode = PaymentApi.getQrCode(orderId, extra, channelType, jsessionId);
                handler.sendMessage(handler.obtainMessage(6, qrcode));
            }
        }).start();
    }

    /**
     * The progress dialog is dismissed first, so it closes even when the reply is empty; a reply
     * without oneqr_code_url throws JSONException and the QR layout stays hidden while polling
     * goes on.
     */
    public void handleQrCode(String qrResult) {
        dismissDialog();
        if (!TextUtils.isEmpty(qrResult)) {
            try {
                JSONObject jsonObject = new JSONObject(qrResult);
                String url = jsonObject.getString("oneqr_code_url");
                loadImage(qrImage, url);
                qrLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the order now and every 5 seconds, posting each reply as message 10000 to
     * handlePollResult; it shares pollTimer with startOrderPolling.
     */
    public void startPollingOrder(final String orderId) {
        if (pollTimer == null) {
            pollTimer = new Timer();
        }

        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String orderContext = PaymentApi.queryOrderStatus(orderId, jsessionId);
                handler.sendMessage(handler.obtainMessage(10000, orderContext));
            }
        }, 0, 5000);
    }

    /**
     * Result 1 cancels polling, hides the QR panel and shows success; a reply without result is
     * ignored.
     */
    public void handlePollResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJson = new JSONObject(result);
                if (resultJson.has("result")) {
                    int code = resultJson.getInt("result");
                    if (code == 1) {
                        Log.i("TAG", "");
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer = null;
                        }
                        qrLayout.setVisibility(View.GONE);
                        onPaySuccess(1);
                    } else {
                        // Any other result shows the failure screen only when this channel test
                        // holds, and the timer keeps running in both cases.
                        if ("".equals(channelType)) {
                            onPayFail(0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Grows a focused button to 1.2 times while the renewal prompt is visible and to 1.5 times
     * otherwise, and shrinks it back from the matching scale when focus leaves.
     */
    private class FocusScaleListener implements View.OnFocusChangeListener {
        public FocusScaleListener() {

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (continueHintLayout != null && continueHintLayout.getVisibility() == View.VISIBLE) {
                    v.startAnimation(createScaleAnimation(1.0f, 1.2f, 100));
                } else {
                    v.startAnimation(createScaleAnimation(1.0f, 1.5f, 100));
                }
            } else {
                if (continueHintLayout != null && continueHintLayout.getVisibility() == View.VISIBLE) {
                    v.startAnimation(createScaleAnimation(1.2f, 1.0f, 100));
                } else {
                    v.startAnimation(createScaleAnimation(1.5f, 1.0f, 100));
                }
            }
        }
    }

    /**
     * Scales both axes around the view's centre; setFillAfter keeps the end scale once the
     * animation ends, so a focused button stays enlarged.
     */
    public static Animation createScaleAnimation(float fromScale, float toScale, int duration) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(duration);
        return scaleAnimation;
    }


    private String buildPictureUrl(String url) {
        String suffix = url.substring(url.lastIndexOf(".") + 1, url.length());
        url = url.replace("." + suffix, "") + "" + suffix;
        return url;
    }


    /**
     * The SoftReference is built from the live parameter, so get() returns that same view;
     * Glide.with(this) ties the request to this activity's lifecycle.
     */
    private void loadImage(ImageView imageView, String url) {
        pictureRef = new SoftReference<>(imageView);
        ImageView imageView1 = pictureRef.get();
        Glide.with(this).load(url).into(imageView1);
    }

    private void loadImageRes(ImageView imageView, Integer res) {
        pictureRef = new SoftReference<>(imageView);
        ImageView imageView1 = pictureRef.get();
        Glide.with(this).load(res).into(imageView1);
    }

    /**
     * For the launched pay screen only RESULT_OK is read: back 1 shows success, any other back
     * value shows failure with that code, and other result codes change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DALSARIA_PAY && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            int back = bundle.getInt("back");
            if (back == 1) {
                //支付成功,1
                onPaySuccess(back);
            } else {
                //支付失败
                onPayFail(back);
            }
        } else if (requestCode == REQUEST_CASH_PAY) {
            // For cash pay, a missing intent or result leaves the screen unchanged; a code equal
            // to the expected value shows success, any other code or a reply without code shows
            // failure with code 0, and unparsable text is only printed.
            String result = data != null ? data.getStringExtra("payCashResult") : null;
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.has("code")) {
                        String code = resultJson.getString("code");
                        if (code.equals("")) {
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
     * Back first closes an open QR panel and stops polling while staying on the page. Next, once
     * initViews has set continueHintLayout, it sets result -1000, stops polling and either closes
     * the renewal prompt or finishes. The last branch, reached only while continueHintLayout is
     * null, also broadcasts payment_activity_back.
     */
    @Override
    public void onBackPressed() {
        if (qrLayout.getVisibility() == RelativeLayout.VISIBLE) {
            qrLayout.setVisibility(View.GONE);
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
        } else if (continueHintLayout != null) {
            setResult(-1000);
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
            if (continueHintLayout.getVisibility() == View.VISIBLE) {
                continueHintLayout.setVisibility(View.GONE);
            } else {
                finish();
            }
        } else {
            setResult(-1000);
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
            sendBroadcast(new Intent("payment_activity_back"));
            finish();
            super.onBackPressed();
        }
    }

    /**
     * The back key is consumed once routed: with the embedded pay view showing, it calls the
     * page's onKeyBack script instead of leaving; otherwise onBackPressed runs. If routing throws,
     * the key falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if ("HuanWang".equals(channelType)) {
                    if (huanPayView != null) {
                        if (huanPayView.getVisibility() == View.VISIBLE) {
                            huanPayView.loadUrl("javascript:onKeyBack()");
                        } else {
                            onBackPressed();
                        }
                    } else {
                        onBackPressed();
                    }
                } else {
                    onBackPressed();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancels pollTimer and removes any pending queryRunnable; replies already queued are
        // dropped by the isDestroyed check in ActivityHandler. Glide's memory cache is cleared as
        // well.
        super.onDestroy();
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        mHandler.removeCallbacks(queryRunnable);
        Glide.get(this).clearMemory();
    }


    /**
     * Caches uCode, computes the days left until pEndTime into dayCount, stores it under days and
     * sends the policy broadcast with status 2.
     */
    private void handleUserInfo(String result) {
        if (!TextUtils.isEmpty(result)) {
            User user = JsonUtil.fromJson(result, User.class);
            PreferenceHelper.put(this, "uCode", user.getuCode());
            String pEndTime = user.getpEndTime();

            if ("".equals(apkType) && !TextUtils.isEmpty(user.getpName())) {
                if (user.getpName().contains("")) {
                    PreferenceHelper.put(this, "", true);
                } else {
                    PreferenceHelper.put(this, "", false);
                }
            }

            if (!TextUtils.isEmpty(pEndTime)) {
                try {
                    // A pEndTime that fails to parse is only printed, so dayCount keeps its
                    // previous value.
                    dayCount = DateUtil.daysBetween(new Date(), DateUtil.parseDate(pEndTime));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            PreferenceHelper.put(this, "days", dayCount); //缓存用户vip天数
            //发送广播
            sendPolicyBroadcast("", 2);

        }
    }

    /**
     * 发送policy广播
     *
     * @param skinId
     */
    private void sendPolicyBroadcast(String skinId, int status) {
        // Fills the activity's single stored Intent and sends a copy through PaymentManager.
        // Extras are added to that same Intent and never removed, so a status 3 broadcast sent
        // after a status 2 one still carries the earlier day extra.
        if (intent != null) {
            intent.setAction("policy");
            intent.putExtra("visibility", true);
            intent.putExtra("type", status);
            intent.putExtra("skinId", skinId);
            if (status == 2) {
                intent.putExtra("day", dayCount);
            }
            PaymentManager.getInstance().sendBroadcast(this, new Intent(intent));
        }
    }

    /**
     * Queries the order record for the app type and the given phoneType on a worker thread; the
     * reply arrives as message 820 in handleCheckResultJson.
     */
    private void queryOrderRecord(final String apkType, final String phoneType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.queryOrderRecord(apkType, phoneType, paymentManager.getAuthority());
                handler.obtainMessage(820, json).sendToTarget();
            }
        }).start();
    }

    /**
     * 处理支付检查结果
     */
    private void handleCheckResultJson(String body) {
        // Code "0000" sends the policy broadcast with status 3; any other code does nothing, and a
        // reply without code is only printed.
        if (!TextUtils.isEmpty(body) && !"null".equals(body)) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                if (jsonObject.getString("code").equals("0000")) {
                    sendPolicyBroadcast("", 3);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches the sign list on a worker thread and posts it as message 800.
     */
    private void requestSignList(final String apkType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.getSignList(apkType, paymentManager.getAuthority());
                handler.obtainMessage(800, json).sendToTarget();
            }
        }).start();
    }

    /**
     * hasSign becomes true only for a non-empty JSON array; "[]", empty text, "null" or a parse
     * that yields no items set it false.
     */
    private void parseSignList(String body) {
        if (!"[]".equals(body) && !TextUtils.isEmpty(body) && !"null".equals(body)) {
            signList = gson.fromJson(body, new TypeToken<List<SignEntity>>() {
            }.getType());

            if (signList != null && signList.size() > 0) { //有签约权限
                hasSign = true;
            } else {
                hasSign = false;
            }
        } else {
            hasSign = false;
        }
    }

    /**
     * Static, holding the activity through a weak reference, so pending messages do not keep a
     * finished activity alive; a message that arrives once the activity is gone or destroyed is
     * dropped. Each what code maps to one parse method below.
     */
    public static class ActivityHandler extends Handler {
        WeakReference<PaymentPolymerizeActivity> activityRef;

        public ActivityHandler(PaymentPolymerizeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PaymentPolymerizeActivity activity = activityRef.get();
            String payListJson;
            if (activity != null && !activity.isDestroyed()) {
                payListJson = (String) msg.obj;
                switch (msg.what) {
                    case 1:
                        activity.parsePayList(payListJson);
                        break;
                    case 2:
                        activity.handleOrderResponse((String) msg.obj, 1);
                        break;
                    case 3:
                        activity.handleQueryResult((String) msg.obj);
                        break;
                    case 6:
                        activity.handleQrCode((String) msg.obj);
                        break;
                    // Code 7 expects RESULT, MESSAGE and TIMESTAMP keys; RESULT "0" shows success,
                    // any other value a toast plus failure with code 0, and a missing key is only
                    // printed.
                    case 7:
                        String res = (String) msg.obj;
                        try {
                            JSONObject json = new JSONObject(res);
                            String result = json.getString("RESULT");
                            String message = json.getString("MESSAGE");
                            String timestamp = json.getString("TIMESTAMP");
                            Log.d("sunny", "orderObj return:" + result + "-" + message + "-" + timestamp);

                            if (TextUtils.equals("0", result)) {
                                activity.onPaySuccess(1);
                            } else {
                                Toast.makeText(activity, "" + result + "----" + message, Toast.LENGTH_LONG).show();

                                activity.onPayFail(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 13:
                        activity.handleCheckResult((String) msg.obj);
                        break;
                    case 22:
                        activity.handleOrderResponse(payListJson, 1);
                        break;
                    // Code 200 is only written to the log.
                    case 200:
                        // 当贝活动，使用兑换码返回。
                        Log.i("TAG", "当贝活动，使用兑换码返回：" + msg.obj);
                        break;
                    case 202:
                        activity.setData((String) msg.obj);
                        break;
                    case 204:
                        activity.handleUserInfo(payListJson);
                        break;
                    case 800:
                        activity.parseSignList(payListJson);
                        break;
                    case 820:
                        activity.handleCheckResultJson(payListJson);
                        break;
                    case 10000:
                        activity.handlePollResult((String) msg.obj);
                        break;
                    case 15000:
                        activity.pollPayResult((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
