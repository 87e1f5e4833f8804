/*
 * Callback for a login attempt: a user id on success, or a status and message on failure.
 */
package com.obrilor.sdk.callback;

public interface FunLoginCallback {

    public void onSuccess(String userId);

    public void onFailure(int status, String message);
}
