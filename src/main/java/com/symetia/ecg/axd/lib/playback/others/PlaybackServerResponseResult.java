/*
 * EcgPlaybackActivity reads bean only when success is true, taking the download URL from
 * getEcgDataFile.
 */
package com.symetia.ecg.axd.lib.playback.others;

import com.symetia.ecg.axd.lib.playback.bean.PlaybackServerBean;

/**
 * 服务器心电记录查询(sdk.ecg_data)的结果; 在 OkHttp 的工作线程上回调
 */
public interface PlaybackServerResponseResult {
    void result(boolean success, String body, PlaybackServerBean bean);
}
