/*
 * Routes a launch to the matching screen. init reads the launch parameters from intent extras, or
 * by position from the data URI query, and falls back to stored apk_type and channel_type. It
 * saves them, then routes at once when a session authority exists, or connects first. Network
 * calls run on plain threads and post results to the main-thread handler under codes 1001
 * (session), 1005 (user info), 1002 (date info) and 1000 (topic details); each case drives the
 * next step through the shared fields. Every screen opened here finishes this activity.
 */
package com.priritro.appstore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.priritro.appstore.R;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.TopicsRes;
import com.priritro.payment.pojo.User;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.appstore.utils.AuthSessionFetcher;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.activity.PaymentFamousDoctorActivity;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.payment.activity.PaymentQyktActivity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.http.ApiConstants;

import net.tsz.afinal.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据不同的启动路径打开对应界面
 * <p>
 * 1：app主站点打开,2：专题打开，3：支付中心打开
 */
public class AdvertisementActivity extends BaseActivity {

    /**
     * Built by start() for the topic detail screen chosen from the template id.
     */
    private Intent targetIntent;
    private boolean launched = false;
    private AuthSessionFetcher requestHelper;
    /**
     * Topic detail parsed in handler case 1000 and read by start(), which runs only after it has
     * been set there.
     */
    private TopicsRes topicsRes;

    /**
     * Device identifier from PaymentUtil, sent together with the device fields below in
     * requestDateInfo.
     */
    private String uniqueStr;
    private String deviceBrand, deviceId, deviceModel, appVersion;
    /**
     * Grade id chosen in init from apkType. It is used for the composition detail screen and
     * passed to payment as gradeId.
     */
    private String defaultGradeId;
    private String type;

    private String menuId = "";
    private String channelType = "";
    private String apkType = "";
    /**
     * Stored user code; an empty value makes continueAfterConnect fetch user info before routing.
     */
    private String uCode = "";
    /**
     * Selects the route in launchTargetActivity: "1" opens a home screen, "2" a topic, "3"
     * payment; any other value opens nothing.
     */
    private String startType = "";
    private String gradePosition = "";
    private String entityId = "";
    private String ztMenuId = "";
    private String queryString = "";
    /**
     * Filled from the date response, then set to "v2" by requestUserInfo.
     */
    private String dicName = "";

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /** 用户初始化连接 */
                case 1001:
                    // An empty session response only shows a toast; nothing retries, so the
                    // activity stays on screen.
                    if (TextUtils.isEmpty((String) msg.obj)) {
                        Log.i("TAG", "网络连接失败");
                        Toast.makeText(getApplicationContext(), R.string.connect_toast, Toast.LENGTH_LONG).show();
                    } else {
                        continueAfterConnect();
                    }
                    break;
                case 1005:
                    handleUserResponse((String) msg.obj);
                    break;
                case 1002:
                    handleDateResponse((String) msg.obj);
                    break;
                /**
                 * 获取内容详情
                 */
                case 1000:
                    String zthome_info = (String) msg.obj;
                    // The topic opens only when the JSON parses and carries a non-empty template
                    // id; otherwise nothing is launched.
                    if (!TextUtils.isEmpty(zthome_info)) {
                        topicsRes = JsonUtil.fromJson(zthome_info, TopicsRes.class);
                        if (topicsRes != null && topicsRes.getTemplate() != null && !TextUtils.isEmpty(topicsRes.getTemplate().getId())) {
                            start(topicsRes.getTemplate().getId());
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Device details and the stored uCode are read before init, which may start network
        // requests or a payment screen that uses them.
        requestHelper = new AuthSessionFetcher(this);
        deviceBrand = DeviceUtils.getDeviceBrand();
        deviceId = DeviceUtils.getAlternateDeviceId();
        deviceModel = DeviceUtils.getDeviceModel();
        appVersion = DeviceUtils.getVersionName(this);
        uniqueStr = PaymentUtil.getDeviceId(this);
        uCode = (String) PrefStore.get(this, "uCode", "");
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // Intent extras come first. getStringExtra yields null for missing keys, and the isEmpty
        // checks below treat null as absent.
        if (intent != null) {
            Uri uri = intent.getData();
            String uriString = intent.getDataString();
            if (uri != null) {
                queryString = uri.getQuery();
            }
            entityId = intent.getStringExtra("entityId");
            ztMenuId = intent.getStringExtra("ztMenuId");
            startType = intent.getStringExtra("startType");
            gradePosition = intent.getStringExtra("gradePosition");
            apkType = getIntent().getStringExtra("apkType");
            channelType = getIntent().getStringExtra("channelType");
        }
        // Empty or missing values fall back to what earlier launches stored.
        if (TextUtils.isEmpty(apkType)) {
            apkType = (String) PrefStore.get(getApplication(), "apk_type", "");
        }
        if (TextUtils.isEmpty(channelType)) {
            channelType = (String) PrefStore.get(getApplication(), "channel_type", "");
        }
        /**
         * 默认年级
         */
        if ("zk_yw".equals(apkType)) {
            defaultGradeId = "9700469b-cd66-4c0f-b820-e1b1a145286b";
        } else {
            defaultGradeId = "84500042-a0a3-498a-a523-e8a9d010cc2c";
        }

        // Extras path: a startType means the caller supplied the route, so the values are saved
        // for later screens and routing begins.
        if (!TextUtils.isEmpty(startType) && !"".equals(startType)) {
            PrefStore.put(getApplication(), "apk_type", apkType);
            PrefStore.put(getApplication(), "channel_type", channelType);
            // An authority counts as a live session only when it is non-null, non-empty and not
            // the text "null". Otherwise a session is fetched first, and routing resumes from
            // handler case 1001.
            if ((requestHelper.getAuthManager().getAuthority() != null) && !TextUtils.isEmpty(requestHelper.getAuthManager().getAuthority()) && !"null".equals(requestHelper.getAuthManager().getAuthority())) {
                launchTargetActivity();
            } else {
                connectToServer();
            }
        } else if (!TextUtils.isEmpty(queryString)) {
            // Query path: parameters are matched by position, not by key, and each key prefix is
            // stripped with replace. For example,
            // "id=42&menuId=7&apkType=jkmy&channelType=c1&startType=2&gradePosition=0" gives six
            // parts, with entityId "42" and startType "2".
            String[] params = queryString.split("[&]");
            // At least six parts are needed to route. With fewer, only entityId and, if present,
            // ztMenuId are read, and no screen is opened.
            if (params.length > 5) {
                entityId = params[0].replace("id=", "");
                ztMenuId = params[1].replace("menuId=", "");
                apkType = params[2].replace("apkType=", "");
                channelType = params[3].replace("channelType=", "");
                startType = params[4].replace("startType=", "");
                gradePosition = params[5].replace("gradePosition=", "");
                PrefStore.put(getApplication(), "apk_type", apkType);
                PrefStore.put(getApplication(), "channel_type", channelType);
                if ((requestHelper.getAuthManager().getAuthority() != null) && !TextUtils.isEmpty(requestHelper.getAuthManager().getAuthority()) && !"null".equals(requestHelper.getAuthManager().getAuthority())) {

                    launchTargetActivity();
                } else {
                    connectToServer();
                }
            } else {
                entityId = params[0].replace("id=", "");
                if (params.length > 1) {
                    ztMenuId = params[1].replace("menuId=", "");
                }
            }
        }
    }

    /**
     * 初始化连接
     */
    private void connectToServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread; the response, possibly empty, reaches the handler
                // as message 1001.
                String responed = requestHelper.fetchSession(apkType, channelType);
                handler.obtainMessage(1001, responed).sendToTarget();
            }
        }).start();
    }

    /**
     * 请求日期信息
     */
    private void requestDateInfo() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Any exception is only printed, so no message is posted and the flow stops
                    // here.
                    String body = ApiClient.checkConnect(apkType, channelType, uniqueStr, deviceBrand, deviceModel, appVersion, deviceId);
                    handler.obtainMessage(1002, body).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 处理日期请求
     *
     * @param resposeData
     */
    private void handleDateResponse(String resposeData) {
        if (!TextUtils.isEmpty(resposeData)) {
            Log.i("TAG", "网络连接成功");
            try {
                JSONObject jsonObject = new JSONObject(resposeData);
                // Only dicname is kept, in prefs; a JSON error is printed and user info is then
                // not requested.
                long date = Long.parseLong(jsonObject.getString("date"));
                dicName = jsonObject.getString("dicname");
                PrefStore.put(this, "dicname", dicName);
                requestUserInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求用户信息
     */
    private void requestUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String JSESSIONID = session.getAuthority();
                // dicName is set to "v2" just before the check, so the ternary calls
                // getUserInfoByDicName.
                dicName = "v2";
                String responseStr = TextUtils.isEmpty(dicName) ? ApiClient.getUserInfo(apkType, channelType, JSESSIONID) : ApiClient.getUserInfoByDicName(dicName, apkType, channelType,
                        PaymentUtil.getDeviceId(AdvertisementActivity.this), DeviceUtils.getDeviceCode(AdvertisementActivity.this), JSESSIONID);
                handler.obtainMessage(1005, responseStr).sendToTarget();
            }
        }).start();
    }

    /**
     * 连接返回后处理
     */
    private void continueAfterConnect() {
        // An empty uCode means no user is known yet, so user info is fetched first and routing
        // waits for message 1005.
        if ("".equals(uCode)) {
            requestUserInfo();
        } else {
            launchTargetActivity();
        }
    }

    /**
     * 处理用户
     *
     * @param resposeData
     */
    private void handleUserResponse(String resposeData) {
        if (!TextUtils.isEmpty(resposeData)) {
            // The new uCode and phone number are saved to prefs for later screens before routing.
            User newUser = JsonUtil.fromJson(resposeData, User.class);
            if (newUser != null) {
                PrefStore.put(AdvertisementActivity.this, "uCode", newUser.getuCode());
                PrefStore.put(AdvertisementActivity.this, "phoneNumber", newUser.getuPhoneNum());
                launchTargetActivity();
            }
        }
        // Logged whether or not a screen was opened; an empty or unparsable response leaves the
        // activity open.
        session.log("-->启动完成");
    }

    // 根据类型打开对应的内容
    private void launchTargetActivity() {
        // For startType "1" the home screen depends on apkType. The contains("tbkt") check runs
        // first, so "v3_cz_tbkt", for example, opens Home_v2_Activity. An apkType that matches no
        // branch opens nothing and leaves this activity open.
        if (TextUtils.equals(startType, "1")) {
            if (apkType.contains("tbkt")) {
                Intent intent = new Intent(this, Home_v2_Activity.class);
                intent.putExtra("gradePosition", gradePosition);
                startActivity(intent);
                finish();
            } else if ("xx_zw".equals(apkType) || "yx_xj".equals(apkType) || "zk_yw".equals(apkType)) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("gradePosition", gradePosition);
                startActivity(intent);
                finish();
            } else if ("pyd_v2".equals(apkType)) {
                Intent intent = new Intent(this, TwoCourse_v2_Activity.class);
                intent.putExtra("gradePosition", gradePosition);
                startActivity(intent);
                finish();
            } else if ("xxyy_tbdc".equals(apkType)) {
                //英语单词
                Intent intent = new Intent(this, EnglishWord_Home_Activity.class);
                intent.putExtra("gradePosition", gradePosition);
                startActivity(intent);
                finish();
            } else if ("zhhkt".equals(apkType)) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("gradePosition", gradePosition);
                startActivity(intent);
                finish();
            } else if ("zskt_xc".equals(apkType)) {
                //知识课堂
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("gradePosition", gradePosition);
                startActivity(intent);
                finish();
            } else if ("jkmy".equals(apkType)) {
                Intent intent = new Intent(this, FamousDoctorTopicsActivity.class);
                intent.putExtra("gradePosition", gradePosition);
                startActivity(intent);
                finish();
            } else if ("v1_ott_gjb".equals(apkType)) {
                //国际班
                Intent intent = new Intent(this, InternationalClassActivity.class);
                intent.putExtra("gradePosition", gradePosition);
                startActivity(intent);
                finish();
            } else if ("dldj".equals(apkType)) {
                //游戏
                Intent intent = new Intent(this, Home_v2_Activity.class);
                intent.putExtra("gradePosition", gradePosition);
                startActivity(intent);
                finish();
            }
        } else if (TextUtils.equals(startType, "2")) {
            if ("xx_zw".equals(apkType)) {
                if (!TextUtils.isEmpty(entityId)) {
                    openFullMarksComposition(defaultGradeId, entityId);
                }
            } else if ("xxyy_tbdc".equals(apkType)) {
                if (!TextUtils.isEmpty(entityId)) {
                    if(entityId.startsWith("menu")){
                        openEnglishSubject(entityId);
                    } else {
                        // The fetch runs off the main thread with the current entityId, apkType
                        // and channelType, and its result is posted as message 1000.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String zthome_info = ApiClient.getTopicInfo(entityId, apkType, channelType, session.getAuthority());
                                handler.obtainMessage(1000, zthome_info).sendToTarget();
                            }
                        }).start();
                    }
                }
            } else if ("jkmy".equals(apkType)) {
                if (!TextUtils.isEmpty(entityId)) {
                    openFamousDoctorTopics(entityId);
                }
            } else {
                if (!TextUtils.isEmpty(entityId)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String zthome_info = ApiClient.getTopicInfo(entityId, apkType, channelType, session.getAuthority());
                            handler.obtainMessage(1000, zthome_info).sendToTarget();
                        }
                    }).start();
                }
            }
        } else if (TextUtils.equals(startType, "3")) {
            // startType "3" goes straight to payment, using the uCode held in the field.
            startPayment();
        }
    }

    //开启名医专题
    private void openFamousDoctorTopics(String entityId) {
        Intent intent_activity_details = new Intent();
        intent_activity_details.setClass(AdvertisementActivity.this, FamousDoctorTopicsActivity.class);
        intent_activity_details.putExtra("start_activity_zt_id", entityId);
        AdvertisementActivity.this.startActivity(intent_activity_details);
        finish();
    }

    //开启英语
    private void openEnglishSubject(String entityId) {
        Intent intent_activity_details = new Intent();
        intent_activity_details.setClass(AdvertisementActivity.this, EnglishSubjectActivity.class);
        intent_activity_details.putExtra("entityId", entityId);
        AdvertisementActivity.this.startActivity(intent_activity_details);
        finish();
    }

    private void openFullMarksComposition(String defaultGradeId, String entityId) {
        Intent intent_activity_details = new Intent();
        // Opens the composition course list "xx_zw_05" under the default grade chosen in init.
        intent_activity_details.setClass(this, CourseDatailsActivtiy.class);
        intent_activity_details.putExtra("course_play_grade_id", defaultGradeId);
        intent_activity_details.putExtra("start_activity_zt_id", entityId);
        intent_activity_details.putExtra("play_video_list_course", "xx_zw_05");
        AdvertisementActivity.this.startActivity(intent_activity_details);
        finish();
    }

    /**
     * 设置传递的数据
     *
     * @param templateId
     */
    private void start(String templateId) {
        // A fresh intent is built on each call. Its class depends on the template id, and the
        // shared extras after the branches are added in every case.
        targetIntent = new Intent();
        if ("11001100".equals(templateId)) {
            if ("xxyy_tbdc".equals(apkType)) {
                targetIntent.setClass(this, EnglishSubjectCourseListActivity.class);
                targetIntent.putExtra("zt_type", topicsRes.getZt_type());
                targetIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
            } else {
                // Only the three listed types on a channel containing "YunOS" get
                // TbCourseActivity; all other cases use CourseDatailsActivtiy.
                if (("xxtbkt".equals(apkType) || "v3_xcg_tbkt".equals(apkType) || "qykt".equals(apkType)) && channelType.contains("YunOS")) {
                    targetIntent.setClass(this, TbCourseActivity.class);
                } else {
                    targetIntent.setClass(this, CourseDatailsActivtiy.class);
                }
                targetIntent.putExtra("menuId", ztMenuId);
                // position is copied from the launch intent, 0 when absent.
                targetIntent.putExtra("position", getIntent().getIntExtra("position", 0));
                targetIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
                targetIntent.putExtra("zt_type", topicsRes.getZt_type());
            }
        } else if ("11001102".equals(templateId)) {
            targetIntent.setClass(this, CourseDatails_v2_Activtiy.class);
            targetIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
            targetIntent.putExtra("position", getIntent().getIntExtra("position", 0));
            targetIntent.putExtra("zt_type", topicsRes.getZt_type());
        } else if ("11001101".equals(templateId)) {
            targetIntent.setClass(this, ZtDatailsActivtiy.class);
            targetIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
            targetIntent.putExtra("zt_type", topicsRes.getZt_type());
        } else if ("11001103".equals(templateId)) {
            targetIntent.setClass(this, TermReview_Activity.class);
            targetIntent.putExtra("position", getIntent().getIntExtra("position", 0));
            targetIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
            targetIntent.putExtra("zt_type", topicsRes.getZt_type());
        } else if ("11001104".equals(templateId)) {
            targetIntent.setClass(this, Days21Activity.class);
            targetIntent.putExtra("position", getIntent().getIntExtra("position", 0));
            targetIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
            targetIntent.putExtra("note", topicsRes.getNote());
            targetIntent.putExtra("picture_small", topicsRes.getPicture_small());
            targetIntent.putExtra("zt_type", topicsRes.getZt_type());
        } else if ("11001105".equals(templateId)) {
            if ("xxyy_tbdc".equals(apkType)) {
                targetIntent.setClass(this, EnglishProjectVideoActivity.class);
                targetIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
                targetIntent.putExtra("gradeName", topicsRes.getNote());
                targetIntent.putExtra("gradeTitle", topicsRes.getTitle());
                targetIntent.putExtra("zt_type", topicsRes.getZt_type());
                targetIntent.putExtra("kind", topicsRes.getKind());
            } else {
                targetIntent.setClass(this, SchoolOpens_Activity.class);
                targetIntent.putExtra("course_play_grade_id", topicsRes.getGrades().getId());
                targetIntent.putExtra("gradeName", topicsRes.getNote());
                targetIntent.putExtra("gradeTitle", topicsRes.getTitle());
                targetIntent.putExtra("zt_type", topicsRes.getZt_type());
                targetIntent.putExtra("kind", topicsRes.getKind());
            }
        }
        // These extras are shared by every template. menuId keeps its initial empty string, as
        // nothing in this class assigns it.
        targetIntent.putExtra("start_zt_send_backgroup", topicsRes.getPicture());
        targetIntent.putExtra("start_activity_menu_id", menuId);
        targetIntent.putExtra("start_activity_zt_id", entityId);
        startActivity(targetIntent);
        finish();
    }

    /**
     * 打开支付界面
     */
    private void startPayment() {
        // 支付SDK起始页按版本和渠道有所区别
        Class<?> targetClass = null;
        // With payment enabled the apk type decides. Without it, channels starting with
        // "mm_10086_" or "3jidi_phone_" go to PhonePaymentActivity first. In both cases types
        // containing "xxtbkt", and "v3_cz_tbkt" on channels without "XiaoMi", get the V2 screen.
        // For example, "jkmy" gets PaymentFamousDoctorActivity when payment is enabled.
        if (PaymentUtil.isPaymentEnabled(this)) {
            if (!apkType.contains("xxtbkt") && (!"v3_cz_tbkt".equals(apkType) || channelType.contains("XiaoMi"))) {
                targetClass = PaymentOneQRActivity.class;
                if ("xxyy_tbdc".equals(apkType)) {
                    targetClass = PaymentEnglishActivity.class;
                } else if ("jkmy".equals(apkType)) {
                    targetClass = PaymentFamousDoctorActivity.class;
                } else if ("qykt".equals(apkType)) {
                    targetClass = PaymentQyktActivity.class;
                }
            } else {
                targetClass = PaymentOneQR_V2_Activity.class;
            }
        } else {
            if (channelType.startsWith("mm_10086_")) {
                targetClass = PhonePaymentActivity.class;
            } else if (channelType.startsWith("3jidi_phone_")) {
                targetClass = PhonePaymentActivity.class;
            } else if (!apkType.contains("xxtbkt") && (!"v3_cz_tbkt".equals(apkType) || channelType.contains("XiaoMi"))) {
                targetClass = PaymentOneQRActivity.class;
                if ("xxyy_tbdc".equals(apkType)) {
                    targetClass = PaymentEnglishActivity.class;
                } else if ("jkmy".equals(apkType)) {
                    targetClass = PaymentFamousDoctorActivity.class;
                } else if ("qykt".equals(apkType)) {
                    targetClass = PaymentQyktActivity.class;
                }
            } else {
                targetClass = PaymentOneQR_V2_Activity.class;
            }
        }
        // Every branch assigns targetClass, so the intent always names a screen.
        Intent targetIntent = new Intent(this, targetClass);
        targetIntent.putExtra("apkType", apkType);
        targetIntent.putExtra("channelType", channelType);
        targetIntent.putExtra("JSESSIONID", session.getAuthority()); // 用于支付
        targetIntent.putExtra("packageName", this.getPackageName()); // 用于支付
        targetIntent.putExtra("uCode", uCode);
        // orderFrom is the stored fromType followed by "userCenterPage", which gives just
        // "userCenterPage" when fromType is empty. days is the stored count as text.
        targetIntent.putExtra("orderFrom", (String) PrefStore.get(this, "fromType", "") + "userCenterPage");
        targetIntent.putExtra("entityId", "userCenterPageID");
        targetIntent.putExtra("days", (PrefStore.get(getApplication(), "days", 0)) + "");
        targetIntent.putExtra("gradeId", defaultGradeId);
        startActivityForResult(targetIntent, ApiConstants.DEFAULT_LIMIT);
        // This activity finishes at once and is not returned to when the payment screen closes.
        finish();
    }

}
