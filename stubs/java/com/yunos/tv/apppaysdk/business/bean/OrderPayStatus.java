package com.yunos.tv.apppaysdk.business.bean;

/**
 * Stand-in for the YunOS app-pay SDK's order status ("PAID", "PAY_FAILED", "WAITING_FOR_PAY"; the
 * SDK is not served).
 */
public class OrderPayStatus {

    public String orderStatus;
}
