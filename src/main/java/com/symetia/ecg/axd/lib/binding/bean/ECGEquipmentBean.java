/*
 * A plain record of brand, MAC and date strings with getters and setters. Nothing here checks
 * their format or fills the date, so each field holds whatever the caller or the parsed JSON
 * supplied.
 */
package com.symetia.ecg.axd.lib.binding.bean;

/**
 * 一台已绑定的心电设备, 以 Gson 列表存于 ECGEquipmentHistory
 */
public class ECGEquipmentBean {
    private String brand;
    private String mac;
    private String date;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
