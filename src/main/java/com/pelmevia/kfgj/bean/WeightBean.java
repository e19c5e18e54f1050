/*
 * Holds a response envelope with a code, a message and a list of measurement records. Each record
 * carries a patient id, text timestamps and double readings for weight, blood oxygen, heart rate,
 * two pressures and temperature. The class has only fields with getters and setters. The
 * snake_case field and accessor names are kept as they stand, so renaming one changes the property
 * name that any name-based mapping sees.
 */
package com.pelmevia.kfgj.bean;

import java.util.List;

public class WeightBean {

    private String code;
    private String msg;
    /**
     * Null until setModel is called; getModel hands back the very list that was set.
     */
    private List<ModelBean> model;

    public String getCode() {
        return code;
    }

    public List<ModelBean> getModel() {
        return model;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setModel(List<ModelBean> model) {
        this.model = model;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * One measurement entry. The readings are primitive doubles, so a reading that was never set
     * reads as 0.0 rather than null, and that cannot be told apart from a real zero reading.
     */
    public static class ModelBean {

        /**
         * c_time, date_ytd and period_time are stored as plain text; no format is parsed or
         * checked in this class.
         */
        private String c_time;
        private String date_ytd;
        private String id;
        private double weight;
        private double blood_oxygen;
        private double heart_rate;
        /**
         * Spelled hight_pressure, and its getter and setter use the same spelling, so any code
         * referring to this property must spell it the same way.
         */
        private double hight_pressure;
        private double low_pressure;
        private String patient_id;
        private String period_time;
        private double temperature;

        public String getC_time() {
            return c_time;
        }

        public String getDate_ytd() {
            return date_ytd;
        }

        public String getId() {
            return id;
        }

        public double getWeight() {
            return weight;
        }

        public double getBlood_oxygen() {
            return blood_oxygen;
        }

        public double getHeart_rate() {
            return heart_rate;
        }

        public double getHight_pressure() {
            return hight_pressure;
        }

        public double getLow_pressure() {
            return low_pressure;
        }

        public String getPatient_id() {
            return patient_id;
        }

        public String getPeriod_time() {
            return period_time;
        }

        public double getTemperature() {
            return temperature;
        }

        public void setC_time(String c_time) {
            this.c_time = c_time;
        }

        public void setDate_ytd(String date_ytd) {
            this.date_ytd = date_ytd;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        public void setBlood_oxygen(double blood_oxygen) {
            this.blood_oxygen = blood_oxygen;
        }

        public void setHeart_rate(double heart_rate) {
            this.heart_rate = heart_rate;
        }

        public void setHight_pressure(double hight_pressure) {
            this.hight_pressure = hight_pressure;
        }

        public void setLow_pressure(double low_pressure) {
            this.low_pressure = low_pressure;
        }

        public void setPatient_id(String patient_id) {
            this.patient_id = patient_id;
        }

        public void setPeriod_time(String period_time) {
            this.period_time = period_time;
        }

        public void setTemperature(double temperature) {
            this.temperature = temperature;
        }
    }
}
