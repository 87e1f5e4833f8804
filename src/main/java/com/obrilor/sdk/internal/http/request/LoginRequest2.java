/*
 * Serializable holder of an account name, password and code, read by PhoneTransferTask when it
 * builds the transfer request.
 */
package com.obrilor.sdk.internal.http.request;

/**
 * 登陆请求
 *
 */
public class LoginRequest2 extends BaseRequest {

    private static final long serialVersionUID = 1792549158936048991L;

    private String accountName;

    /**
     * PhoneTransferTask calls getBytes on this value, so it must not be null there.
     */
    private String password;

    private String code;

    public LoginRequest2(String accountName, String password, String code) {
        this.accountName = accountName;
        this.password = password;
        this.code = code;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getPassword() {
        return password;
    }

    public String getCode() {
        return code;
    }

}
