package com.obrilor.sdk.api.callback;

/**
 * What the pay screen tells the app: an order was placed (the app then checks its own server for
 * the result), an error, or the user left.
 */
public interface PayStatusCallback {

    void notifyStatus(String status);

    void reportError(int errorCode, String message);

    void reportCancel(int errorCode);
}
