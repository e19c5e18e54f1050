/*
 * Has one method, so an anonymous class or lambda can implement it.
 */
package com.symetia.ecg.axd.lib.playback.others;

/**
 * 回放视图算出显示增益(mm/mV)后的回调
 */
public interface SensitivityInfoCallBack {
    void sensitivityInfoReady(int gain);
}
