/*
 * Shared AsyncTask pipeline for the SDK's HTTP calls. doInBackground stores the first argument as
 * request, then calls isRequestValid, buildRequest, needsDecrypt and handleResponse in that order.
 * All of this runs on the background thread, so callbacks fired here also run off the main thread.
 * Subclasses own the network call and the success callback. The base class turns invalid input, a
 * non-200 status, an unparsable body and an unhandled response into onError codes.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.SdkConstants;
import com.obrilor.sdk.internal.http.HttpResult;
import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.util.Logger;

/**
 * 请求基类
 */
abstract class BaseTask<T> extends AsyncTask<Object, Void, Void> {

    protected static final String TAG = "BaseTask";

    /* code 200 表示成功 */

    /* 渠道登陆地址 */
    protected static final String LEGACY_LOGIN_URL = "http://portal.example/api/account/login?";

    /* 获取加密秘钥 */
    protected static final String KEY_URL = SdkConstants.HOST + "/app/v1/key?";
    /* Mac注册 */
    protected static final String MAC_REGISTER_URL = SdkConstants.HOST + "/app/v1/mac/register";
    /* 手机注册 */
    protected static final String PHONE_REGISTER_URL = SdkConstants.HOST + "/app/v1/phone/register";
    /* 账号登陆 */
    protected static final String ACCOUNT_LOGIN_URL = SdkConstants.HOST + "/app/v1/account/login";
    /* 获取注册验证码 */
    protected static final String PHONE_FUNCODE_URL = SdkConstants.HOST + "/app/v1/phone/funcode";
    /* 判断账号是否注册 */
    protected static final String PHONE_REGISTERED_URL = SdkConstants.HOST + "/app/v1/phone/registered";
    /* 忘记密码 */
    protected static final String PHONE_RESETPWD_URL = SdkConstants.HOST + "/app/v1/phone/resetpwd";
    /* 获取验证码 */
    protected static final String PHONE_SENDCODE_URL = SdkConstants.HOST + "/app/v1/phone/sendcode";
    /* 数据迁移*/
    protected static final String PHONE_TRANSFER_URL = SdkConstants.HOST + "/app/v1/mac/transfer/phone";
    /* 获取网关地址 */
    protected static final String GATEWAY_URL = SdkConstants.HOST + "/api/gateway/getGateway";
    /* 创建订单 */
    protected static final String PAY_ORDER_URL = SdkConstants.HOST + "/app/v1/pay/order";

    /**
     * Must be non-null, because the constructor reads the package name from it.
     */
    protected Context mContext;

    protected Callback<T> callback;

    /**
     * Passed unchanged to CryptoUtil for both request encoding and response decoding; it is null
     * when the two-argument constructor is used.
     */
    protected String encryptKey;

    // app包名
    protected String packageName;

    // 请求数据
    protected Object request;

    /**
     * Delegates with encryptKey null, which is then what CryptoUtil receives if the subclass
     * encodes or needsDecrypt returns true.
     */
    public BaseTask(Context context, Callback<T> callback) {
        this(context, null, callback);
    }

    public BaseTask(Context context, String encryptKey, Callback<T> callback) {
        mContext = context;
        this.callback = callback;
        this.encryptKey = encryptKey;
        packageName = mContext.getPackageName();

    }

    @Override
    protected Void doInBackground(Object... params) {
        // Only the first argument is used. With no arguments request stays null, the shown
        // subclasses' isRequestValid returns false, and the result is error -1005.
        if (null != params && params.length > 0) {
            request = params[0];
        }
        if (!isRequestValid()) {
            if (null != callback) {
                callback.onError(-1005, null);
            }
            Logger.logInfo(TAG, getClass().getSimpleName(), "param is invalid. ");
            return null;
        }
        // 构建请求，并获取响应
        HttpResult result = buildRequest();
        // A status other than 200 is forwarded as the error code with no message, and decryption
        // and parsing are skipped.
        if (result.code != 200) {
            if (null != callback) {
                callback.onError(result.code, null);
            }
            Logger.logInfo(TAG, getClass().getSimpleName(), "result is empty. ");
            return null;
        }
        // Decoding runs before parsing because the encrypted body is not JSON; a subclass that
        // supplies a plain body must return false here.
        if (needsDecrypt()) {
            result.body = CryptoUtil.decode(result.body, encryptKey);
        }
        Logger.logInfo(TAG, "doInBackground", " result length = " + (result.body == null ? 0 : result.body.length()));
        // A null result, from an empty or unparsable body, is reported as -1000.
        JSONObject json = parseJsonObject(result.body);
        if (json != null) {
            // A false return means the subclass did not call back, so the base reports the
            // server's retCode and retMsg; a missing retCode reads as 0.
            if (!handleResponse(json)) {
                if (null != callback) {
                    callback.onError(json.getIntValue("retCode"), json.getString("retMsg"));
                }
            }
        } else {
            if (callback != null) {
                callback.onError(-1000, null);
            }
        }
        return null;
    }

    /**
     * 验证请求数据是否正确
     */
    protected abstract boolean isRequestValid();

    /**
     * 获取响应结果
     */
    protected abstract HttpResult buildRequest();

    /**
     * 获取结果分析
     *
     * @return 是否执行成功
     */
    protected abstract boolean handleResponse(JSONObject response);

    /**
     * 响应数据是否需要解密
     */
    protected abstract boolean needsDecrypt();

    /**
     * Returns null for an empty or null string and for text that fails to parse, printing the
     * stack trace instead of throwing.
     */
    protected JSONObject parseJsonObject(String content) {
        JSONObject object = null;
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {
            object = JSONObject.parseObject(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Same contract as parseJsonObject, but for a top-level JSON array.
     */
    protected JSONArray parseJsonArray(String content) {
        JSONArray object = null;
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {
            object = JSONObject.parseArray(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

}
