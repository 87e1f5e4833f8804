package com.priritro.app.utils;

/**
 * Told by VideoPlayerController when its video has played to the end.
 */
public interface PlayCompletionListener {

    void onPlayComplete();
}
