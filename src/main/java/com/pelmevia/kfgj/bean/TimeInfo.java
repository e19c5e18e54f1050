/*
 * Holds a response whose model is a list of day labels.
 */
package com.pelmevia.kfgj.bean;

import java.util.List;

public class TimeInfo {

    /**
     * code : success
     * model : ["周二 4-25","周三 4-24","周四 4-25","周五 4-26","周六 4-27","周日 4-28","周一 4-29"]
     */

    private String code;
    private String msg;
    /**
     * Each label is display text such as "周二 4-25": a weekday plus month and day with no year, so
     * the label alone cannot be parsed back into a full date.
     */
    private List<String> model;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<String> getModel() {
        return model;
    }

    public void setModel(List<String> model) {
        this.model = model;
    }

}
