/*
 * Plays an English word and then its example sentence for one item of a course list, each through
 * its own IjkVideoView, while highlighting and pulsing the text that is playing. initData reads
 * the list and position from the intent, builds the shared scale animation and asks the presenter
 * for the item; onEnglishVideoLoaded fills the views and chains completion listeners so the word
 * plays three times, then the sentence three times, each repeat 1.5 seconds after the last. After
 * the sentence's final round the next item is loaded, or, for items whose is_free equals 1 with no
 * earlier passing check, the presenter's play check runs and onPlayCheckResult either loads the
 * item or opens a payment screen. onStop either releases both players or moves them to the
 * background.
 */
package com.priritro.appstore.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.util.Util;
import com.bumptech.glide.Glide;
import com.priritro.appstore.R;
import com.priritro.appstore.manager.prefs.PrefStore;
import com.priritro.appstore.pojo.CourseData;
import com.priritro.appstore.pojo.EnglishVideo;
import com.priritro.appstore.presenter.EnglishVideoPresenter;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.activity.PaymentFamousDoctorActivity;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.PaymentOneQR_V2_Activity;
import com.priritro.payment.activity.PhonePaymentActivity;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.http.ApiConstants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class EnglishVideoActivity extends BaseOneActivity implements EnglishVideoPresenter.Callback {

    /**
     * Audio source from the last word_type "1" question of the current item; kept so each delayed
     * replay can set the same URI again.
     */
    private String wordAudioUrl = "";
    private String sentenceAudioUrl = "";
    /**
     * Completed plays of the current word; values 1 and 2 trigger a replay, 3 hands over to the
     * sentence, and it goes back to 0 only when moving to the next item.
     */
    private int wordPlayCount = 0;
    private int sentencePlayCount = 0;
    private TextView wordText;
    private TextView phoneticSymbolText;
    private TextView translationText;
    private TextView sentenceText;
    private ImageView contentImage;
    private ImageView backgroundImage;
    private AnimationSet animationSet;
    private Animation scaleAnimation;
    /**
     * Set true only when the word finishes its third play; the sentence's final completion
     * advances to the next item only while this is true.
     */
    private boolean isType = false;//用来判断音视频播放完后执行操作
    private String playVideoListCourse;
    private String coursePlayGradeId;
    private String payCourseId;
    private String zt_type;
    //用来判断是否点过播放
    private boolean isPlay = false;
    /**
     * Index into courseDataList of the item on screen; it moves forward by one after each item's
     * sentence finishes, before the next item is loaded or checked.
     */
    private int position;
    /**
     * Read from the launching intent without a null check, so the intent must carry it and
     * position must be a valid index into it.
     */
    private List<CourseData.ResultBean> courseDataList;
    //点击试看
    private String result;
    //需要播放的id
    private String list_id;
    //点击后退键
    private boolean backPressed = false;
    /**
     * Separate players for word and sentence, so the sentence source can be prepared while the
     * word is still repeating.
     */
    private IjkVideoView wordVideoView;
    private IjkVideoView sentenceVideoView;

    /**
     * Returns the EnglishVideoPresenter from newPresenter; the casts of presenter further down
     * expect that type.
     */
    @Override
    public Object createPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_english_video;
    }

    public EnglishVideoPresenter newPresenter() {
        return new EnglishVideoPresenter(this, this);
    }

    @Override
    public void initData() {
        courseDataList = (List<CourseData.ResultBean>) getIntent().getSerializableExtra("courseDataList");
        position = getIntent().getIntExtra("position", 0);
        result = getIntent().getStringExtra("result");
        coursePlayGradeId = getIntent().getStringExtra("course_play_grade_id");
        playVideoListCourse = getIntent().getStringExtra("play_video_list_course");
        zt_type = getIntent().getStringExtra("zt_type");
        // An out-of-range position throws here, before any view is bound or any request is made.
        list_id = courseDataList.get(position).getId();
        // Loads the ijk native libraries before any IjkVideoView plays; the profiling started here
        // is ended in onStop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        wordVideoView = (IjkVideoView) findViewById(R.id.ijkVideoWord);
        sentenceVideoView = (IjkVideoView) findViewById(R.id.ijkVideoSentence);
        // One AnimationSet is shared by the word and sentence texts: it scales from 1 to 1.15
        // around the view's centre over 1000 ms and keeps the enlarged size afterwards, so callers
        // clear it on one text before starting it on the other.
        animationSet = new AnimationSet(true);
        scaleAnimation = new ScaleAnimation(1f, 1.15f, 1f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000L);
        scaleAnimation.setStartTime(1000L);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        animationSet.setStartTime(1000L);
        backgroundImage = (ImageView) findViewById(R.id.english_video_bg);
        wordText = (TextView) findViewById(R.id.english_word_tv);
        phoneticSymbolText = (TextView) findViewById(R.id.english_symbol_tv);
        translationText = (TextView) findViewById(R.id.english_chinese_tv);
        sentenceText = (TextView) findViewById(R.id.english_sentence_tv);
        contentImage = (ImageView) findViewById(R.id.english_iv);
        // The background does not depend on the item; the presenter request that follows leads to
        // onEnglishVideoLoaded with the item's questions.
        Glide.with(EnglishVideoActivity.this)
                .load("http://media.example/upload/pics/ott_v2/tbdc/bg/english_test_bg.jpg")
                .into(backgroundImage);
        ((EnglishVideoPresenter) presenter).loadEnglishVideo(list_id);
    }

    @Override
    public void onEnglishVideoLoaded(EnglishVideo englishVideo) {
        // With an empty question list no text or source is set, yet the colours, animation and
        // listeners below are still applied.
        if (englishVideo.getMeTestQuestions().size() > 0) {
            for (int index = 0; index < englishVideo.getMeTestQuestions().size(); index++) {
                // 图片只在主线程加载
                if (index == 0) {
                    // Only the first question's picture is shown, and only when this callback runs
                    // on the main thread; otherwise the image view keeps its previous picture.
                    if (Util.isOnMainThread()) {
                        Glide.with(EnglishVideoActivity.this)
                                .load(englishVideo.getMeTestQuestions().get(index).getContentPic())
                                .diskCacheStrategy(DiskCacheStrategy.NONE).into(contentImage);
                    }
                }
                // Type "1" fills the word views and starts the word at once; type "2" only
                // prepares the sentence source, which starts after the word's third play. If two
                // questions share a type, the later one sets the URL, while texts are replaced
                // only by non-empty values.
                if ("1".equals(englishVideo.getMeTestQuestions().get(index).getWord_type())) {
                    if (!TextUtils.isEmpty(englishVideo.getMeTestQuestions().get(index).getContent())) {
                        wordText.setText(englishVideo.getMeTestQuestions().get(index).getContent());
                    }
                    if (!TextUtils.isEmpty(englishVideo.getMeTestQuestions().get(index).getPhonetic_symbol())) {
                        phoneticSymbolText.setText(englishVideo.getMeTestQuestions().get(index).getPhonetic_symbol());
                    }
                    if (!TextUtils.isEmpty(englishVideo.getMeTestQuestions().get(index).getWord_translation())) {
                        translationText.setText(englishVideo.getMeTestQuestions().get(index).getWord_translation());
                    }
                    wordAudioUrl = englishVideo.getMeTestQuestions().get(index).getContent_audio();
                    wordVideoView.setVideoURI(Uri.parse(wordAudioUrl));
                    wordVideoView.start();
                } else if ("2".equals(englishVideo.getMeTestQuestions().get(index).getWord_type())) {
                    if (!TextUtils.isEmpty(englishVideo.getMeTestQuestions().get(index).getContent())) {
                        sentenceText.setText(englishVideo.getMeTestQuestions().get(index).getContent());
                    }
                    sentenceAudioUrl = englishVideo.getMeTestQuestions().get(index).getContent_audio();
                    sentenceVideoView.setVideoURI(Uri.parse(sentenceAudioUrl));
                }
            }
        }
        // Resets any highlight left by the previous item: the word turns red and pulses, the
        // sentence is dimmed.
        wordText.clearAnimation();
        sentenceText.clearAnimation();
        wordText.setTextColor(getResources().getColor(R.color.home_title_red));
        sentenceText.setTextColor(getResources().getColor(R.color.english_video_false));
        wordText.startAnimation(getAnimationSet());
        // Worked run: the first play ends with count 1 and replays after 1500 ms, the second ends
        // with 2 and replays, the third ends with 3 and switches to the sentence, so the word is
        // heard three times.
        wordVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                wordPlayCount++;
                if (wordPlayCount < 3) {//单词循环播放3次
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // An IllegalStateException during the delayed step is printed and that
                            // step is dropped, which leaves the sequence stopped at this point.
                            try {
                                wordText.setTextColor(getResources().getColor(R.color.home_title_red));
                                sentenceText.setTextColor(getResources().getColor(R.color.english_video_false));
                                wordVideoView.setVideoURI(Uri.parse(wordAudioUrl));
                                wordText.startAnimation(getAnimationSet());
                                wordVideoView.start();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1500L);
                } else {//播放结束
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Marks the word stage finished before the sentence starts; the
                                // sentence's last completion checks this flag.
                                isType = true;
                                wordText.setTextColor(getResources().getColor(R.color.english_video_false));
                                sentenceText.setTextColor(getResources().getColor(R.color.home_title_red));
                                wordText.clearAnimation();
                                sentenceText.startAnimation(getAnimationSet());
                                sentenceVideoView.start();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1500L);
                }
            }
        });
        // Mirrors the word listener: plays one and two repeat the sentence, the third ends the
        // item and decides what plays next.
        sentenceVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                sentencePlayCount++;
                if (sentencePlayCount < 3) {//句子循环播放3次
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                wordText.setTextColor(getResources().getColor(R.color.english_video_false));
                                sentenceText.setTextColor(getResources().getColor(R.color.home_title_red));
                                sentenceVideoView.setVideoURI(Uri.parse(sentenceAudioUrl));
                                sentenceText.startAnimation(getAnimationSet());
                                sentenceVideoView.start();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1500L);
                } else {//播放结束
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isType) {
                                sentenceText.clearAnimation();
                                // Counts are reset so the next item again gets three word plays
                                // and three sentence plays.
                                wordPlayCount = 0;
                                sentencePlayCount = 0;
                                // Example: with 5 items and position 4 a toast is shown and
                                // nothing more plays; position stays at the last index.
                                if ((position + 1) == courseDataList.size()) {
                                    Toast.makeText(EnglishVideoActivity.this, "已没有后续单词可以播放~", Toast.LENGTH_SHORT).show();
                                } else {
                                    position += 1;
                                    // Items whose is_free is not 1 load directly; items with 1
                                    // load directly only after an earlier check succeeded,
                                    // otherwise they go through checkPlayable and
                                    // onPlayCheckResult.
                                    if (courseDataList.get(position).getIs_free() != 1) {
                                        ((EnglishVideoPresenter) presenter).loadEnglishVideo(courseDataList.get(position).getId());
                                    } else {
                                        if (isPlay) {
                                            ((EnglishVideoPresenter) presenter).loadEnglishVideo(courseDataList.get(position).getId());
                                        } else {
                                            ((EnglishVideoPresenter) presenter).checkPlayable(coursePlayGradeId, payCourseId, zt_type);
                                        }
                                    }
                                }
                            } else {
                                // Reached only while the word stage has not finished; the
                                // highlight is removed and no further item is loaded.
                                sentenceText.clearAnimation();
                            }
                        }
                    }, 1500L);
                }
            }
        });
    }

    @Override
    public void onPlayCheckResult(String result) {
        // An empty reply or the literal text "null" is ignored, so nothing more plays.
        if (TextUtils.isEmpty(result) || TextUtils.equals("null", result)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            // A reply without the "unlogined" key is read for "result": the string "false" opens
            // payment, any other value loads the item at the already advanced position. A missing
            // "result" key throws JSONException, which is printed and stops the sequence.
            if (!object.has("unlogined")) {
                if (TextUtils.equals("false", object.getString("result"))) {
                    launchPayment();
                } else {
                    //点过，用来判断播放连续且不需要请求网络
                    isPlay = true;
                    ((EnglishVideoPresenter) presenter).loadEnglishVideo(courseDataList.get(position).getId());
                }
            } else {
                // With "unlogined" present the session is fetched on a new thread and no item is
                // loaded here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loginManager.fetchSession();
                    }
                }).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*跳到支付页*/
    public void launchPayment() {
        // The screen is chosen on a worker thread from two stored preference strings, then started
        // with the shared extras.
        new Thread(new Runnable() {
            private Intent intent;

            @Override
            public void run() {
                //1. 获取设备区分字符串
                String channelType = (String) PrefStore.get(EnglishVideoActivity.this, "channel_type", "");
                String apkType = (String) PrefStore.get(EnglishVideoActivity.this.getApplication(), "apk_type", "");
                Class targetClass = null;
                // With payment enabled only apkType matters; otherwise the two channelType
                // prefixes take precedence and both lead to PhonePaymentActivity. Example: apkType
                // containing "xxtbkt" yields PaymentOneQR_V2_Activity in either branch, while an
                // unmatched apkType with channelType starting "mm_10086_" yields
                // PhonePaymentActivity only when payment is disabled.
                if (PaymentUtil.isPaymentEnabled(EnglishVideoActivity.this.getApplication())) {
                    // A substring match, unlike the exact comparisons below it, so any apkType
                    // containing this text takes this branch first.
                    if (apkType.contains("xxtbkt")) {
                        targetClass = PaymentOneQR_V2_Activity.class;
                    } else if ("xxyy_tbdc".equals(apkType)) {
                        targetClass = PaymentEnglishActivity.class;
                    } else if ("jkmy".equals(apkType)) {
                        targetClass = PaymentFamousDoctorActivity.class;
                    } else {
                        targetClass = PaymentOneQRActivity.class;
                    }
                } else {
                    // 2.根据不同的设备区分字符串启动不用的支付界面
                    if (channelType.startsWith("mm_10086_")) {
                        targetClass = PhonePaymentActivity.class;
                    } else if (channelType.startsWith("3jidi_phone_")) {
                        targetClass = PhonePaymentActivity.class;
                    } else if (apkType.contains("xxtbkt")) {
                        targetClass = PaymentOneQR_V2_Activity.class;
                    } else if ("xxyy_tbdc".equals(apkType)) {
                        targetClass = PaymentEnglishActivity.class;
                    } else if ("jkmy".equals(apkType)) {
                        targetClass = PaymentFamousDoctorActivity.class;
                    } else {
                        targetClass = PaymentOneQRActivity.class;
                    }
                }
                intent = new Intent(EnglishVideoActivity.this, targetClass);
                // 传递通用数据
                intent.putExtra("apkType", apkType);
                intent.putExtra("channelType", channelType);
                intent.putExtra("JSESSIONID", session.getAuthority());
                intent.putExtra("packageName", (String) PrefStore.get(EnglishVideoActivity.this.getApplication(), "packageName", ""));
                // Concatenation turns the stored value into a string, so a missing value is sent
                // as "0".
                intent.putExtra("days", "" + PrefStore.get(EnglishVideoActivity.this.getApplication(), "days", 0));
                intent.putExtra("orderFrom", "");
                intent.putExtra("entityId", playVideoListCourse);
                intent.putExtra("gradeId", coursePlayGradeId);
                // DEFAULT_LIMIT serves as the request code, unboxed to int by this call.
                startActivityForResult(intent, ApiConstants.DEFAULT_LIMIT);

                finish();
            }
        }).start();
    }

    /**
     * Returns the single shared set, so every highlight pulse restarts the same instance.
     */
    public AnimationSet getAnimationSet() {
        return animationSet;
    }

    @Override
    protected void onDestroy() {
        // Glide only clears its memory cache on the main thread, hence the check; the presenter is
        // released before the base class tears down.
        if (Util.isOnMainThread()) {
            Glide.get(this).clearMemory();
        }
        ((EnglishVideoPresenter) presenter).release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Read in onStop so that leaving through back always fully releases both players, even
        // when background play is enabled.
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each player is stopped and released when the user pressed back or background play is
        // off; otherwise it only enters the background.
        if (backPressed || !wordVideoView.isBackgroundPlayEnabled()) {
            wordVideoView.stopPlayback();
            wordVideoView.release(true);
            wordVideoView.stopBackgroundPlay();
        } else {
            wordVideoView.enterBackground();
        }
        if (backPressed || !sentenceVideoView.isBackgroundPlayEnabled()) {
            sentenceVideoView.stopPlayback();
            sentenceVideoView.release(true);
            sentenceVideoView.stopBackgroundPlay();
        } else {
            sentenceVideoView.enterBackground();
        }
        // Ends the native profiling begun in initData.
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApiConstants.DEFAULT_LIMIT.intValue();
    }
}
