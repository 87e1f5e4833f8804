/*
 * Launch screen that reads the launch extras and device data, saves them to SharedPrefs, then runs
 * a chain of background requests whose results come back to the main thread as numbered messages
 * on handler. The chain is session fetch (1001), connect check (1002), ad config (1003), then user
 * dictionary (1005), after which handleUserInfo opens the chosen screen and finishes this one. A
 * start-up stat request (1006) runs beside the chain. After forwarding, showBouncedOrLogin may
 * post delayed messages (1010, 1011, 1012) that open register, login or a user-info popup.
 */
package com.priritro.appstore.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priritro.appstore.R;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.payment.pojo.User;
import com.priritro.appstore.utils.DateUtils;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.appstore.utils.StatUtils;
import com.priritro.appstore.ad.helper.AdManager;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.payment.activity.UserLoginActivity2;
import com.priritro.payment.activity.UserRegisterActivity2;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.api.ApiConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页面
 *
 * <p>根据用户信息跳转到相应主页面<p/>
 *
 */

public class MainActivity extends BaseActivity {

    /**
     * Hidden until a connection step fails; made visible before the failure toasts are shown.
     */
    private LinearLayout mainLayout;
    /**
     * Home screen picked in onCreate from homeType; used by the default branch of handleUserInfo
     * and by onActivityResult.
     */
    private Class<?> clazz;

    private String channelType = "";
    private String apkType;
    private Boolean isFree = false;
    private String packageName;

    private String adAppKey, adAppSecret;
    private String wxAppId;

    // 控制是否开启广告显示
    private boolean adEnabled = true;

    // 检测有效期
    private boolean checkExpiry = false;
    /**
     * Compared with the server date in handleConnectResult, and only while checkExpiry is true.
     */
    private long expireTime = 1505275200l;

    private String updateAppKey;

    private String fromType = "homeAct";
    private String entityId = "";
    private String videoId = "";
    private String gradeId = "";

    private String wxAppSecret = "";

    private int homeType = 2;

    private String deviceBrand;
    private String deviceModel;
    private String deviceVersion;
    private String deviceMac;
    private String deviceId;

    private String uCode;
    /**
     * Stays 0 when the user data has no pEndTime or its date cannot be parsed, which makes every
     * "pEndTime" flag check in handleUserInfo pass.
     */
    private Integer remainingDays = 0;
    /**
     * Set to false in showBouncedOrLogin once today's date matches the stored bounce date, which
     * lets the login or register step run.
     */
    private boolean showBounced = true;    //今天已弹出过时为false
    private String bouncedTime = "";       //上一次弹窗的日期
    private String currentDate;            //当前日期
    private String market_type;
    private String privilege;
    private String bg_pic;

    /**
     * Device id from PaymentUtil, sent with the connect check.
     */
    private String uniqueStr;

    /**
     * Counts empty session fetches in the 1001 handler; retries stop once it reaches 3.
     */
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    //保持屏幕常亮
        setContentView(R.layout.activity_main);

        mainLayout = (LinearLayout) findViewById(R.id.ll_main_activity);

        // These extras are copied to fields that the worker threads and handler read later, so
        // they must be set before checkConnectStatus starts the chain.
        channelType = getIntent().getStringExtra("channelType");
        apkType = getIntent().getStringExtra("apkType");
        isFree = getIntent().getBooleanExtra("isFree", false);
        packageName = getIntent().getStringExtra("packageName");
        fromType = getIntent().getStringExtra("fromType");

        // A missing fromType falls back to the plain home route in handleUserInfo.
        if (TextUtils.isEmpty(fromType)) {
            fromType = "homeAct";
        }
        // When launched from the topics page, the saved fromType preference is cleared.
        if (TextUtils.equals("topcisPageAct", fromType) && !TextUtils.equals("", apkType)) {
            SharedPrefs.put(this, "fromType", "");
        }
        entityId = getIntent().getStringExtra("entityId");
        videoId = getIntent().getStringExtra("videoId");
        gradeId = getIntent().getStringExtra("gradeId");

        adAppKey = getIntent().getStringExtra("dalsaria_ad_appkey");
        adAppSecret = getIntent().getStringExtra("dalsaria_ad_appsecret");
        updateAppKey = getIntent().getStringExtra("dalsaria_update_appkey");

        wxAppId = getIntent().getStringExtra("wx_app_id");
        // Only a non-empty id overwrites the stored one, so a launch without it keeps the earlier
        // value.
        if (!TextUtils.isEmpty(wxAppId)) {
            SharedPrefs.put(this, "wx_app_id", wxAppId);
        }

        wxAppSecret = getIntent().getStringExtra("wx_app_secret");
        if (!TextUtils.isEmpty(wxAppSecret)) {
            SharedPrefs.put(this, "wx_app_secret", wxAppSecret);
        }

        SharedPrefs.put(this, "channel_type", channelType);
        SharedPrefs.put(this, "apk_type", apkType);
        SharedPrefs.put(this, "isFree", isFree);
        SharedPrefs.put(this, "packageName", packageName);
        // Stored as 100 on every launch.
        SharedPrefs.put(this, "WXPayErrorCode", 100);

        if (apkType.contains("") || "".equals(apkType)) {
            homeType = 2;
        } else if ("".equals(apkType)) {
            homeType = 4;
        } else if ("".equals(apkType)) {
            homeType = 5;
        } else if ("".equals(apkType)) {
            homeType = 6;
        } else if ("".equals(apkType)) {
            homeType = 7;
        } else if ("".equals(apkType)) {
            homeType = 8;
        } else if ("".equals(apkType)) {
            homeType = 9;
        } else if ("".equals(apkType)) {
            homeType = 10;
        } else if ("".equals(apkType)) {
            homeType = 11;
        } else {
            homeType = 1;
        }

        // The stored homeType is mapped to clazz below: 1, 5 and 6 go to HomeActivity, 4 to
        // TwoCourse_v2_Activity, 7 to EnglishWord_Home_Activity, 8 to FamousDoctorTopicsActivity,
        // 9 to KangarooMomActivity, 10 to InternationalClassActivity, and 3, 11 or any other value
        // to Home_v2_Activity.
        SharedPrefs.put(this, "new_home_activity", homeType);
        if (homeType == 1) {

            clazz = HomeActivity.class;
        } else if (homeType == 3) {

            clazz = Home_v2_Activity.class;
        } else if (homeType == 4) {

            clazz = TwoCourse_v2_Activity.class;
        } else if (homeType == 5) {

            clazz = HomeActivity.class;
        } else if (homeType == 6) {

            clazz = HomeActivity.class;
        } else if (homeType == 7) {

            clazz = EnglishWord_Home_Activity.class;
        } else if (homeType == 8) {

            clazz = FamousDoctorTopicsActivity.class;
        } else if (homeType == 9) {

            clazz = KangarooMomActivity.class;
        } else if (homeType == 10) {

            clazz = InternationalClassActivity.class;
        } else if (homeType == 11) {

            clazz = Home_v2_Activity.class;
        } else {

            clazz = Home_v2_Activity.class;
        }

        // Device details read here are sent later by requestConnectCheck.
        deviceBrand = DeviceUtils.getDeviceBrand();
        deviceModel = DeviceUtils.getDeviceModel();
        deviceVersion = DeviceUtils.getDeviceVersion();
        deviceMac = DeviceUtils.getMacAddress(MainActivity.this);

        uniqueStr = PaymentUtil.getDeviceId(MainActivity.this);

        deviceId = DeviceUtils.getAlternateDeviceId();

        Log.i("TAG", "" + deviceBrand + "" + deviceModel + "" + deviceVersion + "" + deviceMac + "" + deviceId);

        // Starts the message chain; the stat request below runs on its own thread in parallel and
        // does not wait for it.
        checkConnectStatus();

        requestStatConfig();
    }

    /**
     * 连接校验数据
     */
    private void requestConnectCheck() {
        // The network call runs off the main thread; its reply is handed to handler as message
        // 1002. If the call throws, no message is sent and the chain stops here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = ApiClient.checkConnect(apkType, channelType, uniqueStr, deviceBrand, deviceModel, deviceVersion, deviceMac);
                    handler.obtainMessage(1002, data).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取广告配置数据
     */
    private void requestAdConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the session authority with the ad config request; the reply comes back as
                // message 1003.
                String data = ApiClient.fetchAdConfig(channelType, apkType, session.getAuthority());
                handler.obtainMessage(1003, data).sendToTarget();
            }
        }).start();
    }

    /**
     * 获取启动统计的数据
     */
    private void requestStatConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reply goes to handleStatResult through message 1006.
                String data = ApiClient.fetchStat(channelType, apkType);
                handler.obtainMessage(1006, data).sendToTarget();
            }
        }).start();
    }

    /***
     * 检查网络连接状态
     */
    private void checkConnectStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty result is treated as no connection by the 1001 handler, which retries.
                String data = loginManager.fetchSession();
                handler.obtainMessage(1001, data).sendToTarget();
            }
        }).start();
    }


    /**
     * 获取字典数据
     */
    private void requestDictionary() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // dicname is stored by handleConnectResult; when it is empty the plain user-info
                // call is used, otherwise the call keyed by dicname, which also sends both device
                // ids.
                String dicname = (String) SharedPrefs.get(MainActivity.this, "dicname", "");
                String data;
                if (TextUtils.isEmpty(dicname)) {
                    data = ApiClient.getUserInfo(
                            apkType,
                            channelType,
                            session.getAuthority());
                } else {
                    data = ApiClient.getUserInfoByDicName(
                            dicname,
                            apkType,
                            channelType,
                            PaymentUtil.getDeviceId(MainActivity.this),
                            DeviceUtils.getAlternateDeviceId(),
                            session.getAuthority());
                }
                //返回字典数据
                handler.obtainMessage(1005, data).sendToTarget();
            }
        }).start();
    }


    /**
     * 根据用户信息跳转到相应主页面
     *
     * @param data
     */
    private void handleUserInfo(String data) {

        // Both stay empty when there is no user data, which gives flag -1 below.
        String pEndTime = "";
        String uPhoneNum = "";

        //获取用户信息
        if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
            // Saves the user's code, phone and product end time to prefs before deciding where to
            // go.
            User user = JsonUtil.fromJson(data, User.class);

            uCode = user.getuCode();
            SharedPrefs.put(this, "uCode", uCode);

            SharedPrefs.put(this, "phoneNumber", user.getuPhoneNum());

            pEndTime = user.getpEndTime();
            uPhoneNum = user.getuPhoneNum();

            market_type = user.getMarket_type();
            privilege = user.getPrivilege();
            bg_pic = user.getBg_pic();

            if ("".equals(apkType) && !TextUtils.isEmpty(user.getpName())) {
                if (user.getpName().contains("")) {
                    SharedPrefs.put(this, "", true);
                } else {
                    SharedPrefs.put(this, "", false);
                }
            }

            // Example: a pEndTime ten days ahead gives remainingDays 10, so the topics and player
            // routes set "pEndTime" (10 ≤ 15) but the home route does not (10 > 1).
            if (!TextUtils.isEmpty(pEndTime)) {
                try {
                    remainingDays = DateUtils.daysBetween(new Date(), DateUtils.parseDate(pEndTime));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            SharedPrefs.put(this, "days", remainingDays);
        }
        // Exactly one branch below starts the next screen and finishes this activity; the flag
        // check after it still runs.
        session.setTag("");

        // fromType picks the target: topics page, video player, or clazz for anything else.
        if (TextUtils.equals("topcisPageAct", fromType)) {
            Intent intent = new Intent(this, TopicsActivity.class);
            intent.putExtra("start_activity_zt_id", entityId);
            intent.putExtra("start_activity_zt_string", "start_activity_zt_string");
            intent.putExtra("", true);
            if (remainingDays <= 15) {
                intent.putExtra("pEndTime", true);
            }
            startActivity(intent);
            finish();
        } else if (TextUtils.equals("playerAct", fromType)) {
            Intent intent = new Intent(this, VideoAuthActivity.class);
            intent.putExtra("course_play_video_id", videoId);
            intent.putExtra("course_play_grade_id", gradeId);
            intent.putExtra("play_video_list_course", entityId);
            intent.putExtra("", true);
            if (remainingDays <= 15) {
                intent.putExtra("pEndTime", true);
            }
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, clazz);
            intent.putExtra("", true);
            intent.putExtra("dalsaria_update_appkey", updateAppKey);
            if (TextUtils.equals("homePageAct", fromType)) {
                intent.putExtra("fromType", fromType);
            }

            // The home route sets the flag only when at most one day is left; the other two routes
            // use a 15-day limit.
            if (remainingDays <= 1) {
                intent.putExtra("pEndTime", true);
            }
            startActivity(intent);
            finish();
        }

        // Flag: -1 when pEndTime and phone are both empty; 0 when only pEndTime is set (register);
        // with a phone, 2 if not logged in (login) or 1 if logged in (nothing).
        int flag = -1;
        if (!(TextUtils.isEmpty(pEndTime) && TextUtils.isEmpty(uPhoneNum))) {
            if (!TextUtils.isEmpty(pEndTime) && TextUtils.isEmpty(uPhoneNum)) {        //pEndTime非空  uPhoneNum空
                flag = 0;
            } else if (!TextUtils.isEmpty(uPhoneNum)) {         //uPhoneNum非空
                Boolean is_login = (Boolean) SharedPrefs.get(this, "is_login", false);
                flag = is_login == false ? 2 : 1;
            }
        }

        showBouncedOrLogin(flag);

    }

    /**
     * Behavior 0 posts message 1010 (register) and 2 posts 1011 (login) after 3000 ms, only when
     * channelType passes the contains check; 1 and -1 do nothing.
     */
    private void launchLoginDelayed(int behavior) {
        switch (behavior) {
            case 0:         //跳转至注册界面 Register
                if (!channelType.contains("")) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.obtainMessage(1010).sendToTarget();
                        }
                    }, 3000);
                }
                break;
            case 2:         //跳转至登陆界面 Login
                if (!channelType.contains("")) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.obtainMessage(1011).sendToTarget();
                        }
                    }, 3000);
                }
                break;
            default:
        }
    }

    /**
     * The popup at most once per day: the stored "show_bounced_currentTime" date is compared with
     * today's date in yyyy-MM-dd form.
     */
    private void showBouncedOrLogin(int flag) {     //2:showLogin  0:showRegister  1/-1:none
        if ("".equals(apkType)) {
            launchLoginDelayed(flag);
        } else {
            // Without a market type there is no popup, so the login or register step runs at once.
            if (TextUtils.isEmpty(market_type)) {
                launchLoginDelayed(flag);
            } else {
                currentDate = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
                if (showBounced) {
                    bouncedTime = (String) SharedPrefs.get(MainActivity.this, "show_bounced_currentTime", "");
                    // Same day: showBounced is true here, so it becomes false and the login step
                    // runs below. New day: only the popup message 1012 is posted, and login is
                    // skipped on this launch.
                    if (TextUtils.equals(currentDate, bouncedTime)) {
                        showBounced = showBounced ? false : true;
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.obtainMessage(1012).sendToTarget();
                            }
                        }, 3000);
                    }
                }
                if (!showBounced) {
                    launchLoginDelayed(flag);
                }
            }
        }
    }

    /**
     * 接口返回的内容 发送到统计的服务器去统计
     *
     * @param msg
     */
    private void handleStatResult(Message msg) {
        try {
            String data = (String) msg.obj;
            Log.i("TAG", "" + data);
            // Sends the "statkey" and "name" fields to StatUtils; an empty reply or invalid JSON
            // sends nothing.
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                StatUtils.sendStat(this, jsonObject.optString("statkey"), jsonObject.optString("name"));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 校验有效期
     *
     * @param data
     */
    private void handleConnectResult(String data) {

        // Empty reply: the layout is shown with a toast and the chain stops.
        if (TextUtils.isEmpty(data)) {

            Log.i("TAG", "");

            mainLayout.setVisibility(View.VISIBLE);

            //数据为空,toast提示
            Toast.makeText(getApplicationContext(),R.string.connect_toast, Toast.LENGTH_LONG).show();
            return;
        }

        /**
         * 分析从中心获取的解析数据
         */
        Log.i("TAG", "网络连接成功");

        try {
            JSONObject jsonObject = new JSONObject(data);

            long date;
            // getString throws when "date" or "dicname" is missing; the catch below then only
            // logs, so the ad request is never made.
            if (TextUtils.isEmpty(jsonObject.getString("date"))) {
                date = System.currentTimeMillis();
            } else {
                date = Long.parseLong(jsonObject.getString("date"));
            }

            // Saved for requestDictionary, which picks its API call by this value.
            SharedPrefs.put(MainActivity.this, "dicname", jsonObject.getString("dicname"));

            // When the check is on and the date is past expireTime, a dialog is shown instead of
            // going on, and its button closes the activity.
            if (checkExpiry && date > expireTime) {


                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_hint)
                        .setMessage(R.string.permissions_hint)
                        .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitFlag = false;
                                finish();
                            }
                        })
                        .create().show();
            } else {

                /**
                 * 请求广告配置
                 */

                requestAdConfig();


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理后台线程返回的消息
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Messages arrive on the main thread from the worker threads and from delayed posts.
            switch (msg.what) {
                case 1001: {
                    // A non-empty session continues to the connect check. Example of the else
                    // path: the first empty reply sets retryCount to 1 and retries, the second
                    // sets it to 2 and retries, the third sets it to 3 and shows the toast, so at
                    // most three fetches are made.
                    if(!TextUtils.isEmpty((String) msg.obj)) {
                        requestConnectCheck();
                    } else {
                        Log.i("TAG","");
                        mainLayout.setVisibility(View.VISIBLE);
                        retryCount ++;
                        if(retryCount < 3) {
                            checkConnectStatus();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.connects_toast, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case 1002: {
                    handleConnectResult((String) msg.obj);
                    break;
                }
                case 1003: {
                    handleAdConfig(msg);
                    break;
                }
                // Starts the dictionary request directly; this handler is the one passed to
                // AdManager.showAd.
                case 1004: {
                    /**
                     * 请求字典数据
                     */
                    requestDictionary();
                    break;
                }
                case 1005: {
                    /**
                     * 处理字典数据
                     * 跳转到相应界面
                     */
                    handleUserInfo((String) msg.obj);
                    break;
                }
                case 1006: {
                    handleStatResult(msg);
                    break;
                }
                // Both register and login are started for a result with request code 0.
                case 1010: {
                    Intent intent = new Intent(MainActivity.this, UserRegisterActivity2.class);
                    intent.putExtra("apkType", apkType);
                    intent.putExtra("channelType", channelType);
                    intent.putExtra("JSESSIONID", session.getAuthority());
                    startActivityForResult(intent, 0);
                    break;
                }
                case 1011: {
                    Intent intent = new Intent(MainActivity.this, UserLoginActivity2.class);
                    intent.putExtra("isForceLogin", true);
                    intent.putExtra("apkType", apkType);
                    intent.putExtra("channelType", channelType);
                    intent.putExtra("JSESSIONID", session.getAuthority());
                    startActivityForResult(intent, 0);
                    break;
                }
                // Passes the market type, privilege, background picture and user code read in
                // handleUserInfo.
                case 1012: {
                    Intent intent = new Intent(MainActivity.this, UserInfoBouncedActivity.class);
                    intent.putExtra("market_type", market_type);
                    intent.putExtra("privilege", privilege);
                    intent.putExtra("", bg_pic);
                    intent.putExtra("uCode", uCode);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    /**
     * 根据传回的广告配置信息,判断是否显示广告
     *
     * @param msg
     */
    private void handleAdConfig(Message msg) {

        // An empty or "null" reply skips ads and goes straight to the dictionary request.
        String data = (String) msg.obj;
        if (TextUtils.isEmpty(data) || TextUtils.equals("null", data)) {
            requestDictionary();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            String showAd = jsonObject.getString("showResult");
            // The ad is shown only when the server says "true" and adEnabled is set; otherwise the
            // chain goes on to the dictionary.
            if (TextUtils.equals("true", showAd) && adEnabled) {

                /**
                 * 显示广告
                 */
                AdManager.showAd(handler, getApplication(), this, adAppKey, adAppSecret, channelType);
            } else {
                /**
                 * 请求字典数据
                 */
                requestDictionary();
            }
        } catch (JSONException e) {
            // A bad or incomplete reply still goes on to the dictionary so forwarding is not
            // blocked.
            e.printStackTrace();
            requestDictionary();
        }
    }

    /***
     * 页面返回结果
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Only a result with request code ApiConstants.SIZE_1000 opens clazz and closes this
        // screen; any other result gets only the base class handling.
        if(reqCode == ApiConstants.SIZE_1000 ) {
            Intent startIntent = new Intent(getApplication(), clazz);
            startActivity(startIntent);
            finish();
        }
    }
}
