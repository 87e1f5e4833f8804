package com.priritro.appstore.pojo;

import java.util.List;

/**
 * A page of articles. Callers read the reply's "result" array themselves and set it here.
 */
public class QuestionPage {
    private List<ResultBack> result;

    public List<ResultBack> getResult() {
        return result;
    }

    public void setResult(List<ResultBack> result) {
        this.result = result;
    }
}
