package com.priritro.appstore.pojo;

import java.io.Serializable;

/**
 * The kind of a course, shown as its label.
 */
public class Coursekind implements Serializable {
    private String kindname;

    public String getKindname() {
        return kindname;
    }
}
