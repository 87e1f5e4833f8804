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

    public void setResult(List<SetPriceApk> lists) {
        this.lists = lists;
    }

    @Override
    public String toString() {
        return "SetPriceRes [apk=" + apk + ", lists=" + lists + "]";
    }
}
