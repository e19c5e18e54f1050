/*
 * Holds a patient's profile as public fields, plus a private medical history list reached through
 * its getter and setter. Age, weight and height are kept as strings, with the weight unit in its
 * own field, while medical_history_flag and needFillBaseInfo are ints.
 */
package com.pelmevia.kfgj.bean;

import java.util.List;

public class UserInfo {
    public int medical_history_flag;
    public String p_phone;
    public String hospital_name;
    public String age;
    public String weight;
    public String birthday;
    public String height;
    public String job_type;
    public String disease_id;
    public String p_name;
    public String p_id_no;
    public String emergency_name;
    public String emergency_phone;
    public String gender;
    public String education_background;
    public String portrait_url;
    public String zxfc_flag;
    public String weight_unit;//体重单位
    public int needFillBaseInfo;

    public List<MedicalHistoryListBean> getMedicalHistoryList() {
        return medicalHistoryList;
    }

    public void setMedicalHistoryList(List<MedicalHistoryListBean> medicalHistoryList) {
        this.medicalHistoryList = medicalHistoryList;
    }

    /**
     * Declared after its accessors; null until set, so check it before iterating.
     */
    private List<MedicalHistoryListBean> medicalHistoryList;

    /**
     * One medical history entry. checked_flag is an int, 0 in the sample, while id is a string.
     */
    public static class MedicalHistoryListBean {
        /**
         * checked_flag : 0
         * id : 1
         * medical_history_name : 冠心病
         */

        private int checked_flag;
        private String id;
        private String medical_history_name;

        public int getChecked_flag() {
            return checked_flag;
        }

        public void setChecked_flag(int checked_flag) {
            this.checked_flag = checked_flag;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMedical_history_name() {
            return medical_history_name;
        }

        public void setMedical_history_name(String medical_history_name) {
            this.medical_history_name = medical_history_name;
        }
    }
}
