package com.priritro.appstore.utils;

import com.priritro.appstore.pojo.SpecialExercisesEntity;

import java.io.Serializable;
import java.util.Map;

/**
 * What an exercise screen hands to the answer sheet: the pages loaded so far (by page number) and
 * the answer chosen on each page.
 */
public class AnswerStore implements Serializable {

    private Map<Integer, SpecialExercisesEntity> map;
    private Map<Integer, String> answers;

    public Map<Integer, SpecialExercisesEntity> getMap() {
        return map;
    }

    public void setMap(Map<Integer, SpecialExercisesEntity> map) {
        this.map = map;
    }

    public Map<Integer, String> getAnswers() {
        return answers;
    }

    public void setAnswers(Map<Integer, String> answers) {
        this.answers = answers;
    }
}
