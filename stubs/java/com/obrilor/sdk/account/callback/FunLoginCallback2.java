package com.obrilor.sdk.account.callback;

import com.obrilor.sdk.account.FunLoginListener;

/**
 * Stand-in for the Fun (obrilor) SDK's sign-in callback (the SDK's facade is not in the repo).
 */
public interface FunLoginCallback2 {

    void onLoginSuccess(FunLoginListener listener);

    void onLoginFailure(int errorCode, String message);

    void onStateChanged(int state);
}
