package com.chinanetcenter.wspay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the WangSu (WsPay) account and billing SDK, which is not served. There is no WangSu
 * account service on this device, so sign-in and payment answer failure; nothing is ever paid.
 */
public class WsPaySdk {

    private static WsPaySdk instance;

    public static synchronized WsPaySdk getInstance() {
        if (instance == null) {
            instance = new WsPaySdk();
        }
        return instance;
    }

    public void init(Context context, int env, String appKey) {
    }

    public void login(Activity activity, int type, final WsAccountInfoCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(-1, "WangSu account service not available");
            }
        });
    }

    public void pay(Activity activity, WsPayOrder order, final WsPayOrderCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(-1, "WangSu pay service not available");
            }
        });
    }
}
