/*
 * Draws an overlay for one ECG strip: the lead name near its top left and, when asked, a
 * rectangular calibration pulse. update is the only way to set what it shows; it stores the lead,
 * grid width, scale and pulse flag, resets the horizontal offset and requests a redraw.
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

public class Cardiograph341ViewStaticBG extends View {

    private Paint paint = new Paint();

    protected int textColor = Color.parseColor("#D3D3D3");
    private int lineColor = Color.parseColor("#D3D3D3");
    // 基准网格宽度
    protected float gridWidth = 10;

    private boolean showBaseline;
    String[] leadNames = {"I", "II", "III", "aVR", "aVL", "aVF",
            "V1", "V2", "V3", "V4", "V5", "V6"};
    /**
     * -1 or any value above 11 hides the name, because onDraw checks the range before indexing
     * leadNames.
     */
    int leadIndex = -1;
    private float offsetX;
    private float scale;
    private float secondSpan = 25;

    //---------------------------------

    public Cardiograph341ViewStaticBG(Context context) {
        super(context);
    }

    public Cardiograph341ViewStaticBG(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gives this view a fresh paint, which onDraw relies on.
        paint = new Paint();
    }

    public Cardiograph341ViewStaticBG(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        getMeasuredWidth();
    }

    public Cardiograph341ViewStaticBG(Context context, AttributeSet attrs,
                                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void resetOffset() {

        offsetX = 0;
    }

    /**
     * The pulse starts one grid in and runs flat for two grids. It rises 10 grids times scale,
     * holds for two grids, drops back and runs flat for two more. At grid 10 and scale 1 it is 100
     * px tall and 20 px wide.
     */
    private void drawWave(float offsetX, float baseline, float scale, Canvas canvas) {
        Path path = new Path();
        path.moveTo(gridWidth + offsetX, baseline);
        path.lineTo(3 * gridWidth + offsetX, baseline);
        path.lineTo(3 * gridWidth + offsetX, baseline - 10 * gridWidth * scale);
        path.lineTo(5 * gridWidth + offsetX, baseline - 10 * gridWidth * scale);
        path.lineTo(5 * gridWidth + offsetX, baseline);
        path.lineTo(7 * gridWidth + offsetX, baseline);
        canvas.drawPath(path, paint);
    }

    private void drawLeadName(Canvas canvas) {
        paint.setColor(textColor);

        // The text starts 1.5 grids from the left with its baseline 4.5 grids down, using the
        // 3.5-grid text size set in onDraw.
        canvas.drawText(leadNames[leadIndex], offsetX + 1.5f * gridWidth, 4.5f * gridWidth, paint);
    }

    /**
     * The STROKE style stays on the shared paint, so lead names drawn in later frames use it too.
     */
    private void drawBaseline(Canvas canvas) {
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);

        // 偏移后的基准线
        drawWave(offsetX, (float) (getMeasuredHeight() / 4.0 * 3), scale, canvas);
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
    }

    /**
     * The strip view calls this with showBaseline false for a lead's own overlay and true for the
     * selected one. Resetting the offset keeps the name and pulse at the left edge.
     */
    public void update(float scale, int leadIndex, boolean showBaseline, float secondSpan, float smallGridWidth) {
        this.gridWidth = smallGridWidth;
        this.leadIndex = leadIndex;
        this.showBaseline = showBaseline;

        this.scale = scale;
        this.secondSpan = secondSpan;
        resetOffset();

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        paint.setTextSize(3.5f * gridWidth);
        if ((leadIndex < 12) && (leadIndex >= 0)) {
            drawLeadName(canvas);
        }
        if (showBaseline) {
            drawBaseline(canvas);
        }
        Log.i("lyj", "-----  --sWidth:" + gridWidth);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

}
