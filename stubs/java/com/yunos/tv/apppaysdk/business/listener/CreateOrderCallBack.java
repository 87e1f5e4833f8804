package com.yunos.tv.apppaysdk.business.listener;

import com.yunos.tv.apppaysdk.business.bean.BusinessError;
import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;

/**
 * Stand-in for the YunOS app-pay SDK's order callback (the SDK is not served).
 */
public interface CreateOrderCallBack {

    void createOrderSuccess(String qrCode);

    void createOrderFailed(BusinessError error);

    void requestFailure(String errorMsg, Exception exception);

    void orderPayStatus(OrderPayStatus status);
}
