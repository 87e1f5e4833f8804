/*
 * Fetches payment gateways for a commodity on behalf of a stored account. It sends the same GET
 * and parses the list the same way as PayGatewayGuestTask, but puts the account's id and token in
 * the query. buildRequest looks the account up in UserAccountManager by the request's account
 * name, or by the device MAC when that name is null, which matches the record LoginTask saves for
 * MAC logins. Without a record no request is sent and the result code is -1000. The response is
 * read unencrypted, and each gateway becomes a LoginListResponse.ListItem.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.UserAccountManager;
import com.obrilor.sdk.internal.http.HttpResult;
import com.obrilor.sdk.internal.http.request.LoginRequest2;
import com.obrilor.sdk.internal.http.response.LoginListResponse;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.HttpClient;
import com.obrilor.sdk.util.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;

class PayGatewayTask extends BaseTask<LoginListResponse> {

    public PayGatewayTask(final Context context, String pkgName, Callback<LoginListResponse> callback) {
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
        String accountName = loginRequest.getAccountName();
        // Only null falls back to the MAC; an empty string is looked up as is.
        if (accountName == null) {
            accountName = DeviceUtils.getCachedMac();
        }
        UserAccountManager.AccountRecord account = UserAccountManager.INSTANCE.findAccountByName(mContext, accountName);

        if (account != null) {

            StringBuilder session = new StringBuilder();
            // As in the guest task, the password carries commodity_id and the code carries price,
            // appended without URL encoding.
            session.append(GATEWAY_URL).append("?")
                    .append("commodity_id" + "=").append(loginRequest.getPassword()).append("&")
                    .append("account_id" + "=").append(account.accountId).append("&")
                    .append("price" + "=").append(loginRequest.getCode()).append("&")
                    .append("token" + "=").append(account.token).append("&")
                    .append("mac" + "=").append(DeviceUtils.getCachedMac());
            // The token is masked in the log by replacing "token=" plus its value with
            // "token=***"; the request itself still carries it.
            Logger.logDebug("BaseTask", "PayGatewayTask, doRequest",
                    session.toString().replace("token=" + account.token, "token=***"));
            String response = HttpClient.get(session.toString());
            httpResult.body = response;
            httpResult.code = HttpURLConnection.HTTP_OK;
        } else {
            Logger.logDebug("BaseTask", "PayGatewayTask, doRequest", "account == null");
            // -1000 marks the missing account, and no network call is made.
            httpResult.code = -1000;
        }
        return httpResult;
    }

    @Override
    public boolean handleResponse(JSONObject response) {
        boolean handled = false;
        // getInteger returns null for a missing retCode, and unboxing it into int then throws
        // NullPointerException.
        int code = response.getInteger("retCode");

        if (code == HttpURLConnection.HTTP_OK) {
            JSONArray listString = parseJsonArray(response.getString("data"));
            // An empty or null array still returns true after reporting -1002.
            if (null != listString && listString.size() > 0) {
                ArrayList<LoginListResponse.ListItem> data = new ArrayList<LoginListResponse.ListItem>(listString.size());
                for(int i = 0; i < listString.size(); i++) {
                    JSONObject o = (JSONObject) listString.get(i);
                    LoginListResponse.ListItem item = new LoginListResponse.ListItem();
                    // Same key-to-field mapping as PayGatewayGuestTask: balance goes to name,
                    // pay_url to description and order_code to type.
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
                // retMsg from the response is passed through as the message.
                if (callback != null)
                    callback.onSuccess(new LoginListResponse(code, response.getString("retMsg"), data));
            } else {
                handled = true;
                if (callback != null)
                    callback.onError( -1002, null);
            }
        }
        // Returns false for any retCode other than 200.
        return handled;
    }

    @Override
    protected boolean needsDecrypt() {
        return false;
    }
}
