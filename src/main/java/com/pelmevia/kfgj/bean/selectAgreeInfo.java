/*
 * Public fields with no accessors. HomeNewFragment reads model "1" as consent already given.
 */
package com.pelmevia.kfgj.bean;

/**
 * 查询协议同意情况的结果，model 为同意标记
 */
public class selectAgreeInfo {
    public String code;
    public String msg;
    public String model;
}
