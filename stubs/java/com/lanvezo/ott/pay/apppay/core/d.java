package com.lanvezo.ott.pay.apppay.core;

/**
 * Stand-in for the BesTV app-pay SDK's payment handle (not served; the app uses it under this
 * name). The stand-in entry never hands one out.
 */
public class d {

    /** Confirm a payment the app's server reported as paid. */
    public void h(String tradeNo, String orderCode, String payType) {
    }
}
