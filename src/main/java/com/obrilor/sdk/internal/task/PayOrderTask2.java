/*
 * Creates a payment order for a stored account and returns a pay URL and an order code.
 * buildRequest finds the account by the request's account name, or by the device MAC, and fills an
 * order JSON from PayRequest. It encrypts that JSON with encryptKey into a sign field and posts it
 * to PAY_ORDER_URL. With no account it skips the call and sets code -1000. handleResponse reads
 * the data object and builds a PayQrCode for the callback.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.UserAccountManager;
import com.obrilor.sdk.internal.http.HttpResult;
import com.obrilor.sdk.internal.http.request.PayRequest;
import com.obrilor.sdk.internal.http.response.PayQrResponse;
import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.HttpClient;
import com.obrilor.sdk.util.Logger;

import java.net.HttpURLConnection;

class PayOrderTask2 extends BaseTask<PayQrResponse> {

    public PayOrderTask2(Context context, String pkgName, Callback<PayQrResponse> callback) {
        super(context, pkgName, callback);
    }

    @Override
    protected boolean isRequestValid() {
        return request != null && request instanceof PayRequest;
    }

    @Override
    protected HttpResult buildRequest() {
        HttpResult httpResult = new HttpResult();
        PayRequest payRequest = (PayRequest) request;
        String accountName = payRequest.getAccountName();
        // A null name falls back to the MAC, the key LoginTask uses for MAC-login records.
        if (accountName == null) {
            accountName = DeviceUtils.getCachedMac();
        }
        UserAccountManager.AccountRecord account = UserAccountManager.INSTANCE.findAccountByName(mContext, accountName);

        if (account != null) {
            JSONObject jsonObject = new JSONObject();
            // Each getter fills the key on its own line whatever its name: getUserId fills
            // appOrderCode, getProductName fills payGatewayId, getNotifyUrl fills commodityId,
            // getPayType fills commodityCount and getExtraData fills serverId.
            jsonObject.put("account_id", account.accountId);
            jsonObject.put("appPkgName", packageName);
            jsonObject.put("appOrderCode", payRequest.getUserId());
            jsonObject.put("orderType", payRequest.getOrderType());
            jsonObject.put("payMoney", payRequest.getAmount());
            jsonObject.put("payGatewayId", payRequest.getProductName());
            jsonObject.put("commodityName", payRequest.getProductDesc());
            jsonObject.put("commodityId", payRequest.getNotifyUrl());
            jsonObject.put("commodityCount", payRequest.getPayType());
            jsonObject.put("serverId", payRequest.getExtraData());
            jsonObject.put("serverName", payRequest.getServerName());
            jsonObject.put("mac", DeviceUtils.getCachedMac());
            Logger.logDebug("BaseTask", "PayOrderTask, doRequest", "object = " + JSON.toJSONString(jsonObject) + ", mPkgName = " + packageName);
            // The whole order JSON is encrypted, and only appPkgName travels in plain text beside
            // the sign.
            String result = CryptoUtil.encode(JSON.toJSONString(jsonObject), encryptKey);
            JSONObject object = new JSONObject();
            object.put("appPkgName", packageName);
            object.put("sign", result);
            String response = HttpClient.post(PAY_ORDER_URL, JSON.toJSONString(object));
            httpResult.body = response;
            // Marked 200 whatever the POST returned.
            httpResult.code = HttpURLConnection.HTTP_OK;
        } else {
            Logger.logDebug("BaseTask", "PayOrderTask, doRequest", "account == null");
            // -1000 marks that no stored account matched, and no order is posted.
            httpResult.code = -1000;
        }

        return httpResult;
    }

    @Override
    public boolean handleResponse(JSONObject response) {
        boolean handled = false;
        // getInteger yields null for a missing retCode, and unboxing it into int then throws
        // NullPointerException.
        int code = response.getInteger("retCode");

        if (code == HttpURLConnection.HTTP_OK) {
            JSONObject obj = parseJsonObject(response.getString("data"));
            // When the data can't be parsed as an object, error -1002 is reported and true is
            // returned.
            if (obj == null) {
                if (callback != null)
                    callback.onError( -1002, null);
                return true;
            }
            PayQrResponse.PayQrCode data = new PayQrResponse.PayQrCode();
            // qrUrl takes the request's product name, the same value sent as payGatewayId, not
            // anything from the response.
            data.qrUrl = ((PayRequest) request).getProductName();
            // order_code and pay_url come from the data object.
            data.orderCode = obj.getString("order_code");
            data.qrContent = obj.getString("pay_url");
            handled = true;
            if (callback != null)
                callback.onSuccess(new PayQrResponse(code, response.getString("retMsg"), data));
        }
        // handled stays false for any retCode other than 200.
        return handled;
    }

    @Override
    protected boolean needsDecrypt() {
        return true;
    }
}
