/*
 * Full-screen video player driven by a remote's D-pad: onCreate reads the URL and course extras
 * from the Intent, wires a VideoPlayerController to a new MediaPlayer and the SurfaceView, and
 * starts playback. The screen moves among three states: the control bar (controlsVisible true), a
 * pause menu and an end menu, the menus shown by making configLayout visible with routineLinear or
 * endLinear. OK, back, remote end events and playback completion switch between these states. Two
 * button sets share one click handler and one focus-highlight handler, and switching line or
 * receiving video info can hand playback to a new player activity carrying the same extras.
 */
package com.priritro.app.player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priritro.app.manager.SpHelper;
import com.priritro.app.utils.PlayCompletionListener;
import com.priritro.app.utils.RemoteKeyHelper;
import com.priritro.app.utils.VideoPlayerController;
import com.priritro.appstore.pojo.Video;

import net.tsz.afinal.JsonUtil;

public class EnglishPlayerActivity extends BasePlayerActivity implements View.OnClickListener, View.OnFocusChangeListener, PlayCompletionListener {
    /**
     * 控制层布局
     */
    private LinearLayout controllerLayout;
    /**
     * The plain set gets focus when the end menu opens and the "one" set when the pause menu
     * opens; each matching pair (start, exit, line, config) does the same thing on click.
     */
    private ImageView startButton;
    private ImageView exitButton;
    private ImageView playButton;
    private ImageView configButton;
    private ImageView oneStartButton;
    private ImageView oneExitButton;
    private ImageView onePlayButton;
    private ImageView oneConfigButton;
    /**
     * 按钮获得焦点时显示的图片
     */
    private ImageView startTrueIcon;
    private ImageView exitTrueIcon;
    private ImageView playTrueIcon;
    private ImageView configTrueIcon;
    private ImageView oneStartTrueIcon;
    private ImageView oneExitTrueIcon;
    private ImageView onePlayTrueIcon;
    private ImageView oneConfigTrueIcon;
    /**
     * 菜单界面
     */
    private RelativeLayout configLayout;
    /**
     * 播放中菜单
     */
    private LinearLayout routineLinear;
    /**
     * 播放结束菜单
     */
    private LinearLayout endLinear;
    /**
     * 控制层是否显示
     */
    private boolean controlsVisible;
    /**
     * 视频播放相关
     */
    private SurfaceView surfaceView;
    private TextView playTimeText;
    private SeekBar seekBar;
    private TextView totalTimeText;
    private LinearLayout loadingLayout;
    private ImageView pauseButton;
    /**
     * Created in onCreate and handed to playerController, which the rest of the class reaches as
     * playerController.mediaPlayer; onDestroy releases this reference.
     */
    private MediaPlayer mediaPlayer;
    private String playerUrl;
    private AudioManager audioManager;
    /**
     * Neither course extra is read here; both are only passed on when playback moves to another
     * player activity.
     */
    private String videoListCourse;
    private String courseVideoId;
    private VideoPlayerController playerController;
    /**
     * Built once in onCreate; each show() makes a new dialog from it.
     */
    private AlertDialog.Builder lineDialogBuilder;
    private RemoteKeyHelper remoteKeyHelper;
    /**
     * 屏幕密度(dpi)
     */
    private float screenDensity;
    /**
     * 获取项目类型
     */
    private String apkType;
    /**
     * 是否为消息
     */
    private boolean isMsg;
    /**
     * 渠道类型
     */
    private String channelType;
    /**
     * Set from the JSON carried by handler message 2.
     */
    private Video videoInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.player_english_activity_android);

        //dpi
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // densityDpi is dots per inch, for example 320 on an xhdpi screen.
        screenDensity = dm.densityDpi;

        configLayout = findViewById(R.id.rl_config_layout);
        controllerLayout = findViewById(R.id.ll_play_controller);
        startButton = findViewById(R.id.iv_play_controller_start);
        exitButton = findViewById(R.id.iv_play_controller_exit);
        playButton = findViewById(R.id.tv_play_activiti_play);
        configButton = findViewById(R.id.tv_play_activiti_visiby_config);
        oneStartButton = findViewById(R.id.iv_play_controller_one_start);
        oneExitButton = findViewById(R.id.iv_play_controller_one_exit);
        onePlayButton = findViewById(R.id.tv_play_activiti_one_play);
        oneConfigButton = findViewById(R.id.tv_play_activiti_visiby_one_config);
        startTrueIcon = findViewById(R.id.iv_play_controller_start_true);
        exitTrueIcon = findViewById(R.id.iv_play_controller_exit_true);
        playTrueIcon = findViewById(R.id.tv_play_activiti_play_true);
        configTrueIcon = findViewById(R.id.tv_play_activiti_visiby_config_true);
        oneStartTrueIcon = findViewById(R.id.iv_play_controller_start_one_true);
        oneExitTrueIcon = findViewById(R.id.iv_play_controller_exit_one_true);
        onePlayTrueIcon = findViewById(R.id.tv_play_activiti_play_one_true);
        oneConfigTrueIcon = findViewById(R.id.tv_play_activiti_visiby_config_one_true);
        endLinear = findViewById(R.id.english_end_linear);
        routineLinear = findViewById(R.id.english_routine_linear);
        surfaceView = findViewById(R.id.player_sfv_id);
        playTimeText = findViewById(R.id.player_play_time_tv_id);
        seekBar = findViewById(R.id.player_seekBar_id);
        totalTimeText = findViewById(R.id.player_total_time_tv_id);
        pauseButton = findViewById(R.id.player_pause_id);
        loadingLayout = findViewById(R.id.loading_lv_id);

        // setTextSize takes sp, so the pixel dimen is turned into dp by 160 * px / dpi: a 32 px
        // dimen at 320 dpi gives 16, which renders back as 32 px at a font scale of 1.
        playTimeText.setTextSize(160 * getResources().getDimension(R.dimen.w_16) / screenDensity);
        totalTimeText.setTextSize(160 * getResources().getDimension(R.dimen.w_16) / screenDensity);

        startButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        configButton.setOnClickListener(this);
        oneStartButton.setOnClickListener(this);
        oneExitButton.setOnClickListener(this);
        onePlayButton.setOnClickListener(this);
        oneConfigButton.setOnClickListener(this);
        startButton.setOnFocusChangeListener(this);
        exitButton.setOnFocusChangeListener(this);
        playButton.setOnFocusChangeListener(this);
        configButton.setOnFocusChangeListener(this);
        oneStartButton.setOnFocusChangeListener(this);
        oneExitButton.setOnFocusChangeListener(this);
        onePlayButton.setOnFocusChangeListener(this);
        oneConfigButton.setOnFocusChangeListener(this);

        // 获取项目类型
        apkType = (String) SpHelper.get(getApplication(), "apk_type", "");
        channelType = (String) SpHelper.get(getApplication(), "channel_type", "");
        // 判断是否为消息
        isMsg = getIntent().getBooleanExtra("isMsg", false);

        // The dialog lists one entry, so which is always 0. Choosing it stores line type 0 under
        // play_video_line_type; for apkType v1_ott_gjb opened as a message, playback just resumes
        // here, otherwise the same URL goes to EnglishIjkPlayerActivity and this screen closes.
        lineDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
        lineDialogBuilder.setTitle("选择线路(当前为线路二)");
        final String[] items = {"线路一"};
        lineDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SpHelper.put(EnglishPlayerActivity.this, "play_video_line_type", 0);
                if ("v1_ott_gjb".equals(apkType) && isMsg) {
                    playerController.play();
                    showControls();
                } else {
                    Toast.makeText(EnglishPlayerActivity.this, "正在切换到：" + items[which], Toast.LENGTH_SHORT).show();
                    playWithActivity(playerUrl, EnglishIjkPlayerActivity.class);
                }
            }
        });

        // 获取URL
        playerUrl = getIntent().getStringExtra("playerURL");
        // 课程列表数据
        videoListCourse = getIntent().getStringExtra("play_video_list_course");
        courseVideoId = getIntent().getStringExtra("course_play_video_id");

        mediaPlayer = new MediaPlayer();
        // The activity is passed as the last argument; it implements PlayCompletionListener, whose
        // onPlayComplete opens the end menu.
        playerController = new VideoPlayerController(mediaPlayer, surfaceView, seekBar, playTimeText, totalTimeText, loadingLayout, pauseButton, this);
        remoteKeyHelper = new RemoteKeyHelper(this);
        // A remote end event opens the end menu; a play event goes to onPlayRequested.
        remoteKeyHelper.setOnKeyEventListener(new RemoteKeyHelper.OnKeyEventListener() {

            @Override
            public void onPlayEvent() {
                onPlayRequested();
            }

            @Override
            public void onEndEvent() {
                onEndRequested();
            }
        });

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        configLayout.setBackgroundResource(R.drawable.config_bg_1);

        // showControls runs before playUrl, so controlsVisible is already true, enabling the
        // volume and OK keys, and the seek bar holds focus as playback starts.
        showControls();
        playerController.playUrl(playerUrl);
    }

    @Override
    public void onClick(View v) {
        // Only a player that is not playing is stopped, reset and released here; in either case
        // onDestroy later stops the controller and releases the activity's MediaPlayer reference.
        if (v.getId() == R.id.iv_play_controller_exit) {
            if (!playerController.mediaPlayer.isPlaying()) {
                playerController.mediaPlayer.stop();
                playerController.mediaPlayer.reset();
                playerController.mediaPlayer.release();
            }
            // Result code 10001 goes to whoever started this screen; when playWithActivity
            // launched it, FLAG_ACTIVITY_FORWARD_RESULT passes it on to the earlier player's
            // caller.
            setResult(10001);
            finish();
        } else if (v.getId() == R.id.iv_play_controller_start) {
            playerController.play();
            showControls();
        } else if (v.getId() == R.id.tv_play_activiti_play) {
            lineDialogBuilder.show();
        } else if (v.getId() == R.id.tv_play_activiti_visiby_config) {
            showControls();
            Toast.makeText(this, "按\"确认键 \\OK键\"继续播放", Toast.LENGTH_LONG).show();
        }

        // A separate if chain handles the "one" buttons; since each id belongs to a single button,
        // a click matches at most one branch across both chains.
        if (v.getId() == R.id.iv_play_controller_one_exit) {
            if (!playerController.mediaPlayer.isPlaying()) {
                playerController.mediaPlayer.stop();
                playerController.mediaPlayer.reset();
                playerController.mediaPlayer.release();
            }
            setResult(10001);
            finish();
        } else if (v.getId() == R.id.iv_play_controller_one_start) {
            playerController.play();
            showControls();
        } else if (v.getId() == R.id.tv_play_activiti_one_play) {
            lineDialogBuilder.show();
        } else if (v.getId() == R.id.tv_play_activiti_visiby_one_config) {
            showControls();
            Toast.makeText(this, "按\"确认键 \\OK键\"继续播放", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 切换播放页面
     */
    private void playWithActivity(String path, Class<?> playActivity) {
        // 切换线路。停止此次播放
        playerController.stop();

        // Current playback is stopped before the new activity is launched with the given URL and
        // both course extras.
        Intent intent = new Intent(this, playActivity);
        intent.putExtra("playerURL", path);
        intent.putExtra("play_video_list_course", videoListCourse);
        intent.putExtra("course_play_video_id", courseVideoId);
        // FORWARD_RESULT sends the new activity's result to this screen's caller, so finish() can
        // drop this screen without breaking the result chain.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    private void onEndRequested() {
        showEndMenu();
    }

    private void onPlayRequested() {
    }

    /**
     * 显示播放控制层
     */
    private void showControls() {
        // Hides both menus by hiding configLayout, along with the loading overlay; focusing the
        // seek bar sends the left and right keys to it.
        configLayout.setVisibility(View.GONE);
        controllerLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        controlsVisible = true;
        seekBar.requestFocus();
    }

    /**
     * 暂停并显示播放中菜单
     */
    private void showRoutineMenu() {
        // Pauses only a playing player, so opening the menu over paused video changes nothing; the
        // null checks cover a call after onDestroy has cleared playerController.
        if (playerController != null && playerController.mediaPlayer != null && playerController.mediaPlayer.isPlaying()) {
            playerController.mediaPlayer.pause();
        }

        routineLinear.setVisibility(View.VISIBLE);
        endLinear.setVisibility(View.GONE);
        controllerLayout.setVisibility(View.GONE);
        configLayout.setVisibility(View.VISIBLE);
        // Focus starts on the "one" start button, whose click resumes playback and brings back the
        // bar.
        oneStartButton.requestFocus();
        controlsVisible = false;
    }

    /**
     * 暂停并显示结束菜单
     */
    private void showEndMenu() {
        if (playerController != null && playerController.mediaPlayer != null && playerController.mediaPlayer.isPlaying()) {
            playerController.mediaPlayer.pause();
        }

        endLinear.setVisibility(View.VISIBLE);
        routineLinear.setVisibility(View.GONE);
        controllerLayout.setVisibility(View.GONE);
        configLayout.setVisibility(View.VISIBLE);
        // Focus starts on the plain start button, whose click calls play() and brings back the
        // bar.
        startButton.requestFocus();
        controlsVisible = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and down change the music stream volume and show the system volume UI, but only while
        // the control bar is up; the keys still reach super afterwards.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && controlsVisible) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && controlsVisible) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }

        // && binds tighter than ||, so this reads (ENTER and key down) or (DPAD_CENTER and key
        // down).
        if (keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Order matters: if video is playing, showRoutineMenu pauses it and clears
            // controlsVisible, so the next check fails on the same press. Playing with the bar up
            // opens the pause menu; paused with the bar up calls playerController.pause(); with
            // the bar hidden neither runs.
            if (playerController.mediaPlayer != null && playerController.mediaPlayer.isPlaying() && controlsVisible) {
                showRoutineMenu();
            }
            if (playerController.mediaPlayer != null && !playerController.mediaPlayer.isPlaying() && controlsVisible) {
                playerController.pause();
            }
        }

        // Every key, handled or not, is also passed to super.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 播放错误弹出提示
     */
    public void showErrorDialog() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.paly_error))
                .setMessage(getString(R.string.paly_error_msg))
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // finish() closes the screen; the onBackPressed call goes to the
                                // override below, which only toggles between the bar and the pause
                                // menu.
                                finish();
                                onBackPressed();
                            }
                        }).create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling playerController afterwards makes later calls of showRoutineMenu and showEndMenu
        // skip their pause step.
        remoteKeyHelper.release();

        if (playerController != null) {
            playerController.stop();
            playerController = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes this screen: from the bar it opens the pause menu, and from either
        // menu it returns to the bar.
        if (controlsVisible) {
            showRoutineMenu();
        } else {
            showControls();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Each focused button shows its highlight image; INVISIBLE rather than GONE keeps the
        // layout from shifting when focus leaves.
        if (view.getId() == R.id.iv_play_controller_start) {
            if (hasFocus) {
                startTrueIcon.setVisibility(View.VISIBLE);
            } else {
                startTrueIcon.setVisibility(View.INVISIBLE);
            }
        } else if (view.getId() == R.id.iv_play_controller_exit) {
            if (hasFocus) {
                exitTrueIcon.setVisibility(View.VISIBLE);
            } else {
                exitTrueIcon.setVisibility(View.INVISIBLE);
            }
        } else if (view.getId() == R.id.tv_play_activiti_play) {
            if (hasFocus) {
                playTrueIcon.setVisibility(View.VISIBLE);
            } else {
                playTrueIcon.setVisibility(View.INVISIBLE);
            }
        } else if (view.getId() == R.id.tv_play_activiti_visiby_config) {
            if (hasFocus) {
                configTrueIcon.setVisibility(View.VISIBLE);
            } else {
                configTrueIcon.setVisibility(View.INVISIBLE);
            }
        }

        if (view.getId() == R.id.iv_play_controller_one_start) {
            if (hasFocus) {
                oneStartTrueIcon.setVisibility(View.VISIBLE);
            } else {
                oneStartTrueIcon.setVisibility(View.INVISIBLE);
            }
        } else if (view.getId() == R.id.iv_play_controller_one_exit) {
            if (hasFocus) {
                oneExitTrueIcon.setVisibility(View.VISIBLE);
            } else {
                oneExitTrueIcon.setVisibility(View.INVISIBLE);
            }
        } else if (view.getId() == R.id.tv_play_activiti_one_play) {
            if (hasFocus) {
                onePlayTrueIcon.setVisibility(View.VISIBLE);
            } else {
                onePlayTrueIcon.setVisibility(View.INVISIBLE);
            }
        } else if (view.getId() == R.id.tv_play_activiti_visiby_one_config) {
            if (hasFocus) {
                oneConfigTrueIcon.setVisibility(View.VISIBLE);
            } else {
                oneConfigTrueIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * This is the PlayCompletionListener callback; it opens the end menu over the finished video.
     */
    @Override
    public void onPlayComplete() {
        // 结束
        showEndMenu();
    }

    /**
     * Created during construction on the main thread, so this Handler uses the main looper and its
     * messages can update views. What 2 carries video JSON, what 50 shows the bar, and any other
     * value is ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // 视频信息 JSON
                    String video = (String) msg.obj;
                    // msg.obj must be a String. A null or empty value makes isEmpty true and can
                    // never equal "null", so it shows the error dialog; every non-empty string,
                    // including the text null, is parsed.
                    if (TextUtils.isEmpty(video) && !TextUtils.equals("null", video)) {
                        showErrorDialog();
                    } else {
                        videoInfo = JsonUtil.fromJson(video, Video.class);
                        // URL 05 is preferred over URL 01; whichever is found restarts playback in
                        // a new EnglishPlayerActivity with the current course extras, and with
                        // neither the error dialog shows.
                        if (videoInfo != null && videoInfo.getQcloud_video_url_05() != null) {
                            playWithActivity(videoInfo.getQcloud_video_url_05(), EnglishPlayerActivity.class);
                        } else if (videoInfo != null && videoInfo.getQcloud_video_url_01() != null) {
                            playWithActivity(videoInfo.getQcloud_video_url_01(), EnglishPlayerActivity.class);
                        } else {
                            showErrorDialog();
                        }
                    }
                    break;
                case 50:
                    showControls();
                    break;
            }
        }
    };
}
