// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served by any registry):
// an axis: its bounds, where its labels go and how they read, its grid lines.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.util.Locale;

public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private int gridColor = Color.LTGRAY;
    private float gridLineWidth = Utils.convertDpToPixel(1f);
    private float granularity = 1f;
    private int labelCount = 6;
    private boolean forceLabels;
    protected boolean customAxisMin;
    private IAxisValueFormatter valueFormatter;

    /** The bounds in use, set by calculate when the chart lays out its data. */
    protected float axisMinimum;
    protected float axisMaximum;
    private int decimals;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    /** @param width in dp */
    public void setGridLineWidth(float width) {
        this.gridLineWidth = Utils.convertDpToPixel(width);
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /** @param force exactly count labels spread evenly, instead of at most about count at round steps */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(2, Math.min(25, count));
        this.forceLabels = force;
    }

    /** Fixes the lower bound instead of taking it from the data. */
    public void setAxisMinimum(float min) {
        this.customAxisMin = true;
        this.axisMinimum = min;
    }

    /** The older name of setAxisMinimum. */
    public void setAxisMinValue(float min) {
        setAxisMinimum(min);
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** Sets the bounds from the data's, keeping a fixed minimum; an empty range widens by one. */
    public void calculate(float dataMin, float dataMax) {
        float min = customAxisMin ? axisMinimum : dataMin;
        float max = dataMax;
        if (max - min <= 0) {
            max = min + 1;
            if (!customAxisMin) {
                min -= 1;
            }
        }
        axisMinimum = min;
        axisMaximum = max;
    }

    /** The positions that get a label and a grid line. */
    public float[] computeLabelPositions() {
        float range = axisMaximum - axisMinimum;
        if (forceLabels) {
            float[] out = new float[labelCount];
            for (int i = 0; i < labelCount; i++) out[i] = axisMinimum + range * i / (labelCount - 1);
            setDecimals(range / (labelCount - 1));
            return out;
        }
        double interval = Math.max(niceStep(range / labelCount), granularity);
        double first = Math.ceil(axisMinimum / interval - 1e-6) * interval;
        double last = Math.floor(axisMaximum / interval + 1e-6) * interval;
        int n = first > last ? 0 : (int) Math.round((last - first) / interval) + 1;
        float[] out = new float[n];
        for (int i = 0; i < n; i++) out[i] = (float) (first + i * interval);
        setDecimals(interval);
        return out;
    }

    private static double niceStep(double raw) {
        if (raw <= 0) return 1;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double m = raw / magnitude;
        return (m > 5 ? 10 : m > 2 ? 5 : m > 1 ? 2 : 1) * magnitude;
    }

    private void setDecimals(double interval) {
        decimals = interval >= 1 || interval <= 0 ? 0 : (int) Math.ceil(-Math.log10(interval));
    }

    /** The label for a position: the caller's formatter's, or the number itself. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
