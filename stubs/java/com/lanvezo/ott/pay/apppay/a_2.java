package com.lanvezo.ott.pay.apppay;

import android.content.Context;

import com.lanvezo.ott.pay.apppay.core.d;

/**
 * Stand-in for the BesTV app-pay SDK's entry (not served; the app uses it under this name). There
 * is no BesTV pay service on this device: starting a payment gives no handle (null), so the screens
 * start no payment and no poll.
 */
public class a_2 {

    /** Listener the payment screens implement. */
    public interface a {
        void bs(String message);

        void ej();

        void ek();
    }

    /** Manager for the context. */
    public static a_2 aq(Context context) {
        return new a_2();
    }

    /** Start a payment (price in fen); returns the payment handle, or null when none was started. */
    public d a(String orderCode, String priceFen, String productName, String extra, a listener) {
        return null;
    }
}
