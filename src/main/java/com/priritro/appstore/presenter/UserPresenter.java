/*
 * Fetches the user, then the price packages and then, on the first load only, the recommended
 * configs, one after another on a single worker thread. Each result is posted to the main thread
 * as soon as it is parsed, so the view sees them in that order. apkType and channelType are read
 * from the preferences once in the constructor, which also starts the first load. Every post goes
 * through post, which checks the view when it runs, so destroy both clears queued posts and
 * silences those the worker sends afterwards.
 */
package com.priritro.appstore.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.priritro.app.manager.SessionStore;
import com.priritro.appstore.manager.prefs.SharedPrefs;
import com.priritro.appstore.pojo.Config;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.pojo.SetPriceResVo;
import com.priritro.payment.pojo.User;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.sdk.api.ApiClient;

import java.util.List;

import net.tsz.afinal.JsonUtil;


/**
 * The English user centre's server work: the user (by the channel's user dictionary when there is
 * one), the packages on sale and, once, the row of QR codes under them: all of it as the screen
 * opens, and again on loadData. Each answer reaches the screen on the main thread until the
 * presenter is destroyed.
 */
public class UserPresenter {

    public interface UserView {
        void showUserInfo(User user);

        void showSetPrices(SetPriceResVo setPriceResVo);

        void showRecommendList(List<Config> configs);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private UserView view;
    private String apkType;
    private String channelType;
    private boolean recommendLoaded;

    public UserPresenter(Activity activity, UserView view) {
        this.activity = activity;
        this.view = view;
        apkType = (String) SharedPrefs.get(activity, "apk_type", "");
        channelType = (String) SharedPrefs.get(activity, "channel_type", "");
        loadData();
    }

    private String session() {
        return new SessionStore(activity).getAuthority();
    }

    public void loadData() {
        // Read and set on the calling thread before the worker starts, so only the first call, the
        // one from the constructor, fetches the recommend list; later calls skip it even if that
        // first fetch failed.
        final boolean withRecommend = !recommendLoaded;
        recommendLoaded = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int versionCode = Integer.parseInt(DeviceUtils.getVersionCode(activity));
                String dicname = (String) SharedPrefs.get(activity, "dicname", "");
                // With a dicname stored in the preferences the user is looked up through it, with
                // the device id and device code; otherwise by apk and channel type alone.
                String userJson = TextUtils.isEmpty(dicname)
                        ? ApiClient.getUserInfo(apkType, channelType, session())
                        : ApiClient.getUserInfoByDicName(dicname, apkType, channelType, PaymentUtil.getDeviceId(activity),
                        DeviceUtils.getDeviceCode(activity), session());
                final User user = TextUtils.isEmpty(userJson) ? null : JsonUtil.fromJson(userJson, User.class);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A user without a uCode counts as no user, and nothing is shown.
                        if (user != null && user.getuCode() != null) {
                            view.showUserInfo(user);
                        }
                    }
                });

                String priceJson = PaymentApi.getSetPriceList(apkType, channelType, null, "", versionCode);
                final SetPriceResVo prices = TextUtils.isEmpty(priceJson) ? null : JsonUtil.fromJson(priceJson, SetPriceResVo.class);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (prices != null && prices.getResult() != null) {
                            view.showSetPrices(prices);
                        }
                    }
                });

                if (withRecommend) {
                    String json = ApiClient.getConfigList("V2_OTT_QUIT", apkType, "phone_qr", "1", "100", versionCode, session());
                    // The configs sit in the answer object's "result" array; a bad answer still
                    // posts an empty list, so showRecommendList is called even when the fetch
                    // fails.
                    final List<Config> configs = JsonLists.of(json, "result", Config.class);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            view.showRecommendList(configs);
                        }
                    });
                }
            }
        }).start();
    }

    /** Runs on the main thread while the screen is there. */
    private void post(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the message runs, not when it is posted: a worker still running
                // after destroy can post into the handler, and this check drops that message.
                if (view != null) {
                    runnable.run();
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        view = null;
    }
}
