/*
 * A home screen for a word-learning section. On start it reads channel and apk types from
 * preferences and grade and pay-window extras from the intent, and starts looping background music
 * that is prepared asynchronously. It then asks the presenter for either the home config or the
 * pay config. When `showConfigList` delivers at least seven `Config` entries, it builds the views:
 * entries 0–5 drive six grade buttons and entry 6 drives the user-center button. Focus swaps each
 * button between its default and focused image, and a click opens the next screen. Two flags
 * coordinate the asynchronous music preparation with the resume and pause lifecycle.
 */
package com.priritro.appstore.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priritro.appstore.R;
import com.priritro.appstore.presenter.EnglishWordPresenter;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.OttAdApkVO;
import com.priritro.appstore.utils.AppManager;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.payment.manager.preference.PreferenceHelper;

import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EnglishWord_Home_Activity extends BaseOneActivity implements View.OnClickListener, View.OnFocusChangeListener, EnglishWordPresenter.HomeView {
    private ImageView userImage;
    private ImageView oneImage;
    private ImageView twoImage;
    private ImageView threeImage;
    private ImageView fourImage;
    private ImageView fiveImage;
    private ImageView sixImage;
    private ImageView lionImage;      // 狮子
    private ImageView wordHomeBgImage;   //主页上的背景图片
    private ImageView educationImage;   //传课入口
    /**
     * Null until `showConfigList` runs. Indices 0–5 map to grade buttons one to six and index 6
     * maps to the user center. Listeners are attached only after this holds at least seven
     * entries, so the handlers index it without null checks.
     */
    private List<Config> list;
    /**
     * The default only applies when there is no intent. With an intent that lacks "pEndTime",
     * `getBooleanExtra` yields false.
     */
    private boolean endTimeFlag = true;
    private String uCode;
    private String gradePosition = "";
    /**
     * -1 means no grade was passed. Values 1–6 pick the button that first gets focus and also skip
     * the pay config request.
     */
    private int gradeIndex = -1;
    private String channelType;
    private String apkType;
    private MediaPlayer mediaPlayer;
    /**
     * `mediaPrepared` and `mediaResumed` form a handshake: whichever of `onPrepared` or `onResume`
     * happens second is the one that starts playback.
     */
    private boolean mediaPrepared;
    private boolean mediaResumed;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_englishword;
    }

    @Override
    public EnglishWordPresenter createPresenter() {
        return new EnglishWordPresenter(this,this);
    }

    @Override
    public void initData() {
        AppManager.getInstance().addActivity(this);
        channelType = (String) PreferenceHelper.get(EnglishWord_Home_Activity.this,"channel_type", "");
        apkType = (String) PreferenceHelper.get(EnglishWord_Home_Activity.this, "apk_type", "");
        if(getIntent() != null){
            // `uCode` is later forwarded to the ad popup screen.
            endTimeFlag = getIntent().getBooleanExtra("pEndTime", false);
            uCode = (String) SharedPrefs.get(EnglishWord_Home_Activity.this, "uCode","");
            gradePosition = getIntent().getStringExtra("gradePosition");
        }
        // The grade is parsed only when the extra is present. A non-numeric string makes
        // `parseInt` throw a `NumberFormatException` here.
        if(!TextUtils.isEmpty(gradePosition) && !"".equals(gradePosition)){
            gradeIndex = Integer.parseInt(gradePosition);
        }
        // Out-of-range grades collapse to 0. For example, "7" becomes 0, so the first button gets
        // focus and `endTimeFlag` decides which config is loaded.
        if(gradeIndex >= 7){
            gradeIndex = 0;
        }
        //背景音乐
        try {
            // If `setDataSource` throws, the player stays non-null but is never prepared.
            // `mediaPrepared` then stays false, and the lifecycle methods skip `start` and
            // `pause`.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource("http://media.example/upload/pics/tbdc/url/tbdc_home_bg_music.mp3");
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPrepared = true;
                    // Playback starts only if the activity is already resumed. Otherwise
                    // `onResume` starts it once it sees `mediaPrepared`.
                    if(mediaResumed){
                        mp.start();
                    }
                    mp.setLooping(true);
                }
            });
            // `prepareAsync` returns at once, and `onPrepared` fires later on the player's
            // callback.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For example, gradePosition "3" gives `gradeIndex` 3, so the home config loads regardless
        // of pEndTime. With no grade and pEndTime true, only the pay config is requested.
        if(gradeIndex >= 1){ //当用户已经选择了年级以后就不用去获取EndTime了
            ((EnglishWordPresenter) presenter).loadHomeConfig();  //  获取英语首页配置信息(进入页面时调用)
        }else if(endTimeFlag) {
            ((EnglishWordPresenter) presenter).loadPayConfig();     //  付费开通配置获取
        }else {
            ((EnglishWordPresenter) presenter).loadHomeConfig();  //  获取英语首页配置信息(进入页面时调用)
        }

    }

    /**
     * This is reached only from `showConfigList` once the list has more than six entries, so
     * `list.get(0)` through `list.get(6)` are in range. It binds the views, attaches the
     * listeners, loads the images and sets the initial focus.
     */
    private void initViews(){
        userImage = (ImageView) findViewById(R.id.user_image);
        oneImage = (ImageView) findViewById(R.id.one_image);
        twoImage = (ImageView) findViewById(R.id.two_image);
        threeImage = (ImageView) findViewById(R.id.three_image);
        fourImage = (ImageView) findViewById(R.id.four_image);
        fiveImage = (ImageView) findViewById(R.id.five_image);
        sixImage = (ImageView) findViewById(R.id.six_image);
        lionImage = (ImageView)findViewById(R.id.lion_image);
        wordHomeBgImage = (ImageView)findViewById(R.id.iv_word_home_bg);
        educationImage = (ImageView) findViewById(R.id.imageview_education);
        // The education entry and the user-center target below both depend on the same
        // package-name check.
        if(getPackageName().contains("xxyw001")){
            educationImage.setVisibility(View.VISIBLE);
        }else{
            educationImage.setVisibility(View.GONE);
        }
        userImage.setOnFocusChangeListener(this);
        userImage.setOnClickListener(EnglishWord_Home_Activity.this);
        oneImage.setOnFocusChangeListener(this);
        oneImage.setOnClickListener(EnglishWord_Home_Activity.this);
        twoImage.setOnFocusChangeListener(this);
        twoImage.setOnClickListener(EnglishWord_Home_Activity.this);
        threeImage.setOnFocusChangeListener(this);
        threeImage.setOnClickListener(EnglishWord_Home_Activity.this);
        fourImage.setOnFocusChangeListener(this);
        fourImage.setOnClickListener(EnglishWord_Home_Activity.this);
        fiveImage.setOnFocusChangeListener(this);
        fiveImage.setOnClickListener(EnglishWord_Home_Activity.this);
        sixImage.setOnFocusChangeListener(this);
        sixImage.setOnClickListener(EnglishWord_Home_Activity.this);
        // The education image gets only a click listener, so its picture does not change on focus.
        educationImage.setOnClickListener(this);

        // Each button first shows its entry's default image. `DiskCacheStrategy.RESULT` keeps the
        // transformed result on disk so repeat visits can reuse it.
        Glide.with(this).load(list.get(0).getBtn_default()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(oneImage);
        Glide.with(this).load(list.get(1).getBtn_default()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(twoImage);
        Glide.with(this).load(list.get(2).getBtn_default()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(threeImage);
        Glide.with(this).load(list.get(3).getBtn_default()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(fourImage);
        Glide.with(this).load(list.get(4).getBtn_default()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(fiveImage);
        Glide.with(this).load(list.get(5).getBtn_default()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(sixImage);
        Glide.with(this).load(list.get(6).getBtn_default()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(userImage);
        Glide.with(this).load("http://media.example/upload/pics/menu_bg/tbdc/lion.png").diskCacheStrategy(DiskCacheStrategy.RESULT).into(lionImage);
        // The page background comes from the picture of entry 0, not from a separate entry.
        Glide.with(this).load(list.get(0).getPicture()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(wordHomeBgImage);
        //******************设置某一项获得焦点*******************
        if(gradeIndex >= 1){
            if(gradeIndex == 1){
                oneImage.requestFocus();
            }else if(gradeIndex == 2){
                twoImage.requestFocus();
            }else if(gradeIndex == 3){
                threeImage.requestFocus();
            }else if(gradeIndex == 4){
                fourImage.requestFocus();
            }else if(gradeIndex == 5){
                fiveImage.requestFocus();
            }else if(gradeIndex == 6){
                sixImage.requestFocus();
            }
        }else{
            oneImage.requestFocus();
        }
    }

    /**
     * Each branch matches one view id and loads the focused image on gain or the default image on
     * loss. Button n uses entry n−1, and the user center uses entry 6. The size guard repeats the
     * check made in `showConfigList`.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        //************************用户中心焦点**************************
        if(view.getId() == R.id.user_image && list.size() > 6){
            if (b) {
                Glide.with(this).load(list.get(6).getBtn_focused()).into(userImage);
            } else {
                Glide.with(this).load(list.get(6).getBtn_default()).into(userImage);
            }
        }
        //**********************1年级*********************************
        if(view.getId() == R.id.one_image && list.size() > 6){
            if(b){
                Glide.with(this).load(list.get(0).getBtn_focused()).into(oneImage);
            }else{
                Glide.with(this).load(list.get(0).getBtn_default()).into(oneImage);
            }
        }
        //**********************2年级*********************************
        if(view.getId() == R.id.two_image && list.size() > 6){
            if(b){
                Glide.with(this).load(list.get(1).getBtn_focused()).into(twoImage);
            }else{
                Glide.with(this).load(list.get(1).getBtn_default()).into(twoImage);
            }
        }
        //**********************3年级*********************************
        if(view.getId() == R.id.three_image && list.size() > 6){
            if(b){
                Glide.with(this).load(list.get(2).getBtn_focused()).into(threeImage);
            }else{
                Glide.with(this).load(list.get(2).getBtn_default()).into(threeImage);
            }
        }
        //**********************4年级*********************************
        if(view.getId() == R.id.four_image && list.size() > 6){
            if(b){
                Glide.with(this).load(list.get(3).getBtn_focused()).into(fourImage);
            }else{
                Glide.with(this).load(list.get(3).getBtn_default()).into(fourImage);
            }
        }
        //**********************5年级*********************************
        if(view.getId() == R.id.five_image && list.size() > 6){
            if(b){
                Glide.with(this).load(list.get(4).getBtn_focused()).into(fiveImage);
            }else{
                Glide.with(this).load(list.get(4).getBtn_default()).into(fiveImage);
            }
        }
        //**********************6年级*********************************
        if(view.getId() == R.id.six_image && list.size() > 6){
            if(b){
                Glide.with(this).load(list.get(5).getBtn_focused()).into(sixImage);
            }else{
                Glide.with(this).load(list.get(5).getBtn_default()).into(sixImage);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The user-center target switches on the same package-name test that controls whether the
        // education entry is visible.
        if(view.getId() == R.id.user_image){ //用户中心
            if(getPackageName().contains("xxyw001")){
                startActivity(new Intent(EnglishWord_Home_Activity.this, UserPolymerizeActivity.class));
            }else{
                startActivity(new Intent(EnglishWord_Home_Activity.this, EnglishWordUserActivity.class));
            }
        }
        // Each grade button passes the `entityId` of entry n−1 to `EnglishSubjectActivity` under
        // the key "entityId". For example, the third button sends `list.get(2).getEntityId()`.
        if(view.getId() == R.id.one_image){
            Bundle bundle = new Bundle();
            bundle.putString("entityId", list.get(0).getEntityId());
            startActivity(new Intent(EnglishWord_Home_Activity.this, EnglishSubjectActivity.class).putExtras(bundle));
        }
        if(view.getId() == R.id.two_image){
            Bundle bundle = new Bundle();
            bundle.putString("entityId", list.get(1).getEntityId());
            startActivity(new Intent(EnglishWord_Home_Activity.this, EnglishSubjectActivity.class).putExtras(bundle));
        }
        if(view.getId() == R.id.three_image){
            Bundle bundle = new Bundle();
            bundle.putString("entityId", list.get(2).getEntityId());
            startActivity(new Intent(EnglishWord_Home_Activity.this, EnglishSubjectActivity.class).putExtras(bundle));
        }
        if(view.getId() == R.id.four_image){
            Bundle bundle = new Bundle();
            bundle.putString("entityId", list.get(3).getEntityId());
            startActivity(new Intent(EnglishWord_Home_Activity.this, EnglishSubjectActivity.class).putExtras(bundle));
        }
        if(view.getId() == R.id.five_image){
            Bundle bundle = new Bundle();
            bundle.putString("entityId", list.get(4).getEntityId());
            startActivity(new Intent(EnglishWord_Home_Activity.this, EnglishSubjectActivity.class).putExtras(bundle));
        }
        if(view.getId() == R.id.six_image){
            Bundle bundle = new Bundle();
            bundle.putString("entityId", list.get(5).getEntityId());
            startActivity(new Intent(EnglishWord_Home_Activity.this, EnglishSubjectActivity.class).putExtras(bundle));
        }
        // Forwards the preference values read in `initData`, so they reflect the state when the
        // screen started.
        if(view.getId() == R.id.imageview_education){
            Intent intent = new Intent(EnglishWord_Home_Activity.this, ProvidedClassroomActivity.class);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the check so that an `onPrepared` arriving later still starts the
        // music.
        mediaResumed = true;
        //音乐开始播放
        if(mediaPlayer != null && mediaPrepared){
            mediaPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag keeps a late `onPrepared` from starting playback while the screen is
        // paused.
        mediaResumed = false;
        //音乐暂停
        if(mediaPlayer != null && mediaPrepared){
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This repeats the pause under the same guard as `onPause`.
        if(mediaPlayer != null && mediaPrepared){
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((EnglishWordPresenter) presenter).release();
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void showConfigList(List<Config> list) {
        this.list = list;
        if(list.size() > 6){
            initViews();
        }else{
            Toast.makeText(this,"该页面暂时没有数据，请稍后重试!",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showAdPopup(String extravalue) {
        //判断是否是空
        if(!TextUtils.isEmpty(extravalue)){
            String ad_picture = null;
            String button01_pic = null;
            String ad_video = null;
            boolean isQpp = false;
            try {
                JSONObject adObject = new JSONObject(extravalue);
                //判断这个对象中是否包含ottAdApk，true为有
                if(adObject.has("ottAdApk")){
                    isQpp = true;
                    OttAdApkVO ottAdApkVO = JsonUtil.fromJson(adObject.getString("ottAdApk"), OttAdApkVO.class);
                    ad_picture = ottAdApkVO.getAd_picture();
                    button01_pic = ottAdApkVO.getButton01_pic();
                    ad_video = ottAdApkVO.getAd_video();
                }
                // `isQpp` is true only when the "ottAdApk" branch above ran. The extra keys must
                // match what `ActivityActivityPop` reads.
                if(isQpp){
                    startActivity(new Intent(EnglishWord_Home_Activity.this, ActivityActivityPop.class)
                            .putExtra("adPic",ad_picture)
                            .putExtra("btnPic",button01_pic)
                            .putExtra("adVieo", ad_video)
                            .putExtra("uCode", uCode)
                    );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        //确认是否退出应用
        startActivityForResult(new Intent(this, FinishActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only `RESULT_OK` for request code 1 finishes the activity and ends the process with
        // `System.exit(1)`. Any other result, such as a cancel, leaves the home screen open.
        if(resultCode == RESULT_OK){
            if(requestCode == 1){
                finish();
                System.exit(1);
            }
        }
    }
}
