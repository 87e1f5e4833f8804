package com.priritro.appstore.utils;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Notes the remote's keys pressed on a screen's tiles, in the log.
 */
public class KeyEventTracker {

    private static final String TAG = "KeyEventTracker";

    public void track(Context context, KeyEvent event, int keyCode) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d(TAG, context.getClass().getSimpleName() + " key " + KeyEvent.keyCodeToString(keyCode));
        }
    }
}
