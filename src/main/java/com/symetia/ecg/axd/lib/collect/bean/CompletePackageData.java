package com.symetia.ecg.axd.lib.collect.bean;

import java.util.Arrays;

/**
 * 1.0 设备的一包数据(265 字节). 它与 2.0 的帧(CompletePackageData2)排布相同, 只是:
 * 包头为 AA 55 01, [3..4] 为有效长度 0x0102, 没有帧序号也没有帧尾 CB,
 * [264] 是 0..263 全部字节的异或 (与 1.0 的版本查询命令 AA 55 AA 08 00 00 5D 同一校验法).
 * 16 个采样 × 8 导联的数据在 6..261, [262] 导联脱落位, [263] 电量.
 */
public class CompletePackageData extends CompletePackageData2 {
    public static final int LENGTH = 265;

    public CompletePackageData(byte[] totalData) {
        super(Arrays.copyOf(totalData, LENGTH + 1));
    }

    /**
     * @return data[offset..offset+265) 是否为一包校验正确的 1.0 数据
     */
    public static boolean isValid(byte[] data, int offset) {
        if (data[offset] != (byte) 0xAA || data[offset + 1] != 0x55 || data[offset + 2] != 0x01) {
            return false;
        }
        byte check = 0;
        for (int i = offset; i < offset + LENGTH; i++) {
            check ^= data[i];
        }
        return check == 0;
    }
}
