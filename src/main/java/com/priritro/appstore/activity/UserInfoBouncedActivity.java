/*
 * Shows a discount reminder screen built for remote-control focus navigation. It takes the
 * reminder kind, discount value, background picture address and uCode from the launching intent,
 * and the apk and channel types from PrefStore. It shows the discount in tenths with the "折"
 * suffix, loads the background with Glide, and moves a highlight frame (MainUpView) onto each
 * image that gains focus. The middle image opens a payment activity chosen from the apk and
 * channel types and then closes this screen. When the screen is destroyed it saves the day it was
 * created under "show_bounced_currentTime".
 */
package com.priritro.appstore.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.activity.PaymentFamousDoctorActivity;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.payment.activity.PaymentQyktActivity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.http.ApiConstants;
import com.open.androidtvwidget.bridge.EffectNoDrawBridge;
import com.open.androidtvwidget.view.MainUpView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class UserInfoBouncedActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener
{
    /**
     * Image that held focus before; setFocusView gets it as the old view so the highlight can move
     * from it, and it is replaced on each focus gain.
     */
    private View focusedView;
    private EffectNoDrawBridge effectBridge;
    private MainUpView mainUpView;
    private ImageView giveUpImage;
    private ImageView robPlacesImage;
    private ImageView finishImage;
    private String bg_pic;
    private TextView dueReminderText;
    private TextView promotionalReminderText;
    private RelativeLayout discountBgLayout;
    /**
     * privilege is the discount as a decimal ratio string, and market_type selects which reminder
     * text showReminder reveals.
     */
    private String privilege, market_type;
    private String apkType;
    private String channelType;
    private String gradeId;
    private String currentDate;

    private String uCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bounced_info_user);
        initViews();
    }

    private void initViews() {
        apkType = (String) PrefStore.get(this, "apk_type", "");
        channelType = (String) PrefStore.get(this, "channel_type", "");
        // Sent to the payment activity as "gradeId"; the two identifiers are used exactly as
        // written.
        gradeId = "zk_yw".equals(apkType) ? "9700469b-cd66-4c0f-b820-e1b1a145286b" : "84500042-a0a3-498a-a523-e8a9d010cc2c";
        // Computed once at creation and written in onDestroy, so the stored day is the day the
        // screen opened, even if it closes after midnight.
        currentDate = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
        if (getIntent() != null) {
            market_type = getIntent().getStringExtra("market_type");
            privilege = getIntent().getStringExtra("privilege");
            bg_pic = getIntent().getStringExtra("bg_pic");
            uCode = getIntent().getStringExtra("uCode");
        }

        // A pattern made only of '#' gives no grouping separators and no trailing zeros, with up
        // to 11 fraction digits. Example: privilege "0.8" becomes 8.0 and prints "8"; "0.85"
        // becomes 8.5 and prints "8.5".
        String format = "###################.###########";
        DecimalFormat decimalFormat = new DecimalFormat(format);
        // privilege must be a numeric string, because Double.parseDouble throws on null or on text
        // that is not a number.
        String promotionalReminder = decimalFormat.format(Double.parseDouble(privilege)*10);

        discountBgLayout = (RelativeLayout) findViewById(R.id.rl_discount_bg);

        giveUpImage = (ImageView) findViewById(R.id.iv_userinfo_give_up_the_preferential);
        robPlacesImage = (ImageView) findViewById(R.id.iv_userinfo_rob_places);
        finishImage = (ImageView) findViewById(R.id.iv_userinfo_finish);
        dueReminderText = (TextView)this.findViewById(R.id.tv_userinfo_duereminder_discount);
        promotionalReminderText = (TextView)this.findViewById(R.id.tv_userinfo_promotionalreminder_discount);

        mainUpView = (MainUpView) findViewById(R.id.mainUpView);
        // The bridge is installed and then read back, so the cast is to the type just set; the
        // highlight moves over 200 ms and sits 15 px outside each side of the focused view.
        mainUpView.setEffectBridge(new EffectNoDrawBridge());
        effectBridge = (EffectNoDrawBridge) mainUpView.getEffectBridge();
        effectBridge.setTranDurAnimTime(200);
        mainUpView.setUpRectResource(R.drawable.white_light_10);
        mainUpView.setDrawUpRectPadding(new Rect(15, 15, 15, 15));
        // Keeps the highlight drawn above the images it frames.
        mainUpView.bringToFront();

        giveUpImage.setOnClickListener(this);
        giveUpImage.setOnFocusChangeListener(this);
        robPlacesImage.setOnClickListener(this);
        robPlacesImage.setOnFocusChangeListener(this);
        finishImage.setOnClickListener(this);
        finishImage.setOnFocusChangeListener(this);

        // Both texts get the same discount, and showReminder reveals only the one that matches
        // market_type.
        dueReminderText.setTextSize(ScreenScale.getTextSize(R.dimen.w_60));
        dueReminderText.setText(promotionalReminder+"折");
        promotionalReminderText.setTextSize(ScreenScale.getTextSize(R.dimen.w_60));
        promotionalReminderText.setText(promotionalReminder+"折");

        // Gives the middle image initial focus after 200 ms on the UI thread. requestFocus also
        // runs onFocusChange, and the two lines after it then set the same highlight and field
        // again.
        if(robPlacesImage != null) {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    robPlacesImage.requestFocus();
                    mainUpView.setFocusView(robPlacesImage, focusedView, 1.0f);
                    focusedView = robPlacesImage;
                }
            }, 200);
        }
        showReminder();
    }

    /**
     * A market_type other than the two known values reveals neither text and loads no background.
     */
    private void showReminder() {
        if (TextUtils.equals("promotionalReminder", market_type)) {  //优惠提醒
            promotionalReminderText.setVisibility(View.VISIBLE);
            // Memory cache is allowed but disk cache is off. The custom ViewTarget sets the image
            // as the background of the RelativeLayout, because it is not an ImageView.
            Glide.with(this).load(bg_pic)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new ViewTarget<View, com.bumptech.glide.load.resource.drawable.GlideDrawable>(discountBgLayout) {
                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable bGlideDrawable, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                            view.setBackgroundDrawable(bGlideDrawable);
                        }
                    });
        } else if (TextUtils.equals("dueReminder", market_type)) { //到期提醒
            dueReminderText.setVisibility(View.VISIBLE);
            Glide.with(this).load(bg_pic)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new ViewTarget<View, com.bumptech.glide.load.resource.drawable.GlideDrawable>(discountBgLayout) {
                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable bGlideDrawable, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                            view.setBackgroundDrawable(bGlideDrawable);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the middle image pays; the other two just close the screen.
        int i = v.getId();
        if (i == R.id.iv_userinfo_give_up_the_preferential) {
            finish();
        } else if (i == R.id.iv_userinfo_rob_places) {
            startPayment();
        } else if (i == R.id.iv_userinfo_finish) {
            finish();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus loss is ignored, because the view that gains focus next moves the highlight from
        // focusedView.
        if (hasFocus && v instanceof ImageView) {
            mainUpView.setFocusView(v, focusedView, 1.0f);
            focusedView = v;
        }
    }

    //开始支付
    private void startPayment() {
        Class<?> activityPayment;
        if (PaymentUtil.isPaymentEnabled(this)) {
            // 判断用哪种支付
            if (!apkType.contains("xxtbkt") && (!"v3_cz_tbkt".equals(apkType) || channelType.contains("XiaoMi"))) {
                activityPayment = PaymentOneQRActivity.class;
                if("xxyy_tbdc".equals(apkType)){
                    activityPayment = PaymentEnglishActivity.class;
                }else if ("jkmy".equals(apkType)) {
                    activityPayment = PaymentFamousDoctorActivity.class;
                } else if ("qykt".equals(apkType) || channelType.contains("_by") || "v1_ott_gjb".equals(apkType)) {
                    activityPayment = PaymentQyktActivity.class;
                }
            } else {
                activityPayment = PaymentOneQR_V2_Activity.class;
            }
        } else {
            if (channelType.startsWith("mm_10086_")) {
                activityPayment = PhonePaymentActivity.class;
            } else if (channelType.startsWith("3jidi_phone_")) {
                activityPayment = PhonePaymentActivity.class;
            } else {
                if (apkType.contains("xxtbkt") || "v3_cz_tbkt".equals(apkType) && !channelType.contains("XiaoMi")) {
                    activityPayment = PaymentOneQR_V2_Activity.class;
                } else {
                    if ("xxyy_tbdc".equals(apkType)) {
                        activityPayment = PaymentEnglishActivity.class;
                    } else if ("jkmy".equals(apkType)) {
                        activityPayment = PaymentFamousDoctorActivity.class;
                    } else if ("qykt".equals(apkType) || channelType.contains("_by") || "v1_ott_gjb".equals(apkType)) {
                        activityPayment = PaymentQyktActivity.class;
                    } else {
                        activityPayment = PaymentOneQRActivity.class;
                    }
                }
            }
        }

        Intent mIntent = new Intent(UserInfoBouncedActivity.this, activityPayment);
        mIntent.putExtra("apkType", apkType);
        mIntent.putExtra("channelType", channelType);
        mIntent.putExtra("JSESSIONID", session.getAuthority());
        mIntent.putExtra("packageName", (String) PrefStore.get(this.getApplication(), "packageName", ""));
        mIntent.putExtra("uCode", uCode);
        // The stored fromType is put before "userCenterPage"; an empty pref leaves just
        // "userCenterPage".
        mIntent.putExtra("orderFrom", ((String) PrefStore.get(this, "fromType", "")) + "userCenterPage");
        mIntent.putExtra("entityId", "userCenterPageID");
        // The concatenation turns the stored days into a string, giving "0" when nothing is
        // stored.
        mIntent.putExtra("days", "" + PrefStore.get(this.getApplication(), "days", 0));
        mIntent.putExtra("gradeId", gradeId);
        // The screen closes right after the launch, so the payment activity takes its place in the
        // back stack.
        startActivityForResult(mIntent, ApiConstants.DEFAULT_LIMIT.intValue());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every exit path (both close images, payment, back) reaches here, and this stamp is
        // written each time.
        PrefStore.put(getApplicationContext(), "show_bounced_currentTime", currentDate);
    }
}
