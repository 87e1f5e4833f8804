/*
 * Holds process-wide channel state in one enum instance: a login callback, three components (a pay
 * status callback, an account and a pay result callback), view bounds and a channel id. Setters
 * store values as given and getters return them with no checks. release() clears the listener and
 * the three components but keeps the bounds and the channel id.
 */
package com.obrilor.sdk.internal;

import com.obrilor.sdk.api.Account;
import com.obrilor.sdk.api.callback.PayStatusCallback;
import com.obrilor.sdk.callback.FunLoginCallback2;
import com.obrilor.sdk.callback.PayResultCallback;

public enum ChannelSession {
    INSTANCE;

    private FunLoginCallback2 listener;
    private PayStatusCallback api;
    private Account config;
    private PayResultCallback session;

    /**
     * These stay 0 until setBounds is called, and release() does not reset them.
     */
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private int viewPadding;

    private String mChannelId;

    public void setListener(FunLoginCallback2 callback) {
        this.listener = callback;
    }

    public FunLoginCallback2 getListener() {
        return listener;
    }

    /**
     * The three components are always replaced together, so passing null for any one of them
     * clears it.
     */
    public void setComponents(PayStatusCallback api, Account config, PayResultCallback session) {
        this.api = api;
        this.config = config;
        this.session = session;
    }

    public PayStatusCallback getApi() {
        return api;
    }

    public Account getConfig() {
        return config;
    }

    public PayResultCallback getSession() {
        return session;
    }

    /**
     * Values are stored as given. Nothing checks that width, height or padding are positive.
     */
    public void setBounds(int x, int y, int width, int height, int padding) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
        viewPadding = padding;
    }

    public int getViewX() {
        return viewX;
    }

    public int getViewY() {
        return viewY;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewPadding() {
        return viewPadding;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void release() {
        listener = null;
        api = null;
        config = null;
        session = null;
    }
}
