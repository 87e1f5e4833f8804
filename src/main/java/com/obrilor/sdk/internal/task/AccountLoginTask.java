/*
 * Logs an account in by one of three request types and saves the session the server returns. Type
 * 1 looks up a saved record named after the device's cached MAC, type 2 looks up a saved record by
 * the given user name, and every other type sends the user name with a Base64 password. Each path
 * encrypts its JSON payload with encryptKey, wraps it as "sign" beside the package name and posts
 * it to ACCOUNT_LOGIN_URL. handleResponse saves the returned token through UserAccountManager and
 * reports a Common2Response. The account type it reports depends on whether the request carried a
 * user name.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.UserAccountManager;
import com.obrilor.sdk.internal.http.HttpResult;
import com.obrilor.sdk.internal.http.request.LoginRequest;
import com.obrilor.sdk.internal.http.response.Common2Response;
import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.HttpClient;
import com.obrilor.sdk.util.Logger;

/**
 * 账号登录，可使用已保存的账号token或账号、密码登录
 *
 */
class AccountLoginTask extends BaseTask {

    public AccountLoginTask(Context ctx, String appKey, Callback<Common2Response> callback) {
        super(ctx, appKey, callback);
    }

    @Override
    protected boolean isRequestValid() {
        return this.request != null && this.request instanceof LoginRequest;
    }

    @Override
    protected HttpResult buildRequest() {
        // The code is set here before any network call: 200 means a post was made, -1008 means no
        // saved record was found and -1005 means the password was empty.
        HttpResult result = new HttpResult();
        LoginRequest _request = (LoginRequest) request;

        final String userName = _request.getUserName();
        // Read once, so every branch sends the same MAC value in its payload.
        final String mac = DeviceUtils.getCachedMac();

        // 没账号的情况
        if (1 == _request.getType()) {
            // The MAC doubles as the account name, so this finds a record only if one was saved
            // under that exact name.
            final String accountName = DeviceUtils.getCachedMac();
            final UserAccountManager.AccountRecord record =
                    UserAccountManager.INSTANCE.findAccountByName(mContext, accountName);
            if (record != null) {
                String accountId = record.accountId;
                String token = record.token;

                JSONObject object = new JSONObject();
                object.put("accountName", accountName);
                object.put("accountId", accountId);
                object.put("mac", mac);
                object.put("appPkgName", packageName);
                object.put("token", token);
                Logger.logDebug("BaseTask", "LoginTask, doRequest, 1", "accountName = " + accountName + ", mPkgName = " + packageName);
                // The whole inner object is encrypted; only appPkgName stays readable in the outer
                // body, beside the encrypted sign.
                final String body = CryptoUtil.encode(JSON.toJSONString(object), encryptKey);

                JSONObject root = new JSONObject();
                root.put("appPkgName", packageName);
                root.put("sign", body);

                result.body = HttpClient.post(ACCOUNT_LOGIN_URL, JSON.toJSONString(root));
                result.code = 200;
            } else {
                Logger.logDebug("BaseTask", "LoginTask, doRequest, 1", "account == null");
                // No request is sent, so the result carries this code with no body.
                result.code = -1008;
            }
        } else if (2 == _request.getType()) {
            final UserAccountManager.AccountRecord record =
                    UserAccountManager.INSTANCE.findAccountByName(mContext, userName);
            if (record != null) {
                JSONObject object = new JSONObject();
                object.put("accountName", userName);
                object.put("mac", mac);
                object.put("appPkgName", packageName);
                object.put("accountId", record.accountId);
                object.put("token", record.token);
                Logger.logDebug("BaseTask", "LoginTask, doRequest, 2", "accountName = " + userName + ", mPkgName = " + packageName);
                final String body = CryptoUtil.encode(JSON.toJSONString(object), encryptKey);

                JSONObject root = new JSONObject();
                root.put("appPkgName", packageName);
                root.put("sign", body);

                result.code = 200;
                result.body = HttpClient.post(ACCOUNT_LOGIN_URL, JSON.toJSONString(root));
            } else {
                Logger.logDebug("BaseTask", "LoginTask, doRequest, 2", "account == null");
                result.code = -1008;
            }

        } else {
            // Catches every type other than 1 and 2, so any unknown type is treated as a password
            // login.
            final String password = _request.getPassword();
            if (!TextUtils.isEmpty(password)) {
                JSONObject object = new JSONObject();
                object.put("accountName", userName);
                object.put("mac", mac);
                object.put("appPkgName", packageName);
                // Base64.DEFAULT ends the output with a line break, so the password "abc" is sent
                // as "YWJj" plus a newline; the bytes come from the platform default charset.
                object.put("password", Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
                Logger.logDebug("BaseTask", "LoginTask, doRequest, 3", "accountName = " + userName + ", mPkgName = " + packageName);

                final String body = CryptoUtil.encode(JSON.toJSONString(object), encryptKey);
                JSONObject root = new JSONObject();
                root.put("appPkgName", packageName);
                root.put("sign", body);

                result.code = 200;
                result.body = HttpClient.post(ACCOUNT_LOGIN_URL, JSON.toJSONString(root));
            } else {
                Logger.logDebug("BaseTask", "LoginTask, doRequest, 3", "TextUtils.isEmpty(password)");
                // Covers both a null and an empty password, and no request is sent.
                result.code = -1005;
            }
        }
        return result;
    }

    /**
     * Returns true on retCode 200 even when data cannot be parsed, in which case onError(-1002) is
     * reported instead. Any other code returns false and leaves the failure to the caller.
     */
    @Override
    protected boolean handleResponse(JSONObject jsonObject) {
        //判断接口的响应值是否成功，如果成功，直接回调成功接口的方法；如果失败，返回false
        final int retCode = jsonObject.getInteger("retCode");
        if (retCode == 200) {
            final JSONObject data = parseJsonObject(jsonObject.getString("data"));
            if (data != null) {
                final LoginRequest _request = (LoginRequest) request;

                final String gameLoginId = data.getString("gameLoginId");
                final String gamePwd = data.getString("gamePwd");
                final String accountName = data.getString("accountName");
                final String token = data.getString("token");
                final String accountId = data.getString("accountId");

                JSONObject object = new JSONObject();
                object.put("accountName", accountName);
                object.put("accountId", accountId);
                // An empty user name, as in a login without an account, is stored as accountType
                // 0; any name gives 1.
                if (TextUtils.isEmpty(_request.getUserName())) { // 没账号的情况
                    object.put("accountType", 0);
                } else {
                    object.put("accountType", 1);
                }
                object.put("token", token);
                object.put("time", System.currentTimeMillis());
                // The record is stored under the accountName the server returned, the same kind of
                // name that type 1 and 2 logins later look up. time holds epoch milliseconds.
                UserAccountManager.INSTANCE.saveAccount(mContext, accountName, object);

                if (callback != null) {
                    if (TextUtils.isEmpty(_request.getUserName())) { // 没账号的情况
                        // A login without an account reports no name and type 0; both cases pass
                        // gameLoginId and gamePwd through to the caller.
                        callback.onSuccess(new Common2Response(null, 0, gameLoginId, gamePwd));
                    } else {
                        callback.onSuccess(new Common2Response(accountName, 1, gameLoginId, gamePwd));
                    }
                }
            } else if (callback != null) {
                callback.onError(-1002, null);
            }
            return true;
        }

        return false;
    }

    @Override
    protected boolean needsDecrypt() {
        // Answers true, marking this task's responses as encrypted, in line with the encrypted
        // sign it sends.
        return true;
    }
}
