/*
 * Plain data holder for one priced package: name, picture references, coin, privilege, validity
 * and permission fields, plus a nested SetPice. Every field except product_type has both a getter
 * and a setter, and toString prints all fields except product_type.
 */
package com.priritro.payment.pojo;

public class SetPriceApk {
    /**
     * Nested picture holder; it stays null until setSetprice is called, and toString then prints
     * setprice=null.
     */
    private SetPice setprice;
    private String id;//主键id
    private String setprice_apk_name;//商品名称
    private String entity_picture;//商品图片
    private String setprice_apk_big_prcture;//商品详情大图片
    private String setprice_apk_small_prcture;//商品详情小图片
    /**
     * Kept as text, so a caller that wants a number from coin or privilege has to parse it.
     */
    private String coin;
    private String privilege;
    private String deadline;//有效期
    private String auto_grade;//权限年级
    private String auto_subject;//权限学科
    /**
     * Primitive int, so it reads 0 when never set, and callers cannot tell that apart from an
     * explicit 0.
     */
    private int testid;
    /**
     * Nothing in this class splits the string; a reader splits on '#' and then on '-' to get name
     * and order, so apkB-2 gives apkB at position 2.
     */
    private String product_type;//所属产品及排序，如 "apkA-1#apkB-2"

    /**
     * This is the only accessor for product_type: there is no setter, so the value stays null
     * unless something assigns the field directly.
     */
    public String getProduct_type() {
        return product_type;
    }

    public int getTestid() {
        return testid;
    }

    public void setTestid(int testid) {
        this.testid = testid;
    }

    public SetPice getSetprice() {
        return setprice;
    }

    public void setSetprice(SetPice setprice) {
        this.setprice = setprice;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSetprice_apk_name() {
        return setprice_apk_name;
    }

    public void setSetprice_apk_name(String setprice_apk_name) {
        this.setprice_apk_name = setprice_apk_name;
    }

    public String getEntity_picture() {
        return entity_picture;
    }

    public void setEntity_picture(String entity_picture) {
        this.entity_picture = entity_picture;
    }

    public String getSetprice_apk_big_prcture() {
        return setprice_apk_big_prcture;
    }

    public void setSetprice_apk_big_prcture(String setprice_apk_big_prcture) {
        this.setprice_apk_big_prcture = setprice_apk_big_prcture;
    }

    public String getSetprice_apk_small_prcture() {
        return setprice_apk_small_prcture;
    }

    public void setSetprice_apk_small_prcture(String setprice_apk_small_prcture) {
        this.setprice_apk_small_prcture = setprice_apk_small_prcture;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getPrivilege() {
        return privilege;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getAuto_grade() {
        return auto_grade;
    }

    public void setAuto_grade(String auto_grade) {
        this.auto_grade = auto_grade;
    }

    public String getAuto_subject() {
        return auto_subject;
    }

    public void setAuto_subject(String auto_subject) {
        this.auto_subject = auto_subject;
    }

    @Override
    public String toString() {
        // Leaves out product_type; the nested setprice is printed through SetPice.toString, so it
        // shows as ProductRes[...].
        return "SetPriceApk [setprice=" + setprice + ", id=" + id + ", setprice_apk_name=" + setprice_apk_name
                + ", entity_picture=" + entity_picture + ", setprice_apk_big_prcture=" + setprice_apk_big_prcture
                + ", setprice_apk_small_prcture=" + setprice_apk_small_prcture + ", coin=" + coin + ", privilege="
                + privilege + ", deadline=" + deadline + ", auto_grade=" + auto_grade + ", auto_subject=" + auto_subject
                + ", testid="+testid+"]";
    }
}
