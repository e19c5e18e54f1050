/*
 * Writes info and error lines to the Android log under the tag "kfgj" or a given tag;
 * String.valueOf prints a null message as "null".
 */
package com.pelmevia.kfgj.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "kfgj";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
