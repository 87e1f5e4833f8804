/*
 * Asks the server for a verification code for a phone number. buildRequest signs the phone, the
 * cached MAC and a millisecond timestamp with an MD5 digest that includes the encrypt key. It then
 * encodes that JSON with the key and posts it wrapped with the package name. On success,
 * handleResponse returns retCode, retMsg and data as a LoginResponse.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.http.HttpResult;
import com.obrilor.sdk.internal.http.request.AccountRequest;
import com.obrilor.sdk.internal.http.response.LoginResponse;
import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.HttpClient;
import com.obrilor.sdk.util.Md5Util;

/**
 * 获取验证码请求
 *
 */
class SendCodeTask extends BaseTask {

    public SendCodeTask(Context context, String encryptKey, Callback<LoginResponse> callback) {
        super(context, encryptKey, callback);
    }

    @Override
    protected boolean isRequestValid() {
        return request != null && request instanceof AccountRequest;
    }

    @Override
    protected HttpResult buildRequest() {
        HttpResult result = new HttpResult();
        AccountRequest accountRequest = (AccountRequest) request;
        String phoneNumber = accountRequest.getAccountName();
        String deviceId = DeviceUtils.getCachedMac(); // 使用MAC作为设备标识
        String stamp = String.valueOf(System.currentTimeMillis());
        // The digest input is the plain concatenation phone+mac+stamp+key; for example, phone "p",
        // mac "m", stamp "123" and key "k" hash the string "pm123k". The stamp and the mac are
        // sent as random and account.
        String sign = Md5Util.md5(phoneNumber + deviceId + stamp + encryptKey);
        JSONObject object = new JSONObject();
        object.put("phone", phoneNumber);
        object.put("random", stamp);
        object.put("account", deviceId);
        object.put("sign", sign);
        String encode = CryptoUtil.encode(JSON.toJSONString(object), encryptKey);

        object = new JSONObject();
        object.put("appPkgName", packageName);
        object.put("sign", encode);

        result.body = HttpClient.post(PHONE_FUNCODE_URL, JSON.toJSONString(object));
        result.code = 200;
        return result;
    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        int code = response.getIntValue("retCode");
        // Only 200 counts as success; other codes return false, and BaseTask reports them as
        // errors.
        if (code == 200) {
            //请求成功
            String msg = response.getString("retMsg");
            String data = response.getString("data");
            if (null != callback) {
                callback.onSuccess(new LoginResponse(code, msg, data));
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean needsDecrypt() {
        return true;
    }

}
