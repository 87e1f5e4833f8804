/*
 * Serves as an empty serializable type, per the class comment a placeholder, with no fields and
 * only a no-argument constructor.
 */
package com.dalsaria.euthenia.ad.model;

import java.io.Serializable;

/**
 * 占位实体
 */

public class Placeholder implements Serializable {


    public Placeholder() {
    }

}
