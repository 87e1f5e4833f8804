/*
 * Wraps one int account state, which AccountCheckTask sets either from a local lookup or from the
 * server's retCode.
 */
package com.obrilor.sdk.internal.http.response;

import java.io.Serializable;

/**
 * 验证账号状态响应
 *
 */
public class FunStateResponse implements Serializable {

    private static final long serialVersionUID = 6743443035770032047L;

    /**
     * AccountCheckTask builds only states 1, 2 and 3, so this value never comes from that task.
     */
    public static final int STATE_NONE = -1;

    /** 账号可用 */
    public static final int STATE_AVAILABLE = 1;
    /** 已存在账号 */
    public static final int STATE_EXISTS = 2;
    /** 转移账号 */
    public static final int STATE_TRANSFER = 3;

    private int state;

    public FunStateResponse(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "FunStateResponse: [state=" + state + "]";
    }

}
