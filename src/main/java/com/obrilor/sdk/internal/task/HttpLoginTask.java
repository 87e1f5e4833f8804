/*
 * Logs in by the device's hardware code with a plain GET and no request object. On code 200 it
 * stores the returned user id and token through MacUserManager and reports them in a
 * LoginResponse. The reply is read as plain JSON, with no decryption.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.MacUserManager;
import com.obrilor.sdk.internal.http.HttpResult;
import com.obrilor.sdk.internal.http.response.LoginResponse;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.HttpClient;

/**
 * 通过设备硬件码请求的用户登录
 *
 */
class HttpLoginTask extends BaseTask {

    public HttpLoginTask(Context ctx, Callback<LoginResponse> callback) {
        super(ctx, callback);
    }

    @Override
    protected HttpResult buildRequest() {
        HttpResult result = new HttpResult();
        // The cached MAC is appended to the query as hardware_code with no URL encoding.
        String url = "http://login.example/api/account/login?hardware_code="
                +DeviceUtils.getCachedMac()+"&app_code=funtv";
        result.body = HttpClient.get(url);
        result.code = 200;
        return result;
    }

    @Override
    protected boolean handleResponse(JSONObject root) {
        int code = root.getIntValue("code");
        if (code == 200) {
            String userName = root.getString("user_name");
            String userId = root.getString("user_id");
            String token = root.getString("token");

            // The pair is stored only when both values are non-empty, but success is still
            // reported with whatever values arrived.
            if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
                MacUserManager.INSTANCE.setMacUser(mContext, userId, token);
            }

            if (callback != null) {
                callback.onSuccess(new LoginResponse(200, userId, token));
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean needsDecrypt() {
        return false;
    }

    @Override
    protected boolean isRequestValid() {
        // Always true, since this task carries no request to check.
        return true;
    }
}
