package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Stand-in for the IjkVideoView of ijkplayer's example app (never published as a library): a
 * video view playing through an IjkMediaPlayer, that is through android.media.MediaPlayer. The
 * player is opened as soon as a video is set, without waiting for the surface, so sound plays even
 * when no surface comes (Robolectric makes none); the picture goes to the surface once it exists.
 * start before the player is prepared plays it when it is. An error reaches the OnErrorListener
 * and ends the playback there (no completion follows); the example's own error dialog is not
 * shown, the screens show their own. Background play is off, as in the example's settings.
 */
public class IjkVideoView extends FrameLayout {

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri uri;
    private IjkMediaPlayer player;
    private SurfaceHolder surfaceHolder;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void start() {
        if (isInPlaybackState()) {
            player.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && player.isPlaying()) {
            player.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /** Opens the last video set again, from its start; it plays if start was the last request. */
    public void resume() {
        openVideo();
    }

    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    /** The time played, in ms (0 until the video is ready). */
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) player.getCurrentPosition() : 0;
    }

    /** The whole time, in ms (-1 until the video is ready). */
    public int getDuration() {
        return isInPlaybackState() ? (int) player.getDuration() : -1;
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    public void release(boolean clearTargetState) {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    /** Background play is never enabled, so the player is not handed to a background service. */
    public void enterBackground() {
    }

    public void stopBackgroundPlay() {
    }

    private boolean isInPlaybackState() {
        return player != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        release(false);
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                currentState = STATE_PREPARED;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                currentState = STATE_PLAYBACK_COMPLETED;
                targetState = STATE_PLAYBACK_COMPLETED;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                currentState = STATE_ERROR;
                targetState = STATE_ERROR;
                if (onErrorListener != null) {
                    onErrorListener.onError(mp, what, extra);
                }
                return true;
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
            }
        });
        try {
            player.setDataSource(getContext(), uri);
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException e) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }
}
