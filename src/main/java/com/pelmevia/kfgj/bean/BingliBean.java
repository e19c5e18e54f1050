/*
 * Response wrapper for a single patient record: msg and code sit beside a nested ModelBean with
 * the record's ids, name, age, gender, disease code and discharge and admission details. Only
 * ModelBean implements Serializable, so the record on its own can be passed as a serialized extra
 * but the whole response cannot. ModelBean has the same sixteen fields as
 * CaseHistoryListBean.ModelBean, yet the two are separate types and neither can be assigned to the
 * other.
 */
package com.pelmevia.kfgj.bean;

import java.io.Serializable;

public class BingliBean {

    /**
     * msg : 请求成功
     * code : 00000
     * model : {"id":"管理系统的带教记录表id","age":18,"c_time":"创建时间","name":"就诊人姓名","patient_id":"就诊人id","gender":"1-男，2-女","disease_code":"疾病编码","jjld_patient_id":"家交联动中登记出院的就诊人id","discharged_hospital_id":"登记出院医院编码","discharged_hospital_name":"登记出院医院名称","discharged_date":"登记出院日期","discharged_hospital_diagnose":"登记出院诊断信息","discharged_hospital_advice":"登记出院医学建议","come_hospital_date":"转入本院日期","come_hospital_condition":"转入本院病情","come_hospital_diagnose":"入院诊断"}
     */

    private String msg;
    /**
     * This class does not extend BaseResponse and has no isSuccess of its own, so success is
     * judged by reading code, "00000" in the sample.
     */
    private String code;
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
     * Every field is a String except age, so dates, codes and the gender flag arrive as text and
     * must be parsed before any arithmetic or date comparison.
     */
    public static class ModelBean implements Serializable {
        /**
         * id : 管理系统的带教记录表id
         * age : 18
         * c_time : 创建时间
         * name : 就诊人姓名
         * patient_id : 就诊人id
         * gender : 1-男，2-女
         * disease_code : 疾病编码
         * jjld_patient_id : 家交联动中登记出院的就诊人id
         * discharged_hospital_id : 登记出院医院编码
         * discharged_hospital_name : 登记出院医院名称
         * discharged_date : 登记出院日期
         * discharged_hospital_diagnose : 登记出院诊断信息
         * discharged_hospital_advice : 登记出院医学建议
         * come_hospital_date : 转入本院日期
         * come_hospital_condition : 转入本院病情
         * come_hospital_diagnose : 入院诊断
         */

        private String id;
        /**
         * Being an int, age keeps the default 0 when a record is built without it, which cannot be
         * told apart from a real 0.
         */
        private int age;
        private String c_time;
        private String name;
        private String patient_id;
        /**
         * gender holds a code string rather than a label, so compare it as text, for example
         * "1".equals(getGender()).
         */
        private String gender;
        private String disease_code;
        private String jjld_patient_id;
        private String discharged_hospital_id;
        private String discharged_hospital_name;
        /**
         * Dates such as discharged_date and come_hospital_date are raw strings; nothing here
         * enforces a format.
         */
        private String discharged_date;
        private String discharged_hospital_diagnose;
        private String discharged_hospital_advice;
        private String come_hospital_date;
        private String come_hospital_condition;
        private String come_hospital_diagnose;

        /**
         * Plain getters with no conversion; each String getter returns null for a field that was
         * never set.
         */
        public String getId() {
            return id;
        }

        public int getAge() {
            return age;
        }

        public String getC_time() {
            return c_time;
        }

        public String getName() {
            return name;
        }

        public String getPatient_id() {
            return patient_id;
        }

        public String getGender() {
            return gender;
        }

        public String getDisease_code() {
            return disease_code;
        }

        public String getJjld_patient_id() {
            return jjld_patient_id;
        }

        public String getDischarged_hospital_id() {
            return discharged_hospital_id;
        }

        public String getDischarged_hospital_name() {
            return discharged_hospital_name;
        }

        public String getDischarged_date() {
            return discharged_date;
        }

        public String getDischarged_hospital_diagnose() {
            return discharged_hospital_diagnose;
        }

        public String getDischarged_hospital_advice() {
            return discharged_hospital_advice;
        }

        public String getCome_hospital_date() {
            return come_hospital_date;
        }

        public String getCome_hospital_condition() {
            return come_hospital_condition;
        }

        public String getCome_hospital_diagnose() {
            return come_hospital_diagnose;
        }

        /**
         * Setters store values exactly as given, with no trimming, checking or copying.
         */
        public void setId(String id) {
            this.id = id;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setC_time(String c_time) {
            this.c_time = c_time;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPatient_id(String patient_id) {
            this.patient_id = patient_id;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setDisease_code(String disease_code) {
            this.disease_code = disease_code;
        }

        public void setJjld_patient_id(String jjld_patient_id) {
            this.jjld_patient_id = jjld_patient_id;
        }

        public void setDischarged_hospital_id(String discharged_hospital_id) {
            this.discharged_hospital_id = discharged_hospital_id;
        }

        public void setDischarged_hospital_name(String discharged_hospital_name) {
            this.discharged_hospital_name = discharged_hospital_name;
        }

        public void setDischarged_date(String discharged_date) {
            this.discharged_date = discharged_date;
        }

        public void setDischarged_hospital_diagnose(String discharged_hospital_diagnose) {
            this.discharged_hospital_diagnose = discharged_hospital_diagnose;
        }

        public void setDischarged_hospital_advice(String discharged_hospital_advice) {
            this.discharged_hospital_advice = discharged_hospital_advice;
        }

        public void setCome_hospital_date(String come_hospital_date) {
            this.come_hospital_date = come_hospital_date;
        }

        public void setCome_hospital_condition(String come_hospital_condition) {
            this.come_hospital_condition = come_hospital_condition;
        }

        public void setCome_hospital_diagnose(String come_hospital_diagnose) {
            this.come_hospital_diagnose = come_hospital_diagnose;
        }
    }
}
