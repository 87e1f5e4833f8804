package com.priritro.app.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priritro.app.utils.TimeUtils;

/**
 * Base of the player screens the play gate (VideoAuthActivity) opens, waiting for the result 10001.
 * The line players (IjkPlayerActivity, its English twin, PlayerActivity) share its screen: the video
 * with its loading and pause signs, the time played, the whole time and the progress bar, from the
 * gate's "playerURL". OK pauses and plays on, Back closes the player with 10001, and so does the
 * video's end; an error shows the play-error dialog, whose button closes the player.
 * EnglishPlayerActivity has its own screen and keys and uses none of this.
 */
public class BasePlayerActivity extends Activity {

    /** The result the play gate waits for: the player has closed (the gate then reports the time). */
    public static final int RESULT_PLAYED = 10001;

    protected String playerUrl;
    protected SeekBar seekBar;
    protected TextView playTimeText;
    protected TextView totalTimeText;
    protected LinearLayout loadingLayout;
    protected ImageView pauseImage;

    /** Shows a player layout full screen, finds its controls and reads the video's address. */
    protected void setPlayerLayout(int layoutId) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(layoutId);
        seekBar = findViewById(R.id.player_seekBar_id);
        playTimeText = findViewById(R.id.player_play_time_tv_id);
        totalTimeText = findViewById(R.id.player_total_time_tv_id);
        loadingLayout = findViewById(R.id.loading_lv_id);
        pauseImage = findViewById(R.id.player_pause_id);
        float textSize = 160 * getResources().getDimension(R.dimen.w_16) / getResources().getDisplayMetrics().densityDpi;
        playTimeText.setTextSize(textSize);
        totalTimeText.setTextSize(textSize);
        playerUrl = getIntent().getStringExtra("playerURL");
    }

    /** The time played and the whole time, in the texts and the progress bar. */
    protected void showProgress(int position, int duration) {
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        playTimeText.setText(TimeUtils.formatDuration(position));
        totalTimeText.setText(TimeUtils.formatDuration(duration));
    }

    /** OK on the remote: the line players pause or play on, and answer true. */
    protected boolean onOkKey() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && onOkKey()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        closePlayer();
    }

    /** Closes the player with the result the play gate waits for. */
    protected void closePlayer() {
        setResult(RESULT_PLAYED);
        finish();
    }

    /** 播放错误弹出提示 */
    public void showErrorDialog() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.paly_error))
                .setMessage(getString(R.string.paly_error_msg))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closePlayer();
                    }
                }).create().show();
    }
}
