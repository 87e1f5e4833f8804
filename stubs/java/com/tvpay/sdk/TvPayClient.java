package com.tvpay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the CooCaa TV pay SDK's client, which is not served. There is no CooCaa pay service
 * on this device: every payment answers code 1 (failed), never 0 (paid).
 */
public class TvPayClient {

    /** Payment result: errorCode 0 = paid, anything else = failed. */
    public interface PayCallback {
        void onPayResult(int errorCode, String errorMsg, String sellerOrderCode, String coocaaOrderCode,
                         double sellerOrderPrice, String coocaaAppcode, String coocaaTradeCode);
    }

    public TvPayClient(Activity activity) {
    }

    public void pay(TvPayOrder order, final PayCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(1, "CooCaa pay service not available", null, null, 0, null, null);
            }
        });
    }
}
