/*
 * Holds a return code, a message and a list of login entries, each entry being a public, mutable
 * record of strings.
 */
package com.obrilor.sdk.internal.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * 登陆模式列表响应数据
 *
 */
public class LoginListResponse implements Serializable {

    private static final long serialVersionUID = 7568588419937027510L;

    public static final String TYPE_50 = "50";

    public static final String TYPE_51 = "51";

    private int retCode;

    private String retMsg;

    /**
     * Stored by reference rather than copied, so later changes to the caller's list show through
     * getItems; may be null.
     */
    private List<ListItem> items;

    public LoginListResponse(int retCode, String retMsg, List<ListItem> items) {
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.items = items;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public List<ListItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "LoginResponse: [retCode=" + retCode + ", retMsg=" + retMsg + ", data=" + items + "]";
    }

    /**
     * Every field is a public String with no constructor logic, so a new entry has all fields null
     * until they are assigned.
     */
    public static class ListItem implements Serializable {

        public String id;

        public String name;

        // 类型
        public String type;

        // 登陆链接
        public String url;

        // 创建时间
        public String createTime;

        // 状态
        public String status;

        // 图标
        public String icon;

        // 说明
        public String description;

        /**
         * Free-text field with no format enforced here.
         */
        public String remark;
    }

}
