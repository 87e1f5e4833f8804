package com.lenovo.stv.payment.lepay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Lenovo TV payment SDK, which is not served. There is no Lenovo ID or pay
 * service on this device: nobody is signed in, signing in does nothing, and a payment answers
 * failure to the registered callback. Nothing is ever paid.
 */
public class LenovoPayment {

    /** Payment result. */
    public interface PayCallBack {
        void onPaySuccess(String message);

        void onPayFail(int code, String message);
    }

    private static LenovoPayment instance;

    private PayCallBack payCallBack;

    public static synchronized LenovoPayment getInstance() {
        if (instance == null) {
            instance = new LenovoPayment();
        }
        return instance;
    }

    public void init(Context context) {
    }

    public boolean isLenovoIdLogin() {
        return false;
    }

    public void loginLenovoId() {
    }

    /** Pay (price in yuan, "0.00"). */
    public void pay(String orderCode, String productName, String price, String description,
                    String notifyUrl, String packageName) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (payCallBack != null) {
                    payCallBack.onPayFail(-1, "Lenovo pay service not available");
                }
            }
        });
    }

    public void registerPayCallBack(PayCallBack callBack) {
        payCallBack = callBack;
    }

    public void unRegisterPayCallBack() {
        payCallBack = null;
    }
}
