/*
 * Models a response whose model carries one record: SDK settings such as a mode, an app id and
 * secret, and a card key and number, together with a user's name, phone, id card, sex, birthday
 * and ids. Every value is a String that its getter returns exactly as set. The same five SDK
 * fields also appear in KnxListBean.ModelBean, a separate class with no shared parent, so a change
 * to one does not reach the other.
 */
package com.pelmevia.kfgj.bean;

public class KnxInfo {

    private String code;
    private String msg;
    /**
     * Null until setModel runs; check it before reading any nested value.
     */
    private ModelBean model;

    public String getCode() {
        return code;
    }

    public ModelBean getModel() {
        return model;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setModel(ModelBean model) {
        this.model = model;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class ModelBean {

        private String sdkMode;
        private String appId;
        /**
         * appSecret and ecgCardKey are returned as stored by public getters; nothing here masks or
         * clears them.
         */
        private String appSecret;
        private String ecgCardKey;
        private String ecgCardNo;
        /**
         * sex is an unconstrained string; no allowed values are enforced.
         */
        private String sex;
        /**
         * birthday is plain text; no date format is parsed or checked.
         */
        private String birthday;
        private String appEcgId;
        private String name;
        private String phoneNumber;
        private String idCard;
        /**
         * userId and appEcgId are independent strings; nothing ties them to idCard or phoneNumber.
         */
        private String userId;

        public String getAppEcgId() {
            return appEcgId;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getEcgCardKey() {
            return ecgCardKey;
        }

        public String getEcgCardNo() {
            return ecgCardNo;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getName() {
            return name;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getSdkMode() {
            return sdkMode;
        }

        public String getSex() {
            return sex;
        }

        public String getUserId() {
            return userId;
        }

        public void setAppEcgId(String appEcgId) {
            this.appEcgId = appEcgId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setAppSecret(String appSecret) {
            this.appSecret = appSecret;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setEcgCardKey(String ecgCardKey) {
            this.ecgCardKey = ecgCardKey;
        }

        public void setEcgCardNo(String ecgCardNo) {
            this.ecgCardNo = ecgCardNo;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setSdkMode(String sdkMode) {
            this.sdkMode = sdkMode;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
