/*
 * Keeps two playable video addresses as strings, readable through getters only, with no setters to
 * change them.
 */
package com.priritro.appstore.pojo;

/**
 * The playable addresses of a video.
 */
public class Video {
    private String qcloud_video_url_05;
    private String qcloud_video_url_01;

    public String getQcloud_video_url_05() {
        return qcloud_video_url_05;
    }

    public String getQcloud_video_url_01() {
        return qcloud_video_url_01;
    }
}
