package com.ixvevio.pay;

import org.json.JSONObject;

/**
 * Stand-in for the ShaFa pay SDK's order (the SDK's entry classes are not served; the app uses
 * them under these names): the values the app sets.
 */
public class a_2 {

    private JSONObject extra;
    private String notifyUrl;
    private String name;
    private int quantity;
    private double price;

    /** Pass-through data (orderCode, apkType). */
    public void s(JSONObject extra) {
        this.extra = extra;
    }

    /** Notify URL. */
    public void oH(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Quantity. */
    public void hC(int quantity) {
        this.quantity = quantity;
    }

    /** Price in yuan. */
    public void setPrice(double price) {
        this.price = price;
    }
}
