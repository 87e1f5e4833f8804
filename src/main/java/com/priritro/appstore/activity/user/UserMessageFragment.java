/*
 * Builds the TV user-center page: it shows the account id, product, expiry date and phone-binding
 * state, a grid of purchasable price packages and a row of QR images, and opens a payment screen
 * when a package is clicked. initView first wires every view through findViews and then starts
 * three background requests whose raw string results come back through the handler as message
 * codes 202, 1 and 8. The user-info reply updates daysLeft, which the price-list parser reads to
 * filter packages. pictureUrls is shared with the grid adapter, and pictureGrades maps each shown
 * picture to the grade passed to startPayment. A focus frame (mainUpView) follows the focused view
 * via lastFocusedView, and the two left tabs switch through tabIndex and refreshTab.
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
import android.view.View;
import android.view.ViewStub;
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
import com.priritro.appstore.activity.ChangeCodeActivity_V2;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.payment.pojo.User;
import com.priritro.appstore.utils.DateUtils;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.appstore.utils.PrefSessionFetcher;
import com.priritro.payment.activity.PaymentFamousDoctorActivity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

/**
 * 用户信息
 * 用户登录 产品信息
 */

public class UserMessageFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Host page position read from the fragment arguments; position + 2184 is the id used as the
     * up/right focus target for the grid, tabs and login buttons.
     */
    private int position = 0;
    /**
     * Remaining days, first taken from the "days" preference in findViews and later recomputed
     * from the user's end time; the price parser reads whichever value is current when its reply
     * arrives, since the two requests run in parallel.
     */
    private Integer daysLeft = 0;
    private TextView idNumberText;
    private TextView stopDateText;
    private TextView productText;
    private GridViewTV gridView;
    private OrderAdapter priceAdapter;
    /**
     * Backing list handed to OrderAdapter; it is refilled in place so that the adapter sees the
     * new entries.
     */
    private List<String> pictureUrls;
    /**
     * Maps each rewritten "_setprice" picture URL to its auto grade; entries are only added or
     * overwritten, never removed.
     */
    private Map<String, String> pictureGrades = new HashMap<String, String>();
    private ImageView loginView;
    private ImageView registerView;
    private RelativeLayout loginRegisterLayout;
    private LinearLayout bindPhoneLayout;
    private TextView phoneText;
    private TextView versionText;
    private MainUpView mainUpView;
    /**
     * Previously focused view, passed to mainUpView so the highlight frame can animate from it to
     * the newly focused one.
     */
    private View lastFocusedView;
    private EffectNoDrawBridge effectBridge;
    private ImageView unloginButton;
    private TextView zunchengText;
    private RelativeLayout qrLayout;
    private TextView deviceText;
    private ImageView lineOneImage;
    private ImageView lineTwoImage;
    private String apkType;
    private ImageView hongbaoImage;
    private LinearLayout qrcodeLayout;
    private ImageView[] qrImageViews;
    private String channelType;
    private TextView hintText1;
    private TextView hintText2;
    private TextView hintText3;
    private TextView hintText4;
    private TextView bindHintText;
    private TextView hintText5;
    private TextView hintText6;
    private LinearLayout versionBgLayout;

    // fun account
    public com.obrilor.sdk.account.ConfigManager obrilorManager;
    /**
     * Set asynchronously by the callback given to the account SDK in initFunLogin, so it is still
     * false right after initFunLogin returns.
     */
    public boolean funLoggedIn = false;
    private com.obrilor.sdk.account.AccountInfo funUser;
    private boolean funTestMode = false;
    private ImageView funLoginButton;

    private FrameLayout messageFrame;
    private ImageView messageBackground;
    private RadioButton myMessageRadio;
    private RadioButton changeCodeRadio;

    /**
     * Active left tab: 0 shows the message and price area, 1 opens the change-code screen.
     */
    private int tabIndex = 0;

    /**
     * Account code from the last user-info reply; it is also written to the "uCode" preference.
     */
    private String uCode;
    private User user;
    private SetPriceResVo setPriceInfo;
    private PrefSessionFetcher channelLoader;
    /**
     * Session id from the fragment arguments; only the account-SDK login save uses it, while the
     * intents send session.getAuthority().
     */
    private String jsessionId;

    private LinearLayout messageContainer;
    private RelativeLayout layoutOne;
    private RelativeLayout layoutTwo;
    private LinearLayout shopDateLayout;
    private LinearLayout appNameLayout;

    private TextView[] hintTexts;
    private LinearLayout settingsLayout;
    private ImageView hintIconOne;
    private ImageView hintIconTwo;
    private ImageView hintIconThree;
    private ImageView hintIconFour;
    private ImageView rechargeIcon;
    private ViewStub qrViewStub;

    private RelativeLayout rechargeLayout;



    /**
     * Handles the background replies on the looper of the thread that constructs the fragment: 202
     * is user info, 1 is the price list and 8 is the QR config. Each msg.obj is the raw response
     * string.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 202 用户信息 1 产品信息
            if (msg.what == 202) {
                // An empty reply, or the literal text "null", leaves all user fields untouched.
                String result = (String) msg.obj;
                if(!TextUtils.isEmpty(result) && !"null".equals(result)) {
                    user = JsonUtil.fromJson(result, User.class);
                    // Stores the code for other screens, then shows it underlined through the HTML
                    // u tag.
                    uCode = user.getuCode();
                    SharedPrefs.put(mActivity, "uCode", uCode);
                    String phone = user.getuPhoneNum();
                    String productName = user.getpName();
                    idNumberText.setText(Html.fromHtml("<u>"+uCode+"</u>"));
                    // The purchase-date and product rows are only ever made visible here, never
                    // hidden, so they stay shown once any reply carried a product name.
                    if (!TextUtils.isEmpty(productName)) {
                        shopDateLayout.setVisibility(View.VISIBLE);
                        appNameLayout.setVisibility(View.VISIBLE);
                    }
                    // With no phone on the account, the login/register buttons replace the
                    // bound-phone row and the "bind" preference is cleared.
                    if (TextUtils.isEmpty(phone)) {
                        loginRegisterLayout.setVisibility(View.VISIBLE);
                        bindPhoneLayout.setVisibility(View.GONE);

                        SharedPrefs.put(mActivity, "bind", false);
                    } else {
                        // Focus moves to the package grid only for a bound account, so an unbound
                        // user starts on the login buttons.
                        gridView.requestFocus();
                        gridView.setNextFocusRightId(position + 2184);

                        loginRegisterLayout.setVisibility(View.GONE);
                        bindPhoneLayout.setVisibility(View.VISIBLE);

                        SharedPrefs.put(mActivity, "phoneNumber", phone);
                        SharedPrefs.put(mActivity, "bind", true);
                        String phone1 = phone;
                        // Masks the middle four digits of numbers with at least 11 characters,
                        // e.g. 12345678901 becomes 123****8901. Shorter numbers are shown
                        // unchanged.
                        if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
                            phone1 = phone.substring(0, 3) + "****" + phone.substring(7, 11);
                        }
                        phoneText.setText(phone1);
                    }
                    // If the end time fails to parse, the exception is caught and daysLeft keeps
                    // its previous value, while the raw end time text is still displayed.
                    String endTime = user.getpEndTime();
                    try {
                        productText.setText(productName);
                        if (!TextUtils.isEmpty(endTime)) {
                            daysLeft = DateUtils.daysBetween(new Date(), DateUtils.parseDate(endTime));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stopDateText.setText(endTime);
                }
            } else if (msg.what == 1) {
                // 价格列表
                String result = (String) msg.obj;
                // Parsing and grid refresh run on the handler thread because they touch views.
                parseSetPriceResult(result);
            } else if (msg.what == 8) {
                // 二维码信息
                dismissDialog();
                // dismissDialog from the base class is called before the QR images are rebuilt
                // from the reply.
                String qrInfo = (String) msg.obj;
                showQrImages(qrInfo);
            }
        }
    };

    /**
     * The success callback forwards the account's fields to PaymentApi.saveFunLogin on a thread of
     * its own, using the JSESSIONID from the fragment arguments. The failure callback only logs.
     */
    private com.obrilor.sdk.callback.FunLoginCallback2 loginCallback = new com.obrilor.sdk.callback.FunLoginCallback2() {
        @Override
        public void onLoginSuccess(final com.obrilor.sdk.account.FunLoginListener account) {
            String info = "funUserType=" + account.getFunUserType();
            Log.i("UserFragment", "onLoginSuccess, " + info);
            // The callback hops to the UI thread only to start a separate worker, so the network
            // save never runs on the UI thread itself.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PaymentApi.saveFunLogin(account.getGameLoginId(), account.getGameToken(), account.getFunUserId(), jsessionId);
                        }
                    }).start();
                }
            });
        }

        @Override
        public void onLoginFailure(int code, String message) {
            Log.i("UserFragment", "funLogin(), onFailure, errdCode = " + code);
        }

        // State changes from the SDK are ignored.
        @Override
        public void onStateChanged(int code) {
        }
    };

    /**
     * Fetches the QR config list on a worker thread and posts the response string to the handler
     * as message 8.
     */
    private void loadQrCodeInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String appversion = DeviceUtils.getVersionCode(mActivity);
                // Integer.parseInt requires the version code to be a decimal string; otherwise the
                // worker thread throws before anything is posted.
                String qrInfo = ApiClient.getConfigList("V2_OTT_QUIT", apkType, "phone_qr", "1", "100", Integer.parseInt(appversion), session.getAuthority());
                handler.obtainMessage(8, qrInfo).sendToTarget();
            }
        }).start();
    }

    /**
     * Turns the config reply into a row of ImageViews inside qrcodeLayout, one per entry, in reply
     * order.
     */
    private void showQrImages(String result) {
        // 显示二维码
        try {
            if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                JSONObject resultObj = new JSONObject(result);
                // The "result" field is itself read as a string and parsed again as a JSON array,
                // each element becoming one Config.
                if (resultObj.has("result")) {
                    List<Config> testData = new ArrayList<>();
                    // A reply without "result" leaves the previous images in place, and any JSON
                    // error stops the method before the layout is cleared.
                    String resultStr = resultObj.optString("result");
                    JSONArray array = new JSONArray(resultStr);
                    for(int j = 0; j < array.length(); j ++) {
                        String datum = array.getString(j);
                        Config config = JsonUtil.fromJson(datum, Config.class);
                        testData.add(config);
                    }
                    // The array is replaced on every call, and the removeAllViews that follows
                    // keeps a second reply from appending duplicates.
                    qrImageViews = new ImageView[testData.size()];
                    // 清除重合首次数据
                    qrcodeLayout.removeAllViews();
                    for(int i=0; i<testData.size(); i ++) {
                        qrImageViews[i] = new ImageView(mActivity);

                        // Every image gets the same fixed w_200 by h_200 size with a w_25 left
                        // margin, and CENTER_INSIDE keeps the code unscaled past that box.
                        int w = (int) mActivity.getResources().getDimension(R.dimen.w_200);
                        int h = (int) mActivity.getResources().getDimension(R.dimen.h_200);

                        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(w, h);
                        parentParams.setMargins((int) mActivity.getResources().getDimension(R.dimen.w_25), 0, 0, 0);
                        qrImageViews[i].setLayoutParams(parentParams);
                        qrImageViews[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        // Entries with this recommend id are hidden for every channel. Hidden
                        // views are still added to the layout, but GONE takes no space.
                        if ("180926003".equals(testData.get(i).getRecommendId())) {
                            qrImageViews[i].setVisibility(View.GONE);
                        } else if ("doMyBox".equals(channelType) | "FunTV".equals(channelType) | "NewTV".equals(channelType)) {
                            if ("zskt_xc".equals(apkType) && "19010250022".equals(testData.get(i).getRecommendId())) {
                                qrImageViews[i].setVisibility(View.GONE);
                            } else {
                                qrImageViews[i].setVisibility(View.VISIBLE);
                                // Glide is told to bypass both its disk and its memory cache, so
                                // each call reloads the picture from its URL.
                                Glide.with(mActivity).load(testData.get(i).getPicture()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(qrImageViews[i]);
                            }
                        } else {
                            // 正常显示二维码
                            qrImageViews[i].setVisibility(View.VISIBLE);
                            Glide.with(mActivity).load(testData.get(i).getPicture()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(qrImageViews[i]);
                        }
                        // Added in the same order as the config array, so the on-screen order
                        // follows the server's order.
                        qrcodeLayout.addView(qrImageViews[i]);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed reply only logs; the layout keeps whatever it held before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Refreshes user info: it starts the session fetch and then, on a worker thread, requests the
     * user record and posts it as message 202. It is also called after login, register and
     * change-code screens return.
     */
    private void loadUserInfo() {
        // The session fetch is asynchronous, and nothing here waits for it before the request
        // below.
        channelLoader.fetchSessionAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These locals shadow the fields and are read again from preferences on every
                // call.
                String channelType = (String)SharedPrefs.get(mActivity, "channel_type", "");
                String apkType = (String)SharedPrefs.get(mActivity, "apk_type", "");
                String dicRes = (String)SharedPrefs.get(mActivity, "dicname", "");

                String userInfo;
                // With no "dicname" preference the plain user-info call is used; otherwise the
                // dic-name variant also sends two device ids, one from PaymentUtil and one from
                // DeviceUtils.
                if(TextUtils.isEmpty(dicRes)) {
                    userInfo = ApiClient.getUserInfo(apkType, channelType, session.getAuthority());
                } else {
                    userInfo = ApiClient.getUserInfoByDicName(dicRes, apkType, channelType, PaymentUtil.getDeviceId(mActivity), DeviceUtils.getDeviceId(mActivity), session.getAuthority());
                }
                // The reply may be null or empty; the handler treats both, and the text "null", as
                // no data.
                handler.obtainMessage(202, userInfo).sendToTarget();
            }
        }).start();
    }

    /**
     * Requests the package price list on a worker thread and posts the reply as message 1.
     */
    private void loadPriceList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String channelType = (String)SharedPrefs.get(mActivity, "channel_type", "");
                String apkType = (String)SharedPrefs.get(mActivity, "apk_type", "");
                // The package name sent here is always the constant "TV", not the preference of
                // the same name used by startPayment.
                String packageName = "TV";
                // The version code must parse as an integer, as in loadQrCodeInfo.
                String userInfo = PaymentApi.getSetPriceList(apkType, channelType, null, packageName, Integer.parseInt(DeviceUtils.getVersionCode(mActivity)));
                handler.sendMessage(handler.obtainMessage(1, userInfo));
            }
        }).start();
    }

    /**
     * Builds the grid's picture list from the price reply, applying a XiaoMi-only filter based on
     * daysLeft, and records each picture's grade. Any exception, such as a missing deadline or
     * picture, is caught and leaves the grid unchanged.
     */
    private void parseSetPriceResult(String result) {
        if(!TextUtils.isEmpty(result) && !TextUtils.equals("null", result)) {
            try {
                // Kept in a field, but only its result list is used below.
                setPriceInfo = JsonUtil.fromJson(result, SetPriceResVo.class);
                List<SetPriceRes> setPriceRes = setPriceInfo.getResult();
                List<String> priceLists = new ArrayList<>();
                // Each entry carries either a single apk package or a list of packages. The single
                // apk is checked first, so an entry with both only contributes its apk.
                for (SetPriceRes res : setPriceRes) {
                    if(res.getApk() != null) {
                        // The filter only applies to XiaoMi channels with more than 31 days left.
                        // Above 365 days every package is skipped; between 32 and 365 the checks
                        // below decide.
                        if(channelType.contains("XiaoMi") && daysLeft > 31) {
                            if(31 < daysLeft && daysLeft <= 365) {
                                // Single packages with a deadline under 365 are skipped in this
                                // range, e.g. daysLeft 100 with deadline 180 is dropped and
                                // deadline 365 is kept.
                                if(Integer.parseInt(res.getApk().getDeadline()) < 365) {
                                    // 左
                                    loginView.setNextFocusUpId(position + 2184);
                                    // 右
                                    registerView.setNextFocusUpId(position + 2184);
                                    continue;
                                }
                            } else {
                                // Every skip also points the login and register buttons' up focus
                                // at the page target, the same value set each time.
                                loginView.setNextFocusUpId(position + 2184);
                                registerView.setNextFocusUpId(position + 2184);
                                continue;
                            }
                        }
                        // Derives the grid picture from the large picture URL by inserting
                        // "_setprice" before the extension, e.g. a/pic.png gives extension png,
                        // then a/pic plus _setprice.png.
                        String picture = res.getApk().getSetprice_apk_big_prcture();
                        // With no dot in the URL, lastIndexOf returns -1 and the whole URL is
                        // taken as the extension.
                        String appPostfix = picture.substring(picture.lastIndexOf(".") + 1, picture.length());
                        String replacePicture = picture.replace("."+appPostfix, "") + "_setprice." + appPostfix;
                        priceLists.add(replacePicture);
                        // The grade is keyed by the rewritten URL, which is the value onItemClick
                        // reads back.
                        pictureGrades.put(replacePicture, res.getApk().getAuto_grade());
                    } else if(res.getLists() != null) {
                        // Packages inside a list go through the same XiaoMi filter and URL rewrite
                        // as a single apk.
                        List<SetPriceApk> lists = res.getLists();
                        for(SetPriceApk setPriceApk : lists) {
                            if(channelType.contains("XiaoMi") && daysLeft > 31) {
                                if(31 < daysLeft && daysLeft <= 365) {
                                    // In the 32 to 365 day range the list branch drops deadlines
                                    // of 365 or more, the opposite comparison to the single-apk
                                    // branch above.
                                    if(Integer.parseInt(setPriceApk.getDeadline()) >= 365) {
                                        // 左 右
                                        loginView.setNextFocusUpId(position + 2184);
                                        registerView.setNextFocusUpId(position + 2184);
                                        continue;
                                    }
                                } else {
                                    // More than 365 days left drops every listed package, as in
                                    // the single-apk branch.
                                    loginView.setNextFocusUpId(position + 2184);
                                    registerView.setNextFocusUpId(position + 2184);
                                    continue;
                                }
                            }
                            String picture = setPriceApk.getSetprice_apk_big_prcture();
                            String appPostfix = picture.substring(picture.lastIndexOf(".") + 1, picture.length());
                            String replacePicture = picture.replace("."+appPostfix, "") + "_setprice." + appPostfix;
                            priceLists.add(replacePicture);
                            pictureGrades.put(replacePicture, setPriceApk.getAuto_grade());
                        }
                    }
                }
                // Only this list reaches the grid; an empty result leaves the previous grid
                // contents.
                updatePriceList(priceLists);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the grid's contents in place and focuses the first cell. An empty list is ignored,
     * so a filtered-out or empty reply keeps what is already shown.
     */
    private void updatePriceList(List<String> lists) {
        if (lists.size() > 0) {
            // Cleared and refilled rather than reassigned, because the adapter holds this same
            // list instance.
            pictureUrls.clear();
            pictureUrls.addAll(lists);
            priceAdapter.notifyDataSetChanged();
            // The first child may not exist yet if the grid has not been laid out, in which case
            // no focus is requested.
            if (gridView.getChildAt(0) != null) {
                gridView.getChildAt(0).requestFocus();
            }
        }
    }

    /**
     * The layout inflated for this fragment by the base class.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_message_old;
    }

    /**
     * Creates the session fetcher, binds all views and then starts the three background loads.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        // Must exist before loadUserInfo, which calls fetchSessionAsync on it.
        channelLoader = new PrefSessionFetcher(mActivity);
        // Views, the adapter and the preference-derived fields are set up before any request
        // starts, because the handler touches them as soon as a reply arrives.
        findViews(view);
        // 请求用户信息
        loadUserInfo();
        // 价格列表
        loadPriceList();
        // 二维码加载
        loadQrCodeInfo();
    }

    /**
     * Binds and styles every view, applies per-screen and per-apk-type layout tweaks, sets the
     * focus order and listeners, and ends by selecting tab 0 through refreshTab.
     */
    private void findViews(View parentView) {

        // Read first because most of the styling and visibility below branches on these two
        // preference values.
        apkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
        channelType = (String) SharedPrefs.get(mActivity, "channel_type", "");

        // Without arguments, position stays 0 and jsessionId stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // 接收主界面传递的 position
            position = bundle.getInt("position");

            jsessionId = bundle.getString("JSESSIONID");
        }

        myMessageRadio = parentView.findViewById(R.id.iv_user_fragment_1);
        changeCodeRadio = parentView.findViewById(R.id.iv_user_fragment_2);

        messageFrame = parentView.findViewById(R.id.fl_user_message_layout_1);
        messageBackground = parentView.findViewById(R.id.view_user_message);

        // Up focus from both tabs leaves the fragment for the page target derived from position.
        myMessageRadio.setNextFocusUpId(position + 2184);
        myMessageRadio.setOnFocusChangeListener(new TabFocusListener(0));
        myMessageRadio.setOnClickListener(new TabClickListener(0));

        changeCodeRadio.setNextFocusUpId(position + 2184);
        changeCodeRadio.setOnFocusChangeListener(new TabFocusListener(1));
        changeCodeRadio.setOnClickListener(new TabClickListener(1));
        changeCodeRadio.setNextFocusLeftId(R.id.iv_user_fragment_1);

        // The change-code tab is only shown for the xxtbkt apk type.
        if (!TextUtils.equals("xxtbkt", apkType)) {
            changeCodeRadio.setVisibility(View.GONE);
        }

        // Screen size comes from preferences, defaulting to 1280 by 720. Only screens at least
        // 2048 wide and 1536 tall get the larger margins below; 1920 by 1080, for example, keeps
        // the defaults.
        int tvScreenWidth = (int) SharedPrefs.get(mActivity, "tv_width", 1280);
        int tvScreenHeight = (int) SharedPrefs.get(mActivity, "tv_height", 720);

        messageContainer = parentView.findViewById(R.id.fragment_user_message_llayout_);
        LinearLayout.LayoutParams messageContainerLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageContainerLP.topMargin = (int) getResources().getDimension(R.dimen.h_20);
        // Each container gets fresh LayoutParams, so any margins from the XML layout are replaced
        // rather than adjusted.
        if(tvScreenWidth >= 2048 && tvScreenHeight >= 1536) {
            messageContainerLP.topMargin = (int) getResources().getDimension(R.dimen.h_80);
        }
        messageContainer.setLayoutParams(messageContainerLP);

        layoutOne = parentView.findViewById(R.id.fragment_user_message_rlayout_1);
        LinearLayout.LayoutParams layoutOneLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutOneLP.setMargins((int) getResources().getDimension(R.dimen.h_80), (int) getResources().getDimension(R.dimen.h_80), 0, 0);
        if(tvScreenWidth >= 2048 && tvScreenHeight >= 1536) {
            layoutOneLP.setMargins((int) getResources().getDimension(R.dimen.h_70), (int) getResources().getDimension(R.dimen.h_180), 0 , 0);
        }
        layoutOne.setLayoutParams(layoutOneLP);

        layoutTwo = parentView.findViewById(R.id.fragment_user_message_rlayout_2);
        LinearLayout.LayoutParams layoutTwoLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutTwoLP.setMargins((int) getResources().getDimension(R.dimen.h_80), 0, 0, 0);
        if(tvScreenWidth >= 2048 && tvScreenHeight >= 1536) {
            layoutTwoLP.setMargins((int) getResources().getDimension(R.dimen.h_70), 0, 0, 0);
        }
        layoutTwo.setLayoutParams(layoutTwoLP);

        idNumberText = parentView.findViewById(R.id.tv_user_message_Id_number);
        shopDateLayout = parentView.findViewById(R.id.user_message_shop_date_llayout_id);
        appNameLayout = parentView.findViewById(R.id.user_message_app_name_llayout_id);
        stopDateText = parentView.findViewById(R.id.tv_user_message_stop_date);
        productText = parentView.findViewById(R.id.tv_user_message_product);
        gridView = parentView.findViewById(R.id.gvCourseDatails);
        loginView = parentView.findViewById(R.id.iv_fragment_user_message_login);
        registerView = parentView.findViewById(R.id.iv_fragment_user_message_register);
        loginRegisterLayout = parentView.findViewById(R.id.rl_fragment_user_message_user_login_register);
        bindPhoneLayout = parentView.findViewById(R.id.ll_fragment_user_message_user_bind_phone);
        phoneText = parentView.findViewById(R.id.tv_fragment_user_message_phone);
        versionText = parentView.findViewById(R.id.tv_user_message_version);
        mainUpView = parentView.findViewById(R.id.mainUpView);
        unloginButton = parentView.findViewById(R.id.iv_user_fragment_unlogin_button);
        zunchengText = parentView.findViewById(R.id.ll_user_fragment_zuncheng);
        deviceText = parentView.findViewById(R.id.tv_user_message_device);
        lineOneImage = parentView.findViewById(R.id.iv_user_message_video_player_line_1);
        lineTwoImage = parentView.findViewById(R.id.iv_user_message_video_player_line_2);

        qrLayout = parentView.findViewById(R.id.rl_user_message_qr_layout);
        // Default QR position; the apk-type branches below may replace it.
        FrameLayout.LayoutParams qrLayoutLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        qrLayoutLP.setMargins((int) getResources().getDimension(R.dimen.w_230), (int) getResources().getDimension(R.dimen.h_300), 0, 0);
        if(tvScreenWidth >= 2048 && tvScreenHeight >= 1536) {
            qrLayoutLP.setMargins((int) getResources().getDimension(R.dimen.w_230), (int) getResources().getDimension(R.dimen.h_300), 0 , 0);
        }
        qrLayout.setLayoutParams(qrLayoutLP);

        hongbaoImage = parentView.findViewById(R.id.iv_user_fragment_1_hongbao);

        qrcodeLayout = parentView.findViewById(R.id.ll_user_message_qrcode_layout);

        hintText1 = parentView.findViewById(R.id.tv_user_message_hint_1);
        hintText2 = parentView.findViewById(R.id.tv_user_message_hint_2);
        hintText3 = parentView.findViewById(R.id.tv_user_message_hint_3);
        hintText4 = parentView.findViewById(R.id.tv_user_message_hint_4);
        bindHintText = parentView.findViewById(R.id.tv_user_message_fragment_bind_hint);

        hintText5 = parentView.findViewById(R.id.tv_user_message_hint_5);
        hintText6 = parentView.findViewById(R.id.tv_user_message_hint_6);

        versionBgLayout = parentView.findViewById(R.id.ll_user_message_version_bg);
        // The fragment itself handles grid clicks, selection and focus; see onItemClick,
        // onItemSelected and onFocusChange.
        gridView.setOnItemClickListener(this);
        gridView.setOnItemSelectedListener(this);
        gridView.setOnFocusChangeListener(this);
        gridView.setNextFocusUpId(position + 2184);

        hongbaoImage.setOnClickListener(this);

        loginView.setOnClickListener(this);
        loginView.setOnFocusChangeListener(this);
        registerView.setOnFocusChangeListener(this);
        registerView.setOnClickListener(this);
        // Left from the logout button goes back to the package grid.
        unloginButton.setNextFocusLeftId(R.id.gvCourseDatails);
        unloginButton.setOnClickListener(this);
        unloginButton.setOnFocusChangeListener(this);
        lineOneImage.setOnClickListener(this);
        lineTwoImage.setOnClickListener(this);
        lineOneImage.setOnFocusChangeListener(this);
        lineTwoImage.setOnFocusChangeListener(this);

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
        // Stored days are used until a user-info reply recomputes them, so the price filter can
        // run on this value.
        daysLeft = (Integer) SharedPrefs.get(mActivity, "days", 0);

        // Per apk type styling; every branch re-applies text sizes, so these calls override the
        // w_24 sizes set just above.
        if(!TextUtils.isEmpty(apkType)) {

            // zskt_xc hides the message tab, uses white text at w_22, pushes the second line
            // button right and moves the QR block lower.
            if ("zskt_xc".equals(apkType)) {
                myMessageRadio.setVisibility(View.GONE);
                hintText1.setTextColor(getResources().getColor(R.color.white));
                hintText2.setTextColor(getResources().getColor(R.color.white));
                hintText3.setTextColor(getResources().getColor(R.color.white));
                hintText4.setTextColor(getResources().getColor(R.color.white));
                bindHintText.setTextColor(getResources().getColor(R.color.white));
                hintText5.setTextColor(getResources().getColor(R.color.white));
                hintText6.setTextColor(getResources().getColor(R.color.white));
                idNumberText.setTextColor(getResources().getColor(R.color.white));
                productText.setTextColor(getResources().getColor(R.color.white));
                stopDateText.setTextColor(getResources().getColor(R.color.white));
                versionText.setTextColor(getResources().getColor(R.color.white));
                deviceText.setTextColor(getResources().getColor(R.color.white));

                deviceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                phoneText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                versionText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText1.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText2.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText3.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText4.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                bindHintText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText5.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText6.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                stopDateText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                productText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                idNumberText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));

                RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                parentParams.setMargins((int) getResources().getDimension(R.dimen.w_300), 0, 0, 0);
                lineTwoImage.setLayoutParams(parentParams);

                FrameLayout.LayoutParams qrLayoutLP2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                qrLayoutLP2.setMargins((int) getResources().getDimension(R.dimen.w_230), (int) getResources().getDimension(R.dimen.h_350), 0, 0);
                if(tvScreenWidth >= 2048 && tvScreenHeight >= 1536) {
                    qrLayoutLP2.setMargins((int) getResources().getDimension(R.dimen.w_230), (int) getResources().getDimension(R.dimen.h_350), 0 , 0);
                }
                qrLayout.setLayoutParams(qrLayoutLP2);

            } else if ("xx_zw".equals(apkType)) {

                // xx_zw only shrinks text and tightens the top margins; its QR position is set by
                // the shared block further down.
                deviceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                phoneText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                versionText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText1.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText2.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText3.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText4.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                bindHintText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText5.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText6.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                stopDateText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                productText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                idNumberText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));

                // New LayoutParams replace the screen-size margins chosen earlier for this
                // container and for layoutOne.
                LinearLayout.LayoutParams messageContainerLP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                messageContainerLP2.setMargins(0, (int) getResources().getDimension(R.dimen.h_10), 0, 0);
                messageContainer.setLayoutParams(messageContainerLP2);

                LinearLayout.LayoutParams layoutOneLP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutOneLP2.setMargins((int) getResources().getDimension(R.dimen.w_80), (int) getResources().getDimension(R.dimen.h_74), 0, 0);
                layoutOne.setLayoutParams(layoutOneLP2);

            } else if ("yx_xj".equals(apkType)) {

                deviceText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                phoneText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                versionText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText1.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText2.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText3.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText4.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                bindHintText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText5.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                hintText6.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                stopDateText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                productText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
                idNumberText.setTextSize(ScreenScale.getTextSize(R.dimen.w_22));

            } else if ("jkmy".equals(apkType)) {
                // jkmy hides the message tab, uses black text with a red account id, and
                // repositions almost every block with fixed sizes.
                myMessageRadio.setVisibility(View.GONE);
                hintText1.setTextColor(getResources().getColor(R.color.black));
                hintText2.setTextColor(getResources().getColor(R.color.black));
                hintText3.setTextColor(getResources().getColor(R.color.black));
                hintText4.setTextColor(getResources().getColor(R.color.black));
                bindHintText.setTextColor(getResources().getColor(R.color.black));
                hintText5.setTextColor(getResources().getColor(R.color.black));
                hintText6.setTextColor(getResources().getColor(R.color.black));
                idNumberText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                productText.setTextColor(getResources().getColor(R.color.black));
                stopDateText.setTextColor(getResources().getColor(R.color.black));
                versionText.setTextColor(getResources().getColor(R.color.black));
                deviceText.setTextColor(getResources().getColor(R.color.black));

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

                // The second line button gets a fixed w_132 by h_41 size here instead of
                // wrap-content.
                RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.w_132), (int) getResources().getDimension(R.dimen.h_41));
                parentParams.setMargins((int) getResources().getDimension(R.dimen.w_300), 0, 0, 0);
                lineTwoImage.setLayoutParams(parentParams);

                LinearLayout.LayoutParams rlLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rlLayoutParams.setMargins((int) getResources().getDimension(R.dimen.w_64), (int) getResources().getDimension(R.dimen.h_60), 0, 0);
                gridView.setLayoutParams(rlLayoutParams);

                LinearLayout.LayoutParams messageContainerLP3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                messageContainerLP3.setMargins((int) getResources().getDimension(R.dimen.w_64), (int) getResources().getDimension(R.dimen.h_16), 0, 0);
                messageContainer.setLayoutParams(messageContainerLP3);

                LinearLayout.LayoutParams deviceTextLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                deviceTextLP.setMargins((int) getResources().getDimension(R.dimen.w_84), 0, 0, 0);
                deviceText.setLayoutParams(deviceTextLP);

                LinearLayout.LayoutParams youxuaShopLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                youxuaShopLP.setMargins((int) getResources().getDimension(R.dimen.w_64), 0, 0, 0);
                versionBgLayout.setLayoutParams(youxuaShopLP);
                appNameLayout.setLayoutParams(youxuaShopLP);
                shopDateLayout.setLayoutParams(youxuaShopLP);

                LinearLayout.LayoutParams layoutOneLP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutOneLP2.setMargins((int) getResources().getDimension(R.dimen.w_150), (int) getResources().getDimension(R.dimen.h_100), 0, 0);
                layoutOne.setLayoutParams(layoutOneLP2);

                LinearLayout.LayoutParams layoutTwoLP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutTwoLP2.setMargins((int) getResources().getDimension(R.dimen.w_150), (int) getResources().getDimension(R.dimen.h_10), 0, 0);
                layoutTwo.setLayoutParams(layoutTwoLP2);

                RelativeLayout.LayoutParams registerViewLP = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.w_134), (int) getResources().getDimension(R.dimen.h_41));
                registerViewLP.setMargins((int) getResources().getDimension(R.dimen.w_150), 0, 0, 0);
                registerView.setLayoutParams(registerViewLP);

                // The label text is replaced only for this apk type.
                hintText4.setText("版  本  号：  ");

                FrameLayout.LayoutParams qrLayoutLP2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                qrLayoutLP2.setMargins((int) getResources().getDimension(R.dimen.w_210), (int) getResources().getDimension(R.dimen.h_230), 0, 0);
                qrLayout.setLayoutParams(qrLayoutLP2);
            }

            // Checked separately from the chain above; zk_yw has no other styling there.
            if ("zk_yw".equals(apkType)) {
                zunchengText.setVisibility(View.GONE);
            }
        }

        // For these three apk types the QR block's margins are overwritten again, replacing any
        // value set above.
        if("xx_zw".equals(apkType) || "zk_yw".equals(apkType) || "yx_xj".equals(apkType)) {
            int marginTop = (int) mActivity.getResources().getDimension(R.dimen.h_200);
            int marginLeft = (int) mActivity.getResources().getDimension(R.dimen.w_300);

            // Copying the current params keeps the block's width and height while the margins
            // change.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(qrLayout.getLayoutParams());
            params.leftMargin = marginLeft;
            params.topMargin = marginTop;
            qrLayout.setLayoutParams(params);
        }


        // The bridge is read back from mainUpView and cast, so the animation time is set on the
        // instance actually installed.
        mainUpView.setEffectBridge(new EffectNoDrawBridge());
        effectBridge = (EffectNoDrawBridge)mainUpView.getEffectBridge();
        // The focus frame moves over 200 ms between views.
        effectBridge.setTranDurAnimTime(200);
        // 设置移动 mainUpView 移动边框图片.

        mainUpView.setUpRectResource(R.drawable.white_light_10); // (可修改).
        // Padding in pixels between the focused view and the drawn frame: 15 left, top and right,
        // 10 bottom.
        mainUpView.setDrawUpRectPadding(new Rect(15, 15, 15, 10));
        mainUpView.bringToFront();

        // FunTV only. initFunLogin assigns obrilorManager, so the null branch below is reached
        // only when funLoggedIn was already true. funLoggedIn itself is set later by an async
        // callback.
        if(TextUtils.equals("FunTV", channelType)) {
            if(!funLoggedIn) {
                initFunLogin();
            }

            funLoginButton = parentView.findViewById(R.id.iv_fragment_user_message_funlogin);
            funLoginButton.setOnFocusChangeListener(this);
            funLoginButton.setOnClickListener(this);
            if(obrilorManager != null) {
                // 如果风行已登录显示风行登录按钮，未登录隐藏风行登录按钮
                funUser = obrilorManager.getAccountInfo();
                // With no stored account info the fun-login button is hidden, so the dialog in
                // onClick is only reachable with an account present.
                if(funUser != null) {
                    funLoginButton.setVisibility(View.VISIBLE);
                    funLoginButton.setNextFocusRightId(R.id.iv_fragment_user_message_funlogin);
                } else {
                    funLoginButton.setVisibility(View.GONE);
                }
            } else {
                initFunLogin();
            }
        }

        // Created after the views and before any reply can reach updatePriceList, which needs the
        // list and adapter.
        pictureUrls = new ArrayList<>();
        // The adapter shares pictureUrls and also receives the page position.
        priceAdapter = new OrderAdapter(mActivity, pictureUrls, position);
        gridView.setNextFocusRightId(position + 2184);
        gridView.setAdapter(priceAdapter);

        // Right from the register button leaves the fragment for the page target.
        registerView.setNextFocusRightId(position + 2184);

        // The saved line choice, 0 or 1, decides which line button is drawn highlighted; any other
        // value keeps the images from the layout.
        int lineType = (int) SharedPrefs.get(mActivity, "play_video_line_type", 0);
        if(lineType == 0) {
            lineOneImage.setImageResource(R.drawable.video_player_line_1_focus);
            lineTwoImage.setImageResource(R.drawable.video_player_line_2);
        } else if(lineType == 1) {
            lineOneImage.setImageResource(R.drawable.video_player_line_1);
            lineTwoImage.setImageResource(R.drawable.video_player_line_2_focus);
        }

        // Shown by default; the user-info reply swaps it for the login/register buttons when no
        // phone is bound.
        bindPhoneLayout.setVisibility(View.VISIBLE);
        // Version text is the app version name joined to the channel type with an underscore.
        versionText.setText(DeviceUtils.getVersionName(mActivity) + "_" + channelType);
        deviceText.setText("设备信息：  " + DeviceUtils.getDeviceBrand() + "_" + DeviceUtils.getDeviceModel());

        // Selecting tab 0 here also sets the grid's up focus to the message tab, overriding the
        // page target set earlier.
        tabIndex = 0;
        refreshTab();
    }


    /**
     * Dispatches clicks by view id: line switching, login, register, tab switch, account change
     * and the fun-login choice.
     */
    @Override
    public void onClick(View v) {
        // The line choice is saved to the preference read in findViews, so it persists across
        // visits.
        if (v.getId() == R.id.iv_user_message_video_player_line_1) {
            // 点击线路一按钮
            lineOneImage.setImageResource(R.drawable.video_player_line_1_focus);
            lineTwoImage.setImageResource(R.drawable.video_player_line_2);

            SharedPrefs.put(mActivity, "play_video_line_type", 0);
        } else if (v.getId() == R.id.iv_user_message_video_player_line_2) {
            // 点击线路二按钮
            lineOneImage.setImageResource(R.drawable.video_player_line_1);
            lineTwoImage.setImageResource(R.drawable.video_player_line_2_focus);

            SharedPrefs.put(mActivity, "play_video_line_type", 1);
        } else if (v.getId() == R.id.iv_fragment_user_message_login) {
            // 用户登录
            Intent intent = new Intent(mActivity, UserLoginActivity2.class);
            // A non-forced login with request code 0; onActivityResult reloads user info when it
            // returns with result code 0.
            intent.putExtra("isForceLogin", false);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority());
            startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.iv_fragment_user_message_register) {
            // 用户注册
            Intent intent = new Intent(mActivity, UserRegisterActivity2.class);
            // Registration uses the same request code 0 as login and is reloaded the same way.
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("JSESSIONID", session.getAuthority());
            startActivityForResult(intent, 0);
        } else if (v.getId() == R.id.riv_user_meesage_imageview_2) {
            // Clicking this id switches to tab 1, which opens the change-code screen.
            tabIndex = 1;
            refreshTab();
        } else if (v.getId() == R.id.iv_user_fragment_unlogin_button) {
            // 更换账号
            new AlertDialog.Builder(mActivity).setTitle(R.string.dialog_hint)
                    .setMessage(R.string.dialog_message)
                    .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming marks the user logged out before opening a forced login;
                            // cancelling does nothing.
                            SharedPrefs.put(getActivity(), "is_login", false);
                            Intent intent = new Intent(mActivity, UserLoginActivity2.class);
                            intent.putExtra("isForceLogin", true);
                            intent.putExtra("apkType", apkType);
                            intent.putExtra("channelType", channelType);
                            intent.putExtra("JSESSIONID", session.getAuthority());
                            startActivityForResult(intent, 0);
                        }
                    })
                    .setNegativeButton(R.string.dialog_canel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create().show();
        } else if (v.getId() == R.id.iv_fragment_user_message_funlogin) {
            // Offers two login modes for the external account SDK; both report back through
            // loginCallback.
            new AlertDialog.Builder(mActivity).setTitle("登录选择").setMessage("选择登录方式")
                    .setNeutralButton("游客登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Guest login uses the SDK's plain login.
                            obrilorManager.login(loginCallback);
                        }
                    })
                    .setNegativeButton("风行登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Account login passes the stored account info; the button is only
                            // visible when that info was present.
                            obrilorManager.loginWithAccount(funUser, loginCallback, false);
                        }
                    }).create().show();
        }
    }

    /**
     * Opens the payment screen for a clicked package. It picks the payment activity on a worker
     * thread and launches it with the package index, grade and user context.
     */
    public void startPayment(final Integer number, final String gradeId) {
        new Thread(new Runnable() {
            Intent intent;
            @Override
            public void run() {
                Class<?> clazz = null;
                // With payment enabled, xxtbkt apk types (by substring) get the V2 QR page, jkmy
                // gets its own page and all others the standard QR page.
                if (PaymentUtil.isPaymentEnabled(getContext())) {
                    if(apkType.contains("xxtbkt")) {
                        clazz = PaymentOneQR_V2_Activity.class;
                    } else if("jkmy".equals(apkType)) {
                        clazz = PaymentFamousDoctorActivity.class;
                    } else {
                        clazz = PaymentOneQRActivity.class;
                    }
                } else if (channelType.startsWith("3jidi_phone_")) {
                    // With payment disabled, only channels starting with "3jidi_phone_" get the
                    // phone payment page; any other channel returns without opening anything.
                    clazz = PhonePaymentActivity.class;
                }
                if (clazz == null) {
                    return;
                }
                intent = new Intent(mActivity, clazz);
                // This local shadows the field: selection above used the field, while the extra
                // sends the value read again from preferences.
                String apkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", session.getAuthority());
                intent.putExtra("number", number);
                intent.putExtra("packageName", (String) SharedPrefs.get(mActivity, "packageName", ""));
                // Days are sent as a string, e.g. 30 becomes "30".
                intent.putExtra("days", daysLeft+"");
                // The order source is the "fromType" preference with "userCenterPage" appended,
                // e.g. "home" gives "homeuserCenterPage", or just "userCenterPage" when unset.
                String fromType = ((String)SharedPrefs.get(mActivity, "fromType", ""))+"userCenterPage";
                intent.putExtra("orderFrom", fromType);
                intent.putExtra("entityId", "userCenterPageID");
                intent.putExtra("isOpenPayment", true);
                intent.putExtra("gradeId", gradeId);

                // The result comes back through onActivityResult under this request code.
                startActivityForResult(intent, ApiConstants.SIZE_1000);
            }
        }).start();
    }

    /**
     * Moves the focus frame onto focused image views and check boxes, and manages the grid's
     * selection highlight when the grid gains or loses focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Recording the view here lets the next focus change animate the frame from it.
        if(hasFocus && (v instanceof ImageView)) {
            mainUpView.setFocusView(v, lastFocusedView, 1.0f);
            lastFocusedView = v;
        }

        if(v instanceof GridView) {
            // 为了解决使用 GridViewTV 回到上次选中的页面却没有选中效果的问题
            if (hasFocus) {
                settleUnselected(gridView);
            } else {
                // Clearing the selection on focus loss means no cell stays highlighted while focus
                // is elsewhere.
                gridView.setSelection(-1);
            }
        }

        if(hasFocus && (v instanceof CheckBox)) {
            mainUpView.setFocusView(v, lastFocusedView, 1.0f);
            lastFocusedView = v;
        }

    }

    /**
     * Calls GridView's non-public setSelectionInt with -1 on the given view through reflection to
     * drop the current selection.
     */
    public void settleUnselected(View v)
    {
        Class<?> cls;
        try {
            // getDeclaredMethods only lists methods declared by GridView itself; if none is named
            // setSelectionInt, nothing is invoked.
            cls = Class.forName("android.widget.GridView");
            Method[] m = cls.getDeclaredMethods();
            for (Method mm: m) {
                if ("setSelectionInt".equals(mm.getName())) {
                    mm.setAccessible(true);
                    // v must be a GridView, or invoke throws and the error is only logged.
                    mm.invoke(v, -1);
                }
            }
        } catch (Exception e) {
            // Any reflection failure is logged and leaves the selection as it was.
            e.printStackTrace();
        }
    }



    /**
     * Called when D-pad movement selects a grid cell; it moves real focus and the frame onto that
     * cell.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // 选中状态不获取焦点,会触发界面移动效果([失去焦点状态])
        if(view != null) {

            // Selecting a package clears the change-code tab's checked state and highlight.
            changeCodeRadio.setChecked(false);
            changeCodeRadio.setBackgroundResource(R.drawable.change_code);

            // The cell takes focus so the focus frame follows selection, not only focus changes.
            view.requestFocus();
            mainUpView.setFocusView(view, lastFocusedView, 1.0f);
            lastFocusedView = view;
        }

    }

    /**
     * Nothing to clear when the grid loses its selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Looks up the grade for the clicked cell's picture and starts payment; position indexes
     * pictureUrls, the list the grid shows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grade sent to payment is the auto grade of the package whose picture is shown there.
        startPayment(position, pictureGrades.get(pictureUrls.get(position)));
    }

    /**
     * Reloads user info after the login, register, change-code or payment screens return, and puts
     * focus back on the grid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 reloads only with result code 0, Android's RESULT_CANCELED, while request 1000
        // reloads for any result. Only user info is fetched again; prices and QR images are not.
        if((requestCode == 0 && resultCode == 0) || requestCode == 1000) {
            gridView.requestFocus();
            loadUserInfo();
        }
    }

    /**
     * Initializes the shared account-SDK manager and records the outcome in funLoggedIn when its
     * callback fires.
     */
    public void initFunLogin() {
        // getInstance hands back the SDK's manager; the field is set before init, so callers see
        // it non-null immediately.
        obrilorManager = com.obrilor.sdk.account.ConfigManager.getInstance();
        // funTestMode is false and never changed here, so debug mode is off.
        obrilorManager.setDebug(funTestMode);
        obrilorManager.init(getActivity(), new com.obrilor.sdk.callback.FunLoginCallback() {

            @Override
            public void onSuccess(String result) {
                // Only the flag changes; the button visibility set in findViews is not revisited.
                funLoggedIn = true;
            }

            @Override
            public void onFailure(int code, String message) {
                funLoggedIn = false;
            }

        });
    }

    /**
     * Applies tabIndex to the tab backgrounds and content, then sets the grid's up focus to the
     * active tab.
     */
    private void refreshTab() {
        Log.i("TAG", "current:" + tabIndex);
        switch (tabIndex) {
            // Tab 0 shows the message frame, background and grid and marks the message tab
            // checked.
            case 0:
                myMessageRadio.setBackgroundResource(R.drawable.user_message_my_message_true);
                changeCodeRadio.setBackgroundResource(R.drawable.change_code);

                messageFrame.setVisibility(View.VISIBLE);

                myMessageRadio.setChecked(true);
                messageBackground.setVisibility(View.VISIBLE);
                messageFrame.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.VISIBLE);
                changeCodeRadio.setChecked(false);
                // Two apk types also reset the background's margins; copying the current params
                // keeps its size.
                if ("zskt_xc".equals(apkType)) {
                    messageBackground.setBackgroundResource(R.drawable.zhishi_user_message_2_bg);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(messageBackground.getLayoutParams());
                    layoutParams.topMargin=0;
                    messageBackground.setLayoutParams(layoutParams);
                } else if ("jkmy".equals(apkType)) {
                    messageBackground.setBackgroundResource(R.drawable.jkmy_user_bg);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(messageBackground.getLayoutParams());
                    layoutParams.topMargin = 0;
                    // jkmy uses margins of w_52 left, h_52 top and w_16 right, replacing the zero
                    // top set just above.
                    layoutParams.setMargins((int) this.getResources().getDimension(com.priritro.appstore.R.dimen.w_52), (int) getResources().getDimension(R.dimen.h_52), (int) getResources().getDimension(R.dimen.w_16), 0);
                    messageBackground.setLayoutParams(layoutParams);
                } else {
                    messageBackground.setBackgroundResource(R.drawable.user_message_2_bg);
                }

                break;
            // Tab 1 only highlights the change-code tab and opens its screen; the message area is
            // left as it was.
            case 1:

                changeCodeRadio.setBackgroundResource(R.drawable.change_cod_checked);
                openChangeCode();
                break;

            default:
                break;
        }
        // Up from the grid leads to whichever tab is active, overriding the page target set in
        // findViews.
        if(tabIndex == 0) {
            gridView.setNextFocusUpId(R.id.iv_user_fragment_1);
        } else if(tabIndex == 1) {
            gridView.setNextFocusUpId(R.id.iv_user_fragment_2);
        }
    }

    /**
     * Opens the change-code screen with request code 1000, which makes onActivityResult reload
     * user info however it returns.
     */
    public void openChangeCode() {
        Intent intent = new Intent(mActivity, ChangeCodeActivity_V2.class);
        startActivityForResult(intent, 1000);
    }


    /**
     * No extra cleanup: the handler and worker threads are not stopped here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Nothing is released when the view detaches.
     */
    @Override
    protected void onDetachView(View view) {

    }


    /**
     * 左侧标签切换 - item 点击事件.
     * 右侧区域切换显示.
     */
    private class TabClickListener implements View.OnClickListener {

        /**
         * Tab this listener selects: 0 for the message tab, 1 for change code.
         */
        private int index = 0;

        public TabClickListener(int index) {
            this.index = index;
        }

        /**
         * A click sets the active tab and lets refreshTab apply it.
         */
        @Override
        public void onClick(View v) {

            tabIndex = index;
            refreshTab();
        }
    }

    /**
     * 左侧标签切换 - item 焦点事件.
     * 焦点移动改变item颜色.
     */
    private class TabFocusListener implements View.OnFocusChangeListener {

        /**
         * Tab this listener selects on focus, matching the TabClickListener on the same view.
         */
        private int index = 0;

        public TabFocusListener(int index) {
            this.index = index;
        }

        /**
         * Focus alone switches tabs here, so moving the D-pad onto the change-code tab opens its
         * screen without a click.
         */
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Brings the tab in front of its siblings so the focus frame's scaled view is not
            // drawn under them.
            if (hasFocus && view != null) {
                mainUpView.setFocusView(view, lastFocusedView, 1.0f);
                view.bringToFront();
                lastFocusedView = view;

                // 两个 View 不在一层, 同时作用于 messageBackground 和 gvCourseDetails .
                tabIndex = index;

                // Tab 0 repeats refreshTab's case 0 except for the margin changes and the grid's
                // up-focus target.
                if(tabIndex == 0) {
                    messageFrame.setVisibility(View.VISIBLE);
                    messageBackground.setVisibility(View.VISIBLE);
                    messageFrame.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.VISIBLE);

                    myMessageRadio.setChecked(true);
                    changeCodeRadio.setChecked(false);
                    if ("zskt_xc".equals(apkType)) {
                        messageBackground.setBackgroundResource(R.drawable.zhishi_user_message_2_bg);
                    } else if ("jkmy".equals(apkType)) {
                        messageBackground.setBackgroundResource(R.drawable.jkmy_user_bg);
                    } else {
                        messageBackground.setBackgroundResource(R.drawable.user_message_2_bg);
                    }
                    changeCodeRadio.setBackgroundResource(R.drawable.change_code);
                } else if(tabIndex == 1) {

                    // Focusing the change-code tab highlights it and starts ChangeCodeActivity_V2
                    // with request code 1000.
                    changeCodeRadio.setBackgroundResource(R.drawable.change_cod_checked);
                    openChangeCode();
                }

            }
        }
    }

}
