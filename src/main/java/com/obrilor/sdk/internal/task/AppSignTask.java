/*
 * Fetches a signature string for the app's package with a GET request and hands it to the callback
 * on success. buildRequest builds the URL from KEY_URL and packageName, trims one trailing CRLF
 * and marks the result as HTTP 200. needsDecrypt returns true. handleResponse then reads retCode
 * and passes the data field to the callback as the sign inside a LoginResponse.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.http.HttpResult;
import com.obrilor.sdk.internal.http.response.LoginResponse;
import com.obrilor.sdk.util.HttpClient;

import java.net.HttpURLConnection;

class AppSignTask extends BaseTask<LoginResponse> {

    public AppSignTask(final Context context, Callback<LoginResponse> callback) {
        super(context, callback);
    }

    @Override
    protected boolean isRequestValid() {
        // buildRequest never reads request; the URL uses only packageName.
        return true;
    }

    @Override
    protected HttpResult buildRequest() {
        HttpResult httpResult = new HttpResult();
        // packageName is appended raw, so KEY_URL must already end with the query separator.
        String url = KEY_URL + "appPkgName=" + packageName;
        String response = HttpClient.get(url);
        // Strip a trailing line break from the response body
        if (!TextUtils.isEmpty(response) && response.endsWith("\r\n")) {
            response = response.substring(0,response.length() - "\r\n".length());
        }
        httpResult.body = response;
        // The code is fixed at 200 whatever the fetch returned, so only the body carries the
        // outcome.
        httpResult.code = HttpURLConnection.HTTP_OK;
        return httpResult;
    }

    @Override
    protected boolean needsDecrypt() {
        return true;
    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        // getIntValue gives 0 when retCode is absent, which falls through to return false.
        int code = response.getIntValue("retCode");

        if (code == HttpURLConnection.HTTP_OK) {
            String sign = response.getString("data");
            if (callback != null)
                callback.onSuccess(new LoginResponse(HttpURLConnection.HTTP_OK, "", sign));
            return true;
        }
        return false;
    }
}
