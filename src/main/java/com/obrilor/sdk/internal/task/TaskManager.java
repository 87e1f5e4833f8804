/*
 * Serves RemoteApi as a shared instance. Each call builds a new task from the stored Context,
 * appKey and the caller's callback, then executes it with the caller's request. setContext and
 * setAppKey must come before any API call, because each task receives these values when it is
 * constructed, so later changes only reach later calls. encode and decode apply CryptoUtil with
 * the same appKey.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.text.TextUtils;

import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.RemoteApi;
import com.obrilor.sdk.internal.http.request.AccountRequest;
import com.obrilor.sdk.internal.http.request.LoginRequest;
import com.obrilor.sdk.internal.http.request.LoginRequest2;
import com.obrilor.sdk.internal.http.request.PayRequest;
import com.obrilor.sdk.internal.http.response.Common2Response;
import com.obrilor.sdk.internal.http.response.FunStateResponse;
import com.obrilor.sdk.internal.http.response.LoginListResponse;
import com.obrilor.sdk.internal.http.response.LoginResponse;
import com.obrilor.sdk.internal.http.response.PayQrResponse;
import com.obrilor.sdk.util.CryptoUtil;

/**
 * 调用处
 *
 */
public class TaskManager implements RemoteApi {
    /**
     * Created lazily on the first getInstance call.
     */
    private static TaskManager instance;
    private Context mContext;
    private String appKey;

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void setContext(Context ctx) {
        this.mContext = ctx;
    }

    public Context getContext() {
        return mContext;
    }

    public void setAppKey(final String appKey) {
        this.appKey = appKey;
    }

    @Override
    public void listAccounts(Callback<LoginResponse> callback) {
        // Built without appKey and executed with no request.
        new AppSignTask(this.mContext, callback).execute();
    }

    @Override
    public void refreshAccounts(Callback<LoginResponse> callback) {
        // Runs HttpLoginTask, the hardware-code GET login, which needs no request object.
        new HttpLoginTask(this.mContext, callback).execute();
    }

    @Override
    public void getUserInfo(AccountRequest request, Callback<FunStateResponse> callback) {
        new AccountCheckTask(this.mContext, appKey, callback).execute(request);
    }

    @Override
    public void getAccountToken(LoginRequest2 request, Callback<Common2Response> callback) {
        new LoginTask(this.mContext, appKey, callback).execute(request);
    }

    @Override
    public void getAccountSession(LoginRequest request, Callback<Common2Response> callback) {
        // Runs AccountLoginTask, the three-type login that saves the returned token.
        new AccountLoginTask(this.mContext, appKey, callback).execute(request);
    }

    @Override
    public void getAccountInfo(PayRequest request, Callback<PayQrResponse> callback) {
        new PayOrderTask2(mContext, appKey, callback).execute(request);
    }

    @Override
    public void bindAccount(AccountRequest request, Callback<LoginResponse> callback) {
        new SendCodeTask(mContext, appKey, callback).execute(request);
    }

    @Override
    public void unbindAccount(LoginRequest2 request, Callback<Common2Response> callback) {
        new PasswordLoginTask(mContext, appKey, callback).execute(request);
    }

    @Override
    public void updateAccountInfo(PayRequest request, Callback<PayQrResponse> callback) {
        // Runs PayOrderTask, which creates a payment order and returns its QR data.
        new PayOrderTask(mContext, appKey, callback).execute(request);
    }

    @Override
    public void loginAccount(LoginRequest2 request, Callback<LoginListResponse> callback) {
        new PayGatewayTask(mContext, appKey, callback).execute(request);
    }

    @Override
    public void logoutAccount(AccountRequest request, Callback<LoginResponse> callback) {
        // Runs PhoneLoginTask, which posts the phone number to the send-code endpoint.
        new PhoneLoginTask(mContext, appKey, callback).execute(request);
    }

    @Override
    public void switchAccount(LoginRequest2 request, Callback<Common2Response> callback) {
        new PhoneTransferTask(mContext, appKey, callback).execute(request);
    }

    @Override
    public void renewSession(LoginRequest2 request, Callback<LoginListResponse> callback) {
        new PayGatewayGuestTask(mContext, appKey, callback).execute(request);
    }

    /**
     * Null or empty content returns null without calling CryptoUtil; anything else is encoded with
     * appKey.
     */
    public String encode(final String content) {
        if (!TextUtils.isEmpty(content)) {
            return CryptoUtil.encode(content, appKey);
        }
        return null;
    }

    /**
     * Null or empty content returns null; anything else is decoded with appKey.
     */
    public String decode(final String content) {
        if (!TextUtils.isEmpty(content)) {
            return CryptoUtil.decode(content, appKey);
        }
        return null;
    }
}
