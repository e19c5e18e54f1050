package com.symetia.ecg.axd.lib.upload.otherTools;

import com.symetia.ecg.axd.lib.upload.bean.UploadEcgResponse;

/**
 * 心电上传(sdk.upload)的结果; 在 OkHttp 的工作线程上回调, 失败时 response 为 null
 */
public interface UploadEcgResult {
    void uploadResult(boolean isSuccess, String result, UploadEcgResponse response);
}
