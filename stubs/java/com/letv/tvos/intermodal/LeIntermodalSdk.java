/*
 * Both init methods, setDebug and onActivityResult do nothing; each sign-in or payment call posts
 * a failure with code -1 to its callback on the main looper rather than calling it directly.
 */
package com.letv.tvos.intermodal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.letv.tvos.intermodal.login.listener.LeLoginCallback;
import com.letv.tvos.intermodal.pay.listener.LePayListener;
import com.letv.tvos.intermodal.pay.listener.OnLePayListener;

/**
 * Stand-in for the LeTV intermodal (account and billing) SDK, which is not served. There is no
 * LeTV system service here, so setting up does nothing, and sign-in and payment answer failure.
 * Nothing is ever paid.
 */
public class LeIntermodalSdk {

    private static LeIntermodalSdk instance;

    public static synchronized LeIntermodalSdk getInstance() {
        if (instance == null) {
            instance = new LeIntermodalSdk();
        }
        return instance;
    }

    public static void setDebug(boolean debug) {
    }

    public static void init(Context context, String appId, String appKey, String appSecret) {
    }

    public void init(Activity activity, String appId, String appKey) {
    }

    public void login(Activity activity, LeLoginCallback callback) {
        login(callback);
    }

    public static void login(final LeLoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLeLoginFailure(-1, "LeTV account service not available");
            }
        });
    }

    public void payCp(Activity activity, String productId, String productName, String price,
                      String orderCode, String extra, final OnLePayListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLePayFailure(-1, "LeTV pay service not available");
            }
        });
    }

    public static void pay(String productId, String productName, String price, String orderCode,
                           String extra, final LePayListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLePayFailure(-1, "LeTV pay service not available");
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
