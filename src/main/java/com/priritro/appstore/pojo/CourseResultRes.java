/*
 * A plain Serializable holder for one course entry, read through getters; coursekind is the only
 * field that can be set after loading. ZhztTestAdapter opens SpecialExercisesActivity with the
 * sourceid and title of a group's first entry and shows that entry's pictureHd on the tile.
 */
package com.priritro.appstore.pojo;

import java.io.Serializable;

/**
 * One course (a video or an exercise) of a topic.
 */
public class CourseResultRes implements Serializable {
    private String id;
    private String sourceid;
    private String grade;
    /**
     * An int, so it is never null and its default is 0; the other fields are Strings or a
     * Coursekind and default to null.
     */
    private int is_free;
    private String title;
    private String zhztinfoid;
    private String zhzt_coursekind_id;
    /**
     * A nested object that holds the kind's label. Coursekind is Serializable too, so serializing
     * this entry also writes its kind.
     */
    private Coursekind coursekind;
    /**
     * Two picture sizes; ZhztTestAdapter loads only the HD one.
     */
    private String pictureHd;
    private String pictureSd;
    private String show_play_count;
    private String item_id;
    private String item_name;
    private String item_question_name;
    private String list_type;
    private String list_group;
    private String btn_default;
    private String btn_current;
    private String btn_select;

    public String getId() {
        return id;
    }

    public String getSourceid() {
        return sourceid;
    }

    public String getGrade() {
        return grade;
    }

    public int getIs_free() {
        return is_free;
    }

    public String getTitle() {
        return title;
    }

    public String getZhztinfoid() {
        return zhztinfoid;
    }

    public String getZhzt_coursekind_id() {
        return zhzt_coursekind_id;
    }

    public Coursekind getCoursekind() {
        return coursekind;
    }

    public void setCoursekind(Coursekind coursekind) {
        this.coursekind = coursekind;
    }

    public String getPictureHd() {
        return pictureHd;
    }

    public String getPictureSd() {
        return pictureSd;
    }

    public String getShow_play_count() {
        return show_play_count;
    }

    public String getItem_id() {
        return item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getItem_question_name() {
        return item_question_name;
    }

    public String getList_type() {
        return list_type;
    }

    public String getList_group() {
        return list_group;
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
