// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served by any registry):
// a vertical axis, on the left or right of the chart, with room left above and below the data.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float spaceTop = 10f;
    private static final float SPACE_BOTTOM = 10f;

    /** @param percent of the data range left free above the highest value */
    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = customAxisMin ? axisMinimum : dataMin;
        float range = Math.abs(dataMax - min);
        if (range == 0) {
            range = Math.max(1f, Math.abs(dataMax));
        }
        super.calculate(customAxisMin ? min : min - range * SPACE_BOTTOM / 100f, dataMax + range * spaceTop / 100f);
    }
}
