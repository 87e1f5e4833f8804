/*
 * Holds one group of a topic: its parent's id and title, cover, type, title, kind and three
 * button-state strings, as CoursePresenter and EnglishProjectVideoPresenter pass it on. It has no
 * setters, so it is read-only once filled, and Serializable lets it be passed in serialized form.
 */
package com.priritro.appstore.pojo;

import java.io.Serializable;

/**
 * A group of a topic.
 */
public class Ztgroup implements Serializable {
    private String zhztinfoid;
    private String zhztinfo_title;
    private String book_cover;
    private String group_type;
    private String group_title;
    private String picture_small;
    /**
     * The only numeric field; every other value is kept as a string.
     */
    private int kind;
    private String btn_default;
    private String btn_current;
    private String btn_select;

    public String getZhztinfoid() {
        return zhztinfoid;
    }

    public String getZhztinfo_title() {
        return zhztinfo_title;
    }

    public String getBook_cover() {
        return book_cover;
    }

    public String getGroup_type() {
        return group_type;
    }

    public String getGroup_title() {
        return group_title;
    }

    public String getPicture_small() {
        return picture_small;
    }

    public int getKind() {
        return kind;
    }

    public String getBtn_default() {
        return btn_default;
    }

    public String getBtn_current() {
        return btn_current;
    }

    public String getBtn_select() {
        return btn_select;
    }
}
