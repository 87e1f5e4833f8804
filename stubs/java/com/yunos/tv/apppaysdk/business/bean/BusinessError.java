package com.yunos.tv.apppaysdk.business.bean;

/**
 * Stand-in for the YunOS app-pay SDK's business error (the SDK is not served).
 */
public class BusinessError {

    public String errorCode;

    public String errorMsg;
}
