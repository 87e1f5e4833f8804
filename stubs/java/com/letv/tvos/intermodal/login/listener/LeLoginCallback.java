package com.letv.tvos.intermodal.login.listener;

import com.letv.tvos.intermodal.login.model.UserInfo;

/**
 * Stand-in for the LeTV intermodal SDK's sign-in callback (the SDK is not served).
 */
public interface LeLoginCallback {

    void onLeLoginSuccess(UserInfo userInfo);

    void onLeLoginFailure(int code, String message);
}
