package com.symetia.ecg.axd.lib.settings;

/**
 * Each getter picks the host from the flag at call time. The flag is false until setSDKMode(1), so
 * the main host is used by default.
 */
public class ServerUrls {

    private static boolean useAxdServer = false;

    public static void setUseAxdServer(boolean isAxd) {
        ServerUrls.useAxdServer = isAxd;
    }

    public static String getApiUrl() {
        return useAxdServer ? "http://alt.service.example/api/sdk/1_4_0" : "http://main.service.example/api/sdk/1_4_0";
    }

    /**
     * Same hosts as getApiUrl, but over https.
     */
    public static String getSecureApiUrl() {
        return useAxdServer ? "https://alt.service.example/api/sdk/1_4_0" : "https://main.service.example/api/sdk/1_4_0";
    }

    public static String getDeviceVersionUrl() {
        return useAxdServer ? "https://www.service.example/device/version" : "https://www.service.example/device/version";
    }

    public static String getApiBaseUrl() {
        return useAxdServer ? "http://alt.service.example/api/sdk/1_4_0" : "http://main.service.example/api/sdk/1_4_0";
    }
}
