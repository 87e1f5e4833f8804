package com.priritro.app.utils;

import android.content.Context;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

/**
 * The remote's media keys for a player screen: Play and Stop reach the listener as onPlayEvent and
 * onEndEvent. It holds an active media session (the way Android hands media keys to an app) until
 * release.
 */
public class RemoteKeyHelper {

    public interface OnKeyEventListener {

        void onPlayEvent();

        void onEndEvent();
    }

    private final MediaSession mediaSession;
    private OnKeyEventListener onKeyEventListener;

    public RemoteKeyHelper(Context context) {
        mediaSession = new MediaSession(context, "RemoteKeyHelper");
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                if (onKeyEventListener != null) {
                    onKeyEventListener.onPlayEvent();
                }
            }

            @Override
            public void onStop() {
                if (onKeyEventListener != null) {
                    onKeyEventListener.onEndEvent();
                }
            }
        });
        mediaSession.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_STOP)
                .build());
        mediaSession.setActive(true);
    }

    public void setOnKeyEventListener(OnKeyEventListener listener) {
        onKeyEventListener = listener;
    }

    public void release() {
        mediaSession.release();
    }
}
