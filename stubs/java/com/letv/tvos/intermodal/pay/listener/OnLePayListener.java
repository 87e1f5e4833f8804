package com.letv.tvos.intermodal.pay.listener;

/**
 * Stand-in for the LeTV intermodal SDK's payment listener of the instance form (payCp; the SDK is
 * not served).
 */
public interface OnLePayListener {

    void onLePaySuccess();

    void onLePayFailure(int code, String message);
}
