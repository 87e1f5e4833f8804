/*
 * Drives a TV-style user center screen that shows the account code, product, expiry date, device
 * and version, and lets the user log in, register, log out, pick a playback line and buy a price
 * package. initData calls initViews, which binds the views and wires them for remote-control
 * focus. A UserPresenter fetches data and reports back through showUserInfo, showSetPrices and
 * showRecommendList, which fill the text fields, the price grid and the recommendation row. A
 * click on a grid cell looks up that cell's grade in pictureGrades and passes it with the position
 * to startPayment, which picks a payment activity from the stored app type and channel. Returning
 * from login, register or payment reloads presenter data in onActivityResult, and on the "FunTV"
 * channel an extra account SDK is initialised and, once ready, reveals a further login button.
 */
package com.priritro.appstore.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.obrilor.sdk.callback.FunLoginCallback2;
import com.obrilor.sdk.account.AccountInfo;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.OrderAdapter;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.presenter.UserPresenter;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.appstore.utils.DateUtils;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.activity.UserLoginActivity2;
import com.priritro.payment.activity.UserRegisterActivity2;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.pojo.SetPriceApk;
import com.priritro.payment.pojo.SetPriceRes;
import com.priritro.payment.pojo.SetPriceResVo;
import com.priritro.payment.pojo.User;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.http.ApiConstants;
import com.open.androidtvwidget.view.GridViewTV;
import com.open.androidtvwidget.view.MainUpView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.util.Log;

/**
 * Acts as its own listener for clicks, focus changes and grid events, and as the view the
 * presenter reports to; each handler below branches on the view id or view type.
 */
public class EnglishWordUserActivity extends BaseOneActivity implements View.OnClickListener, View.OnFocusChangeListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, UserPresenter.UserView {

    private String apkType;// 应用类型
    private String channelType;// 来源渠道
    private String uCode;// 用户编号

    private FrameLayout backgroundFrame;// 背景
    private LinearLayout contentBg;// 内容块背景
    private LinearLayout qrcodeBg;// 二维码背景
    private TextView ucodeText;// 编号
    private TextView setPriceApkNameText;// 当前产品名称
    private TextView endTimeText;// 当前产品到期时间
    private TextView deviceText;// 当前设备信息
    private TextView versionText;// 版本信息
    private TextView phoneText;// 绑定手机号码
    private TextView switchCircuitText;// 切换线路
    private TextView lineOneText;// 线路一
    private TextView lineTwoText;// 线路二
    private TextView bindText;// 是否绑定过手机号码
    private ImageView backButton;// 返回按钮背景
    private ImageView loginButton;// 登录按钮背景
    private ImageView registerButton;// 注册按钮背景
    private ImageView unloginButton;// 注销登录按钮背景
    private ImageView funLoginButton;// 风行账号登录按钮
    private ImageView switchCircuitTwo;// 线路二按钮
    private ImageView switchCircuitOne;// 线路一按钮
    private ImageView[] recommendViews;// 二维码下面的推荐图片
    /**
     * 0 selects line one and 1 selects line two; it is read once from prefs in initViews and used
     * only to pick the starting icons.
     */
    private int playLineType;// 播放视频时，通过选择线路切换实现不同的视频源播放
    /**
     * Starts at 0 and changes only when showUserInfo parses an end date; startPayment passes it on
     * as the "days" extra.
     */
    private Integer remainingDays = 0;// 到期时间天数

    /**
     * 自定义效果移动框
     */
    private MainUpView mainUpView;
    /**
     * The view the highlight frame was last moved to; setFocusView receives it as the old view so
     * the frame moves from there to the new one.
     */
    private View focusedView;
    private com.open.androidtvwidget.bridge.EffectNoDrawBridge effectBridge;

    private GridViewTV priceGrid;// 定价套餐网格视图
    private OrderAdapter priceAdapter;// 定价适配器
    /**
     * Derived "_setprice" picture paths, one per grid cell; it is passed to OrderAdapter and
     * refilled in place by refreshPriceList rather than replaced.
     */
    private List<String> priceApkNames = new ArrayList<>();// 定价图片地址集合
    private SetPriceResVo setPriceResult;// 定价结果
    /**
     * Maps each derived picture path to its auto grade; entries are only added or overwritten,
     * never removed, so two packages with the same derived path share the grade of the later one.
     */
    private Map<String, String> pictureGrades = new HashMap<String, String>();// 定价图片对应的自动充值等级

    /**
     * 风行SDK
     */
    public com.obrilor.sdk.account.ConfigManager funSdk;
    /**
     * 风行SDK是否初始化成功
     */
    public boolean funLoggedIn = false;
    /**
     * 风行SDK初始化标志
     */
    private boolean funEnvFlag = false;
    /**
     * 风行用户
     */
    private AccountInfo funUser;
    /**
     * 风行登录回调
     */
    private FunLoginCallback2 funLoginCallback = new FunLoginCallback2() {
        @Override
        public void onLoginSuccess(com.obrilor.sdk.account.FunLoginListener loginInfo) {
            // The log line carries the user type only, not the ids or the password.
            String info = "funUserType=" + loginInfo.getFunUserType();
            Log.i("UserFragment", "onLoginSuccess, " + info);
            // The login request goes to a thread of its own, as this callback may arrive on the
            // UI thread, which may not call the server.
            EnglishWordUserActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends the login id, token, user id and this session's authority to
                            // the server; the call's result is not used here.
                            PaymentApi.saveFunLogin(loginInfo.getGameLoginId(), loginInfo.getGameToken(), loginInfo.getFunUserId(), session.getAuthority());
                        }
                    }).start();
                }
            });
        }

        // State changes are ignored.
        @Override
        public void onStateChanged(int mflag) {

        }

        @Override
        public void onLoginFailure(int errCode, String errMsg) {
            Log.i("UserFragment", "funLogin(), onFailure, errdCode = " + errCode);
        }
    };

    /**
     * Returns a new UserPresenter on each call, built by createPresenter.
     */
    public Object newPresenter() {
        return createPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_word_english;
    }

    public UserPresenter createPresenter() {
        // This activity is passed for both constructor arguments; it implements UserView, so the
        // presenter can call back showUserInfo, showSetPrices and showRecommendList.
        return new UserPresenter(this, this);
    }

    @Override
    public void initData() {
        // All setup happens in initViews; no data is requested from this method.
        initViews();
    }

    private void initViews() {
        // 获取来源渠道
        apkType = (String) PrefStore.get(this, "apk_type", "");
        channelType = (String) PrefStore.get(this, "channel_type", "");

        // 获取播放视频的类型
        playLineType = (Integer) PrefStore.get(this, "play_video_line_type", 0);

        backgroundFrame = (FrameLayout) findViewById(R.id.fl_english_word_user_bg);
        contentBg = (LinearLayout) findViewById(R.id.ll_english_word_user_content_bg);
        qrcodeBg = (LinearLayout) findViewById(R.id.ll_english_word_user_qrcode_bg);
        ucodeText = (TextView) findViewById(R.id.tv_english_word_user_ucode);
        setPriceApkNameText = (TextView) findViewById(R.id.tv_english_word_user_setprice_apk_name);
        endTimeText = (TextView) findViewById(R.id.tv_english_word_user_endtime);
        deviceText = (TextView) findViewById(R.id.tv_english_word_user_device);
        versionText = (TextView) findViewById(R.id.tv_english_word_user_version);
        phoneText = (TextView) findViewById(R.id.tv_english_word_user_phone);
        switchCircuitText = (TextView) findViewById(R.id.tv_english_word_user_switching_circuit);
        lineOneText = (TextView) findViewById(R.id.tv_english_word_user_line_one);
        lineTwoText = (TextView) findViewById(R.id.tv_english_word_user_line_two);
        bindText = (TextView) findViewById(R.id.tv_english_word_user_bind);
        loginButton = (ImageView) findViewById(R.id.iv_english_word_user_login);
        registerButton = (ImageView) findViewById(R.id.iv_english_word_user_register);
        unloginButton = (ImageView) findViewById(R.id.iv_english_word_user_unlogin_button);
        funLoginButton = (ImageView) findViewById(R.id.iv_english_word_user_funlogin);
        backButton = (ImageView) findViewById(R.id.iv_english_word_user_back);
        switchCircuitTwo = (ImageView) findViewById(R.id.iv_english_word_user_switch_circuit_two);
        switchCircuitOne = (ImageView) findViewById(R.id.iv_english_word_user_switch_circuit_one);
        priceGrid = (GridViewTV) findViewById(R.id.gv_english_word_user_price_bg);

        mainUpView = (MainUpView) findViewById(R.id.mainUpView);
        // The no-draw bridge is installed first and then read back and cast, so effectBridge is
        // the bridge the view uses; 200 sets its move animation duration.
        mainUpView.setEffectBridge(new com.open.androidtvwidget.bridge.EffectNoDrawBridge());
        effectBridge = (com.open.androidtvwidget.bridge.EffectNoDrawBridge) mainUpView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.white_light_10);
        mainUpView.setDrawUpRectPadding(new Rect(15, 15, 15, 10));
        mainUpView.bringToFront();

        // Focus is requested after a 200 ms delay rather than at once; when it lands,
        // onFocusChange runs for the grid and clears its selection.
        priceGrid.postDelayed(new Runnable() {
            @Override
            public void run() {// 延迟后让定价列表获取焦点
                priceGrid.requestFocus();
                priceGrid.requestFocusFromTouch();
            }
        }, 200);

        // Every button shares this activity's onClick and onFocusChange, and the view id decides
        // the branch taken.
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        funLoginButton.setOnClickListener(this);
        unloginButton.setOnClickListener(this);
        switchCircuitTwo.setOnClickListener(this);
        switchCircuitOne.setOnClickListener(this);
        loginButton.setOnFocusChangeListener(this);
        registerButton.setOnFocusChangeListener(this);
        backButton.setOnFocusChangeListener(this);
        funLoginButton.setOnFocusChangeListener(this);
        unloginButton.setOnFocusChangeListener(this);
        switchCircuitTwo.setOnFocusChangeListener(this);
        switchCircuitOne.setOnFocusChangeListener(this);
        priceGrid.setOnItemClickListener(this);
        priceGrid.setOnItemSelectedListener(this);
        priceGrid.setOnFocusChangeListener(this);
        // Explicit D-pad links: grid down goes to line one, line one down to line two, and the
        // buttons' up to the grid, while back's left goes to line two. onFunLoginReady and
        // showUserInfo add links for buttons that appear later.
        priceGrid.setNextFocusDownId(R.id.iv_english_word_user_switch_circuit_one);
        switchCircuitTwo.setNextFocusUpId(R.id.gv_english_word_user_price_bg);
        switchCircuitOne.setNextFocusUpId(R.id.gv_english_word_user_price_bg);
        switchCircuitOne.setNextFocusLeftId(R.id.gv_english_word_user_price_bg);
        switchCircuitOne.setNextFocusDownId(R.id.iv_english_word_user_switch_circuit_two);
        loginButton.setNextFocusUpId(R.id.gv_english_word_user_price_bg);
        loginButton.setNextFocusDownId(R.id.iv_english_word_user_back);
        registerButton.setNextFocusUpId(R.id.gv_english_word_user_price_bg);
        backButton.setNextFocusLeftId(R.id.iv_english_word_user_switch_circuit_two);

        // For example, versionName "1.0" with channel "X" shows "版  本  号:  1.0_X".
        versionText.setText("版  本  号:  " + DeviceUtils.getVersionName(this) + "_" + channelType);
        deviceText.setText("设备信息:  " + DeviceUtils.getDeviceBrand() + "_" + DeviceUtils.getDeviceModel());
        // All ten labels get the same size, taken from the w_26 dimension through ScreenScale.
        ucodeText.setTextSize(ScreenScale.getTextSize(R.dimen.w_26));
        setPriceApkNameText.setTextSize(ScreenScale.getTextSize(R.dimen.w_26));
        endTimeText.setTextSize(ScreenScale.getTextSize(R.dimen.w_26));
        deviceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_26));
        versionText.setTextSize(ScreenScale.getTextSize(R.dimen.w_26));
        phoneText.setTextSize(ScreenScale.getTextSize(R.dimen.w_26));
        switchCircuitText.setTextSize(ScreenScale.getTextSize(R.dimen.w_26));
        lineOneText.setTextSize(ScreenScale.getTextSize(R.dimen.w_26));
        lineTwoText.setTextSize(ScreenScale.getTextSize(R.dimen.w_26));
        bindText.setTextSize(ScreenScale.getTextSize(R.dimen.w_26));

        loadBackgrounds();// 加载背景

        // Only this channel starts the extra login SDK; on any other channel funSdk stays null and
        // no code in this class makes its login button visible.
        if ("FunTV".equals(channelType)) {// 风行渠道初始化SDK
            initFunSdk();
        }

        updateSwitchCircuitIcons();// 更新切换线路图标

        // 定价套餐
        priceAdapter = new OrderAdapter(this, priceApkNames, 0);
        priceGrid.setAdapter(priceAdapter);
        if (priceGrid.getChildAt(0) != null) {
            priceGrid.getChildAt(0).requestFocus();
        }
    }

    // 加载背景
    private void loadBackgrounds() {
        // The custom ViewTargets set the loaded image as the background of a FrameLayout and a
        // LinearLayout instead of an ImageView source; the decoded result is cached on disk.
        Glide.with(this).load("http://images.example/upload/pics/user_bg.jpg")
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(new ViewTarget<View, GlideDrawable>(backgroundFrame) {
            @Override
            public void onResourceReady(GlideDrawable bitmapDrawable, GlideAnimation<? super GlideDrawable> animation) {
                view.setBackgroundDrawable(bitmapDrawable);
            }
        });
        Glide.with(this).load(Integer.valueOf(R.drawable.english_word_user_content_bg)).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(new ViewTarget<View, GlideDrawable>(contentBg) {
                    @Override
                    public void onResourceReady(GlideDrawable bitmapDrawable, GlideAnimation<? super GlideDrawable> animation) {
                        view.setBackgroundDrawable(bitmapDrawable);
                    }
                });
    }

    /**
     * Runs on the UI thread after the SDK's init succeeds: it reads the account used by the
     * account login option, shows the login button and links its focus between line two, the grid
     * and back. When funSdk is null it starts initialisation again instead.
     */
    private void onFunLoginReady() {
        if (funSdk != null) {
            funUser = funSdk.getAccountInfo();
            funLoginButton.setVisibility(View.VISIBLE);
            switchCircuitTwo.setNextFocusRightId(R.id.iv_english_word_user_funlogin);
            funLoginButton.setNextFocusUpId(R.id.gv_english_word_user_price_bg);
            backButton.setNextFocusUpId(R.id.iv_english_word_user_funlogin);
            funLoginButton.setNextFocusDownId(R.id.iv_english_word_user_back);
        } else {
            initFunSdk();
        }
    }

    // 更新切换线路图标
    private void updateSwitchCircuitIcons() {
        // Highlights the stored line's icon and dims the other; a value other than 0 or 1 leaves
        // both icons as laid out.
        if (playLineType == 0) {
            Glide.with(this).load(Integer.valueOf(R.drawable.switch_circuit_focus)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(switchCircuitOne);
            Glide.with(this).load(Integer.valueOf(R.drawable.switch_circuit_default)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(switchCircuitTwo);
        } else if (playLineType == 1) {
            Glide.with(this).load(Integer.valueOf(R.drawable.switch_circuit_focus)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(switchCircuitTwo);
            Glide.with(this).load(Integer.valueOf(R.drawable.switch_circuit_default)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(switchCircuitOne);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Login and register both start with request code 0, so onActivityResult reloads user data
        // when they return result code 0; here isForceLogin is false, while logout opens the same
        // screen with true.
        if (id == R.id.iv_english_word_user_login) {// 登录
            Intent intent = new Intent(EnglishWordUserActivity.this, UserLoginActivity2.class);
            intent.putExtra("isForceLogin", false);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority());
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_english_word_user_register) {// 注册
            Intent intent = new Intent(EnglishWordUserActivity.this, UserRegisterActivity2.class);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority());
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_english_word_user_switch_circuit_one) {// 线路一
            Glide.with(this).load(Integer.valueOf(R.drawable.switch_circuit_focus)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(switchCircuitOne);
            Glide.with(this).load(Integer.valueOf(R.drawable.switch_circuit_default)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(switchCircuitTwo);
            // The choice is only saved to prefs; the playLineType field is not updated here.
            PrefStore.put(this.getApplicationContext(), "play_video_line_type", 0);
        } else if (id == R.id.iv_english_word_user_switch_circuit_two) {// 线路二
            Glide.with(this).load(Integer.valueOf(R.drawable.switch_circuit_focus)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(switchCircuitTwo);
            Glide.with(this).load(Integer.valueOf(R.drawable.switch_circuit_default)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(switchCircuitOne);
            PrefStore.put(this.getApplicationContext(), "play_video_line_type", 1);
        } else if (id == R.id.iv_english_word_user_back) {// 返回
            finish();
        }
        else if (id == R.id.iv_english_word_user_unlogin_button) {// 退出登录
            // Confirming clears the login flag before reloading, so a later showUserInfo takes its
            // logged-out branch even for a bound phone; the login screen is then opened in forced
            // mode.
            DialogInterface.OnClickListener btnClickListener =
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PrefStore.put(EnglishWordUserActivity.this, "is_login",false);
                            ((UserPresenter) presenter).loadData();
                            Intent intent = new Intent(EnglishWordUserActivity.this, UserLoginActivity2.class);
                            intent.putExtra("isForceLogin", true);
                            intent.putExtra("apkType", apkType);
                            intent.putExtra("channelType", channelType);
                            intent.putExtra("JSESSIONID", session.getAuthority());
                            startActivityForResult(intent, 0);
                        }
                    };
            // Cancel only closes the dialog.
            DialogInterface.OnClickListener buttonNegClickListener =
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    };
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_hint).setMessage(R.string.dialog_message)
                    .setNeutralButton(R.string.dialog_ok, btnClickListener)
                    .setNegativeButton(R.string.dialog_canel, buttonNegClickListener)
                    .create();

            dialog.show();
        } else if (id == R.id.iv_english_word_user_funlogin) {// 风行账号登录
            // Both choices hand funLoginCallback to the SDK: the neutral button logs in as a
            // guest, the negative one with the account read in onFunLoginReady. The button is made
            // visible only in that method, after funSdk and funUser are set.
            AlertDialog dlg = new AlertDialog.Builder(this)
                    .setTitle("登录选择")
                    .setMessage("选择登录方式")
                    .setNeutralButton("游客登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            funSdk.login(funLoginCallback);
                        }
                    }).setNegativeButton("风行登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            funSdk.loginWithAccount(funUser, funLoginCallback, false);
                        }
                    }).create();
            dlg.show();
        }
    }

    /**
     * number is the grid position and gradeId the clicked package's auto grade; both go into the
     * intent as extras, built on a new thread.
     */
    public void startPayment(final Integer number, final String gradeId) {
        new Thread(new Runnable() {
            Intent intent;

            @Override
            public void run() {
                // With payment enabled, an app type containing "xxtbkt" uses the V2 QR screen,
                // exactly "xxyy_tbdc" the English screen, and any other the plain QR screen. With
                // payment disabled, only a channel starting with "3jidi_phone_" gets the phone
                // payment screen; otherwise activity is null and nothing opens.
                Class activity = PaymentUtil.isPaymentEnabled(EnglishWordUserActivity.this)
                        ? (apkType.contains("xxtbkt")) ? PaymentOneQR_V2_Activity.class
                        : ("xxyy_tbdc".equals(apkType)) ? PaymentEnglishActivity.class
                        : PaymentOneQRActivity.class
                        : channelType.startsWith("3jidi_phone_") ? PhonePaymentActivity.class : null;
                if (activity == null) {
                    return;
                }
                intent = new Intent(EnglishWordUserActivity.this, activity);
                // This local re-reads apk_type from prefs and shadows the field for the extra.
                String apkType = (String) PrefStore.get(EnglishWordUserActivity.this, "apk_type", "");
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", session.getAuthority());
                intent.putExtra("number", number);
                String packageName = (String) PrefStore.get(EnglishWordUserActivity.this, "packageName", "");
                intent.putExtra("packageName", packageName);
                // Days are sent as a string, for example remainingDays 30 gives "30", and with no
                // parsed end date it is "0".
                intent.putExtra("days", "" + String.valueOf(remainingDays));
                String fromType = (String) PrefStore.get(EnglishWordUserActivity.this, "fromType", "");
                // fromType is used as a prefix, so an empty stored value gives just
                // "userCenterPage".
                intent.putExtra("orderFrom", fromType + "userCenterPage");
                intent.putExtra("entityId", "userCenterPageID");
                intent.putExtra("isOpenPayment", true);
                intent.putExtra("gradeId", gradeId);
                // The request code comes from ApiConstants; onActivityResult reloads data for
                // requestCode 1000 and for the 0/0 pair.
                startActivityForResult(intent, ApiConstants.DEFAULT_LIMIT.intValue());
            }
        }).start();
    }

    /**
     * 焦点变化
     *
     * @param v        view对象
     * @param hasFocus 是否获得焦点
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        // Only ImageViews move the highlight frame when they gain focus; grid cells move it
        // through onItemSelected instead.
        if (hasFocus && v instanceof ImageView) {
            // 自定义移动框
            mainUpView.setFocusView(v, focusedView, 1.0f);
            focusedView = v;
        }

        // When the grid gains focus its selection is cleared through the non-public
        // setSelectionInt; when it loses focus setSelection(-1) clears it, so no cell looks
        // selected while focus is elsewhere.
        if (v instanceof GridViewTV) {
            if (hasFocus) {
                settleUnselected(priceGrid);
            } else {
                GridViewTV gridViewTV = (GridViewTV) v;
                gridViewTV.setSelection(-1);
            }
        }

        // Each of these three buttons swaps between its focus and default image; other ids only
        // get the frame move above.
        if (id == R.id.iv_english_word_user_login) {
            if (hasFocus) {
                Glide.with(this).load(Integer.valueOf(R.drawable.english_word_user_login_focus)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(loginButton);
            } else {
                Glide.with(this).load(Integer.valueOf(R.drawable.english_word_user_login_default)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(loginButton);
            }
        } else if (id == R.id.iv_english_word_user_register) {
            if (hasFocus) {
                Glide.with(this).load(Integer.valueOf(R.drawable.english_word_user_register_focus)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(registerButton);
            } else {
                Glide.with(this).load(Integer.valueOf(R.drawable.english_word_user_register_default)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(registerButton);
            }
        } else if (id == R.id.iv_english_word_user_back) {
            if (hasFocus) {
                Glide.with(this).load(Integer.valueOf(R.drawable.payment_english_back_true)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(backButton);
            } else {
                Glide.with(this).load(Integer.valueOf(R.drawable.payment_english_back_false)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(backButton);
            }
        }
    }

    /**
     * 通过反射调用GridView的setSelectionInt(-1)，清除当前选中项
     */
    public void settleUnselected(View view) {
        // Every declared method named setSelectionInt is invoked with -1; if none is found nothing
        // happens, and any exception is printed and ignored, leaving the selection as it was.
        try {
            Class gridView = Class.forName("android.widget.GridView");
            Method[] methods = gridView.getDeclaredMethods();
            for (Method method : methods) {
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
    public void showUserInfo(User user) {
        // The code is saved to prefs, then shown underlined through Html.fromHtml after the label.
        uCode = user.getuCode();
        PrefStore.put(this, "uCode", uCode);
        String uPhoneNum = user.getuPhoneNum();
        String pName = user.getpName();
        ucodeText.setText(TextUtils.concat("您的编号:  ", Html.fromHtml("<u>"+uCode+"</u>")));
        // 判断产品名称是否为空
        if (!TextUtils.isEmpty(pName)) {
            setPriceApkNameText.setVisibility(View.VISIBLE);
            endTimeText.setVisibility(View.VISIBLE);
        } else {
            setPriceApkNameText.setVisibility(View.GONE);
            endTimeText.setVisibility(View.GONE);
        }
        // 判断手机号码是否为空
        if (TextUtils.isEmpty(uPhoneNum)) {// 没有绑定手机号码
            loginButton.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
            phoneText.setVisibility(View.GONE);
            unloginButton.setVisibility(View.GONE);
            PrefStore.put(this, "bind", false);
        } else {// 已绑定手机号码,根据登录标志位选择是否显示退出按钮
            boolean isLogin = (Boolean) PrefStore.get(this, "is_login", false);
            if(isLogin) {
                loginButton.setVisibility(View.GONE);
                registerButton.setVisibility(View.GONE);
                phoneText.setVisibility(View.VISIBLE);
                unloginButton.setVisibility(View.VISIBLE);
                // Logout becomes visible only here, so its focus links are set each time it is
                // shown.
                unloginButton.setNextFocusLeftId(R.id.gv_english_word_user_price_bg);
                unloginButton.setNextFocusDownId(R.id.iv_english_word_user_back);
                unloginButton.setNextFocusRightId(R.id.iv_english_word_user_back);
                unloginButton.setNextFocusUpId(R.id.gv_english_word_user_price_bg);
                PrefStore.put(this, "phoneNumber", uPhoneNum);
                PrefStore.put(this, "bind", true);
                String phone = uPhoneNum;
                // Masking keeps the first three digits and those at indexes 7 to 10, so
                // "12345678901" becomes "123****8901"; shorter numbers are shown whole, and
                // characters past the eleventh are dropped.
                if(!TextUtils.isEmpty(uPhoneNum) && uPhoneNum.length() >= 11){
                    phone = phone.substring(0,3)+"****"+phone.substring(7,11);
                }
                phoneText.setText(phone);
            }else{
                loginButton.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.VISIBLE);
                phoneText.setVisibility(View.GONE);
                unloginButton.setVisibility(View.GONE);
            }
        }
        String pEndTime = user.getpEndTime();
        // A missing end date keeps the previous remainingDays, and a parse failure is printed and
        // keeps it too, while the raw end time text is still shown below.
        try {
            setPriceApkNameText.setText("产品名称:  " + pName);
            if (!TextUtils.isEmpty(pEndTime)) {
                Date endDate = DateUtils.parseDate(pEndTime);
                remainingDays = DateUtils.daysBetween(new Date(), endDate);// 计算剩余天数
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        endTimeText.setText("到期时间:  " + pEndTime);
    }

    @Override
    public void showSetPrices(SetPriceResVo setPriceApks) {
        try {
            this.setPriceResult = setPriceApks;
            List<String> setPricePicture = new ArrayList<>();
            // Each result carries either one apk or a list of them; an entry with neither is
            // skipped.
            for (SetPriceRes setPriceRes : setPriceApks.getResult()) {
                if (setPriceRes.getApk() != null) {
                    String setpriceApkBigPrcture = setPriceRes.getApk().getSetprice_apk_big_prcture();
                    // The extension after the last dot is cut off and "_setprice" inserted before
                    // it, so "pics/a.png" gives "pics/a_setprice.png", which is both the grid item
                    // and the key for its grade.
                    String format = setpriceApkBigPrcture.substring(setpriceApkBigPrcture.lastIndexOf(".") + 1, setpriceApkBigPrcture.length());
                    setPricePicture.add(setpriceApkBigPrcture.replace("." + format, "") + "_setprice." + format);
                    pictureGrades.put(setPricePicture.get(setPricePicture.size() - 1), setPriceRes.getApk().getAuto_grade());
                } else if (setPriceRes.getLists() != null) {
                    List<SetPriceApk> lists = setPriceRes.getLists();
                    for (SetPriceApk apks : lists) {
                        String setpriceApkBigPrcture = apks.getSetprice_apk_big_prcture();
                        String format = setpriceApkBigPrcture.substring(setpriceApkBigPrcture.lastIndexOf(".") + 1, setpriceApkBigPrcture.length());
                        setPricePicture.add(setpriceApkBigPrcture.replace("." + format, "") + "_setprice." + format);
                        pictureGrades.put(setPricePicture.get(setPricePicture.size() - 1), apks.getAuto_grade());
                    }
                }
            }
            // Any exception stops the loop before the refresh, so the grid keeps its previous
            // items.
            refreshPriceList(setPricePicture);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshPriceList(List<String> setPricePicture) {
        // A null or empty list leaves the current items in place; otherwise the shared list is
        // refilled and the adapter notified.
        if (setPricePicture != null && setPricePicture.size() > 0) {
            priceApkNames.clear();
            priceApkNames.addAll(setPricePicture);
            priceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showRecommendList(List<Config> configs) {
        // Each call builds new views and appends them to qrcodeBg without removing any added
        // earlier.
        recommendViews = new ImageView[configs.size()];
        for (int i = 0; i < configs.size(); i++) {
            recommendViews[i] = new ImageView(this);
            int width = (int) getResources().getDimension(R.dimen.w_200);
            int height = (int) getResources().getDimension(R.dimen.h_200);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width,height);
            int margins_left = (int) getResources().getDimension(R.dimen.w_16);
            int margins_top = (int) getResources().getDimension(R.dimen.h_25);
            param.setMargins(margins_left,margins_top, 0, 0);
            recommendViews[i].setLayoutParams(param);
            recommendViews[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Items with this recommend id are added but hidden and their pictures never loaded;
            // every other item loads its picture.
            if("180926003".equals(configs.get(i).getRecommendId())){
                recommendViews[i].setVisibility(View.GONE);
            }else{
                recommendViews[i].setVisibility(View.VISIBLE);
                Glide.with(this).load(configs.get(i).getPicture()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(recommendViews[i]);
            }
            qrcodeBg.addView(recommendViews[i]);
        }
    }

    /**
     * 初始化风行SDK
     */
    public void initFunSdk() {
        // funEnvFlag is never changed in this class, so setDebug always receives false.
        funSdk = com.obrilor.sdk.account.ConfigManager.getInstance();
        funSdk.setDebug(funEnvFlag);
        funSdk.init(this, new com.obrilor.sdk.callback.FunLoginCallback() {
            @Override
            public void onSuccess(String funUserType) {
                // Only the view work in onFunLoginReady is posted to the UI thread; the flag is
                // set directly in the callback.
                funLoggedIn = true;
                runOnUiThread(new Runnable() {
                    public void run() {
                        onFunLoginReady();
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                funLoggedIn = false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode 0 with resultCode 0 covers login and register started from this screen, and
        // requestCode 1000 reloads whatever the result; any other return leaves the shown data as
        // it is.
        if ((requestCode == 0 && resultCode == 0) || requestCode == 1000) {// 刷新用户信息
            ((UserPresenter) presenter).loadData();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is destroyed after the base class teardown.
        super.onDestroy();
        ((UserPresenter) presenter).destroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A null view is ignored; otherwise the selected cell takes focus and the highlight frame
        // moves to it from focusedView.
        if (view != null) {
            view.requestFocus();
            mainUpView.setFocusView(view, focusedView, 1.0f);
            focusedView = view;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grade sent to payment is the auto grade of the package whose picture is shown there;
        // the position goes on as "number".
        startPayment(position, pictureGrades.get(priceApkNames.get(position)));
    }

}
