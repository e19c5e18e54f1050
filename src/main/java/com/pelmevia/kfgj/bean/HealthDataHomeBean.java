/*
 * Models a response with a code, a message and a model that nests one assessment record and one
 * set of health item readings. Every class in the tree implements Serializable, and its fields are
 * strings, primitives, a boxed Double or the nested beans, so a filled instance can be written and
 * read back whole with Java serialization. No field is validated or derived: each getter returns
 * what its setter last stored, or the default for its type.
 */
package com.pelmevia.kfgj.bean;

import java.io.Serializable;

public class HealthDataHomeBean implements Serializable {

    /**
     * code is a String, so checks against a status value must use string equality rather than
     * numeric comparison.
     */
    private String code;
    private String msg;
    /**
     * Stays null until setModel is called, so readers must check it before reaching assessData or
     * healthItemData.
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

    /**
     * Groups the two nested records; either one may be null on its own when only the other was
     * set.
     */
    public static class ModelBean implements Serializable {

        private AssessDataBean assessData;
        private HealthItemDataBean healthItemData;

        public AssessDataBean getAssessData() {
            return assessData;
        }

        public HealthItemDataBean getHealthItemData() {
            return healthItemData;
        }

        public void setAssessData(AssessDataBean assessData) {
            this.assessData = assessData;
        }

        public void setHealthItemData(HealthItemDataBean healthItemData) {
            this.healthItemData = healthItemData;
        }

        /**
         * Assessment record whose fields and accessors keep their underscore spelling, for example
         * getAssess_id and setAssess_time.
         */
        public static class AssessDataBean implements Serializable {

            private String assess_conclusion;
            private String assess_id;
            private String assess_number;
            private String assess_suggest;
            /**
             * The assessment time is kept as text; no date format is parsed or enforced.
             */
            private String assess_time;
            /**
             * height and weight are primitive doubles, so when never set they read as 0.0, which
             * cannot be told apart from a stored zero.
             */
            private double height;
            private String show_table_type;
            private double weight;

            public String getAssess_conclusion() {
                return assess_conclusion;
            }

            public String getAssess_id() {
                return assess_id;
            }

            public String getAssess_number() {
                return assess_number;
            }

            public String getAssess_suggest() {
                return assess_suggest;
            }

            public String getAssess_time() {
                return assess_time;
            }

            public double getHeight() {
                return height;
            }

            public String getShow_table_type() {
                return show_table_type;
            }

            public double getWeight() {
                return weight;
            }

            public void setAssess_conclusion(String assess_conclusion) {
                this.assess_conclusion = assess_conclusion;
            }

            public void setAssess_id(String assess_id) {
                this.assess_id = assess_id;
            }

            public void setAssess_number(String assess_number) {
                this.assess_number = assess_number;
            }

            public void setAssess_suggest(String assess_suggest) {
                this.assess_suggest = assess_suggest;
            }

            public void setAssess_time(String assess_time) {
                this.assess_time = assess_time;
            }

            public void setHeight(double height) {
                this.height = height;
            }

            public void setShow_table_type(String show_table_type) {
                this.show_table_type = show_table_type;
            }

            public void setWeight(double weight) {
                this.weight = weight;
            }
        }

        /**
         * Health item readings; apart from bmi, every value, including the ids and the date time,
         * is held as a String and returned unchanged.
         */
        public static class HealthItemDataBean implements Serializable {

            private String bloodOxygen;
            /**
             * bmi is a boxed Double and starts as null, unlike height and weight in
             * AssessDataBean.
             */
            private Double bmi;
            private String bs;
            /**
             * dateTime is free text; sorting by time means parsing it first, since string order
             * matches time order only for fixed-width formats.
             */
            private String dateTime;
            private String dbp;
            private String fhbs;
            private String hdlc;
            private String hr;
            /**
             * The accessors for iTime are named getITime and setITime, with the leading i in upper
             * case.
             */
            private String iTime;
            private String id;
            private String ldlc;
            /**
             * patientId and id are separate strings; nothing here links them to any other bean.
             */
            private String patientId;
            private String sbp;
            private String stepNum;
            private String tc;
            private String temperature;
            private String trig;

            public String getBloodOxygen() {
                return bloodOxygen;
            }

            /**
             * Unboxes the Double field to a primitive double, so calling this before setBmi has
             * stored a value throws NullPointerException; a fresh instance fails here, while getBs
             * on the same instance simply returns null.
             */
            public double getBmi() {
                return bmi;
            }

            public String getBs() {
                return bs;
            }

            public String getDateTime() {
                return dateTime;
            }

            public String getDbp() {
                return dbp;
            }

            public String getFhbs() {
                return fhbs;
            }

            public String getHdlc() {
                return hdlc;
            }

            public String getHr() {
                return hr;
            }

            public String getITime() {
                return iTime;
            }

            public String getId() {
                return id;
            }

            public String getLdlc() {
                return ldlc;
            }

            public String getPatientId() {
                return patientId;
            }

            public String getSbp() {
                return sbp;
            }

            public String getStepNum() {
                return stepNum;
            }

            public String getTc() {
                return tc;
            }

            public String getTemperature() {
                return temperature;
            }

            public String getTrig() {
                return trig;
            }

            public void setBloodOxygen(String bloodOxygen) {
                this.bloodOxygen = bloodOxygen;
            }

            /**
             * Takes a primitive and autoboxes it, so once a value is stored this setter cannot put
             * null back into bmi.
             */
            public void setBmi(double bmi) {
                this.bmi = bmi;
            }

            public void setBs(String bs) {
                this.bs = bs;
            }

            public void setDateTime(String dateTime) {
                this.dateTime = dateTime;
            }

            public void setDbp(String dbp) {
                this.dbp = dbp;
            }

            public void setFhbs(String fhbs) {
                this.fhbs = fhbs;
            }

            public void setHdlc(String hdlc) {
                this.hdlc = hdlc;
            }

            public void setHr(String hr) {
                this.hr = hr;
            }

            public void setITime(String iTime) {
                this.iTime = iTime;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setLdlc(String ldlc) {
                this.ldlc = ldlc;
            }

            public void setPatientId(String patientId) {
                this.patientId = patientId;
            }

            public void setSbp(String sbp) {
                this.sbp = sbp;
            }

            public void setStepNum(String stepNum) {
                this.stepNum = stepNum;
            }

            public void setTc(String tc) {
                this.tc = tc;
            }

            public void setTemperature(String temperature) {
                this.temperature = temperature;
            }

            public void setTrig(String trig) {
                this.trig = trig;
            }
        }
    }
}
