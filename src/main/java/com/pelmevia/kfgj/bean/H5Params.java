/*
 * Holds, as public String fields, a terminal code, system and platform codes, version and build
 * numbers, a token, a timestamp, an authentication string and a random UUID.
 */
package com.pelmevia.kfgj.bean;

public class H5Params {

    /**
     * 需要的数据
     * "terminalCode":"",
     * "systemCode":"doctor",
     * "platformCode":"doctor",
     * "versionNum":"1.0.0",
     * "buildNum":"1",
     * "token":"",
     * "timeStamp":"1561539078525",
     * "authenticationStr":"<AUTHENTICATION_STR>",
     * "randomUUID":"<RANDOM_UUID>"
     */
    public String terminalCode;

    public String systemCode;

    public String platformCode;

    public String versionNum;

    /**
     * buildNum and timeStamp are Strings even though the sample values are digits, so numeric use
     * needs parsing.
     */
    public String buildNum;

    public String token;

    public String timeStamp;

    public String authenticationStr;

    public String randomUUID;

}
