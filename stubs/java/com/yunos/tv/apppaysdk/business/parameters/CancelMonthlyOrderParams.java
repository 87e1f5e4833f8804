package com.yunos.tv.apppaysdk.business.parameters;

/**
 * Stand-in for the YunOS app-pay SDK's monthly-order cancel parameters (the SDK is not served):
 * chained setters.
 */
public class CancelMonthlyOrderParams {

    private String buyer;
    private String orderNo;
    private String productId;
    private String productName;
    private String callbackUrl;
    private String originalOrderNo;

    public CancelMonthlyOrderParams setBuyer(String buyer) {
        this.buyer = buyer;
        return this;
    }

    public CancelMonthlyOrderParams setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    public CancelMonthlyOrderParams setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public CancelMonthlyOrderParams setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public CancelMonthlyOrderParams setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
        return this;
    }

    public CancelMonthlyOrderParams setOriginalOrderNo(String originalOrderNo) {
        this.originalOrderNo = originalOrderNo;
        return this;
    }
}
