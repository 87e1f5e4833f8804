package com.priritro.appstore.pojo;

import java.util.List;

/**
 * A day of a 21-day plan: its course and what the user finished.
 */
public class ZhztList21DayLogVO {
    private CourseResultRes groupLists;
    private List<Day21UserLog> userLogLists;

    public CourseResultRes getGroupLists() {
        return groupLists;
    }

    public List<Day21UserLog> getUserLogLists() {
        return userLogLists;
    }
}
