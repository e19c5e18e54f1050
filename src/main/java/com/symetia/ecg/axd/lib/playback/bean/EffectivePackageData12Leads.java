package com.symetia.ecg.axd.lib.playback.bean;

/**
 * 12 导联(I, II, III, aVR, aVL, aVF, V1..V6)的一块数据, 排布同保存的心电文件
 */
public class EffectivePackageData12Leads extends EffectivePackageData {
    public EffectivePackageData12Leads(byte[] data) {
        super(data, 12);
    }
}
