package com.priritro.app.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

/**
 * Plays a video's address with a MediaPlayer on a SurfaceView and keeps the player's controls up to
 * date: the loading sign until the video is ready, the time played, the whole time and the progress
 * bar (moving the bar moves the video), and the pause sign while paused. The listener is told when
 * the video has played to its end, or could not be opened. The picture goes to the surface once
 * the surface exists; the video is opened without waiting for it.
 */
public class VideoPlayerController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {

    private static final int PROGRESS_INTERVAL = 1000;

    public MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private SeekBar seekBar;
    private TextView playTimeText;
    private TextView totalTimeText;
    private LinearLayout loadingLayout;
    private ImageView pauseImage;
    private PlayCompletionListener completionListener;
    private boolean prepared;
    private final Handler handler = new Handler();

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            showProgress();
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public VideoPlayerController(MediaPlayer mediaPlayer, SurfaceView surfaceView, SeekBar seekBar, TextView playTimeText,
                                 TextView totalTimeText, LinearLayout loadingLayout, ImageView pauseImage,
                                 PlayCompletionListener completionListener) {
        this.mediaPlayer = mediaPlayer;
        this.seekBar = seekBar;
        this.playTimeText = playTimeText;
        this.totalTimeText = totalTimeText;
        this.loadingLayout = loadingLayout;
        this.pauseImage = pauseImage;
        this.completionListener = completionListener;
        surfaceView.getHolder().addCallback(this);
        seekBar.setOnSeekBarChangeListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    /** Opens the address and plays it as soon as it is ready. */
    public void playUrl(String url) {
        prepared = false;
        handler.removeCallbacks(progressTask);
        loadingLayout.setVisibility(View.VISIBLE);
        pauseImage.setVisibility(View.GONE);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            loadingLayout.setVisibility(View.GONE);
            completionListener.onPlayComplete();
        }
    }

    /** Plays on from where the video stands (from its start once it has ended). */
    public void play() {
        if (prepared) {
            mediaPlayer.start();
            pauseImage.setVisibility(View.GONE);
            handler.post(progressTask);
        }
    }

    /** Pauses a playing video, or plays a paused one on. */
    public void pause() {
        if (!prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pauseImage.setVisibility(View.VISIBLE);
            showProgress();
        } else {
            play();
        }
    }

    /** Stops the video; a player already released is left as it is. */
    public void stop() {
        handler.removeCallbacks(progressTask);
        if (prepared) {
            prepared = false;
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void showProgress() {
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        playTimeText.setText(TimeUtils.formatDuration(position));
        totalTimeText.setText(TimeUtils.formatDuration(duration));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        loadingLayout.setVisibility(View.GONE);
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        if (prepared) {
            showProgress();
        }
        completionListener.onPlayComplete();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && prepared) {
            mediaPlayer.seekTo(progress);
            playTimeText.setText(TimeUtils.formatDuration(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
