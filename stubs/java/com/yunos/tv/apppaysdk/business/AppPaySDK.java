package com.yunos.tv.apppaysdk.business;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.yunos.tv.apppaysdk.business.listener.CancelMonthlyOrderCallBack;
import com.yunos.tv.apppaysdk.business.listener.CreateOrderCallBack;
import com.yunos.tv.apppaysdk.business.parameters.CancelMonthlyOrderParams;
import com.yunos.tv.apppaysdk.business.parameters.CreateOrderParams;

/**
 * Stand-in for the YunOS (Alipay TV) app-pay SDK, which is not served. There is no YunOS payment
 * service on this device: init answers false, and ordering or cancelling a monthly order answers a
 * request failure. Nothing is ever paid.
 */
public class AppPaySDK {

    private static AppPaySDK instance;

    public static boolean init(Application application, String appKey, String appSecret) {
        return false;
    }

    public static synchronized AppPaySDK getInstance() {
        if (instance == null) {
            instance = new AppPaySDK();
        }
        return instance;
    }

    public void createOrder(CreateOrderParams params, final CreateOrderCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.requestFailure("YunOS pay service not available",
                        new IllegalStateException("YunOS pay service not available"));
            }
        });
    }

    public void cancelMonthlyOrder(CancelMonthlyOrderParams params, final CancelMonthlyOrderCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.requestFailure("YunOS pay service not available",
                        new IllegalStateException("YunOS pay service not available"));
            }
        });
    }
}
