/*
 * Response wrapper for a review outcome: msg and code sit beside a ModelBean holding the result
 * text and the name of the reviewing doctor.
 */
package com.pelmevia.kfgj.bean;

public class FxResult {

    /**
     * msg : 请求成功
     * code : 00000
     * model : {"review_result":"诊断结果","review_doc_name":"审核医生姓名"}
     */

    private String msg;
    /**
     * There is no isSuccess here, so success is read from code, "00000" in the sample.
     */
    private String code;
    /**
     * model stays null until it is set, so calling getModel().getReview_result() on a response
     * without a model throws NullPointerException.
     */
    private ModelBean model;

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }

    public ModelBean getModel() {
        return model;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setModel(ModelBean model) {
        this.model = model;
    }

    /**
     * Both fields are plain strings, and nothing here checks that they are present or non-empty.
     */
    public static class ModelBean {
        /**
         * review_result : 诊断结果
         * review_doc_name : 审核医生姓名
         */

        private String review_result;
        private String review_doc_name;

        public String getReview_result() {
            return review_result;
        }

        public String getReview_doc_name() {
            return review_doc_name;
        }

        public void setReview_result(String review_result) {
            this.review_result = review_result;
        }

        public void setReview_doc_name(String review_doc_name) {
            this.review_doc_name = review_doc_name;
        }
    }
}
