/*
 * A String holder for one skin, identified by id. The fields come in sets by suffix: the previews
 * and colour types each have xx, cz, gz and gjb forms, course_zx has only xx, cz and gz, and
 * navigation and index have only gjb. Only id and the four previews have setters.
 */
package com.priritro.appstore.pojo;

/**
 * A skin of the app: its previews, colours and pictures.
 */
public class SkinEntity {
    /**
     * id and the four previews below are the only fields with setters; all the others can only be
     * read.
     */
    private String id;
    private String preview_xx;
    private String preview_cz;
    private String preview_gz;
    private String preview_gjb;
    private String navigation_gjb;
    private String index_gjb;
    private String color_type_xx;
    private String color_type_cz;
    private String color_type_gz;
    private String color_type_gjb;
    /**
     * course_zx has no gjb form, so code that picks a field by suffix needs a separate case for
     * gjb.
     */
    private String course_zx_xx;
    private String course_zx_cz;
    private String course_zx_gz;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPreview_xx() {
        return preview_xx;
    }

    public void setPreview_xx(String preview_xx) {
        this.preview_xx = preview_xx;
    }

    public String getPreview_cz() {
        return preview_cz;
    }

    public void setPreview_cz(String preview_cz) {
        this.preview_cz = preview_cz;
    }

    public String getPreview_gz() {
        return preview_gz;
    }

    public void setPreview_gz(String preview_gz) {
        this.preview_gz = preview_gz;
    }

    public String getPreview_gjb() {
        return preview_gjb;
    }

    public void setPreview_gjb(String preview_gjb) {
        this.preview_gjb = preview_gjb;
    }

    public String getNavigation_gjb() {
        return navigation_gjb;
    }

    public String getIndex_gjb() {
        return index_gjb;
    }

    public String getColor_type_xx() {
        return color_type_xx;
    }

    public String getColor_type_cz() {
        return color_type_cz;
    }

    public String getColor_type_gz() {
        return color_type_gz;
    }

    public String getColor_type_gjb() {
        return color_type_gjb;
    }

    public String getCourse_zx_xx() {
        return course_zx_xx;
    }

    public String getCourse_zx_cz() {
        return course_zx_cz;
    }

    public String getCourse_zx_gz() {
        return course_zx_gz;
    }
}
