package com.obrilor.sdk.callback;

import com.obrilor.sdk.core.FunLoginListener;

public interface FunLoginCallback2 {
	public int CODE_OK = 0;

	public void setCallback(FunLoginListener listener);

	public void onStatus(int status);

	public void onError(int code, String msg);
}
