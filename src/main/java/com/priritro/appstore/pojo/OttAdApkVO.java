/*
 * Three String fields for the pop-up ad, its picture, a button picture and a video, read through
 * getters only.
 */
package com.priritro.appstore.pojo;

/**
 * The pop-up ad of the home screen.
 */
public class OttAdApkVO {
    private String ad_picture;
    private String button01_pic;
    private String ad_video;

    public String getAd_picture() {
        return ad_picture;
    }

    public String getButton01_pic() {
        return button01_pic;
    }

    public String getAd_video() {
        return ad_video;
    }
}
