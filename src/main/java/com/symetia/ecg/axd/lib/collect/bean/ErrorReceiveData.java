/*
 * Keeps the rejected packet's array as given, without copying; errorIndex stays 0 until
 * setErrorIndex is called.
 */
package com.symetia.ecg.axd.lib.collect.bean;

/**
 * 校验失败的一包 1.0 设备数据; errorIndex 是它到达时已缓存的包数, 用来在数据中定位
 */
public class ErrorReceiveData {
    private byte[] data;
    private int errorIndex;

    public ErrorReceiveData(byte[] data) {
        this.data = data;
    }

    public void setErrorIndex(int errorIndex) {
        this.errorIndex = errorIndex;
    }
}
