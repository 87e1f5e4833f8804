/*
 * Shows a TV-style account screen. It binds the layout, then loads the user's account and the
 * price list on background threads. Both JSON replies go to a main-thread Handler under message
 * codes 202 and 1, which fill the account fields and the grid of price posters. A MainUpView
 * highlight frame follows whichever ImageView, CheckBox or grid item gains focus. Clicks open
 * login, registration, a logout confirmation or a third-party login SDK, and a grid click starts
 * payment for that position. initData must run bindViews before the loaders, because the session
 * fetcher and adapter are created there, and every activity result re-runs the whole sequence.
 */
package com.priritro.appstore.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.sdk.account.AccountInfo;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.OrderAdapter;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.payment.pojo.User;
import com.priritro.appstore.utils.CacheHelper;
import com.priritro.appstore.utils.DateUtils;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.appstore.utils.PrefSessionFetcher;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.activity.UserLoginActivity2;
import com.priritro.payment.activity.UserRegisterActivity2;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.pojo.SetPriceApk;
import com.priritro.payment.pojo.SetPriceRes;
import com.priritro.payment.pojo.SetPriceResVo;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.api.ApiConstants;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.GridViewTV;
import com.open.androidtvwidget.view.MainUpView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import android.util.Log;

/**
 * Acts as its own listener for clicks, focus changes and grid item clicks and selections, so one
 * set of methods handles the events of every control wired up in bindViews.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private TextView idNumberText;
    private LinearLayout shopDateLayout;
    private LinearLayout appNameLayout;
    private TextView stopDateText;
    private TextView productText;
    private GridViewTV gridView;
    private ImageView loginButton;//登录
    private ImageView registerButton;//注册
    private RelativeLayout loginRegisterLayout;//注册登录页面
    private LinearLayout bindPhoneLayout;
    private TextView phoneText;
    private TextView versionText;//客户端版本号
    private String uCode;//用户码
    private String apkType;//应用类型
    private String channelType;//渠道号
    private FrameLayout contentLayout;
    private MainUpView mainUpView;
    private EffectNoDrawBridge effectBridge;
    private ImageView unloginButton;
    private TextView zunchengView;
    private ImageView qrImage;
    private RelativeLayout qrLayout;

    /**
     * The view that last held the highlight frame; it is passed to MainUpView so the frame
     * animates from it to the newly focused view, and is then replaced.
     */
    private View lastFocusedView;
    private TextView deviceText;
    private CheckBox lineOneCheck;//线路1
    private CheckBox lineTwoCheck;//线路2

    private TextView hintText;

    /**
     * Backing list shared with the adapter; updateAdapter replaces its contents in place so the
     * adapter sees the change.
     */
    private List<String> items;
    private OrderAdapter adapter;

    /**
     * Stays 0 in the code shown, so every position + R.id.gvCourseDatails sum below is just the
     * grid's own id.
     */
    private int position = 0;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 202) {
                String json = (String) msg.obj;
                // Skips an empty reply and the literal text null, leaving the fields as they were
                // laid out.
                if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
                    User user = JsonUtil.fromJson(json, User.class);
                    uCode = user.getuCode();
                    // Persists the user code in prefs so it outlives this screen.
                    SharedPrefs.put(UserActivity.this, "uCode", uCode);
                    String phone = user.getuPhoneNum();
                    String pname = user.getpName();
                    // Html.fromHtml returns styled text and the string concatenation turns it back
                    // into plain text, so any markup in the code is dropped.
                    idNumberText.setText("" + Html.fromHtml("" + uCode + ""));
                    // The product rows stay hidden unless the account has a product name.
                    if (!TextUtils.isEmpty(pname)) {
                        shopDateLayout.setVisibility(View.VISIBLE);
                        appNameLayout.setVisibility(View.VISIBLE);
                    }
                    // No phone means an unbound account, so login and register are shown and
                    // bind=false is stored; otherwise the grid takes focus, the bound phone is
                    // shown and both phone and bind=true are stored.
                    if (TextUtils.isEmpty(phone)) {
                        loginRegisterLayout.setVisibility(View.VISIBLE);
                        bindPhoneLayout.setVisibility(View.GONE);
                        SharedPrefs.put(UserActivity.this, "bind", false);

                    } else {
                        gridView.requestFocus();//强制获取第一个焦点
                        gridView.setNextFocusRightId(position + R.id.gvCourseDatails);
                        loginRegisterLayout.setVisibility(View.GONE);
                        bindPhoneLayout.setVisibility(View.VISIBLE);
                        SharedPrefs.put(UserActivity.this, "phoneNumber", phone);
                        SharedPrefs.put(UserActivity.this, "bind", true);
                        // Masks numbers of 11 or more characters, e.g. 13812345678 becomes
                        // 138****5678; characters past the eleventh are dropped, and shorter
                        // numbers are shown unchanged.
                        if (phone.length() >= 11) {
                            String tel1 = phone.substring(0, 3) + "****" + phone.substring(7, 11);
                            phoneText.setText(tel1);
                        } else {
                            phoneText.setText(phone);
                        }

                    }
                    String pEndTime = user.getpEndTime();
                    try {
                        productText.setText(pname);
                        if (!TextUtils.isEmpty(pEndTime)) {

                            // Replaces days with the span from now to the end time; a parse
                            // failure is caught below and leaves days at its earlier value, while
                            // the raw end time is still shown.
                            days = DateUtils.daysBetween(new Date(), DateUtils.parseDate(pEndTime));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    stopDateText.setText(pEndTime);
                }

            } else if (msg.what == 1) {
                // Price-list reply from loadPaymentInfo.
                parsePriceList((String) msg.obj);
            } else if (msg.what == 10) {
                // Posted by the SDK success callback so the button setup runs on the main thread.
                onFunLoginReady();
            }
        }

    };

    /**
     * Holds the last parsed price response.
     */
    private SetPriceResVo jsonObject;
    /**
     * Remaining subscription days, first read from prefs in bindViews and then recomputed in
     * message 202; parsePriceList filters on it, and the two worker replies arrive in no fixed
     * order, so the filter may see either value.
     */
    private Integer days = 0;
    /**
     * Created in bindViews and used by loadUserInfo, so bindViews has to run first.
     */
    private PrefSessionFetcher loader;
    /**
     * Supplies the scaled text sizes for the info labels.
     */
    private CacheHelper sizehelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pyd_activity_user_message);
        // Also re-run from onActivityResult, which rebinds the screen and fetches its data again.
        initData();

    }


    /**
     * Set by the SDK login callback: true after onSuccess, false after onFailure.
     */
    public boolean funLoggedIn = false;
    private boolean funDebugMode = false;

    protected void initData() {
        // Must come first, since it creates loader, items and adapter, which the loaders and the
        // handler use.
        bindViews();

        loadUserInfo();
        loadPaymentInfo();
    }


    private void loadUserInfo() {
        loader.fetchSessionAsync();

        // The network call runs off the main thread, and the reply goes back through the handler
        // as message 202.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String channelType = (String) SharedPrefs.get(UserActivity.this, "channel_type", "");
                String apkType = (String) SharedPrefs.get(UserActivity.this, "apk_type", "");
                String dicname = (String) SharedPrefs.get(UserActivity.this, "dicname", "");
                String json = "";
                // Without a stored dicname the account is looked up by app and channel type only;
                // with one, the two device ids are sent as well.
                if (TextUtils.isEmpty(dicname)) {
                    json = ApiClient.getUserInfo(apkType, channelType, session.getAuthority());
                } else {
                    json = ApiClient.getUserInfoByDicName(dicname, apkType, channelType, PaymentUtil.getDeviceId(UserActivity.this), DeviceUtils.getDeviceId(UserActivity.this), session.getAuthority());
                }

                handler.obtainMessage(202, json).sendToTarget();
            }
        }).start();
    }

    private void loadPaymentInfo() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String channelType = (String) SharedPrefs.get(UserActivity.this, "channel_type", "");
                String apkType = (String) SharedPrefs.get(UserActivity.this, "apk_type", "");
                // The version code is read as a string and parsed; a non-numeric value throws on
                // this worker thread, and then no price message is sent.
                int currentVersionCode = Integer.parseInt(DeviceUtils.getVersionCode(UserActivity.this));
                String json = com.priritro.payment.manager.order.PaymentApi.getSetPriceList(apkType, channelType, null, "", currentVersionCode);
                // Message code 1 routes the reply to parsePriceList on the main thread.
                Message msg = handler.obtainMessage(1, json);

                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Turns the price response into poster image names for the grid. Each result carries either
     * one apk or a list of apks. For each offer, days decides whether its poster is added or
     * whether the login and register buttons' up-focus is only pointed at the grid. Any exception,
     * such as a missing deadline or picture, aborts the whole parse and leaves the grid unchanged.
     */
    private void parsePriceList(String json) {
        if (!TextUtils.isEmpty(json) || TextUtils.equals("null", json)) {
            try {
                jsonObject = JsonUtil.fromJson(json, SetPriceResVo.class);
                List priceLists = new ArrayList<String>();
                for (SetPriceRes setPriceRes : jsonObject.getResult()) {
                    if (null != setPriceRes.getApk()) {
                        // contains("") is true for any non-null channelType, so the choice here
                        // rests on days: with 31 days or fewer, the else branch adds the poster.
                        if (channelType.contains("") && days > 31) {
                            if (31 < days && days <= 365) {
                                // Single-apk case: with 32 to 365 days left, only offers with a
                                // deadline of 365 or more are listed; shorter offers, and every
                                // offer once days exceed 365, only redirect up-focus.
                                if (Integer.parseInt(setPriceRes.getApk().getDeadline()) >= 365) {
                                    // 列表使用带 _setprice 后缀的图片
                                    String bigPicture = setPriceRes.getApk().getSetprice_apk_big_prcture();
                                    // Builds the _setprice variant of the picture name: for
                                    // poster.png the extension is png, ".png" is removed and
                                    // "_setprice.png" appended, giving poster_setprice.png;
                                    // replace removes every ".png" in the name, not only the last
                                    // one.
                                    String extension = bigPicture.substring(bigPicture.lastIndexOf(".") + 1, bigPicture.length());
                                    priceLists.add(bigPicture.replace("." + extension, "") + "_setprice." + extension);
                                } else {
                                    loginButton.setNextFocusUpId(position + R.id.gvCourseDatails);
                                    registerButton.setNextFocusUpId(position + R.id.gvCourseDatails);
                                }
                            } else {
                                loginButton.setNextFocusUpId(position + R.id.gvCourseDatails);
                                registerButton.setNextFocusUpId(position + R.id.gvCourseDatails);
                            }
                        } else {
                            String bigPicture = setPriceRes.getApk().getSetprice_apk_big_prcture();
                            String extension = bigPicture.substring(bigPicture.lastIndexOf(".") + 1, bigPicture.length());
                            priceLists.add(bigPicture.replace("." + extension, "") + "_setprice." + extension);
                        }

                    } else {
                        if (null != setPriceRes.getLists()) {
                            for (SetPriceApk apk : setPriceRes.getLists()) {
                                if (channelType.contains("") && days > 31) {
                                    if (31 < days && days <= 365) {
                                        // The list case reverses the single-apk rule: with 32 to
                                        // 365 days left, offers with a deadline of 365 or more
                                        // only redirect focus, and shorter ones are listed.
                                        if (Integer.parseInt(apk.getDeadline()) >= 365) {
                                            loginButton.setNextFocusUpId(position + R.id.gvCourseDatails);
                                            registerButton.setNextFocusUpId(position + R.id.gvCourseDatails);
                                        } else {
                                            String bigPicture = apk.getSetprice_apk_big_prcture();
                                            String extension = bigPicture.substring(bigPicture.lastIndexOf(".") + 1, bigPicture.length());
                                            priceLists.add(bigPicture.replace("." + extension, "") + "_setprice." + extension);
                                        }
                                    } else {
                                        loginButton.setNextFocusUpId(position + R.id.gvCourseDatails);
                                        registerButton.setNextFocusUpId(position + R.id.gvCourseDatails);
                                    }
                                } else {
                                    String bigPicture = apk.getSetprice_apk_big_prcture();
                                    String extension = bigPicture.substring(bigPicture.lastIndexOf(".") + 1, bigPicture.length());
                                    priceLists.add(bigPicture.replace("." + extension, "") + "_setprice." + extension);
                                }

                            }
                        }
                    }
                }

                // Called even when nothing was added; updateAdapter then keeps the previous items.
                updateAdapter(priceLists);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateAdapter(List<String> priceLists) {
        // An empty list leaves the current posters and focus as they are.
        if (priceLists.size() > 0) {
            items.clear();
            items.addAll(priceLists);
            adapter.notifyDataSetChanged();
            // getChildAt only covers item views already laid out, so focus moves to the first
            // poster only if its view exists yet.
            if (gridView.getChildAt(0) != null) {
                gridView.getChildAt(0).requestFocus();
            }
        }


    }


    /**
     * Looks up every view and reads apk type, channel type and stored days from prefs. It adjusts
     * the layout for the apk type, configures the focus highlight, creates the adapter and
     * helpers, and attaches listeners. It runs again on each activity result, creating a fresh
     * list, adapter, bridge and helpers each time.
     */
    private void bindViews() {
        idNumberText = (TextView) findViewById(R.id.tv_user_message_Id_number);
        shopDateLayout = (LinearLayout) findViewById(R.id.user_message_shop_date_llayout_id);
        appNameLayout = (LinearLayout) findViewById(R.id.user_message_app_name_llayout_id);
        stopDateText = (TextView) findViewById(R.id.tv_user_message_stop_date);
        productText = (TextView) findViewById(R.id.tv_user_message_product);
        gridView = (GridViewTV) findViewById(R.id.gvCourseDatails);
        loginButton = (ImageView) findViewById(R.id.iv_fragment_user_message_login);
        registerButton = (ImageView) findViewById(R.id.iv_fragment_user_message_register);
        loginRegisterLayout = (RelativeLayout) findViewById(R.id.rl_fragment_user_message_user_login_register);
        bindPhoneLayout = (LinearLayout) findViewById(R.id.ll_fragment_user_message_user_bind_phone);
        phoneText = (TextView) findViewById(R.id.tv_fragment_user_message_phone);
        versionText = (TextView) findViewById(R.id.tv_user_message_version);
        mainUpView = (MainUpView) findViewById(R.id.mainUpView);
        unloginButton = (ImageView) findViewById(R.id.iv_user_fragment_unlogin_button);
        zunchengView = (TextView) findViewById(R.id.ll_user_fragment_zuncheng);
        deviceText = (TextView) findViewById(R.id.tv_user_message_device);
        lineOneCheck = (CheckBox) findViewById(R.id.checkBox1);
        lineTwoCheck = (CheckBox) findViewById(R.id.checkBox2);
        qrLayout = (RelativeLayout) findViewById(R.id.rl_user_message_qr_layout);
        contentLayout = (FrameLayout) findViewById(R.id.fl_user_fragment_layout);
        qrImage = (ImageView) findViewById(R.id.iv_user_message_erweima);
        hintText = (TextView) findViewById(R.id.tv_user_message_hint);
        apkType = (String) SharedPrefs.get(UserActivity.this, "apk_type", "");
        channelType = (String) SharedPrefs.get(UserActivity.this, "channel_type", "");
        // Defaults to 0 when nothing is stored, which puts parsePriceList in its 31-days-or-fewer
        // branch until message 202 recomputes it.
        days = (Integer) SharedPrefs.get(UserActivity.this, "days", 0);
        if ("".equals(apkType)) {
            zunchengView.setVisibility(View.GONE);
        }
        if ("".equals(apkType) || "".equals(apkType) || "".equals(apkType)) {
            // Copies the current layout params and shifts the QR block by the w_300 and h_200
            // dimensions.
            FrameLayout.LayoutParams regionlayout = new FrameLayout.LayoutParams(qrLayout.getLayoutParams());
            regionlayout.leftMargin = (int) getResources().getDimension(R.dimen.w_300);
            regionlayout.topMargin = (int) getResources().getDimension(R.dimen.h_200);
            qrLayout.setLayoutParams(regionlayout);
        }
        if ("".equals(apkType)) {
            contentLayout.setPadding(0, (int) getResources().getDimension(R.dimen.h_30), 0, 0);
        }
        mainUpView.setEffectBridge(new EffectNoDrawBridge());
        effectBridge = (EffectNoDrawBridge) mainUpView.getEffectBridge();
        // The highlight frame moves between views in 200 ms.
        effectBridge.setTranDurAnimTime(200);

        //通过此方法为放大框设置一个绘制图片资源
        mainUpView.setUpRectResource(R.drawable.kuang_2);

        //设置放大框绘制时的padding值（left, top, right, bottom）
        mainUpView.setDrawUpRectPadding(new Rect(15, 15, 15, 10));

        //焦点框在移动过程中要盖住其他组件
        mainUpView.bringToFront();

        // 接入风行登录SDK
        if (TextUtils.equals("", channelType)) {
            // initFunLogin registers the callback whose success later posts message 10.
            initFunLogin();
        }


        // Focus is requested after 200 ms so that the grid has been laid out before it takes
        // focus.
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridView.requestFocus();//强制获取第一个焦点
                gridView.requestFocusFromTouch();
            }
        }, 200);
        items = new ArrayList<String>();
        // The adapter holds the same items list that updateAdapter refills.
        adapter = new OrderAdapter(this, items, position);
        // Up and right from the grid, and right from register, lead back to the grid itself,
        // because position is 0.
        gridView.setNextFocusUpId(position + R.id.gvCourseDatails);
        gridView.setNextFocusRightId(position + R.id.gvCourseDatails);
        registerButton.setNextFocusRightId(position + R.id.gvCourseDatails);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemSelectedListener(this);

        gridView.setOnFocusChangeListener(this);
        gridView.setAdapter(adapter);
        loginButton.setOnClickListener(this);
        loginButton.setOnFocusChangeListener(this);
        registerButton.setOnFocusChangeListener(this);
        registerButton.setOnClickListener(this);
        // Left from the logout button returns to the grid.
        unloginButton.setNextFocusLeftId(R.id.gvCourseDatails);
        unloginButton.setOnClickListener(this);
        unloginButton.setOnFocusChangeListener(this);

        lineOneCheck.setOnClickListener(this);
        lineTwoCheck.setOnClickListener(this);
        lineOneCheck.setOnFocusChangeListener(this);
        lineTwoCheck.setOnFocusChangeListener(this);

        int lineType = (Integer) SharedPrefs.get(UserActivity.this, "play_video_line_type", 0);
        if (lineType == 0) {
            lineOneCheck.setChecked(true);
        } else if (lineType == 1) {
            lineTwoCheck.setChecked(true);

        }
        sizehelper = new CacheHelper(this);
        // Created here, before loadUserInfo calls it, which initData guarantees by calling
        // bindViews first.
        loader = new PrefSessionFetcher(this);

        // Text sizes come from the helper for the w_24 dimension rather than from the layout.
        deviceText.setTextSize(sizehelper.getTextSize(R.dimen.w_24));
        phoneText.setTextSize(sizehelper.getTextSize(R.dimen.w_24));
        versionText.setTextSize(sizehelper.getTextSize(R.dimen.w_24));
        bindPhoneLayout.setVisibility(View.VISIBLE);
        // The version label joins the version name and the channel type with an underscore.
        versionText.setText(DeviceUtils.getVersionName(this) + "_" + channelType);
        deviceText.setText(DeviceUtils.getDeviceBrand() + "_" + DeviceUtils.getDeviceModel());
        contentLayout.setBackgroundResource(R.drawable.home_activity_bg);

    }


    /**
     * Gets the SDK singleton, sets its debug flag from funDebugMode and registers a callback.
     * Success marks funLoggedIn and posts message 10 so onFunLoginReady runs on the main thread;
     * failure only clears the flag.
     */
    public void initFunLogin() {
        // 创建SDK实例
        funSdk = com.obrilor.sdk.account.ConfigManager.getInstance();
        // Debug开关(可选)
        funSdk.setDebug(funDebugMode);
        //注册登录监听
        funSdk.init(this, new com.obrilor.sdk.callback.FunLoginCallback() {

            @Override
            public void onSuccess(String funUserType) {
                funLoggedIn = true;
                handler.obtainMessage(10, "").sendToTarget();
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                funLoggedIn = false;
            }
        });
    }

    private AccountInfo funUser;
    private ImageView funLoginButton;
    public com.obrilor.sdk.account.ConfigManager funSdk;

    /**
     * Shows the SDK login button and caches the SDK's account info for the account-login choice in
     * onClick; if the SDK instance is missing, it is initialised again instead, and the button
     * stays hidden until a later success.
     */
    private void onFunLoginReady() {
        funLoginButton = (ImageView) findViewById(R.id.iv_fragment_user_message_funlogin);
        funLoginButton.setOnFocusChangeListener(this);
        funLoginButton.setOnClickListener(this);
        if (funSdk != null) {
            funUser = funSdk.getAccountInfo();
            funLoginButton.setVisibility(View.VISIBLE);
        } else {
            initFunLogin();
        }
    }


    /**
     * Listener for SDK login attempts started from the login dialog. On success, the login id,
     * token and user id are sent to the payment server with the current session, and the reply is
     * not read. Failure is only logged, and state changes are ignored.
     */
    private com.obrilor.sdk.callback.FunLoginCallback2 funLoginListener = new com.obrilor.sdk.callback.FunLoginCallback2() {
        @Override
        public void onLoginSuccess(final com.obrilor.sdk.account.FunLoginListener loginInfo) {
            String log = "funUserType=" + loginInfo.getFunUserType();
            Log.i("UserFragment", "onLoginSuccess, " + log);
            // The UI-thread hop only launches a worker thread, which makes the network call off
            // the main thread.
            UserActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PaymentApi.saveFunLogin(loginInfo.getGameLoginId()
                                    , loginInfo.getGameToken()
                                    , loginInfo.getFunUserId()
                                    , session.getAuthority()
                            );
                        }
                    }).start();

                }
            });
        }

        @Override
        public void onLoginFailure(int errdCode, String errdMsg) {
            Log.i("UserFragment", "funLogin(), onFailure, errdCode = " + errdCode);
        }

        @Override
        public void onStateChanged(int state) {

        }
    };


    //跳转至登录、注册
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed here do nothing.
        int vid = v.getId();
        if (vid == R.id.checkBox1) {
            // The two line boxes act as a pair: clicking one checks it, unchecks the other and
            // stores 0 or 1 for bindViews to restore.
            lineOneCheck.setChecked(true);
            lineTwoCheck.setChecked(false);
            SharedPrefs.put(UserActivity.this, "play_video_line_type", 0);
        } else if (vid == R.id.checkBox2) {
            lineOneCheck.setChecked(false);
            lineTwoCheck.setChecked(true);
            SharedPrefs.put(UserActivity.this, "play_video_line_type", 1);
        } else if (vid == R.id.iv_fragment_user_message_login) {
            Intent intent = new Intent(UserActivity.this, UserLoginActivity2.class);
            intent.putExtra("isForceLogin", false);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority());
            // Request code 0; whatever comes back, onActivityResult reloads the screen.
            startActivityForResult(intent, 0);
        } else if (vid == R.id.iv_fragment_user_message_register) {
            Intent intent = new Intent(UserActivity.this, UserRegisterActivity2.class);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority());
            startActivityForResult(intent, 0);
        } else if (vid == R.id.iv_user_fragment_unlogin_button) {
            // Logout asks for confirmation: confirming clears is_login and opens login in forced
            // mode, and cancel does nothing.
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(UserActivity.this);
            alertDlg.setTitle(R.string.dialog_hint).setMessage(R.string.dialog_message).setNeutralButton(R.string.dialog_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPrefs.put(UserActivity.this, "is_login", false);
                            Intent intent = new Intent(UserActivity.this, UserLoginActivity2.class);
                            intent.putExtra("isForceLogin", true);
                            intent.putExtra("apkType", apkType);
                            intent.putExtra("channelType", channelType);
                            intent.putExtra("JSESSIONID", session.getAuthority());
                            startActivityForResult(intent, 0);
                        }
                    }
            ).setNegativeButton(R.string.dialog_canel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
        } else if (vid == R.id.iv_fragment_user_message_funlogin) {
            // Lets the user choose between a fresh SDK login (neutral button) and logging in with
            // the cached account (negative button); the boolean passed is true only when
            // onFunLoginReady found account info.
            AlertDialog alertDialog = new AlertDialog.Builder(UserActivity.this).setTitle("")
                    .setMessage("\u9009\u62e9\u767b\u5f55\u65b9\u5f0f") //设置内容
                    //设置确定按钮
                    .setNeutralButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            funSdk.login(funLoginListener);
                        }
                    })
                    .setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (funUser != null) {
                                funSdk.loginWithAccount(funUser, funLoginListener, true);
                            } else {
                                funSdk.loginWithAccount(funUser, funLoginListener, false);
                            }
                        }
                    })
                    .create();
            //显示对话框
            alertDialog.show();
        }
    }

    //跳转至支付
    public void startPayment(final Integer k) {
        // Picks the payment screen on a worker thread and starts it for result with request code
        // SIZE_1000. It passes app and channel type, the session, the clicked position as number,
        // the stored package name, days as text, and an order source built from the stored
        // fromType plus userCenterPage.
        new Thread(new Runnable() {
            Intent intent;

            @Override
            public void run() {
                Class activity = null;
                //一码付分支
                if (PaymentUtil.isPaymentEnabled(UserActivity.this)) {
                    if (TextUtils.equals("", apkType)) {
                        activity = PaymentOneQR_V2_Activity.class;
                    } else {
                        activity = PaymentOneQRActivity.class;
                    }
                } else if (channelType.startsWith("")) {
                    activity = PhonePaymentActivity.class;
                } else if (channelType.startsWith("")) {
                    activity = PhonePaymentActivity.class;
                }
                intent = new Intent(UserActivity.this, activity);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", session.getAuthority());
                intent.putExtra("number", k);
                intent.putExtra("packageName", (String) SharedPrefs.get(UserActivity.this, "packageName", ""));
                // Days is sent as a string, e.g. 45 becomes "45".
                intent.putExtra("days", days + "");
                intent.putExtra("orderFrom", ((String) SharedPrefs.get(UserActivity.this, "fromType", "")) + "userCenterPage");
                intent.putExtra("entityId", "userCenterPageID");
                intent.putExtra("isOpenPayment", true);
                startActivityForResult(intent, ApiConstants.SIZE_1000.intValue());
            }
        }).start();
    }

    // 当拿到返回数据时调用此方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores the request and result codes, so every return from login, registration or
        // payment rebinds the views and re-fetches the account and prices.
        initData();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // ImageViews get the highlight frame at scale 1.0 and are raised above their siblings
            // so the frame is not hidden.
            if (view instanceof ImageView) {
                mainUpView.setFocusView(view, lastFocusedView, 1.0f);
                view.bringToFront();
                lastFocusedView = view;
                Log.e("ImageView", "hasFocus");
            }
        }

        // When the grid gains focus, its selection is cleared through reflection; when it loses
        // focus, it is given selection -1.
        if (view instanceof GridViewTV) {
            if (hasFocus) {
                settleUnselected(gridView);
            } else {
                gridView.setSelection(-1);
            }
        }

        if (hasFocus) {
            // CheckBoxes get the highlight frame too, but are not brought to the front.
            if (view instanceof CheckBox) {
                mainUpView.setFocusView(view, lastFocusedView, 1.0f);
                lastFocusedView = view;
            }

        }
    }

    /**
     * Finds GridView's declared setSelectionInt by reflection and calls it on the given view with
     * -1; any reflection failure is printed and ignored, leaving the selection unchanged.
     */
    public void settleUnselected(View view) {
        try {
            Method method;
            // getDeclaredMethods on GridView itself includes its non-public methods, which
            // getMethods would not return.
            Method[] methods = Class.forName("android.widget.GridView").getDeclaredMethods();
            for (Method m : methods) {
                if ("setSelectionInt".equals(m.getName())) {
                    method = m;
                    method.setAccessible(true);
                    method.invoke(view, new Object[]{-1});//执行此方法，位置是-1时，不选中任何控件
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Moving through the grid with the remote gives the selected poster real focus and moves
        // the highlight to it; a null view is ignored.
        if (view != null) {
            view.requestFocus();
            mainUpView.setFocusView(view, lastFocusedView, 1.0f);
            lastFocusedView = view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid item position, not the field, becomes the number extra of the payment intent.
        startPayment(position);

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }


}
