/*
 * Plain holder for three strings, each null until its setter runs and stored as given with no
 * format check; being Serializable, it can be carried as an Intent extra.
 */
package com.symetia.ecg.axd.lib.collect.bean;

import java.io.Serializable;

/**
 * 动态心电(Holter)登记的用户信息, 由调用方通过 ecg_holter_user_info 传入
 */
public class HolterUserInfo implements Serializable {
    private String userName;
    // "1": 男
    private String sex;
    // yyyy-MM-dd
    private String birthday;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
