package com.symetia.ecg.axd.lib.playback.bean;

/**
 * 心电文件所附 XML 摘要的内容, 由 HeartRateBin_DigestInfo 携带
 */
public class UserDigestInfo {
}
