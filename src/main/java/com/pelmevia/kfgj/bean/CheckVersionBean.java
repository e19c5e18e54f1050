/*
 * Serializable version-check response that keeps msg and code together with the update fields at
 * the top level, not inside a model object. Those fields are a new-version flag, a description, a
 * package URL, a version string and a force-update flag.
 */
package com.pelmevia.kfgj.bean;

import java.io.Serializable;

public class CheckVersionBean implements Serializable {


    /**
     * msg : 请求成功
     * code : 00000
     * haveNewVersion : 1,//0:没有新版本；1：有新版本；
     * desc : 呀, 有新版本了, 快来更新吧
     * packageUrl :
     * version : xxx
     * if_force_update : 1//0:不强制；1：强制更新；
     */

    private String msg;
    private String code;
    /**
     * haveNewVersion is an int flag, so a response that omits it reads as 0, the same as no new
     * version.
     */
    private int haveNewVersion;
    private String desc;
    /**
     * packageUrl is empty in the sample, so it can be blank even when the other fields are filled.
     */
    private String packageUrl;
    private String version;
    /**
     * if_force_update also defaults to 0 when absent, which reads as an update that is not forced.
     */
    private int if_force_update;

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }

    public int getHaveNewVersion() {
        return haveNewVersion;
    }

    public String getDesc() {
        return desc;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public String getVersion() {
        return version;
    }

    public int getIf_force_update() {
        return if_force_update;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHaveNewVersion(int haveNewVersion) {
        this.haveNewVersion = haveNewVersion;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setIf_force_update(int if_force_update) {
        this.if_force_update = if_force_update;
    }
}
