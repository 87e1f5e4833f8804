/*
 * Holds one menu button of a topic and the group type it lists, in the form CoursePresenter hands
 * to onMenusLoaded. Serializable lets it travel through Java serialization.
 */
package com.priritro.appstore.pojo;

import java.io.Serializable;

/**
 * A menu button of a topic, with the group type it lists.
 */
public class ZhztInfoMenu implements Serializable {
    private String menu_id;
    private String group_type;
    /**
     * Only the three button-state strings have setters; the id and group type stay as the answer
     * gave them.
     */
    private String menu_default;
    private String menu_current;
    private String menu_focused;

    public String getMenu_id() {
        return menu_id;
    }

    public String getGroup_type() {
        return group_type;
    }

    public String getMenu_default() {
        return menu_default;
    }

    public void setMenu_default(String menu_default) {
        this.menu_default = menu_default;
    }

    public String getMenu_current() {
        return menu_current;
    }

    public void setMenu_current(String menu_current) {
        this.menu_current = menu_current;
    }

    public String getMenu_focused() {
        return menu_focused;
    }

    public void setMenu_focused(String menu_focused) {
        this.menu_focused = menu_focused;
    }
}
