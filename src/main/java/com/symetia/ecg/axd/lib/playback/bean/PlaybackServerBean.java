/*
 * Mutable holder for one ECG record exchanged with a playback server: identifiers, status, report
 * and diagnosis text, and request and verify times, plus nested device, location, measurement and
 * user data. Every value is kept as a String, numeric-sounding ones included, so any parsing or
 * validation happens wherever the bean is read. The nested types are non-static inner classes, so
 * each instance is tied to an enclosing PlaybackServerBean. The initial* methods create one,
 * attach it to its parent field and return it for filling in, while the plain setters attach an
 * object built elsewhere.
 */
package com.symetia.ecg.axd.lib.playback.bean;

public class PlaybackServerBean {

    private String appEcgId;

    /**
     * Device and terminal description. Its location is a separate Location object that stays null
     * until initialLocation or setLocation supplies one.
     */
    public class Device {
        private String deviceMac;
        private String deviceVersion;
        private Location location;
        private String terminalBrand;
        private String terminalMode;
        private String terminalOs;

        public String getDeviceMac() {
            return this.deviceMac;
        }

        public String getDeviceVersion() {
            return this.deviceVersion;
        }

        public Location getLocation() {
            return this.location;
        }

        public String getTerminalBrand() {
            return this.terminalBrand;
        }

        public String getTerminalMode() {
            return this.terminalMode;
        }

        public String getTerminalOs() {
            return this.terminalOs;
        }

        /**
         * Replaces any existing location with a fresh empty one. Location is an inner class of the
         * outer bean, so the new object shares the same enclosing PlaybackServerBean as this
         * Device.
         */
        public Location initialLocation() {
            Location local = new Location();
            this.location = local;
            return local;
        }

        public void setDeviceMac(String deviceMac) {
            this.deviceMac = deviceMac;
        }

        public void setDeviceVersion(String deviceVersion) {
            this.deviceVersion = deviceVersion;
        }

        /**
         * Accepts null, which detaches the current location; getLocation then returns null.
         */
        public void setLocation(Location location) {
            this.location = location;
        }

        public void setTerminalBrand(String terminalBrand) {
            this.terminalBrand = terminalBrand;
        }

        public void setTerminalMode(String terminalMode) {
            this.terminalMode = terminalMode;
        }

        public void setTerminalOs(String terminalOs) {
            this.terminalOs = terminalOs;
        }
    }

    /**
     * Null until initialDevice or setDevice is called, so getDevice returns null before that.
     */
    private Device device;
    private String diagnosis;
    private String ecgDataFile;
    private String ecgId;
    private String ecgReport;
    private String ecgStatus;

    /**
     * Coordinates are kept as text exactly as given; no range or format check is made on latitude
     * or longitude.
     */
    public class Location {
        private String latitude;
        private String longitude;

        public String getLatitude() {
            return this.latitude;
        }

        public String getLongitude() {
            return this.longitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

    }

    /**
     * Measurement values as strings. Every field starts null and changes only through its setter,
     * so an unset value reads back as null, not as zero or an empty string.
     */
    public class MeasurePara {
        private String PRInt;
        private String PRTAxis;
        private String QRSInt;
        private String QTCInt;
        private String QTInt;
        private String QTcd;
        private String RV5;
        private String SV1;
        private String avgHeartRate;
        private String maxHR;
        private String minHR;

        public String getAvgHeartRate() {
            return this.avgHeartRate;
        }

        public String getMaxHR() {
            return this.maxHR;
        }

        public String getMinHR() {
            return this.minHR;
        }

        public String getPRInt() {
            return this.PRInt;
        }

        public String getPRTAxis() {
            return this.PRTAxis;
        }

        public String getQRSInt() {
            return this.QRSInt;
        }

        public String getQTCInt() {
            return this.QTCInt;
        }

        public String getQTInt() {
            return this.QTInt;
        }

        public String getQTcd() {
            return this.QTcd;
        }

        public String getRV5() {
            return this.RV5;
        }

        public String getSV1() {
            return this.SV1;
        }

        public void setAvgHeartRate(String avgHeartRate) {
            this.avgHeartRate = avgHeartRate;
        }

        public void setMaxHR(String maxHR) {
            this.maxHR = maxHR;
        }

        public void setMinHR(String minHR) {
            this.minHR = minHR;
        }

        public void setPRInt(String PRInt) {
            this.PRInt = PRInt;
        }

        public void setPRTAxis(String PRTAxis) {
            this.PRTAxis = PRTAxis;
        }

        public void setQRSInt(String QRSInt) {
            this.QRSInt = QRSInt;
        }

        public void setQTCInt(String QTCInt) {
            this.QTCInt = QTCInt;
        }

        public void setQTInt(String QTInt) {
            this.QTInt = QTInt;
        }

        public void setQTcd(String QTcd) {
            this.QTcd = QTcd;
        }

        public void setRV5(String RV5) {
            this.RV5 = RV5;
        }

        public void setSV1(String SV1) {
            this.SV1 = SV1;
        }
    }

    /**
     * Null until initialMeasureParam or setMeasurePara is called.
     */
    private MeasurePara measurePara;
    private String pacemakerInd;
    private String physSign;
    private String requestTime;

    /**
     * Personal data for the record. Age and birthday are stored independently, and nothing here
     * keeps them consistent with each other.
     */
    public class User {
        private String age;
        private String birthday;
        private String name;
        private String phoneNumber;
        private String sex;

        public String getAge() {
            return this.age;
        }

        public String getBirthday() {
            return this.birthday;
        }

        public String getName() {
            return this.name;
        }

        public String getPhoneNumber() {
            return this.phoneNumber;
        }

        public String getSex() {
            return this.sex;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }
    }

    private String verifyTime;

    public String getAppEcgId() {
        return this.appEcgId;
    }

    public Device getDevice() {
        return this.device;
    }

    public String getDiagnosis() {
        return this.diagnosis;
    }

    public String getEcgDataFile() {
        return this.ecgDataFile;
    }

    public String getEcgId() {
        return this.ecgId;
    }

    public String getEcgReport() {
        return this.ecgReport;
    }

    public String getEcgStatus() {
        return this.ecgStatus;
    }

    public MeasurePara getMeasurePara() {
        return this.measurePara;
    }

    public String getPacemakerInd() {
        return this.pacemakerInd;
    }

    public String getPhysSign() {
        return this.physSign;
    }

    public String getRequestTime() {
        return this.requestTime;
    }

    /**
     * Returns the field declared at the bottom of the class. It is null until initialUser or
     * setUser is called.
     */
    public User getUser() {
        return this.user;
    }

    public String getVerifyTime() {
        return this.verifyTime;
    }

    /**
     * Each call discards any previously attached Device, together with its Location. Call it once
     * and fill in the returned object rather than calling it again, or earlier values are lost.
     */
    public Device initialDevice() {
        Device device = new Device();
        this.device = device;
        return device;
    }

    /**
     * Like initialDevice, each call replaces any earlier MeasurePara with an empty one whose
     * values are all null.
     */
    public MeasurePara initialMeasureParam() {
        MeasurePara param = new MeasurePara();
        this.measurePara = param;
        return param;
    }

    /**
     * Each call replaces any earlier User with an empty one, so fill in the returned object
     * instead of calling it again.
     */
    public User initialUser() {
        User user = new User();
        this.user = user;
        return user;
    }

    public void setAppEcgId(String appEcgId) {
        this.appEcgId = appEcgId;
    }

    /**
     * Accepts null, which detaches the current device. It also accepts a Device created under a
     * different PlaybackServerBean, since nothing checks the enclosing instance.
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public void setEcgDataFile(String ecgDataFile) {
        this.ecgDataFile = ecgDataFile;
    }

    public void setEcgId(String ecgId) {
        this.ecgId = ecgId;
    }

    public void setEcgReport(String ecgReport) {
        this.ecgReport = ecgReport;
    }

    public void setEcgStatus(String ecgStatus) {
        this.ecgStatus = ecgStatus;
    }

    /**
     * Accepts null, which clears all measurement values at once.
     */
    public void setMeasurePara(MeasurePara measurePara) {
        this.measurePara = measurePara;
    }

    public void setPacemakerInd(String pacemakerInd) {
        this.pacemakerInd = pacemakerInd;
    }

    public void setPhysSign(String physSign) {
        this.physSign = physSign;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * Accepts null, which detaches the current user.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setVerifyTime(String verifyTime) {
        this.verifyTime = verifyTime;
    }

    /**
     * Declared after the methods but handled like every other field: null until initialUser or
     * setUser is called.
     */
    private User user;

}
