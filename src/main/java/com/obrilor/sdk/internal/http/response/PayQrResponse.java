/*
 * Immutable return code and message, plus a nested payment QR record holding an order code, a QR
 * URL and QR content.
 */
package com.obrilor.sdk.internal.http.response;

import java.io.Serializable;

/**
 * 二维码返回值
 *
 */
public class PayQrResponse implements Serializable {

    private static final long serialVersionUID = 2407864134750142313L;

    private int retCode;

    private String retMsg;

    /**
     * May be null; the constructor stores whatever it is given.
     */
    private PayQrCode payQrCode;

    public PayQrResponse(int retCode, String retMsg, PayQrCode payQrCode) {
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.payQrCode = payQrCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public PayQrCode getPayQrCode() {
        return payQrCode;
    }

    @Override
    public String toString() {
        return "LoginResponse: [retCode=" + retCode + ", retMsg=" + retMsg + ", payQrCode=" + payQrCode + "]";
    }

    /**
     * Public mutable String fields and no constructor, so a new instance has all three fields null
     * until they are assigned.
     */
    public static class PayQrCode implements Serializable {

        public String orderCode;

        public String qrUrl;

        public String qrContent;
    }

}
