/*
 * Creates an order at the pay server. createOrder writes the order's fields, the pay way and the
 * app key as a url-encoded form. It POSTs the form to /order/create through PayServer.call and
 * passes the reply's order number and QR text to the callback on the main thread.
 */
package com.ixvevio.pay.api;

import com.ixvevio.pay.a_2;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 创建支付订单：the server answers the order's number and the text of its QR code.
 */
public class PayOrderApi {

    public interface OrderCallback {
        void onSuccess(String orderNo, String qrContent);

        void onFailure(int code, String message);
    }

    /** way: 1 = the first pay method, 2 = the other. */
    public static void createOrder(a_2 order, int way, String appKey, final OrderCallback callback) {
        StringBuilder form = new StringBuilder();
        try {
            // Price and quantity are appended as plain numbers, so a price of 9.9 goes out as
            // "price=9.9". The text fields are encoded, and a null name, notify URL or extra is
            // sent as the text "null".
            form.append("app_key=").append(URLEncoder.encode(String.valueOf(appKey), "UTF-8"))
                    .append("&name=").append(URLEncoder.encode(String.valueOf(order.getName()), "UTF-8"))
                    .append("&price=").append(order.getPrice())
                    .append("&quantity=").append(order.getQuantity())
                    .append("&way=").append(way)
                    .append("&notify_url=").append(URLEncoder.encode(String.valueOf(order.getNotifyUrl()), "UTF-8"))
                    .append("&extra=").append(URLEncoder.encode(String.valueOf(order.getExtra()), "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            callback.onFailure(-1, e.toString());
            return;
        }
        PayServer.call("/order/create", form.toString(), new PayServer.Answer() {
            @Override
            public void onAnswer(JSONObject data) {
                callback.onSuccess(data.optString("order_no"), data.optString("qr_content"));
            }

            @Override
            public void onFailure(int code, String message, Throwable e) {
                // The throwable from PayServer is dropped here; only the code and message reach
                // the caller.
                callback.onFailure(code, message);
            }
        });
    }
}
