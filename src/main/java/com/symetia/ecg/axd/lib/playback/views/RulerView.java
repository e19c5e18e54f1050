/*
 * Draws the fixed overlay that goes with the wave: the lead name, a calibration pulse 10 grid
 * cells tall and a speed label, over a transparent background. setData takes a lead index, a grid
 * cell size and the data, plus the range when one is supplied. It then picks a vertical scale with
 * the same rule EnlargeView uses and places the pulse baseline so the pulse sits centred in the
 * view. EnlargeView calls setData again after each zoom with the new cell size, so the pulse
 * height follows the zoom.
 */
package com.symetia.ecg.axd.lib.playback.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class RulerView extends View {

    /**
     * Y of the bottom of the calibration pulse.
     */
    float baselineY;
    protected int textColor = Color.parseColor("#D3D3D3");
    private int lineColor = Color.parseColor("#D3D3D3");

    private Paint paint = new Paint();
    private float topOffset;
    private float offsetX;
    private float centerY;
    private float startX;
    /**
     * Pixel size of one grid cell; the pulse is 10 of these tall, times the scale.
     */
    protected float unitSize = 30f;

    private float scale;
    private float[] scaleOptions = { 2f, 1f, 0.5f };
    private float maxValue;
    private float minValue;

    String[] leadNames = {"I", "II","III","aVR","aVL","aVF", "V1", "V2", "V3", "V4", "V5", "V6"};
    int leadIndex = -1;

    private float gain = 1f / 32;

    public RulerView(Context context) {
        super(context);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        int screenWidth = getMeasuredWidth();
        int screenHeight  =getMeasuredHeight();

    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void updateOffsets() {
        // With height 600, unitSize 30 and scale 1, the pulse is 300 px tall, the gap is 150 px
        // and the baseline sits at y 450.
        topOffset = (getMeasuredHeight() - 10 * unitSize * scale) / 2;//设置基准线
        baselineY = getMeasuredHeight() - topOffset;
    }

    private void resetOffsets() {
        offsetX = 0;
        centerY = getMeasuredHeight() / 2f;
        startX = offsetX;
    }

    private void drawCalibrationWave(float offsetX, float baseY, float scale, Canvas canvas) {
        // 绘制校正波
        Path path = new Path();
        // The pulse is 20 px flat, a rise of 10 cells, 20 px across the top, a fall, then 20 px
        // flat; the horizontal offsets are fixed pixels and do not change with unitSize.
        path.moveTo(offsetX + 30, baseY);
        path.lineTo(offsetX + 50, baseY);
        path.lineTo(offsetX + 50, baseY - 10 * unitSize * scale);
        Log.i("lyj", "------------height:" + 10 * unitSize * scale);
        path.lineTo(offsetX + 70, baseY - 10 * unitSize * scale);
        path.lineTo(offsetX + 70, baseY);
        path.lineTo(offsetX + 90, baseY);
        canvas.drawPath(path, paint);
    }

    private void drawCalibration(Canvas canvas) {
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        // 绘制校正波
        drawCalibrationWave(offsetX, baselineY, scale, canvas);
    }

    private void drawSpeedLabel(Canvas canvas) {
        // 绘制速度
        paint.setTextSize(35);
        paint.setColor(textColor);
        // Anchored 200 px from the right edge and 60 px above the bottom.
        canvas.drawText("25mm/s", getMeasuredWidth() - 200, getMeasuredHeight() - 60, paint);
    }

    private void drawLeadName(Canvas canvas) {
        // 绘制导联名称
        paint.setTextSize(35);
        paint.setColor(textColor);
        // leadIndex must index the 12 names; onDraw checks the range before calling.
        canvas.drawText(leadNames[leadIndex], 100, getMeasuredHeight()/2f, paint);
    }

    private void drawBackground(final Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
    }

    private void getTargetScale() {
        // Reset to 0 first, so 0.5 is used whenever no option fits the height.
        this.scale = 0;
        for (int i = 0; i < scaleOptions.length; i++) {
            if (scaleOptions[i] * (maxValue - minValue) * gain * unitSize <= (getMeasuredHeight())) {
                this.scale = scaleOptions[i];
                break;
            }
        }
        if (scale <= 0) {
            this.scale = 0.5f;
        }
    }

    public void setData(int leadIdx, float size, short[] data, float[] minmax) {
        leadIndex = leadIdx;
        // A size of 0 falls back to the default 30 px cell.
        unitSize = (size == 0) ? 30f : size;
        // Without a supplied range the data is scanned, and it must then be non-empty; EnlargeView
        // always passes its own max and min, so no scan is done.
        if (minmax == null) {
            maxValue = data[0];
            minValue = data[0];
            for (int i=0; i<data.length; i++) {
                if (data[i] > maxValue) {
                    maxValue = data[i];
                }
                if (data[i] < minValue) {
                    minValue = data[i];
                }
            }
        } else {
            maxValue = minmax[0];
            minValue = minmax[1];
        }
        getTargetScale();
        updateOffsets();//设置上下距离
        resetOffsets();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);

        // Before setData, leadIndex is -1, so only the pulse and speed label are drawn.
        if (leadIndex < 12 && leadIndex >= 0) drawLeadName(canvas);
        drawCalibration(canvas);
        drawSpeedLabel(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }
}
