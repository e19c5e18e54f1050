// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served by any registry):
// the common part of LineChart and BarChart. It lays out the axes, grid, legend and description
// around the data, draws the no-data text when there is nothing to show, runs the X/Y
// animations, and selects the entry nearest to a tap, for which it shows the marker.
// The whole data range is always on screen: there is no drag or zoom. The right axis, when
// enabled, repeats the left axis's labels.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.Locale;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T data;
    private Description description = new Description();
    private String noDataText = "No chart data available.";
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private IMarker marker;
    private boolean touchEnabled = true;
    private boolean drawGridBackground;
    private boolean drawBorders;
    private int maxVisibleValueCount = 100;

    protected Highlight highlight;
    protected Entry highlightEntry;
    protected float phaseX = 1f;
    protected float phaseY = 1f;

    /** The data area, inside the axis labels, legend and padding. */
    protected final RectF content = new RectF();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float pad = Utils.convertDpToPixel(6f);
    private float downX;
    private float downY;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        this.data = data;
        this.highlight = null;
        this.highlightEntry = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data: the no-data text shows until new data is set. */
    public void clear() {
        setData(null);
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    /** null shows no description. */
    public void setDescription(Description description) {
        this.description = description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(IMarker marker) {
        this.marker = marker;
    }

    /** Taps select entries only while touch is enabled. */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /** Without zoom or scrolling (see the top) these four have nothing to switch. */
    public void setDragEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    /** Values are written beside the entries only while the chart holds fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    public void animateX(int durationMillis) {
        animate(durationMillis, true, false);
    }

    public void animateY(int durationMillis) {
        animate(durationMillis, false, true);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animate(durationMillisX, true, false);
        animate(durationMillisY, false, true);
    }

    private void animate(int durationMillis, boolean x, boolean y) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            float phase = (float) a.getAnimatedValue();
            if (x) phaseX = phase;
            if (y) phaseY = phase;
            invalidate();
        });
        animator.start();
    }

    /** How far the x range reaches past the first and last entries (bars need half their width). */
    protected abstract float getXPadding();

    protected abstract void drawData(Canvas canvas);

    protected abstract void drawHighlight(Canvas canvas, Entry e);

    /** Whether the nearest entry to a tap is found by x alone (bars) or by distance (points). */
    protected abstract boolean highlightByXOnly();

    protected float toPixelX(float x) {
        return content.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * content.width();
    }

    protected float toPixelY(float y) {
        return content.bottom - (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * content.height();
    }

    /** The number of entries of a set drawn at the current X animation phase. */
    protected int visibleCount(IDataSet<? extends Entry> set) {
        return (int) Math.ceil(set.getEntryCount() * phaseX);
    }

    protected boolean drawValuesOf(IDataSet<? extends Entry> set) {
        return set.isDrawValuesEnabled() && data.getEntryCount() < maxVisibleValueCount;
    }

    protected void drawValue(Canvas canvas, IDataSet<? extends Entry> set, float value, float x, float yAbove) {
        textPaint.setTextSize(set.getValueTextSize());
        // Value text is always dark grey, where the library uses the set's value text colour,
        // which is black unless set.
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Whole values lose their decimals and other values get one. The library formats every
        // value of a chart with the same number of decimals, derived from the size of its values.
        String text = value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
        canvas.drawText(text, x, yAbove - pad / 2, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setTextSize(Utils.convertDpToPixel(12f));
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        xAxis.calculate(data.getXMin() - getXPadding(), data.getXMax() + getXPadding());
        axisLeft.calculate(data.getYMin(), data.getYMax());
        float[] xLabels = xAxis.computeLabelPositions();
        float[] yLabels = axisLeft.computeLabelPositions();
        layoutContent(yLabels);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawGridAndLabels(canvas, xLabels, yLabels);
        int saved = canvas.save();
        canvas.clipRect(content.left, 0, content.right, getHeight());
        drawData(canvas);
        canvas.restoreToCount(saved);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
        drawLegendAndDescription(canvas);
        if (highlightEntry != null) {
            drawHighlight(canvas, highlightEntry);
            if (marker != null) {
                marker.draw(canvas, toPixelX(highlightEntry.getX()), toPixelY(highlightEntry.getY() * phaseY));
            }
        }
    }

    private void layoutContent(float[] yLabels) {
        textPaint.setTextSize(axisLeft.getTextSize());
        float labelWidth = 0;
        for (float y : yLabels) labelWidth = Math.max(labelWidth, textPaint.measureText(axisLeft.getFormattedLabel(y)));
        float lineHeight = textPaint.getFontSpacing();
        float left = pad + (axisLeft.isEnabled() ? labelWidth + pad : 0);
        float right = pad + (axisRight.isEnabled() ? labelWidth + pad : 0);
        float top = pad + lineHeight / 2;
        float bottom = pad + lineHeight / 2;
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom += lineHeight;
            else top += lineHeight;
        }
        if (legendShown()) bottom += lineHeight + pad;
        content.set(left, top, getWidth() - right, getHeight() - bottom);
    }

    private void drawGridAndLabels(Canvas canvas, float[] xLabels, float[] yLabels) {
        paint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextSize(xAxis.getTextSize());
        float lineHeight = textPaint.getFontSpacing();
        if (xAxis.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float labelY = bottom ? content.bottom + lineHeight : content.top - pad / 2;
            for (float x : xLabels) {
                float px = toPixelX(x);
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(xAxis.getGridColor());
                    paint.setStrokeWidth(xAxis.getGridLineWidth());
                    canvas.drawLine(px, content.top, px, content.bottom, paint);
                }
                canvas.drawText(xAxis.getFormattedLabel(x), px, labelY, textPaint);
            }
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(1f);
            float axisY = bottom ? content.bottom : content.top;
            canvas.drawLine(content.left, axisY, content.right, axisY, paint);
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) continue;
            boolean left = axis == axisLeft;
            textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            for (float y : yLabels) {
                float py = toPixelY(y);
                if (axis.isDrawGridLinesEnabled()) {
                    paint.setColor(axis.getGridColor());
                    paint.setStrokeWidth(axis.getGridLineWidth());
                    canvas.drawLine(content.left, py, content.right, py, paint);
                }
                // Both axes print through the left axis's formatter, where the library formats
                // each axis with its own.
                canvas.drawText(axisLeft.getFormattedLabel(y), left ? content.left - pad : content.right + pad, py + lineHeight / 3, textPaint);
            }
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(1f);
            float axisX = left ? content.left : content.right;
            canvas.drawLine(axisX, content.top, axisX, content.bottom, paint);
        }
    }

    private boolean legendShown() {
        if (!legend.isEnabled()) return false;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            String label = data.getDataSetByIndex(i).getLabel();
            if (label != null && !label.isEmpty()) return true;
        }
        return false;
    }

    private void drawLegendAndDescription(Canvas canvas) {
        textPaint.setTextSize(legend.getTextSize());
        textPaint.setColor(legend.getTextColor());
        float baseline = getHeight() - pad;
        if (legendShown()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            float x = content.left;
            float middle = baseline - textPaint.getTextSize() / 3;
            for (int i = 0; i < data.getDataSetCount(); i++) {
                IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
                if (set.getLabel() == null || set.getLabel().isEmpty()) continue;
                float size = set.getFormSize();
                paint.setColor(set.getColor());
                // Line sets get a line in the legend and other sets a square, where the library
                // draws a square for every set unless a legend form is chosen.
                if (set instanceof ILineDataSet) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(((ILineDataSet) set).getFormLineWidth());
                    canvas.drawLine(x, middle, x + size, middle, paint);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x, middle - size / 2, x + size, middle + size / 2, paint);
                }
                x += size + pad / 2;
                canvas.drawText(set.getLabel(), x, baseline, textPaint);
                x += textPaint.measureText(set.getLabel()) + pad * 2;
            }
        }
        if (description != null && description.isEnabled() && description.getText() != null) {
            textPaint.setTextSize(description.getTextSize());
            textPaint.setColor(description.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - pad, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        // A tap is the only gesture handled, so dragging along the chart does not move the
        // selection as the library's per-drag highlighting does.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                highlightNearest(event.getX(), event.getY());
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Selects the entry nearest to the tap, or clears the selection when it is tapped again. */
    private void highlightNearest(float touchX, float touchY) {
        // The nearest entry wins however far the tap is. The library first narrows to the entries
        // at the x value nearest the tap, then takes the one closest in pixels, and selects
        // nothing past its maximum highlight distance.
        Entry best = null;
        int bestSet = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                double dx = toPixelX(e.getX()) - touchX;
                double dy = highlightByXOnly() ? 0 : toPixelY(e.getY()) - touchY;
                double distance = Math.hypot(dx, dy);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = e;
                    bestSet = i;
                }
            }
        }
        if (best == null || best == highlightEntry) {
            highlight = null;
            highlightEntry = null;
        } else {
            highlight = new Highlight(best.getX(), best.getY(), bestSet);
            highlightEntry = best;
            if (marker != null) {
                marker.refreshContent(best, highlight);
            }
        }
        invalidate();
    }
}
