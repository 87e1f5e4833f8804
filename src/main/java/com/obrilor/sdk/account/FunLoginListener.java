package com.obrilor.sdk.account;

/**
 * A sign-in result: the account's name and type and the game login id and password the server
 * gave for it.
 */
public class FunLoginListener {

    private final String funUserName;
    private final int funUserType;
    private final String gameLoginId;
    private final String gamePwd;

    public FunLoginListener(String funUserName, int funUserType, String gameLoginId, String gamePwd) {
        this.funUserName = funUserName;
        this.funUserType = funUserType;
        this.gameLoginId = gameLoginId;
        this.gamePwd = gamePwd;
    }

    /** The account name; null for the device account. */
    public String getFunUserId() {
        return funUserName;
    }

    /** 0 = device account, 1 = named account. */
    public int getFunUserType() {
        return funUserType;
    }

    public String getGameLoginId() {
        return gameLoginId;
    }

    public String getGameToken() {
        return gamePwd;
    }
}
