/*
 * Holds one user's identity and VIP state as strings: code, product title, VIP end time, phone
 * number, VIP flag, and a marketing reminder's type, discount and background picture.
 */
package com.priritro.payment.pojo;

/**
 * 用户
 */
public class User {
    private String uCode;//用户标识
    private String pName;//产品名称title
    private String pEndTime;//vip到期时间
    private String uPhoneNum;//手机号码
    /**
     * Stored as text, so checks on VIP state compare strings rather than booleans.
     */
    private String is_order;//是否vip
    /**
     * market_type, privilege and bg_pic have getters but no setters, so they stay null unless the
     * fields are assigned some other way.
     */
    private String market_type;//营销提醒类型
    private String privilege;//折扣
    private String bg_pic;//提醒背景图片

    @Override
    public String toString() {
        // Prints only the first five fields, each in single quotes, and leaves out the marketing
        // fields.
        return "User{" +
                "uCode='" + uCode + '\'' +
                ", pName='" + pName + '\'' +
                ", pEndTime='" + pEndTime + '\'' +
                ", uPhoneNum='" + uPhoneNum + '\'' +
                ", is_order='" + is_order + '\'' +
                '}';
    }

    public String getIs_order() {
        return is_order;
    }

    public void setIs_order(String is_order) {
        this.is_order = is_order;
    }

    public String getMarket_type() {
        return market_type;
    }

    public String getPrivilege() {
        return privilege;
    }

    public String getBg_pic() {
        return bg_pic;
    }

    public String getuCode() {
        return uCode;
    }

    public void setuCode(String uCode) {
        this.uCode = uCode;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getpEndTime() {
        return pEndTime;
    }

    public void setpEndTime(String pEndTime) {
        this.pEndTime = pEndTime;
    }

    public String getuPhoneNum() {
        return uPhoneNum;
    }

    public void setuPhoneNum(String uPhoneNum) {
        this.uPhoneNum = uPhoneNum;
    }

}
