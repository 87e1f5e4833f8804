package com.letv.tvos.intermodal.pay.listener;

/**
 * Stand-in for the LeTV intermodal SDK's payment listener of the static form (pay; the SDK is not
 * served).
 */
public interface LePayListener {

    void onLePaySuccess();

    void onLePayFailure(int code, String message);
}
