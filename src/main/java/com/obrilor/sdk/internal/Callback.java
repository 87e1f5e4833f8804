package com.obrilor.sdk.internal;

/**
 * <pre>
 * Will be called on operation completed.
 *
 * When calling back:
 * 1. If success, <code>onSuccess</code> will be called and <code>onError</code> not;
 * 2. If failure, just the opposite.
 * </pre>
 *
 */
public interface Callback<T> {

    /**
     * Called on success. Caller can retrieve the response.
     *
     * @param response response come with the callback.
     */
    void onSuccess(T response);

    /**
     * Called on failure. Caller can retrieve the error code and message.
     *
     * @param errorCode error code.
     * @param message   detailed error message.
     */
    void onError(int errorCode, String message);

}
