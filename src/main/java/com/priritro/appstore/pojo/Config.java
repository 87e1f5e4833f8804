/*
 * A Serializable data holder, so a whole Config can be put in an Intent or Bundle. Every field is
 * a String, including ones that look like numbers or flags, such as displayorder and is_publish,
 * so callers have to parse or compare them as text. Only the three button pictures and picture
 * have setters; every other field can only be read here.
 */
package com.priritro.appstore.pojo;

import java.io.Serializable;

/**
 * An entry of a config list (a menu button, a module's item, a recommendation): its pictures,
 * its kind and the entity it opens. JSON keys are the field names.
 */
public class Config implements Serializable {
    /**
     * The three button pictures, one for each state named by the suffix. Each has a setter, so a
     * caller can replace them after loading.
     */
    private String btn_default;
    private String btn_focused;
    private String btn_current;
    private String categorykind;
    private String displayorder;
    private String entityId;
    private String entitygrade;
    private String entitysubject;
    private String entityteacher;
    private String is_publish;
    private String kind;
    private String linkrule;
    /**
     * The entry's own picture, separate from the button pictures and relationalpic; it is the only
     * other field that setPicture can replace.
     */
    private String picture;
    private String recommendId;
    private String relationalpic;
    private String title;

    public String getBtn_default() {
        return btn_default;
    }

    public void setBtn_default(String btn_default) {
        this.btn_default = btn_default;
    }

    public String getBtn_focused() {
        return btn_focused;
    }

    public void setBtn_focused(String btn_focused) {
        this.btn_focused = btn_focused;
    }

    public String getBtn_current() {
        return btn_current;
    }

    public void setBtn_current(String btn_current) {
        this.btn_current = btn_current;
    }

    public String getCategorykind() {
        return categorykind;
    }

    public String getDisplayorder() {
        return displayorder;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getEntitygrade() {
        return entitygrade;
    }

    public String getEntitysubject() {
        return entitysubject;
    }

    public String getEntityteacher() {
        return entityteacher;
    }

    public String getIs_publish() {
        return is_publish;
    }

    public String getKind() {
        return kind;
    }

    public String getLinkrule() {
        return linkrule;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getRecommendId() {
        return recommendId;
    }

    public String getRelationalpic() {
        return relationalpic;
    }

    public String getTitle() {
        return title;
    }
}
