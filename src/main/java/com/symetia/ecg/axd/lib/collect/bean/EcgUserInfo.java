/*
 * Holds one person's details for an ECG test in a Serializable bean. Seven of the nine setters
 * pass the value to a Validator check first and throw WrValidPersonInfoException if it fails. They
 * assign only after the check passes, so a rejected value leaves the field as it was. setAppEcgId
 * and setPhysSign assign without any check.
 */
package com.symetia.ecg.axd.lib.collect.bean;

import com.symetia.ecg.axd.lib.collect.exceptionTools.WrValidPersonInfoException;
import com.symetia.ecg.axd.lib.collect.otherTools.Validator;

import java.io.Serializable;

/**
 * 用户用户的检测信息
 */

public class EcgUserInfo implements Serializable {
    /**
     * Every String field stays null until its setter runs.
     */
    private String appEcgId;
    private String name;
    private String birthday;
    private String sex;
    private String userId;
    private String phoneNumber;
    private String idCard;
    private String physSign;
    /**
     * Stays -1 until setPacemaker_ind accepts a value.
     */
    private int pacemaker_ind = -1;

    public String getAppEcgId() {
        return this.appEcgId;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public String getIdCard() {
        return this.idCard;
    }

    public String getName() {
        return this.name;
    }

    public int getPacemaker_ind() {
        return this.pacemaker_ind;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getPhysSign() {
        return this.physSign;
    }

    public String getSex() {
        return this.sex;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setAppEcgId(String appEcgId) {
        this.appEcgId = appEcgId;
    }

    /**
     * 设置出生日期
     *
     * @param birthday
     * @throws WrValidPersonInfoException
     */
    public void setBirthday(String birthday)
            throws WrValidPersonInfoException {
        if (!Validator.isValidDate(birthday)) {
            throw new WrValidPersonInfoException("birthday is not correct");
        }
        this.birthday = birthday;
    }

    public void setIdCard(String idCard)
            throws WrValidPersonInfoException {
        if (!Validator.isValidIdCard(idCard)) {
            throw new WrValidPersonInfoException("id card is not correct");
        }
        this.idCard = idCard;
    }

    public void setName(String name)
            throws WrValidPersonInfoException {
        if (!Validator.isValidLength(name)) {
            throw new WrValidPersonInfoException("user name is not correct");
        }
        this.name = name;
    }

    public void setPacemaker_ind(int pacemaker_ind)
            throws WrValidPersonInfoException {
        // The int is validated as its decimal text, so 1 is checked as "1".
        if (!Validator.isValidFlag("" + pacemaker_ind)) {
            throw new WrValidPersonInfoException("pacemaker_ind id is not correct");
        }
        this.pacemaker_ind = pacemaker_ind;
    }

    public void setPhoneNumber(String phoneNumber)
            throws WrValidPersonInfoException {
        if (!Validator.isValidPhone(phoneNumber)) {
            throw new WrValidPersonInfoException("phone number is not correct");
        }
        this.phoneNumber = phoneNumber;
    }

    public void setPhysSign(String physSign) {
        this.physSign = physSign;
    }

    /**
     * 设置性别
     *
     * @param sex
     * @throws WrValidPersonInfoException
     */
    public void setSex(String sex)
            throws WrValidPersonInfoException {
        if (!Validator.isValidGender(sex)) {
            throw new WrValidPersonInfoException("sex is not correct");
        }
        // The value checked is the untrimmed one, but the value stored is trimmed. Calling
        // toString on a String returns the same string.
        this.sex = sex.toString().trim();
    }

    public void setUserId(String userId)
            throws WrValidPersonInfoException {
        if (!Validator.isValidUsername(userId)) {
            throw new WrValidPersonInfoException("user id is not correct");
        }
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Includes only userId, sex, birthday and phone number. A field that was never set prints
        // as "null".
        return "userId:" + this.userId + ",sex:" + this.sex + ",birthday:" + this.birthday + ",phone:" + this.phoneNumber;
    }
}
