/*
 * Decides whether an account name is free, taken or marked for transfer, and reports the answer as
 * a FunStateResponse. buildRequest first checks the locally saved accounts. A hit answers the
 * callback at once and gives BaseTask a placeholder body so the shared pipeline finishes without
 * an error. Otherwise it signs the name and package with the key and posts them, and
 * handleResponse maps the server's retCode to a state.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.UserAccountManager;
import com.obrilor.sdk.internal.http.HttpResult;
import com.obrilor.sdk.internal.http.request.AccountRequest;
import com.obrilor.sdk.internal.http.response.FunStateResponse;
import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.util.HttpClient;

/**
 * 检查账号是否存在请求
 */
class AccountCheckTask extends BaseTask {

    /**
     * Set in buildRequest before BaseTask calls needsDecrypt and handleResponse, so both methods
     * see it within the same run.
     */
    private boolean answeredLocally;

    public AccountCheckTask(Context context, String encryptKey, Callback<FunStateResponse> callback) {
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
        String accountName = accountRequest.getAccountName();
        UserAccountManager.AccountRecord record = UserAccountManager.INSTANCE.findAccountByName(mContext, accountName);
        // A local hit returns state 2 (STATE_EXISTS) without making any network call.
        if (record != null) {
            //请求成功，账号已存在
            if (null != callback) {
                callback.onSuccess(new FunStateResponse(2));
            }
            answeredLocally = true;
            // The placeholder "{}" parses to an empty JSON object, so BaseTask goes on to
            // handleResponse instead of reporting parse error -1000.
            result.body = "{}";
            result.code = 200;
            return result;
        }
        JSONObject object = new JSONObject();
        object.put("accountName", accountRequest.getAccountName());
        object.put("appPkgName", packageName);
        // The whole name/package JSON is encoded with the key into sign, while the outer object
        // repeats the package name in clear.
        String sign = CryptoUtil.encode(JSON.toJSONString(object), encryptKey);

        object = new JSONObject();
        object.put("appPkgName", packageName);
        object.put("sign", sign);

        result.body = HttpClient.post(PHONE_REGISTERED_URL, JSON.toJSONString(object));
        // The status is fixed at 200 here, so BaseTask's status check always passes for this task
        // and any trouble shows up at decrypt or parse time.
        result.code = 200;
        return result;
    }

    @Override
    public boolean handleResponse(JSONObject response) {
        if (answeredLocally) {
            return true;
        }
        int code = response.getIntValue("retCode");
        // The mapping is 439 to state 2, 608 to state 3 and 200 to state 1. Any other retCode
        // returns false, and BaseTask then reports retCode and retMsg as an error.
        if (code == 439) {
            //请求成功，账号已存在
            if (null != callback) {
                callback.onSuccess(new FunStateResponse(2));
            }
            return true;
        } else if (code == 608) {
            // 切换账号
            if (null != callback) {
                callback.onSuccess(new FunStateResponse(3));
            }
            return true;
        } else if (code == 200) {
            //请求成功，账号可以使用
            if (null != callback) {
                callback.onSuccess(new FunStateResponse(1));
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean needsDecrypt() {
        return !answeredLocally;
    }

}
