/*
 * Holds a person's identity fields, age included, as public strings with no validation.
 */
package com.pelmevia.kfgj.bean;

public class IdCardBean {
    public String pIdNo;
    public String gender;
    public String pName;
    public String age;
    public String dotPatientId;
}
