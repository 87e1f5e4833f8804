/*
 * Fetches the teacher configs on a worker thread and hands them to the screen on the main thread.
 * The constructor reads apk_type and channel_type from the preferences once, with "" when unset.
 * loadConfigs sends them with the config key, the app's version code and the session, and parses
 * the answer as a bare JSON array of Config. It then posts the list through the main-thread
 * handler. release drops queued posts and the callback, so a list arriving later is not delivered.
 */
package com.priritro.appstore.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.priritro.app.manager.SessionStore;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.sdk.api.ApiClient;

import java.util.List;



/**
 * The teacher choice's server work: the list of teachers (configs), on a worker thread, handed to
 * the screen on the main thread until release.
 */
public class TeacherSelectionPresenter {

    /** The config list the screen shows. */
    private static final String TEACHER_MENU = "OTT_TEACHER_SELECTION";

    public interface PresenterCallback {
        void onConfigsLoaded(List<Config> configs);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private PresenterCallback callback;
    public String channelType;
    public String apkType;

    public TeacherSelectionPresenter(Activity activity, PresenterCallback callback) {
        this.activity = activity;
        this.callback = callback;
        apkType = (String) SharedPrefs.get(activity, "apk_type", "");
        channelType = (String) SharedPrefs.get(activity, "channel_type", "");
    }

    public void loadConfigs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.getConfigs(TEACHER_MENU, apkType, channelType, null, null,
                        Integer.parseInt(DeviceUtils.getVersionCode(activity)), new SessionStore(activity).getAuthority());
                // A null key reads the answer as a top-level array; a missing or malformed answer
                // gives an empty list, never null.
                final List<Config> configs = JsonLists.of(json, null, Config.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onConfigsLoaded(configs);
                        }
                    }
                });
            }
        }).start();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        callback = null;
    }
}
