/*
 * Holds one entity picture value; toString labels the output ProductRes, not SetPice, so logs show
 * that name.
 */
package com.priritro.payment.pojo;

public class SetPice {

    private String entity_picture;

    public String getEntity_picture() {
        return entity_picture;
    }

    public void setEntity_picture(String entity_picture) {
        this.entity_picture = entity_picture;
    }

    @Override
    public String toString() {
        return "ProductRes [entity_picture=" + entity_picture + "]";
    }
}
