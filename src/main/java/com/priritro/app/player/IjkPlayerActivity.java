/*
 * Plays the screen's address with ijkplayer's view and drives the shared player controls. The
 * view's listeners steer the screen: prepared hides the loading sign and starts the once-a-second
 * progress task, completion closes the player, and an error shows the error dialog. The OK key
 * toggles pause, and each path that halts playback also removes the pending progress task.
 */
package com.priritro.app.player;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player of line one (pref play_video_line_type 0, the default): ijkplayer's IjkVideoView on
 * the players' common screen (BasePlayerActivity).
 */
public class IjkPlayerActivity extends BasePlayerActivity {

    /**
     * Milliseconds between two progress updates while the video plays.
     */
    private static final int PROGRESS_INTERVAL = 1000;

    private IjkVideoView videoView;
    private final Handler handler = new Handler();

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            showProgress(videoView.getCurrentPosition(), videoView.getDuration());
            // The task only posts itself again while the video plays, so it ends on its own after
            // a pause or the end, and a new post is needed to restart it.
            if (videoView.isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The native libraries must be loaded before the view opens a player; calling this on
        // every creation is harmless because it loads them only once.
        IjkMediaPlayer.loadLibrariesOnce(null);
        setPlayerLayout(R.layout.player_ijk_activity);
        videoView = findViewById(R.id.video_view);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                loadingLayout.setVisibility(View.GONE);
                // The first progress run also fills in the whole time, since the duration is known
                // once prepared.
                handler.post(progressTask);
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Stops the progress task before the screen closes, so it does not read a finished
                // view.
                handler.removeCallbacks(progressTask);
                closePlayer();
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(progressTask);
                loadingLayout.setVisibility(View.GONE);
                showErrorDialog();
                // Returning true reports the error as handled by this screen's dialog.
                return true;
            }
        });
        videoView.setVideoPath(playerUrl);
        videoView.start();
    }

    @Override
    protected boolean onOkKey() {
        if (videoView.isPlaying()) {
            videoView.pause();
            pauseImage.setVisibility(View.VISIBLE);
            handler.removeCallbacks(progressTask);
        } else if (loadingLayout.getVisibility() != View.VISIBLE) {
            videoView.start();
            pauseImage.setVisibility(View.GONE);
            handler.post(progressTask);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed here too, since the task would otherwise keep reading the view after
        // stopPlayback.
        handler.removeCallbacks(progressTask);
        videoView.stopPlayback();
    }
}
