/*
 * Runs a TV payment screen: it fetches the product list for the channel given in the intent, shows
 * the products as a focusable row, and on a click creates a server order, then pays through the
 * SDK or the QR-code flow that matches channelType. Network calls run on background threads or
 * timer threads and post their results to handler, which routes each message code back to a method
 * on the main thread. The order fields filled from the create-order response (orderId, orderCode,
 * orderPrice, productId, productName, logsId) are shared state that the pay methods read, so an
 * order must be created before dispatchPayChannel runs. Payment outcomes lead to onPaySuccess2,
 * which logs the payment and shows either a prize view or a success view, or to onPayFailure,
 * which offers a retry. A single orderQueryTimer drives polling and is cancelled on pause, back,
 * destroy and confirmed success.
 */
package com.priritro.payment.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanvezo.ott.pay.apppay.a_2;
import com.lanvezo.ott.pay.apppay.core.d;
import com.chinanetcenter.wspay.WsAccountInfoCallback;
import com.chinanetcenter.wspay.WsPayOrder;
import com.chinanetcenter.wspay.WsPayOrderCallback;
import com.chinanetcenter.wspay.WsPaySdk;
import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.obrilor.sdk.api.callback.PayStatusCallback;
import com.obrilor.sdk.account.AccountInfo;
import com.lenovo.stv.payment.lepay.LenovoPayment;
import com.letv.tvos.intermodal.LeIntermodalSdk;
import com.letv.tvos.intermodal.login.listener.LeLoginCallback;
import com.letv.tvos.intermodal.login.model.UserInfo;
import com.letv.tvos.intermodal.pay.listener.OnLePayListener;
import com.priritro.payment.R;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.payment.pojo.DoMyTokenVo;
import com.priritro.payment.pojo.OttAd;
import com.priritro.payment.pojo.SetPriceApk;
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

/**
 * 类描述：支付二维码界面
 */

public class PaymentOneQR_V2_Activity extends BaseActivity implements a_2.a {

    private ImageView backgroundImageView, oneQrImageView, confirmImageView, giveUpImageView,
            actionLeftImageView, loginButtonImageView, hintImageView, overPaymentImageView,
            successTextImageView, failTextImageView;

    private TextView amountTextView, moneyTextView, yuanTextView, nameTextView, methodTextView,
            hintTextView, hintTextView2;//价格及提示文字视图

    private LinearLayout productListLayout, successLayout, failLayout;

    /**
     * Indexed like setPriceResVo.getResult(), so position i in the row is product i in the server
     * list; filled in showPriceList.
     */
    private ImageView[] priceItemImages;//产品图片
    /**
     * Allocated only for the QR-code channel group, so it stays null for other channels and every
     * access sits behind the same channelType test.
     */
    private ImageView[] priceItemQrImages;//产品二维码图片
    private EditText phoneEditText;//领奖手机号输入框
    private HuanPayView huanPayView;

    //ViewStub Layout
    private ViewStub bodyViewStub, successViewStub, failViewStub, activityViewStub;


    //运营商参数
    private String cooCaaAppCode, cooCaaNotifyUrl, shafaNotifyUrl, yunOsNotifyUrl,
            xiaoMiAppId, huanWangAppPayKey, huanWangNotifyUrl, leAppId, leAppKey, wangSuAppKey, lenovoNotifyUrl;
    private String apkType = "";//应用类型
    private String channelType = "";//接入的运营商
    private String sessionId = "";
    private String packageName, orderFrom, entityId;
    private String gradeId = "";

    /**
     * Position of the product whose order is in progress; set on click, and also on focus for the
     * QR-code channel group; onPaySuccess2 and onActivityResult read the product at this index.
     */
    private int defaultIndex = 0;//默认选中的产品
    private int retryCount = 0;
    private int width, height;//屏幕宽高
    private Integer days = 0;//购买天数

    private DoMyTokenVo doMyTokenVo;
    private SetPriceResVo setPriceResVo;//从服务器拿到的产品列表数据对象
    private OttAd ottAd;//从服务器拿到的活动数据对象

    /**
     * Used as a list index in showPriceList for the background image and the first focused item,
     * so it must be below the product count.
     */
    private int number = 0;// 进入这个页面时默认选择的产品position

    //paymentSuccess 所需的参数
    private String username, orderId, logsId, productId, productName;
    //注单ID
    private String orderCode;

    /**
     * Shared by startOrderPolling and startFunTvOrderPolling; starting either one cancels
     * whichever timer was running before.
     */
    private Timer orderQueryTimer;//订单轮询定时器
    /**
     * Set by payBesTv; handleNotifyResult calls h on it once the server reports the order paid.
     */
    private d bestvPayOrder;//bestv渠道订单

    /**
     * Separate from handler; only schedules queryOrderRunnable on the main thread with a delay.
     */
    private Handler mHandler = new Handler();
    /**
     * Moment payBesTv started polling; handleNotifyResult stops rescheduling once 120 000 ms have
     * passed since it.
     */
    private long mStartTime = 0;
    /**
     * Set once a successful notify result arrives, which stops further rescheduling of
     * queryOrderRunnable.
     */
    private boolean payNotified = false;

    /**
     * dispatchPayChannel starts payBesTv only while this is true.
     */
    private boolean loggedIn = true;//服务器返回未登录时为false

    private int RELEASE = 1;//正式环境
    private int DEBUG = 0;//测试环境
    private String privilege = "0";
    private String cardCode = "";//兑换码
    private boolean openPayment = false;//是否开启支付

    //funTv参数
    private com.obrilor.sdk.account.ConfigManager obriLorSdk;
    private AccountInfo obriLorUser;
    /**
     * 1 means payFunTv runs right after a successful login; 2 means the login only registers the
     * user and no payment follows.
     */
    private int loginMode;//funTv登录成功后的处理方式


    /**
     * Set true by the init success callback in initFunSdk; loginFunTv and submitFunLogin re-run
     * initFunSdk while it is false.
     */
    private boolean obriLorLoggedIn = false;//funSDK是否初始化成功
    /**
     * Set by obriLorLoginCallback; handlePayOrderResponse pays at once when true and logs in first
     * when false.
     */
    private boolean funLoggedInFlag = false;//funTv登陆情况标识
    private boolean obriLorFlag = false;//funSDK调试开关

    //乐ID参数
    private boolean leDebug = false;

    //联想参数
    private LenovoPayment lenovoPayment;

    /**
     * Request codes that onActivityResult matches to tell the two pay-activity results apart.
     */
    private static final Integer requestCodeDalsaRiaPay = 1000;
    private static final Integer requestCodeCashPay = 1001;

    /**
     * Yuan amount as a string; payBesTv, payYunOs, payHuanWang and payXiaoMi multiply it by 100,
     * while the other pay methods pass yuan.
     */
    private String orderPrice;//请求订单生成时,传给第三方支付平台的金额

    /**
     * Its visibility also acts as state: onBackPressed hides it before closing the screen, and
     * onResume restarts polling only while it is visible.
     */
    private RelativeLayout qrContainerLayout;

    //拦截遥控器返回键
    private class BackKeyListener implements View.OnKeyListener {
        /**
         * Consumes only BACK so the remote's back key cannot leave the prize form; every other key
         * returns false and reaches the view normally.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    }


    /**
     * Background work hands results back here on the main thread; the isDestroyed check drops
     * results that arrive after the activity is gone, since their handlers touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    String str1 = (String) msg.obj;
                    showPriceList(str1);
                    break;
                // Codes 2 and 22 both pass 1 as the second argument, so a normal order and a retry
                // order each end in dispatchPayChannel.
                case 2:
                    String str2 = (String) msg.obj;
                    handlePayOrderResponse(str2, 1);
                    break;
                case 3:
                    String str3 = (String) msg.obj;
                    //doMyBox渠道需要先获取token，然后才能发起支付
                    handleCashTokenResponse(str3);
                    break;
                case 5:
                    break;
                case 6:
                    String responseStr = (String) msg.obj;
                    showOneQrCode(responseStr);
                    break;

                // Posted both by the repeating timer in startOrderPolling and by queryOrderOnce.
                case 10000:
                    String resultStr = (String) msg.obj;
                    handleOrderQueryResult(resultStr);
                    break;
                // arg1 carries the result code given to onPaySuccess2, so the later view can hand
                // it to setResult.
                case 10:
                    String str = (String) msg.obj;
                    handleActivityResponse(str, msg.arg1);
                    break;
                case 11:
                    String resultMessage = (String) msg.obj;
                    showEditQrCode(resultMessage);
                    break;
                // arg1 carries the result code from submitPhoneNumber; the server response in obj
                // is not read.
                case 12:
                    navigateAfterPay(msg.arg1);
                    break;
                case 13:
                    String resultFunTv = (String) msg.obj;
                    handleFunQueryResult(resultFunTv);
                    break;
                case 15000:
                    String notifyStr = (String) msg.obj;
                    handleNotifyResult(notifyStr);
                    break;
                // The redeem result is only logged and does not change the screen.
                case 200://兑换码兑换结果
                    Log.i("TAG", "当贝活动，使用兑换码返回：" + msg.obj);
                    break;
                case 22:
                    String requestResultRetryProduct = (String) msg.obj;
                    handlePayOrderResponse(requestResultRetryProduct, 1);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_one_qr_v2);
        backgroundImageView = (ImageView) findViewById(R.id.activity_payment_one_qr_v2_bg);//背景图
        bodyViewStub = (ViewStub) findViewById(R.id.payment_v2_viewstub_body);
        // The body stub is inflated at once so the product row and QR views exist before
        // showPriceList, onBackPressed and onResume use them.
        bodyViewStub.inflate();
        productListLayout = (LinearLayout) findViewById(R.id.activity_payment_one_qr_v2_product_lLayout);//下方产品列表视图


        qrContainerLayout = (RelativeLayout) findViewById(R.id.payment_qr_rl);
        oneQrImageView = (ImageView) findViewById(R.id.payment_english_qr_iv);
        amountTextView = (TextView) findViewById(R.id.tv_payment_english_qr_amount);
        moneyTextView = (TextView) findViewById(R.id.payment_english_qr_money);
        yuanTextView = (TextView) findViewById(R.id.tv_payment_english_qr_yuan);
        nameTextView = (TextView) findViewById(R.id.payment_english_qr_name);
        methodTextView = (TextView) findViewById(R.id.tv_payment_english_qr_method);
        // Text sizes come from activityHelper with densityDpi, so the same dimension gives
        // matching sizes across screens.
        amountTextView.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        moneyTextView.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        yuanTextView.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        nameTextView.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        methodTextView.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));

        apkType = getIntent().getStringExtra("apkType");
        channelType = getIntent().getStringExtra("channelType");
        sessionId = getIntent().getStringExtra("JSESSIONID");
        number = getIntent().getIntExtra("number", 0);
        packageName = getIntent().getStringExtra("packageName");
        // The "days" extra must be a decimal integer string; anything else makes Integer.valueOf
        // throw during onCreate.
        days = Integer.valueOf(getIntent().getStringExtra("days"));
        orderFrom = getIntent().getStringExtra("orderFrom");
        entityId = getIntent().getStringExtra("entityId");
        cardCode = getIntent().getStringExtra("cardCode");
        privilege = getIntent().getStringExtra("privilege");
        width = ScreenUtils.getScreenWidth(this);
        height = ScreenUtils.getScreenHeight(this);

        if (TextUtils.isEmpty(privilege)) {
            privilege = "0";
        }
        openPayment = getIntent().getBooleanExtra("isOpenPayment", false);
        gradeId = getIntent().getStringExtra("gradeId");
        // A gradeId of "xyz" forces the first product, whatever "number" the caller passed.
        if (TextUtils.equals("xyz", gradeId)) {
            number = 0;
        }
        defaultIndex = number;
        //funTv登陆并初始化sdk方法
        if ("FunTV".equals(channelType) && !obriLorLoggedIn) {
            initFunSdk();
        }

        loadPayChannelInfo();//加载渠道相关信息 以及产品的请求数据 且显示于界面上

    }

    /**
     * 向服务器请求对应的渠道的产品信息
     */
    public void loadPayChannelInfo() {
        // The version code string from DeviceUtil is parsed to int; the response, null included,
        // is posted as code 1, and showPriceList ignores an empty one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String versionCode = DeviceUtil.getVersionCode(PaymentOneQR_V2_Activity.this);
                String productListResponse = PaymentApi.getSetPriceList(apkType, channelType, gradeId, "TV", Integer.parseInt(versionCode));
                handler.sendMessage(handler.obtainMessage(1, productListResponse));
            }
        }).start();
    }

    /**
     * Builds one row item per product and sets focus on item "number", which fires its focus
     * listener and enlarges it; an empty response leaves the row empty.
     */
    public void showPriceList(String responseStr) {
        if (!TextUtils.isEmpty(responseStr)) {
            setPriceResVo = JsonUtil.fromJson(responseStr, SetPriceResVo.class);
            //加载背景大图
            Glide.with(this).load(setPriceResVo.getResult().get(number).getApk().getEntity_picture())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).override(width / 2, height / 2).into(backgroundImageView);

            // The list size sets the length of both image arrays, so item positions match list
            // positions.
            Integer listSize = setPriceResVo.getResult().size();
            priceItemImages = new ImageView[listSize];

            // This five-way channel test marks the QR-code channel group and is repeated in the
            // click, focus and order-response code; all copies must change together.
            if (channelType.contains("3jidi") || "pashanhu".equals(channelType) || "JV".equals(channelType) || "aishang".equals(channelType) || "NewTV".equals(channelType)) {
                priceItemQrImages = new ImageView[listSize];
            }
            for (int i = 0; i < listSize; i++) {
                // Copied into a final local so the listeners built in this pass keep this item's
                // own index.
                final int position = i;
                final SetPriceApk setPriceApk = setPriceResVo.getResult().get(position).getApk();
                final View rowView = LayoutInflater.from(this).inflate(R.layout.item_payment_view_v2_iv, null);
                priceItemImages[position] = (ImageView) rowView.findViewById(R.id.item_payment_v2_iv);
                if (channelType.contains("3jidi") || "pashanhu".equals(channelType) || "JV".equals(channelType) || "aishang".equals(channelType) || "NewTV".equals(channelType)) {
                    priceItemQrImages[position] = (ImageView) rowView.findViewById(R.id.item_payment_v2_qr_iv);
                    priceItemQrImages[position].setVisibility(View.VISIBLE);
                }
                //显示产品本身的背景图片
                Glide.with(this).load(setPriceApk.getSetprice_apk_small_prcture())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                        .override(width / 2, height / 2).into(priceItemImages[position]);
                // For the "3jidi" channels the price and name labels follow the clicked item; in
                // every case the click records the index and creates a server order for that
                // item's id.
                priceItemImages[position].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (channelType.contains("3jidi")) {
                            moneyTextView.setText(setPriceResVo.getResult().get(position).getApk().getCoin());
                            nameTextView.setText(setPriceResVo.getResult().get(position).getApk().getSetprice_apk_name());
                        }
                        defaultIndex = position;
                        requestApkOrder(setPriceApk.getId());
                    }
                });
                // Gaining focus enlarges the item to w_770 by h_550, or w_1100 by h_550 with a
                // w_100 left margin when auto_grade is "xyz", and loads its big picture; losing
                // focus restores w_155 by h_450 and the small picture. auto_grade must not be null
                // here.
                priceItemImages[position].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            if (channelType.contains("3jidi") || "pashanhu".equals(channelType) || "JV".equals(channelType) || "aishang".equals(channelType) || "NewTV".equals(channelType)) {
                                defaultIndex = position;
                                priceItemQrImages[position].setVisibility(View.VISIBLE);
                                if (setPriceApk.getAuto_grade().equals("xyz")) {
                                    // These locals shadow the screen-size fields only inside this
                                    // block; the override call below still uses the screen width
                                    // and height fields.
                                    int width = (int) (getResources().getDimension(R.dimen.w_220));
                                    int height = (int) (getResources().getDimension(R.dimen.h_220));
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                                    // For "xyz" products the QR thumbnail is pinned to the top
                                    // right with h_60 top and w_320 right margins.
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    layoutParams.topMargin = (int) (getResources().getDimension(R.dimen.h_60));
                                    layoutParams.rightMargin = (int) (getResources().getDimension(R.dimen.w_320));
                                    priceItemQrImages[position].setLayoutParams(layoutParams);
                                }
                            }
                            int w = (int) (getResources().getDimension(R.dimen.w_770));
                            int h = (int) (getResources().getDimension(R.dimen.h_550));
                            if (setPriceApk.getAuto_grade().equals("xyz")) {
                                w = (int) (getResources().getDimension(R.dimen.w_1100));
                                h = (int) (getResources().getDimension(R.dimen.h_550));
                            }
                            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(w, h);
                            if (setPriceApk.getAuto_grade().equals("xyz")) {
                                layoutParams2.leftMargin = (int) (getResources().getDimension(R.dimen.w_100));
                            }
                            priceItemImages[position].setLayoutParams(layoutParams2);
                            //获取焦点之后加载产品的背景大图片
                            Glide.with(PaymentOneQR_V2_Activity.this).load(setPriceApk.getSetprice_apk_big_prcture()).diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .priority(Priority.HIGH)
                                    .override(width / 2, height / 2).into(priceItemImages[position]);

                        } else {
                            if (channelType.contains("3jidi") || "pashanhu".equals(channelType) || "JV".equals(channelType) || "aishang".equals(channelType) || "NewTV".equals(channelType)) {
                                priceItemQrImages[position].setVisibility(View.GONE);
                            }
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_155),
                                    (int) getResources().getDimension(R.dimen.h_450));
                            priceItemImages[position].setLayoutParams(layoutParams);

                            Glide.with(PaymentOneQR_V2_Activity.this).load(setPriceApk.getSetprice_apk_small_prcture()).diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .priority(Priority.HIGH)
                                    .into(priceItemImages[position]);
                        }
                    }
                });
                productListLayout.addView(rowView);
            }
            // Requesting focus runs the focus listener, so the starting item opens enlarged with
            // its big picture.
            priceItemImages[number].requestFocus();
        }

    }

    /**
     * The privilege value is kept only for the id "v2_set_apk_1_1"; any other id resets the field
     * to "0", and it stays "0" for later orders in this screen.
     */
    private void requestApkOrder(final String apkId) {
        if (!"v2_set_apk_1_1".equals(apkId)) {
            privilege = "0";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String payOrderResponse = PaymentApi.createOrder(apkId, apkType, channelType, orderFrom, privilege, entityId, sessionId);
                handler.sendMessage(handler.obtainMessage(2, payOrderResponse));
            }
        }).start();
    }

    /**
     * 从服务器返回的支付订单的JSON数据
     *
     * @param payOrderResponseStr
     */
    private void handlePayOrderResponse(String payOrderResponseStr, final int code) {
        // An empty body or the literal text "null" is ignored; a body with an "unlogined" key
        // clears loggedIn and shows the login dialog instead of paying.
        if (!TextUtils.isEmpty(payOrderResponseStr) && !TextUtils.equals("null", payOrderResponseStr)) {
            try {
                JSONObject responseJsonObject = new JSONObject(payOrderResponseStr);
                if (responseJsonObject.has("unlogined")) {
                    loggedIn = false;
                    DialogUtils.showLoginDialog(this.getApplication(), "订单异常!", true);
                } else {
                    String state = responseJsonObject.getString("code");
                    loggedIn = true;
                    // Any code other than "0000" is dropped with no view change; a missing key
                    // such as "orderPrice" throws JSONException, which is caught, so nothing is
                    // dispatched either.
                    if (TextUtils.equals("0000", state)) {
                        orderId = responseJsonObject.getString("orderId");
                        orderPrice = responseJsonObject.getString("orderPrice");
                        orderCode = responseJsonObject.getString("orderCode");
                        productId = responseJsonObject.getString("productId");
                        logsId = responseJsonObject.getString("logsID");
                        productName = responseJsonObject.getString("productName");
                        // The first matching branch wins, so a channelType that contains "ShaFa"
                        // never reaches the later tests; most branches only store settings that
                        // the pay methods read during dispatchPayChannel.
                        if (channelType.contains("ShaFa")) {
                            shafaNotifyUrl = responseJsonObject.getString("shafa_notify_url");
                        } else if (TextUtils.equals("YunOS", channelType)) {
                            yunOsNotifyUrl = responseJsonObject.getString("yunos_notify_url");
                            initAlipaySdk(responseJsonObject.getString("appKey"), responseJsonObject.getString("appSecret"));
                        } else if (channelType.contains("doMyBox")) {
                            // This branch passes the server orderId, not orderCode, into
                            // requestDoMyBoxOrder.
                            requestDoMyBoxOrder(orderId, packageName);
                        } else if (channelType.contains("3jidi") || "pashanhu".equals(channelType) || "JV".equals(channelType) || "aishang".equals(channelType) || "NewTV".equals(channelType)) {
                            // The QR-code group shows a progress dialog, asks for the QR image,
                            // and starts polling at once; showOneQrCode dismisses the dialog when
                            // the image response arrives.
                            showDialog();
                            requestOneQrCode(orderId);
                            startOrderPolling(orderId);//轮询查询订单
                        } else if (channelType.contains("XiaoMi")) {
                            xiaoMiAppId = responseJsonObject.getString("appId");
                        } else if (TextUtils.equals("HuanWang", channelType)) {
                            huanWangAppPayKey = responseJsonObject.getString("appPayKey");
                            huanWangNotifyUrl = responseJsonObject.getString("huanwang_notify_url");
                        } else if (TextUtils.equals("YueMe", channelType)) {
                        } else if (TextUtils.equals("FunTV", channelType)) {
                            // Without a finished login, loginFunTv runs first and, on success with
                            // loginMode 1, leads to payFunTv.
                            if (funLoggedInFlag) {
                                payFunTv();
                            } else {
                                loginFunTv();
                            }
                        } else if (TextUtils.equals("LeTV", channelType)) {
                            leAppId = responseJsonObject.getString("le_appid");
                            leAppKey = responseJsonObject.getString("le_appkey");
                            // The SDK is initialised here so that loginLeTv, started from
                            // dispatchPayChannel, finds it ready.
                            LeIntermodalSdk.getInstance().setDebug(leDebug);
                            LeIntermodalSdk.getInstance().init(this, leAppId, leAppKey);
                        } else if (TextUtils.equals("bestv", channelType)) {
                            //bestv在dispatchPayChannel中发起支付
                        } else if (TextUtils.equals("CooCaaTV", channelType)) {
                            cooCaaAppCode = responseJsonObject.getString("appcode");
                            cooCaaNotifyUrl = responseJsonObject.getString("CooCaaTVNotifyUrl");
                        } else if (TextUtils.equals("WangSuTV", channelType)) {
                            wangSuAppKey = responseJsonObject.getString("appkey");
                            // Initialised with RELEASE; loginWangSu relies on this init having run
                            // before dispatchPayChannel.
                            WsPaySdk.getInstance().init(this, RELEASE, wangSuAppKey);
                        } else if (TextUtils.equals("LenovoSTV", channelType)) {
                            lenovoNotifyUrl = responseJsonObject.getString("LenovoSTVNotifyUrl");
                            lenovoPayment = LenovoPayment.getInstance();
                            lenovoPayment.init(this);
                        } else if (TextUtils.equals("HoneybeeTV", channelType)) {
                        }
                        // Both callers pass 1, so every successful order response reaches
                        // dispatchPayChannel.
                        if (code == 1) {
                            dispatchPayChannel();
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 重试发起当前产品的支付请求
     *
     * @param apkId
     */
    private void requestProductRetry(final String apkId) {
        // Same order call as requestApkOrder but posted as code 22, and defaultIndex is left
        // unchanged, so success handling still reads the product chosen earlier.
        if (!"v2_set_apk_1_1".equals(apkId)) {
            privilege = "0";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String payOrderResponse = PaymentApi.createOrder(apkId, apkType, channelType, orderFrom, privilege, entityId, sessionId);
                handler.sendMessage(handler.obtainMessage(22, payOrderResponse));
            }
        }).start();
    }


    /**
     * 当此次请求的产品订单已经成功从服务器返回时 分发向各个渠道支付的请求
     */
    public void dispatchPayChannel() {
        // These tests are independent ifs, so a channelType that passes more than one starts each
        // matching flow; channels not listed here are started inside handlePayOrderResponse
        // instead.
        if (TextUtils.equals("DalsaRia", channelType) || channelType.contains("DalsaRia_2")) {
            payDalsaRia();//支付
        }
        if (channelType.contains("ShaFa")) {
            payIxveVio();//支付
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
            payDalsaRiaYunOs();
        }
        if (TextUtils.equals("LeTV", channelType)) {
            loginLeTv();
        }
        if (TextUtils.equals("bestv", channelType) && loggedIn) {
            payBesTv();
        }
        if (TextUtils.equals("CooCaaTV", channelType)) {
            payCooCaa();
        }
        if (TextUtils.equals("WangSuTV", channelType)) {
            loginWangSu();
        }
        if (TextUtils.equals("LenovoSTV", channelType)) {
            payLenovo();
        }

    }
    /*
     * 登录网宿
     */
    private void loginWangSu() {
        // Payment starts only from the login success callback; a failed login shows a toast and no
        // failure view.
        WsPaySdk.getInstance()
                .login(this, 0,
                        new WsAccountInfoCallback() {
                            @Override
                            public void onSuccess(String uid, String sessionId) {
                                Log.i("TAG", "WangSuTVLogin:---登录成功：" + uid + "/"
                                        + sessionId);
                                payWangSu();

                            }

                            @Override
                            public void onFail(int errorCode, String errorMsg) {
                                Toast.makeText(PaymentOneQR_V2_Activity.this,
                                        "登录失败", Toast.LENGTH_LONG).show();
                                Log.i("TAG", "WangSuTVLogin:---登录失败：" + errorCode
                                        + "/" + errorMsg);
                            }
                        });
    }

    /**
     * The price goes to the SDK as a float in yuan, one item per order; success maps to
     * onPaySuccess2(1) and failure to onPayFailure(0).
     */
    private void payWangSu() {
        final float money = Float.valueOf(orderPrice);
        WsPayOrder wsPayOrder = new WsPayOrder();
        wsPayOrder.setSellerOrderCode(orderCode);

        wsPayOrder.setPrice(money);
        wsPayOrder.setProName(productName);
        wsPayOrder.setProNum(1);

        WsPaySdk.getInstance().pay(this, wsPayOrder, new WsPayOrderCallback() {

            @Override
            public void onSuccess(String code) {
                Toast.makeText(PaymentOneQR_V2_Activity.this, "支付成功",
                        Toast.LENGTH_LONG).show();
                onPaySuccess2(1);


            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                Toast.makeText(PaymentOneQR_V2_Activity.this, "支付失败", Toast.LENGTH_LONG)
                        .show();
                onPayFailure(0);
            }
        });
    }

    /**
     * Rounds half-up to a whole number from the exact binary value of the double; 19.9 * 100 is
     * 1989.9999999999998 and becomes 1990, 2.5 becomes 3. Results outside the int range make
     * parseInt throw.
     */
    public static int roundToInt(double num) {

        BigDecimal bigDecimal =
                new BigDecimal(num).setScale(0, BigDecimal.ROUND_HALF_UP);
        return Integer.parseInt(bigDecimal.toString());
    }

    //bestv渠道支付
    public void payBesTv() {
        // Converts yuan to whole cents, so an orderPrice of "19.9" gives realPrice 1990.
        double pa = Double.valueOf(orderPrice);
        pa = pa * 100;
        int realPrice = roundToInt(pa);

        // Passing this as the last argument registers the activity for the ej, ek and bs
        // callbacks.
        try {
            bestvPayOrder = a_2.aq(getApplicationContext()).a(orderCode, String.valueOf(realPrice), productName, "", this);
        } catch (Exception e) {
            e.printStackTrace();
            bestvPayOrder = null;
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }

        // Any pending query is removed first so repeated calls never run two polling chains; the
        // first query runs 10 seconds later.
        if (bestvPayOrder != null) {
            mHandler.removeCallbacks(queryOrderRunnable);
            mStartTime = System.currentTimeMillis();
            mHandler.postDelayed(queryOrderRunnable, 1000 * 10);
        }
    }

    /**
     * A null, empty or unparsable notifyStr leaves jsonObject null and counts as not yet paid.
     */
    private void handleNotifyResult(String notifyStr) {
        JSONObject jsonObject = null;

        if (notifyStr != null) {
            try {
                if (!notifyStr.isEmpty()) {
                    jsonObject = new JSONObject(notifyStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // pay_type is split on "_" and its second part on "#"; a value "a_b#c" gives payUserCode
        // "b" and payNoticeMeID "c". The screen then closes.
        if (jsonObject != null && jsonObject.optInt("result") == 1) {
            System.out.println("通知支付成功了");
            payNotified = true;
            String pt = jsonObject.optString("pay_type");
            String str = pt.split("_")[1];
            String[] split = str.split("#");
            String payUserCode = split[0];
            String payNoticeMeID = split[1];
            bestvPayOrder.h(payNoticeMeID, orderCode, payUserCode);
            finish();
        }

        // Another query is posted 5 seconds later only while unpaid and within 120 seconds of
        // mStartTime, so each response schedules at most one next query.
        if (!payNotified && System.currentTimeMillis() - mStartTime < 1000 * 120) {//小于2分钟再查询
            mHandler.postDelayed(queryOrderRunnable, 1000 * 5);
        } else if (jsonObject != null && jsonObject.optInt("result") == 1) {
            System.out.println("订单已支付");
        } else {
            System.out.println("订单2分钟可能未支付");
        }
    }

    /**
     * Left empty; only bs reacts among the three callbacks.
     */
    @Override
    public void ej() {

    }

    @Override
    public void ek() {

    }

    /**
     * Shows the received text in a long toast and does not change the payment view.
     */
    @Override
    public void bs(String s) {
        Toast.makeText(this, "支付初始化失败:" + s, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on the main thread through mHandler, but the network query runs on a new thread and its
     * result returns as code 15000.
     */
    private Runnable queryOrderRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String notifyResult = PaymentApi.queryBestvPayResult(orderId, sessionId);

                    handler.sendMessage(
                            handler.obtainMessage(
                                    15000,
                                    notifyResult));
                }
            }).start();
        }
    };


    //YunOS支付

    public void payYunOs() {

        // Cents as a string without grouping, rounded to at most 11 decimals; "19.9" gives
        // 1989.9999999999998, which rounds to 1990.00000000000 and prints as "1990".
        String format = new DecimalFormat("###################.###########").format(Double.parseDouble(orderPrice) * 100.0);

        CreateOrderParams params = new CreateOrderParams();
        params.setBuyer("").setOrderNo(orderCode).setPrice(format)
                .setProductId(productId).setProductName(productName)
                .setCallbackUrl(yunOsNotifyUrl);
        // Only orderPayStatus decides success; PAID leads to onPaySuccess2(1), while PAY_FAILED
        // and WAITING_FOR_PAY both lead to onPayFailure(0).
        AppPaySDK.getInstance().createOrder(params, new CreateOrderCallBack() {
            @Override
            public void createOrderSuccess(String orderNumber) {
            }

            @Override
            public void requestFailure(String errorMsg, Exception e) {

                onPayFailure(0);
            }

            @Override
            public void createOrderFailed(BusinessError errors) {

                onPayFailure(0);
            }

            @Override
            public void orderPayStatus(OrderPayStatus status) {
                if ("PAID".equals(status.orderStatus)) {
                    onPaySuccess2(1);
                } else if ("PAY_FAILED".equals(status.orderStatus) || "WAITING_FOR_PAY".equals(status.orderStatus)) {
                    onPayFailure(0);
                }
            }
        });

    }

    //欢网支付
    public void payHuanWang() {
        // Shows the embedded pay view; from then on onKeyDown sends the back key to its page
        // script rather than closing the screen.
        huanPayView = (HuanPayView) findViewById(R.id.huanwang_pay_view);
        huanPayView.setVisibility(View.VISIBLE);
        tv.huan.huanpay4.been.PayInfo huanPayOrder = new tv.huan.huanpay4.been.PayInfo();
        huanPayOrder.appSerialNo = orderCode;//订单号
        huanPayOrder.appPayKey = huanWangAppPayKey;//支付密匙
        huanPayOrder.productName = productName;//商品名称
        huanPayOrder.productCount = "1";
        // Unit price in cents, built the same way as in payYunOs, so "19.9" becomes "1990".
        String format = new DecimalFormat("###################.###########").format(Double.parseDouble(orderPrice) * 100.0);
        huanPayOrder.productPrice = format;//商品单价

        huanPayOrder.orderType = "rmb";//支付币种
        huanPayOrder.noticeUrl = huanWangNotifyUrl;//回调地址

        huanPayOrder.signType = "md5";//签名方式

        // validateType is set only for the five listed apkType values; any other apkType leaves it
        // at its default.
        if ("xxtbkt".equals(apkType)) {
            huanPayOrder.validateType = "HUAN200";// 计费项编号
        } else if ("v4_xxtbkt_bsd".equals(apkType)) {
            huanPayOrder.validateType = "HUAN357";// 计费项编号
        } else if ("v4_xxtbkt_rjb".equals(apkType)) {
            huanPayOrder.validateType = "HUAN358";// 计费项编号
        } else if ("v4_xxtbkt_sjb".equals(apkType)) {
            huanPayOrder.validateType = "HUAN359";// 计费项编号
        } else if ("v3_cz_tbkt".equals(apkType)) {
            huanPayOrder.validateType = "HUAN298";
        }
        // Both values are "HUAN" followed by the device id from PaymentUtil.
        huanPayOrder.accountID = "HUAN" + PaymentUtil.getDeviceId(this);
        huanPayOrder.validateParam = "HUAN" + PaymentUtil.getDeviceId(this);
        huanPayOrder.termUnitNo = "";
        huanPayOrder.termUnitParam = "";
        huanPayView.load(this, huanPayOrder);

    }

    //酷开支付
    public void payCooCaa() {
        // The notify URL is wrapped in a JSON object and sent as the order's extra info.
        Map<String, String> params = new HashMap<String, String>();
        params.put("notify_url", cooCaaNotifyUrl);

        JSONObject jsonObject = new JSONObject(params);
        String s = jsonObject.toString();
        Log.e("TAG 酷开回调url ", s);

        com.tvpay.sdk.TvPayClient payClient = new com.tvpay.sdk.TvPayClient(PaymentOneQR_V2_Activity.this);

        final com.tvpay.sdk.TvPayOrder order = new com.tvpay.sdk.TvPayOrder();
        order.setAppCode(cooCaaAppCode);
        order.setOrderCode(orderCode);
        order.setProductName(productName);
        order.setProductSubName("");
        order.setProductType("虚拟");
        order.setExtraInfo(s);
        // The amount goes in yuan as a double, not in cents.
        order.setAmount(Double.parseDouble(orderPrice));

        payClient.pay(order, new com.tvpay.sdk.TvPayClient.PayCallback() {
            @Override
            public void onPayResult(int resultCode, String target,
                          String uorder, String ucoin, double extra,
                          String orderNo, String extraInfo) {

                // Only result code 0 counts as paid; every other code shows the failure view.
                if (resultCode == 0) {

                    onPaySuccess2(1);

                } else if (resultCode == 1) {
                    onPayFailure(0);
                } else {
                    onPayFailure(0);
                }


            }
        });
    }

    //当贝支付
    public void payDalsaRia() {
        // Sends the order fields to the pay activity in yuan; the result returns to
        // onActivityResult under requestCodeDalsaRiaPay.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(PaymentOneQR_V2_Activity.this, DalsaRiaPayActivity.class);
                intent.putExtra("PID", productId); // 商品号 *
                intent.putExtra("Pname", productName); // 商品名
                intent.putExtra("Pprice", orderPrice);// 商品金额（元）
                intent.putExtra("Pdesc", productName); // 商品描述
                // The channel code comes from PaymentUtil.getPayChannel for this channelType,
                // while payDalsaRiaYunOs uses a fixed code.
                intent.putExtra("Pchannel", PaymentUtil.getPayChannel(channelType)); // 渠道商编号
                intent.putExtra("order", orderCode); // 订单号
                intent.putExtra("extra", apkType); // 扩展字段
                startActivityForResult(intent, requestCodeDalsaRiaPay);
            }
        }).start();
    }

    //当贝类yunos支付
    public void payDalsaRiaYunOs() {
        // Same launch as payDalsaRia but with the fixed channel code "DBAL" and the application
        // context as the class source.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(PaymentOneQR_V2_Activity.this.getApplication(), DalsaRiaPayActivity.class);
                intent.putExtra("PID", productId); // 商品号 *
                intent.putExtra("Pname", productName); // 商品名
                intent.putExtra("Pprice", orderPrice);// 商品金额（元）
                intent.putExtra("Pdesc", productName); // 商品描述
                intent.putExtra("Pchannel", "DBAL"); // 渠道商编号
                intent.putExtra("order", orderCode); // 订单号
                intent.putExtra("extra", apkType); // 扩展字段
                startActivityForResult(intent, requestCodeDalsaRiaPay);
            }
        }).start();
    }

    /**
     * 沙发渠道支付
     */
    public void payIxveVio() {
        // Builds the order with orderCode and apkType packed into a JSON extra; b_2.init is called
        // before b_2.a on every payment.
        try {

            com.ixvevio.pay.a_2 xmxPayOrder = new com.ixvevio.pay.a_2();
            JSONObject orderExtras = new JSONObject();
            orderExtras.put("orderCode", orderCode);
            orderExtras.put("apkType", apkType);
            xmxPayOrder.setExtra(orderExtras);
            xmxPayOrder.setNotifyUrl(shafaNotifyUrl);
            xmxPayOrder.setName(productName);
            xmxPayOrder.setQuantity(1);
            xmxPayOrder.setPrice(Double.valueOf(orderPrice));
            b_2.init(this);
            b_2.a(xmxPayOrder, new b_2.a() {

                @Override
                public void a(int stateCode, com.ixvevio.pay.a_2 xmxOrder) {
                    // State 11 leads to onPaySuccess2(11); states -1, 1, 2 and 12 lead to
                    // onPayFailure(1); any other state changes nothing.
                    switch (stateCode) {
                        case -1:
                            onPayFailure(1);
                            break;
                        case 1:
                            onPayFailure(1);
                            break;
                        case 2:
                            onPayFailure(1);
                            break;
                        case 11:
                            onPaySuccess2(11);
                            break;
                        case 12:
                            onPayFailure(1);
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
     * Dots in the package name become underscores, so "com.a.b" is sent as "com_a_b"; the token
     * response is posted as code 3.
     */
    public void requestDoMyBoxOrder(final String orderCode, final String packageName) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String tokenResponse = PaymentApi.getDoMyToken(orderCode, apkType, packageName.replace(".", "_"));
                handler.sendMessage(handler.obtainMessage(3, tokenResponse));
            }
        }).start();
    }

    /**
     * An empty response keeps the previous doMyTokenVo, which is null on a first order, and
     * launchCashPay then does nothing.
     */
    public void handleCashTokenResponse(String tokenResponseStr) {
        if (!TextUtils.isEmpty(tokenResponseStr)) {
            doMyTokenVo = JsonUtil.fromJson(tokenResponseStr, DoMyTokenVo.class);
        }
        launchCashPay();
    }

    /**
     * Starts the cash pay activity through an implicit intent; its result returns under
     * requestCodeCashPay and is checked against the server in onActivityResult.
     */
    public void launchCashPay() {
        if (doMyTokenVo != null) {
            Intent intent = new Intent();
            intent.setAction("com.hiveview.pay.cashpay");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("cashAmt", doMyTokenVo.getCashAmt());
            intent.putExtra("productName", doMyTokenVo.getProductName());
            intent.putExtra("chargingName", doMyTokenVo.getChargingName());
            intent.putExtra("chargingDuration", doMyTokenVo.getChargingDuration());
            intent.putExtra("partnerId", doMyTokenVo.getPartnerId());
            intent.putExtra("token", doMyTokenVo.getToken());
            intent.putExtra("packageName", doMyTokenVo.getPackageName());
            intent.putExtra("appendAttr", doMyTokenVo.getAppendAttr());
            startActivityForResult(intent, requestCodeCashPay);
        }
    }

    /**
     * When xiaomiPayClient.Vx() returns false, only a toast about the system version is shown and
     * no payment starts.
     */
    public void payXiaoMi() {
        com.xiaomi.a.b.a.d.b xiaomiPayClient = com.xiaomi.a.b.a.d.b.hP(this);

        if (xiaomiPayClient.Vx()) {
            xiaomiPayClient.bP(false);

            DecimalFormat df = new DecimalFormat("###################.###########");
            // Cents as a Long, so "19.9" becomes 1990; orderPrice must have at most two decimals,
            // since "0.125" formats to "12.5", which parseLong rejects.
            Long price = Long.parseLong(df.format(Double.parseDouble(orderPrice) * 100.0));
            String body = productName + "：示例课堂";
            xiaomiPayClient.b(Long.valueOf(xiaoMiAppId), orderCode, productName
                    , price, body, apkType, new com.xiaomi.a.b.a.d.a() {
                        @Override
                        public void a(com.xiaomi.a.b.a.c.a payResult) {
                            // Any result passed to this callback counts as paid; onError passes
                            // the SDK's error code straight to onPayFailure.
                            onPaySuccess2(1);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            onPayFailure(errorCode);
                        }
                    });
        } else {
            Toast.makeText(this, "电视/系统版本不支持,请升级系统", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Called from handlePayOrderResponse with the keys from the order response, before
     * dispatchPayChannel calls payYunOs; the init result is only logged.
     */
    public void initAlipaySdk(String appKey, String screetKey) {
        Log.i("TAG", "alipay inIt:" + AppPaySDK.init(getApplication(), appKey, screetKey));
    }

    /**
     * Runs only from the login success callback in loginLeTv; the price goes in yuan as the
     * server's string.
     */
    public void payLeTv() {
        LeIntermodalSdk.getInstance().payCp(this, productId, productName, orderPrice, orderCode, apkType, new OnLePayListener() {
            @Override
            public void onLePaySuccess() {
                Toast.makeText(PaymentOneQR_V2_Activity.this, "支付成功", Toast.LENGTH_SHORT).show();
                Log.i("TAG", "letvPay:---支付成功");
                onPaySuccess2(1);
            }

            @Override
            public void onLePayFailure(int i, String s) {
                Toast.makeText(PaymentOneQR_V2_Activity.this, "支付失败：" + i + "/" + s, Toast.LENGTH_SHORT).show();
                Log.i("TAG", "letvPay:--支付失败：" + i + "/" + s);
                onPayFailure(0);
            }
        });
    }

    /**
     * The price is formatted to two decimals, so "19.9" becomes "19.90"; when no account is logged
     * in, this call only starts the login and sends no payment.
     */
    public void payLenovo() {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String priceValue = decimalFormat.format(Double.parseDouble(orderPrice));
        if (lenovoPayment.isLenovoIdLogin()) {
            lenovoPayment.pay(orderCode, productName, priceValue, productName, lenovoNotifyUrl, packageName);
            // The callback is registered after pay is called and is unregistered in onDestroy.
            lenovoPayment.registerPayCallBack(new LenovoPayment.PayCallBack() {
                @Override
                public void onPaySuccess(String message) {
                    Log.i("TAG lenovoPaySuccess", message);
                    onPaySuccess2(1);
                }

                @Override
                public void onPayFail(int code, String message) {
                    Log.i("TAG lenovoPayFail", "lenovoPay:--支付失败：" + code + "/" + message);
                    onPayFailure(0);
                    Toast.makeText(PaymentOneQR_V2_Activity.this, "支付失败！ " + code + "/" + message, Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            lenovoPayment.loginLenovoId();
        }
    }

    /**
     * BACK is always consumed when it completes normally; if the embedded pay view is visible, its
     * page handles the key instead of the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if ("HuanWang".equals(channelType)) {
                    if (huanPayView.getVisibility() == View.VISIBLE) {
                        huanPayView.loadUrl("javascript:onKeyBack()");
                    } else {
                        onBackPressed();
                    }
                } else {
                    onBackPressed();
                }
                // A thrown exception, such as huanPayView being null before payHuanWang ever ran,
                // closes the screen and lets the key fall through to super.
                return true;
            } catch (Exception exception) {
                exception.printStackTrace();
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 请求产品对应的的二维码图片
     */
    public void requestOneQrCode(final String orderCode) {
        // The QR image response returns as code 6 and is shown by showOneQrCode.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseResult = PaymentApi.getQrCode(orderCode, apkType, channelType, sessionId);
                handler.sendMessage(handler.obtainMessage(6, responseResult));
            }
        }).start();
    }

    /**
     * The progress dialog from handlePayOrderResponse is dismissed whether or not the response
     * holds a QR image; showing the container enables the back-to-hide step and repolling in
     * onResume.
     */
    public void showOneQrCode(String responseResult) {
        dismissDialog();
        if (!TextUtils.isEmpty(responseResult)) {
            try {
                JSONObject jsonObject = new JSONObject(responseResult);
                Glide.with(this).load(jsonObject.getString("oneqr_code_url"))
                        .skipMemoryCache(false).into(oneQrImageView);
                qrContainerLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开启订单轮询定时器
     *
     * @param orderId
     */
    public void startOrderPolling(final String orderId) {
        // Any running timer, server or funTv polling, is cancelled first; the first query runs at
        // once and then every 2000 ms on the timer's own thread.
        if (orderQueryTimer != null) {
            orderQueryTimer.cancel();
        }
        orderQueryTimer = new Timer();
        orderQueryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String pollingResponse = PaymentApi.queryOrderStatus(orderId, sessionId);
                handler.sendMessage(handler.obtainMessage(10000, pollingResponse));
            }
        }, 0, 2000);
    }

    /**
     * 查询一次订单支付状态
     */
    public void queryOrderOnce(final String orderId) {
        // One query on a new thread; its result goes through the same code 10000 path as timer
        // polling.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String pollingResponse = PaymentApi.queryOrderStatus(orderId, sessionId);
                handler.sendMessage(handler.obtainMessage(10000, pollingResponse));
            }
        }).start();
    }

    /**
     * Result 1 hides the QR panel, stops polling and reports success; other results show the
     * failure view only for the "YunOS" channel, and every other channel just waits for the next
     * poll.
     */
    public void handleOrderQueryResult(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("result")) {
                    int result = jsonObject.getInt("result");
                    if (result == 1) {
                        Log.i("TAG", "支付成功");
                        qrContainerLayout.setVisibility(View.GONE);
                        if (orderQueryTimer != null) {
                            orderQueryTimer.cancel();
                            orderQueryTimer = null;
                        }
                        onPaySuccess2(1);
                    } else {
                        if ("YunOS".equals(channelType)) {
                            onPayFailure(0);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 显示编辑模块的二维码
     */
    private void showEditQrCode(String result) {
        // Only a "0000" code loads the returned QR image into the prize view; any other response
        // is ignored.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJSONObject = new JSONObject(result);
                if ("0000".equals(resultJSONObject.optString("code"))) {
                    ImageView viewById = (ImageView) findViewById(R.id.iv_imageview_edit_qr);
                    loadImage(viewById, resultJSONObject.optString("oneqr_code_url"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化funSDK
     */
    private void initFunSdk() {
        // Success only sets obriLorLoggedIn; each failure schedules another initFunSdk on the main
        // thread, so failed inits repeat.
        obriLorSdk = com.obrilor.sdk.account.ConfigManager.getInstance();
        obriLorSdk.setDebug(obriLorFlag);
        obriLorSdk.init(getApplicationContext(), new com.obrilor.sdk.callback.FunLoginCallback() {

            @Override
            public void onSuccess(String message) {
                obriLorLoggedIn = true;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String message) {
                obriLorLoggedIn = false;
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
     * 执行funTV的用户登录
     */
    public void loginFunTv() {
        // While the SDK is not ready this only starts another init, so no login happens in this
        // call.
        if (obriLorLoggedIn) {
            obriLorUser = obriLorSdk.getAccountInfo();
            if (obriLorUser != null) {
                // 已登录用户， 直接执行登录无需用户交互。
                if (obriLorUser.getType() == 1) {
                    loginMode = 1;
                    obriLorSdk.loginWithAccount(obriLorUser, obriLorLoginCallback, true);
                } else {
                    loginMode = 1;
                    obriLorSdk.login(obriLorLoginCallback);
                }
            } else {
                // With no stored account, the choice dialog sets loginMode 2, so its login does
                // not start a payment.
                loginMode = 2;
                new AlertDialog.Builder(this)
                        .setTitle("登录选择")
                        .setMessage("请选择登录方式，以便订购课程套餐")
                        .setNeutralButton("游客登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                obriLorSdk.login(obriLorLoginCallback);
                            }
                        })
                        .setNegativeButton("风行登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                obriLorSdk.loginWithAccount(obriLorUser, obriLorLoginCallback, false);
                            }
                        })
                        .create()
                        .show();
            }
        } else {
            initFunSdk();
        }
    }

    //向服务器提交funTv登录信息
    public void submitFunLogin(final String funuserId, final String funMudi, final String funUserName) {
        // The server response is not read; when the SDK is not ready, a new init runs instead of
        // the upload.
        if (obriLorLoggedIn) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PaymentApi.saveFunLogin(funuserId, funMudi, funUserName, sessionId);
                }
            }).start();
        } else {
            initFunSdk();
        }
    }

    /**
     * notifyStatus starts server polling on the main thread; errors and cancels run empty tasks,
     * so the screen stays as it is.
     */
    private PayStatusCallback obriLorPayCallback = new PayStatusCallback() {
        @Override
        public void notifyStatus(String callbackInfo) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    startFunTvOrderPolling();
                }
            });
        }

        @Override
        public void reportError(int errorCode, String message) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                }
            });
        }

        @Override
        public void reportCancel(int errorCode) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * A successful login uploads the account to the server and, in loginMode 1, starts payment; a
     * failed login re-runs the SDK init rather than the login.
     */
    private com.obrilor.sdk.callback.FunLoginCallback2 obriLorLoginCallback = new com.obrilor.sdk.callback.FunLoginCallback2() {

        @Override
        public void onLoginSuccess(final com.obrilor.sdk.account.FunLoginListener userInfo) {
            String message = "funUserName=" +
                    userInfo.getFunUserId()
                    + ", funUserType=" +
                    userInfo.getFunUserType()
                    + ", gameLoginId=" +
                    userInfo.getGameLoginId()
                    + ", gamePwd=" +
                    userInfo.getGameToken();
            funLoggedInFlag = true;
            //登录成功 需要向我们的服务器注册账号id
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submitFunLogin(userInfo.getGameLoginId(), userInfo.getGameToken(), userInfo.getFunUserId());
                    if (loginMode == 1) {
                        payFunTv();
                    } else if (loginMode == 2) {
                        return;
                    }
                }
            });
        }

        @Override
        public void onLoginFailure(int errorCode, String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initFunSdk();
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
    };

    //funTv支付接口
    private void payFunTv() {
        // With no account info nothing happens; otherwise one item is ordered with the fixed
        // "serverId" and "serverName" values.
        obriLorUser = obriLorSdk.getAccountInfo();
        if (obriLorUser != null) {
            // 已登录用户， 直接执行支付无需用户交互。
            com.obrilor.sdk.api.Account order = new com.obrilor.sdk.api.Account(obriLorUser.getAccountName(), orderCode,
                    "1", orderPrice, productName, productId, 1, "serverId", "serverName");
            obriLorSdk.pay(order, obriLorPayCallback);
        }
    }

    /**
     * 轮询查询funTv订单的结果
     */
    public void startFunTvOrderPolling() {
        // Shares orderQueryTimer with startOrderPolling, queries by packageName and orderCode
        // every 2000 ms from now, and posts code 13.
        if (orderQueryTimer != null) {
            orderQueryTimer.cancel();
        }
        orderQueryTimer = new Timer();
        orderQueryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String pollingResponse = PaymentApi.queryFunOrder(packageName, orderCode);
                handler.sendMessage(handler.obtainMessage(13, pollingResponse));
            }
        }, 0, 2000);
    }

    /**
     * "0000" confirms the payment to the SDK, stops polling and reports success; "10001" means
     * still pending and polling continues; "10002" reports failure, and onBackPressed then cancels
     * the timer and closes the screen unless the QR panel is visible.
     */
    public void handleFunQueryResult(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("result")) {
                    String result = jsonObject.getString("result");
                    if ("0000".equals(result)) {
                        Log.i("TAG", "支付成功");
                        obriLorSdk.notifyPayResult(true);
                        if (orderQueryTimer != null) {
                            orderQueryTimer.cancel();
                            orderQueryTimer = null;
                        }
                        onPaySuccess2(1);
                    } else if ("10001".equals(result)) {
                        Log.i("TAG", "未支付（待支付，支付中）");
                    } else if ("10002".equals(result)) {
                        obriLorSdk.notifyPayResult(false);
                        onPayFailure(0);
                        onBackPressed();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 登陆乐视TV账号
     */
    public void loginLeTv() {
        // Payment starts only from the success callback; a failed login shows a toast and no
        // failure view.
        LeIntermodalSdk.getInstance().login(PaymentOneQR_V2_Activity.this, new LeLoginCallback() {
            @Override
            public void onLeLoginSuccess(UserInfo userInfo) {
                Log.i("TAG", "letvLogin:---登录成功");
                payLeTv();
            }

            @Override
            public void onLeLoginFailure(int i, String s) {
                Toast.makeText(PaymentOneQR_V2_Activity.this,
                        "登录失败" + i + "/" + s, Toast.LENGTH_SHORT).show();
                Log.i("TAG", "letvLogin:---登录失败：" + i + "/" + s);
            }
        });
    }

    /**
     * 处理活动的结果
     */
    private void handleActivityResponse(String response, Integer code) {
        // Result "0000" parses the activity and shows the prize view; any other result or an empty
        // response shows the success view, and a missing "result" key throws, so no view is shown.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                Log.i("TAG", "活动:" + response);
                if ("0000".equals(jsonObject.getString("result"))) {
                    ottAd = JsonUtil.fromJson(jsonObject.optString("activity"), OttAd.class);
                    showActivityView(code);
                } else {
                    showPaySucceedView(code);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showPaySucceedView(code);
        }
    }

    //联系服务将支付成功的信息发送出去
    private void onPaySuccess2(final Integer code) {
        // The payment log is sent in the background, then products with a deadline of at least 365
        // also fetch the prize activity; "365" leads to the activity lookup, while "180" shows the
        // success view at once. setPriceResVo must already be loaded, and the deadline must be an
        // integer string.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PaymentApi.submitPayLog(logsId, channelType, apkType, "1", sessionId);
            }
        }).start();
        if (setPriceResVo.getResult().size() > defaultIndex) {
            if (setPriceResVo.getResult().get(defaultIndex).getApk() != null &&
                    Integer.parseInt(setPriceResVo.getResult().get(defaultIndex).getApk().getDeadline()) >= 365) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String response = PaymentApi.getActivityInfo(channelType, apkType);
                        handler.obtainMessage(10, code, 0, response).sendToTarget();
                    }
                }).start();
            } else {
                showPaySucceedView(code);
            }
        } else {
            showPaySucceedView(code);
        }
    }

    /**
     * 订单支付成功后 走的处理逻辑
     *
     * @param code
     */
    private void navigateAfterPay(Integer code) {
        // Reached through code 12 after the phone number is submitted; a stored "bind" flag
        // returns code to the caller, otherwise the register screen opens with the session from
        // paymentManager.
        if ((Boolean) PreferenceHelper.get(this, "bind", false)) {
            setResult(code);
            onBackPressed();
        } else {
            Intent intent = new Intent(this, UserRegisterActivity2.class);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", paymentManager.getAuthority());
            startActivity(intent);
            finish();
        }
    }

    /**
     * 购买成功后显示的活动界面
     *
     * @param code
     */
    private void showActivityView(final Integer code) {
        // ViewStub.setVisibility acts on the inflated layout once a stub has been inflated, which
        // is how the body, success and fail layouts are hidden here; the prize stub is inflated
        // only the first time.
        if (failViewStub != null) {
            failViewStub.setVisibility(View.GONE);
        }
        if (successViewStub != null) {
            successViewStub.setVisibility(View.GONE);
        }
        if (bodyViewStub != null) {
            bodyViewStub.setVisibility(View.GONE);
        }
        if (activityViewStub == null) {
            activityViewStub = (ViewStub) findViewById(R.id.payment_v2_viewstub_activity);
            activityViewStub.inflate();
        }
        String uCode = (String) PreferenceHelper.get(this, "uCode", "");
        // Asks the server for the prize QR code; the answer arrives as code 11 and is shown by
        // showEditQrCode.
        submitActivityRequest(ottAd.getId(), uCode, "act");
        ImageView background = (ImageView) findViewById(R.id.iv_pay_activity_bg);
        phoneEditText = (EditText) findViewById(R.id.et_pay_activity_phone);
        confirmImageView = (ImageView) findViewById(R.id.iv_pay_activity_true);
        giveUpImageView = (ImageView) findViewById(R.id.iv_pay_activity_false);
        String bg_picture = ottAd.getBg_picture();
        loadImage(background, bg_picture);
        phoneEditText.setOnKeyListener(new BackKeyListener());
        confirmImageView.setOnKeyListener(new BackKeyListener());
        giveUpImageView.setOnKeyListener(new BackKeyListener());
        phoneEditText.requestFocus();
        confirmImageView.setOnFocusChangeListener(new PaymentOneQR_V2_Activity.FocusScaleListener());
        giveUpImageView.setOnFocusChangeListener(new PaymentOneQR_V2_Activity.FocusScaleListener());
        confirmImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number must be exactly 11 characters, so a 10- or 12-character entry only
                // shows a toast.
                if (TextUtils.isEmpty(phoneEditText.getText().toString()) ||
                        phoneEditText.getText().toString().length() != 11) {
                    Toast.makeText(PaymentOneQR_V2_Activity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtils.showConfirmDialog(PaymentOneQR_V2_Activity.this, "",
                            "确认领奖号码为 ：" + phoneEditText.getText().toString() + " ?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface,
                                                    int i) {
                                    submitPhoneNumber(code);
                                }
                            });
                }
            }
        });
        giveUpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showConfirmDialog(PaymentOneQR_V2_Activity.this,
                        "注意", "选择放弃将不再拥有领取机会，确定放弃吗？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                // Giving up returns code to the caller without submitting a
                                // number.
                                setResult(code);
                                onBackPressed();
                            }
                        });
            }
        });
    }

    /**
     * 提交领奖号码
     *
     * @param code
     */
    private void submitPhoneNumber(final Integer code) {
        // Reads the phone field from the background thread, stores the number under "phoneNumber"
        // so later success views show the saved-number layout, and posts code 12.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String submitResponse = PaymentApi.submitPhoneNumber(ottAd.getId(),
                        phoneEditText.getText().toString(), sessionId);
                PreferenceHelper.put(PaymentOneQR_V2_Activity.this,
                        "phoneNumber", phoneEditText.getText().toString());
                handler.obtainMessage(12, code, 0, submitResponse).sendToTarget();
            }
        }).start();
    }

    /**
     * Scales around the view's centre and keeps the end scale; arguments 1, 1.2f and 100 grow the
     * view by 20 percent in 100 ms and hold it there.
     */
    public static Animation createScaleAnimation(float fromScale, float toScale, int duration) {
        ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Grows a button to 1.2 times its size on focus and shrinks it back on blur, both over 100 ms.
     */
    private class FocusScaleListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                view.startAnimation(createScaleAnimation(1, 1.2f, 100));
            } else {
                view.startAnimation(createScaleAnimation(1.2f, 1, 100));
            }
        }
    }

    /**
     * 向服务器发送活动的相关信息
     *
     * @param activityCode 活动代码
     * @param userCode     用户代码
     * @param submit_type  提交类型
     */
    private void submitActivityRequest(final String activityCode, final String userCode, final String submit_type) {
        // Sent with the fixed submit type "act" from showActivityView and page 0; the response is
        // posted as code 11.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = PaymentApi.getActivityQrCode(activityCode, userCode, submit_type, 0, paymentManager.getAuthority());
                handler.obtainMessage(11, response).sendToTarget();
            }
        }).start();
    }

    /**
     * 显示支付成功的界面
     *
     * @param code
     */
    private void showPaySucceedView(final Integer code) {
        // actionLeftImageView and hintImageView are shared with onPayFailure, so after this call
        // they point at the success layout's views.
        if (bodyViewStub != null) {
            bodyViewStub.setVisibility(View.GONE);
        }
        if (failViewStub != null) {
            failViewStub.setVisibility(View.GONE);
        }
        if (successViewStub == null) {
            successViewStub = (ViewStub) findViewById(R.id.payment_v2_viewstub_successd);
            successViewStub.inflate();
        }
        successViewStub.setVisibility(View.VISIBLE);

        actionLeftImageView
                = (ImageView) findViewById(R.id.iv_payment_activity_pay_succeed_register);
        loginButtonImageView = (ImageView) findViewById(R.id.iv_payment_activity_pay_succeed_login);
        hintImageView = (ImageView) findViewById(R.id.iv_payment_activity_pay_succeed_hint);
        hintTextView2 = (TextView) findViewById(R.id.tv_payment_activity_pay_succeed_hint2);
        successLayout = (LinearLayout) findViewById(R.id.ll_payment_success_activity_layout);
        successTextImageView = (ImageView) findViewById(R.id.iv_xxtb_order_success_text);
        //对xxtbkt系列产品调整按钮位置
        if ("xxtbkt".equals(apkType) || "v4_xxtbkt_bsd".equals(apkType) || "v4_xxtbkt_rjb".equals(apkType) || "v4_xxtbkt_sjb".equals(apkType)) {
            Glide.with(this)
                    .load("http://static.example/upload/pics/ott_v2/pay/v3/xx_tb/xxtbkt_order_bg.jpg")
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(backgroundImageView);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_781),
                    (int) getResources().getDimension(R.dimen.h_175));
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.w_470),
                    (int) getResources().getDimension(R.dimen.h_240), 0, 0);
            hintImageView.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins((int) this.getResources().getDimension(R.dimen.w_210), 0, 0, 0);
            layoutParams1.addRule(RelativeLayout.BELOW, R.id.iv_payment_activity_pay_succeed_hint);
            successLayout.setLayoutParams(layoutParams1);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_294),
                    (int) getResources().getDimension(R.dimen.h_95));
            layoutParams2.setMargins((int) getResources().getDimension(R.dimen.w_300),
                    (int) getResources().getDimension(R.dimen.h_20), 0, 0);
            actionLeftImageView.setLayoutParams(layoutParams2);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_294),
                    (int) getResources().getDimension(R.dimen.h_95));
            layoutParams3.setMargins(0, (int) getResources().getDimension(R.dimen.h_20), (int) getResources().getDimension(R.dimen.w_70), 0);
            loginButtonImageView.setLayoutParams(layoutParams3);
        }

        //根据是否已保存领奖手机号决定页面布局
        String phoneNumber = (String) PreferenceHelper.get(this, "phoneNumber", "");

        // Without a saved prize phone number, the register and login buttons are shown with focus;
        // with one, only the success text image is shown.
        if (TextUtils.isEmpty(phoneNumber)) {
            successLayout.setVisibility(View.VISIBLE);
            hintTextView2.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_28));
            actionLeftImageView.setImageResource(R.drawable.user_register_button);
            loginButtonImageView.setImageResource(R.drawable.user_login_button);
            actionLeftImageView.setOnFocusChangeListener(new PaymentOneQR_V2_Activity.FocusScaleListener());
            loginButtonImageView.setOnFocusChangeListener(new PaymentOneQR_V2_Activity.FocusScaleListener());
            actionLeftImageView.requestFocus();
        } else {
            successLayout.setVisibility(View.GONE);
            hintTextView2.setVisibility(View.GONE);
            successTextImageView.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load("http://static.example/upload/pics/ott_v2/pay/v3/xx_tb/xxtb_order_success_text.png")
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(successTextImageView);
        }
        hintImageView.setImageResource(R.drawable.payment_succeed);

        // Both buttons open their screen with the current session, return code to the caller, then
        // run onBackPressed; their listeners are set even when the button layout is hidden.
        actionLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaymentOneQR_V2_Activity.this,
                        UserRegisterActivity2.class);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", sessionId);
                startActivity(intent);
                setResult(code);
                onBackPressed();
            }
        });
        loginButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaymentOneQR_V2_Activity.this,
                        UserLoginActivity2.class);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", sessionId);
                startActivity(intent);
                setResult(code);
                onBackPressed();
            }
        });
    }

    /**
     * 显示支付失败的界面
     *
     * @param code
     */
    private void onPayFailure(final Integer code) {
        // The fail stub is inflated and made visible only on the first call; later calls rebind
        // the shared button fields and reset their images and listeners.
        if (bodyViewStub != null) {
            bodyViewStub.setVisibility(View.GONE);
        }
        if (failViewStub == null) {
            failViewStub = (ViewStub) findViewById(R.id.payment_v2_viewstub_fail);
            failViewStub.inflate();
            failViewStub.setVisibility(View.VISIBLE);
        }

        actionLeftImageView = (ImageView) findViewById(R.id.iv_payment_activity_pay_fail_back);
        overPaymentImageView = (ImageView) findViewById(R.id.iv_payment_activity_pay_over_payment);
        hintImageView = (ImageView) findViewById(R.id.iv_payment_activity_pay_fail_hint);
        failTextImageView = (ImageView) findViewById(R.id.iv_xxtb_order_fail_text);
        failLayout = (LinearLayout) findViewById(R.id.ll_payment_fail_activity_layout);

        actionLeftImageView.setImageResource(R.drawable.out_payment);
        overPaymentImageView.setImageResource(R.drawable.over_payment);
        hintImageView.setImageResource(R.drawable.payment_fail);
        overPaymentImageView.setOnFocusChangeListener(new PaymentOneQR_V2_Activity.FocusScaleListener());
        actionLeftImageView.setOnFocusChangeListener(new PaymentOneQR_V2_Activity.FocusScaleListener());
        overPaymentImageView.requestFocus();
        //对xxtbkt系列产品调整按钮位置
        if ("xxtbkt".equals(apkType) || "v4_xxtbkt_bsd".equals(apkType) || "v4_xxtbkt_rjb".equals(apkType) || "v4_xxtbkt_sjb".equals(apkType)) {
            Glide.with(this)
                    .load("http://static.example/upload/pics/ott_v2/pay/v3/xx_tb/xxtbkt_order_bg.jpg")
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(backgroundImageView);
            failTextImageView.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load("http://static.example/upload/pics/ott_v2/pay/v3/xx_tb/xxtb_order_fail_text.png")
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(failTextImageView);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_781),
                    (int) getResources().getDimension(R.dimen.h_175));
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.w_470),
                    (int) getResources().getDimension(R.dimen.h_240), 0, 0);
            hintImageView.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins((int) this.getResources().getDimension(R.dimen.w_210), 0, 0,
                    (int) this.getResources().getDimension(R.dimen.h_120));
            layoutParams1.addRule(RelativeLayout.BELOW, R.id.iv_payment_activity_pay_fail_hint);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            failLayout.setLayoutParams(layoutParams1);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_173),
                    (int) getResources().getDimension(R.dimen.h_52));
            layoutParams2.setMargins((int) getResources().getDimension(R.dimen.w_480), 0, 0, 0);
            layoutParams2.gravity = Gravity.CENTER_VERTICAL;
            overPaymentImageView.setLayoutParams(layoutParams2);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_173),
                    (int) getResources().getDimension(R.dimen.h_62));
            layoutParams3.setMargins(0, 0, 0, 0);
            layoutParams3.gravity = Gravity.CENTER_VERTICAL;
            actionLeftImageView.setLayoutParams(layoutParams3);
        }
        // The retry button asks for a fresh server order for the channels whose test is listed
        // here, which returns as code 22 and then dispatches; all other channels re-run
        // dispatchPayChannel with the current order.
        overPaymentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("YunOS".equals(channelType) || "WangSuTV".equals(channelType) || channelType.contains("XiaoMi")) {
                    requestProductRetry(productId);
                } else {
                    dispatchPayChannel();
                }
            }
        });
        // The back button returns code to the caller and then closes through onBackPressed.
        actionLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(code);
                onBackPressed();
            }
        });
    }

    /**
     * Back works in two steps: a visible QR panel is hidden and polling stops while the screen
     * stays open; otherwise it sets result -1000, stops polling, broadcasts
     * "payment_activity_back" and closes.
     */
    @Override
    public void onBackPressed() {
        if (qrContainerLayout.getVisibility() == View.VISIBLE) {

            qrContainerLayout.setVisibility(View.GONE);
            if (orderQueryTimer != null) {
                orderQueryTimer.cancel();
                orderQueryTimer = null;
            }
        } else {
            setResult(-1000);
            if (orderQueryTimer != null) {
                orderQueryTimer.cancel();
                orderQueryTimer = null;
            }
            sendBroadcast(new Intent("payment_activity_back"));
            finish();
            super.onBackPressed();
        }
    }


    /**
     * Every result is forwarded to the LeTV SDK first when that channel is active, and then
     * checked against this activity's own two request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (TextUtils.equals("LeTV", channelType)) {
            LeIntermodalSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // With RESULT_OK, data is expected to carry a "back" extra; 1 means paid, and any other
        // value is passed on to onPayFailure.
        if (requestCode == requestCodeDalsaRiaPay
                && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            int result = bundle.getInt("back");
            if (result == 1) {//支付成功

                // Only the xxtbkt product on "DalsaRia_2", with a card code and the selected id
                // "v2_set_apk_1_1", also redeems the card code.
                if ("xxtbkt".equals(apkType) && "DalsaRia_2".equals(channelType)) {
                    if (!TextUtils.isEmpty(cardCode) && "v2_set_apk_1_1".equals(setPriceResVo.getResult().get(defaultIndex).getApk().getId())) {
                        //进行兑换码兑换
                        redeemCardCode();
                    }
                }
                onPaySuccess2(result);
            } else {
                onPayFailure(result);
            }
        } else if (requestCode == requestCodeCashPay && data != null) {
            String payResult = data.getStringExtra("payCashResult");
            if (!TextUtils.isEmpty(payResult)) {
                try {
                    JSONObject resultJObject = new JSONObject(payResult);
                    if (resultJObject.has("code")) {
                        // "N000000" starts server polling, so the server's order status decides
                        // success; any other code, or no code, shows the failure view, and an
                        // empty result does nothing.
                        if (resultJObject.getString("code").equals("N000000")) {
                            startOrderPolling(orderId);//以服务器订单状态为准
                        } else {
                            onPayFailure(0);
                        }
                    } else {
                        onPayFailure(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 使用兑换码进行兑换
     */
    public void redeemCardCode() {
        // The redeem result is posted as code 200, which handler only logs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String paymentResponse = PaymentApi.exchangeCardCode(cardCode, null, paymentManager.getAuthority());
                handler.obtainMessage(200, paymentResponse).sendToTarget();
            }
        }).start();
    }

    /**
     * Restarts the polling that onPause stopped, but only when no timer runs, an order exists and
     * the QR panel is still visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (orderQueryTimer == null && orderId != null && qrContainerLayout != null
                && qrContainerLayout.getVisibility() == View.VISIBLE) {
            startOrderPolling(orderId);
        }
    }

    /**
     * Stops polling while another activity, such as a launched pay screen, is in front; onResume
     * restarts it when the conditions hold.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (orderQueryTimer != null) {
            orderQueryTimer.cancel();
            orderQueryTimer = null;
        }
    }

    /**
     * Stops polling and, for the Lenovo channel, unregisters the pay callback; handler messages
     * that still arrive are dropped by its isDestroyed check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orderQueryTimer != null) {
            orderQueryTimer.cancel();
            orderQueryTimer = null;
        }
        if ("LenovoSTV".equals(channelType) && lenovoPayment != null) {
            lenovoPayment.unRegisterPayCallBack();
        }
    }
}
