/*
 * Serializable login parameters whose constructor sorts its arguments into fields according to the
 * login type.
 */
package com.obrilor.sdk.internal.http.request;

import java.io.Serializable;

/**
 *  登陆请求
 */
public class LoginRequest implements Serializable {

    public static final int TYPE_ANONYMOUS = 1;
    public static final int TYPE_TOKEN = 2;
    public static final int TYPE_PASSWORD = 3;

    private static final long serialVersionUID = 4974603418770865148L;

    int type;

    String userName;

    String password;

    String token;

    /**
     * With TYPE_TOKEN the third argument is stored as the token, with TYPE_PASSWORD as the
     * password; TYPE_ANONYMOUS or any other type leaves userName, password and token null.
     */
    public LoginRequest(int type, String account, String password, String token) {
        this.type = type;
        if (type == TYPE_TOKEN) {
            userName = account;
            this.token = password;
        } else if (type == TYPE_PASSWORD) {
            userName = account;
            this.password = password;
        }
    }

    public int getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

}
