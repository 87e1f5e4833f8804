/*
 * Serializable, memberless base type that AccountRequest and LoginRequest2 extend.
 */
package com.obrilor.sdk.internal.http.request;

import java.io.Serializable;

/**
 * 请求数据基类
 */
public abstract class BaseRequest implements Serializable {

    private static final long serialVersionUID = -2223443378139913416L;

}
