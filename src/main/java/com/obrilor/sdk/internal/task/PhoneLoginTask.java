/*
 * Posts the phone number from an AccountRequest, together with the device MAC and package name, to
 * PHONE_SENDCODE_URL. The payload is encrypted with encryptKey and sent as "sign". On retCode 200
 * it passes retMsg and the raw data string to the callback in a LoginResponse.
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

/**
 * 手机号账号请求
 *
 */
class PhoneLoginTask extends BaseTask {

    public PhoneLoginTask(Context ctx, String appKey, Callback<LoginResponse> callback) {
        super(ctx, appKey, callback);
    }

    @Override
    protected boolean isRequestValid() {
        // Any request of another type, or a null one, fails this check.
        return this.request != null && this.request instanceof AccountRequest;
    }

    @Override
    protected HttpResult buildRequest() {
        HttpResult result = new HttpResult();
        AccountRequest _request = (AccountRequest) request;

        final String mac = DeviceUtils.getCachedMac();
        JSONObject orderObject = new JSONObject();
        orderObject.put("phone", _request.getAccountName());
        orderObject.put("mac", mac);
        orderObject.put("appPkgName", packageName);
        //使用appKey加密上传数据拼接成json串,然后当post请求的post参数传递给服务器
        String enStr = CryptoUtil.encode(JSON.toJSONString(orderObject), encryptKey);

        JSONObject object = new JSONObject();
        object.put("appPkgName", packageName);
        object.put("sign", enStr);

        result.body = HttpClient.post(PHONE_SENDCODE_URL, JSON.toJSONString(object));
        result.code = 200;
        return result;
    }

    @Override
    protected boolean handleResponse(JSONObject jsonObject) {
        //判断接口的响应值是否成功，如果成功，直接回调成功接口的方法；如果失败，返回false
        final int retCode = jsonObject.getIntValue("retCode");
        if (retCode == 200) {
            String retMsg = jsonObject.getString("retMsg");
            String data = jsonObject.getString("data");
            if (callback != null) {
                // data is handed on as an unparsed string.
                callback.onSuccess(new LoginResponse(retCode, retMsg, data));
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean needsDecrypt() {
        // Answers true, marking this task's responses as encrypted.
        return true;
    }
}
