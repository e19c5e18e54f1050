/*
 * Flat case-history record whose public String fields hold admission state, treatment period,
 * names, diagnosis, age, gender and discharge time, diagnosis and advice.
 */
package com.pelmevia.kfgj.bean;

public class CaseHistoryBean {


    /**
     * msg : 请求成功
     * code : 00000
     * data : {"admission_state":"1","cure_date":"2017.12.14-2018.01.02","c_name":"","diagnose":"高血压","age":"30","gender":"1","p_name":"","leave_hospital_time":"2018.1.10","leave_hospital_diagnose":"诊断","leave_hospital_advice":"医生建议测试"}
     */

    public String admission_state;
    public String cure_date;
    public String c_name;
    public String diagnose;

    /**
     * age is a String here, unlike the int age in BingliBean.ModelBean, so numeric use needs
     * parsing.
     */
    public String age;

    public String gender;
    public String p_name;
    public String leave_hospital_time;

    public String leave_hospital_diagnose;
    public String leave_hospital_advice;

}
