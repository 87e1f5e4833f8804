/*
 * Shows a two-tab tutoring page in which one tab explains a six-step paid coaching flow and the
 * other lists free student courses from a server config list. initView reads the saved account
 * values, wires remote-control focus between the tab buttons, loads the student images and starts
 * the config request on a worker thread. Network results come back as handler messages, so parsing
 * and UI updates run on the main thread. Focusing the teacher tab builds the step bar once,
 * through setupSteps. The VIP, resend-SMS and course-grid clicks lead to a payment screen, an SMS
 * request or video playback.
 */
package com.priritro.appstore.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priritro.appstore.R;
import com.priritro.appstore.adapter.SmallStudentAdapter;
import com.priritro.appstore.activity.VideoAuthActivity;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.ConfigResultRes;
import com.priritro.payment.pojo.User;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.activity.PaymentFamousDoctorActivity;
import com.priritro.payment.activity.PaymentGjb_V2_Activity;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.payment.activity.PaymentPolymerizeActivity;
import com.priritro.payment.activity.PaymentQyktActivity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.api.ApiConstants;
import com.open.androidtvwidget.view.GridViewTV;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//辅导页：vip开通、重发短信、学生课程列表
public class TutoringFragment extends BaseFragment implements View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Minimum gap in milliseconds between two accepted course-grid clicks, checked in onItemClick.
     */
    private static final int CLICK_INTERVAL = 1000;
    private ImageView teacherButton;
    private ImageView studentButton;
    private RelativeLayout studentRelative;
    private RelativeLayout teacherRelative;
    private LinearLayout stepLayout;
    /**
     * Read from preferences with a default of 0. The resend-SMS click treats 0 as "no active
     * membership" and opens payment instead of sending a code.
     */
    private int days;
    private ImageView coachContentImage;
    private ImageView merchantsImage;
    private String uCode;
    private String phone;
    /**
     * Time of the last accepted grid click. Ignored clicks don't update it, so the window is
     * counted from the last click that went through.
     */
    private long lastClickTime = 0;
    private ImageView downloadImage;
    private ImageView resendSmsImage;
    private ImageView zxingImage;
    /**
     * The six numbered step labels built in setupSteps. Their ids are 291 to 296, and the teacher
     * button's down focus and StepFocusListener both rely on those ids.
     */
    private TextView[] stepViews;
    private int position;
    private String gradeId;
    /**
     * Receives the worker-thread results (what 1 for SMS, what 100 for configs) and runs the
     * delayed focus runnables. onDestroy clears it.
     */
    private TutoringHandler handler;
    private User user;
    private String apkType;
    private String channelType;
    private ImageView studentMerchantsImage;
    private ImageView studentCustomerImage;
    private GridViewTV studentGrid;
    private ConfigResultRes configResult;
    private ArrayList<Config> configs;
    private SmallStudentAdapter configAdapter;
    private ImageView coachBgImage;
    private ImageView vipImage;
    /**
     * Guards setupSteps so that focusing the teacher tab again doesn't add a second set of steps
     * and arrows to stepLayout.
     */
    private boolean stepsLoaded = false;
    private SoftReference<ImageView> softImage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_small_hui_tutoring;
    }

    @Override
    protected void initView(View view) {
        // The preference reads below need mActivity, so super.initView must run first.
        super.initView(view);
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
        gradeId = "";
        handler = new TutoringHandler(this);
        apkType = (String) SharedPrefs.get(mActivity, "apk_type", "");
        channelType = (String) SharedPrefs.get(mActivity, "channel_type", "");
        uCode = (String) SharedPrefs.get(mActivity, "uCode", "");
        days = (int) SharedPrefs.get(mActivity, "days", 0);
        phone = (String) SharedPrefs.get(mActivity, "phoneNumber", "");
        studentRelative = (RelativeLayout) findViewById(R.id.student_relative);
        teacherRelative = (RelativeLayout) findViewById(R.id.teacher_relative);
        stepLayout = (LinearLayout) findViewById(R.id.ll_vip_answer_questions_coach_step_bg);
        coachContentImage = (ImageView) findViewById(R.id.iv_vip_answer_questions_coach_content);
        merchantsImage = (ImageView) findViewById(R.id.iv_china_merchants_image);
        downloadImage = (ImageView) findViewById(R.id.iv_download_xiaohui_image);
        resendSmsImage = (ImageView) findViewById(R.id.iv_resend_sms_image);
        zxingImage = (ImageView) findViewById(R.id.iv_download_xiaohui_zxing);
        coachBgImage = (ImageView) findViewById(R.id.iv_vip_answer_questions_coach_bg);
        vipImage = (ImageView) findViewById(R.id.iv_vip_image);
        teacherButton = (ImageView) findViewById(R.id.use_xiaohui_teacher_button);
        studentButton = (ImageView) findViewById(R.id.student_button);

        // the tab above this page has the id 2184 + position
        teacherButton.setNextFocusUpId(position + 2184);
        teacherButton.setNextFocusLeftId(R.id.student_button);
        teacherButton.setNextFocusRightId(R.id.use_xiaohui_teacher_button);
        // 291 is the id that setupSteps gives to the first step label, so pressing down from the
        // teacher tab lands on step "1" once the steps exist.
        teacherButton.setNextFocusDownId(291);
        studentButton.setNextFocusUpId(position + 2184);
        studentButton.setNextFocusRightId(R.id.use_xiaohui_teacher_button);
        studentButton.setNextFocusLeftId(R.id.student_button);
        teacherButton.setOnFocusChangeListener(this);
        studentButton.setOnFocusChangeListener(this);

        /**
         * student
         */
        studentMerchantsImage = (ImageView) findViewById(R.id.iv_student_merchants_image);
        studentCustomerImage = (ImageView) findViewById(R.id.iv_student_customer_image);
        studentGrid = (GridViewTV) findViewById(R.id.gv_student);
        // The grid starts unfocusable and a runnable restores focusability 1500 ms later, so
        // during that window it can't take initial focus away from the tab buttons. The runnable
        // goes through handler, so onDestroy cancels it if the fragment dies first.
        if (channelType.contains("")) {
            studentGrid.setFocusable(false);
            studentGrid.setFocusableInTouchMode(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    studentGrid.setFocusable(true);
                    studentGrid.setFocusableInTouchMode(true);
                }
            }, 1500);
        }
        studentGrid.setNextFocusUpId(R.id.student_button);
        // Images are set before the config request starts. The grid stays empty until setData
        // receives a non-empty list.
        loadStudentImages();
        fetchConfigs();
    }

    /**
     * Builds the teacher-tab content lazily on its first focus: background images, a row of six
     * numbered focusable steps joined by five arrows, and the focus and click listeners for the
     * VIP, download and resend-SMS images.
     */
    private void setupSteps() {
        if (stepsLoaded) return;
        loadImage(coachBgImage, R.drawable.vip_answer_questions_coach_bg);
        loadImage(vipImage, R.drawable.vip_default);

        if (channelType.contains("") || "".equals(channelType)) {
            loadImage(merchantsImage, "http://static.example/upload/pics/ott_v2/xiaohui/china_merchants_image_letv.png");
        } else {
            loadImage(merchantsImage, "http://static.example/upload/pics/ott_v2/xiaohui/china_merchants_image.png");
        }
        loadImage(downloadImage, R.drawable.download_xiaohui_default);
        loadImage(resendSmsImage, R.drawable.resend_sms_default);

        // number runs 1 to 6 while i runs 0 to 5, so the labels read "1" to "6" while the ids and
        // the listener index use i.
        int number = 0;
        stepViews = new TextView[6];
        for (int i = 0; i < 6; i++) {
            number++;
            final String numeber = Integer.toString(number);

            stepViews[i] = new TextView(mActivity);
            stepViews[i].setTextColor(Color.parseColor(""));
            stepViews[i].setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
            stepViews[i].setText(numeber);
            // The ids 291 to 296 must stay in step with setNextFocusDownId(291) in initView.
            stepViews[i].setId(291 + i);
            stepViews[i].setFocusable(true);
            stepViews[i].setFocusableInTouchMode(true);
            stepViews[i].setOnFocusChangeListener(new StepFocusListener(i));
            LinearLayout.LayoutParams stepParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_40),
                    (int) getResources().getDimension(R.dimen.h_40));
            stepParams.setMargins((int) getResources().getDimension(R.dimen.w_12), 0, 0, 0);
            stepViews[i].setLayoutParams(stepParams);
            stepViews[i].setPadding((int) getResources().getDimension(R.dimen.w_12), 0, 0, 0);
            stepViews[i].setNextFocusUpId(R.id.use_xiaohui_teacher_button);
            stepLayout.addView(stepViews[i]);
            // Arrows go only between labels: for i = 0..4 an arrow follows the label, so the row
            // reads step, arrow, …, step, with 6 labels and 5 arrows.
            if (i != 5) {
                ImageView imageView = new ImageView(mActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_10),
                        (int) getResources().getDimension(R.dimen.h_17));
                params.setMargins((int) getResources().getDimension(R.dimen.w_6), (int) getResources().getDimension(R.dimen.h_8), 0, 0);
                imageView.setImageResource(R.drawable.blue_arrow);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setLayoutParams(params);
                stepLayout.addView(imageView);
            }
        }
        // Moving focus to step one fires its StepFocusListener, which highlights it and loads the
        // first coach image right away.
        stepViews[0].requestFocus();
        vipImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    loadImage(vipImage, R.drawable.vip_focus);
                } else {
                    loadImage(vipImage, R.drawable.vip_default);
                }
            }
        });
        downloadImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The QR image is shown only while the download image has focus and is hidden
                // again on blur.
                if (hasFocus) {
                    loadImage(downloadImage, R.drawable.download_xiaohui_focus);
                    zxingImage.setVisibility(View.VISIBLE);
                    loadImage(zxingImage, R.drawable.download_xiaohuiapp_zxing);
                } else {
                    loadImage(downloadImage, R.drawable.download_xiaohui_default);
                    zxingImage.setVisibility(View.GONE);
                }
            }
        });
        resendSmsImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    loadImage(resendSmsImage, R.drawable.resend_sms_focus);
                } else {
                    loadImage(resendSmsImage, R.drawable.resend_sms_default);
                }
            }
        });
        resendSmsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no membership days or no saved phone number there is nothing to resend, so
                // the user is sent to payment with number 0. Otherwise a new code is requested for
                // the stored phone.
                if (days == 0 || TextUtils.isEmpty(phone)) {
                    Toast.makeText(mActivity, getResources().getString(R.string.vip_resend_sms), Toast.LENGTH_LONG).show();
                    startPayment(0, gradeId);
                } else {
                    sendSmsCode();
                }
            }
        });
        vipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPayment(0, gradeId);
            }
        });
        stepsLoaded = true;
    }

    /**
     * The API call runs off the main thread, and its raw response is posted to the handler as
     * message 1, which calls handleSmsResult on the main thread.
     */
    private void sendSmsCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.resendSmsCode(phone, apkType, session.getAuthority());
                handler.obtainMessage(1, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Ignores empty or literal "null" responses. Only codes "0000" and "0002" show the server's
     * msg as a toast, and any other code or malformed JSON is silently dropped.
     */
    private void handleSmsResult(String result) {
        if (TextUtils.isEmpty(result) || "null".equals(result)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String msg = object.optString("msg");
            if ("0000".equals(code)) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            } else if ("0002".equals(code)) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始支付
     */
    public void startPayment(final Integer number, final String gradeId) {
        // Picks the payment activity class from whether payment is enabled, the package name,
        // apkType and channelType. It then passes the session, the account values from preferences
        // and the caller's number and gradeId as extras, and starts it for a result with request
        // code ApiConstants.SIZE_1000.
        new Thread(new Runnable() {
            Intent intent;

            @Override
            public void run() {
                Class c = null;
                if (PaymentUtil.isPaymentEnabled(getContext())) {
                    if (mActivity.getPackageName().endsWith("") || mActivity.getPackageName().contains("")) {
                        c = PaymentPolymerizeActivity.class;
                    } else {
                        c = apkType.startsWith("") ? PaymentOneQR_V2_Activity.class
                                : ("".equals(apkType) ? PaymentEnglishActivity.class
                                : ("".equals(apkType) ? PaymentFamousDoctorActivity.class
                                : (channelType.contains("") ? PaymentQyktActivity.class
                                : ("".equals(apkType) ? PaymentGjb_V2_Activity.class : PaymentOneQRActivity.class))));
                    }
                } else {
                    if (channelType.startsWith("")) {
                        c = PhonePaymentActivity.class;
                    } else if (mActivity.getPackageName().endsWith("") || mActivity.getPackageName().contains("")) {
                        c = PaymentPolymerizeActivity.class;
                    } else {
                        c = apkType.startsWith("") ? PaymentOneQR_V2_Activity.class
                                : ("".equals(apkType) ? PaymentEnglishActivity.class
                                : ("".equals(apkType) ? PaymentFamousDoctorActivity.class
                                : (channelType.contains("") ? PaymentQyktActivity.class
                                : ("".equals(apkType) ? PaymentGjb_V2_Activity.class : PaymentOneQRActivity.class))));
                    }
                }
                intent = new Intent(mActivity, c);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", session.getAuthority());
                intent.putExtra("uCode", uCode);
                intent.putExtra("number", number);
                intent.putExtra("packageName", (String) SharedPrefs.get(mActivity, "packageName", ""));
                intent.putExtra("days", days + "");
                // orderFrom is the stored fromType with "userCenterPage" appended. With fromType
                // "tv" it becomes "tvuserCenterPage".
                intent.putExtra("orderFrom", (String) SharedPrefs.get(mActivity, "fromType", "") + "userCenterPage");
                intent.putExtra("entityId", "userCenterPageID");
                intent.putExtra("isOpenPayment", true);
                intent.putExtra("gradeId", gradeId);
                startActivityForResult(intent, ApiConstants.SIZE_1000.intValue());
            }
        }).start();
    }

    /**
     * Handles focus for both tab buttons. Gaining focus swaps the button images and the coach
     * background and shows only the matching content panel. The teacher tab also builds its steps
     * on first focus.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int id = view.getId();
        if (id == R.id.use_xiaohui_teacher_button) {
            if (hasFocus && view != null) {
                loadImage(teacherButton, R.drawable.use_xiaohui_teacher_focus);
                loadImage(studentButton, R.drawable.user_xiaohui_student_default);
                loadImage(coachBgImage, R.drawable.vip_answer_questions_coach_bg);
                teacherRelative.setVisibility(View.VISIBLE);
                studentRelative.setVisibility(View.GONE);
                setupSteps();
            } else {
                loadImage(teacherButton, R.drawable.use_xiaohui_teacher_focus);
            }
        }
        else if (id == R.id.student_button) {
            if (hasFocus && view != null) {
                loadImage(studentButton, R.drawable.user_xiaohui_student_focus);
                loadImage(teacherButton, R.drawable.use_xiaohui_teacher_default);
                loadImage(coachBgImage, "http://static.example/upload/pics/ott_v2/xiaohui/free_access_content_bg.png");
                teacherRelative.setVisibility(View.GONE);
                studentRelative.setVisibility(View.VISIBLE);
            } else {
                loadImage(studentButton, R.drawable.user_xiaohui_student_focus);
            }
        }
    }

    /**
     * Focus listener for one step label. number is the label's index 0 to 5, and it selects which
     * of the six coach content images is loaded.
     */
    private class StepFocusListener implements View.OnFocusChangeListener {
        private int number;

        public StepFocusListener(int number) {
            this.number = number;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // The loop finds the focused label by comparing view ids instead of indexing by
                // number, so it highlights whichever label actually sent the event.
                if (number < stepViews.length) {
                    for (int i = 0; i < stepViews.length; i++) {
                        if (stepViews[i].getId() == view.getId()) {
                            stepViews[i].setBackgroundResource(R.drawable.step_focus);
                            stepViews[i].setTextColor(Color.WHITE);
                        }
                    }
                }
                if (number == 0) {
                    loadImage(coachContentImage, "http://static.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_one.png");
                } else if (number == 1) {
                    loadImage(coachContentImage, "http://static.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_two.png");
                } else if (number == 2) {
                    loadImage(coachContentImage, "http://static.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_three.png");
                } else if (number == 3) {
                    loadImage(coachContentImage, "http://static.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_four.png");
                } else if (number == 4) {
                    loadImage(coachContentImage, "http://static.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_five.png");
                } else if (number == 5) {
                    loadImage(coachContentImage, "http://static.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_six.png");
                }
            } else {
                // On blur, number is used directly to clear that label's highlight. This is valid
                // because the listener was created with the same index the label has in stepViews.
                stepViews[number].setBackgroundResource(0);
                stepViews[number].setTextColor(Color.parseColor(""));
            }
        }
    }

    /**
     * 载入学生页图片
     */
    private void loadStudentImages() {
        // The student tab starts as the highlighted one, which matches the student panel being the
        // one shown before the teacher tab gains focus.
        loadImage(teacherButton, R.drawable.use_xiaohui_teacher_default);
        loadImage(studentButton, R.drawable.user_xiaohui_student_focus);
        if (channelType.contains("") || "".equals(channelType)) {
            loadImage(studentMerchantsImage, "http://static.example/upload/pics/ott_v2/ad/free/xhxb_jm_letv.png");
            loadImage(studentCustomerImage, "http://static.example/upload/pics/ott_v2/ad/free/xhxb_qr_letv.png");
        } else {
            loadImage(studentMerchantsImage, "http://static.example/upload/pics/ott_v2/ad/free/xhxb_jm.png");
            loadImage(studentCustomerImage, "http://static.example/upload/pics/ott_v2/ad/free/xhxb_qr.png");
        }
    }

    /**
     * Requests the config list on a worker thread. The raw result is posted as message 100 so that
     * setData parses it and fills the grid on the main thread.
     */
    private void fetchConfigs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.getConfigList("".equals(apkType) ? "" : "", apkType, channelType, "", "", 0, session.getAuthority());
                handler.obtainMessage(100, result).sendToTarget();
            }
        }).start();
    }

    /**
     * 设置数据
     */
    private void setData(String result) {
        try {
            if (TextUtils.isEmpty(result) || "null".equals(result)) {
                return;
            }
            // The response is parsed twice: JsonUtil builds the wrapper object, then each element
            // of the "result" array is parsed into a Config and the list is set on the wrapper
            // with setConfigs. onItemClick reads from that list.
            configResult = JsonUtil.fromJson(result, ConfigResultRes.class);
            configs = new ArrayList<Config>();
            JSONObject object = new JSONObject(result);
            // getJSONArray throws JSONException when "result" is missing or not an array. The
            // catch below then leaves the grid without an adapter.
            JSONArray array = object.getJSONArray("result");

            // With an empty array nothing is bound: the grid gets no listeners and no adapter, so
            // it shows nothing.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    Config config = JsonUtil.fromJson(array.optString(i), Config.class);
                    configs.add(config);
                }
                configResult.setConfigs(configs);
                studentGrid.setOnItemSelectedListener(this);
                studentGrid.setOnItemClickListener(this);
                // On focus gain the first item is selected and highlighted, and on loss the
                // adapter highlight is cleared with -1. Both are posted at the front of the
                // handler queue so they run before other pending messages.
                studentGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            handler.postAtFrontOfQueue(new Runnable() {
                                @Override
                                public void run() {
                                    studentGrid.setSelection(0);
                                    configAdapter.setSelectedPosition(0);
                                }
                            });
                        } else {
                            handler.postAtFrontOfQueue(new Runnable() {
                                @Override
                                public void run() {
                                    configAdapter.setSelectedPosition(-1);
                                }
                            });
                        }
                    }
                });
                // The adapter is created after the focus listener is attached, but that listener
                // only runs on a later focus event, after this assignment.
                configAdapter = new SmallStudentAdapter(mActivity, configResult);
                studentGrid.setAdapter(configAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the clicked course in VideoAuthActivity with its grade and video ids. Clicks within
     * CLICK_INTERVAL of the last accepted one are dropped: after a click accepted at 5000 ms, a
     * click at 5600 is ignored and one at 6100 opens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.requestFocus();
        if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) {
            return;
        } else {
            lastClickTime = System.currentTimeMillis();
            Intent intent = new Intent(mActivity, VideoAuthActivity.class);
            // is_free is set to 0 only when the config's is_publish is "1". Otherwise the extra is
            // left out entirely.
            if ("1".equals(configResult.getConfigs().get(position).getIs_publish())) {
                intent.putExtra("is_free", 0);
            }
            intent.putExtra("isType", 1);
            intent.putExtra("course_play_grade_id", configResult.getConfigs().get(position).getEntitygrade());
            intent.putExtra("course_play_video_id", configResult.getConfigs().get(position).getEntityId());
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A null view means no item row is attached, so the adapter highlight is left as it is.
        if (view != null) {
            configAdapter.setSelectedPosition(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Static handler holding the fragment weakly, so that queued results don't keep a destroyed
     * fragment alive. Messages that arrive after it is collected are dropped.
     */
    private static class TutoringHandler extends Handler {
        WeakReference<TutoringFragment> activityRef;

        public TutoringHandler(TutoringFragment fragment) {
            this.activityRef = new WeakReference<TutoringFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the raw response string from the worker thread. Both message kinds carry
            // one, and the receiving method checks it for empty or "null".
            super.handleMessage(msg);
            final TutoringFragment activity = activityRef.get();
            if (activity != null) {
                String result = (String) msg.obj;
                switch (msg.what) {
                    case 1:
                        activity.handleSmsResult(result);
                        break;
                    case 100:
                        activity.setData(result);
                        break;
                }
            }
        }
    }

    @Override
    protected void lazyLoad(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler != null){
            // Removes pending result messages and the delayed grid-focus runnable, so none of them
            // touch views after the fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
