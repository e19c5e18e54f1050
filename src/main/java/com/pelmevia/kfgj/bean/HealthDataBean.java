/*
 * Holds one record of health readings, an id and a type, all as plain strings behind getter and
 * setter pairs. Nothing is parsed, checked or derived, so whatever text a caller sets, including
 * null, blank or non-numeric values, comes back unchanged from the matching getter, and setters
 * may run in any order.
 */
package com.pelmevia.kfgj.bean;

public class HealthDataBean {

    private String id;

    /**
     * Each reading starts as null and is stored as a String, so any arithmetic or comparison must
     * first parse it and handle null or non-numeric text in the caller.
     */
    private String bloodOpen;
    private String bloodClose;
    private String sugar;
    private String afterSugar;
    private String heart;
    private String gmd;
    private String dmd;
    private String dgc;
    private String gysz;
    /**
     * No set of allowed type values is enforced; any string is accepted.
     */
    private String type;

    public String getAfterSugar() {
        return afterSugar;
    }

    public String getBloodClose() {
        return bloodClose;
    }

    public String getBloodOpen() {
        return bloodOpen;
    }

    public String getDgc() {
        return dgc;
    }

    public String getDmd() {
        return dmd;
    }

    public String getGmd() {
        return gmd;
    }

    public String getGysz() {
        return gysz;
    }

    public String getHeart() {
        return heart;
    }

    public String getId() {
        return id;
    }

    public String getSugar() {
        return sugar;
    }

    public String getType() {
        return type;
    }

    public void setAfterSugar(String afterSugar) {
        this.afterSugar = afterSugar;
    }

    public void setBloodClose(String bloodClose) {
        this.bloodClose = bloodClose;
    }

    public void setBloodOpen(String bloodOpen) {
        this.bloodOpen = bloodOpen;
    }

    public void setDgc(String dgc) {
        this.dgc = dgc;
    }

    public void setDmd(String dmd) {
        this.dmd = dmd;
    }

    public void setGmd(String gmd) {
        this.gmd = gmd;
    }

    public void setGysz(String gysz) {
        this.gysz = gysz;
    }

    public void setHeart(String heart) {
        this.heart = heart;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSugar(String sugar) {
        this.sugar = sugar;
    }

    public void setType(String type) {
        this.type = type;
    }
}
