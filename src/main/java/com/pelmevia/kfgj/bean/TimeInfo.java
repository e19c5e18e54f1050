package com.pelmevia.kfgj.bean;

import java.util.List;

public class TimeInfo {

    /**
     * code : success
     * model : ["2019-12-03","2020-04-25","2020-04-26"]
     */

    private String code;
    private String msg;
    /**
     * The days ("yyyy-MM-dd", as the request's startTime and endTime) that hold records of the
     * type asked for; CalendarList marks them.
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
