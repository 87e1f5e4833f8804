package com.obrilor.sdk.account;

/**
 * An account the SDK keeps on this device: the device (MAC) account or a named (phone) account.
 */
public class AccountInfo {

    private final int type;
    private final String accountName;

    /** type 0 = device (MAC) account, whose name is null; 1 = named account. */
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
