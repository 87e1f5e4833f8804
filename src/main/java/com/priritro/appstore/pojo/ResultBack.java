/*
 * A read-only article record with an id, title, description, text, audio and a free flag. is_free
 * is an int, so it defaults to 0, while the String fields default to null.
 */
package com.priritro.appstore.pojo;

/**
 * An article (a composition) with its text and audio.
 */
public class ResultBack {
    private String id;
    private String title;
    private String describes;
    private String content_tv;
    private String content_audio;
    private int is_free;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescribes() {
        return describes;
    }

    public String getContent_tv() {
        return content_tv;
    }

    public String getContent_audio() {
        return content_audio;
    }

    public int getIs_free() {
        return is_free;
    }
}
