/*
 * A mutable holder with one private String per header value and a plain getter and setter for
 * each, with no checks of any kind. A field never set reads back as null, so a caller filling the
 * report must set every value it wants printed.
 */
package com.symetia.ecg.axd.lib.Report.bean;

/**
 * 打印报告页眉上的检查信息; signNamePicture 为签名图片的文件路径. The host app fills it and hands it to
 * GeneratePhotoPreView.setData
 */
public class PrintBeanInfo {
    private String age;
    private String averageHeartRate;
    /**
     * Values that look numeric, such as the check list number, age or phone number, are kept as
     * text exactly as set, so leading zeros or units pass through.
     */
    private String checkListNumber;
    private String checkResult;
    private String checkTime;
    private String filterData;
    private String name;
    private String prInterval;
    private String prtElectricAxis;
    private String phoneNumber;
    private String printTitle;
    private String qrsWaveWidth;
    private String qtQtc;
    private String sex;
    /**
     * Only the path is held; this class neither loads nor checks the picture.
     */
    private String signNamePicture;
    private String statusBeforeTest;
    private String versionData;

    public String getAge() {
        return age;
    }

    public String getAverageHeartRate() {
        return averageHeartRate;
    }

    public String getCheckListNumber() {
        return checkListNumber;
    }

    public String getCheckResult() {
        return checkResult;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getFilterData() {
        return filterData;
    }

    public String getName() {
        return name;
    }

    /**
     * Four getter names do not follow their fields: getPRInterval reads prInterval,
     * getP_R_T_Electric_Axis reads prtElectricAxis, getQRSWaveWidth reads qrsWaveWidth, and
     * getQT_QTc reads qtQtc. Trace these values by the method names.
     */
    public String getPRInterval() {
        return prInterval;
    }

    public String getP_R_T_Electric_Axis() {
        return prtElectricAxis;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPrintTitle() {
        return printTitle;
    }

    public String getQRSWaveWidth() {
        return qrsWaveWidth;
    }

    public String getQT_QTc() {
        return qtQtc;
    }

    public String getSex() {
        return sex;
    }

    public String getSignNamePicture() {
        return signNamePicture;
    }

    public String getStatusBeforeTest() {
        return statusBeforeTest;
    }

    public String getVersionData() {
        return versionData;
    }

    /**
     * Every setter stores the reference as given, with no trimming or format check, and passing
     * null clears the field.
     */
    public void setAge(String age) {
        this.age = age;
    }

    public void setAverageHeartRate(String averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public void setCheckListNumber(String checkListNumber) {
        this.checkListNumber = checkListNumber;
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setFilterData(String filterData) {
        this.filterData = filterData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPRInterval(String prInterval) {
        this.prInterval = prInterval;
    }

    /**
     * Within this class, setP_R_T_Electric_Axis and setQT_QTc are the only writers of
     * prtElectricAxis and qtQtc, each paired with the getter of the same odd name.
     */
    public void setP_R_T_Electric_Axis(String prtElectricAxis) {
        this.prtElectricAxis = prtElectricAxis;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPrintTitle(String printTitle) {
        this.printTitle = printTitle;
    }

    public void setQRSWaveWidth(String qrsWaveWidth) {
        this.qrsWaveWidth = qrsWaveWidth;
    }

    public void setQT_QTc(String qtQtc) {
        this.qtQtc = qtQtc;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSignNamePicture(String signNamePicture) {
        this.signNamePicture = signNamePicture;
    }

    public void setStatusBeforeTest(String statusBeforeTest) {
        this.statusBeforeTest = statusBeforeTest;
    }

    public void setVersionData(String versionData) {
        this.versionData = versionData;
    }
}
