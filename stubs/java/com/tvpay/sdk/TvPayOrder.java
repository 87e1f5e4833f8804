package com.tvpay.sdk;

/**
 * Stand-in for the CooCaa TV pay SDK's order (the SDK is not served): the values the app sets.
 */
public class TvPayOrder {

    private String appCode;
    private String orderCode;
    private String productName;
    private String productSubName;
    private String productType;
    private String extraInfo;
    private double amount;

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductSubName(String productSubName) {
        this.productSubName = productSubName;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /** Amount in yuan. */
    public void setAmount(double amount) {
        this.amount = amount;
    }
}
