package com.chinanetcenter.wspay;

/**
 * Stand-in for the WangSu (WsPay) SDK's order (the SDK is not served): the values the app sets.
 */
public class WsPayOrder {

    private String sellerOrderCode;
    private float price;
    private String proName;
    private int proNum;

    public void setSellerOrderCode(String sellerOrderCode) {
        this.sellerOrderCode = sellerOrderCode;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public void setProNum(int proNum) {
        this.proNum = proNum;
    }
}
