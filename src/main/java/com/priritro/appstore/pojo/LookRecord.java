package com.priritro.appstore.pojo;

/**
 * A video the user watched (an entry of the watch records).
 */
public class LookRecord {
    private String title;
    private String grade_name;
    private String time;

    public String getTitle() {
        return title;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public String getTime() {
        return time;
    }
}
