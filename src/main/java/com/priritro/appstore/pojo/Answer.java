package com.priritro.appstore.pojo;

/**
 * An answer given to a question.
 */
public class Answer {
    private String answer;

    public String getAnswer() {
        return answer;
    }
}
