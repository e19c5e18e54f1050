/*
 * Splits interleaved little-endian samples into one short array per lead, reading sample by
 * sample, so lead i of sample j comes from short j × leadCount + i.
 */
package com.symetia.ecg.axd.lib.playback.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * 一块已解包的心电数据: 每个采样点依次为各导联的 16 位小端整数 (8 导联时为 I, II, V1..V6).
 * 模拟数据(heartSimulation.bin)按 128 字节一块, 即 8 导联 × 8 点; 服务器推送的数据块最长 4096 字节.
 * 末尾不足一个采样点的字节被丢弃.
 */
public class EffectivePackageData {
    private final short[][] leads;

    public EffectivePackageData(byte[] data) {
        this(data, 8);
    }

    protected EffectivePackageData(byte[] data, int leadCount) {
        // For example, 100 bytes with 8 leads give 100 / 16 = 6 samples, and 96 bytes are used.
        int samples = data.length / (2 * leadCount);
        ShortBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        leads = new short[leadCount][samples];
        for (int j = 0; j < samples; j++) {
            for (int i = 0; i < leadCount; i++) {
                leads[i][j] = buffer.get();
            }
        }
    }

    /**
     * @return [导联][采样点]
     */
    public short[][] getDataFromPackage() {
        // Returns the stored array itself, so changes made by the caller show up here.
        return leads;
    }
}
