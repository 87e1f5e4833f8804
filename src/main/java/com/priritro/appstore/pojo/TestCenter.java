/*
 * A Serializable test with an id, name and description, all Strings read through getters, so it
 * can be put in an Intent or Bundle.
 */
package com.priritro.appstore.pojo;

import java.io.Serializable;

/**
 * A test of an exam paper.
 */
public class TestCenter implements Serializable {
    private String id;
    private String name;
    private String description;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
