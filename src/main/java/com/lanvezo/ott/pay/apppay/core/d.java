/*
 * Holds the details of a started payment, created by the payment entry once a signed-in user is
 * found. h can later report the payment's success to the report server with the same app, version,
 * price and product fields. The user id and group are not kept; they are read again when h runs.
 */
package com.lanvezo.ott.pay.apppay.core;

import android.content.Context;

/**
 * 支付句柄：一笔已开始的支付。
 */
public class d {

    private final Context context;
    private final String appName;
    private final String versionName;
    private final String versionCode;
    private final String priceFen;
    private final String productName;
    private final String description;

    public d(Context context, String appName, String versionName, String versionCode, String priceFen,
             String productName, String description) {
        this.context = context;
        this.appName = appName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.priceFen = priceFen;
        this.productName = productName;
        this.description = description;
    }

    /** Confirm a payment the app's server reported as paid: the report server hears it. */
    public void h(String tradeNo, String orderCode, String payType) {
        PayConfig.log("payment " + orderCode + " (" + tradeNo + ") completed by " + payType);
        // description is sent in the slot where the entry's failure report sends its extra value.
        PayReporter.reportPayComplete(context, appName, context.getPackageName(), versionName, versionCode,
                PayConfig.getAccountId(context), PayConfig.getUserGroup(context), priceFen, productName,
                description, PayConfig.SUCCESS_STATUS, payType);
    }
}
