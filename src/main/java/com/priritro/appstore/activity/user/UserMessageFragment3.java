/*
 * Builds a TV user-center screen that shows the account code, bound phone, product name and end
 * date, a grid of purchasable price images, and a row of server-configured QR images. initView
 * binds views and reads stored prefs first, then starts three background threads. Their JSON
 * replies all return through one Handler: what 202 fills the account fields and computes daysLeft,
 * what 1 turns the price list into grid image URLs, and what 8 rebuilds the QR row. Clicking a
 * grid cell opens a payment activity, and the login and register screens use request code 0;
 * onActivityResult reloads the account when either returns. A MainUpView frame follows focus
 * across image buttons and grid cells, and an account SDK adds an extra login button for one
 * channel.
 */
package com.priritro.appstore.activity.user;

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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.adapter.OrderAdapter;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.payment.pojo.User;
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
import java.util.Timer;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageFragment3 extends BaseFragment  implements  View.OnClickListener,View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private RadioButton myMessageTab;
    private View messageView;
    private FrameLayout messageLayout;
    private LinearLayout contentLayout;
    private RelativeLayout userInfoLayout1,userInfoLayout2;
    private TextView idNumberText;
    private LinearLayout shopDateLayout,appNameLayout;
    private TextView stopDateText,productText;
    private GridViewTV gridView;
    private ImageView loginButton,registerButton;
    private RelativeLayout loginRegisterLayout;
    private LinearLayout bindPhoneLayout;
    private TextView phoneText,versionText;
    private Integer countValue = 1;
    private String hintText = "";
    private MainUpView mainUpView;
    private EffectNoDrawBridge effectBridge;
    private View lastFocusedView;
    private LinearLayout qrcodeLayout;
    private String pendingValue;
    private ImageView unloginButton;
    private TextView zunchengText;
    private TextView deviceText;
    /**
     * Read from SharedPrefs in bindViews; it picks the payment activity in startPayment and is
     * sent as the filter in the QR config request.
     */
    private String apkType;
    /**
     * Set first in getLayoutId and read again in bindViews; it gates the channel-specific price
     * filter, the SDK login button and the phone-payment fallback.
     */
    private String channelType;
    private PrefSessionFetcher sessionFetcher;
    private String jsessionId;
    /**
     * Rebuilt to the size of the config list on every showQrCodes call, one view per returned
     * config entry.
     */
    private ImageView[] qrImageViews;
    private String qrUrl = "";
    private ImageView videoLine1Image, videoLine2Image;
    private RelativeLayout qrLayout;
    private ImageView hongbaoImage;
    private TextView hintText1,hintText2,hintText3,hintText4,bindHintText,hintText5,hintText6;
    private String sharePrefix = "";
    private String shareText = "";
    private Timer refreshTimer;
    private String codeValue = "";
    private String uCode;
    /**
     * Backing list handed to OrderAdapter in bindViews; updateApkList clears and refills this same
     * instance before notifying the adapter.
     */
    private List<String> apkList;
    private OrderAdapter adapter;
    /**
     * Taken from the fragment arguments (0 if absent); it is passed to OrderAdapter, and position
     * + 2184 is the view id used as the focus target in several setNextFocus calls.
     */
    private int position = 0;
    // 剩余天数
    private Integer daysLeft = 0;
    /**
     * Last parsed price response; replaced on each what-1 message and iterated only inside
     * parsePriceResult.
     */
    private SetPriceResVo priceResult;
    /**
     * Set true or false only by the initFunSdk callback; bindViews calls initFunSdk again while it
     * is false.
     */
    public boolean funLoggedIn = false;
    private boolean funFlag = false;
    /**
     * Current tab index; updateTabState only draws anything for 0, so other values change nothing
     * on screen.
     */
    private int tabIndex = 0;

    @Override
    protected int getLayoutId() {
        // 获取自带参数的类型
        channelType = (String) SharedPrefs.get(getActivity(),
                "channel_type", "");
        return R.layout.fragment_user_message_old;
    }

    @Override
    protected void initView(View view) {
        // bindViews must run first: it creates sessionFetcher, apkList and adapter and reads
        // apkType, all of which the three loaders below use, so calling them earlier would hit
        // null fields.
        bindViews(view);

        // 加载用户信息
        loadUserInfo();
        loadPriceInfo();
        loadQrCodes();
    }

    private void loadQrCodes() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The version code is parsed as an int below; a non-numeric value throws
                    // inside this thread and no what-8 message is posted.
                    String versionCode = DeviceUtils.getVersionCode(mActivity);

                    // Asks for the phone_qr entries of the V2_OTT_QUIT config for the current
                    // apkType, passing "1" and "100" as the request's paging arguments.
                    String json = ApiClient.getConfigList("V2_OTT_QUIT", apkType, "phone_qr", "1", "100", Integer.parseInt(versionCode), session.getAuthority());

                    // Posts the raw JSON, possibly null or empty, to the Handler so showQrCodes
                    // runs on the Handler's thread where touching views is allowed.
                    handler.obtainMessage(8, json).sendToTarget();
                }
            }).start();
    }

    private void showQrCodes(String json) {
        try {
            // An empty body or the literal text "null" leaves the current QR row untouched instead
            // of clearing it.
            if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
                JSONObject jsonResult = new JSONObject(json);
                if (jsonResult.has("result")) {
                    List<Config> configList = new ArrayList<Config>();
                    // The "result" value is read as a string and parsed again as an array; each
                    // element is mapped to a Config in order.
                    JSONArray jsonArray = new JSONArray(jsonResult.optString("result"));

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Config data = JsonUtil.fromJson(jsonArray.getString(i), Config.class);
                        configList.add(data);
                    }

                    // The row is fully rebuilt each call: old views are removed, then one
                    // ImageView per config is added, so repeated resumes do not duplicate images.
                    qrImageViews = new ImageView[configList.size()];
                    qrcodeLayout.removeAllViews();
                    for (int i = 0; i < configList.size(); i++) {
                        qrImageViews[i] = new ImageView(mActivity);
                        // Each image is sized from the w_200 and h_200 dimens, with left and top
                        // margins of h_25 taken from the activity's resources.
                        int x = (int) mActivity.getResources().getDimension(R.dimen.w_200);
                        int y = (int) mActivity.getResources().getDimension(R.dimen.h_200);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(x, y);
                        layoutParams.setMargins((int) mActivity.getResources().getDimension(R.dimen.h_25), (int) mActivity.getResources().getDimension(R.dimen.h_25), 0, 0);
                        qrImageViews[i].setLayoutParams(layoutParams);
                        qrImageViews[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        // An entry whose recommend id equals this constant still gets an ImageView
                        // in the row, but it is GONE and no picture is requested for it.
                        if ("180926003".equals(configList.get(i).getRecommendId())) {
                            qrImageViews[i].setVisibility(View.GONE);
                        } else {
                            qrImageViews[i].setVisibility(View.VISIBLE);
                            // Both the disk and memory caches are skipped, so every rebuild
                            // fetches the picture again and a changed image at the same address
                            // shows at once.
                            Glide.with(mActivity).load(configList.get(i).getPicture()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(qrImageViews[i]);
                        }
                        qrcodeLayout.addView(qrImageViews[i]);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the session and the account data; it runs at start, on resume and after the login
     * or register screen returns, and always posts what 202.
     */
    private void loadUserInfo() {
        //获取jsessionid
        sessionFetcher.fetchSessionAsync();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String channelType = (String) SharedPrefs.get(mActivity, "channel_type", "");
                String apkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
                String dicname = (String) SharedPrefs.get(mActivity, "dicname", "");
                String result = "";
                // With no stored dicname the plain user lookup is used; otherwise the lookup by
                // dicname also sends the device id and MAC address.
                if(TextUtils.isEmpty(dicname)){
                    result = ApiClient.getUserInfo(apkType, channelType, session.getAuthority());
                }else{
                    result = ApiClient.getUserInfoByDicName(dicname, apkType, channelType, PaymentUtil.getDeviceId(mActivity), DeviceUtils.getMacAddress(mActivity), session.getAuthority());
                }

                // The reply goes to the Handler as what 202, the same code fetchAccountInfo uses,
                // so both share one parsing path.
                handler.obtainMessage(202, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Created in a field initializer, so it is tied to the Looper of the thread that constructs
     * the fragment; every background loader posts here so that views are changed on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 202) {
                // 用户信息
                String result = (String) msg.obj;

                // An empty or "null" reply changes nothing, so earlier values stay on screen.
                if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                    User user = JsonUtil.fromJson(result, User.class);
                    // uCode is saved to SharedPrefs so other screens can read it, and shown
                    // underlined through Html.fromHtml.
                    uCode = user.getuCode();
                    SharedPrefs.put(mActivity,"uCode",uCode);
                    String phoneNumber = user.getuPhoneNum();
                    String productName = user.getpName();
                    idNumberText.setText(Html.fromHtml("<u>" + uCode + "</u>"));

                    // These two rows are only ever made visible here when a product name exists;
                    // nothing in this class hides them again.
                    if (!TextUtils.isEmpty(productName)) {
                        shopDateLayout.setVisibility(View.VISIBLE);
                        appNameLayout.setVisibility(View.VISIBLE);
                    }

                    // No bound phone: the login and register buttons show, the phone row hides and
                    // the "bind" pref becomes false.
                    if (TextUtils.isEmpty(phoneNumber)) {
                        loginRegisterLayout.setVisibility(View.VISIBLE);
                        bindPhoneLayout.setVisibility(View.GONE);
                        SharedPrefs.put(mActivity, "bind", false);
                    } else {
                        // With a bound phone the grid takes focus, and its right-hand focus target
                        // is set to the same position-based id used in bindViews.
                        gridView.requestFocus();
                        gridView.setNextFocusRightId(position + 2184);

                        loginRegisterLayout.setVisibility(View.GONE);
                        bindPhoneLayout.setVisibility(View.VISIBLE);
                        SharedPrefs.put(mActivity, "phoneNumber", phoneNumber);
                        SharedPrefs.put(mActivity, "bind", true);

                        String mobile = phoneNumber;

                        if (!TextUtils.isEmpty(phoneNumber)) {
                            // Numbers of 11 or more characters keep the first three and characters
                            // 8 to 11, e.g. "01234567890" becomes "012****7890"; shorter values
                            // are shown unmasked and extra characters after 11 are dropped.
                            if (phoneNumber.length() >= 11) {
                                mobile = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, 11);
                            }
                        }

                        phoneText.setText(mobile);
                    }

                    // 结束时间
                    String stopTime = user.getpEndTime();
                    try {
                        productText.setText(productName);

                        if (!TextUtils.isEmpty(stopTime)) {
                            // daysLeft counts from now to the parsed end time; any parse failure
                            // is caught, and daysLeft then keeps its earlier value from prefs or
                            // an earlier reply.
                            daysLeft = DateUtils.daysBetween(new Date(), DateUtils.parseDate(stopTime));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The raw end-time text is shown even when it is empty or could not be parsed.
                    stopDateText.setText(stopTime);
                }
            } else if (msg.what == 1) {
                // 获取套头图片地址
                String jsonResult = (String) msg.obj;
                // Price list reply posted by loadPriceInfo; parsing also moves grid focus through
                // updateApkList.
                parsePriceResult(jsonResult);
            } else if (msg.what == 3) {
                // 注册完成
                dismissDialog();
                String result = (String) msg.obj;
                // dismissDialog runs first so the progress dialog closes whatever the result
                // holds.
                onRegisterResult(result);
            } else if (msg.what == 4) {
                // 登录完成
                dismissDialog();
                String result = (String) msg.obj;
                onLoginResult(result);
            } else if (msg.what == 5) {
                // 获取微信登录二维码
                dismissDialog();
                Bundle bundle = (Bundle) msg.obj;
                bundle.getString("qrWxLoginResult");
                bundle.getInt("codeType");
            } else if (msg.what == 8) {
                // 二维码配置
                dismissDialog();
                String imageUrl = (String) msg.obj;
                // QR config reply from loadQrCodes; the name imageUrl holds the whole JSON body,
                // not a single address.
                showQrCodes(imageUrl);
            }
        }
    };

    private void fetchUrl(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String loginResult = ApiClient.requestUrl(url);

                handler.obtainMessage(7, loginResult).sendToTarget();
            }
        }).start();
    }

    /**
     * 加载套头等价格图片
     */
    private void loadPriceInfo() {
        // Price query runs on its own thread with platform "TV", a null third argument and the
        // app's version code parsed as an int.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String channelType = (String) SharedPrefs.get(mActivity, "channel_type", "");
                // 查询套头等的价格
                String jsonResult = PaymentApi.getSetPriceList((String) SharedPrefs.get(mActivity, "apk_type", ""), channelType, null, "TV", Integer.valueOf(Integer.parseInt(DeviceUtils.getVersionCode(mActivity))));
                // Posted as what 1; handling order against what 202 is not fixed, so
                // parsePriceResult sees either the stored "days" value or the one from the account
                // reply.
                handler.sendMessage(handler.obtainMessage(1, jsonResult));
            }
        }).start();
    }

    /**
     * Walks the price list and builds one grid image URL per offer; a channel-specific filter on
     * daysLeft and each offer's deadline can drop offers, and any exception aborts the whole
     * update so the grid keeps its old items.
     */
    private void parsePriceResult(String jsonresult) {
        if (!TextUtils.isEmpty(jsonresult) && !TextUtils.equals("null", jsonresult)) {
            try {
                priceResult = JsonUtil.fromJson(jsonresult, SetPriceResVo.class);
                List<String> values = new ArrayList<String>();
                // An entry carries either one apk or a list of apks; an entry with neither adds
                // nothing.
                for (SetPriceRes data : priceResult.getResult()) {
                    if (data.getApk() != null) {
                        // The filter only applies when channelType contains this marker and more
                        // than 31 days remain; otherwise every offer is kept.
                        if (channelType.contains("XiaoMi") && daysLeft > 31) {
                            // Inside the outer test daysLeft is already above 31, so this skips
                            // the offer only when more than 365 days remain; e.g. daysLeft 400
                            // skips, 200 falls through.
                            if (31 >= daysLeft || daysLeft > 365) {
                                loginButton.setNextFocusUpId(position + 2184);
                                registerButton.setNextFocusUpId(position + 2184);
                                continue;
                            }
                            // For a single apk, an offer whose deadline is under 365 is skipped;
                            // the deadline string must parse as an int or the catch below ends the
                            // loop.
                            if (Integer.parseInt(data.getApk().getDeadline()) < 365) {
                                loginButton.setNextFocusUpId(position + 2184);
                                registerButton.setNextFocusUpId(position + 2184);
                                continue;
                            }
                        }
                        String url = data.getApk().getSetprice_apk_big_prcture();
                        // Splits the picture address at its last dot, e.g. "pic/a.png" gives res
                        // "png", reallyUrl "pic/a", and the added value "pic/a_setprice.png";
                        // replace removes every ".png" in the string, not just the last.
                        String res = url.substring(url.lastIndexOf(".") + 1, url.length());

                        String reallyUrl = url.replace("." + res, "");

                        values.add(reallyUrl + "_setprice." + res);
                    } else if (data.getLists() != null) {
                        for (SetPriceApk apk : data.getLists()) {
                            if (channelType.contains("XiaoMi") && daysLeft > 31) {
                                if (31 >= daysLeft || daysLeft > 365) {
                                    loginButton.setNextFocusUpId(position + 2184);
                                    registerButton.setNextFocusUpId(position + 2184);
                                    continue;
                                }
                                // Within a list the test is the reverse of the single-apk case:
                                // offers with a deadline of 365 or more are skipped, so only
                                // shorter ones stay.
                                if (Integer.parseInt(apk.getDeadline()) >= 365) {
                                    loginButton.setNextFocusUpId(position + 2184);
                                    registerButton.setNextFocusUpId(position + 2184);
                                    continue;
                                }
                            }
                            String url = apk.getSetprice_apk_big_prcture();
                            String res = url.substring(url.lastIndexOf(".") + 1, url.length());

                            String reallyUrl = url.replace("." + res, "");

                            values.add(reallyUrl + "_setprice." + res);
                        }
                    }
                }

                // Called even when every offer was filtered out; updateApkList then leaves the
                // grid unchanged.
                updateApkList(values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty list is ignored, so the previous items remain rather than showing an empty grid.
     */
    private void updateApkList(final List<String> list) {
            if (list.size() > 0) {
                apkList.clear();
                apkList.addAll(list);
                adapter.notifyDataSetChanged();
                // The first cell only exists after the grid has laid out its children, so focus
                // moves to it only when a child view is present.
                if (gridView.getChildAt(0) != null) {
                    gridView.getChildAt(0).requestFocus();
                }
            }
    }

    /**
     * Reads arguments, finds every view, scales margins and text sizes, wires the listeners, and
     * creates the adapter and session fetcher that the loaders in initView rely on.
     */
    private void bindViews(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // position defaults to 0 and jsessionId to null when the arguments lack these keys;
            // jsessionId is used only by the SDK login save.
            position = bundle.getInt("position");
            jsessionId = bundle.getString("JSESSIONID");
        }

        myMessageTab = (RadioButton) view.findViewById(R.id.iv_user_fragment_1);
        messageLayout = (FrameLayout) view.findViewById(R.id.fl_user_message_layout_1);
        messageView = view.findViewById(R.id.view_user_message);

        myMessageTab.setNextFocusUpId(position + 2184);
        myMessageTab.setOnFocusChangeListener(new IndexFocusListener(0));
        myMessageTab.setOnClickListener(new IndexClickListener(0));

        // Stored screen size defaults to 1280 by 720; only screens of at least 2048 by 1536 get
        // the larger top margin and the changed user-info margins below.
        int tvWidth = (int) SharedPrefs.get(mActivity, "tv_width", 1280);
        int tvHeight = (int) SharedPrefs.get(mActivity, "tv_height", 720);

        contentLayout = (LinearLayout) view.findViewById(R.id.fragment_user_message_llayout_);
        LinearLayout.LayoutParams contentParaName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both width and height must reach the thresholds; e.g. 2048 by 1200 keeps the default
        // margins.
        if(tvWidth >= 2048&& tvHeight >= 1536){
            contentParaName.topMargin =  (int) getResources().getDimension(R.dimen.h_80);
        }
        contentLayout.setLayoutParams(contentParaName);

        userInfoLayout1 = (RelativeLayout) view.findViewById(R.id.fragment_user_message_rlayout_1);
        LinearLayout.LayoutParams userInfoName1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        userInfoName1.setMargins((int) getResources().getDimension(R.dimen.h_80), (int) getResources().getDimension(R.dimen.h_80), 0, 0);
        if(tvWidth >= 2048 && tvHeight >= 1536){
            userInfoName1.setMargins((int) getResources().getDimension(R.dimen.h_70), (int) getResources().getDimension(R.dimen.h_180), 0, 0);
        }
        userInfoLayout1.setLayoutParams(userInfoName1);

        userInfoLayout2 = (RelativeLayout) view.findViewById(R.id.fragment_user_message_rlayout_2);
        LinearLayout.LayoutParams userInfoName2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        userInfoName2.setMargins((int) getResources().getDimension(R.dimen.h_80), 0, 0, 0);
        if(tvWidth >= 2048 && tvHeight >= 1536){
            userInfoName2.setMargins((int) getResources().getDimension(R.dimen.h_70), 0, 0, 0);
        }
        userInfoLayout2.setLayoutParams(userInfoName2);

        idNumberText = (TextView) view.findViewById(R.id.tv_user_message_Id_number);
        shopDateLayout = (LinearLayout) view.findViewById(R.id.user_message_shop_date_llayout_id);
        appNameLayout = (LinearLayout) view.findViewById(R.id.user_message_app_name_llayout_id);
        stopDateText = (TextView) view.findViewById(R.id.tv_user_message_stop_date);
        productText = (TextView) view.findViewById(R.id.tv_user_message_product);
        gridView = (GridViewTV) view.findViewById(R.id.gvCourseDatails);
        loginButton = (ImageView) view.findViewById(R.id.iv_fragment_user_message_login);
        registerButton = (ImageView) view.findViewById(R.id.iv_fragment_user_message_register);
        loginRegisterLayout = (RelativeLayout) view.findViewById(R.id.rl_fragment_user_message_user_login_register);
        bindPhoneLayout = (LinearLayout) view.findViewById(R.id.ll_fragment_user_message_user_bind_phone);
        phoneText = (TextView) view.findViewById(R.id.tv_fragment_user_message_phone);
        versionText = (TextView) view.findViewById(R.id.tv_user_message_version);
        mainUpView = (MainUpView) view.findViewById(R.id.mainUpView);
        unloginButton = (ImageView) view.findViewById(R.id.iv_user_fragment_unlogin_button);
        zunchengText = (TextView) view.findViewById(R.id.ll_user_fragment_zuncheng);
        deviceText = (TextView) view.findViewById(R.id.tv_user_message_device);

        videoLine1Image = (ImageView) view.findViewById(R.id.iv_user_message_video_player_line_1);
        videoLine2Image = (ImageView) view.findViewById(R.id.iv_user_message_video_player_line_2);
        qrLayout = (RelativeLayout) view.findViewById(R.id.rl_user_message_qr_layout);
        hongbaoImage = (ImageView) view.findViewById(R.id.iv_user_fragment_1_hongbao);
        qrcodeLayout = (LinearLayout) view.findViewById(R.id.ll_user_message_qrcode_layout);
        hintText1 = (TextView) view.findViewById(R.id.tv_user_message_hint_1);
        hintText2 = (TextView) view.findViewById(R.id.tv_user_message_hint_2);
        hintText3 = (TextView) view.findViewById(R.id.tv_user_message_hint_3);
        hintText4 = (TextView) view.findViewById(R.id.tv_user_message_hint_4);
        bindHintText = (TextView) view.findViewById(R.id.tv_user_message_fragment_bind_hint);
        hintText5 = (TextView) view.findViewById(R.id.tv_user_message_hint_5);
        hintText6 = (TextView) view.findViewById(R.id.tv_user_message_hint_6);

        gridView.setOnItemClickListener(this);
        gridView.setOnItemSelectedListener(this);
        gridView.setOnFocusChangeListener(this);

        hongbaoImage.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginButton.setOnFocusChangeListener(this);
        registerButton.setOnFocusChangeListener(this);
        registerButton.setOnClickListener(this);
        unloginButton.setNextFocusLeftId(R.id.gvCourseDatails);
        unloginButton.setOnClickListener(this);
        unloginButton.setOnFocusChangeListener(this);
        videoLine1Image.setOnClickListener(this);
        videoLine2Image.setOnClickListener(this);
        videoLine1Image.setOnFocusChangeListener(this);
        videoLine2Image.setOnFocusChangeListener(this);

        apkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
        channelType = (String) SharedPrefs.get(mActivity, "channel_type", "");
        // Must be created before loadUserInfo runs, since that method calls fetchSessionAsync on
        // it.
        sessionFetcher = new PrefSessionFetcher(mActivity);

        deviceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        phoneText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        versionText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        hintText1.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        hintText2.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        hintText3.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        hintText4.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        bindHintText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        hintText5.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        hintText6.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        stopDateText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        productText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));
        idNumberText.setTextSize(ScreenScale.getTextSize(R.dimen.w_24));

        apkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
        channelType = (String) SharedPrefs.get(mActivity, "channel_type", "");
        // Seeds daysLeft from the stored "days" value until an account reply with an end time
        // replaces it.
        daysLeft = (Integer) SharedPrefs.get(mActivity, "days", 0);

        if ("zk_yw".equals(apkType)) {
            zunchengText.setVisibility(View.GONE);
        }

        // For these three apk types the QR block is moved to w_300 from the left and h_200 from
        // the top, copying its other layout parameters.
        if ("xx_zw".equals(apkType) || "zk_yw".equals(apkType) || "yx_xj".equals(apkType)) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(qrLayout.getLayoutParams());
            layoutParams.leftMargin = (int) mActivity.getResources().getDimension(R.dimen.w_300);
            layoutParams.topMargin = (int) mActivity.getResources().getDimension(R.dimen.h_200);
            qrLayout.setLayoutParams(layoutParams);
        }

        // The frame animates between focused views in 200 ms, drawn from white_light_10 with a
        // padding of 15, 15, 15, 10 pixels, and is brought to the front so cells do not cover it.
        mainUpView.setEffectBridge(new EffectNoDrawBridge());
        effectBridge = ((EffectNoDrawBridge) mainUpView.getEffectBridge());
        effectBridge.setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.white_light_10);//设置方框
        mainUpView.setDrawUpRectPadding(new Rect(15, 15, 15, 10));
        mainUpView.bringToFront();

        // Only this channel gets the SDK login button; its visibility follows whether
        // getAccountInfo returns an account, and without an SDK instance the button's visibility
        // is left as laid out.
        if (TextUtils.equals("FunTV", channelType)) {
            if (!funLoggedIn) {
                initFunSdk();
            }

            funLoginView = (ImageView) view.findViewById(R.id.iv_fragment_user_message_funlogin);
            funLoginView.setOnFocusChangeListener(this);
            funLoginView.setOnClickListener(this);
            if(funSdk != null){
                funUser = funSdk.getAccountInfo();
                if(funUser != null){
                    funLoginView.setVisibility(View.VISIBLE);
                }else{
                    funLoginView.setVisibility(View.GONE);
                }
            }else{
                initFunSdk();
            }
        }

        // The list is created empty; grid items appear only after the price reply passes through
        // updateApkList.
        apkList = new ArrayList<>();
        adapter = new OrderAdapter(mActivity, apkList, position);
        gridView.setNextFocusRightId(position + 2184);
        gridView.setAdapter(adapter);

        registerButton.setNextFocusRightId(position + 2184);

        // 播放线路
        int videoPlayerType = (int) SharedPrefs.get(mActivity, "play_video_line_type", 0);
        if (videoPlayerType == 0) {
            videoLine1Image.setImageResource(R.drawable.video_player_line_1_focus);
            videoLine2Image.setImageResource(R.drawable.video_player_line_2);
        } else if (videoPlayerType == 1) {
            videoLine1Image.setImageResource(R.drawable.video_player_line_1);
            videoLine2Image.setImageResource(R.drawable.video_player_line_2_focus);
        }

        //直接显示绑定
        bindPhoneLayout.setVisibility(View.VISIBLE);
        // The version label joins the version name and channelType with an underscore; the device
        // label joins brand and model the same way.
        versionText.setText(DeviceUtils.getVersionName(mActivity) + "_" + channelType);
        deviceText.setText("设备信息：  " + DeviceUtils.getDeviceBrand() + "_" + DeviceUtils.getDeviceModel());

        // Starts on tab 0 so the message panel is visible and the grid's up key leads to the tab
        // button.
        tabIndex = 0;
        updateTabState();
    }

    private ImageView funLoginView;
    private com.obrilor.sdk.account.AccountInfo funUser;
    public com.obrilor.sdk.account.ConfigManager funSdk;

    /**
     * Gets the SDK singleton, sets its debug flag from funFlag, and initialises it with a callback
     * that only records success or failure in funLoggedIn.
     */
    public void initFunSdk() {
        funSdk = com.obrilor.sdk.account.ConfigManager.getInstance();
        funSdk.setDebug(funFlag);
        funSdk.init(getActivity(),new com.obrilor.sdk.callback.FunLoginCallback() {
            @Override
            public void onSuccess(String s) {
                funLoggedIn = true;
            }
            @Override
            public void onFailure(int i, String s) {
               funLoggedIn = false;
            }
        });

    }
    /**
     * Logs the account's user type, then saves the login on a thread of its own. It uses
     * jsessionId from the fragment arguments, not session.getAuthority().
     */
    private com.obrilor.sdk.callback.FunLoginCallback2 funLoginListener = new com.obrilor.sdk.callback.FunLoginCallback2(){

        @Override
        public void onLoginSuccess(final com.obrilor.sdk.account.FunLoginListener accountInfo) {
            String accountInfoMsg = "funUserType=" + accountInfo.getFunUserType();
            Log.i("UserFragment", "onLoginSuccess, " + accountInfoMsg);
            // The save goes through runOnUiThread and then a new thread, so the network call
            // itself never runs on the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PaymentApi.saveFunLogin(accountInfo.getGameLoginId(),accountInfo.getGameToken(),accountInfo.getFunUserId(),jsessionId);
                        }
                    }).start();
                }
            });

        }
        @Override
        public void onLoginFailure(int i, String s) {
            // A failed login is only logged; no state or view changes.
            Log.i("UserFragment", "funLogin(), onFailure, errdCode = " + i);
        }

        @Override
        public void onStateChanged(int i) {

        }

    };

    /**
     * Lighter refresh used after payment: it does not refresh the session and always uses the
     * plain user lookup, but posts what 202 so the same Handler branch updates the screen.
     */
    private void fetchAccountInfo() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String json = ApiClient.getUserInfo(apkType, channelType, session.getAuthority());

                    handler.obtainMessage(202, json).sendToTarget();
                }
            }).start();
    }

    @Override
    public void onClick(View v) {
        // The two line buttons act as a pair: the chosen one gets the focus image, the other the
        // plain one, and the choice is stored as 0 or 1 for the next time the screen opens.
        if (v.getId() == R.id.iv_user_message_video_player_line_1) {
            videoLine1Image.setImageResource(R.drawable.video_player_line_1_focus);
            videoLine2Image.setImageResource(R.drawable.video_player_line_2);
            SharedPrefs.put(mActivity, "play_video_line_type", 0);
        } else if (v.getId() == R.id.iv_user_message_video_player_line_2) {
            videoLine1Image.setImageResource(R.drawable.video_player_line_1);
            videoLine2Image.setImageResource(R.drawable.video_player_line_2_focus);
            SharedPrefs.put(mActivity, "play_video_line_type", 1);
        } else if (v.getId() == R.id.iv_fragment_user_message_login) {
            // 显示登录界面
            Intent intent = new Intent(mActivity, UserLoginActivity2.class);
            // isForceLogin false opens the login screen as an optional step; the logout path below
            // sends true.
            intent.putExtra("isForceLogin", false);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority());
            // Request code 0 makes onActivityResult reload the account when this screen returns
            // with resultCode 0.
            startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.iv_fragment_user_message_register) {
            // 显示注册界面
            Intent intent = new Intent(mActivity, UserRegisterActivity2.class);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority());
            startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.iv_user_fragment_unlogin_button) {
            // Logout needs confirmation; the "is_login" pref is cleared only in the confirm
            // handler, and cancel does nothing.
            new AlertDialog.Builder(mActivity).setTitle(R.string.dialog_hint)
                    .setMessage(R.string.dialog_message)
                    .setNeutralButton(R.string.dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPrefs.put(getActivity(), "is_login", false);

                                    Intent intent = new Intent(mActivity, UserLoginActivity2.class);
                                    intent.putExtra("isForceLogin", true);
                                    intent.putExtra("apkType", apkType);
                                    intent.putExtra("channelType", channelType);
                                    intent.putExtra("JSESSIONID", session.getAuthority());
                                    // The forced login also uses request code 0, so a return with
                                    // resultCode 0 reloads the account the same way.
                                    startActivityForResult(intent, 0);
                                }
                            })
                    .setNegativeButton(R.string.dialog_canel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
        } else if (v.getId() == R.id.iv_fragment_user_message_funlogin) {
            // Offers two SDK login modes, and both report to funLoginListener, which saves the
            // login on success.
            new AlertDialog.Builder(mActivity).setTitle("登录选择")
                .setMessage("选择登录方式")
                .setNeutralButton("游客登录",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                funSdk.login(funLoginListener);
                            }
                        })
                .setNegativeButton("风行登录",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passes the funUser read in bindViews, which is null when the SDK
                                // had no account then.
                                funSdk.loginWithAccount(funUser,funLoginListener,false);
                            }
                        }).create().show();

        } else if (v.getId() == R.id.iv_user_message_2_imageView_shared_1) {
            // 分享
            showShare();
        } else if (v.getId() == R.id.iv_user_message_2_imageView_shared_2) {
            // 分享
            showShare();
        } else if (v.getId() == R.id.iv_user_fragment_1_hongbao) {
            // updateTabState draws nothing for index 1, so this click only changes tabIndex.
            tabIndex = 1;
            updateTabState();
        }
    }

    private void showShare() {

    }

    private void hideShare() {

    }

    public void resetShare() {
    }

    /**
     * Picks a payment activity on a background thread and starts it with request code SIZE_1000;
     * when payment is disabled and the channel is not a phone channel no activity starts.
     */
    public void startPayment(final Integer payNumber) {
        new Thread(new Runnable() {
            Intent intent;

            @Override
            public void run() {
                Class payClass = null;
                // With payment enabled, apk types containing "xxtbkt" use the V2 QR activity and
                // all others the first QR activity; the phone activity is only chosen when payment
                // is disabled.
                if (PaymentUtil.isPaymentEnabled(getContext())) {
                    if (apkType.contains("xxtbkt")) {
                        payClass = PaymentOneQR_V2_Activity.class;
                    } else {
                        payClass = PaymentOneQRActivity.class;
                    }
                } else if (channelType.startsWith("3jidi_phone_")) {
                    payClass = PhonePaymentActivity.class;
                }

                if (payClass == null) {
                    return;
                }
                intent = new Intent(mActivity, payClass);
                String currentApkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
                intent.putExtra("apkType", currentApkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", session.getAuthority());
                intent.putExtra("number", payNumber);
                String packageName = (String) SharedPrefs.get(mActivity, "packageName", "");
                intent.putExtra("packageName", packageName);
                // daysLeft is sent as a string, e.g. 45 becomes "45".
                String days = "" + String.valueOf(daysLeft);
                intent.putExtra("days", days);

                String fromType = (String) SharedPrefs.get(mActivity,
                        "fromType", "");

                // orderFrom is the stored fromType with "userCenterPage" appended; with no stored
                // value it is just "userCenterPage".
                intent.putExtra("orderFrom", fromType + "userCenterPage");
                intent.putExtra("entityId", "userCenterPageID");
                intent.putExtra("isOpenPayment", true);

                // The matching return is handled in onActivityResult, where resultCode 0 triggers
                // a fresh account fetch.
                startActivityForResult(intent, ApiConstants.SIZE_1000.intValue());
            }
        }).start();
    }

    /**
     * Attached to the tab button with index 0; gaining focus selects that tab as a click would, so
     * moving onto the tab alone switches the panel.
     */
    private class IndexFocusListener implements View.OnFocusChangeListener {

        private int index;

        public IndexFocusListener(int index) {
            this.index = index;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus && view != null) {
                tabIndex = index;
                updateTabState();
            }
        }
    }

    private class IndexClickListener implements View.OnClickListener {

        private int index;

        public IndexClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            tabIndex = index;
            updateTabState();
        }
    }

    /**
     * Moves the focus frame to any focused ImageView or CheckBox and records it in
     * lastFocusedView, which the next move animates from.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            if (view instanceof ImageView) {
                mainUpView.setFocusView(view, lastFocusedView, 1f);
                lastFocusedView = view;
            }
        }

        if (view instanceof GridView) {
            if (hasFocus) {
                // On focus gain the grid's selection is cleared through settleUnselected so no
                // cell looks selected before the user moves.
                settleUnselected(gridView);
            } else {
                // On focus loss the selection is set to -1 so no cell stays highlighted while
                // focus is elsewhere.
                gridView.setSelection(-1);
            }
        }

        if (hasFocus && view instanceof CheckBox) {
            mainUpView.setFocusView(view, lastFocusedView, 1f);
            lastFocusedView = view;
        }
    }

    /**
     * 解决进入界面，第一个选项是默认选中效果
     */
    public void settleUnselected(View view) {
        // Looks up GridView's declared method named setSelectionInt by reflection and calls it
        // with -1; if the method is absent nothing happens, and any reflection error is printed
        // and ignored.
        try {
            Class cls = Class.forName("android.widget.GridView");
            Method[] methods = cls.getDeclaredMethods();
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
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //GridView 获取选中焦点，实现放大效果
        if (view != null) {
            // The selected cell takes focus itself so the frame can be moved onto it and recorded
            // as the last focused view.
            view.requestFocus();
            mainUpView.setFocusView(view, lastFocusedView, 1f);
            lastFocusedView = view;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is sent as the payment number, so the cell order must match the
        // order the price list was built in.
        startPayment(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 0 is Activity.RESULT_CANCELED, so the reload runs when the login or register
        // screen finishes without setting RESULT_OK, for example on back.
        if (requestCode == 0 && resultCode == 0) {
            gridView.requestFocus();

            loadUserInfo();
        } else if (requestCode == ApiConstants.SIZE_1000.intValue() && resultCode == 0) {
            onPaymentReturned();
        }
    }

    public void onPayFinished(String payType, String price, String tradeNo) {

    }

    public void onPriceSelected(Integer index) {

    }

    private void updateTabState() {
        // Only tab 0 has drawing code: it sets the checked background, shows the message panel and
        // points the grid's up key at the tab button.
        Log.i("TAG", "current:" + tabIndex);

        if (tabIndex == 0) {
            myMessageTab.setBackgroundResource(R.drawable.user_message_my_message_true);
            messageLayout.setVisibility(View.VISIBLE);
            myMessageTab.setChecked(true);
            messageView.setBackgroundResource(R.drawable.user_message_2_bg);
        }
        if (tabIndex == 0) {
            gridView.setNextFocusUpId(R.id.iv_user_fragment_1);
        }
    }

    /**
     * Runs after a payment screen returns with resultCode 0 and refetches the account through
     * fetchAccountInfo.
     */
    private void onPaymentReturned() {
        fetchAccountInfo();
    }

    public void onRegisterResult(String jsonresult) {

    }

    public void onLoginResult(String jsonResult) {
        if (!TextUtils.isEmpty(jsonResult)) {

        }
    }

    public void onBindResult(String jsonResult) {

    }

    public void onQuitResult(String jsonResult) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Repeats the three loads from initView on every resume, so the account, price grid and QR row
     * are fetched again each time the screen comes back.
     */
    @Override
    protected void onFragmentResume() {
        loadUserInfo();
        loadPriceInfo();
        loadQrCodes();
    }
}
