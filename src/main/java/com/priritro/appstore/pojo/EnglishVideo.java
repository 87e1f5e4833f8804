/*
 * Wraps one list of MeTestQuestionsBean, each a word or sentence entry with its text, picture,
 * word type, phonetic symbol, translation and audio, all Strings read through getters.
 */
package com.priritro.appstore.pojo;

import java.util.List;

/**
 * A word or sentence item of an English course, with its test questions.
 */
public class EnglishVideo {
    private List<MeTestQuestionsBean> meTestQuestions;

    public List<MeTestQuestionsBean> getMeTestQuestions() {
        return meTestQuestions;
    }

    /**
     * Static nested, so it can be created without an enclosing EnglishVideo; all six fields are
     * read-only here.
     */
    public static class MeTestQuestionsBean {
        private String contentPic;
        private String word_type;
        private String content;
        private String phonetic_symbol;
        private String word_translation;
        private String content_audio;

        public String getContentPic() {
            return contentPic;
        }

        public String getWord_type() {
            return word_type;
        }

        public String getContent() {
            return content;
        }

        public String getPhonetic_symbol() {
            return phonetic_symbol;
        }

        public String getWord_translation() {
            return word_translation;
        }

        public String getContent_audio() {
            return content_audio;
        }
    }
}
