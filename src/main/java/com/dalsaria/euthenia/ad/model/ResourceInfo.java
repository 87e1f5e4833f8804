/*
 * Holds a resource as three strings: a name that the field comment calls a unique id, its value
 * and its type, each with a plain getter and setter. Unlike most records in this package, it has
 * no key constants and is not Serializable.
 */
package com.dalsaria.euthenia.ad.model;

public class ResourceInfo {

    /**
     * 唯一id
     */
    private String name;

    /**
     * 资源值
     */
    private String value;

    /**
     * 资源类型
     */
    private String type;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
