/*
 * Read-only holder of an order's cashier token reply, passed to the set-top box's cashier. With no
 * setters or constructor arguments, its fields are filled only reflectively and otherwise stay
 * null.
 */
package com.priritro.payment.pojo;

/**
 * The cashier token of an order, handed to the set-top box's own cashier.
 */
public class DoMyTokenVo {
    /**
     * The amount stays text and is never parsed here, so the caller must format or convert it.
     */
    private String cashAmt;
    private String productName;
    private String chargingName;
    private String chargingDuration;
    private String partnerId;
    private String token;
    private String packageName;
    private String appendAttr;

    public String getCashAmt() {
        return cashAmt;
    }

    public String getProductName() {
        return productName;
    }

    public String getChargingName() {
        return chargingName;
    }

    public String getChargingDuration() {
        return chargingDuration;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getToken() {
        return token;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppendAttr() {
        return appendAttr;
    }
}
