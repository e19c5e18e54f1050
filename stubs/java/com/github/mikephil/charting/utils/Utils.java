// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served by any registry):
// unit conversion for sizes given in dp.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
