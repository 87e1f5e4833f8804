package com.obrilor.sdk.account;

/**
 * Stand-in for the Fun (obrilor) SDK's sign-in result (the SDK's facade is not in the repo).
 */
public class FunLoginListener {

    private final String funUserId;
    private final int funUserType;
    private final String gameLoginId;
    private final String gameToken;

    public FunLoginListener(String funUserId, int funUserType, String gameLoginId, String gameToken) {
        this.funUserId = funUserId;
        this.funUserType = funUserType;
        this.gameLoginId = gameLoginId;
        this.gameToken = gameToken;
    }

    public String getFunUserId() {
        return funUserId;
    }

    public int getFunUserType() {
        return funUserType;
    }

    public String getGameLoginId() {
        return gameLoginId;
    }

    public String getGameToken() {
        return gameToken;
    }
}
