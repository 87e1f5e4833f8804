/*
 * Immutable return code, message and data string; SendCodeTask builds one on retCode 200, copying
 * retMsg and data from the response.
 */
package com.obrilor.sdk.internal.http.response;

import java.io.Serializable;

/**
 * 登陆响应数据
 *
 */
public class LoginResponse implements Serializable {

    private static final long serialVersionUID = -4928454032370264308L;

    private int retCode;

    private String retMsg;

    /**
     * Kept as raw text: SendCodeTask reads the data key with getString, so a JSON object there
     * arrives serialized rather than parsed.
     */
    private String data;

    public LoginResponse(int retCode, String retMsg, String data) {
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.data = data;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "LoginResponse: [retCode=" + retCode + ", retMsg=" + retMsg + ", data=" + data + "]";
    }

}
