package com.obrilor.sdk.api;

/**
 * Stand-in for the Fun (obrilor) SDK's pay order (the SDK's facade is not in the repo): the values
 * the app gives.
 */
public class Account {

    private final String accountName;
    private final String orderCode;
    private final String orderType;
    private final String price;
    private final String productName;
    private final String productId;
    private final int count;
    private final String serverId;
    private final String serverName;

    public Account(String accountName, String orderCode, String orderType, String price, String productName,
                   String productId, int count, String serverId, String serverName) {
        this.accountName = accountName;
        this.orderCode = orderCode;
        this.orderType = orderType;
        this.price = price;
        this.productName = productName;
        this.productId = productId;
        this.count = count;
        this.serverId = serverId;
        this.serverName = serverName;
    }
}
