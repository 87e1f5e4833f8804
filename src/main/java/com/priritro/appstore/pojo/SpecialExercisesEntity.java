/*
 * One page of a special exercise. It holds paging values (page number, total count, total pages,
 * and whether a next or previous page exists), a list of ResultBean pages with three pictures
 * each, and a ParamsBean with a practice picture and a source id. The class and both nested
 * classes are Serializable, so a whole page can go in an Intent or Bundle.
 */
package com.priritro.appstore.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a special exercise.
 */
public class SpecialExercisesEntity implements Serializable {
    /**
     * The ints and booleans default to 0 and false, so an unset page reads as page 0 with no next
     * or previous page.
     */
    private int pageNo;
    private int totalCount;
    private int totalPages;
    private boolean hasNext;
    private boolean hasPre;
    private List<ResultBean> result;
    private ParamsBean params;

    public int getPageNo() {
        return pageNo;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public boolean isHasPre() {
        return hasPre;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public ParamsBean getParams() {
        return params;
    }

    public static class ResultBean implements Serializable {
        private String contentPic;
        private String analysis_pic;
        private String bg_pic;

        public String getContentPic() {
            return contentPic;
        }

        public String getAnalysis_pic() {
            return analysis_pic;
        }

        public String getBg_pic() {
            return bg_pic;
        }
    }

    public static class ParamsBean implements Serializable {
        private String practicePic;
        private String sourceid;

        public String getPracticePic() {
            return practicePic;
        }

        public String getSourceid() {
            return sourceid;
        }
    }
}
