package com.yunos.tv.apppaysdk.business.parameters;

/**
 * Stand-in for the YunOS app-pay SDK's order type (the SDK is not served).
 */
public enum OrderTypeEnum {
    MONTHLY_ORDER
}
