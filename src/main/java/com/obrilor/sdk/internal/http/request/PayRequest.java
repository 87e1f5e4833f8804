/*
 * Serializable, read-only bundle of the ten values describing a payment order, all set once in the
 * constructor and exposed through getters.
 */
package com.obrilor.sdk.internal.http.request;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 支付请求数据
 *
 */
public class PayRequest implements Serializable {

    private static final long serialVersionUID = 219042788242044817L;

    private String accountName;

    private String userId;

    private String orderType;

    /**
     * Kept as BigDecimal, so the amount is held exactly as given, scale included, without binary
     * floating-point rounding.
     */
    private BigDecimal amount;

    private String productName;

    private String productDesc;

    private String notifyUrl;

    /**
     * Plain int code; no set of allowed values is defined in this class.
     */
    private int payType;

    /**
     * Free-form string stored as given; no format is checked here.
     */
    private String extraData;

    // 区服
    private String serverName;

    /**
     * Performs no validation: nulls are stored as given, and neither payType nor amount is
     * range-checked.
     */
    public PayRequest(String accountName, String userId, String orderType, BigDecimal amount,
            String productName, String productDesc, String notifyUrl, int payType,
            String extraData, String serverName) {
        this.accountName = accountName;
        this.userId = userId;
        this.orderType = orderType;
        this.amount = amount;
        this.productName = productName;
        this.productDesc = productDesc;
        this.notifyUrl = notifyUrl;
        this.payType = payType;
        this.extraData = extraData;
        this.serverName = serverName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getUserId() {
        return userId;
    }

    public String getOrderType() {
        return orderType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getProductName() {
        return productName;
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
