/*
 * One page of ExamVo papers plus its paging values: the page number, whether a next page exists,
 * and the next and previous page numbers. Only result has a setter.
 */
package com.priritro.appstore.pojo;

import java.util.List;

/**
 * A page of exam papers.
 */
public class ExamListVo {
    private List<ExamVo> result;
    private int pageNo;
    private boolean hasNext;
    private int nextPage;
    private int prePage;

    public List<ExamVo> getResult() {
        return result;
    }

    public void setResult(List<ExamVo> result) {
        this.result = result;
    }

    public int getPageNo() {
        return pageNo;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public int getNextPage() {
        return nextPage;
    }

    public int getPrePage() {
        return prePage;
    }
}
