/*
 * Chooses between a main and an alternate set of API base addresses by one static flag set through
 * setUseAxdServer; each address comes from a system property with a built-in default, and the
 * device-version address is the same in both modes.
 */
package com.symetia.ecg.axd.lib.settings;

public class ServerUrls {

    private static boolean useAxdServer = false;
    /**
     * Static finals are read once at class initialization, so setting the properties later has no
     * effect.
     */
    private static final String API = System.getProperty("ecg.api.url", "http://main.service.example/api/sdk/1_4_0");
    private static final String ALT_API = System.getProperty("ecg.api.alt.url", "http://alt.service.example/api/sdk/1_4_0");
    private static final String SECURE_API = System.getProperty("ecg.secureapi.url", "https://main.service.example/api/sdk/1_4_0");
    private static final String ALT_SECURE_API = System.getProperty("ecg.secureapi.alt.url", "https://alt.service.example/api/sdk/1_4_0");
    private static final String DEVICE_VERSION = System.getProperty("ecg.deviceversion.url", "https://www.service.example/device/version");

    public static void setUseAxdServer(boolean isAxd) {
        ServerUrls.useAxdServer = isAxd;
    }

    public static String getApiUrl() {
        return useAxdServer ? ALT_API : API;
    }

    public static String getSecureApiUrl() {
        return useAxdServer ? ALT_SECURE_API : SECURE_API;
    }

    public static String getDeviceVersionUrl() {
        return DEVICE_VERSION;
    }

    /**
     * Returns exactly what getApiUrl returns.
     */
    public static String getApiBaseUrl() {
        return useAxdServer ? ALT_API : API;
    }
}
