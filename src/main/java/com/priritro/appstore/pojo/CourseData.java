/*
 * The outer class has no fields; only its nested ResultBean carries data: one course entry with an
 * id, a source id, a grade, pictures in two sizes and a title. ResultBean is Serializable and
 * CourseData is not, so single entries can go in an Intent or Bundle.
 */
package com.priritro.appstore.pojo;

import java.io.Serializable;

/**
 * Courses of an English project.
 */
public class CourseData {

    public static class ResultBean implements Serializable {
        private String id;
        private String sourceid;
        private String grade;
        /**
         * is_free is an int, unlike the String fields beside it, so it is never null and its
         * default is 0.
         */
        private int is_free;
        private String item_id;
        private String item_question_name;
        private String pictureHd;
        private String pictureSd;
        private String title;

        public String getId() {
            return id;
        }

        public String getSourceid() {
            return sourceid;
        }

        public String getGrade() {
            return grade;
        }

        public int getIs_free() {
            return is_free;
        }

        public String getItem_id() {
            return item_id;
        }

        public String getItem_question_name() {
            return item_question_name;
        }

        public String getPictureHd() {
            return pictureHd;
        }

        public String getPictureSd() {
            return pictureSd;
        }

        public String getTitle() {
            return title;
        }
    }
}
