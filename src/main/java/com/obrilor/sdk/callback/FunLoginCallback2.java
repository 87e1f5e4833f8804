/*
 * Login callback with three events: success carrying a FunLoginListener, a status change, and
 * failure with code and message.
 */
package com.obrilor.sdk.callback;

import com.obrilor.sdk.account.FunLoginListener;

public interface FunLoginCallback2 {
	public int CODE_OK = 0;

	public void onLoginSuccess(FunLoginListener listener);

	public void onStateChanged(int status);

	public void onLoginFailure(int code, String msg);
}
