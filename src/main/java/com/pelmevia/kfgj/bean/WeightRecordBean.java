/*
 * Groups weight records under one date string, with each record holding a creation time, a period
 * time, a unit and a weight, all as strings. Unlike the record in WeightBean, the weight here is
 * text, so callers must parse it themselves and handle empty or non-numeric values.
 */
package com.pelmevia.kfgj.bean;

import java.util.List;

public class WeightRecordBean {

    private String date;
    private List<ModelBean> model;

    public String getDate() {
        return date;
    }

    public List<ModelBean> getModel() {
        return model;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setModel(List<ModelBean> model) {
        this.model = model;
    }

    public static class ModelBean {

        private String c_time;
        private String period_time;
        private String unit;
        /**
         * Kept as text next to a separate unit, so the value is neither converted nor validated
         * here.
         */
        private String weight;

        public String getC_time() {
            return c_time;
        }

        public String getPeriod_time() {
            return period_time;
        }

        public String getUnit() {
            return unit;
        }

        public String getWeight() {
            return weight;
        }

        public void setC_time(String c_time) {
            this.c_time = c_time;
        }

        public void setPeriod_time(String period_time) {
            this.period_time = period_time;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }
    }
}
