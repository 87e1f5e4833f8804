package com.ixvevio.pay;

import android.content.Context;
import android.content.Intent;

import com.ixvevio.pay.ui.PaymentActivity;

/**
 * 沙发支付入口。a() opens the pay screen for the order; its callback hears 0 when a payment
 * starts, 11 when the order is paid, 12 when the screen closes with the order unpaid.
 */
public class b_2 {

    /** Payment result callback: 11 = paid; -1, 1, 2, 12 = failed; 0 = started. */
    public interface a {
        void a(int resultCode, a_2 order);
    }

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        AppConfig.init(appContext);
    }

    /** Pay for the order. */
    public static void a(a_2 order, a callback) {
        PaymentActivity.setPending(order, callback);
        appContext.startActivity(new Intent(appContext, PaymentActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
