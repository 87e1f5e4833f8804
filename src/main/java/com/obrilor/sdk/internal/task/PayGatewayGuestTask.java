/*
 * Fetches the list of payment gateways for a commodity without an account, by a GET to
 * GATEWAY_URL, and turns each returned JSON item into a LoginListResponse.ListItem. The
 * LoginRequest2 fields are reused: the password carries the commodity id and the code carries the
 * price, while account id and token are sent empty. handleResponse reads the data array
 * unencrypted, since needsDecrypt returns false, and reports either the filled list or error
 * -1002.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.http.HttpResult;
import com.obrilor.sdk.internal.http.request.LoginRequest2;
import com.obrilor.sdk.internal.http.response.LoginListResponse;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.HttpClient;
import com.obrilor.sdk.util.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class PayGatewayGuestTask extends BaseTask<LoginListResponse> {

    public PayGatewayGuestTask(final Context context, String pkgName, Callback<LoginListResponse> callback) {
        super(context, pkgName, callback);
    }

    @Override
    protected boolean isRequestValid() {
        return request != null && request instanceof LoginRequest2;
    }

    @Override
    protected HttpResult buildRequest() {
        HttpResult httpResult = new HttpResult();
        LoginRequest2 loginRequest = (LoginRequest2) request;
        // Guest request: no account id or token is sent
        final String accountId = "";
        final String accountToken = "";

        StringBuilder session = new StringBuilder();
        // Values are appended without URL encoding, so the query stays well formed only when they
        // hold no '&', '=' or spaces. For example, commodity "c1" and price "6" give
        // ?commodity_id=c1&account_id=&price=6&token=&mac= followed by the MAC.
        session.append(GATEWAY_URL).append("?")
                .append("commodity_id" + "=").append(loginRequest.getPassword()).append("&")
                .append("account_id" + "=").append(accountId).append("&")
                .append("price" + "=").append(loginRequest.getCode()).append("&")
                .append("token" + "=").append(accountToken).append("&")
                .append("mac" + "=").append(DeviceUtils.getCachedMac());
        Logger.logDebug("BaseTask", "PayGatewayTask, doRequest", session.toString());
        String response = HttpClient.get(session.toString());
        httpResult.body = response;
        // 200 is set regardless of the GET result.
        httpResult.code = HttpURLConnection.HTTP_OK;

        return httpResult;
    }

    @Override
    public boolean handleResponse(JSONObject response) {
        boolean handled = false;
        // getInteger returns null if retCode is missing, and unboxing it into int then throws
        // NullPointerException.
        int code = response.getInteger("retCode");

        if (code == HttpURLConnection.HTTP_OK) {
            JSONArray listString = parseJsonArray(response.getString("data"));
            // A null or empty array still counts as handled and is reported as error -1002.
            if (null != listString && listString.size() > 0) {
                ArrayList<LoginListResponse.ListItem> data = new ArrayList<LoginListResponse.ListItem>(listString.size());
                for(int i = 0; i < listString.size(); i++) {
                    // The cast assumes each array element is a JSON object.
                    JSONObject o = (JSONObject) listString.get(i);
                    LoginListResponse.ListItem item = new LoginListResponse.ListItem();
                    // Keys map to ListItem fields by position: balance to name, gateway_id to id,
                    // gateway_img to url, gateway_name to status, gateway_type to icon, pay_url to
                    // description, order_code to type, recommend to remark, pay_desc to
                    // createTime.
                    item.name = o.getString("balance");
                    item.id = o.getString("gateway_id");
                    item.url = o.getString("gateway_img");
                    item.status = o.getString("gateway_name");
                    item.icon = o.getString("gateway_type");
                    item.description = o.getString("pay_url");
                    item.type = o.getString("order_code");
                    item.remark = o.getString("recommend");
                    item.createTime = o.getString("pay_desc");
                    data.add(item);
                }
                handled = true;
                if (callback != null)
                    callback.onSuccess(new LoginListResponse(code, response.getString("retMsg"), data));
            } else {
                handled = true;
                if (callback != null)
                    callback.onError( -1002, null);
            }
        }
        // Any retCode other than 200 leaves handled false and calls no callback.
        return handled;
    }

    @Override
    protected boolean needsDecrypt() {
        return false;
    }
}
