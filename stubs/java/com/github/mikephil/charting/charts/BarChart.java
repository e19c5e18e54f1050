// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served by any registry):
// a bar chart. Each entry is a bar centred on its x, the data's bar width wide, from 0 to its
// value, in its set's colour, with the value written above it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float getXPadding() {
        return data.getBarWidth() / 2;
    }

    @Override
    protected boolean highlightByXOnly() {
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            // Each set gets one colour and each entry one plain bar, where the library colours a
            // set's entries by index and stacks stacked entries.
            paint.setColor(set.getColor());
            for (int j = 0; j < visibleCount(set); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float top = barTop(e);
                canvas.drawRect(toPixelX(e.getX() - getXPadding()), top, toPixelX(e.getX() + getXPadding()), barBottom(e), paint);
                if (drawValuesOf(set)) {
                    drawValue(canvas, set, e.getY(), toPixelX(e.getX()), top);
                }
            }
        }
    }

    private float barTop(Entry e) {
        return Math.max(content.top, toPixelY(Math.max(e.getY() * phaseY, 0)));
    }

    private float barBottom(Entry e) {
        return Math.min(content.bottom, toPixelY(Math.min(e.getY() * phaseY, 0)));
    }

    /** The selected bar darkened. */
    @Override
    protected void drawHighlight(Canvas canvas, Entry e) {
        paint.setStyle(Paint.Style.FILL);
        // The highlight is always black at alpha 120, the library's default, and a set's own
        // highlight colour is ignored.
        paint.setColor(Color.argb(120, 0, 0, 0));
        canvas.drawRect(toPixelX(e.getX() - getXPadding()), barTop(e), toPixelX(e.getX() + getXPadding()), barBottom(e), paint);
    }
}
