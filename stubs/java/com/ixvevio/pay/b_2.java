package com.ixvevio.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ShaFa pay SDK's entry (not served; the app uses it under this name). There is no
 * ShaFa cashier on this device: every payment answers 12 (failed), never 11 (paid).
 */
public class b_2 {

    /** Payment result callback: 11 = paid; -1, 1, 2, 12 = failed. */
    public interface a {
        void a(int resultCode, a_2 order);
    }

    public static void init(Context context) {
    }

    /** Pay for the order. */
    public static void a(final a_2 order, final a callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(12, order);
            }
        });
    }
}
