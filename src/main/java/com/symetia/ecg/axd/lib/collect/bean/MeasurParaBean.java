/*
 * Collects measurement values as strings through setters only; Gson writes private fields under
 * their declared names, so capitalized names such as PRInt and QTCInt are sent exactly as spelled,
 * and a field never set stays null, which Gson leaves out of the JSON by default.
 */
package com.symetia.ecg.axd.lib.collect.bean;

/**
 * 上传时的测量参数 measure_para, 以 Gson 序列化, 字段名即服务器的键名
 */
public class MeasurParaBean {
    private String PRInt;
    private String QRSInt;
    private String PRTAxis;
    private String QTInt;
    private String QTCInt;
    private String AvgHeartRate;
    private String latitude;
    private String longitude;

    public void setPRInt(String PRInt) {
        this.PRInt = PRInt;
    }

    public void setQRSInt(String QRSInt) {
        this.QRSInt = QRSInt;
    }

    public void setPRTAxis(String PRTAxis) {
        this.PRTAxis = PRTAxis;
    }

    public void setQTInt(String QTInt) {
        this.QTInt = QTInt;
    }

    public void setQTCInt(String QTCInt) {
        this.QTCInt = QTCInt;
    }

    /**
     * The parameter is lowercase but the value lands in AvgHeartRate, so the serialized key stays
     * capitalized.
     */
    public void setAvgHeartRate(String avgHeartRate) {
        this.AvgHeartRate = avgHeartRate;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
