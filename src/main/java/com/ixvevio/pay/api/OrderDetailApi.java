/*
 * Looks up one order at the pay server by its number. queryOrderDetail builds a GET query with the
 * order number, app key and app secret, hands it to PayServer.call, and turns the reply's data
 * object into an OrderDetail. Both outcomes reach the caller on the main thread, because PayServer
 * posts them there. An encoding failure reaches the caller at once, on the calling thread.
 */
package com.ixvevio.pay.api;

import com.ixvevio.pay.model.OrderDetail;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 订单详情查询。
 */
public class OrderDetailApi {

    public interface OrderDetailCallback {
        void onFailure(int code, String message, Throwable e);

        /** result is an OrderDetail. */
        void onSuccess(Object result);
    }

    public static void queryOrderDetail(String orderNo, String appKey, String appSecret,
                                        final OrderDetailCallback callback) {
        String query;
        try {
            // String.valueOf turns a null app key or secret into the text "null" before encoding,
            // instead of passing null to the encoder.
            query = "/order/detail?order_no=" + URLEncoder.encode(orderNo, "UTF-8")
                    + "&app_key=" + URLEncoder.encode(String.valueOf(appKey), "UTF-8")
                    + "&app_secret=" + URLEncoder.encode(String.valueOf(appSecret), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            callback.onFailure(-1, e.toString(), e);
            return;
        }
        PayServer.call(query, null, new PayServer.Answer() {
            @Override
            public void onAnswer(JSONObject data) {
                // Missing fields fall back to the org.json opt defaults: empty text for the
                // strings, 0 for status (which reads as unpaid) and NaN for amount.
                OrderDetail detail = new OrderDetail();
                detail.title = data.optString("title");
                detail.status = data.optInt("status");
                detail.priceText = data.optString("price_text");
                detail.orderNo = data.optString("order_no");
                detail.time = data.optString("time");
                detail.amount = data.optDouble("amount");
                callback.onSuccess(detail);
            }

            @Override
            public void onFailure(int code, String message, Throwable e) {
                callback.onFailure(code, message, e);
            }
        });
    }
}
