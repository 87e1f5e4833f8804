package com.yunos.tv.apppaysdk.business.parameters;

/**
 * Stand-in for the YunOS app-pay SDK's order parameters (the SDK is not served): chained setters.
 */
public class CreateOrderParams {

    private String buyer;
    private String orderNo;
    private String price;
    private String realPrice;
    private String productId;
    private String productName;
    private String callbackUrl;
    private OrderTypeEnum orderType;

    public CreateOrderParams setBuyer(String buyer) {
        this.buyer = buyer;
        return this;
    }

    public CreateOrderParams setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    /** Price in fen. */
    public CreateOrderParams setPrice(String price) {
        this.price = price;
        return this;
    }

    public CreateOrderParams setRealPrice(String realPrice) {
        this.realPrice = realPrice;
        return this;
    }

    public CreateOrderParams setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public CreateOrderParams setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public CreateOrderParams setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
        return this;
    }

    public CreateOrderParams setOrderType(OrderTypeEnum orderType) {
        this.orderType = orderType;
        return this;
    }
}
