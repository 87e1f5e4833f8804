/*
 * Callback that a payment flow uses to signal its start and its final result.
 */
package com.lanvezo.ott.pay.apppay.core;

public interface PayCallback {

    void start();

    void onPayResult(String errCode, String errMessage, String extra);
}
