package com.yunos.tv.apppaysdk.business.listener;

import com.yunos.tv.apppaysdk.business.bean.BusinessError;

/**
 * Stand-in for the YunOS app-pay SDK's monthly-order cancel callback (the SDK is not served).
 */
public interface CancelMonthlyOrderCallBack {

    void requestFailure(String errorMsg, Exception exception);

    void cancelFailed(BusinessError error);

    void cancelSuccess(String orderNo);
}
