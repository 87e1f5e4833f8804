package com.ixvevio.pay.model;

/**
 * One order as the pay server tells it: status 0 = unpaid, 1 = paid.
 */
public class OrderDetail {

    public String title;
    public int status;
    public String priceText;
    public String orderNo;
    public String time;
    public double amount;
}
