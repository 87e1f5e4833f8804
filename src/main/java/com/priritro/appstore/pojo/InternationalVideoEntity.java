/*
 * Holds one list of MiniprogramPojoBean, each a title, a QR code address and two picture
 * addresses. All are Strings read through getters, with no setters.
 */
package com.priritro.appstore.pojo;

import java.util.List;

/**
 * The international class's mini-program codes.
 */
public class InternationalVideoEntity {
    private List<MiniprogramPojoBean> miniprogramPojo;

    public List<MiniprogramPojoBean> getMiniprogramPojo() {
        return miniprogramPojo;
    }

    public static class MiniprogramPojoBean {
        private String title;
        private String qrcodeUrl;
        /**
         * picUrl1 and picUrl2 are two separate fields, not a list, so each entry holds exactly two
         * pictures.
         */
        private String picUrl1;
        private String picUrl2;

        public String getTitle() {
            return title;
        }

        public String getQrcodeUrl() {
            return qrcodeUrl;
        }

        public String getPicUrl1() {
            return picUrl1;
        }

        public String getPicUrl2() {
            return picUrl2;
        }
    }
}
