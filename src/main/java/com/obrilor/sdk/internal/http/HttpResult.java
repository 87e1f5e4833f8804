/*
 * Holds a status code and body that a task's buildRequest fills in.
 */
package com.obrilor.sdk.internal.http;

public class HttpResult {

    public int code;

    public String body;

}
