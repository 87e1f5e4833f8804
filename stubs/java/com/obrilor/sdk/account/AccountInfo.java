package com.obrilor.sdk.account;

/**
 * Stand-in for the Fun (obrilor) SDK's stored account (the SDK's facade is not in the repo).
 */
public class AccountInfo {

    private final int type;
    private final String accountName;

    /** type 0 = device (MAC) account, 1 = named account. */
    public AccountInfo(int type, String accountName) {
        this.type = type;
        this.accountName = accountName;
    }

    public int getType() {
        return type;
    }

    public String getAccountName() {
        return accountName;
    }
}
