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
 * The word drill's server work: a word list's questions (word and sentence, with their audio) and
 * the right to play a paid one. Each call runs on a worker thread; the answer reaches the screen on
 * the main thread until it is released.
 */
public class EnglishVideoPresenter {

    public interface Callback {
        void onEnglishVideoLoaded(EnglishVideo englishVideo);

        void onPlayCheckResult(String result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private Callback callback;
    private String apkType;
    private String channelType;

    public EnglishVideoPresenter(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        apkType = (String) SharedPrefs.get(activity, "apk_type", "");
        channelType = (String) SharedPrefs.get(activity, "channel_type", "");
    }

    private String session() {
        return new SessionStore(activity).getAuthority();
    }

    /** The list's questions; an answer without questions (a failed call, a lost session) shows nothing. */
    public void loadEnglishVideo(final String listId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.getWordQuestions(listId, session());
                final EnglishVideo englishVideo = TextUtils.isEmpty(json) ? null : JsonUtil.fromJson(json, EnglishVideo.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null && englishVideo != null && englishVideo.getMeTestQuestions() != null) {
                            callback.onEnglishVideoLoaded(englishVideo);
                        }
                    }
                });
            }
        }).start();
    }

    /** The play right, as the server answers it ({"result":"true"|"false"} or {"unlogined":...}). */
    public void checkPlayable(final String gradeId, final String payCourseId, final String zt_type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dicname = (String) SharedPrefs.get(activity, "dicname", "");
                final String result = TextUtils.isEmpty(dicname)
                        ? ApiClient.checkVideoAuth(gradeId, apkType, payCourseId, zt_type, session())
                        : ApiClient.checkDeviceVideoAuth(gradeId, channelType, apkType, PaymentUtil.getDeviceId(activity),
                        DeviceUtils.getDeviceName(activity), payCourseId, zt_type, session());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPlayCheckResult(result);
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
