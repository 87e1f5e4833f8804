/*
 * Checks whether a video may be played and then launches a player, without setting a layout of its
 * own. onCreate reads prefs and intent extras and starts a background runnable. If is_free is
 * nonzero, it asks the server for authorization; if it is 0, it fetches the video info directly.
 * Worker threads post raw responses to a main-thread Handler (what 1 for authorization, what 2 for
 * video info). A false authorization leads to a payment activity, and a good video-info reply
 * leads to a player. onActivityResult then fetches the video after a successful payment, or
 * reports the play time after the player returns. playFlag and the "play_video_length" timestamp
 * in PrefStore are shared between launching the player and reporting the play time.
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

import com.priritro.app.player.EnglishIjkPlayerActivity;
import com.priritro.app.player.EnglishPlayerActivity;
import com.priritro.app.player.IjkPlayerActivity;
import com.priritro.app.player.PlayerActivity;
import com.priritro.app.utils.TimeUtils;
import com.priritro.appstore.R;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.Course;
import com.priritro.appstore.pojo.CourseResultRes;
import com.priritro.appstore.pojo.Video;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.activity.PaymentFamousDoctorActivity;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.payment.activity.PaymentQyktActivity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.http.ApiConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAuthActivity extends BaseActivity
{
    private String videoId;
    private String gradeId;
    private String list_id, subjectId, zt_type, grade_name, group_type;

    /**
     * Overwritten in onCreate from "is_free", which also defaults to 1, so only an explicit 0
     * skips the authorization request.
     */
    private Integer isFree = 1;
    private String channelType;
    private String apkType;
    private String uCode;
    private String uniqueStr;
    private String deviceName;
    private String videoListCourse;
    private String orderFrom;
    /**
     * "1" when authorization was requested and "0" for the free path; it is sent with the play
     * duration.
     */
    private String playFlag = "1";
    private Video video;
    private Course course;
    private Integer lastStatus;


    /**
     * Created on the main thread at field initialization, so handleMessage runs on the UI thread
     * even though every request is sent from a worker thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // msg.obj is the raw server string, which may be null or empty; each handler method
            // checks for that itself.
            switch (msg.what) {
                case 1:
                    dismissDialog();
                    String response = (String) msg.obj;
                    handleFirstResponse(response);
                    break;
                case 2:
                    dismissDialog();
                    String resposne2 = (String) msg.obj;
                    handleVideoResponse(resposne2);
                    break;
            }
        }
    };

    /**
     * Runs on the thread started in onCreate and only sets playFlag before each request starts its
     * own thread.
     */
    Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (isFree != 0) {
                playFlag = "1";
                VideoAuthActivity.this.requestPlayUrl();
            } else {
                //获取对应视频信息
                playFlag = "0";
                VideoAuthActivity.this.requestVideoInfo();
            }
        }
    };

    /**
     * A non-empty "dicname" pref selects the device-aware check, which also sends the channel, the
     * device id and the device name; otherwise the shorter check is used. Both replies arrive as
     * message 1.
     */
    public void requestPlayUrl() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                if (!TextUtils.isEmpty((String)PrefStore.get(VideoAuthActivity.this.getApplication(), "dicname", ""))) {
                    response = ApiClient.checkDeviceVideoAuth(gradeId, channelType, apkType, uniqueStr, deviceName, subjectId, zt_type, VideoAuthActivity.this.session.getAuthority());
                } else {
                    response = ApiClient.checkVideoAuth(gradeId, apkType, subjectId, zt_type, VideoAuthActivity.this.session.getAuthority());
                }
                handler.sendMessage(handler.obtainMessage(1, response));
            }
        }).start();
    }

    /**
     * The reply arrives as message 2 and is handled by handleVideoResponse.
     */
    public void requestVideoInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取对应视频信息
                String response = ApiClient.getVideoInfo(videoId, VideoAuthActivity.this.session.getAuthority());
                handler.sendMessage(handler.obtainMessage(2, response));
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apkType = (String) PrefStore.get(this.getApplication(), "apk_type", "");
        channelType = (String) PrefStore.get(this.getApplication(), "channel_type", "");
        uCode = (String) PrefStore.get(this.getApplication(), "uCode", "");
        videoId = (String) getIntent().getSerializableExtra("course_play_video_id");
        // For "qykt" a fixed grade id replaces any grade id in the intent.
        if ("qykt".equals(apkType)) {
            gradeId = "84500042-a0a3-498a-a523-e8a9d010cc2c";
        } else {
            gradeId = getIntent().getStringExtra("course_play_grade_id");
        }
        subjectId = getIntent().getStringExtra("subjectId");
        course = (Course) getIntent().getSerializableExtra("course");
        uniqueStr = PaymentUtil.getDeviceId(this);
        deviceName = DeviceUtils.getDeviceName(this);
        isFree = getIntent().getIntExtra("is_free", 1);
        videoListCourse = getIntent().getStringExtra("play_video_list_course");
        orderFrom = getIntent().getStringExtra("orderFrom");
        zt_type = getIntent().getStringExtra("zt_type");
        list_id = getIntent().getStringExtra("list_id");
        grade_name = getIntent().getStringExtra("grade_name");
        group_type = getIntent().getStringExtra("group_type");
        new Thread(runnable).start();
    }

    /**
     * Runs off the UI thread. It may award 50 score points for "day21" launches, and it saves a
     * course record for some apk types. It stores the start time that onActivityResult reads back
     * to compute the play duration.
     */
    public void startPlayer(String playerUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals("day21", getIntent().getStringExtra("fromType"))) {
                    Map<String, String> parames = new HashMap<String, String>();
                    parames.put("uCode", uCode);
                    parames.put("list_id", getIntent().getStringExtra("list_id"));
                    parames.put("score", "50");
                    ApiClient.addScore(parames);
                }
                if (apkType.contains("xxtbkt") || "v1_ott_gjb".equals(apkType)){
                    ApiClient.saveCourseRecord(uCode, list_id, videoListCourse, "zt_video", grade_name, group_type, apkType, VideoAuthActivity.this.session.getAuthority());
                }
                //记录播放时长start
                PrefStore.put(VideoAuthActivity.this.getApplication(), "play_video_length", System.currentTimeMillis());
                // Line type 0 (the default) selects the Ijk players. Example: apkType "dsmm" with
                // line type 1 gives EnglishPlayerActivity.
                boolean useIjk = (Integer) PrefStore.get(VideoAuthActivity.this, "play_video_line_type", 0) == 0;
                Class<?> activityPlayer = useIjk ? IjkPlayerActivity.class : PlayerActivity.class;
                if ("jkmy".equals(apkType) || "xxyy_tbdc".equals(apkType) || "dsmm".equals(apkType) || "v1_ott_gjb".equals(apkType)) {
                    activityPlayer = useIjk ? EnglishIjkPlayerActivity.class : EnglishPlayerActivity.class;
                }
                Intent playIntent = new Intent(getApplication(), activityPlayer);
                playIntent.putExtra("playerURL", playerUrl);
                playIntent.putExtra("course_play_video_id", videoId);
                //将此list传值给视频播放界面
                if (course != null && course.getResultRes().size() > 0) {
                    ArrayList<String> videoIds = new ArrayList<String>();
                    for (CourseResultRes s : course.getResultRes()) {
                        videoIds.add(s.getSourceid());
                    }
                    playIntent.putStringArrayListExtra("vidoeIds", videoIds);
                }
                playIntent.putExtra("position", getIntent().getIntExtra("position", 0));
                // The player's return under this code is handled in onActivityResult.
                startActivityForResult(playIntent, ApiConstants.CODE_10001.intValue());
            }
        }).start();
    }

    /**
     * Picks the payment activity on a worker thread. With payment disabled, non-phone channels go
     * through the same test and overrides as the enabled branch, so for example "jkmy" gets
     * PaymentFamousDoctorActivity both ways. Only the "mm_10086_" and "3jidi_phone_" channel
     * prefixes differ.
     */
    public void startPayment() {
        new Thread(new Runnable() {
            Intent intent;
            @Override
            public void run() {
                Class<?> activityPayment;
                if (PaymentUtil.isPaymentEnabled(VideoAuthActivity.this.getApplication())) {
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
                    }
                }
                intent = new Intent(getApplication(), activityPayment);
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);  //根据渠道包分类
                intent.putExtra("JSESSIONID", session.getAuthority());
                intent.putExtra("packageName", (String) PrefStore.get(getApplication(), "packageName", ""));
                intent.putExtra("days", "" + PrefStore.get(getApplication(), "days", 0));
                // Here orderFrom and entityId come from the launching intent and the video list
                // course, not from fixed values.
                intent.putExtra("orderFrom", orderFrom);
                intent.putExtra("entityId", videoListCourse);
                intent.putExtra("gradeId", gradeId);
                // onActivityResult handles the payment outcome under this code: result 1 fetches
                // the video and any other result closes this activity.
                startActivityForResult(intent, ApiConstants.DEFAULT_LIMIT.intValue());
            }
        }).start();
    }

    /**
     * A reply that is empty or the literal "null" stops the flow here. "unlogined" refreshes the
     * session on a worker thread and repeats the authorization check. A "result" of "false" goes
     * to payment and any other value fetches the video; a missing "result" throws JSONException,
     * which is printed.
     */
    public void handleFirstResponse(String response) {
        if (!TextUtils.isEmpty(response)
                && !TextUtils.equals("null", response)) {
            JSONObject juser = null;
            try {
                juser = new JSONObject(response);
                if (juser.has("unlogined")) {
                    //未登录时重新登录后再次请求
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            VideoAuthActivity.this.loginManager.fetchSession();
                            requestPlayUrl();
                        }
                    }).start();
                } else {
                    if (TextUtils.equals("false", juser.getString("result"))) {
                        startPayment();
                    } else {
                        //获取对应视频信息
                        requestVideoInfo();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefers the _05 URL over the _01 URL. An empty reply, a parse failure or a video with
     * neither URL shows the error dialog. "unlogined" refreshes the session and restarts from the
     * authorization check, not the video fetch.
     */
    public void handleVideoResponse(String response) {
        if (!TextUtils.isEmpty(response)
                && !TextUtils.equals("null", response)) {
            try {
                dismissDialog();
                JSONObject json = new JSONObject(response);
                if (json.has("unlogined")) {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            VideoAuthActivity.this.loginManager.fetchSession();
                            requestPlayUrl();
                        }
                    }).start();
                } else {
                    // The JSONObject parse above only tests for "unlogined"; JsonUtil maps the
                    // same text to a Video.
                    video = JsonUtil.fromJson(response, Video.class);
                    if (video != null && video.getQcloud_video_url_05() != null) {
                        startPlayer(video.getQcloud_video_url_05());
                    } else if (video != null && video.getQcloud_video_url_01() != null) {
                        startPlayer(video.getQcloud_video_url_01());
                    } else {
                        //视频信息获取失败,弹窗提示
                        showPlayError();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showPlayError();
            }
        } else {
            showPlayError();
        }
    }

    /**
     * Confirming closes this activity, so the user returns to the screen that opened it.
     */
    public void showPlayError() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.paly_error))
                .setMessage(getString(R.string.paly_error_msg))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoAuthActivity.this.finish();
                        VideoAuthActivity.this.onBackPressed();
                    }
                })
                .create()
                .show();
    }

    /**
     * Only a player return with CODE_10001 triggers the duration report; any other player result
     * code does nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ApiConstants.DEFAULT_LIMIT.intValue()) {
            if (resultCode == 1) {
                requestVideoInfo();
            } else {
                finish();
            }
        } else if (requestCode == ApiConstants.CODE_10001.intValue()) {
            if (resultCode == ApiConstants.CODE_10001.intValue()) {
                finish();
                //记录播放时长
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the start time stored in startPlayer; if none is stored, the
                        // default 0 makes the duration the full current epoch time.
                        Long playVideoStartTime = (Long)PrefStore.get(VideoAuthActivity.this.getApplication(), "play_video_length", (long)0);
                        long playVideoEndTime = System.currentTimeMillis();
                        // The millisecond difference goes through a string into an int, and
                        // Integer.parseInt throws once it passes Integer.MAX_VALUE (about 24.8
                        // days). Example: 90,000 ms elapsed passes 90000 to formatDuration.
                        int videoDuration = Integer.parseInt(String.valueOf(playVideoEndTime - playVideoStartTime));
                        String duration = TimeUtils.formatDuration(videoDuration);
                        // Channel and apk type are read again from prefs, and playFlag tells the
                        // server whether authorization was requested before this play.
                        ApiClient.savePlayDuration((String) PrefStore.get(VideoAuthActivity.this.getApplication(), "channel_type", ""),(String) PrefStore.get(VideoAuthActivity.this.getApplication(), "apk_type", ""), duration, playFlag, "player_page", videoId, VideoAuthActivity.this.session.getAuthority());

                    }
                }).start();
            }
        }
    }
}
