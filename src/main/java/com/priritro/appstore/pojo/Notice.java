/*
 * A notice's name and date, both Strings; the date is kept as text and is not parsed.
 */
package com.priritro.appstore.pojo;

/**
 * A notice line.
 */
public class Notice {
    private String name;
    private String date;

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }
}
