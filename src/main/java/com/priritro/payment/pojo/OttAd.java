package com.priritro.payment.pojo;

/**
 * A promotion shown after a purchase.
 */
public class OttAd {
    private String id;
    private String bg_picture;

    public String getId() {
        return id;
    }

    public String getBg_picture() {
        return bg_picture;
    }
}
