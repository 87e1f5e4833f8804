/*
 * Groups one selected package, a list of packages and an int position into a single result entry.
 */
package com.priritro.payment.pojo;

import java.util.List;

public class SetPriceRes {
    SetPriceApk apk;

    public SetPriceApk getApk() {
        return apk;
    }

    public void setApk(SetPriceApk apk) {
        this.apk = apk;
    }

    List<SetPriceApk> lists;

    public List<SetPriceApk> getLists() {
        return lists;
    }

    /**
     * Named setResult, but it assigns lists, which is the field getLists reads.
     */
    public void setResult(List<SetPriceApk> lists) {
        this.lists = lists;
    }

    int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // position is not printed.
        return "SetPriceRes [apk=" + apk + ", lists=" + lists + "]";
    }
}
