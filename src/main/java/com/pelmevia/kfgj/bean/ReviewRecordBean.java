/*
 * Holds a response whose model is a list of hospital stay records. Each record gives the admission
 * date and diagnosis, the discharge date and hospital, a disease code, the record id, a redirect
 * page, report and video-review flags, and display text about the last closed review. Dates and
 * closed-review fields are all strings, and only show_report_flag and videoReviewFlag are ints.
 */
package com.pelmevia.kfgj.bean;

import java.util.List;

public class ReviewRecordBean {

    /**
     * code : success
     * model : {"closeReviewStageStr":"无","closedReviewId":"","closedReviewTimeStr":"无","come_hospital_date":"2017-11-20 15:00:00","come_hospital_diagnose":"诊断一","discharged_date":"2017-12-20 15:00:00",
     * "discharged_hospital_name":"","disease_code":"2","id":"1","redirectPage":"/surgery/videoReview/auth","show_report_flag":0}
     */

    private String code;
    private String msg;
    /**
     * A list in which each entry holds one record with the fields shown in the ModelBean comment;
     * null until set.
     */
    private List<ModelBean> model;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ModelBean> getModel() {
        return model;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setModel(List<ModelBean> model) {
        this.model = model;
    }

    public static class ModelBean {
        /**
         * closeReviewStageStr : 无
         * closedReviewId :
         * closedReviewTimeStr : 无
         * come_hospital_date : 2017-11-20 15:00:00
         * come_hospital_diagnose : 诊断一
         * discharged_date : 2017-12-20 15:00:00
         * discharged_hospital_name :
         * disease_code : 2
         * id : 1
         * redirectPage : /surgery/videoReview/auth
         * show_report_flag : 0
         */

        private String closeReviewStageStr;
        private String closedReviewId;
        private String closedReviewTimeStr;
        /**
         * Date-and-time text, "yyyy-MM-dd HH:mm:ss" in the sample, not a parsed date, so parse it
         * before comparing or doing date arithmetic.
         */
        private String come_hospital_date;
        private String come_hospital_diagnose;
        private String discharged_date;
        private String discharged_hospital_name;
        private String disease_code;
        private String id;
        /**
         * A path with a leading slash, not a full URL.
         */
        private String redirectPage;
        /**
         * An int, 0 in this sample and 1 in the ReviewListBean sample.
         */
        private int show_report_flag;
        /**
         * Absent from the sample and an int here, unlike the String of the same name in
         * ReviewListBean.
         */
        private int videoReviewFlag;

        public String getCloseReviewStageStr() {
            return closeReviewStageStr;
        }

        public void setCloseReviewStageStr(String closeReviewStageStr) {
            this.closeReviewStageStr = closeReviewStageStr;
        }

        public String getClosedReviewId() {
            return closedReviewId;
        }

        public void setClosedReviewId(String closedReviewId) {
            this.closedReviewId = closedReviewId;
        }

        public String getClosedReviewTimeStr() {
            return closedReviewTimeStr;
        }

        public void setClosedReviewTimeStr(String closedReviewTimeStr) {
            this.closedReviewTimeStr = closedReviewTimeStr;
        }

        public String getCome_hospital_date() {
            return come_hospital_date;
        }

        public void setCome_hospital_date(String come_hospital_date) {
            this.come_hospital_date = come_hospital_date;
        }

        public String getCome_hospital_diagnose() {
            return come_hospital_diagnose;
        }

        public void setCome_hospital_diagnose(String come_hospital_diagnose) {
            this.come_hospital_diagnose = come_hospital_diagnose;
        }

        public String getDischarged_date() {
            return discharged_date;
        }

        public void setDischarged_date(String discharged_date) {
            this.discharged_date = discharged_date;
        }

        public String getDischarged_hospital_name() {
            return discharged_hospital_name;
        }

        public void setDischarged_hospital_name(String discharged_hospital_name) {
            this.discharged_hospital_name = discharged_hospital_name;
        }

        public String getDisease_code() {
            return disease_code;
        }

        public void setDisease_code(String disease_code) {
            this.disease_code = disease_code;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRedirectPage() {
            return redirectPage;
        }

        public void setRedirectPage(String redirectPage) {
            this.redirectPage = redirectPage;
        }

        public int getShow_report_flag() {
            return show_report_flag;
        }

        public void setShow_report_flag(int show_report_flag) {
            this.show_report_flag = show_report_flag;
        }

        public int getVideoReviewFlag() {
            return videoReviewFlag;
        }

        public void setVideoReviewFlag(int videoReviewFlag) {
            this.videoReviewFlag = videoReviewFlag;
        }
    }
}
