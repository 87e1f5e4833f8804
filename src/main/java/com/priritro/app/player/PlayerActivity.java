/*
 * Plays the screen's address with Android's MediaPlayer, leaving playback, progress and the
 * loading and pause signs to VideoPlayerController. The controller reports the video's end through
 * onPlayComplete, which closes the screen, and this screen handles errors itself with the error
 * dialog.
 */
package com.priritro.app.player;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceView;

import com.priritro.app.utils.PlayCompletionListener;
import com.priritro.app.utils.VideoPlayerController;

/**
 * The player of line two (pref play_video_line_type 1): Android's MediaPlayer on a SurfaceView,
 * through VideoPlayerController, on the players' common screen (BasePlayerActivity).
 */
public class PlayerActivity extends BasePlayerActivity implements PlayCompletionListener {

    private MediaPlayer mediaPlayer;
    private VideoPlayerController playerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlayerLayout(R.layout.player_activity);
        SurfaceView surfaceView = findViewById(R.id.player_sfv_id);

        mediaPlayer = new MediaPlayer();
        // The listener is set before the controller exists, but it can only fire after playUrl, by
        // which time playerController is assigned.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Stopping clears the controller's prepared flag, so later OK presses and seeks
                // are ignored; returning true marks the error as handled, so MediaPlayer does not
                // also report completion.
                playerController.stop();
                showErrorDialog();
                return true;
            }
        });
        playerController = new VideoPlayerController(mediaPlayer, surfaceView, seekBar, playTimeText, totalTimeText,
                loadingLayout, pauseImage, this);
        playerController.playUrl(playerUrl);
    }

    @Override
    protected boolean onOkKey() {
        // Toggles between pause and play; before the video is prepared the controller ignores it.
        playerController.pause();
        return true;
    }

    @Override
    public void onPlayComplete() {
        closePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is stopped before the player is released, because stop still calls into
        // the MediaPlayer.
        playerController.stop();
        mediaPlayer.release();
    }
}
