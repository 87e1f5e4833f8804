package com.chinanetcenter.wspay;

/**
 * Stand-in for the WangSu (WsPay) SDK's sign-in callback (the SDK is not served).
 */
public interface WsAccountInfoCallback {

    void onSuccess(String account, String token);

    void onFail(int code, String message);
}
