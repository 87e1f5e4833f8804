/*
 * Loads a course's word data and asks the server whether the user may play a paid item. Each
 * method runs its ApiClient call on a new thread and posts the result to the main looper. There
 * the callback receives it unless release has cleared it. Unlike the other presenters here,
 * SharedPrefs values are read inside checkPlayable at each call, not once in the constructor.
 */
package com.priritro.appstore.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.priritro.app.manager.SessionStore;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.EnglishVideo;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;

import net.tsz.afinal.JsonUtil;

/**
 * The English word screens' server work: a course's words and sentences, and whether the user may
 * play a paid one; each on a worker thread, handed to the screen on the main thread until release.
 */
public class EnglishVideoPresenter {

    public interface Callback {
        void onEnglishVideoLoaded(EnglishVideo englishVideo);

        /** The permission answer as it came: {"result":"true"|"false"} or {"unlogined":...}. */
        void onPlayCheckResult(String result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private Callback callback;

    public EnglishVideoPresenter(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * A fresh SessionStore per call, so the authority is read when the request runs.
     */
    private String session() {
        return new SessionStore(activity).getAuthority();
    }

    public void loadEnglishVideo(final String listId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.getEnglishVideo(listId, session());
                // An empty answer skips parsing and becomes null.
                final EnglishVideo video = TextUtils.isEmpty(json) ? null : JsonUtil.fromJson(json, EnglishVideo.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Three checks: a live callback, a parsed video and non-null test
                        // questions; if any fails, the screen hears nothing.
                        if (callback != null && video != null && video.getMeTestQuestions() != null) {
                            callback.onEnglishVideoLoaded(video);
                        }
                    }
                });
            }
        }).start();
    }

    /** The device's form of the permission call when a user dictionary ("dicname") is set. */
    public void checkPlayable(final String gradeId, final String payCourseId, final String zt_type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String apkType = (String) SharedPrefs.get(activity, "apk_type", "");
                final String json;
                // A non-empty dicname picks the device form, which adds channel type, device id
                // and device name; both forms send payCourseId and zt_type.
                if (!TextUtils.isEmpty((String) SharedPrefs.get(activity, "dicname", ""))) {
                    json = ApiClient.checkDeviceVideoAuth(gradeId, (String) SharedPrefs.get(activity, "channel_type", ""),
                            apkType, PaymentUtil.getDeviceId(activity), DeviceUtils.getDeviceName(activity), payCourseId,
                            zt_type, session());
                } else {
                    json = ApiClient.checkVideoAuth(gradeId, apkType, payCourseId, zt_type, session());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // No empty check here, unlike loadEnglishVideo; the screen gets the answer
                        // even when it is empty.
                        if (callback != null) {
                            callback.onPlayCheckResult(json);
                        }
                    }
                });
            }
        }).start();
    }

    public void release() {
        // Drops queued posts and the callback; a thread finishing later still posts, but its null
        // check then skips it.
        handler.removeCallbacksAndMessages(null);
        callback = null;
    }
}
