/*
 * Result of a phone transfer, carrying the account name, user type, game login id and game
 * password that PhoneTransferTask reads from the server's data object.
 */
package com.obrilor.sdk.internal.http.response;

import java.io.Serializable;

/**
 * 通用响应数据
 *
 */
public class Common2Response implements Serializable {

    private static final long serialVersionUID = 123625237497368253L;

    // 账号
    private String funUserName;

    // 用户类别
    private int funUserType;

    /**
     * Copied from the gameLoginId key of the decoded response data.
     */
    private String gameLoginId;
    // 游戏密码
    private String gamePwd;

    /**
     * PhoneTransferTask always passes 1 as funUserType, and passes null as funUserName when the
     * request's account name was empty.
     */
    public Common2Response(String funUserName, int funUserType, String gameLoginId, String gamePwd) {
        this.funUserName = funUserName;
        this.funUserType = funUserType;
        this.gameLoginId = gameLoginId;
        this.gamePwd = gamePwd;
    }

    public String getFunUserName() {
        return funUserName;
    }

    public int getFunUserType() {
        return funUserType;
    }

    public String getGameLoginId() {
        return gameLoginId;
    }

    public String getGamePwd() {
        return gamePwd;
    }

    @Override
    public String toString() {
        return "Common2Response: [funUserName=" + funUserName + ", funUserType=" + funUserType + ", gameLoginId=" + gameLoginId + ", gamePwd=" + gamePwd + "]";
    }

}
