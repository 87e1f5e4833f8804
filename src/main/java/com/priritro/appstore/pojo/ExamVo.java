/*
 * A Serializable id and name pair, so a paper can be put in an Intent or Bundle.
 */
package com.priritro.appstore.pojo;

import java.io.Serializable;

/**
 * An exam paper.
 */
public class ExamVo implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
