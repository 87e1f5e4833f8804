package com.priritro.appstore.pojo;

import java.util.List;

/**
 * A group of a topic's exercises.
 */
public class ZhztListQMRes {
    private List<CourseResultRes> list;

    public List<CourseResultRes> getList() {
        return list;
    }
}
