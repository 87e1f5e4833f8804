/*
 * Payment callback for a status, an error with code and message, or a cancelled order id.
 */
package com.obrilor.sdk.callback;

public interface ObrilorOrderRequest {
    static final int CODE_OK = 0;

    public void onPayStatus(int status);

    public void onPayError(int code, String msg);

    public void onPayCancel(String orderId);
}
