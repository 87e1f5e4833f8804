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
 * The English-words home's server work: its menu (six grades and the user centre) and, for a user
 * whose package has ended, the channel's pop-up ad first. Each call runs on a worker thread; the
 * answer reaches the home on the main thread until it is released.
 */
public class EnglishWordPresenter {

    public interface HomeView {
        void showConfigList(List<Config> list);

        void showAdPopup(String json);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private HomeView view;
    private String apkType;
    private String channelType;

    public EnglishWordPresenter(Activity activity, HomeView view) {
        this.activity = activity;
        this.view = view;
        apkType = (String) SharedPrefs.get(activity, "apk_type", "");
        channelType = (String) SharedPrefs.get(activity, "channel_type", "");
    }

    private String session() {
        return new SessionStore(activity).getAuthority();
    }

    /** The home's menu; an answer that is not a list gives an empty one. */
    public void loadHomeConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = ApiClient.getConfigs(ApiConstants.TBDC_INDEX_MENU, apkType, channelType, "", "",
                        Integer.parseInt(DeviceUtils.getVersionCode(activity)), session());
                final List<Config> list = JsonLists.of(json, null, Config.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.showConfigList(list);
                        }
                    }
                });
            }
        }).start();
    }

    /** The pop-up ad that offers a package (the raw answer), then the home's menu. */
    public void loadPayConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String json = ApiClient.getOttAdApk(channelType, apkType, session());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.showAdPopup(json);
                        }
                    }
                });
                loadHomeConfig();
            }
        }).start();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        view = null;
    }
}
