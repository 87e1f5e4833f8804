package com.priritro.appstore.pojo;

/**
 * A finished entry of a 21-day plan day.
 */
public class Day21UserLog {
    private Integer displayorder;

    public Integer getDisplayorder() {
        return displayorder;
    }
}
