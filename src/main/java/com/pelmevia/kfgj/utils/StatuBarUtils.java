package com.pelmevia.kfgj.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.pelmevia.kfgj.R;

/**
 * The status bar: its colour, and its height for the H5 pages (JSHandler.getTitlePx).
 */
public class StatuBarUtils {

    /**
     * The status bar height in dp (CSS px), set by getScreenSize.
     */
    public static String dimens = "0";

    /**
     * Colours the status bar in the app's green. Safe before the content view is set.
     */
    public static void setStatusBar(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(window.getContext(), R.color.color_00da88));
    }

    /**
     * Measures the status bar of this screen into dimens.
     */
    public static void getScreenSize(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        int px = id > 0 ? resources.getDimensionPixelSize(id) : 0;
        dimens = String.valueOf(Math.round(px / resources.getDisplayMetrics().density));
    }
}
