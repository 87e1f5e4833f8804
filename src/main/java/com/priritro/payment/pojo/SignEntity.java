package com.priritro.payment.pojo;

/**
 * A signing right of the user (an entry of the server's sign list): its daily sign-in days,
 * its period, whether today is signed, and the days left.
 */
public class SignEntity {
    private int sign_day;//已打卡天数
    private String starttime;//开始时间
    private String endtime;//结束时间
    private int is_sign;//今天是否已打卡 1是
    private int remnant_day;//剩余天数

    public int getSign_day() {
        return sign_day;
    }

    public void setSign_day(int sign_day) {
        this.sign_day = sign_day;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public int getIs_sign() {
        return is_sign;
    }

    public int getRemnant_day() {
        return remnant_day;
    }

    public void setRemnant_day(int remnant_day) {
        this.remnant_day = remnant_day;
    }
}
