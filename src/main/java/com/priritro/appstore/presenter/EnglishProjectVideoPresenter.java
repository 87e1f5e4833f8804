/*
 * Loads three things for one topic id: its video courses, its groups and its topic record. Each
 * method runs the ApiClient call and parsing on a new thread, then posts the result to the main
 * looper. There it reaches the view unless detach has cleared it. The three calls are independent,
 * so their answers may come back in any order.
 */
package com.priritro.appstore.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.priritro.app.manager.SessionStore;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.CourseData;
import com.priritro.appstore.pojo.TopicsRes;
import com.priritro.appstore.pojo.Ztgroup;
import com.priritro.sdk.api.ApiClient;

import java.util.List;

import net.tsz.afinal.JsonUtil;


/**
 * The English topic screen's server work: a topic's video courses, its groups and its texts, each
 * on a worker thread and handed to the screen on the main thread until it detaches.
 */
public class EnglishProjectVideoPresenter {

    public interface View {
        void showCourses(List<CourseData.ResultBean> list);

        void showZtGroups(List<Ztgroup> list);

        void showTopicsInfo(TopicsRes res);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private View view;
    private String apkType;
    private String channelType;

    public EnglishProjectVideoPresenter(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        // Read once here; the course call uses neither value, the group call sends apkType and
        // loadTopicInfo sends both.
        apkType = (String) SharedPrefs.get(activity, "apk_type", "");
        channelType = (String) SharedPrefs.get(activity, "channel_type", "");
    }

    /**
     * Reads the authority anew for each call, on the worker thread.
     */
    private String session() {
        return new SessionStore(activity).getAuthority();
    }

    public void loadCourses(final String ztId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.fetchCourses(ztId, "1", "100", "video", session());
                // Passes the result key, since the course answer holds its list under result, as
                // CoursePresenter.loadCourse also reads it.
                final List<CourseData.ResultBean> list = JsonLists.of(json, "result", CourseData.ResultBean.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            // No emptiness check: the view gets whatever list was parsed.
                            view.showCourses(list);
                        }
                    }
                });
            }
        }).start();
    }

    public void loadZtGroups(final String ztId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.getZtGroups(ztId, apkType, session());
                final List<Ztgroup> list = JsonLists.of(json, null, Ztgroup.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.showZtGroups(list);
                        }
                    }
                });
            }
        }).start();
    }

    public void loadTopicInfo(final String ztId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.getTopicInfo(ztId, apkType, channelType, session());
                // An empty answer becomes null without parsing, and a null record never reaches
                // the view.
                final TopicsRes res = TextUtils.isEmpty(json) ? null : JsonUtil.fromJson(json, TopicsRes.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null && res != null) {
                            view.showTopicsInfo(res);
                        }
                    }
                });
            }
        }).start();
    }

    public void detach() {
        // Removes queued posts first; a thread still running posts later, but view is null by then
        // and nothing is shown.
        handler.removeCallbacksAndMessages(null);
        view = null;
    }
}
