/*
 * Drives the international class home: loadConfigs fetches the head menu, and selectConfig fetches
 * the classes of one subject. loadClasses starts the first subject's classes alongside the
 * promotion video, and loadVipClasses fetches the pop-up ad first, then calls loadClasses from the
 * main thread. Every ApiClient call runs on its own thread and posts to the main looper, so the
 * classes and the video from loadClasses arrive independently and in either order. skinConfigs is
 * the only state the answers change.
 */
package com.priritro.appstore.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.priritro.app.manager.SessionStore;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.pojo.InternationalClassEntity;
import com.priritro.appstore.pojo.InternationalVideoEntity;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.api.ApiConstants;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The international class home's server work: its head menu (kept a second time, untouched, as the
 * default skin's buttons in skinConfigs), the classes of a subject by their kind, and the home's
 * promotion video with its mini-programs. Each call runs on a worker thread; the answers reach the
 * home on the main thread, through handler.
 */
public class InternationalClassPresenter {

    public interface PresenterCallback {
        void onConfigsLoaded(List<Config> configs);

        void playVideo(String url);

        void handleAdJson(String json);

        void onClassesLoaded(List<InternationalClassEntity> classes);

        void onVideoEntityLoaded(InternationalVideoEntity videoEntity);
    }

    /**
     * Public and bound to the main looper; every answer in this class is delivered through it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read once at construction, so a later SharedPrefs change does not reach the requests.
     */
    public String apkType;
    public String channelType;
    /**
     * Starts empty and is replaced only by a non-empty head-menu answer, so a failed or empty
     * answer keeps the previous buttons.
     */
    public List<Config> skinConfigs = new ArrayList<Config>();
    private Activity activity;
    private PresenterCallback callback;

    public InternationalClassPresenter(Activity activity, PresenterCallback callback) {
        this.activity = activity;
        this.callback = callback;
        apkType = (String) SharedPrefs.get(activity, "apk_type", "");
        channelType = (String) SharedPrefs.get(activity, "channel_type", "");
    }

    private String session() {
        return new SessionStore(activity).getAuthority();
    }

    /** The head menu; the home hears of it only when it has buttons. */
    public void loadConfigs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.getConfigs(ApiConstants.GJB_HEAD_MENU, apkType, channelType, "", "",
                        Integer.parseInt(DeviceUtils.getVersionCode(activity)), session());
                final List<Config> list = JsonLists.of(json, null, Config.class);
                // The same answer is parsed a second time so skinConfigs is its own list rather
                // than the one handed to the home.
                final List<Config> defaults = JsonLists.of(json, null, Config.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list changes neither skinConfigs nor the home.
                        if (callback != null && !list.isEmpty()) {
                            skinConfigs = defaults;
                            callback.onConfigsLoaded(list);
                        }
                    }
                });
            }
        }).start();
    }

    /** The first subject's classes, and the promotion video with its mini-programs. */
    public void loadClasses() {
        // Starts the classes on a separate thread before the video thread, with no wait between
        // them.
        selectConfig(ApiConstants.GJB_YY_KEY);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.getHomeVideo(ApiConstants.V1_OTT_GJB_VIDEO, apkType, channelType, session());
                String url = null;
                InternationalVideoEntity entity = null;
                try {
                    // optString gives an empty string when video_url is absent, so no video is
                    // played; an answer that fails to parse leaves both url and entity null.
                    url = new JSONObject(json).optString("video_url");
                    entity = JsonUtil.fromJson(json, InternationalVideoEntity.class);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                final String videoUrl = url;
                final InternationalVideoEntity videoEntity = entity;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The entity and the url are delivered on their own, with the entity
                        // first. A record without video_url still reaches onVideoEntityLoaded
                        // before any playVideo call.
                        if (callback != null && videoEntity != null) {
                            callback.onVideoEntityLoaded(videoEntity);
                        }
                        if (callback != null && !TextUtils.isEmpty(videoUrl)) {
                            callback.playVideo(videoUrl);
                        }
                    }
                });
            }
        }).start();
    }

    /** The pop-up ad that offers a package (the raw answer), then the classes as loadClasses. */
    public void loadVipClasses() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String json = ApiClient.getOttAdApk(channelType, apkType, session());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.handleAdJson(json);
                        }
                        // Runs on the main thread after the ad has been handed over, and starts
                        // even when the callback is null.
                        loadClasses();
                    }
                });
            }
        }).start();
    }

    /** The classes of a subject (a head menu entry), by their kind. */
    public void selectConfig(final String entityId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.getKindCourses(entityId, session());
                // Delivered even when empty, unlike the head menu.
                final List<InternationalClassEntity> classes = JsonLists.of(json, null, InternationalClassEntity.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onClassesLoaded(classes);
                        }
                    }
                });
            }
        }).start();
    }
}
