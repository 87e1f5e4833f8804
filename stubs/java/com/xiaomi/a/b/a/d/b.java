package com.xiaomi.a.b.a.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the XiaoMi TV pay SDK's manager (not served; the app uses it under this name). This
 * device has no XiaoMi pay service, so it answers "not supported" and a payment answers an error.
 * Nothing is ever paid.
 */
public class b {

    /** Manager for the context. */
    public static b hP(Context context) {
        return new b();
    }

    /** Is payment supported on this device? */
    public boolean Vx() {
        return false;
    }

    /** Debug switch. */
    public void bP(boolean debug) {
    }

    /** Pay (price in fen). */
    public void b(Long appId, String orderCode, String productName, Long priceFen, String title,
                  String extra, final a callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(-1, "XiaoMi pay service not available");
            }
        });
    }
}
