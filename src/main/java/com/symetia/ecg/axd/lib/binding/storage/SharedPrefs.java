/*
 * Both methods open the same private preferences file by name on each call. putString writes with
 * apply(), so getString sees the value at once while the disk write happens later. saveString is
 * only another name for putString.
 */
package com.symetia.ecg.axd.lib.binding.storage;

import android.content.Context;

/**
 * The library's string settings (bound devices, the last physical state), in one preferences file
 */
public class SharedPrefs {
    private static final String NAME = "ecg_lib_prefs";

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }
}
