package com.pelmevia.kfgj.bean;

import java.io.Serializable;

public class DownloadApkBean implements Serializable {

    /**
     * haveNewVersion : 是否有新版本 0-无 1-有
     * desc : 更新描述
     * packageUrl : apk下载地址
     * version : 版本号
     * publishDate : 发布时间戳
     */
    public String haveNewVersion;
    public String desc;
    public String packageUrl;
    public String version;
    public String publishDate;

}
