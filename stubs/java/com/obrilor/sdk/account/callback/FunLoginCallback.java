package com.obrilor.sdk.account.callback;

/**
 * Stand-in for the Fun (obrilor) SDK's set-up callback (the SDK's facade is not in the repo).
 */
public interface FunLoginCallback {

    void onSuccess(String result);

    void onFailure(int errorCode, String message);
}
