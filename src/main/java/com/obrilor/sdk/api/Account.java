/*
 * Holds one pay order's nine values. Every field is final and is set once by the constructor, and
 * the class has only getters, so an order never changes after it is built. Because it is
 * Serializable, the whole object can be put into an Intent extra.
 */
package com.obrilor.sdk.api;

import java.io.Serializable;

/**
 * A pay order as the app hands it to the SDK. It travels to the pay screen in its Intent.
 */
public class Account implements Serializable {

    /**
     * Pinned to 1 instead of computed from the class, so a serialized order stays readable across
     * builds while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    // 账号名
    private final String packageName;
    // 应用订单号
    private final String userId;
    private final String orderType;
    // 金额（元）
    private final String price;
    // 商品名
    private final String productDesc;
    // 商品ID
    private final String notifyUrl;
    // 购买数量
    private final int payType;
    // 服务器ID
    private final String extraData;
    private final String serverName;

    /**
     * Stores every argument as given, with no checks: any String may be null, and the price is
     * kept as text, not parsed.
     */
    public Account(String packageName, String userId, String orderType, String price, String productDesc,
                   String notifyUrl, int payType, String extraData, String serverName) {
        this.packageName = packageName;
        this.userId = userId;
        this.orderType = orderType;
        this.price = price;
        this.productDesc = productDesc;
        this.notifyUrl = notifyUrl;
        this.payType = payType;
        this.extraData = extraData;
        this.serverName = serverName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUserId() {
        return userId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public int getPayType() {
        return payType;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getServerName() {
        return serverName;
    }
}
