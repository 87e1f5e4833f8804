package com.priritro.appstore.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A topic's courses. Callers read the reply's "result" array themselves and set it here.
 */
public class Course implements Serializable {
    private List<CourseResultRes> resultRes;

    public List<CourseResultRes> getResultRes() {
        return resultRes;
    }

    public void setResultRes(List<CourseResultRes> resultRes) {
        this.resultRes = resultRes;
    }
}
