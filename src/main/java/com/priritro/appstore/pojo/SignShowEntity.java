package com.priritro.appstore.pojo;

/**
 * Whether the sign-in button shows ("true"/"false").
 */
public class SignShowEntity {
    private String icon;

    public String getIcon() {
        return icon;
    }
}
