/*
 * Holds the review-list response: an envelope with code, msg and model. The model carries
 * discharge details (disease code, date, hospital name, discharge id), one current review and a
 * list of other reviews. CurrentReviewBean and OtherReviewBean are separate classes with the same
 * eleven fields and accessors, so a change to one must be copied to the other by hand. Code that
 * must accept either one gets no common type to do so, apart from Object.
 */
package com.pelmevia.kfgj.bean;

import java.util.List;

/**
 * The sample sets code to "success" and carries no msg.
 */
public class ReviewListBean {
    /**
     * code : success
     * model : {"currentReview":{"id":"1","leave_hospital_month":1,"redirectPage":"/surgery/videoReview/auth","review_result":"数据较差，已安排","review_stage":"3","review_state":5,
     * "show_report_flag":1,"stage_name":"出院后6周","str_review_state":"申请中","time_stage":"3","videoReviewFlag":"0"},"disease_code":"2","discharged_date":"2018-10-02","discharged_hospital_name":"","otherReview":[{"id":"1","leave_hospital_month":1,"redirectPage":"/plan/questionnaire/start",
     * "review_result":"数据较差，已安排","review_stage":"3","review_state":5,"show_report_flag":1,"stage_name":"出院后6周","str_review_state":"申请中","time_stage":"3","videoReviewFlag":"0"}],"disChargedId":"1"}
     */
    private String code;
    /**
     * Stays null until setModel is called, so check it before reading currentReview or
     * otherReview.
     */
    private ModelBean model;
    private String msg;

    public String getCode() {
        return code;
    }

    public ModelBean getModel() {
        return model;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setModel(ModelBean model) {
        this.model = model;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Field names mix snake_case with the camelCase disChargedId, and each one copies its sample
     * key letter for letter.
     */
    public static class ModelBean {
        /**
         * currentReview : {"id":"1","leave_hospital_month":1,"redirectPage":"/surgery/videoReview/auth","review_result":"数据较差，已安排",
         * "review_stage":"3","review_state":5,"show_report_flag":1,"stage_name":"出院后6周","str_review_state":"申请中","time_stage":"3","videoReviewFlag":"0"}
         * disease_code : 2
         * discharged_date : 2018-10-02
         * discharged_hospital_name :
         * otherReview : [{"id":"1","leave_hospital_month":1,"redirectPage":"/plan/questionnaire/start","review_result":"数据较差，已安排",
         * "review_stage":"3","review_state":5,"show_report_flag":1,"stage_name":"出院后6周","str_review_state":"申请中","time_stage":"3","videoReviewFlag":"0"}]
         * disChargedId : 1
         */

        private CurrentReviewBean currentReview;
        /**
         * A numeric code kept as a string ("2" in the sample), so compare it with equals.
         */
        private String disease_code;
        /**
         * Date-only text, "yyyy-MM-dd" in the sample, unlike the date-and-time strings in
         * ReviewRecordBean.
         */
        private String discharged_date;
        private String discharged_hospital_name;
        /**
         * The only camelCase key in this model; its capital C must match the response exactly.
         */
        private String disChargedId;
        /**
         * Reviews other than the current one. The sample entry differs from the current review
         * only in redirectPage, so each entry carries its own target page.
         */
        private List<OtherReviewBean> otherReview;

        /**
         * Returns one object, not a list; null until set.
         */
        public CurrentReviewBean getCurrentReview() {
            return currentReview;
        }

        public String getDisease_code() {
            return disease_code;
        }

        public String getDischarged_date() {
            return discharged_date;
        }

        public String getDischarged_hospital_name() {
            return discharged_hospital_name;
        }

        public String getDisChargedId() {
            return disChargedId;
        }

        public List<OtherReviewBean> getOtherReview() {
            return otherReview;
        }

        public void setCurrentReview(CurrentReviewBean currentReview) {
            this.currentReview = currentReview;
        }

        public void setDisease_code(String disease_code) {
            this.disease_code = disease_code;
        }

        public void setDischarged_date(String discharged_date) {
            this.discharged_date = discharged_date;
        }

        public void setDischarged_hospital_name(String discharged_hospital_name) {
            this.discharged_hospital_name = discharged_hospital_name;
        }

        public void setDisChargedId(String disChargedId) {
            this.disChargedId = disChargedId;
        }

        public void setOtherReview(List<OtherReviewBean> otherReview) {
            this.otherReview = otherReview;
        }

        /**
         * The review shown as current. It has the same eleven fields as OtherReviewBean, but the
         * two types are not interchangeable.
         */
        public static class CurrentReviewBean {
            /**
             * id : 1
             * leave_hospital_month : 1
             * redirectPage : /surgery/videoReview/auth
             * review_result : 数据较差，已安排
             * review_stage : 3
             * review_state : 5
             * show_report_flag : 1
             * stage_name : 出院后6周
             * str_review_state : 申请中
             * time_stage : 3
             * videoReviewFlag : 0
             */

            private String id;
            private int leave_hospital_month;
            /**
             * A path with a leading slash, such as "/surgery/videoReview/auth", not a full URL.
             */
            private String redirectPage;
            /**
             * Typed Object even though the sample holds text. Read it with an instanceof check or
             * String.valueOf: a direct String cast throws if another type arrives, and
             * String.valueOf turns null into the text "null".
             */
            private Object review_result;
            /**
             * A string, while review_state beside it is an int. In the sample, review_stage and
             * time_stage both hold "3".
             */
            private String review_stage;
            /**
             * An int code, 5 in the sample, paired with its display text in str_review_state.
             */
            private int review_state;
            /**
             * An int flag, 1 in this sample.
             */
            private int show_report_flag;
            private String stage_name;
            private String str_review_state;
            private String time_stage;
            /**
             * The string "0" here but an int in ReviewRecordBean, so the same flag needs
             * "0".equals(...) in one place and == 0 in the other.
             */
            private String videoReviewFlag;

            public String getId() {
                return id;
            }

            public int getLeave_hospital_month() {
                return leave_hospital_month;
            }

            public String getRedirectPage() {
                return redirectPage;
            }

            public Object getReview_result() {
                return review_result;
            }

            public String getReview_stage() {
                return review_stage;
            }

            public int getReview_state() {
                return review_state;
            }

            public int getShow_report_flag() {
                return show_report_flag;
            }

            public String getStage_name() {
                return stage_name;
            }

            public String getStr_review_state() {
                return str_review_state;
            }

            public String getTime_stage() {
                return time_stage;
            }

            public String getVideoReviewFlag() {
                return videoReviewFlag;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setLeave_hospital_month(int leave_hospital_month) {
                this.leave_hospital_month = leave_hospital_month;
            }

            public void setRedirectPage(String redirectPage) {
                this.redirectPage = redirectPage;
            }

            public void setReview_result(Object review_result) {
                this.review_result = review_result;
            }

            public void setReview_stage(String review_stage) {
                this.review_stage = review_stage;
            }

            public void setReview_state(int review_state) {
                this.review_state = review_state;
            }

            public void setShow_report_flag(int show_report_flag) {
                this.show_report_flag = show_report_flag;
            }

            public void setStage_name(String stage_name) {
                this.stage_name = stage_name;
            }

            public void setStr_review_state(String str_review_state) {
                this.str_review_state = str_review_state;
            }

            public void setTime_stage(String time_stage) {
                this.time_stage = time_stage;
            }

            public void setVideoReviewFlag(String videoReviewFlag) {
                this.videoReviewFlag = videoReviewFlag;
            }
        }

        /**
         * Mirrors CurrentReviewBean field for field and accessor for accessor, so keep the two in
         * step.
         */
        public static class OtherReviewBean {
            /**
             * id : 1
             * leave_hospital_month : 1
             * redirectPage : /plan/questionnaire/start
             * review_result : 数据较差，已安排
             * review_stage : 3
             * review_state : 5
             * show_report_flag : 1
             * stage_name : 出院后6周
             * str_review_state : 申请中
             * time_stage : 3
             * videoReviewFlag : 0
             */

            private String id;
            private int leave_hospital_month;
            private String redirectPage;
            /**
             * Object, as in CurrentReviewBean; read it with the same instanceof or String.valueOf
             * care.
             */
            private Object review_result;
            private String review_stage;
            private int review_state;
            private int show_report_flag;
            private String stage_name;
            private String str_review_state;
            private String time_stage;
            /**
             * A string here, as in CurrentReviewBean, not the int used in ReviewRecordBean.
             */
            private String videoReviewFlag;

            public String getId() {
                return id;
            }

            public int getLeave_hospital_month() {
                return leave_hospital_month;
            }

            public String getRedirectPage() {
                return redirectPage;
            }

            public Object getReview_result() {
                return review_result;
            }

            public String getReview_stage() {
                return review_stage;
            }

            public int getReview_state() {
                return review_state;
            }

            public int getShow_report_flag() {
                return show_report_flag;
            }

            public String getStage_name() {
                return stage_name;
            }

            public String getStr_review_state() {
                return str_review_state;
            }

            public String getTime_stage() {
                return time_stage;
            }

            public String getVideoReviewFlag() {
                return videoReviewFlag;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setLeave_hospital_month(int leave_hospital_month) {
                this.leave_hospital_month = leave_hospital_month;
            }

            public void setRedirectPage(String redirectPage) {
                this.redirectPage = redirectPage;
            }

            public void setReview_result(Object review_result) {
                this.review_result = review_result;
            }

            public void setReview_stage(String review_stage) {
                this.review_stage = review_stage;
            }

            public void setReview_state(int review_state) {
                this.review_state = review_state;
            }

            public void setShow_report_flag(int show_report_flag) {
                this.show_report_flag = show_report_flag;
            }

            public void setStage_name(String stage_name) {
                this.stage_name = stage_name;
            }

            public void setStr_review_state(String str_review_state) {
                this.str_review_state = str_review_state;
            }

            public void setTime_stage(String time_stage) {
                this.time_stage = time_stage;
            }

            public void setVideoReviewFlag(String videoReviewFlag) {
                this.videoReviewFlag = videoReviewFlag;
            }
        }
    }
}
