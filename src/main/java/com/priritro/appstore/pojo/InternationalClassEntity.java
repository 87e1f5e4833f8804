/*
 * A kind name with its list of ZhztListBean lessons; each lesson holds a source id, grade, free
 * flag, id, title and zhztinfoid.
 */
package com.priritro.appstore.pojo;

import java.util.List;

/**
 * A class kind of the international class and its lessons.
 */
public class InternationalClassEntity {
    private String kindname;
    private List<ZhztListBean> zhztList;

    public String getKindname() {
        return kindname;
    }

    public List<ZhztListBean> getZhztList() {
        return zhztList;
    }

    public static class ZhztListBean {
        private String sourceid;
        private String grade;
        /**
         * is_free is an int, so it is never null and defaults to 0; every other field is a String
         * and defaults to null.
         */
        private int is_free;
        private String id;
        private String title;
        private String zhztinfoid;

        public String getSourceid() {
            return sourceid;
        }

        public String getGrade() {
            return grade;
        }

        public int getIs_free() {
            return is_free;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getZhztinfoid() {
            return zhztinfoid;
        }
    }
}
