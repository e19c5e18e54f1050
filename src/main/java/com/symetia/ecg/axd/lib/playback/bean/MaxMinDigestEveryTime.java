/*
 * Both values are set once in the constructor and only read afterwards through the two getters.
 */
package com.symetia.ecg.axd.lib.playback.bean;

/**
 * 一个统计窗口内某导联的最大值和最小值
 */
public class MaxMinDigestEveryTime {
    private float maxData;
    private float minData;

    public MaxMinDigestEveryTime(float maxData, float minData) {
        this.maxData = maxData;
        this.minData = minData;
    }

    public float getMaxData() {
        return maxData;
    }

    public float getMinData() {
        return minData;
    }
}
