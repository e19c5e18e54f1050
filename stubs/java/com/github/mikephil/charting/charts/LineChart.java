// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served by any registry):
// a line chart. Each data set is drawn as a line through its points in the set's colour (a
// smooth cubic curve in CUBIC_BEZIER mode), with point circles, the area below filled when the
// set asks for it, and the values written above the points.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    private static final float CUBIC_INTENSITY = 0.2f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float getXPadding() {
        return 0;
    }

    @Override
    protected boolean highlightByXOnly() {
        return false;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            int n = visibleCount(set);
            if (n == 0) continue;
            float[] xs = new float[n];
            float[] ys = new float[n];
            for (int j = 0; j < n; j++) {
                Entry e = set.getEntryForIndex(j);
                xs[j] = toPixelX(e.getX());
                ys[j] = toPixelY(e.getY() * phaseY);
            }
            Path line = new Path();
            line.moveTo(xs[0], ys[0]);
            for (int j = 1; j < n; j++) {
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    int before = Math.max(j - 2, 0);
                    int after = Math.min(j + 1, n - 1);
                    line.cubicTo(xs[j - 1] + (xs[j] - xs[before]) * CUBIC_INTENSITY,
                            ys[j - 1] + (ys[j] - ys[before]) * CUBIC_INTENSITY,
                            xs[j] - (xs[after] - xs[j - 1]) * CUBIC_INTENSITY,
                            ys[j] - (ys[after] - ys[j - 1]) * CUBIC_INTENSITY,
                            xs[j], ys[j]);
                } else {
                    line.lineTo(xs[j], ys[j]);
                }
            }
            if (set.isDrawFilledEnabled()) {
                drawFill(canvas, set, line, xs[0], xs[n - 1]);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth());
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);

            // Circles are drawn right after each set's own line, so a later set's line covers an
            // earlier set's circles; MPAndroidChart draws all lines first and then all circles,
            // and lets a set turn its circles off.
            paint.setStyle(Paint.Style.FILL);
            float radius = set.getCircleRadius();
            for (int j = 0; j < n; j++) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(xs[j], ys[j], radius, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(xs[j], ys[j], radius / 2, paint);
                }
                if (drawValuesOf(set)) {
                    drawValue(canvas, set, set.getEntryForIndex(j).getY(), xs[j], ys[j] - radius);
                }
            }
        }
    }

    private void drawFill(Canvas canvas, ILineDataSet set, Path line, float firstX, float lastX) {
        Path area = new Path(line);
        area.lineTo(lastX, content.bottom);
        area.lineTo(firstX, content.bottom);
        area.close();
        Drawable drawable = set.getFillDrawable();
        if (drawable != null) {
            int saved = canvas.save();
            canvas.clipPath(area);
            drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
            drawable.draw(canvas);
            canvas.restoreToCount(saved);
        } else {
            paint.setStyle(Paint.Style.FILL);
            // The area takes the set's line colour here, whereas MPAndroidChart's default fill
            // colour stays a fixed light blue unless a fill colour is set, so after setColor the
            // two differ.
            paint.setColor(set.getColor());
            paint.setAlpha(85);
            canvas.drawPath(area, paint);
            paint.setAlpha(255);
        }
    }

    /** A vertical line through the selected point. */
    @Override
    protected void drawHighlight(Canvas canvas, Entry e) {
        // This stub draws only a 1-pixel grey vertical line; MPAndroidChart by default also draws
        // a horizontal line through the point, both in the set's highlight colour.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.GRAY);
        float x = toPixelX(e.getX());
        canvas.drawLine(x, content.top, x, content.bottom, paint);
    }
}
