package com.lenovo.leos.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Lenovo ID client of the device's push engine (com.lenovo.leos.pushengine, not
 * on this device): nobody is signed in (no token), and signing in fails.
 */
public class PushHelper {

    public interface LoginCallback {
        void onLoginResult(boolean result, String error);
    }

    public static String getToken(Context context, String host, boolean refresh) {
        return null;
    }

    public static void login(Context context, String host, LoginCallback callback, boolean showUi) {
        fail(callback);
    }

    public static void loginForOrder(Context context, String host, LoginCallback callback, boolean showUi) {
        fail(callback);
    }

    public static String getLoginErrorText() {
        return "联想账号服务不可用";
    }

    private static void fail(final LoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginResult(false, "unavailable");
            }
        });
    }
}
