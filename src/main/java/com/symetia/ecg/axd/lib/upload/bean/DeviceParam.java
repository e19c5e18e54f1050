/*
 * Holds the app, SDK, handset and device details that go with an upload. There are no getters, so
 * the values are read only by serialization.
 */
package com.symetia.ecg.axd.lib.upload.bean;

/**
 * 上传时的设备参数 device_para, 以 Gson 序列化, 字段名即服务器的键名
 */
public class DeviceParam {
    /**
     * Fields that are never set stay null, and Gson with default settings leaves them out of the
     * JSON.
     */
    private String app_name;
    private String app_version;
    private String sdk_version;
    private String terminal_brand;
    private String terminal_model;
    private String device_mac;
    private String device_version;

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setTerminal_brand(String terminal_brand) {
        this.terminal_brand = terminal_brand;
    }

    public void setTerminal_model(String terminal_model) {
        this.terminal_model = terminal_model;
    }

    public void setDevice_mac(String device_mac) {
        this.device_mac = device_mac;
    }

    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }
}
