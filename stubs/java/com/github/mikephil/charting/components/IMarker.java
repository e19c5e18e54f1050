// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served by any registry):
// what a chart shows beside the entry a tap selected.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {

    /** Called once for each newly selected entry, before it is drawn. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker for the entry at (posX, posY) in the chart's pixels. */
    void draw(Canvas canvas, float posX, float posY);
}
