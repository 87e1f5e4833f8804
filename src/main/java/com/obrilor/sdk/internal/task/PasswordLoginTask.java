/*
 * Sends the account name, Base64 password, device MAC, code and package name to
 * PHONE_RESETPWD_URL, encrypted with encryptKey into a sign field. On retCode 200 it saves the
 * returned account and reports it. buildRequest marks every result as HTTP 200, so handleResponse
 * decides from retCode alone. It stores a type-1 record in UserAccountManager and passes the game
 * login id and password to the callback.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.UserAccountManager;
import com.obrilor.sdk.internal.http.HttpResult;
import com.obrilor.sdk.internal.http.request.LoginRequest2;
import com.obrilor.sdk.internal.http.response.Common2Response;
import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.HttpClient;

import java.net.HttpURLConnection;

class PasswordLoginTask extends BaseTask<Common2Response> {

    public PasswordLoginTask(Context context, String pkgName, Callback<Common2Response> callback) {
        super(context, pkgName, callback);
    }

    @Override
    protected boolean isRequestValid() {
        return request != null && request instanceof LoginRequest2;
    }

    @Override
    protected HttpResult buildRequest() {
        HttpResult httpResult = new HttpResult();
        LoginRequest2 loginRequest2 = (LoginRequest2) request;

        JSONObject object1 = new JSONObject();
        object1.put("accountName", loginRequest2.getAccountName());
        // Same encoding as LoginTask's named login: Base64.DEFAULT output ends with a newline.
        object1.put("password", Base64.encodeToString(loginRequest2.getPassword().getBytes(), Base64.DEFAULT));
        object1.put("mac", DeviceUtils.getCachedMac());
        object1.put("code", loginRequest2.getCode());
        object1.put("appPkgName", packageName);
        String result = CryptoUtil.encode(JSON.toJSONString(object1), encryptKey);
        JSONObject object = new JSONObject();
        object.put("appPkgName", packageName);
        object.put("sign", result);
        // Marked 200 whatever the POST returned; only the body is passed on.
        String respoonse = HttpClient.post(PHONE_RESETPWD_URL, JSON.toJSONString(object));
        httpResult.body = respoonse;
        httpResult.code = HttpURLConnection.HTTP_OK;
        return httpResult;
    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        int code = response.getIntValue("retCode");

        if (code == HttpURLConnection.HTTP_OK) {

            JSONObject obj = parseJsonObject(response.getString("data"));
            // Data that parseJsonObject can't turn into an object gives error -1002 yet still
            // returns true.
            if (obj == null) {
                if (callback != null)
                    callback.onError( -1002, null);
                return true;
            }

            final String accountName = obj.getString("accountName");
            String gameLoginId = obj.getString("gameLoginId");
            String gamePwd = obj.getString("gamePwd");
            String accountToken = obj.getString("token");

            JSONObject object = new JSONObject();
            object.put("accountName", accountName);
            // Unlike LoginTask's record, this one carries no accountId field.
            object.put("accountType", 1);
            object.put("token", accountToken);
            object.put("time", System.currentTimeMillis());
            // Keyed by the account name from the response rather than the one in the request.
            UserAccountManager.INSTANCE.saveAccount(mContext, accountName, object);

            if (callback != null) {
                callback.onSuccess(new Common2Response(accountName, 1, gameLoginId, gamePwd));
            }

            return true;
        }
        // Any other retCode returns false with no callback.
        return false;
    }

    @Override
    protected boolean needsDecrypt() {
        return true;
    }
}
