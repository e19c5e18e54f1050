/*
 * Process-wide configuration held in static fields: credentials, card data, mode strings and flags
 * set by the host app through setters, broadcast action names shared by senders and receivers, and
 * shared playback tool instances. Nothing is persisted, so values last only for the process and
 * start as null, 0 or the shown defaults. setSDKMode is the one setter with a side effect,
 * switching ServerUrls between its two address sets. The remote device version getters read
 * BluetoothConfig fields at call time rather than storing copies.
 */
package com.symetia.ecg.axd.lib.settings;

import android.content.Context;

import com.symetia.ecg.axd.lib.collect.btTools.BluetoothConfig;
import com.symetia.ecg.axd.lib.holterPlayback.tools.BTHolterPlaybackTool;
import com.symetia.ecg.axd.lib.holterPlayback.tools.BTHolterPlaybackTool250Hz;

public class ECGGlobalSettings {
    /**
     * Public mutable holders; any code may assign or replace these, and every reader sees the
     * latest instance.
     */
    public static BTHolterPlaybackTool g_btHolterReceiveData;
    public static BTHolterPlaybackTool250Hz g_btHolterReceiveData250Hz;

    /**
     * Action strings for device connection broadcasts; senders and receivers must use these exact
     * values to match.
     */
    public static final String DEVICE_NOT_CONNECTED_ACTION = "com.symetia.device.not.connected";
    public static final String DEVICE_CONNECTED_FAILED = "com.symetia.device.connected.failed";
    public static final String DEVICE_CANNCLE_MATCH_ACTION = "com.symetia.start.collect.canncle_match";
    public static final String DEVICE_CONNECTED_ACTION = "com.symetia.device.connected";
    public static final String DEVICE_DISCONNECTED_ACTION = "com.symetia.device.disconnected";

    public static final String COLLECT_START_TIME = "com.symetia.start.collect.time";
    public static final String COLLECT_EVENT_LIST = "com.symetia.holter.event";
    public static final String COLLECT_HOLTER_FIXED_TIME_ECG_DATA = "com.symetia.holter.time.fixed.ecg";
    public static final String COLLECT_HOLTER_FIXED_TIME_ECG_NO_DATA = "com.symetia.holter.time.fixed.ecg.no.data";

    public static final String ECG_UPLOAD_RESULT_ACTION = "com.ecg.collect_upload.result";
    public static final String ECG_UPLOAD_FINISH_NOTICE = "ecg_upload_finish_notice";
    public static final String ECG_UPLOAD_ONE_FINISH_NOTICE = "ecg_upload_one_finish_notice";

    private static Context ecgPlaybackContext;

    private static String appId;
    private static String appSecret;
    private static String ecgCardNo;
    private static String ecgCardKey;
    /**
     * ecgMode is public and read or written directly, while the other fields go through accessors;
     * both modes default to the string "0".
     */
    public static String ecgMode = "0";
    private static String observerMode = "0";
    private static String calEcgHR;
    private static boolean collectMode = true;

    private static int sdkMode;

    public static Context getEcgPlaybackContext() {
        return ecgPlaybackContext;
    }

    public static void setEcgPlaybackContext(Context ecgPlaybackContext) {
        ECGGlobalSettings.ecgPlaybackContext = ecgPlaybackContext;
    }

    public static String getObserverMode() {
        return observerMode;
    }

    public static void setObserverMode(String observerMode) {
        ECGGlobalSettings.observerMode = observerMode;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        ECGGlobalSettings.appId = appId;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static void setAppSecret(String appSecret) {
        ECGGlobalSettings.appSecret = appSecret;
    }

    public static String getEcgCardNo() {
        return ecgCardNo;
    }

    public static void setEcgCardNo(String ecgCardNo) {
        ECGGlobalSettings.ecgCardNo = ecgCardNo;
    }

    public static String getEcgCardKey() {
        return ecgCardKey;
    }

    public static void setEcgCardKey(String ecgCardKey) {
        ECGGlobalSettings.ecgCardKey = ecgCardKey;
    }

    /**
     * Returns a fixed literal, independent of any setting.
     */
    public static String getSDKVersion() {
        return "1.4.7";
    }

    /**
     * Reflects BluetoothConfig.currentVersion at the moment of the call, so it changes whenever
     * that field does.
     */
    public static float getRemoteDeviceVersionDetails() {
        return BluetoothConfig.currentVersion;
    }

    public static String getRemoteDeviceVersionSource() {
        return BluetoothConfig.versionMessage;
    }

    /**
     * The mode is stored before ServerUrls is switched, so getSDKMode and the URL choice agree
     * afterwards; any value other than 1, such as 0 or 2, selects the main addresses, and calling
     * again with 1 switches back.
     */
    public static void setSDKMode(int sdkMode) {
        ECGGlobalSettings.sdkMode = sdkMode;
        //sdkMode=1 时使用 axd 服务器地址，其他值使用默认地址
        if (ECGGlobalSettings.sdkMode == 1) {
            ServerUrls.setUseAxdServer(true);
        } else {
            ServerUrls.setUseAxdServer(false);
        }
    }

    public static int getSDKMode() {
        return sdkMode;
    }

    public static String getCalEcgHR() {
        return calEcgHR;
    }

    public static void setCalEcgHR(String calEcgHR) {
        ECGGlobalSettings.calEcgHR = calEcgHR;
    }

    public static boolean getCollectMode() {
        return collectMode;
    }

    public static void setCollectMode(boolean collectMode) {
        ECGGlobalSettings.collectMode = collectMode;
    }
}
