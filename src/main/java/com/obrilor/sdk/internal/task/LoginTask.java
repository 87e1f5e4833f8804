/*
 * Logs a user in either by device MAC, when the request has no account name, or by account name
 * with password and code. It then stores the returned account locally and reports game credentials
 * through the callback. buildRequest encrypts the fields with encryptKey into a sign field and
 * posts them to MAC_REGISTER_URL or PHONE_REGISTER_URL, and handleResponse reads retCode and the
 * data object. After a MAC login, if no MAC account id is stored yet, its id and token are written
 * to MacUserManager, where later MAC requests read them back. A retCode of 439 on a MAC login
 * counts as success with no game credentials.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.UserAccountManager;
import com.obrilor.sdk.internal.MacUserManager;
import com.obrilor.sdk.internal.http.HttpResult;
import com.obrilor.sdk.internal.http.request.LoginRequest2;
import com.obrilor.sdk.internal.http.response.Common2Response;
import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.HttpClient;
import com.obrilor.sdk.util.Logger;

import java.net.HttpURLConnection;

class LoginTask extends BaseTask<Common2Response> {

    public LoginTask(Context context, String pkgName, Callback<Common2Response> callback) {
        super(context, pkgName, callback);
    }

    @Override
    protected boolean isRequestValid() {
        // Both later casts to LoginRequest2 are unchecked and rely on this check passing.
        return request != null && request instanceof LoginRequest2;
    }

    @Override
    protected HttpResult buildRequest() {
        HttpResult httpResult = new HttpResult();
        final LoginRequest2 loginRequest = (LoginRequest2) request;
        final String mac = DeviceUtils.getCachedMac();
        if (TextUtils.isEmpty(loginRequest.getAccountName())) { // mac自动注册
            // Reuses the id and token MacUserManager holds, which handleResponse writes after a
            // successful MAC login.
            final String macAccountId = MacUserManager.INSTANCE.getMacAccountId(mContext);
            final String macAccountToken = MacUserManager.INSTANCE.getMacAccountToken(mContext);

            JSONObject object1 = new JSONObject();
            // The MAC doubles as the account name. It is also the key that the 439 branch and the
            // pay tasks look up when no name is given.
            object1.put("accountName", mac);
            object1.put("accountId", macAccountId);
            object1.put("mac", mac);
            object1.put("appPkgName", packageName);
            object1.put("token",macAccountToken);
            // The inner JSON is encrypted with encryptKey and sent only as sign, next to the plain
            // package name.
            String result = CryptoUtil.encode(JSON.toJSONString(object1), encryptKey);
            JSONObject object = new JSONObject();
            object.put("appPkgName", packageName);
            object.put("sign", result);
            String respoonse = HttpClient.post(MAC_REGISTER_URL, JSON.toJSONString(object));
            httpResult.body = respoonse;
            // Marked 200 regardless of the POST outcome; only the body is passed on.
            httpResult.code = HttpURLConnection.HTTP_OK;
            Logger.logDebug("BaseTask", "RegisterTask, doRequest", "object = " + JSON.toJSONString(object) + ", mPkgName = " + packageName);

        } else {
            JSONObject object1 = new JSONObject();
            object1.put("accountName", loginRequest.getAccountName());
            // Base64.DEFAULT wraps long output and appends a newline, so the encoded password ends
            // in "\n".
            object1.put("password", Base64.encodeToString(loginRequest.getPassword().getBytes(), Base64.DEFAULT));
            object1.put("mac", mac);
            object1.put("code", loginRequest.getCode());
            object1.put("appPkgName", packageName);
            String result = CryptoUtil.encode(JSON.toJSONString(object1), encryptKey);
            JSONObject object = new JSONObject();
            object.put("appPkgName", packageName);
            object.put("sign", result);
            String respoonse = HttpClient.post(PHONE_REGISTER_URL, JSON.toJSONString(object));
            httpResult.body = respoonse;
            httpResult.code = HttpURLConnection.HTTP_OK;
            Logger.logDebug("BaseTask", "RegisterTask, doRequest", "object = " + JSON.toJSONString(object) + ", mPkgName = " + packageName);

        }
        return httpResult;
    }

    @Override
    public boolean handleResponse(JSONObject response) {
        // getInteger returns null when retCode is missing, and unboxing it into int then throws
        // NullPointerException.
        int code = response.getInteger("retCode");

        if (code == HttpURLConnection.HTTP_OK) {

            JSONObject obj = parseJsonObject(response.getString("data"));
            // When parseJsonObject yields null, the error -1002 is reported but the response still
            // counts as handled.
            if (obj == null) {
                if (callback != null)
                    callback.onError( -1002, null);
                return true;
            }

            LoginRequest2 loginRequest = (LoginRequest2) request;
            String gameLoginId = obj.getString("gameLoginId");
            String gamePwd = obj.getString("gamePwd");
            String accountToken = obj.getString("token");
            final String accountName = obj.getString("accountName");
            final String accountId = obj.getString("accountId");

            JSONObject object = new JSONObject();
            object.put("accountName", accountName);
            object.put("accountId", accountId);

            // accountType is 0 for a MAC login and 1 for a named login, matching the type passed
            // to Common2Response below.
            if (TextUtils.isEmpty(loginRequest.getAccountName())) {
                object.put("accountType", 0);
            } else {
                object.put("accountType", 1);
            }
            object.put("token", accountToken);
            // Save time in milliseconds since the epoch.
            object.put("time", System.currentTimeMillis());
            UserAccountManager.INSTANCE.saveAccount(mContext, accountName, object);

            // The MAC id and token are stored only when none is stored yet, so this call never
            // replaces an existing MAC account.
            if(TextUtils.isEmpty(loginRequest.getAccountName()) && TextUtils.isEmpty(MacUserManager.INSTANCE.getMacAccountId(mContext))) {
                MacUserManager.INSTANCE.setMacUser(mContext, accountId, accountToken);
            }

            if (callback != null) {
                if (TextUtils.isEmpty(loginRequest.getAccountName())) {
                    // MAC logins report no account name; the game login id and password come
                    // straight from the data object.
                    callback.onSuccess(new Common2Response(null, 0, gameLoginId, gamePwd));
                } else {
                    callback.onSuccess(new Common2Response(accountName, 1, gameLoginId, gamePwd));
                }
            }

            return true;
        } else {
            if(code == 439) { // Mac设备登录错误码
                // A 439 on a named login returns false and reports nothing here.
                if(!TextUtils.isEmpty(((LoginRequest2) request).getAccountName())) {
                    return false;
                }
                final String mac = DeviceUtils.getCachedMac();
                UserAccountManager.AccountRecord record = UserAccountManager.INSTANCE.findAccountByName(mContext, mac);
                // An existing record for the MAC is kept unchanged. Either way the callback gets a
                // type-0 success with null game credentials.
                if(record == null) {
                    // 本地没有记录, 存到缓存文件
                    String accountId = MacUserManager.INSTANCE.getMacAccountId(mContext);
                    String accountToken = MacUserManager.INSTANCE.getMacAccountToken(mContext);
                    final JSONObject info = new JSONObject();
                    info.put("accountName", mac);
                    info.put("accountId", accountId);
                    info.put("accountType", 0);
                    info.put("token", accountToken);
                    info.put("time", System.currentTimeMillis());
                    UserAccountManager.INSTANCE.saveAccount(mContext, mac, info);
                }
                if (callback != null) {
                    callback.onSuccess(new Common2Response(null, 0, null, null));
                }
                return true;
            }

        }
        return false;
    }

    @Override
    protected boolean needsDecrypt() {
        return true;
    }
}
