package com.lenovo.stv.payment.lepay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lenovo.leos.pay.IPayObserver;
import com.lenovo.leos.payclient.PayHelper;
import com.lenovo.leos.push.PushHelper;

/**
 * Stand-in for the Lenovo TV payment SDK, which is not served. It hands payments to the bundled
 * LeOS pay client (PayHelper), which talks to the device's Lenovo pay service; that service and
 * a Lenovo ID are not on this device: nobody is signed in, signing in fails and shows its error,
 * and a payment answers failure (the client's SCU code) to the registered callback. Nothing is
 * ever paid.
 */
public class LenovoPayment {

    /** Payment result. */
    public interface PayCallBack {
        void onPaySuccess(String message);

        void onPayFail(int code, String message);
    }

    private static LenovoPayment instance;

    private Context context;
    private PayCallBack payCallBack;

    public static synchronized LenovoPayment getInstance() {
        if (instance == null) {
            instance = new LenovoPayment();
        }
        return instance;
    }

    /** Binds the device's pay service through the pay client. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        PayHelper.bindServices(this.context);
    }

    public boolean isLenovoIdLogin() {
        return false;
    }

    /**
     * Signs in with a Lenovo ID through the device's push engine; a failure shows the engine's
     * error, as the pay client's sign-in does.
     */
    public void loginLenovoId() {
        PushHelper.login(context, null, new PushHelper.LoginCallback() {
            @Override
            public void onLoginResult(boolean result, String error) {
                if (!result) {
                    Toast.makeText(context, PushHelper.getLoginErrorText(), Toast.LENGTH_SHORT).show();
                }
            }
        }, true);
    }

    /** Pay (price in yuan, "0.00"); the pay client answers with a result code. */
    public void pay(String orderCode, String productName, String price, String description,
                    String notifyUrl, String packageName) {
        String args = "order_code=" + orderCode + "&product_name=" + productName + "&price=" + price
                + "&description=" + description + "&notify_url=" + notifyUrl + "&package=" + packageName;
        PayHelper.pay(context, args, new IPayObserver.Stub() {
            @Override
            public void payResult(final String result) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (payCallBack != null) {
                            payCallBack.onPayFail(-1, result);
                        }
                    }
                });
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
