/*
 * Creates a payment order. buildRequest copies the PayRequest fields and the device MAC into an
 * order object, encrypts it as the "sign" of an outer body and posts it to PAY_ORDER_URL.
 * handleResponse turns the returned order code and pay URL into a PayQrResponse.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.http.HttpResult;
import com.obrilor.sdk.internal.http.request.PayRequest;
import com.obrilor.sdk.internal.http.response.PayQrResponse;
import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.HttpClient;
import com.obrilor.sdk.util.Logger;

/**
 * 创建支付订单
 *
 */
class PayOrderTask extends BaseTask {

    public PayOrderTask(Context ctx, String appKey, Callback<PayQrResponse> callback) {
        super(ctx, appKey, callback);
    }

    @Override
    protected boolean isRequestValid() {
        return this.request != null && this.request instanceof PayRequest;
    }

    @Override
    protected HttpResult buildRequest() {
        HttpResult result = new HttpResult();
        PayRequest _request = (PayRequest) request;

        JSONObject orderObject = new JSONObject();
        // Always sent as an empty string.
        orderObject.put("account_id", ""); // 当前用户账号
        orderObject.put("appPkgName", packageName);
        // Each server key is filled from the getter on the same line, so this pairing, not the
        // getter's name, decides what the server receives.
        orderObject.put("appOrderCode", _request.getUserId()); // 应用订单号
        orderObject.put("orderType", _request.getOrderType()); // 订单类型
        orderObject.put("payMoney", _request.getAmount()); // 支付金额
        orderObject.put("payGatewayId", _request.getProductName()); // 支付网关id
        orderObject.put("commodityName", _request.getProductDesc()); // 商品名
        orderObject.put("commodityId", _request.getNotifyUrl()); // 商品ID
        orderObject.put("commodityCount", _request.getPayType()); // 购买数量
        orderObject.put("serverId", _request.getExtraData()); // 服务器ID
        orderObject.put("serverName", _request.getServerName()); // 服务器名
        orderObject.put("mac", DeviceUtils.getCachedMac());

        // Logs the full unencrypted order at debug level.
        Logger.logDebug("BaseTask", "PayOrderTask, doRequest", "object = " + JSON.toJSONString(orderObject) + ", mPkgName = " + packageName);
        final String body = CryptoUtil.encode(JSON.toJSONString(orderObject), encryptKey);

        JSONObject root = new JSONObject();
        root.put("appPkgName", packageName);
        root.put("sign", body);
        result.body = HttpClient.post(PAY_ORDER_URL, JSON.toJSONString(root));
        result.code = 200;
        return result;
    }

    /**
     * Returns true on retCode 200 even when data cannot be parsed, reporting onError(-1002) in
     * that case; any other code returns false.
     */
    @Override
    public boolean handleResponse(JSONObject jsonObject) {
        //判断接口的响应值是否成功，如果成功，直接回调成功接口的方法；如果失败，返回false
        final int retCode = jsonObject.getInteger("retCode");
        if (retCode == 200) {
            final JSONObject object = parseJsonObject(jsonObject.getString("data"));
            if (object != null) {
                PayQrResponse.PayQrCode code = new PayQrResponse.PayQrCode();
                // qrUrl comes from the request, the same value sent as payGatewayId, not from the
                // response; order_code and pay_url come from the parsed data.
                code.qrUrl = ((PayRequest) this.request).getProductName();
                code.orderCode = object.getString("order_code");
                code.qrContent = object.getString("pay_url");

                if (callback != null) {
                    // The callback gets 200 with the outer retMsg, not anything read from data.
                    callback.onSuccess(new PayQrResponse(retCode, jsonObject.getString("retMsg"), code));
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
        // Answers true, marking this task's responses as encrypted.
        return true;
    }
}
