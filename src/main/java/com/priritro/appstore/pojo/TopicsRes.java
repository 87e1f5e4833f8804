/*
 * Holds a topic's texts, pictures, kind and the ids of its template and grade. It has no setters,
 * so it is filled only by JsonUtil.fromJson from the topic answer in
 * EnglishProjectVideoPresenter.loadTopicInfo.
 */
package com.priritro.appstore.pojo;

/**
 * A topic: its template (which screen shows it), grade, texts and pictures.
 */
public class TopicsRes {
    private String title;
    private String note;
    private String kind;
    private String zt_type;
    private String picture;
    private String picture_small;
    /**
     * Left null unless the answer carries these objects, so check for null before reading getId().
     */
    private TemplateBean template;
    private GradesBean grades;

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getKind() {
        return kind;
    }

    public String getZt_type() {
        return zt_type;
    }

    public String getPicture() {
        return picture;
    }

    public String getPicture_small() {
        return picture_small;
    }

    public TemplateBean getTemplate() {
        return template;
    }

    public GradesBean getGrades() {
        return grades;
    }

    /**
     * Only the template's id is kept.
     */
    public static class TemplateBean {
        private String id;

        public String getId() {
            return id;
        }
    }

    /**
     * Only the grade's id is kept.
     */
    public static class GradesBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
