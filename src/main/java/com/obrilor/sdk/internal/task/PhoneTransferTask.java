/*
 * Sends a phone transfer request built from the account name, a Base64 password, the cached MAC,
 * the verification code and the package name, all encoded with the key into a sign. On retCode
 * 200, handleResponse parses the nested data string. It then saves the returned token under the
 * returned account name through UserAccountManager. Finally it reports the game login id and
 * password as a Common2Response.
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
import com.obrilor.sdk.internal.http.request.LoginRequest2;
import com.obrilor.sdk.internal.http.response.Common2Response;
import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.HttpClient;

/**
 * 数据迁移
 */
class PhoneTransferTask extends BaseTask {

    public PhoneTransferTask(Context context, String encryptKey, Callback<Common2Response> callback) {
        super(context, encryptKey, callback);
    }

    @Override
    protected boolean isRequestValid() {
        return request != null && request instanceof LoginRequest2;
    }

    @Override
    protected HttpResult buildRequest() {
        HttpResult result = new HttpResult();
        LoginRequest2 loginRequest = (LoginRequest2) request;

        String mac = DeviceUtils.getCachedMac();

        JSONObject object = new JSONObject();
        object.put("accountName", loginRequest.getAccountName());
        // Base64 of the password's bytes in the platform default charset; Base64.DEFAULT adds line
        // breaks, and a null password throws here.
        object.put("password", Base64.encodeToString(loginRequest.getPassword().getBytes(), Base64.DEFAULT));
        object.put("mac", mac);
        object.put("code", loginRequest.getCode());
        object.put("appPkgName", packageName);
        String sign = CryptoUtil.encode(JSON.toJSONString(object), encryptKey);

        object = new JSONObject();
        object.put("appPkgName", packageName);
        object.put("sign", sign);

        result.body = HttpClient.post(PHONE_TRANSFER_URL, JSON.toJSONString(object));
        result.code = 200;
        return result;
    }

    @Override
    public boolean handleResponse(JSONObject response) {
        Integer retCode = response.getInteger("retCode");
        if (retCode.intValue() == 200) {
            // data arrives as a JSON string inside the decoded response, so it needs a second
            // parse.
            String data = response.getString("data");
            JSONObject json = parseJsonObject(data);
            // Unparsable data is reported as -1002, and true is returned so BaseTask does not send
            // a second error.
            if (null == json) {
                if (null != callback) {
                    callback.onError(-1002, null);
                }
                return true;
            }
            LoginRequest2 loginRequest = (LoginRequest2) request;
            String gameLoginId = json.getString("gameLoginId");
            String gamePwd = json.getString("gamePwd");
            String token = json.getString("token");
            String accountName = json.getString("accountName");

            // The saved record always gets accountType 1 and the current time in milliseconds,
            // keyed by the server's accountName.
            json = new JSONObject();
            json.put("accountName", accountName);
            json.put("accountType", 1);
            json.put("token", token);
            json.put("time", System.currentTimeMillis());
            UserAccountManager.INSTANCE.saveAccount(mContext, accountName, json);

            // The callback gets a null name when the request had an empty account name, even
            // though the record above was saved under the server's name.
            if (TextUtils.isEmpty(loginRequest.getAccountName())) {
                accountName = null;
            }
            if (null != callback) {
                callback.onSuccess(new Common2Response(accountName, 1, gameLoginId, gamePwd));
            }
            return true;
        }
        // Any other retCode falls through to BaseTask, which reports retCode and retMsg.
        return false;
    }

    @Override
    protected boolean needsDecrypt() {
        return true;
    }

}
