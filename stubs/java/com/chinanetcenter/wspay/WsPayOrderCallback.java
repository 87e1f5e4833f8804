package com.chinanetcenter.wspay;

/**
 * Stand-in for the WangSu (WsPay) SDK's payment callback (the SDK is not served).
 */
public interface WsPayOrderCallback {

    void onSuccess(String orderCode);

    void onFail(int code, String message);
}
