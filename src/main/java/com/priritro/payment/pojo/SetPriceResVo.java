/*
 * Wraps the list of SetPriceRes entries that make up one result.
 */
package com.priritro.payment.pojo;

import java.util.List;

public class SetPriceResVo {
    List<SetPriceRes> result;

    public List<SetPriceRes> getResult() {
        return result;
    }

    /**
     * Despite its name, this assigns result, which is the list getResult returns.
     */
    public void setSetPriceRes(List<SetPriceRes> result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "SetPriceResVo [result=" + result + "]";
    }
}
