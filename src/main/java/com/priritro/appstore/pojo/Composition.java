/*
 * The outer class has no fields; its nested Result carries the data, an id and a name, both
 * read-only.
 */
package com.priritro.appstore.pojo;

/**
 * The composition tree.
 */
public class Composition {

    public static class Result {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
