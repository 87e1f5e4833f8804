package com.priritro.payment.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.obrilor.sdk.api.callback.PayStatusCallback;
import com.obrilor.sdk.account.AccountInfo;
import com.letv.tvos.intermodal.LeIntermodalSdk;
import com.letv.tvos.intermodal.login.listener.LeLoginCallback;
import com.letv.tvos.intermodal.login.model.UserInfo;
import com.letv.tvos.intermodal.pay.listener.LePayListener;
import com.priritro.payment.R;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.sdk.api.ApiClient;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.payment.pojo.DoMyTokenVo;
import com.priritro.payment.pojo.OttAd;
import com.priritro.payment.pojo.SetPriceApk;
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
 * Touch events on the package-selection layout come to onTouch through View.OnTouchListener; the
 * second interface is implemented by bs, ej and ek further down, and this activity is passed as
 * its callback in payWithBestv.
 */
public class PaymentOneQRActivity extends BaseActivity implements View.OnTouchListener,
        com.lanvezo.ott.pay.apppay.a_2.a {
    /**
     * Request codes given to startActivityForResult and compared in onActivityResult, where the
     * Integer is unboxed for the int comparison: 1000 for the DalsaRiaPayActivity flows and 1001
     * for the cash-pay intent.
     */
    private static final Integer REQUEST_DALSARIA = 1000;
    private static final Integer REQUEST_CASH_PAY = 1001;

    /**
     * Set only by payWithBestv and stays null if building it throws; a null value keeps bestv
     * polling from starting, and handleAppPayNotify calls h on it once a poll reports success.
     */
    private d payManager;
    private ImageView backgroundImage;
    private LinearLayout packageSelectLayout;
    private ImageView currentApkImage, nextApkImage;
    private RelativeLayout qrLayout;//二维码布局
    private ImageView englishQrImage;//二维码图片
    private TextView englishQrAmountText, englishQrYuanText, englishQrMoneyText;
    private TextView englishQrNameText, englishQrMethodText;

    /**
     * Launch parameters read in onCreate; privilege becomes "" when the extra is empty, and the
     * two order methods clear it again for every product id except v2_set_apk_1_1.
     */
    private String apkType = "", channelType = "", entityId, privilege = "", cardCode = "";

    private String gradeId = "";
    private String jSessionId = "";
    private String orderFrom, packageName;

    /**
     * Parsed from the "days" string extra with Integer.valueOf, so the launching Intent must carry
     * a numeric value or onCreate throws NumberFormatException.
     */
    private Integer days = new Integer(0);
    private int width;
    private int screenHeight;
    /**
     * currentIndex indexes setPriceResVo.getResult(); subIndex indexes the sub-package list of the
     * last result entry when that entry has one; number is the first selection taken from the
     * Intent.
     */
    private int currentIndex = 0;
    private int subIndex = 0;
    private int number = 0;
    /**
     * mHandler only runs pollRunnable for bestv; mStartTime marks when that polling began so
     * handleAppPayNotify can stop after two minutes, and payDone stops the rescheduling once
     * payment is confirmed.
     */
    private Handler mHandler = new Handler();
    private long mStartTime = 0;
    private boolean payDone = false;
    private boolean bestvFlag = true;
    /**
     * RELEASE (1) is the mode argument passed to WsPaySdk.getInstance().init in
     * handleOrderResponse.
     */
    private int RELEASE = 1;
    private int DEBUG = 0;
    /**
     * funLoggedIn follows the initFunLogin callbacks, funCallbackDone turns true after a
     * successful login callback and lets handleOrderResponse go straight to startObrilorOrder, and
     * funFlag is the value given to setDebug.
     */
    private boolean openPaymentFlag = false;
    private boolean funLoggedIn = false;
    private boolean funCallbackDone = false;
    private boolean funFlag = false;

    private ViewStub channelViewStub, qrViewStub, successViewStub, failViewStub, activityViewStub;
    private ImageView qrImage, qrHintImage, qrImage2, spareImage;
    private ImageView paySucceedImage, successImage, registerOrBackImage, loginButtonImage;
    private ImageView payHintImage, overPaymentImage, falseButtonImage, trueButtonImage;

    private String appId, huanwangAppPayKey, huanwangNotifyUrl;
    private String notifyUrl, appCode;
    private String shafaNotifyUrl, appKey, yunosNotifyUrl;
    private String username;
    private String orderId, orderPrice, orderCode, productId, productName, logsId;

    private TextView succeedHintText, spareText;
    private LinearLayout successLayout, serviceLayout;
    private RadioButton serviceRadio;
    private TextView serviceText;
    private EditText phoneEditText;
    private View bottomView;
    private HuanPayView huanPayView;

    /**
     * One Timer shared by startOrderPolling (every 5 s) and startStatusPolling (every 2 s). Each
     * stop path calls cancel and then sets the field to null, because a cancelled java.util.Timer
     * throws IllegalStateException on schedule, and the null lets the next poll create a fresh
     * Timer.
     */
    private Timer pollTimer;

    private String payParamP, payParamQ, payParamR;
    private HashMap<String, Object> payParams;
    private DoMyTokenVo doMyToken;
    private SetPriceResVo setPriceResVo;

    /**
     * Replaced in onCreate by the isShowService extra, which defaults to false. continueHintLayout
     * stays null until showContinueHint runs; its visibility then changes back-key handling, key
     * navigation and the focus zoom factor.
     */
    private boolean showService=true;
    private RelativeLayout continueHintLayout;
    private boolean unusedFlag = false;

    /**
     * Filled from the "activity" field of a "0000" activity reply; showActivityPage and
     * submitRewardPhone read its id.
     */
    private OttAd ottAd;


    /**
     * Reads the launch extras, inflates the panel for the payment mode, and starts the price-list
     * request whose reply arrives as message 1. The click listener set at the end does nothing
     * until that reply has been parsed into setPriceResVo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_one_qr);
        width = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        // channelType must be non-null: initViews and most later branches call contains or equals
        // on it.
        apkType = getIntent().getStringExtra("apkType");
        channelType = getIntent().getStringExtra("channelType");
        jSessionId = getIntent().getStringExtra("JSESSIONID");
        number = getIntent().getIntExtra("number", 0);
        packageName = getIntent().getStringExtra("packageName");
        days = Integer.valueOf(getIntent().getStringExtra("days"));
        orderFrom = getIntent().getStringExtra("orderFrom");
        entityId = getIntent().getStringExtra("entityId");
        cardCode = getIntent().getStringExtra("cardCode");
        privilege = getIntent().getStringExtra("privilege");
        if (TextUtils.isEmpty(privilege)) {
            privilege = "";
        }
        openPaymentFlag = getIntent().getBooleanExtra("isOpenPayment", false);
        gradeId = getIntent().getStringExtra("gradeId");

        // An empty gradeId resets the first selection to the first package.
        if (TextUtils.equals("", gradeId)) {
            number = 0;
        }

        // Must run after apkType and channelType are read, since it picks the ViewStub from them,
        // and before the next lines, which use nextApkImage that it assigns.
        initViews();
        if (channelType.contains("")) {
            // Both tests check days > 31, so a duration from 32 to 365 days (for example 90)
            // starts on index 1 and hides the next-package preview.
            if (days > 31 && 31 < days && days <= 365) {
                number = 1;
                nextApkImage.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals("", channelType)) {
        }
        // currentIndex starts at number so that applySetPriceResult, currentApk and key navigation
        // all begin from the same package.
        currentIndex = number;

        //客服电话
        showService=getIntent().getBooleanExtra("isShowService",false);
        // The service views are only looked up when the extra asks for them; otherwise
        // serviceLayout, serviceRadio and serviceText stay null.
        if (showService){
            serviceLayout= (LinearLayout) findViewById(R.id.riv_payment_activity_service_lLayout);
            serviceRadio= (RadioButton) findViewById(R.id.riv_payment_activity_service_rb);
            serviceText= (TextView) findViewById(R.id.riv_payment_activity_service_tv);
            serviceLayout.setVisibility(View.VISIBLE);
            serviceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        serviceRadio.setChecked(false);
                    }
                    serviceRadio.setChecked(true);
                }
            });
            serviceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplication(),"serviceTV",Toast.LENGTH_LONG).show();
                }
            });
        }

        // Starts the account SDK early; its callback sets funLoggedIn, which payWithObrilor and
        // reportFunUser check later.
        if ("".equals(channelType)) {
            if (!funLoggedIn) {
                initFunLogin();
            }
        }

        // start load data
        new Thread(runnable).start();

        // Tapping the current package starts the user-info check in loadDicAndQr, which leads to
        // the repeat-purchase dialog or straight to an order; before the price list has loaded the
        // tap is ignored.
        currentApkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setPriceResVo != null) {
                    loadDicAndQr();
                }
            }
        });
    }

    /**
     * Receives each worker thread's reply on the main thread, keyed by msg.what, and casts msg.obj
     * to the JSON string that thread posted.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the activity is destroyed are dropped, so they never touch
            // released views.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                // Price list from runnable; parsing and showing the first package happen in
                // applySetPriceResult.
                case 1:
                    String result1 = (String) msg.obj;
                    Log.i("TAG", "msg:" + msg.obj);
                    applySetPriceResult(result1);
                    break;

                // Order reply from requestOrderForProduct; flag 1 makes handleOrderResponse start
                // the matching pay channels after storing the order.
                case 2: {//请求订单
                    String orderResult = (String) msg.obj;
                    handleOrderResponse(orderResult, 1);
                    break;
                }

                case 3: {//获得token
                    String result = (String) msg.obj;
                    onTokenResponse(result);
                    break;
                }

                case 5: {
                    break;
                }

                case 6: {//支付二维码
                    String qrResult = (String) msg.obj;
                    showQrPayPage(qrResult);
                    break;
                }

                // RESULT "0" counts as success; any other RESULT shows RESULT and MESSAGE in a
                // toast and opens the fail page. A missing key throws JSONException, which is only
                // printed, so the page stays as it is.
                case 7: {
                    String response = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(response);
                        String RESULT = object.getString("RESULT");
                        String MESSAGE = object.getString("MESSAGE");
                        String TIMESTAMP = object.getString("TIMESTAMP");
                        Log.d("robin", "orderObj return:" + RESULT + "-" + MESSAGE + "-" + TIMESTAMP);
                        if (TextUtils.equals("0", RESULT)) {
                            onPaymentSuccess(1);
                        } else {
                            Toast.makeText(getApplication(), RESULT + "----" + MESSAGE, Toast.LENGTH_LONG).show();
                            showFailPage(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                // arg1 carries the result code given to onPaymentSuccess, which is passed on to
                // the activity or success page and later used with setResult.
                case 10: {//活动信息
                    String adResult = (String) msg.obj;
                    handleAdResponse(adResult, msg.arg1);
                    break;
                }

                case 11: {//活动二维码
                    String activityQrResult = (String) msg.obj;
                    showActivityQr(activityQrResult);
                    break;
                }

                // Reply to submitRewardPhone; arg1 is again the payment result code.
                case 12:
                    handleBindAndFinish(msg.arg1);
                    break;

                case 13: {
                    String statusResult = (String) msg.obj;
                    handleStatusResult(statusResult);
                    break;
                }

                // Order reply from requestRetryOrder, the fail page's retry path; it goes through
                // the same handling as message 2, including starting the pay channels again.
                case 22: {//重新下单
                    String orderResult = (String) msg.obj;
                    handleOrderResponse(orderResult, 1);
                    break;
                }

                // The card-code exchange reply is only logged; the payment has already been
                // reported through onPaymentSuccess by then.
                case 200://当贝活动，使用兑换码
                    Log.i("TAG", "当贝活动，使用兑换码返回："+msg.obj);
                    break;

                // One tick of the QR order poll started by startOrderPolling.
                case 10000: {
                    String pollResult10000 = (String) msg.obj;
                    handlePollResult(pollResult10000);
                    break;
                }

                // One bestv poll from pollRunnable; handleAppPayNotify decides whether to poll
                // again.
                case 15000: {
                    String apkNotify = (String) msg.obj;
                    handleAppPayNotify(apkNotify);
                    break;
                }

                // User-info reply from loadDicAndQr; setData decides between the repeat-purchase
                // dialog and a direct order.
                case 202: {
                    String result = (String) msg.obj;
                    setData(result);
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Runs on a plain Thread. The version code string must parse as an int, or Integer.parseInt
     * throws on this thread and message 1 is never posted, leaving the page without packages.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String channel = DeviceUtil.getVersionCode(PaymentOneQRActivity.this);
            String resultDisplay = PaymentApi.getSetPriceList(apkType, channelType, gradeId, "",
                    Integer.valueOf(Integer.parseInt(channel)));
            Message msg = handler.obtainMessage(1, resultDisplay);
            handler.sendMessage(msg);
        }
    };

    /**
     * Parses the price list and shows the package at number; any exception, such as a bad index or
     * malformed JSON, is printed and leaves the views partly updated.
     */
    private void applySetPriceResult(String result) {
        // An empty reply or the literal text "null" leaves setPriceResVo null, which keeps the
        // click, key and touch handlers inert.
        if (TextUtils.isEmpty(result) || TextUtils.equals("null", result)) {
            return;
        }
        try {
            setPriceResVo = JsonUtil.fromJson(result, SetPriceResVo.class);
            SetPriceApk setPriceApk;
            //最后一项带子套餐列表时
            if ((number >= setPriceResVo.getResult().size() - 1) && setPriceResVo.getResult().get(setPriceResVo.getResult().size() - 1).getLists() != null) {
                // When number reaches the last entry and that entry has a sub-list, the package is
                // taken from the sub-list at number minus the last index; for example, with 3
                // entries and number 3, sub-list item 1 is used. The QR image and hint are then
                // moved to the w_365/w_84 and w_420/w_440 margins, but only if the QR panel was
                // inflated.
                setPriceApk = setPriceResVo.getResult().
                        get(setPriceResVo.getResult().size() - 1).getLists().get(number - (setPriceResVo.getResult().size() - 1));
                if (qrViewStub != null) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(qrImage.getLayoutParams());
                    lp.setMargins((int) getResources().getDimension(R.dimen.w_365), (int) getResources().getDimension(R.dimen.w_84), 0, 0);
                    qrImage.setLayoutParams(lp);
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(qrHintImage.getLayoutParams());
                    lp2.setMargins((int) getResources().getDimension(R.dimen.w_420), (int) getResources().getDimension(R.dimen.w_440), 0, 0);
                    qrHintImage.setLayoutParams(lp2);
                }
            } else {
                // Otherwise the entry's own apk is used, so an entry with only a sub-list must not
                // sit at an index reached here.
                setPriceApk = setPriceResVo.getResult().get(number).getApk();
            }
            // Offset into the sub-list, never below 0: with 3 entries, currentIndex 1 gives 1 - 2
            // = -1, which becomes 0, and currentIndex 4 gives 2.
            subIndex = (currentIndex - (setPriceResVo.getResult().size() - 1)) > 0 ? (currentIndex - (setPriceResVo.getResult().size() - 1)) : 0;
            // The chosen package's entity picture fills the background, resized to the screen
            // size.
            Glide.with(this).load(setPriceApk.getEntity_picture())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .override(width, screenHeight)
                    .into(backgroundImage);

            showApkProductInfo(setPriceApk);
            // For one channel value the big picture goes through the inherited loadImage; for the
            // rest Glide loads it at half the screen size.
            if ("".equals(channelType)) {
                loadImage(currentApkImage, setPriceApk.getSetprice_apk_big_prcture());
            } else {
                Glide.with(this).load(setPriceApk.getSetprice_apk_big_prcture())
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .override(width / 2, screenHeight / 2)
                        .into(currentApkImage);
            }

            // With two or more entries, the preview shows entry 1 when number is 0 and entry 0
            // otherwise.
            if (setPriceResVo.getResult().size() > 1) {
                Integer nextIndex = number == 0 ? 1 : 0;
                if (setPriceResVo.getResult().get(nextIndex).getApk() != null) {
                    Glide.with(this).load(setPriceResVo.getResult().get(nextIndex).getApk().getSetprice_apk_small_prcture())
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(nextApkImage);
                } else if (setPriceResVo.getResult().get(nextIndex).getLists() != null) {
                    // When the preview entry has no apk but does have a sub-list, the first item
                    // of the last entry's sub-list is shown instead.
                    Glide.with(this).load(setPriceResVo.getResult().
                            get(setPriceResVo.getResult().size() - 1).getLists().get(0).getSetprice_apk_small_prcture())
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(nextApkImage);
                }
            }

            if (channelType.contains("")) {
                openPaymentFlag = false;
                if (days > 365) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "bind" preference decides the exit: if set, the result code goes back to the caller
     * through onBackPressed; if not, UserRegisterActivity2 is opened with the session from
     * paymentManager.getAuthority() and this activity finishes.
     */
    private void handleBindAndFinish(Integer result) {
        if ((Boolean) PreferenceHelper.get(PaymentOneQRActivity.this, "bind", false)) {
            setResult(result);
            onBackPressed();
        } else {
            Intent i = new Intent(PaymentOneQRActivity.this, UserRegisterActivity2.class);
            i.putExtra("apkType", apkType);
            i.putExtra("channelType", channelType);
            i.putExtra("JSESSIONID", paymentManager.getAuthority());
            startActivity(i);
            finish();
        }
    }

    /**
     * Of the package fields, only productName is stored. Every payment call sends it as the
     * product name, so each selection change must pass through here to keep it matching the shown
     * package.
     */
    private void showApkProductInfo(SetPriceApk apk) {
        String coin = apk.getCoin();
        String deadline = apk.getDeadline();//期限
        productName = apk.getSetprice_apk_name();
    }

    //当前套餐：最后一项带子套餐列表时为所选的子套餐
    private SetPriceApk currentApk() {
        // Uses the same rule as applySetPriceResult: at or past the last index, and with a
        // sub-list present, the item at subIndex is returned. With 3 entries, currentIndex 2 and
        // subIndex 1, this is getResult().get(2).getLists().get(1). setPriceResVo must already be
        // loaded.
        int last = setPriceResVo.getResult().size() - 1;
        if (currentIndex >= last && setPriceResVo.getResult().get(last).getLists() != null) {
            return setPriceResVo.getResult().get(last).getLists().get(subIndex);
        }
        return setPriceResVo.getResult().get(currentIndex).getApk();
    }

    /**
     * 更换套餐生成订单
     * @param productId   productId
     */
    private void requestOrderForProduct(final String productId) {
        // The privilege value only goes with product v2_set_apk_1_1; it is cleared on the calling
        // thread before the worker starts, so the request reads the cleared value.
        if (!"v2_set_apk_1_1".equals(productId)) {
            privilege = "";
        }
        // Creates the order off the main thread and posts the reply as message 2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.createOrder(productId, apkType,
                        channelType, orderFrom, privilege, entityId, jSessionId);

                Message msg = handler.obtainMessage(2, result);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Stores a successful order and prepares the payment path for the current channel. flag 1 then
     * calls startPayChannels, which needs the fields stored here.
     */
    private void handleOrderResponse(String str, int flag) {
        // An empty or "null" reply does nothing, so the user stays on the package page without an
        // error.
        if (TextUtils.isEmpty(str) || TextUtils.equals("null", str)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(str);
            // A reply with an "unlogined" key means the session is not signed in; the login dialog
            // opens and no order fields are stored.
            if (jsonObject.has("unlogined")) {
                DialogUtils.showLoginDialog(getApplication(),"",true);
            } else if (TextUtils.equals("0000", jsonObject.getString("code"))) {
                // getString throws when a key is absent, and the JSONException skips everything
                // below, including startPayChannels; the reply must carry all five of these keys.
                orderId = jsonObject.getString("orderId");
                orderPrice = jsonObject.getString("orderPrice");
                orderCode = jsonObject.getString("orderCode");
                productId = jsonObject.getString("productId");
                logsId = jsonObject.getString("logsID");
                // Each branch reads only what its own payment call needs: shafa_notify_url for
                // payWithIxveVio, yunos_notify_url and app credentials for payWithAppPaySdk, a
                // token request for the cash-pay flow, appId for payWithXiaomi, appPayKey and a
                // notify URL for payWithHuanWang, appcode for payWithTvPay, and appkey for
                // WsPaySdk.
                if (channelType.contains("ShaFa")) {
                    shafaNotifyUrl = jsonObject.getString("shafa_notify_url");
                } else if (TextUtils.equals("", channelType)) {
                    yunosNotifyUrl = jsonObject.getString("yunos_notify_url");
                    initAlipay(jsonObject.getString("appKey"), jsonObject.getString("appSecret"));
                } else if (channelType.contains("")) {
                    // orderId is passed in the parameter named orderCode, so the token request
                    // uses the server's order id.
                    payByChannelOrder(orderId, packageName);
                } else if (!channelType.contains("") && !"pashanhu".equals(channelType)
                        && !"".equals(channelType) && !"NewTV".equals(channelType)) {
                    if (channelType.contains("")) {
                        appId = jsonObject.getString("appId");
                    } else if (TextUtils.equals("HuanWang", channelType)) {
                        huanwangAppPayKey = jsonObject.getString("appPayKey");
                        huanwangNotifyUrl = jsonObject.getString("huanwang_notify_url");
                    } else if (!TextUtils.equals("", channelType)) {
                        if (TextUtils.equals("", channelType)) {
                            // After an earlier successful login callback, the order goes straight
                            // to the SDK; otherwise payWithObrilor logs in first, and its callback
                            // places the order.
                            if (funCallbackDone) {
                                startObrilorOrder();
                            } else {
                                payWithObrilor();
                            }
                        } else if (!channelType.contains("") && !TextUtils.equals("bestv", channelType)) {
                            if (TextUtils.equals("", channelType)) {
                                appCode = jsonObject.getString("appcode");
                                notifyUrl = jsonObject.getString("");
                            } else if (TextUtils.equals("", channelType)) {
                                appKey = jsonObject.getString("appkey");
                                // WsPaySdk is initialised here, before startPayChannels runs
                                // loginWsPay, which depends on it.
                                WsPaySdk.getInstance().init(this, RELEASE, this.appKey);
                            }
                        }
                    }
                } else {
                    //二维码支付
                    showDialog();
                    // QR path: the progress dialog opened just before is dismissed in
                    // showQrPayPage. Polling starts at once rather than after the image arrives,
                    // and both calls use orderId.
                    requestQrCode(orderId);
                    startOrderPolling(orderId);
                }
                // Both callers pass 1, so every successful order also starts the channel payment
                // flows.
                if(flag==1){
                    startPayChannels();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as requestOrderForProduct, including the privilege rule, but posted as message
     * 22; the fail page's retry uses it for some channels.
     */
    private void requestRetryOrder(final String productId) {
        if (!"v2_set_apk_1_1".equals(productId)) {
            privilege = "";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.createOrder(productId, apkType, channelType,
                        orderFrom, privilege, entityId, jSessionId);
                Message msg = handler.obtainMessage(22, result);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * A "0000" result parses the activity into ottAd and shows the activity page; any other
     * result, or an empty reply, shows the success page. A malformed reply is only printed,
     * leaving the current page in place.
     */
    private void handleAdResponse(String result, Integer res) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                Log.i("TAG", ""+result);
                if ("0000".equals(jsonObject.getString("result"))) {
                    ottAd = JsonUtil.fromJson(jsonObject.optString("activity"), OttAd.class);
                    showActivityPage(res);
                } else {
                    showSuccessPage(res);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showSuccessPage(res);
        }
    }

    /**
     * Reports a completed payment and chooses the next page; resultCode travels on to setResult on
     * whichever page the user leaves from.
     */
    private void onPaymentSuccess(final Integer resultCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The payment log is sent in the background; its reply is not read, so a failed
                // submit does not change the flow.
                PaymentApi.submitPayLog(logsId,
                        channelType, apkType, "1", jSessionId);//提交日志
            }
        }).start();

        //判断是否是打开活动页
        if (setPriceResVo.getResult().size() > currentIndex
                && setPriceResVo.getResult().get(currentIndex).getApk() != null
                && Integer.parseInt(setPriceResVo.getResult().get(currentIndex).getApk().getDeadline()) >= 365) {
            // The activity page is only offered when the current entry has its own apk with a
            // deadline of at least 365: "365" fetches activity info as message 10, while "30" or a
            // sub-list entry goes straight to the success page. The deadline must be numeric, or
            // Integer.parseInt throws.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String adJson = PaymentApi.getActivityInfo(channelType, apkType);
                    Message msg = handler.obtainMessage(10, resultCode, 0, adJson);
                    msg.sendToTarget();
                }
            }).start();
        } else {//直接进入成功页
            showSuccessPage(resultCode);
        }
    }

    /**
     * Sends the phone number for the reward activity and posts message 12 with resultCode in arg1.
     * handleBindAndFinish then decides between returning and opening registration.
     */
    private void submitRewardPhone(final Integer resultCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonObject = PaymentApi.submitPhoneNumber(ottAd.getId(), phoneEditText.getText().toString()
                        , jSessionId);
                // Saving the number makes showSuccessPage hide its register and login prompt
                // later.
                PreferenceHelper.put(PaymentOneQRActivity.this, "phoneNumber", phoneEditText.getText().toString());
                Message msg = handler.obtainMessage(12, resultCode, 0, jsonObject);
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * 初始化视图函数
     */
    private void initViews() {
        // Looks up the views shared by every mode, then inflates exactly one of the two payment
        // panels based on channelType.
        backgroundImage = (ImageView) findViewById(R.id.ll_payment_activity_iv_bg);
        packageSelectLayout = (LinearLayout) findViewById(R.id.ll_payment_activity_xuanze_package);
        paySucceedImage = (ImageView) findViewById(R.id.iv_imageview_pay_succeed_hint);
        bottomView = findViewById(R.id.bottom_view);
        paySucceedImage.setVisibility(View.GONE);
        packageSelectLayout.setOnTouchListener(this);

        //加载不同支付对应的panel
        //二维码支付
        if (channelType.contains("") || "pashanhu".equals(channelType) || "".equals(channelType)
                || "NewTV".equals(channelType)) {
            // QR mode: qrImage and qrImage2 resolve to the same id and so to the same view; all
            // three QR views start hidden.
            qrViewStub = (ViewStub) findViewById(R.id.vsViewstubErWeiMa);
            qrViewStub.inflate();//显示
            qrImage = (ImageView) findViewById(R.id.iv_payment_activity_payment_oneQR_IV);
            qrHintImage = (ImageView) findViewById(R.id.iv_payment_erweima_hint);
            qrImage2 = (ImageView) findViewById(R.id.iv_payment_activity_payment_oneQR_IV);
            qrImage.setVisibility(View.GONE);
            qrHintImage.setVisibility(View.GONE);
            qrImage2.setVisibility(View.GONE);
        }
        //渠道支付
        else {
            // Channel mode: qrViewStub, qrImage and qrHintImage stay null, which is why the margin
            // code elsewhere checks qrViewStub first.
            channelViewStub = (ViewStub) findViewById(R.id.vsViewstubQuDao);
            channelViewStub.inflate();

            successImage = (ImageView) findViewById(R.id.iv_success_image);
            if ("".equals(apkType) || "".equals(apkType)
                    || "".equals(apkType) || "".equals(apkType)) {
                successImage.setVisibility(View.GONE);
            }
        }

        //套餐类型主界面
        currentApkImage = (ImageView) findViewById(R.id.riv_payment_activity_current_image);//当前
        nextApkImage = (ImageView) findViewById(R.id.riv_payment_activity_next_image);
        //二维码支付页面
        qrLayout = (RelativeLayout) findViewById(R.id.payment_qr_rl);
        englishQrImage = (ImageView) findViewById(R.id.payment_english_qr_iv);//二维码图片

        englishQrAmountText = (TextView) findViewById(R.id.tv_payment_english_qr_amount);
        englishQrMoneyText = (TextView) findViewById(R.id.payment_english_qr_money);
        englishQrYuanText = (TextView) findViewById(R.id.tv_payment_english_qr_yuan);

        englishQrNameText = (TextView) findViewById(R.id.payment_english_qr_name);
        englishQrMethodText = (TextView) findViewById(R.id.tv_payment_english_qr_method);

        // All five QR-page labels get one size, computed by activityHelper from the w_24
        // dimension.
        englishQrAmountText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        englishQrMoneyText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        englishQrYuanText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        englishQrNameText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
        englishQrMethodText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_24));
    }

    /**
     * 显示活动界面
     *
     * @param res int
     */
    private void showActivityPage(final Integer res) {
        // 设置其他view的可见性
        if (failViewStub != null) {
            // setVisibility on an inflated ViewStub is forwarded by the framework to the inflated
            // layout, so these calls hide pages inflated earlier; stubs never inflated stay null
            // and are skipped.
            failViewStub.setVisibility(View.GONE);
        }
        if (successViewStub != null) {
            successViewStub.setVisibility(View.GONE);
        }
        if (qrViewStub != null) {
            qrViewStub.setVisibility(View.GONE);
        }
        if (channelViewStub != null) {
            channelViewStub.setVisibility(View.GONE);
        }

        bottomView.setVisibility(View.GONE);
        paySucceedImage.setVisibility(View.GONE);

        // ViewStub.inflate works only once, because the stub removes itself from its parent; the
        // null check keeps a second activity page from inflating it again.
        if (activityViewStub == null) {
            activityViewStub = (ViewStub) findViewById(R.id.vsViewstubActivity);
            activityViewStub.inflate();//显示
        }

        // The activity QR request uses the saved "uCode" preference, or "" when none is saved.
        String uCode = (String) PreferenceHelper.get(PaymentOneQRActivity.this, "uCode", "");
        requestActivityQr(ottAd.getId(), uCode, "act");

        ImageView activityBackgroundImageView = (ImageView) findViewById(R.id.iv_pay_activity_bg);
        phoneEditText = (EditText) findViewById(R.id.et_pay_activity_phone);
        trueButtonImage = (ImageView) findViewById(R.id.iv_pay_activity_true);
        falseButtonImage = (ImageView) findViewById(R.id.iv_pay_activity_false);

        String bg_picture = ottAd.getBg_picture();

        Glide.with(this).load(bg_picture)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .override(width, screenHeight)
                .into(activityBackgroundImageView);

        //屏蔽返回键
        phoneEditText.setOnKeyListener(new BackKeyListener());
        // Back presses are consumed on the phone field and both buttons, so the user has to
        // confirm or decline the reward rather than leave the page.
        trueButtonImage.setOnKeyListener(new BackKeyListener());
        falseButtonImage.setOnKeyListener(new BackKeyListener());

        phoneEditText.requestFocus();
        trueButtonImage.setOnFocusChangeListener(new FocusScaleListener());
        falseButtonImage.setOnFocusChangeListener(new FocusScaleListener());

        // Confirming asks for a second confirmation and then calls submitRewardPhone with the
        // payment result code.
        trueButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness and a length of exactly 11 characters are checked, so a
                // 10-character entry is rejected with a toast.
                if (TextUtils.isEmpty(phoneEditText.getText().toString()) || phoneEditText.getText().toString().length() != 11) {
                    Toast.makeText(PaymentOneQRActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                DialogUtils.showConfirmDialog(PaymentOneQRActivity.this, "", "确认领奖号码为 ："+phoneEditText.getText().toString() + " ?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitRewardPhone(res);
                    }
                });
            }
        });

        // Declining, once confirmed, returns res to the caller and leaves through onBackPressed.
        falseButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmDialog(PaymentOneQRActivity.this, "", "选择放弃将不再拥有领取机会，确定放弃吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(res);
                        onBackPressed();
                    }
                });
            }
        });
    }

    /**
     * Requests the activity QR with 0 as the fourth argument and the session from
     * paymentManager.getAuthority(), then posts the reply as message 11.
     */
    private void requestActivityQr(final String activityId, final String uCode, final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.getActivityQrCode(activityId, uCode, name,
                        Integer.valueOf(0), paymentManager.getAuthority());
                handler.obtainMessage(11, result).sendToTarget();
            }
        }).start();
    }

    /**
     * On code "0000" the image at oneqr_code_url goes into the activity page's QR view; any other
     * reply leaves that view empty.
     */
    private void showActivityQr(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                if ("0000".equals(object.optString("code"))) {
                    loadImage((ImageView) findViewById(R.id.iv_imageview_edit_qr), object.optString("oneqr_code_url"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 支付成功后显示成功界面
     *
     * @param res int
     */
    private void showSuccessPage(final Integer res) {
        // 设置其他view的可见性
        if (failViewStub != null) {
            // Hides the QR, channel and fail panels; a panel that was never inflated is still null
            // and is skipped.
            failViewStub.setVisibility(View.GONE);
        }
        if (qrViewStub != null) {
            qrViewStub.setVisibility(View.GONE);
        }
        if (channelViewStub != null) {
            channelViewStub.setVisibility(View.GONE);
        }
        // The success stub is inflated once and then made visible again on later calls, since an
        // earlier activity page may have hidden it.
        if (successViewStub == null) {
            successViewStub = (ViewStub) findViewById(R.id.vsViewstubSuccessd);
            successViewStub.inflate();//显示
        }
        successViewStub.setVisibility(View.VISIBLE);
        paySucceedImage.setVisibility(View.VISIBLE);

        // registerOrBackImage is shared with the fail page, which points it at its own back
        // button, so it is looked up again here before listeners are attached.
        registerOrBackImage = (ImageView) findViewById(R.id.iv_payment_activity_pay_succeed_register);
        loginButtonImage = (ImageView) findViewById(R.id.iv_payment_activity_pay_succeed_login);

        payHintImage = (ImageView) findViewById(R.id.iv_payment_activity_pay_succeed_hint);
        succeedHintText = (TextView) findViewById(R.id.tv_payment_activity_pay_succeed_hint2);
        successLayout = (LinearLayout) findViewById(R.id.ll_payment_success_activity_layout);

        // An empty "phoneNumber" preference means no number was given on the activity page; in
        // that case the register and login prompt shows and takes focus. Otherwise the prompt is
        // hidden.
        String phoneNumber = (String) PreferenceHelper.get(PaymentOneQRActivity.this, "phoneNumber", "");
        if (!channelType.contains("")) {
            if (TextUtils.isEmpty(phoneNumber)) {
                successLayout.setVisibility(View.VISIBLE);

                succeedHintText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_28));
                registerOrBackImage.setImageResource(R.drawable.user_register_button);
                loginButtonImage.setImageResource(R.drawable.user_login_button);

                registerOrBackImage.setOnFocusChangeListener(new FocusScaleListener());
                loginButtonImage.setOnFocusChangeListener(new FocusScaleListener());
                registerOrBackImage.requestFocus();
            } else {
                successLayout.setVisibility(View.GONE);
            }
        }

        payHintImage.setImageResource(R.drawable.payment_succeed);

        // Both buttons open their screen with the current session, set res as the result, and
        // leave through onBackPressed.
        registerOrBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PaymentOneQRActivity.this, UserRegisterActivity2.class);
                i.putExtra("apkType", apkType);
                i.putExtra("channelType", channelType);
                i.putExtra("JSESSIONID", jSessionId);
                startActivity(i);
                setResult(res);
                onBackPressed();
            }
        });

        loginButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PaymentOneQRActivity.this, UserLoginActivity2.class);
                i.putExtra("apkType", apkType);
                i.putExtra("channelType", channelType);
                i.putExtra("JSESSIONID", jSessionId);
                startActivity(i);
                setResult(res);
                onBackPressed();
            }
        });
    }

    /**
     * 显示支付失败界面
     *
     * @param res int
     */
    private void showFailPage(final Integer res) {
        // Hides the payment panels and shows the fail page, which offers a retry of the same
        // package or a way back to the caller.
        if (qrViewStub != null) {
            qrViewStub.setVisibility(View.GONE);
        }
        if (channelViewStub != null) {
            channelViewStub.setVisibility(View.GONE);
        }
        // Inflated and made visible only on the first call; later calls reuse the same views.
        if (failViewStub == null) {
            failViewStub = (ViewStub) findViewById(R.id.vsViewstubFail);
            failViewStub.inflate();//显示
            failViewStub.setVisibility(View.VISIBLE);
        }

        paySucceedImage.setVisibility(View.GONE);
        registerOrBackImage = (ImageView) findViewById(R.id.iv_payment_activity_pay_fail_back);
        overPaymentImage = (ImageView) findViewById(R.id.iv_payment_activity_pay_over_payment);
        payHintImage = (ImageView) findViewById(R.id.iv_payment_activity_pay_fail_hint);

        registerOrBackImage.setImageResource(R.drawable.out_payment);
        overPaymentImage.setImageResource(R.drawable.over_payment);
        // The fail hint is loaded through Glide as a bitmap from a drawable resource id.
        Glide.with(this).load(Integer.valueOf(R.drawable.payment_fail)).asBitmap().into(payHintImage);

        // The retry button takes focus first, so pressing OK retries right away.
        overPaymentImage.setOnFocusChangeListener(new FocusScaleListener());
        registerOrBackImage.setOnFocusChangeListener(new FocusScaleListener());
        overPaymentImage.requestFocus();

        overPaymentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the package that currentApk now returns, either through
                // requestRetryOrder (message 22) or requestOrderForProduct (message 2). Both
                // replies reach handleOrderResponse with flag 1, which starts the payment flow
                // again.
                if ("".equals(channelType) || "".equals(channelType) || channelType.contains("")) {
                    requestRetryOrder(currentApk().getId());
                } else {
                    requestOrderForProduct(currentApk().getId());
                }
            }
        });
        // Leaving returns res and goes through onBackPressed, which also stops any running poll.
        registerOrBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(res);
                onBackPressed();
            }
        });
    }

    /**
     * Scales both axes from v1 to v2 around the view's centre; fillAfter keeps the end scale, so a
     * focused button stays enlarged. For example, 1f to 1.5f over 100 ms grows a 100 px button to
     * 150 px.
     */
    public static Animation createScaleAnimation(float v1, float v2, int duration) {
        ScaleAnimation animation = new ScaleAnimation(v1, v2, v1, v2,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Zooms a button on focus and back on blur: 1.2 while the repeat-purchase dialog is visible,
     * 1.5 otherwise. Gain and loss read the dialog state separately, so both must see the same
     * state for the button to return to 1.
     */
    private class FocusScaleListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if ((continueHintLayout != null) && (continueHintLayout.getVisibility() == View.VISIBLE)) {//弹窗button获取焦点
                    v.startAnimation(createScaleAnimation(1f, 1.2f, 100));
                } else {//主界面button获取焦点
                    v.startAnimation(createScaleAnimation(1f, 1.5f, 100));
                }
            } else {
                if ((continueHintLayout != null) && (continueHintLayout.getVisibility() == View.VISIBLE)) {//弹窗button失去焦点
                    v.startAnimation(createScaleAnimation(1.2f, 1f, 100));
                } else {//主界面button失去焦点
                    v.startAnimation(createScaleAnimation(1.5f, 1f, 100));
                }
            }
        }
    }

    /**
     * Consumes the back key on the view it is attached to, so the activity's onKeyDown never
     * receives it there; every other key passes on.
     */
    private class BackKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Handles keys in a fixed order: sub-package up/down first, then back, then left/right package
     * switching unless the repeat-purchase dialog is open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // OK and Enter are consumed here and never reach the up/down or navigation steps.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;//阻断键盘确定键
        }

        // Runs before the back check, so up and down always switch sub-packages, even when the key
        // then falls through to super.
        onKeyPageSwitch(keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // On the HuanWang channel, while its pay view is visible, back goes to the page's
                // onKeyBack script instead of leaving; in every other case onBackPressed runs.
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

        // While the repeat-purchase dialog is visible, left and right move focus inside it instead
        // of changing the package.
        if ((continueHintLayout != null) && (continueHintLayout.getVisibility() == View.VISIBLE)) {// 正在显示确认对话框,不切换套餐
            return super.onKeyDown(keyCode, event);
        }
        // 键盘切换
        onKeyNavigate(keyCode);
        // Navigation has already run above; super still receives the key.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves the selection one package left or right with wrap-around, then redraws through
     * showItemAt.
     */
    public void onKeyNavigate(Integer keyCode) {
        try {
            // A key press clears openPaymentFlag.
            openPaymentFlag = false;
            if (setPriceResVo.getResult() == null || setPriceResVo.getResult().size() <= 0) {
                return;
            }
            // A single package leaves nothing to switch to.
            int size = setPriceResVo.getResult().size();
            if (size == 1) {
                return;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Adding size keeps the index non-negative before showItemAt applies the modulo:
                // with 3 packages, index 0 becomes -1 + 3 = 2, and 2 % 3 stays 2.
                currentIndex--;
                currentIndex += size;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                currentIndex++;
            } else {
                return;
            }
            // Right only increments; showItemAt wraps it, so 2 + 1 = 3 becomes 0 with 3 packages.
            showItemAt(size);
        } catch (NullPointerException e) {
            // A key press before the price list loads throws NullPointerException on
            // setPriceResVo; it is caught here and shown as a "no data yet" toast.
            e.printStackTrace();
            Toast.makeText(this, "该页面暂时没有数据，请稍后重试!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by onTouchEvent and onTouch; each stores the x position where its gesture began and
     * ended.
     */
    private float touchDownX;// 手势X按下的位置
    private float touchUpX;// 手势X放开的位置
    /**
     * Swipe handling for touches the views do not consume: moving right by more than 50 px selects
     * the next package, and moving left by more than 50 px selects the previous one. It always
     * returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int size = 0;
        try {
            if (setPriceResVo.getResult() == null || setPriceResVo.getResult().size() <= 0) {
                return false;//暂无数据
            }
            size = setPriceResVo.getResult().size();
            if (size == 1) {
                return false;//一个套餐
            }

            // Before the price list loads, the getResult call throws NullPointerException, which
            // the catch below turns into a toast.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchDownX = event.getX();// 记录ACTION_DOWN按下时的位置
                    break;
                }
                case MotionEvent.ACTION_UP: {// 手指抬起时
                    touchUpX = event.getX();
                    // For example, down at 100 and up at 180 is +80 px, which selects the next
                    // package; up at 130 is only +30 and leaves the index unchanged.
                    if ((touchUpX - touchDownX) > 50) {// 向右滑动
                        currentIndex++;
                    } else if ((touchDownX - touchUpX) > 50) {// 向左滑动
                        currentIndex--;
                        currentIndex += size;
                    }
                    // Runs for every lift, including moves under 50 px, and then redraws the same
                    // package; ACTION_UP then falls into default, which only breaks.
                    showItemAt(size);
                }
                default:
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(this, "该页面暂时没有数据，请稍后重试!", Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * 触屏前后切换
     *
     * @param size :int
     */
    public void showItemAt(Integer size) {
        // Wraps currentIndex into range; callers keep it non-negative before this line, because %
        // keeps the sign in Java.
        currentIndex %= size;//套餐总数
        // The preview shows the package after the current one and wraps to 0 at the end: with 4
        // packages and index 3, the preview is package 0.
        if ((currentIndex + 1) >= size) {
            showNextApk(0);
        } else {
            showNextApk(currentIndex + 1);
        }
        // 动态设置当前item
        showCurrentApk(currentIndex);
    }

    /**
     * 开始请求支付渠道
     */
    public void startPayChannels() {
        //当贝支付
        if (TextUtils.equals("", channelType) || channelType.contains("")) {
            // The channel tests are separate ifs, not an else-if chain, so each test that matches
            // starts its own flow. Every flow reads the order fields that handleOrderResponse has
            // just stored.
            payWithDalsaRia();
        }
        // The notify URL this flow needs comes from handleOrderResponse.
        if (channelType.contains("ShaFa")) {
            payWithIxveVio();
        }
        if (TextUtils.equals("", channelType)) {
            payWithAppPaySdk();
        }
        //小米
        if (channelType.contains("") || TextUtils.equals("", channelType)) {
            payWithXiaomi();
        }
        //欢网
        if (TextUtils.equals("HuanWang", channelType)) {
            payWithHuanWang();
        }
        //当贝（DBAL）
        if (TextUtils.equals("", channelType)) {
            payWithDalsaRiaDbal();
        }
        //乐视
        if (channelType.contains("") ) {
            //登录乐视
            loginLeTv();
        }
        //百视通
        if (TextUtils.equals("bestv", channelType) && bestvFlag) {
            // bestvFlag is only set true at construction, so the bestv flow starts on every
            // successful order for that channel.
            payWithBestv();
        }
        if (TextUtils.equals("", channelType)) {
            payWithTvPay();
        }
        if (TextUtils.equals("", channelType)) {
            loginWsPay();
        }
    }

    //----------------------------当贝---------------------------------------------
    public void payWithDalsaRia() {
        // Launches DalsaRiaPayActivity with the order fields; the outcome comes back in
        // onActivityResult under REQUEST_DALSARIA, where its "back" extra is read.
        new Thread(new Runnable() { //在新线程中启动当贝支付
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(getApplication(), DalsaRiaPayActivity.class);//用于启动当贝支付的intent
                intent.putExtra("PID", productId);  //传入pid
                intent.putExtra("Pname", productName); //传入商品名称
                intent.putExtra("Pprice", orderPrice); //传入商品价格
                intent.putExtra("Pdesc", productName); //传入商品详情
                intent.putExtra("Pchannel", PaymentUtil.getPayChannel(channelType));
                intent.putExtra("order", orderCode);//传入唯一订单号
                intent.putExtra("extra", apkType);//传入extra
                // The result code 1000 ties this launch to the first branch of onActivityResult.
                startActivityForResult(intent, REQUEST_DALSARIA); //在onActivityResult中检测当贝支付的结果
            }
        }).start();
    }

    //----------------------------当贝（DBAL）---------------------------------------------
    public void payWithDalsaRiaDbal() {
        // Same launch as payWithDalsaRia, except that the channel extra is the fixed value "DBAL"
        // rather than the one from PaymentUtil.getPayChannel.
        new Thread(new Runnable() { //在新线程中启动当贝支付
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(getApplication(), DalsaRiaPayActivity.class);//用于启动当贝支付的intent
                intent.putExtra("PID", productId);  //传入pid
                intent.putExtra("Pname", productName); //传入商品名称
                intent.putExtra("Pprice", orderPrice); //传入商品价格
                intent.putExtra("Pdesc", productName); //传入商品详情
                intent.putExtra("Pchannel", "DBAL");
                intent.putExtra("order", orderCode);//传入唯一订单号
                intent.putExtra("extra", apkType);//传入extra
                startActivityForResult(intent, REQUEST_DALSARIA); //在onActivityResult中检测当贝支付的结果
            }
        }).start();
    }


    /**
     * Builds the order for the com.ixvevio.pay SDK and handles its result codes in the callback.
     */
    public void payWithIxveVio() {
        try {
            // The order's extra JSON carries orderCode and apkType; quantity is 1 and the price is
            // the whole order amount.
            com.ixvevio.pay.a_2 xmxPay = new com.ixvevio.pay.a_2();

            JSONObject tag = new JSONObject();
            tag.put("orderCode", orderCode);
            tag.put("apkType", apkType);

            xmxPay.setExtra(tag);
            xmxPay.setNotifyUrl(shafaNotifyUrl); //支付结果回调地址
            xmxPay.setName(productName);
            xmxPay.setQuantity(1);//设置数量 :1
            // orderPrice must be numeric: Double.valueOf throws NumberFormatException, which the
            // JSONException catch does not cover.
            xmxPay.setPrice(Double.valueOf(orderPrice));//设置总金额
            b_2.init(this);
            // Code 11 reports success with result code 11; codes 12, 2, -1 and 1 open the fail
            // page with 1; any other code leaves the page as it is.
            b_2.a(xmxPay, new b_2.a() {
                @Override
                public void a(int resultCode, com.ixvevio.pay.a_2 payInfo) {
                    switch (resultCode) {
                        case 12:
                            showFailPage(1);
                            break;
                        case 11:
                            //支付成功
                            onPaymentSuccess(11);
                            break;
                        case 2:
                            showFailPage(1);
                            break;
                        case -1:
                            showFailPage(1);
                            break;
                        case 1:
                            showFailPage(1);
                            break;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //----------------------------百视通---------------------------------------------
    public void payWithBestv() {
        // The price is sent in cents, rounded half up, so a product such as 1989.9999999999998
        // becomes 1990 rather than the 1989 an int cast would give.
        int price_tv = roundToInt(Double.valueOf(orderPrice) * 100);
        try {
            // The returned object is kept in payManager; an exception is only printed and leaves
            // it null, so no polling starts.
            payManager = com.lanvezo.ott.pay.apppay.a_2.aq(getApplicationContext()).
                    a(orderCode, String.valueOf(price_tv), productName, "", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (payManager != null) {
            // Clearing any pending poll first keeps repeated calls from running two poll chains.
            // The first poll runs 10 s after this call, and mStartTime starts the two-minute
            // window.
            mHandler.removeCallbacks(pollRunnable);
            mStartTime = System.currentTimeMillis();
            mHandler.postDelayed(pollRunnable, 10 * 1000);
        }
    }

    /**
     * 查询订单支付结果
     *
     * @param payJson String
     */
    private void handleAppPayNotify(String payJson) {
        // Reads one bestv poll reply and decides whether to finish or poll again.
        JSONObject o = null;
        try {
            if (payJson != null && !payJson.isEmpty()) {
                o = new JSONObject(payJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // result 1 means paid; an unparseable or empty reply leaves o null and counts as not paid.
        if (o != null && o.optInt("result") == 1) {//付款成功
            System.out.println("通知支付成功了");
            payDone = true;
            String pay_type = o.optString("pay_type");
            // pay_type is split at "_" and then at "#": for "x_W#T1", payWays is "W" and
            // outTradeNo is "T1". A value without both separators throws
            // ArrayIndexOutOfBoundsException.
            String payWaysText = pay_type.split("_")[1];
            String payWays = payWaysText.split("#")[0];
            String outTradeNo = payWaysText.split("#")[1];
            payManager.h(outTradeNo, orderCode, payWays);
            // Finishes right after reporting, without going through onPaymentSuccess or the
            // success page.
            finish();
        }
        //未支付成功且未超过2分钟时继续轮询
        if (!payDone && (System.currentTimeMillis() - mStartTime) < 1 * 60 * 2 * 1000) {
            // Polls again after 5 s until payment is confirmed or 120000 ms have passed since
            // mStartTime. A reply at 118 s schedules one more poll; one at 121 s only logs.
            mHandler.postDelayed(pollRunnable, 5 * 1000);
        } else {
            if (o != null && o.optInt("result") == 1) {
                System.out.println("");
            } else {
                System.out.println("订单2分钟可能未支付");
            }
        }
    }

    /**
     * Shows the received payJson in a long toast.
     */
    @Override
    public void bs(final String payJson) {
        Toast.makeText(PaymentOneQRActivity.this, "" + payJson, Toast.LENGTH_LONG).show();
    }

    /**
     * ej and ek are required by the interface and do nothing here.
     */
    @Override
    public void ej() {
    }

    @Override
    public void ek() {
    }

    /**
     * 使用兑换码
     */
    public void queryCardCode() {
        // Exchanges cardCode with a null second argument and posts the reply as message 200, which
        // is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.exchangeCardCode(cardCode, null, paymentManager.getAuthority());
                handler.obtainMessage(200, result).sendToTarget();
            }
        }).start();
    }

    /**
     * 获取支付token
     */
    public void payByChannelOrder(final String orderCode, final String packageName) {
        // Dots in the package name become underscores, so "com.example.app" is sent as
        // "com_example_app". The token reply is posted as message 3.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = PaymentApi.getDoMyToken(orderCode, apkType, packageName.replace(".", "_"));
                Message msg = handler.obtainMessage(3, result);
                handler.sendMessage(msg);
            }
        }).start();
    }

    public void onTokenResponse(String result) {
        if (!TextUtils.isEmpty(result)) {
            // An empty reply leaves doMyToken unchanged, so a token parsed earlier would be used
            // again.
            doMyToken = JsonUtil.fromJson(result, DoMyTokenVo.class);

        }
        // Launching depends only on doMyToken being non-null; with no token at all, nothing
        // happens and the page stays put.
        launchCashPay();
    }

    /**
     * 启动现金支付
     */
    public void launchCashPay() {

        if (doMyToken != null) {
            Intent mIntent = new Intent();
            // An implicit intent with the cash-pay action and the DEFAULT category; its result
            // comes back in onActivityResult under REQUEST_CASH_PAY as a payCashResult JSON extra.
            mIntent.setAction("com.hiveview.pay.cashpay");
            mIntent.addCategory("android.intent.category.DEFAULT");

            mIntent.putExtra("", doMyToken.getCashAmt());
            mIntent.putExtra("productName", doMyToken.getProductName());
            mIntent.putExtra("chargingName", doMyToken.getChargingName());
            mIntent.putExtra("chargingDuration", doMyToken.getChargingDuration());
            mIntent.putExtra("partnerId", doMyToken.getPartnerId());
            mIntent.putExtra("token", doMyToken.getToken());
            mIntent.putExtra("packageName", doMyToken.getPackageName());
            mIntent.putExtra("appendAttr", doMyToken.getAppendAttr());
            startActivityForResult(mIntent, REQUEST_CASH_PAY);
        }
    }

    public void initAlipay(String appKey, String appSecret) {
        // Logs what AppPaySDK.init returns; the credentials come from the order reply, and
        // startPayChannels only calls payWithAppPaySdk after this.
        Log.i("TAG", "alipay inIt:" + AppPaySDK.init(getApplication(), appKey, appSecret));
    }

    //apppay下单
    public void payWithAppPaySdk()
    {
        // The price in cents, with no grouping and at most 11 fraction digits, so 12.5 prints as
        // "1250" and a float result such as 114.99999999999999 rounds to "115".
        String amount = new DecimalFormat("###################.###########").format(Double.parseDouble(orderPrice) * 100);
        CreateOrderParams orderParams = new CreateOrderParams();
        orderParams.setBuyer("")
                .setOrderNo(orderCode)
                .setPrice(amount)
                .setProductId(productId)
                .setProductName(productName)
                .setCallbackUrl(yunosNotifyUrl);

        // Request and create failures open the fail page with 0. createOrderSuccess only logs; the
        // final outcome comes through orderPayStatus.
        AppPaySDK.getInstance().createOrder(orderParams, new CreateOrderCallBack() {
            @Override
            public void requestFailure(String errorMsg, Exception e) {
                Log.e("TAG", "request failure! errorMsg:" + errorMsg);
                showFailPage(0);
            }

            @Override
            public void createOrderFailed(BusinessError error) {
                Log.e("TAG", "create order failed! errorCode:" + error.errorCode + "errorMessage:" + error.errorMsg);
                showFailPage(0);
            }

            @Override
            public void createOrderSuccess(String orderId) {
                Log.e("TAG", "create order success! orderNo:" + orderId);
            }

            @Override
            public void orderPayStatus(OrderPayStatus orderPayStatus) {
                // PAID reports success; PAY_FAILED and WAITING_FOR_PAY both open the fail page;
                // any other status is ignored.
                if ("PAID".equals(orderPayStatus.orderStatus)) {
                    onPaymentSuccess(1);
                } else if ("PAY_FAILED".equals(orderPayStatus.orderStatus)||"WAITING_FOR_PAY".equals(orderPayStatus.orderStatus)) {
                    showFailPage(0);
                }
            }
        });
    }

    /**
     * Uses the com.xiaomi client obtained from hP with this activity.
     */
    public void payWithXiaomi() {
        com.xiaomi.a.b.a.d.b client =
                com.xiaomi.a.b.a.d.b.hP(this);
        // When Vx() is false, a toast says the TV or system version is unsupported, the fail page
        // opens with -1, and no order is sent.
        if (client.Vx()) {
            client.bP(false);
        } else {
            Toast.makeText(this, "电视/系统版本不支持,请升级系统", Toast.LENGTH_SHORT).show();
            showFailPage(-1);
            return;
        }
        // orderPrice must have at most two decimals: Long.parseLong rejects the cents string if it
        // still has a fraction, for example "999.9".
        Long price = Long.parseLong(new DecimalFormat("###################.###########").format(Double.parseDouble(orderPrice) * 100));
        String callbackUrl = productName + "：示例学堂";

        // appId comes from the order reply and must be numeric for Long.valueOf. The callback's a
        // method reports success with 1; onError passes the SDK error code to the fail page.
        client.b(Long.valueOf(appId), orderCode, productName, price, callbackUrl, apkType,
                new com.xiaomi.a.b.a.d.a() {
            @Override
            public void a(com.xiaomi.a.b.a.c.a payResult) {
                onPaymentSuccess(1);
            }

            @Override
            public void onError(int error, String message) {
                showFailPage(error);
            }
        });
    }

    /**
     * Shows the embedded HuanPayView and loads the payment page into it; while it is visible,
     * onKeyDown sends back presses to the page's script.
     */
    public void payWithHuanWang() {
        huanPayView = (HuanPayView) findViewById(R.id.huanwang_pay_view);
        huanPayView.setVisibility(View.VISIBLE);
        PayInfo payInfo = new PayInfo();
        payInfo.appSerialNo = orderCode;
        payInfo.appPayKey = huanwangAppPayKey;
        payInfo.productName = productName;
        payInfo.productCount = "1";
        // The price is in cents, formatted like payWithAppPaySdk, so "12.5" becomes "1250".
        payInfo.productPrice = new DecimalFormat("###################.###########").format(Double.parseDouble(orderPrice) * 100);
        payInfo.orderType = "";
        payInfo.noticeUrl = huanwangNotifyUrl;
        payInfo.signType = "";
        // validateType is chosen by apkType; when no branch matches, it stays at the PayInfo
        // default.
        if ("".equals(apkType)) {
            payInfo.validateType = "HUAN295";
        } else if ("".equals(apkType)) {
            payInfo.validateType = "HUAN294";
        } else if ("".equals(apkType)) {
            payInfo.validateType = "HUAN299";
        } else if ("".equals(apkType)) {
            payInfo.validateType = "HUAN296";
        } else if ("".equals(apkType)) {
            payInfo.validateType = "HUAN201";
        } else if ("".equals(apkType)) {
            payInfo.validateType = "HUAN297";
        } else if ("".equals(apkType)) {
            payInfo.validateType = "HUAN360";
        } else if ("".equals(apkType)) {
            payInfo.validateType = "HUAN373";
        } else if ("".equals(apkType)) {
            payInfo.validateType = "HUAN369";
        } else if ("".equals(apkType)) {
            payInfo.validateType = "HUAN298";
        }
        // The account id and validate parameter are the same value: "HUAN" followed by the device
        // id.
        payInfo.accountID = "HUAN" + PaymentUtil.getDeviceId(this);
        payInfo.validateParam = "HUAN" + PaymentUtil.getDeviceId(this);
        payInfo.termUnitNo = "";
        payInfo.termUnitParam = "";

        huanPayView.load(this, payInfo);
    }

    /**
     * 周期性查询订单状态
     */
    public void startOrderPolling(final String orderCode) {
        // Reuses the running Timer if one exists, so a second call adds a second task to it
        // instead of replacing the first.
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        // The first query runs at once, then every 5000 ms on the timer thread; each reply is
        // posted as message 10000.
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String result = PaymentApi.queryOrderStatus(orderCode, jSessionId);
                Message msg = handler.obtainMessage(10000, result);
                handler.sendMessage(msg);
            }
        }, 0, 5000);
    }

    /**
     * Checks one QR poll reply and finishes the QR payment when the order is paid.
     */
    public void handlePollResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                // A reply without "result" is skipped, and polling continues.
                if (!object.has("result")) {
                    return;
                }
                Log.e("result", result);
                // 1 means paid: the QR page hides, the poll stops, and onPaymentSuccess runs with
                // 1. Any other value keeps polling; a non-integer value throws JSONException,
                // which is caught and printed.
                if (object.getInt("result") == 1) {//支付成功为1
                    Log.i("TAG", "");
                    qrLayout.setVisibility(View.GONE);
                    if (pollTimer != null) {
                        pollTimer.cancel();
                        pollTimer = null;
                    }
                    onPaymentSuccess(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleDpadKey(int keyCode) {
        // Right moves one package forward with wrap-around and then redraws the preview and the
        // current package; a null or empty list, or a single package, returns first.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (setPriceResVo == null || setPriceResVo.getResult().size() <= 0) {
                return;
            }
            int size = setPriceResVo.getResult().size();
            if (size == 1) {
                return;
            }
            Log.i("TAG", "tostring:"+setPriceResVo.getResult().toString() );
            Log.i("TAG", "length:"+size);
            // With 3 packages, index 2 becomes 3 % 3 = 0.
            currentIndex++;
            currentIndex %= size;
            if ((currentIndex + 1) >= size) {
                showNextApk(0);
            } else {
                showNextApk(currentIndex + 1);
            }
            showCurrentApk(currentIndex);
        }

        // 左键
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && setPriceResVo != null) {
            int size = setPriceResVo.getResult().size();
            Log.i("TAG", "length:"+size);
            if (size == 1) {
                return;
            }
            // Left adds size before the modulo so the index never goes negative: with 3 packages,
            // 0 becomes -1 + 3 = 2.
            currentIndex--;
            currentIndex += size;
            currentIndex %= size;

            if ((currentIndex + 1) >= size) {
                showNextApk(0);
            } else {
                showNextApk(currentIndex + 1);
            }
            showCurrentApk(currentIndex);
        }
    }

    /**
     * Up and down cycle through the sub-packages of the last entry, and only while the selection
     * is on that entry.
     */
    private void onKeyPageSwitch(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (showService){
                Toast.makeText(getApplication(),"",Toast.LENGTH_LONG).show();
            }

            // Does nothing when the list is missing or empty, or when the last entry has no
            // sub-list.
            if (setPriceResVo == null || setPriceResVo.getResult() == null
                    || setPriceResVo.getResult().size() <= 0 || setPriceResVo.getResult().get(setPriceResVo.getResult().size() - 1).getLists() == null) {
                return;
            }
            // Up and down are ignored while a package before the last entry is selected.
            if (currentIndex < setPriceResVo.getResult().size() - 1) {
                return;
            }

            // subIndex changes before the single-entry check below, so a one-entry list still
            // moves it without redrawing.
            subIndex--;
            int size = setPriceResVo.getResult().size();
            if (size == 1) {
                return;
            }
            int subSize = setPriceResVo.getResult().get(setPriceResVo.getResult().size() - 1).getLists().size();
            // Adding subSize before the modulo wraps backwards: with 3 sub-packages, 0 - 1 = -1
            // becomes 2.
            subIndex = (subIndex + subSize) % subSize;
            subIndex = subIndex >= subSize ? 0 : subIndex;

            if ("".equals(channelType)) {
                loadImage(currentApkImage, setPriceResVo.getResult().get(size - 1).getLists().get(subIndex).getSetprice_apk_big_prcture());
            } else {
                Glide.with(this).load(setPriceResVo.getResult().get(size - 1).getLists().get(subIndex).getSetprice_apk_big_prcture())
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .override(width / 2, screenHeight / 2)
                        .into(currentApkImage);
            }
            showApkProductInfo(setPriceResVo.getResult().get(size - 1).getLists().get(subIndex));

        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (showService){
                Toast.makeText(getApplication(),"",Toast.LENGTH_LONG).show();
            }
            if (setPriceResVo == null || setPriceResVo.getResult() == null
                    || setPriceResVo.getResult().size() <= 0 || setPriceResVo.getResult().get(setPriceResVo.getResult().size() - 1).getLists() == null) {
                return;
            }

            if (currentIndex < setPriceResVo.getResult().size() - 1) {
                return;
            }

            // Down wraps forward: with 3 sub-packages, index 2 goes to 3 % 3 = 0.
            subIndex++;
            int size = setPriceResVo.getResult().size();
            if (size == 1) {
                return;
            }

            int subSize = setPriceResVo.getResult().get(setPriceResVo.getResult().size() - 1).getLists().size();
            // The modulo already keeps the result below subSize, so the next line leaves it
            // unchanged.
            subIndex = subIndex % subSize;
            subIndex = subIndex >= subSize ? 0 : subIndex;

            if ("".equals(channelType)) {
                loadImage(currentApkImage, setPriceResVo.getResult().get(size - 1).getLists().get(subIndex).getSetprice_apk_big_prcture());
            } else {
                Glide.with(this).load(setPriceResVo.getResult().get(size - 1).getLists().get(subIndex).getSetprice_apk_big_prcture())
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .override(width / 2, screenHeight / 2)
                        .into(currentApkImage);
            }
            showApkProductInfo(setPriceResVo.getResult().get(size - 1).getLists().get(subIndex));
        }
    }

    //显示当前套餐
    private void showCurrentApk(int index) {
        // An index in the sub-list region shows the first sub-package and resets subIndex to 0, so
        // the sub-list starts from its first item each time the user arrives there by left or
        // right.
        if (setPriceResVo.getResult().size() > 0 && setPriceResVo.getResult().get(setPriceResVo.getResult().size() - 1).getLists() != null &&
                index >= setPriceResVo.getResult().size() - 1) {

            if ("".equals(channelType)) {
                loadImage(currentApkImage, setPriceResVo.getResult().get(setPriceResVo.getResult().size() - 1).getLists().get(0).getSetprice_apk_big_prcture());
            } else {
                Glide.with(this).load(setPriceResVo.getResult().get(setPriceResVo.getResult().size() - 1).getLists().get(0).getSetprice_apk_big_prcture())
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .override(width / 2, screenHeight / 2)
                        .into(currentApkImage);
            }
            // The QR image and hint use the w_365/w_84 and w_420/w_440 margins for the sub-list
            // layout; this only happens when the QR panel exists, since qrImage is null in channel
            // mode.
            if (qrViewStub != null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(qrImage.getLayoutParams());
                lp.setMargins((int) getResources().getDimension(R.dimen.w_365), (int) getResources().getDimension(R.dimen.w_84), 0, 0);
                qrImage.setLayoutParams(lp);
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(qrHintImage.getLayoutParams());
                lp2.setMargins((int) getResources().getDimension(R.dimen.w_420), (int) getResources().getDimension(R.dimen.w_440), 0, 0);
                qrHintImage.setLayoutParams(lp2);
            }

            showApkProductInfo(setPriceResVo.getResult().get(setPriceResVo.getResult().size() - 1).getLists().get(0));
            subIndex = 0;
        } else {
            // Any other index shows its own apk and uses the w_150/w_86 and w_210/w_450 margins;
            // that entry must have an apk.
            if ("".equals(channelType)) {
                loadImage(currentApkImage, setPriceResVo.getResult().get(index).getApk().getSetprice_apk_big_prcture());
            } else {
                Glide.with(this).load(setPriceResVo.getResult().get(index).getApk().getSetprice_apk_big_prcture())
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .override(width / 2, screenHeight / 2)
                        .into(currentApkImage);
            }
            if (qrViewStub != null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(qrImage.getLayoutParams());
                lp.setMargins((int) getResources().getDimension(R.dimen.w_150), (int) getResources().getDimension(R.dimen.w_86), 0, 0);
                qrImage.setLayoutParams(lp);
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(qrHintImage.getLayoutParams());
                lp2.setMargins((int) getResources().getDimension(R.dimen.w_210), (int) getResources().getDimension(R.dimen.w_450), 0, 0);
                qrHintImage.setLayoutParams(lp2);
            }
            showApkProductInfo(setPriceResVo.getResult().get(index).getApk());
        }
    }

    //显示下一个套餐
    private void showNextApk(int index) {
        // The preview uses the small picture. An index in the sub-list region shows the first
        // sub-package and also resets subIndex; showItemAt calls this before showCurrentApk, so
        // both resets happen.
        if (setPriceResVo.getResult().size() > 0 && setPriceResVo.getResult().get(setPriceResVo.getResult().size() - 1).getLists() != null &&
                index >= setPriceResVo.getResult().size() - 1) {
            Glide.with(this).load(setPriceResVo.getResult().get(setPriceResVo.getResult().size() - 1).getLists().get(0).getSetprice_apk_small_prcture())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(nextApkImage);

            subIndex = 0;
        } else {
            Glide.with(this).load(setPriceResVo.getResult().get(index).getApk().getSetprice_apk_small_prcture())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(nextApkImage);
        }
    }

    /**
     * 请求支付二维码
     */
    public void requestQrCode(final String orderCode) {
        // Fetches the QR image data for the order and posts it as message 6.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String orderResult = PaymentApi.getQrCode(orderCode, apkType, channelType, jSessionId);
                Message msg = handler.obtainMessage(6, orderResult);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 显示二维码支付的界面
     */
    public void showQrPayPage(String data) {
        // The dialog opened in handleOrderResponse is dismissed even when the reply is empty.
        dismissDialog();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject objOut = new JSONObject(data);
                // With DiskCacheStrategy.NONE, the QR image is fetched again each time instead of
                // read from Glide's disk cache; a missing oneqr_code_url throws JSONException and
                // the QR layout stays hidden.
                Glide.with(this).load(objOut.getString("oneqr_code_url"))
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(englishQrImage);
                qrLayout.setVisibility(View.VISIBLE);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //--------风行登录支付---------
    private int funLoginMode;
    /**
     * funUserInfo holds the account the SDK returned most recently; funLoginManager is the
     * ConfigManager singleton set in initFunLogin. funLoginMode 1, set by payWithObrilor, makes
     * the login callback place the order.
     */
    private AccountInfo funUserInfo;
    private com.obrilor.sdk.account.ConfigManager funLoginManager;

    /**
     * 初始化
     */
    private void initFunLogin() {
        // Gets the account SDK singleton and initialises it with the funFlag debug value.
        funLoginManager = com.obrilor.sdk.account.ConfigManager.getInstance();// 获取funLoginManager实例
        funLoginManager.setDebug(funFlag);
        // onSuccess sets funLoggedIn; onFailure clears it and calls initFunLogin again on the UI
        // thread, with no retry limit or delay.
        funLoginManager.init(getApplicationContext(), new com.obrilor.sdk.callback.FunLoginCallback() {
            @Override
            public void onSuccess(String jPushId) {
                funLoggedIn = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String msg) {
                funLoggedIn = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initFunLogin();
                    }
                });
            }
        });
    }

    /**
     * Starts payment on the account SDK path: a known account is logged in first and the order
     * follows in funLoginListener, while a missing account goes straight to startObrilorOrder.
     */
    public void payWithObrilor() {
        if (funLoggedIn) {
            funUserInfo = funLoginManager.getAccountInfo();// 获取funUserInfo实例
            if (funUserInfo != null) {
                funLoginMode = 1;
                // Type 1 accounts log in with the stored account; others use the default login.
                // Both report back to funLoginListener.
                if (funUserInfo.getType() == 1) {
                    funLoginManager.loginWithAccount(funUserInfo, funLoginListener, true);
                } else {
                    funLoginManager.login(funLoginListener);
                }
            } else {
                startObrilorOrder();
            }
        } else {
            // Before init has succeeded, only init is retried; this call places no order, and a
            // later order reply has to call in again.
            initFunLogin();
        }
    }

    /**
     * Receives login results from the account SDK.
     */
    private com.obrilor.sdk.callback.FunLoginCallback2 funLoginListener = new com.obrilor.sdk.callback.FunLoginCallback2() {
        @Override
        public void onLoginSuccess(final com.obrilor.sdk.account.FunLoginListener funLoginListener) {
            String userInfo = "" + funLoginListener.getFunUserId() + ", funUserType=" + funLoginListener.getFunUserType() + ", gameLoginId=" + funLoginListener.getGameLoginId() + "" + funLoginListener.getGameToken();
            // Set before the UI work, so an order reply handled afterwards goes straight to
            // startObrilorOrder.
            funCallbackDone = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The arguments are game login id, game token and fun user id, and
                    // reportFunUser passes them to saveFunLogin in that order. The order is placed
                    // only after a login started by payWithObrilor.
                    reportFunUser(funLoginListener.getGameLoginId(), funLoginListener.getGameToken(), funLoginListener.getFunUserId());
                    if (funLoginMode == 1) {
                        startObrilorOrder();
                    }
                }
            });
        }

        // A failed login re-runs initFunLogin on the UI thread.
        @Override
        public void onLoginFailure(int errdCode, String msg) {
            Log.i("PaymentOneQRActivity", "funLogin(), onFailure, errdCode = " + errdCode);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initFunLogin();//重新登入
                }
            });
        }

        @Override
        public void onStateChanged(int code) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * Saves the login on the server only after init has succeeded; otherwise it runs init again
     * and does not save.
     */
    public void reportFunUser(final String gameLoginId, final String funUserType, final String funUserId) {
        if (funLoggedIn) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PaymentApi.saveFunLogin(gameLoginId, funUserType, funUserId, jSessionId);
                }
            }).start();
        } else {
            initFunLogin();//重新登入
        }
    }

    //----------------------风行支付---------------
    private PayStatusCallback funPayListener = new PayStatusCallback() {
        // The SDK's status notice starts server polling on the UI thread; the orderId it passes is
        // not used, and polling reads orderCode instead.
        @Override
        public void notifyStatus(String orderId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startStatusPolling();
                }
            });
        }

        // Cancel and error callbacks do nothing, so the page stays as it is and no fail page
        // opens.
        @Override
        public void reportCancel(int orderCreateResultCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void reportError(int payResultStateCode, String user_extern) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * Sends the order to the account SDK with quantity 1, using the logged-in account's name when
     * there is one and the guest method otherwise.
     */
    private void startObrilorOrder() {
        funUserInfo = funLoginManager.getAccountInfo();//获取已经登入的信息
        //已登录
        if (funUserInfo != null) {
            com.obrilor.sdk.api.Account funOrderAcc = new com.obrilor.sdk.api.Account(funUserInfo.getAccountName(), orderCode, "", orderPrice, productName, productId, 1, "", "");
            funLoginManager.pay(funOrderAcc, funPayListener);
        }
        //未登录
        else {
            com.obrilor.sdk.api.Account funOrderAcc = new com.obrilor.sdk.api.Account(null, orderCode, "", orderPrice, productName, productId, 1, "", "");
            funLoginManager.payAsGuest(funOrderAcc, funPayListener);
        }
    }

    //定时向服务端查询支付结果
    public void startStatusPolling() {
        // Shares pollTimer with QR polling; the first query runs at once, then every 2000 ms, and
        // each reply is posted as message 13.
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String jsonObject = PaymentApi.queryFunOrder(packageName, orderCode);
                Message msg = handler.obtainMessage(13, jsonObject);
                handler.sendMessage(msg);

            }
        }, 0, 2000);
    }

    /**
     * Reads one status poll reply; a missing "result" key is ignored.
     */
    public void handleStatusResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                if (!object.has("result")) {
                    return;
                }
                String flag = object.getString("result");
                // "0000": the SDK is told the payment succeeded, polling stops, and
                // onPaymentSuccess runs with 1.
                if ("0000".equals(flag)) {//充值成功
                    Log.i("TAG", "");
                    funLoginManager.notifyPayResult(true);
                    if (pollTimer != null) {
                        pollTimer.cancel();
                        pollTimer = null;
                    }
                    onPaymentSuccess(1);
                } else if ("10001".equals(flag)) {//订单未完成
                    // "10001" means not finished yet, so the timer keeps running.
                    Log.i("TAG", "");
                } else if ("10002".equals(flag)) {//充值失败
                    // "10002": the SDK is told the payment failed and the fail page opens;
                    // onBackPressed then stops the timer, since every branch of it cancels
                    // pollTimer.
                    funLoginManager.notifyPayResult(false);
                    showFailPage(0);
                    onBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs in through LeIntermodalSdk and starts payWithLeTv on success; a failed login only shows
     * the error code and message.
     */
    public void loginLeTv() {
        LeIntermodalSdk.login(new LeLoginCallback() {

            @Override
            public void onLeLoginSuccess(UserInfo userInfo) {
                Log.i("TAG", "");
                payWithLeTv();
            }

            @Override
            public void onLeLoginFailure(int errCode, String message) {
                Toast.makeText(PaymentOneQRActivity.this, "" + errCode + "/" + message, Toast.LENGTH_SHORT).show();
                Log.i("TAG", "" + errCode + "/" + message);
            }
        });
    }

    /**
     * Sends the order with its price string; success reports 1, and failure shows the code and
     * message and opens the fail page with 0.
     */
    public void payWithLeTv() {
        LeIntermodalSdk.pay(productId, productName, orderPrice, orderCode, apkType, new LePayListener() {
            @Override
            public void onLePaySuccess() {
                Toast.makeText(PaymentOneQRActivity.this, "", Toast.LENGTH_SHORT).show();
                Log.i("TAG", "");
                onPaymentSuccess(1);
            }

            @Override
            public void onLePayFailure(int code, String msg) {
                Toast.makeText(PaymentOneQRActivity.this, "" + code + "/" + msg, Toast.LENGTH_SHORT).show();
                Log.i("TAG", "" + code + "/" + msg);
                showFailPage(0);
            }
        });
    }

    /**
     * Needs the WsPaySdk init done in handleOrderResponse; payment starts on login success, and a
     * failed login only shows a toast and logs.
     */
    private void loginWsPay() {
        WsPaySdk.getInstance().login(this, 0, new WsAccountInfoCallback() {
            @Override
            public void onSuccess(String uid, String token) {
                Log.i("TAG", "" + uid + "/" + token);
                payWithWsPay();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                Toast.makeText(PaymentOneQRActivity.this, "", Toast.LENGTH_LONG).show();
                Log.i("TAG", "" + errorCode + "/" + errorMsg);
            }
        });
    }

    private void payWithWsPay() {
        // orderPrice must be numeric or Float.valueOf throws; the order is sent with quantity 1.
        float price = Float.valueOf(orderPrice);
        WsPayOrder wsOrder = new WsPayOrder();
        wsOrder.setSellerOrderCode(orderCode);
        wsOrder.setPrice(price);
        wsOrder.setProName(productName);
        wsOrder.setProNum(1);

        WsPaySdk.getInstance().pay(this, wsOrder, new WsPayOrderCallback() {
            @Override
            public void onSuccess(String sellerOrderCode) {
                Toast.makeText(PaymentOneQRActivity.this, "", Toast.LENGTH_LONG).show();
                onPaymentSuccess(1);
            }

            @Override
            public void onFail(int errorCode, String message) {
                Toast.makeText(PaymentOneQRActivity.this, "", Toast.LENGTH_LONG).show();
                showFailPage(0);
            }
        });
    }

    public void payWithTvPay() {
        Map<String, String> map = new HashMap<>();
        map.put("notify_url", notifyUrl);
        // The notify URL from the order reply travels inside the order's extra info as a one-key
        // JSON object, {"notify_url": ...}.
        String notifyJson = new JSONObject(map).toString();
        Log.e("", notifyJson);
        com.tvpay.sdk.TvPayClient payClient = new com.tvpay.sdk.TvPayClient(this);
        com.tvpay.sdk.TvPayOrder payOrder = new com.tvpay.sdk.TvPayOrder();
        payOrder.setAppCode(appCode);
        payOrder.setOrderCode(orderCode);
        payOrder.setProductName(productName);
        payOrder.setProductSubName("");
        payOrder.setProductType("");
        payOrder.setExtraInfo(notifyJson);
        payOrder.setAmount(Double.parseDouble(orderPrice));
        payClient.pay(payOrder, new com.tvpay.sdk.TvPayClient.PayCallback() {
            @Override
            public void onPayResult(int resultCode, String message, String orderNo, String tradeNo,
                                 double amount, String payType, String extra) {
                // Result code 0 reports success; every other code opens the fail page with 0.
                if (resultCode == 0) {
                    onPaymentSuccess(1);
                } else if (resultCode == 1) {
                    showFailPage(0);
                } else {
                    showFailPage(0);
                }
            }
        });
    }

    /**
     * Rounds to the nearest whole number, halves up, through the exact binary value of the double:
     * 12.5 gives 13 and 1989.9999999999998 gives 1990. NaN, infinities and results outside the int
     * range throw NumberFormatException.
     */
    public static int roundToInt(double value) {
        return Integer.parseInt(new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
    }

    /**
     * Back has three levels. A visible QR page is closed and its poll stopped while the user stays
     * here; otherwise the result is set to -1000 and the poll stopped, and then the
     * repeat-purchase dialog closes if it is showing.
     */
    @Override
    public void onBackPressed() {
        if (qrLayout.getVisibility() == View.VISIBLE) {//二维码隐藏处理
            qrLayout.setVisibility(View.GONE);
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
        } else {
            // Once the dialog has been created, back with the dialog hidden finishes the activity
            // without the broadcast below.
            if (continueHintLayout != null) {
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
                // With no dialog ever created, the "payment_activity_back" broadcast goes out, and
                // the activity finishes.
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
    }

    /**
     * Handles the results of the two payment activities started from here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK DalsaRia result carries "back"; any other result code for this request is
        // ignored.
        if (requestCode == REQUEST_DALSARIA && resultCode == RESULT_OK) {
            int result = data.getExtras().getInt("back");//当贝支付的结果
            if (result == 1) {
                // When the current package is v2_set_apk_1_1 and a cardCode was passed in, the
                // card is exchanged in the background before success is reported; the other tests
                // compare against fixed values.
                if ("".equals(apkType) && "".equals(channelType) && !TextUtils.isEmpty(cardCode) && "v2_set_apk_1_1".equals(setPriceResVo.getResult().get(currentIndex).getApk().getId())) {
                    queryCardCode();
                }
                onPaymentSuccess(result);
            } else {
                // Any "back" value other than 1 opens the fail page with that value.
                showFailPage(result);
            }
        } else if (requestCode == REQUEST_CASH_PAY) {
            // A null Intent or an empty payCashResult is ignored; a JSON result without "code"
            // opens the fail page.
            String payCashResult = data != null ? data.getStringExtra("payCashResult") : null;
            if (!TextUtils.isEmpty(payCashResult)) {
                try {
                    JSONObject object = new JSONObject(payCashResult);
                    if (!object.has("code")) {
                        showFailPage(0);
                        return;
                    }
                    String code = object.getString("code");
                    if (code.equals("")) {
                        onPaymentSuccess(1);
                    } else {
                        showFailPage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops whichever poll is running as soon as the activity leaves the foreground, including
     * when a payment activity it launched comes on top.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * The same cleanup on destroy, so no timer task keeps posting to handler.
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
     * Swipes on the package-selection layout, with a 20 px threshold: a right swipe selects the
     * previous package, a left swipe the next. It returns false, so the event keeps moving through
     * the view hierarchy.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (setPriceResVo == null) {
            return false;//暂无数据
        }
        // touchUpX is updated only on ACTION_MOVE, so on ACTION_UP the comparison uses the last
        // move position, or the value left from an earlier gesture if nothing moved.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = event.getX();// 记录ACTION_DOWN按下时的位置
                break;
            }
            case MotionEvent.ACTION_MOVE: {// 当手指移动时
                touchUpX = event.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {// 手指抬起时
                // For example, down at 100 and last move at 140 is +40 px, so the previous package
                // is selected.
                if ((touchUpX - touchDownX) > 0 && Math.abs(touchUpX - touchDownX) > 20) {// 向右滑动
                    if (qrImage2 != null) {
                        qrImage2.setVisibility(View.INVISIBLE);
                    }
                    // Adding size before the modulo keeps the index non-negative, as in
                    // onKeyNavigate.
                    currentIndex--;
                    currentIndex += setPriceResVo.getResult().size();

                    currentIndex %= setPriceResVo.getResult().size();

                    // The preview after a right swipe: the last index shows package 0; index 0 or
                    // 1 shows the last package; any other index shows the next one. With 4
                    // packages, index 1 previews package 3.
                    if ((currentIndex + 1) >= setPriceResVo.getResult().size()) {
                        showNextApk(0);
                    } else if ((currentIndex - 1) <= 0) {
                        showNextApk(setPriceResVo.getResult().size() - 1);
                    } else {
                        showNextApk(currentIndex + 1);
                    }
                    // 动态设置当前item
                    showCurrentApk(currentIndex);
                } else if ((touchUpX - touchDownX) < 0 && Math.abs(touchUpX - touchDownX) > 20) {// 向左滑动
                    if (qrImage2 != null) {
                        qrImage2.setVisibility(View.INVISIBLE);
                    }
                    // A left swipe moves forward with wrap-around, and the preview follows
                    // showItemAt's rule.
                    currentIndex++;
                    currentIndex %= setPriceResVo.getResult().size();

                    if ((currentIndex + 1) >= setPriceResVo.getResult().size()) {
                        showNextApk(0);
                    } else {
                        showNextApk(currentIndex + 1);
                    }
                    // 动态设置当前item
                    showCurrentApk(currentIndex);
                }
            }
            default:
                break;
        }
        return false;
    }

    //轮询百视通订单支付结果
    Runnable pollRunnable = new Runnable() {
        // Posted on mHandler, so it runs on the main thread; it starts a new thread for each
        // query, and the reply reaches handleAppPayNotify as message 15000, which schedules the
        // next run.
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Queries by orderId, the server order id stored in handleOrderResponse.
                    String resultPay = PaymentApi.queryBestvPayResult(orderId, jSessionId);
                    Message msg = handler.obtainMessage(15000, resultPay);
                    handler.sendMessage(msg);
                }
            }).start();
        }
    };

    /**
     * 查询用户订购信息
     */
    private void loadDicAndQr() {
        // Looks up the user's current subscription before ordering, so setData can warn about a
        // repeat purchase.
        activityController.prepare();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With a saved "dicname", the query adds the device id and device code; without
                // one, a plain user-info query runs.
                final String dicName = (String) PreferenceHelper.get(PaymentOneQRActivity.this, "dicname", "");
                String setPriceResult = TextUtils.isEmpty(dicName) ? ApiClient.getUserInfo(apkType, channelType, paymentManager.getAuthority())
                        : ApiClient.getUserInfoByDicName(dicName, apkType, channelType, PaymentUtil.getDeviceId(PaymentOneQRActivity.this), DeviceUtil.getDeviceCode(PaymentOneQRActivity.this), paymentManager.getAuthority());
                Message msg = handler.obtainMessage(202, setPriceResult);
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Decides whether to ask before ordering: a subscription end time opens the repeat-purchase
     * dialog with the package name; otherwise the QR labels are filled and an order is placed for
     * currentApk.
     */
    private void setData(String result) {
        if (!TextUtils.isEmpty(result)) {
            // setPriceResVo must already be loaded, since currentApk reads it; the click listener
            // in onCreate ensures that.
            User user = JsonUtil.fromJson(result, User.class);

            String pEndTime = user.getpEndTime();
            String pName = user.getpName();

            if (!TextUtils.isEmpty(pEndTime)) {
                showContinueHint(pName);
            } else {
                //二维码支付
                if (channelType.contains("") || "pashanhu".equals(channelType) || "".equals(channelType)
                        || "aishang".equals(channelType) || "NewTV".equals(channelType)) {
                    englishQrMoneyText.setText(currentApk().getCoin());
                    englishQrNameText.setText(currentApk().getSetprice_apk_name());
                }

                //请求订单
                requestOrderForProduct(currentApk().getId());
            }
        } else {
            //二维码支付
            if (channelType.contains("") || "pashanhu".equals(channelType) || "".equals(channelType)
                    || "aishang".equals(channelType) || "NewTV".equals(channelType)) {
                englishQrMoneyText.setText(currentApk().getCoin());
                englishQrNameText.setText(currentApk().getSetprice_apk_name());
            }

            // An empty user-info reply skips the check and orders directly.
            requestOrderForProduct(currentApk().getId());
        }
    }

    private void showContinueHint(String info) {
        ImageView bgImageView = (ImageView) findViewById(R.id.payment_continue_hint_bg_iv);
        TextView infoText = (TextView) findViewById(R.id.payment_continue_hint_tv);
        final ImageView continueImage = (ImageView) findViewById(R.id.payment_continue_hint_iv);
        ImageView cancelImage = (ImageView) findViewById(R.id.payment_continue_hint_cancel_iv);
        // continueHintLayout is assigned here for the first time; from then on it changes back-key
        // handling, key navigation and the focus zoom.
        continueHintLayout = (RelativeLayout) findViewById(R.id.payment_continue_hint_rl);

        Glide.with(this).load(R.drawable.repeat_pay_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(bgImageView);
        Glide.with(this).load(R.drawable.btn_continue_pay).diskCacheStrategy(DiskCacheStrategy.ALL).into(continueImage);
        Glide.with(this).load(R.drawable.btn_cancel_pay).diskCacheStrategy(DiskCacheStrategy.ALL).into(cancelImage);

        infoText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_32));
        infoText.setText(info + "\n是否继续订购？");

        continueHintLayout.setVisibility(View.VISIBLE);

        // Focus moves to the continue button 200 ms after the dialog is shown, not at once.
        continueImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                continueImage.requestFocus();
            }
        }, 200);

        // Focus is kept inside the dialog: continue points to itself for up, down and left and to
        // cancel for right; cancel points to continue for left and to itself otherwise.
        continueImage.setNextFocusUpId(R.id.payment_continue_hint_iv);
        continueImage.setNextFocusDownId(R.id.payment_continue_hint_iv);
        continueImage.setNextFocusLeftId(R.id.payment_continue_hint_iv);
        continueImage.setNextFocusRightId(R.id.payment_continue_hint_cancel_iv);

        cancelImage.setNextFocusLeftId(R.id.payment_continue_hint_iv);
        cancelImage.setNextFocusUpId(R.id.payment_continue_hint_cancel_iv);
        cancelImage.setNextFocusDownId(R.id.payment_continue_hint_cancel_iv);
        cancelImage.setNextFocusRightId(R.id.payment_continue_hint_cancel_iv);

        continueImage.setOnFocusChangeListener(new FocusScaleListener());
        cancelImage.setOnFocusChangeListener(new FocusScaleListener());

        // Continue closes the dialog, fills the QR labels for QR channels, and orders the current
        // package.
        continueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueHintLayout.setVisibility(View.GONE);
                if (channelType.contains("") || "pashanhu".equals(channelType) || "".equals(channelType)
                        || "aishang".equals(channelType) || "NewTV".equals(channelType)) {
                    englishQrMoneyText.setText(currentApk().getCoin());
                    englishQrNameText.setText(currentApk().getSetprice_apk_name());
                }
                //请求订单
                requestOrderForProduct(currentApk().getId());
            }
        });

        // Cancel only closes the dialog; the user stays on the package page with no order created.
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueHintLayout.setVisibility(View.GONE);
            }
        });
    }
}
