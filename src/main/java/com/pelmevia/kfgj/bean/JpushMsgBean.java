/*
 * Holds the string fields of one pushed message; every field is public and null until assigned.
 */
package com.pelmevia.kfgj.bean;

public class JpushMsgBean {

    public String type;
    public String tip;
    public String emStatus;
    public String context;
    public String patientQuestionId;
    public String reviewId;
}
