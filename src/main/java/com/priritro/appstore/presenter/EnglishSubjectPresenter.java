/*
 * Loads a subject picker's configs and its subject record for an entity id. Each method makes its
 * ApiClient call on a new thread and posts the parsed result to the main looper, where the view
 * gets it unless detach has run. The two calls are independent, so their answers can arrive in
 * either order.
 */
package com.priritro.appstore.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.priritro.app.manager.SessionStore;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.EnglishSubjectEntity;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.sdk.api.ApiClient;

import java.util.List;

import net.tsz.afinal.JsonUtil;


/**
 * The English subject picker's server work: a grade's subjects (its configs) and a subject's two
 * picture rows, each on a worker thread and handed to the screen on the main thread until it
 * detaches.
 */
public class EnglishSubjectPresenter {

    public interface View {
        void showConfigs(List<Config> configs);

        void showSubjectData(EnglishSubjectEntity entity);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private View view;
    private String apkType;
    private String channelType;

    public EnglishSubjectPresenter(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        apkType = (String) SharedPrefs.get(activity, "apk_type", "");
        // Both values are read once in the constructor and sent with the config call.
        channelType = (String) SharedPrefs.get(activity, "channel_type", "");
    }

    /**
     * A new SessionStore per call gives each request the authority current when it runs.
     */
    private String session() {
        return new SessionStore(activity).getAuthority();
    }

    public void loadConfigs(final String entityId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The app's version code, read as a string and turned into an int, goes with each
                // config request.
                String json = ApiClient.getConfigs(entityId, apkType, channelType, "", "",
                        Integer.parseInt(DeviceUtils.getVersionCode(activity)), session());
                final List<Config> list = JsonLists.of(json, null, Config.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is passed on without an emptiness check.
                        if (view != null) {
                            view.showConfigs(list);
                        }
                    }
                });
            }
        }).start();
    }

    /** The subject's rows; a failed call gives null. */
    public void loadSubjectData(final String entityId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.getEnglishSubject(entityId, session());
                // Empty answers skip parsing; the resulting null is still posted, so
                // showSubjectData must accept null.
                final EnglishSubjectEntity entity = TextUtils.isEmpty(json) ? null
                        : JsonUtil.fromJson(json, EnglishSubjectEntity.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.showSubjectData(entity);
                        }
                    }
                });
            }
        }).start();
    }

    public void detach() {
        // Clears queued posts, then the view; answers from threads still running are then skipped
        // by the null check.
        handler.removeCallbacksAndMessages(null);
        view = null;
    }
}
