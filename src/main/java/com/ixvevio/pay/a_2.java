package com.ixvevio.pay;

import org.json.JSONObject;

/**
 * 沙发支付订单：商品名、价格（元）、数量、通知地址与透传参数。
 */
public class a_2 {

    private JSONObject extra;
    private String notifyUrl;
    private String name;
    private int quantity;
    private double price;

    /** Pass-through data, sent back to the app's server with the result (orderCode, apkType). */
    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    /** Notify URL of the app's server. */
    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Quantity. */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /** Price in yuan. */
    public void setPrice(double price) {
        this.price = price;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }
}
