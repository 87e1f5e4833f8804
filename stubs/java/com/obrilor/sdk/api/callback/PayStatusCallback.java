package com.obrilor.sdk.api.callback;

/**
 * Stand-in for the Fun (obrilor) SDK's pay status callback (the SDK's facade is not in the repo).
 * notifyStatus means an order was placed; the app then polls its own server for the result.
 */
public interface PayStatusCallback {

    void notifyStatus(String status);

    void reportError(int errorCode, String message);

    void reportCancel(int errorCode);
}
