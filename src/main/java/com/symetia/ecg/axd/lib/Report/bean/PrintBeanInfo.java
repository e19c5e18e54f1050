package com.symetia.ecg.axd.lib.Report.bean;

/**
 * 打印报告页眉上的检查信息; signNamePicture 为签名图片的文件路径
 */
public class PrintBeanInfo {
    private String age;
    private String averageHeartRate;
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
}
