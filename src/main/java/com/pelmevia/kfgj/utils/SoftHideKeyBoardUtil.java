package com.pelmevia.kfgj.utils;

import android.app.Activity;

/**
 * Keeps the input fields of a form screen above the soft keyboard, as AndroidBug5497Workaround
 * does for web pages.
 */
public class SoftHideKeyBoardUtil {

    public static void assistActivity(Activity activity) {
        AndroidBug5497Workaround.assistActivity(activity);
    }
}
