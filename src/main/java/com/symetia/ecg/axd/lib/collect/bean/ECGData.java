/*
 * Bundles the path of a saved ECG file with its capture details into a Parcelable, so it can be
 * passed between screens. There are no setters, so every value is fixed by the public constructor.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, and Android
 * rebuilds instances through CREATOR. Adding a field therefore means adding it at the same
 * position in three places: both constructors and writeToParcel.
 */
package com.symetia.ecg.axd.lib.collect.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一次采集保存下来的心电文件及其采集环境, 交给上传和回放界面
 */
public class ECGData implements Parcelable {
    private String name;
    private String ecgDataFile;
    /**
     * time is the only non-string field. It is parcelled with writeLong and readLong in third
     * place, and both sides must keep that slot.
     */
    private long time;
    private String deviceMac;
    private String deviceVersion;
    private String terminalBrand;
    private String terminalMode;
    private String sdkVersion;
    private String appName;
    private String osVersion;
    /**
     * Latitude and longitude are held as strings and passed through unchanged.
     */
    private String latitude;
    private String longitude;
    private String appVersion;
    // 0: 完整采集, 1: 异常片段
    private String ecgFileType;

    /**
     * The argument order is the parcel order, which lets the Parcel constructor forward its reads
     * by position.
     */
    public ECGData(String name, String ecgDataFile, long time, String deviceMac, String deviceVersion,
                   String terminalBrand, String terminalMode, String sdkVersion, String appName,
                   String osVersion, String latitude, String longitude, String appVersion, String ecgFileType) {
        this.name = name;
        this.ecgDataFile = ecgDataFile;
        this.time = time;
        this.deviceMac = deviceMac;
        this.deviceVersion = deviceVersion;
        this.terminalBrand = terminalBrand;
        this.terminalMode = terminalMode;
        this.sdkVersion = sdkVersion;
        this.appName = appName;
        this.osVersion = osVersion;
        this.latitude = latitude;
        this.longitude = longitude;
        this.appVersion = appVersion;
        this.ecgFileType = ecgFileType;
    }

    protected ECGData(Parcel in) {
        // Java evaluates arguments left to right, so each read takes the next value in the order
        // writeToParcel wrote them; only the third read is a long.
        this(in.readString(), in.readString(), in.readLong(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getName() {
        return name;
    }

    public String getEcgDataFile() {
        return ecgDataFile;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getTerminalBrand() {
        return terminalBrand;
    }

    public String getTerminalMode() {
        return terminalMode;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getEcgFileType() {
        return ecgFileType;
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same sequence as the constructor's parameters; reordering any line here breaks reading
        // back.
        dest.writeString(name);
        dest.writeString(ecgDataFile);
        dest.writeLong(time);
        dest.writeString(deviceMac);
        dest.writeString(deviceVersion);
        dest.writeString(terminalBrand);
        dest.writeString(terminalMode);
        dest.writeString(sdkVersion);
        dest.writeString(appName);
        dest.writeString(osVersion);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(appVersion);
        dest.writeString(ecgFileType);
    }

    public static final Creator<ECGData> CREATOR = new Creator<ECGData>() {
        @Override
        public ECGData createFromParcel(Parcel source) {
            return new ECGData(source);
        }

        @Override
        public ECGData[] newArray(int size) {
            // Gives an array of nulls of the requested size, which Parcel uses when reading arrays
            // of this type.
            return new ECGData[size];
        }
    };

    @Override
    public String toString() {
        // Lists all fourteen fields in parcel order, including those that have no getter.
        return "ECGData{name=" + name + ", ecgDataFile=" + ecgDataFile + ", time=" + time
                + ", deviceMac=" + deviceMac + ", deviceVersion=" + deviceVersion
                + ", terminalBrand=" + terminalBrand + ", terminalMode=" + terminalMode
                + ", sdkVersion=" + sdkVersion + ", appName=" + appName + ", osVersion=" + osVersion
                + ", latitude=" + latitude + ", longitude=" + longitude
                + ", appVersion=" + appVersion + ", ecgFileType=" + ecgFileType + "}";
    }
}
