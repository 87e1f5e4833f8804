package com.priritro.appstore.pojo;

import java.io.Serializable;

/**
 * A group whose courses a page lists.
 */
public class GroupList implements Serializable {
    private String zhztinfoid;

    public String getZhztinfoid() {
        return zhztinfoid;
    }
}
