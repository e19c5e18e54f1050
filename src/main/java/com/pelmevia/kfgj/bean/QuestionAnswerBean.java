/*
 * Holds answers to a list of questions, each with a question id, a required flag, an answer type,
 * a single answer value and a list of chosen item ids. Nothing here checks that required questions
 * have an answer or that a value matches its type.
 */
package com.pelmevia.kfgj.bean;

import java.util.List;

public class QuestionAnswerBean {

    /**
     * Null until set; the list is stored as passed, not copied.
     */
    private List<FillQuestionAndItemModelsBean> fillQuestionAndItemModels;

    public List<FillQuestionAndItemModelsBean> getFillQuestionAndItemModels() {
        return fillQuestionAndItemModels;
    }

    public void setFillQuestionAndItemModels(List<FillQuestionAndItemModelsBean> fillQuestionAndItemModels) {
        this.fillQuestionAndItemModels = fillQuestionAndItemModels;
    }

    public static class FillQuestionAndItemModelsBean {

        private String questionId;
        /**
         * requireFlag is a String, so it must be compared as text rather than read as a boolean.
         */
        private String requireFlag;
        private String answer_type;
        private String answerValue;
        /**
         * answerItemIdList is separate from answerValue; both may be set, or both null, at once,
         * since nothing requires one or the other.
         */
        private List<String> answerItemIdList;

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public String getRequireFlag() {
            return requireFlag;
        }

        public void setRequireFlag(String requireFlag) {
            this.requireFlag = requireFlag;
        }

        public String getAnswer_type() {
            return answer_type;
        }

        public void setAnswer_type(String answer_type) {
            this.answer_type = answer_type;
        }

        public String getAnswerValue() {
            return answerValue;
        }

        public void setAnswerValue(String answerValue) {
            this.answerValue = answerValue;
        }

        public List<String> getAnswerItemIdList() {
            return answerItemIdList;
        }

        public void setAnswerItemIdList(List<String> answerItemIdList) {
            this.answerItemIdList = answerItemIdList;
        }
    }
}
