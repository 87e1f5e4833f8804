package com.priritro.appstore.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.priritro.app.manager.SessionStore;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.sdk.api.ApiClient;
import com.priritro.sdk.api.ApiConstants;

import java.util.List;



/**
 * The kangaroo home's server work: its tabs (the head menu's configs) and, for a user whose package
 * has ended, the channel's pop-up ad first. Each call runs on a worker thread; the answers reach
 * the home on the main thread.
 */
public class ConfigPresenter {

    public interface ConfigView {
        void onConfigsLoaded(List<Config> configs);

        void onAdJsonLoaded(String json);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private ConfigView view;
    private String apkType;
    private String channelType;

    public ConfigPresenter(Activity activity, ConfigView view) {
        this.activity = activity;
        this.view = view;
        apkType = (String) SharedPrefs.get(activity, "apk_type", "");
        channelType = (String) SharedPrefs.get(activity, "channel_type", "");
    }

    private String session() {
        return new SessionStore(activity).getAuthority();
    }

    /** The head menu; the home hears of it only when it has tabs. */
    public void requestConfigs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.getConfigs(ApiConstants.DSMM_HEAD_MENU_KEY, apkType, channelType, "", "",
                        Integer.parseInt(DeviceUtils.getVersionCode(activity)), session());
                final List<Config> list = JsonLists.of(json, null, Config.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null && !list.isEmpty()) {
                            view.onConfigsLoaded(list);
                        }
                    }
                });
            }
        }).start();
    }

    /** The pop-up ad that offers a package (the raw answer), then the head menu. */
    public void requestEndTimeConfigs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String json = ApiClient.getOttAdApk(channelType, apkType, session());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.onAdJsonLoaded(json);
                        }
                    }
                });
                requestConfigs();
            }
        }).start();
    }
}
