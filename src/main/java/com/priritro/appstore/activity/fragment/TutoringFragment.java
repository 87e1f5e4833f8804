/*
 * Builds a focus-driven tutoring screen with two tabs, six numbered step views and image buttons,
 * and opens payment or resends an SMS code when those images are clicked. initView reads the
 * stored app and channel settings, builds the step row and wires every listener, so it must run
 * before any click or focus event is handled. The two tabs share one handler, onFocusChange, which
 * shows or hides the step panel and the action images. Clicks either start a payment activity or
 * resend a code on a worker thread, and the network result comes back through MessageHandler to
 * handleSmsResult.
 */
package com.priritro.appstore.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.payment.pojo.User;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.activity.PaymentFamousDoctorActivity;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.payment.activity.PaymentQyktActivity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.http.ApiConstants;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:   小灰辅导界面
 */
public class TutoringFragment extends BaseFragment implements View.OnFocusChangeListener {
    private RadioButton useTeacherButton;
    private RadioButton freeAccessButton;
    private TextView[] stepViews;
    private ImageView stepContentImage;
    private LinearLayout stepLayout;
    private ImageView vipImage, downloadXiaohuiImage, resendSmsImage, downloadZxingImage, coachBgImage,merchantsImage;
    /**
     * Index from the fragment arguments, 0 when there are none; it is offset to give the up-focus
     * target of both tab buttons.
     */
    private int position;
    /**
     * Read from prefs with a default of 0; the resend click treats 0 as the case that needs
     * payment instead of an SMS.
     */
    private int days;
    /**
     * Set once in initView and forwarded unchanged as the "gradeId" payment extra.
     */
    private String gradeId;
    private String uCode, phone;
    /**
     * Created in initView; the SMS worker thread posts its result here so that it is handled on
     * the thread that created the handler.
     */
    private MessageHandler handler;
    /**
     * Defaults to "" when unset, so the contains and equals tests in startPayment fail instead of
     * throwing.
     */
    private String apkType;
    private String channelType;
    private User user;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_small_hui_tutoring;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing.
            position = getArguments().getInt("position");
        }
        gradeId = "84500042-a0a3-498a-a523-e8a9d010cc2c";
        handler = new MessageHandler(this);

        apkType = (String) PrefStore.get(mActivity, "apk_type", "");
        channelType = (String) PrefStore.get(mActivity, "channel_type", "");
        uCode = (String) PrefStore.get(mActivity, "uCode", "");//uCode
        days = (int) PrefStore.get(mActivity, "days", 0);
        phone = (String) PrefStore.get(mActivity, "phoneNumber", "");

        stepLayout = (LinearLayout) findViewById(R.id.ll_vip_answer_questions_coach_step_bg);
        stepContentImage = (ImageView) findViewById(R.id.iv_vip_answer_questions_coach_content);
        merchantsImage = (ImageView) findViewById(R.id.iv_china_merchants_image);
        downloadXiaohuiImage = (ImageView) findViewById(R.id.iv_download_xiaohui_image);
        resendSmsImage = (ImageView) findViewById(R.id.iv_resend_sms_image);
        downloadZxingImage = (ImageView) findViewById(R.id.iv_download_xiaohui_zxing);
        coachBgImage = (ImageView) findViewById(R.id.iv_vip_answer_questions_coach_bg);
        vipImage = (ImageView) findViewById(R.id.iv_vip_image);
        useTeacherButton = (RadioButton) findViewById(R.id.use_xiaohui_teacher_button);
        freeAccessButton = (RadioButton) findViewById(R.id.free_access_button);

        // 向上移动焦点时的目标控件
        useTeacherButton.setNextFocusUpId(position + 2184);
        // Pairing right and left lets the D-pad move between the two tab buttons.
        useTeacherButton.setNextFocusRightId(R.id.free_access_button);
        // Both tabs use the same up target, so pressing up from either one lands on the same view.
        freeAccessButton.setNextFocusUpId(position + 2184);
        freeAccessButton.setNextFocusLeftId(R.id.use_xiaohui_teacher_button);

        // Both tabs go to the fragment's own onFocusChange, which tells them apart by view id.
        useTeacherButton.setOnFocusChangeListener(this);
        freeAccessButton.setOnFocusChangeListener(this);

        // The teacher tab starts with its focused image, which matches the step panel being
        // visible at start.
        loadDefaultImages();

        // There are six steps; StepFocusListener reads the length of this array.
        stepViews = new TextView[6];
        int stepId = 0;
        for (int i = 0; i < stepViews.length; i++) {
            // Labels run from 1 to 6 while the array index runs from 0 to 5.
            stepId = stepId + 1;
            String stepIdStr = Integer.toString(stepId);
            stepViews[i] = new TextView(mActivity);
            stepViews[i].setTextColor(Color.parseColor("#436EEE"));
            stepViews[i].setTextSize(ScreenScale.getTextSize(R.dimen.w_22));
            stepViews[i].setText(stepIdStr);
            // Ids run from 291 to 296; StepFocusListener uses them to find which step gained
            // focus.
            stepViews[i].setId(291 + i);
            stepViews[i].setFocusable(true);
            stepViews[i].setFocusableInTouchMode(true);
            // Each step's listener is given its zero-based index, which picks the content image to
            // load.
            stepViews[i].setOnFocusChangeListener(new StepFocusListener(i));
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_40), (int) getResources().getDimension(R.dimen.h_40));
            textParams.setMargins((int) getResources().getDimension(R.dimen.w_12), 0, 0, 0);
            stepViews[i].setLayoutParams(textParams);
            stepViews[i].setPadding((int) getResources().getDimension(R.dimen.w_12), 0, 0, 0);

            // Pressing up from any step returns to the teacher tab.
            stepViews[i].setNextFocusUpId(R.id.use_xiaohui_teacher_button);
            stepLayout.addView(stepViews[i]);

            // An arrow follows every step but the last, giving the layout 6 labels and 5 arrows in
            // alternating order.
            if (i != 5) {
                ImageView arrowView = new ImageView(mActivity);
                LinearLayout.LayoutParams arrowViewParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.w_10), (int) getResources().getDimension(R.dimen.h_17));
                arrowViewParams.setMargins((int) getResources().getDimension(R.dimen.w_6), (int) getResources().getDimension(R.dimen.h_8), 0, 0);
                arrowView.setImageResource(R.drawable.blue_arrow);
                arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                arrowView.setLayoutParams(arrowViewParams);
                stepLayout.addView(arrowView);
            }
        }
        // Focusing the first step fires its listener, which highlights it and loads the first step
        // image.
        stepViews[0].requestFocus();

        // Swaps the VIP image between its focused and default drawables.
        vipImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int vipFocusBg = R.drawable.vip_focus;
                    loadImage(vipFocusBg, vipImage, DiskCacheStrategy.RESULT);
                } else {
                    int vipDefaultBg = R.drawable.vip_default;
                    loadImage(vipDefaultBg, vipImage, DiskCacheStrategy.RESULT);
                }
            }
        });

        downloadXiaohuiImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The QR image is shown only while the download image has focus and is hidden
                    // again when focus leaves.
                    loadImage(R.drawable.download_xiaohui_focus, downloadXiaohuiImage, DiskCacheStrategy.RESULT);
                    downloadZxingImage.setVisibility(View.VISIBLE);
                    loadImage(R.drawable.download_xiaohuiapp_zxing, downloadZxingImage, DiskCacheStrategy.RESULT);
                } else {
                    loadImage(R.drawable.download_xiaohui_default, downloadXiaohuiImage, DiskCacheStrategy.RESULT);
                    downloadZxingImage.setVisibility(View.GONE);
                }
            }
        });

        resendSmsImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    loadImage(R.drawable.resend_sms_focus, resendSmsImage, DiskCacheStrategy.RESULT);
                } else {
                    loadImage(R.drawable.resend_sms_default, resendSmsImage, DiskCacheStrategy.RESULT);
                }
            }
        });
        resendSmsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No stored days or no phone number means no code can be resent, so the user is
                // told and sent to payment with number 0.
                if (days == 0 || TextUtils.isEmpty(phone)) {
                    Toast.makeText(mActivity, getResources().getString(R.string.vip_resend_sms), Toast.LENGTH_LONG).show();
                    int number = 0;
                    startPayment(number, gradeId);

                } else {
                    // Otherwise the code is resent to the stored phone on a worker thread.
                    sendVerifyCode();
                }
            }
        });

        vipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = 0;

                // The VIP image always opens payment with number 0 and the fixed grade id.
                startPayment(number, gradeId);
            }
        });
    }

    /**
     * Runs the network call off the UI thread and posts the raw response string as message 1.
     */
    private void sendVerifyCode() {
        //重新发送验证码
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ApiClient.resendSmsCode(phone, apkType, session.getAuthority());
                handler.obtainMessage(1, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Skips an empty response or the literal text "null". Only codes "0000" and "0002" show the
     * server's msg; any other code is ignored, and bad JSON is only printed.
     */
    private void handleSmsResult(String result) {
        if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.optString("code");
                String msg = jsonObject.optString("msg");
                if ("0000".equals(code)) {
                    Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                } else if ("0002".equals(code)) {
                    Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the payment activity from apkType and channelType, then starts it from a worker
     * thread. When payment is enabled the two branches are the same, except that a channel
     * starting with "3jidi_phone_" is checked only when payment is disabled. For example, apkType
     * "v3_cz_tbkt" with channel "XiaoMi_box" fails the first test because of XiaoMi, matches none
     * of the others and ends on PaymentOneQRActivity.
     */
    public void startPayment(final Integer number, final String gradeId) {
        new Thread(new Runnable() {
            Intent intent;
            @Override
            public void run() {
                Context context = getContext();
                Class cls;
                if (PaymentUtil.isPaymentEnabled(context)) {
                    if (apkType.contains("xxtbkt")
                            || ("v3_cz_tbkt".equals(apkType) && !channelType.contains("XiaoMi"))) {
                        cls = PaymentOneQR_V2_Activity.class;
                    }else if ("xxyy_tbdc".equals(apkType)) {
                        cls = PaymentEnglishActivity.class;
                    }else if ("jkmy".equals(apkType)) {
                        cls = PaymentFamousDoctorActivity.class;
                    }else if ("qykt".equals(apkType) || channelType.contains("_by") || "v1_ott_gjb".equals(apkType)) {
                        cls = PaymentQyktActivity.class;
                    }else{
                        cls = PaymentOneQRActivity.class;
                    }

                } else {
                    // A mobile channel takes priority over every apkType rule, but only in this
                    // disabled branch.
                    if (channelType.startsWith("3jidi_phone_")) {//是否是移动端
                        cls = PhonePaymentActivity.class;
                    } else if (apkType.contains("xxtbkt")
                            || ("v3_cz_tbkt".equals(apkType) && !channelType.contains("XiaoMi"))) {
                        cls = PaymentOneQR_V2_Activity.class;
                    }else if ("xxyy_tbdc".equals(apkType)) {
                        cls = PaymentEnglishActivity.class;
                    }else if ("jkmy".equals(apkType)) {
                        cls = PaymentFamousDoctorActivity.class;
                    }else if ("qykt".equals(apkType) || channelType.contains("_by") || "v1_ott_gjb".equals(apkType)) {
                        cls = PaymentQyktActivity.class;
                    }else {
                        cls = PaymentOneQRActivity.class;
                    }
                }
                intent = new Intent(mActivity, cls);

                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", session.getAuthority());
                intent.putExtra("uCode",uCode);

                intent.putExtra("number",number);
                // PrefStore values are cast to String, with "" when the key is unset.
                intent.putExtra("packageName",(String)PrefStore.get(mActivity,"packageName",""));
                // Sent as a string, so 30 stored days gives "30".
                intent.putExtra("days",days+"");
                // The stored fromType is put before the fixed suffix; when it is unset this gives
                // just "userCenterPage".
                intent.putExtra("orderFrom",(String)PrefStore.get(mActivity,"fromType","")+"userCenterPage");
                intent.putExtra("entityId","userCenterPageID");
                intent.putExtra("isOpenPayment",true);
                intent.putExtra("gradeId",gradeId);

                // The request code is ApiConstants.DEFAULT_LIMIT, which is what this fragment
                // receives back with the result.
                startActivityForResult(intent, ApiConstants.DEFAULT_LIMIT);
            }
        }).start();
    }

    @Override
    protected void initData(View view) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the two tab ids are handled; any other view falls through the switch.
        switch (v.getId()){
            case R.id.use_xiaohui_teacher_button:
                // The teacher tab shows the step panel and the action images and resets the other
                // tab to its default image.
                if (hasFocus && v != null){
                    loadImage(R.drawable.use_xiaohui_teacher_focus, useTeacherButton, DiskCacheStrategy.RESULT);
                    loadImage(R.drawable.free_access_default, freeAccessButton, DiskCacheStrategy.RESULT);
                    loadImage(R.drawable.vip_answer_questions_coach_bg, coachBgImage, DiskCacheStrategy.NONE);
                    stepLayout.setVisibility(View.VISIBLE);
                    stepContentImage.setVisibility(View.VISIBLE);
                    merchantsImage.setVisibility(View.VISIBLE);
                    vipImage.setVisibility(View.VISIBLE);
                    downloadXiaohuiImage.setVisibility(View.VISIBLE);
                    resendSmsImage.setVisibility(View.VISIBLE);
                }else {
                    // On focus loss the tab keeps its focused image, so the chosen tab stays
                    // marked while focus moves into the content.
                    loadImage(R.drawable.use_xiaohui_teacher_focus, useTeacherButton, DiskCacheStrategy.RESULT);
                }
                break;
            case R.id.free_access_button:
                // The free tab hides the whole step panel and action images and loads a remote
                // background with no disk cache.
                if (hasFocus && v != null){
                    loadImage(R.drawable.free_access_focus, freeAccessButton, DiskCacheStrategy.RESULT);
                    loadImage(R.drawable.use_xiaohui_teacher_default, useTeacherButton, DiskCacheStrategy.RESULT);
                    loadImage("http://static.example/upload/pics/ott_v2/xiaohui/free_access_content_bg.png", coachBgImage, DiskCacheStrategy.NONE);
                    stepLayout.setVisibility(View.GONE);
                    stepContentImage.setVisibility(View.GONE);
                    merchantsImage.setVisibility(View.GONE);
                    vipImage.setVisibility(View.GONE);
                    downloadXiaohuiImage.setVisibility(View.GONE);
                    resendSmsImage.setVisibility(View.GONE);
                }else {
                    // As with the teacher tab, the free tab keeps its focused image when focus
                    // moves away.
                    loadImage(R.drawable.free_access_focus, freeAccessButton, DiskCacheStrategy.RESULT);
                }
                break;
        }
    }

    /**
     * Highlights the focused step and loads the matching content image; one instance is made per
     * step, holding that step's index.
     */
    private class StepFocusListener implements View.OnFocusChangeListener {
        private int number;

        public StepFocusListener(int number) {
            this.number = number;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (number < stepViews.length) {
                    for (int i = 0; i < stepViews.length; i++) {
                        // Matches on the view id set in initView, from 291 to 296, so only the
                        // step that gained focus is restyled.
                        if (stepViews[i].getId() == v.getId()) {
                            stepViews[i].setBackgroundResource(R.drawable.step_focus);
                            stepViews[i].setTextColor(Color.WHITE);
                        }
                    }
                }
                // Each index from 0 to 5 loads its own remote image, skipping Glide's disk cache
                // so it is fetched again.
                if (number == 0) {
                    loadImage("http://static.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_one.png", stepContentImage, DiskCacheStrategy.NONE);
                } else if (number == 1) {
                    loadImage("http://static.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_two.png", stepContentImage, DiskCacheStrategy.NONE);
                } else if (number == 2) {
                    loadImage("http://static.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_three.png", stepContentImage, DiskCacheStrategy.NONE);
                } else if (number == 3) {
                    loadImage("http://static.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_four.png", stepContentImage, DiskCacheStrategy.NONE);
                } else if (number == 4) {
                    loadImage("http://static.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_five.png", stepContentImage, DiskCacheStrategy.NONE);
                } else if (number == 5) {
                    loadImage("http://static.example/upload/pics/ott_v2/xiaohui/vip_answer_questions_coach_six.png", stepContentImage, DiskCacheStrategy.NONE);
                }
            }else{
                // On focus loss the step's own index is used directly, clearing its background and
                // restoring the default blue text.
                stepViews[number].setBackgroundResource(0);
                stepViews[number].setTextColor(Color.parseColor("#436EEE"));
            }
        }
    }

    /**
     * Local drawables use RESULT caching, while remote images use NONE, so they are loaded from
     * the network again.
     */
    private void loadDefaultImages() {
        loadImage(R.drawable.vip_answer_questions_coach_bg, coachBgImage, DiskCacheStrategy.NONE);
        loadImage(R.drawable.vip_default, vipImage, DiskCacheStrategy.RESULT);
        loadImage("http://static.example/upload/pics/ott_v2/xiaohui/china_merchants_image.png", merchantsImage, DiskCacheStrategy.NONE);
        loadImage(R.drawable.download_xiaohui_default, downloadXiaohuiImage, DiskCacheStrategy.RESULT);
        loadImage(R.drawable.resend_sms_default, resendSmsImage, DiskCacheStrategy.RESULT);
        loadImage(R.drawable.use_xiaohui_teacher_focus, useTeacherButton, DiskCacheStrategy.RESULT);
        loadImage(R.drawable.free_access_default, freeAccessButton, DiskCacheStrategy.RESULT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending SMS result so handleSmsResult is not called after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static with a weak reference, so a queued message does not keep the fragment in memory.
     */
    private static class MessageHandler extends Handler {
        WeakReference<TutoringFragment> fragment;

        public MessageHandler(TutoringFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TutoringFragment fm = fragment.get();
            // A fragment that has been collected is skipped, and its message is ignored.
            if (fm != null) {
                String result = (String) msg.obj;
                // Only message 1, the SMS resend result, is handled here.
                if (msg.what == 1) {
                    fm.handleSmsResult(result);
                }
            }
        }
    }
}
