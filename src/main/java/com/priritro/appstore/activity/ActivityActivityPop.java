/*
 * Shows a promotional popup built from intent extras: a full-screen image, an optional order
 * button image and an optional looping video. onCreate reads the extras and binds the views, then
 * sets up the button before the video, whose prepared callback hands focus back to that button.
 * Clicking the button, or pressing D-pad center or Enter anywhere on the screen, calls
 * startPayment. startPayment picks a payment screen from the stored apk_type and channel_type and
 * from whether payment is enabled, forwards session and user data to it, and closes the popup.
 */
package com.priritro.appstore.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.priritro.appstore.R;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.manager.view.CustomVideoView;
import com.priritro.payment.util.ScreenUtils;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.activity.PaymentFamousDoctorActivity;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.payment.activity.PaymentQyktActivity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.http.ApiConstants;

public class ActivityActivityPop extends BaseActivity {
    private ImageView adImage;
    private ImageView orderButtonImage;
    private RelativeLayout videoContainer;
    private CustomVideoView videoView;

    private String adPic;
    private String btnPic;
    private String adVideo;
    /**
     * Read from the launch intent and forwarded to the payment screen as its uCode extra; it is
     * null when the launch intent has no such extra.
     */
    private String uCode; // 用于支付

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_popup);
        adPic = getIntent().getStringExtra("adPic");
        btnPic = getIntent().getStringExtra("btnPic");
        adVideo = getIntent().getStringExtra("adVieo");
        uCode = getIntent().getStringExtra("uCode");
        videoContainer = (RelativeLayout) this.findViewById(R.id.rl_activity_popup_videoview);
        adImage = (ImageView) this.findViewById(R.id.view_activity_activity_pop);
        orderButtonImage = (ImageView) this.findViewById(R.id.tv_activity_pop_order_iv);
        videoView = (CustomVideoView) this.findViewById(R.id.fragment_days21_right_home_video_vv);
        // Without an adPic extra the background keeps what the layout gives it. With one, Glide
        // decodes the image to the full screen size and skips both disk and memory caches, so each
        // open of the popup loads the image again.
        if (!TextUtils.isEmpty(adPic)) {
            int width = ScreenUtils.getScreenWidth(this);
            int height = ScreenUtils.getScreenHeight(this);
            Glide.with(this).load(adPic).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).override(width, height).into(adImage);
        }
        setupOrderButton();
        setupAdVideo();
    }

    /**
     * 设置订购按钮
     */
    private void setupOrderButton() {
        if (!TextUtils.isEmpty(btnPic)) {
            Glide.with(this).load(btnPic).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(orderButtonImage);
            // Focus is requested here and again once the video is prepared, so a D-pad remote
            // lands on the order button rather than on the video.
            orderButtonImage.requestFocus();
            orderButtonImage.setFocusable(true);
            orderButtonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPayment();
                }
            });
        } else {
            // Hiding the button removes only the click path; onKeyDown still starts payment on
            // center or Enter.
            orderButtonImage.setVisibility(View.GONE);
        }
    }

    /**
     * 设置广告视频，播放结束后循环播放
     */
    private void setupAdVideo() {
        if (!TextUtils.isEmpty(adVideo)) {
            final Uri videoUri = Uri.parse(adVideo);
            MediaController mediaController = new MediaController(this);
            mediaController.setVisibility(View.INVISIBLE);
            videoView.setVideoURI(videoUri);
            // Keeps the video view from holding focus, which belongs to the order button.
            videoView.clearFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Runs once the video is ready; moving focus back to the order button here
                    // keeps it selected after the video view has been set up.
                    orderButtonImage.requestFocus();
                    orderButtonImage.setFocusable(true);
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Loops the ad: on completion the same URI is set again and playback restarts,
                    // unless the player already reports that it is playing.
                    if(!videoView.isPlaying()){
                        videoView.setVideoURI(videoUri);
                        videoView.start();
                    }
                }
            });
            // VideoView records the start request and begins playback once the URI has been
            // prepared.
            if (!videoView.isPlaying()) {
                videoView.start();
            }
            session.log("-->广告视频开始");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Center and Enter are consumed for the whole screen, so they open payment even when the
        // order button is hidden or unfocused. Every other key, Back included, goes to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                orderButtonImage.setVisibility(View.GONE);
                startPayment();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 启动支付界面
     */
    private void startPayment() {
        // 支付SDK起始页按版本和渠道有所区别
        String channelType = (String) PrefStore.get(getApplication(), "channel_type", "");
        // Both settings are read with an empty-string default.
        String apk_type = (String) PrefStore.get(getApplication(), "apk_type", "");
        Class<?> targetClass = null;
        if (PaymentUtil.isPaymentEnabled(this)) {
            // Types containing "xxtbkt" go to the V2 screen, and so does exactly "v3_cz_tbkt"
            // unless the channel contains "XiaoMi". For example, "v3_cz_tbkt" on channel
            // "XiaoMi_tv" gets the one-QR screen. Inside this branch the checks run in order, so
            // "xxyy_tbdc" on a channel containing "_by" still gets the English screen.
            if (!apk_type.contains("xxtbkt") && (!"v3_cz_tbkt".equals(apk_type) || channelType.contains("XiaoMi"))) {
                targetClass = PaymentOneQRActivity.class;
                if ("xxyy_tbdc".equals(apk_type)) {
                    targetClass = PaymentEnglishActivity.class;
                } else if ("jkmy".equals(apk_type)) {
                    targetClass = PaymentFamousDoctorActivity.class;
                } else if ("qykt".equals(apk_type) || channelType.contains("_by") || "v1_ott_gjb".equals(apk_type)) {
                    targetClass = PaymentQyktActivity.class;
                }
            } else {
                targetClass = PaymentOneQR_V2_Activity.class;
            }
        } else {
            // Without direct payment the channel prefix wins over apk type, e.g. "mm_10086_x"
            // always opens the carrier payment screen, PhonePaymentActivity.
            if (channelType.startsWith("mm_10086_")) {
                targetClass = PhonePaymentActivity.class;
            } else if (channelType.startsWith("3jidi_phone_")) {
                targetClass = PhonePaymentActivity.class;
            } else if (!apk_type.contains("xxtbkt") && (!"v3_cz_tbkt".equals(apk_type) || channelType.contains("XiaoMi"))) {
                targetClass = PaymentOneQRActivity.class;
                if ("xxyy_tbdc".equals(apk_type)) {
                    targetClass = PaymentEnglishActivity.class;
                } else if ("jkmy".equals(apk_type)) {
                    targetClass = PaymentFamousDoctorActivity.class;
                } else if ("qykt".equals(apk_type) || channelType.contains("_by") || "v1_ott_gjb".equals(apk_type)) {
                    targetClass = PaymentQyktActivity.class;
                }
            } else {
                targetClass = PaymentOneQR_V2_Activity.class;
            }
        }
        // Every branch above assigns a class, so targetClass is set before the intent is built.
        Intent targetIntent = new Intent(this, targetClass);
        targetIntent.putExtra("apkType", apk_type);
        targetIntent.putExtra("channelType", channelType);
        targetIntent.putExtra("JSESSIONID", session.getAuthority()); // 用于支付
        String pkgName = (String) PrefStore.get(getApplication(), "packageName", "");
        targetIntent.putExtra("packageName", pkgName);
        targetIntent.putExtra("uCode", uCode);
        // orderFrom is the stored fromType with "dialogAD" appended; a fromType of "home" gives
        // "homedialogAD". days is the stored number as text, "0" when nothing is stored.
        targetIntent.putExtra("orderFrom", (String) PrefStore.get(this, "fromType", "") + "dialogAD");
        targetIntent.putExtra("entityId", "dialogADID");
        targetIntent.putExtra("days", (PrefStore.get(getApplication(), "days", 0)) + "");
        targetIntent.putExtra("isOpenPayment", true);
        startActivityForResult(targetIntent, ApiConstants.DEFAULT_LIMIT);
        // The popup finishes right after launching payment, so it is not returned to when the
        // payment screen closes.
        finish();
    }
}
