/*
 * Models a response whose model pairs SDK settings (a mode, an app id and secret, and a card key
 * and number) with a list of record rows. Each row has string ids and a creation time, while its
 * request time, report time, status, emergency, doctor name, ecg id, diagnosis and final report
 * are typed as Object. Getters return what the setters stored, and the data list is kept by
 * reference, so edits made to it after setData show through getData.
 */
package com.pelmevia.kfgj.bean;

import java.util.List;

public class KnxListBean {

    private String code;
    private String msg;
    /**
     * Null until setModel is called; callers check it before calling getData.
     */
    private ModelBean model;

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

    public static class ModelBean {

        private String sdkMode;
        private String appId;
        private String appSecret;
        private String ecgCardKey;
        private String ecgCardNo;
        /**
         * Null when never set, which is distinct from an empty list; loops over rows need to
         * handle both.
         */
        private List<DataBean> data;

        public String getAppId() {
            return appId;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public List<DataBean> getData() {
            return data;
        }

        public String getEcgCardKey() {
            return ecgCardKey;
        }

        public String getEcgCardNo() {
            return ecgCardNo;
        }

        public String getSdkMode() {
            return sdkMode;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setAppSecret(String appSecret) {
            this.appSecret = appSecret;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public void setEcgCardKey(String ecgCardKey) {
            this.ecgCardKey = ecgCardKey;
        }

        public void setEcgCardNo(String ecgCardNo) {
            this.ecgCardNo = ecgCardNo;
        }

        public void setSdkMode(String sdkMode) {
            this.sdkMode = sdkMode;
        }

        /**
         * One row; its five String fields hold text, while the remaining fields accept any object.
         */
        public static class DataBean {

            private String id;
            private String patient_id;
            private String user_id;
            /**
             * c_time is kept as text and is not parsed.
             */
            private String c_time;
            private String app_ecg_id;
            /**
             * Typed as Object, so whatever value is set comes back as Object; readers must test
             * with instanceof before casting, because a cast to the wrong type throws
             * ClassCastException. If a number was stored, for example, casting the result to
             * String fails at that point.
             */
            private Object request_time;
            private Object ecg_report_time;
            /**
             * status and emergency are Object as well, so comparing them to a constant needs
             * equals on a matching type; a number and a string of the same digits are not equal.
             */
            private Object status;
            private Object emergency;
            private Object ecg_doc_name;
            private Object ecg_id;
            private Object diagnosis;
            private Object final_ecg_report;

            public String getApp_ecg_id() {
                return app_ecg_id;
            }

            public String getC_time() {
                return c_time;
            }

            /**
             * Returns the stored object unchanged, possibly null, with no conversion to text.
             */
            public Object getDiagnosis() {
                return diagnosis;
            }

            public Object getEcg_doc_name() {
                return ecg_doc_name;
            }

            public Object getEcg_id() {
                return ecg_id;
            }

            public Object getEcg_report_time() {
                return ecg_report_time;
            }

            public Object getEmergency() {
                return emergency;
            }

            public Object getFinal_ecg_report() {
                return final_ecg_report;
            }

            public String getId() {
                return id;
            }

            public String getPatient_id() {
                return patient_id;
            }

            /**
             * Returns Object, not a date; any time handling must convert it first.
             */
            public Object getRequest_time() {
                return request_time;
            }

            public Object getStatus() {
                return status;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setApp_ecg_id(String app_ecg_id) {
                this.app_ecg_id = app_ecg_id;
            }

            public void setC_time(String c_time) {
                this.c_time = c_time;
            }

            public void setDiagnosis(Object diagnosis) {
                this.diagnosis = diagnosis;
            }

            public void setEcg_doc_name(Object ecg_doc_name) {
                this.ecg_doc_name = ecg_doc_name;
            }

            public void setEcg_id(Object ecg_id) {
                this.ecg_id = ecg_id;
            }

            public void setEcg_report_time(Object ecg_report_time) {
                this.ecg_report_time = ecg_report_time;
            }

            public void setEmergency(Object emergency) {
                this.emergency = emergency;
            }

            public void setFinal_ecg_report(Object final_ecg_report) {
                this.final_ecg_report = final_ecg_report;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setPatient_id(String patient_id) {
                this.patient_id = patient_id;
            }

            public void setRequest_time(Object request_time) {
                this.request_time = request_time;
            }

            public void setStatus(Object status) {
                this.status = status;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }
        }
    }
}
