package com.obrilor.sdk.internal.http.request;

/**
 * 支付网关列表请求：账号名、商品ID与价格。The gateway tasks read the commodity id as the password
 * and the price as the code of LoginRequest2.
 */
public class ChannelListRequest extends LoginRequest2 {

    private static final long serialVersionUID = 1L;

    public ChannelListRequest(String accountName, String commodityId, String price) {
        super(accountName, commodityId, price);
    }

}
