/*
 * Carries one account string; AccountCheckTask treats it as the name to look up, SendCodeTask as
 * the phone number.
 */
package com.obrilor.sdk.internal.http.request;

/**
 * 账号请求
 */
public class AccountRequest extends BaseRequest {

    private static final long serialVersionUID = -2542170263597319664L;

    private String account;

    public AccountRequest(String account) {
        this.account = account;
    }

    public String getAccountName() {
        return account;
    }

}
