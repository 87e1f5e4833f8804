/*
 * Payment result callback: success with an order id, or failure with code and message.
 */
package com.obrilor.sdk.callback;

public interface PayResultCallback {

    public static final int PAY_SUCCESS = 1;
    public static final int PAY_FAILED = 0;

    public void onPaySuccess(String orderId);

    public void onPayFailed(int errCode, String errMsg);
}
