/*
 * Draws one ECG lead as a scrollable, zoomable waveform over a grid. setData takes the samples,
 * finds their max and min, picks a vertical scale, and sets the view's width to the whole
 * recording so the enclosing HScrollView can scroll it. It then converts the samples into line
 * segments in `lines` and invalidates. onDraw paints the background, the grid with seconds labels,
 * the wave and translucent marker bands. A two-pointer gesture changes gridWidth within the
 * maxScale/minScale bounds, rebuilds the same state in the same order, asks the RulerView to
 * redraw through the handler, and restores the proportional scroll position; setData must run
 * first because it sets leadData, rulerView and scrollView.
 */
package com.symetia.ecg.axd.lib.playback.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class EnlargeView extends View {
    private Paint paint;
    protected int lineColor;
    protected int bigGridColor;
    protected int smallGridColor;
    private int textColor;

    private float width;
    float height;
    protected int backgroundColor;//背景颜色
    /**
     * Current small-cell size in pixels; zooming changes it, and pointStep, the vertical mapping,
     * the view width and the grid all derive from it.
     */
    protected float gridWidth;
    private float baseGridWidth;//基本格宽宽度

    //设置大格宽度，这个值为正常值，在正常值的基础上进行缩放
    protected float bigGridWidth;

    // 放大缩小时使用
    private float scale;
    // 最大缩放比例
    private float maxScale;
    // 最小缩放比例
    private float minScale;

    private float lastScale;

    /**
     * Vertical padding in pixels that getExtraSpace computes so the scaled min–max range sits
     * centred in the view height.
     */
    private float extraSpace;

    // 导联最大最小值
    private float maxValue;
    /**
     * Raw AD extremes found by scanning the samples in setData; they drive scale choice, padding
     * and baseline, and are passed on to rulerView.
     */
    private float minValue;

    // 存放绘制线条的所有的点坐标，其中每一个点以(startX, startY, stopX, stopY)的形式存放。
    private float[] lines;
    // lines 中当前有效的浮点数个数
    private int lineCount;
    // 基准点的纵坐标
    private float baseY;

    /**
     * X in pixels of the next point while fillLines walks the samples; fillLines resets it to 0.
     */
    private float currentX;

    // 存放每次增加的绘制点（多少个点）
    public float[] amplitudes;
    /**
     * Candidate vertical scales, tried largest first by getTargetScale.
     */
    private float[] scaleOptions = { 2f, 1f, 0.5f };

    // 相关的属性
    private short[] leadData;
    // 16位AD数据转换为实际数据需要的乘积因子，1 / 32
    private float gain = 1f / 32;
    /**
     * Forwarded to RulerView, where it selects the lead name; -1 until setData runs.
     */
    int leadIndex = -1;

    private int paperSpeed = 8;
    /**
     * Samples per second; with 25 small cells per second it sets the horizontal distance between
     * samples.
     */
    private float sampleRate = 500f;
    /**
     * Capacity of `lines` in floats; fillLines writes 4 floats per segment, 4*(n-1) for n samples,
     * so it holds at most 32,501 samples.
     */
    private int bufferSize = 130000;
    /**
     * Created without an explicit looper, so it runs on the constructing thread's looper; after a
     * zoom it passes the new gridWidth and the cached max/min to the ruler, so the ruler does not
     * rescan the data.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            rulerView.setData(leadIndex, gridWidth, leadData, new float[]{maxValue, minValue});
        }
    };
    /**
     * Block indices; drawMarkers maps each one to a band 16 samples wide.
     */
    private List<Integer> markers;
    private float startX;
    /**
     * Pixel distance between consecutive samples, kept in step with gridWidth by updatePointStep.
     */
    private float pointStep;
    private View parentView;
    private RulerView rulerView;
    /**
     * Found under the parent in setData; its last scroll offset lets the pinch handler keep the
     * same part of the wave in view.
     */
    private HScrollView scrollView;

    /**
     * Each constructor sets the same colours and a default grid of 30 px, with big cells five
     * small cells wide; the `lines` buffer is allocated once here and reused by every setData and
     * zoom.
     */
    public EnlargeView(Context context) {
        super(context);
        paint = new Paint();
        int leadNameColor = Color.parseColor("#D3D3D3");
        lineColor = Color.parseColor("#76f112");
        bigGridColor = Color.parseColor("#1b4200");
        smallGridColor = Color.parseColor("#092100");
        int circleColor = Color.parseColor("#5b4200");
        textColor = Color.parseColor("#D3D3D3");

        backgroundColor = Color.BLACK;
        gridWidth = 30f;// default value;
        baseGridWidth = gridWidth;
        bigGridWidth = gridWidth * 5f;// 实际大格宽度，以及大格宽度的单位- dpi;

        amplitudes = new float[1];
        String[] leadNames = {"I", "II","III","avr","avl","avf", "v1", "v2", "v3", "v4", "v5", "v6"};
        lines = new float[bufferSize];
        pointStep = gridWidth / 10;
        markers = new ArrayList<>();
    }

    public EnlargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int leadNameColor = Color.parseColor("#D3D3D3");
        lineColor = Color.parseColor("#76f112");
        bigGridColor = Color.parseColor("#1b4200");
        smallGridColor = Color.parseColor("#092100");
        int circleColor = Color.parseColor("#5b4200");
        textColor = Color.parseColor("#D3D3D3");

        backgroundColor = Color.BLACK;
        gridWidth = 30f;// default value;
        baseGridWidth = gridWidth;
        bigGridWidth = gridWidth * 5f;// 实际大格宽度，以及大格宽度的单位- dpi;

        amplitudes = new float[1];
        String[] leadNames = {"I", "II","III","avr","avl","avf", "v1", "v2", "v3", "v4", "v5", "v6"};
        lines = new float[bufferSize];
        pointStep = gridWidth / 10;
        markers = new ArrayList<>();

        paint = new Paint();

        // Measurement has not run yet during construction, so these read 0 until onSizeChanged
        // stores the real size.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        Log.i("lyj", "------------measure" + width + ", height:" + height);
    }

    public EnlargeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        int leadNameColor = Color.parseColor("#D3D3D3");
        lineColor = Color.parseColor("#76f112");
        bigGridColor = Color.parseColor("#1b4200");
        smallGridColor = Color.parseColor("#092100");
        int circleColor = Color.parseColor("#5b4200");
        textColor = Color.parseColor("#D3D3D3");

        backgroundColor = Color.BLACK;
        gridWidth = 30f;// default value;
        baseGridWidth = gridWidth;
        bigGridWidth = gridWidth * 5f;// 实际大格宽度，以及大格宽度的单位- dpi;

        amplitudes = new float[1];
        String[] leadNames = {"I", "II","III","avr","avl","avf", "v1", "v2", "v3", "v4", "v5", "v6"};
        lines = new float[bufferSize];
        pointStep = gridWidth / 10;
        markers = new ArrayList<>();
    }

    public EnlargeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint = new Paint();
        int leadNameColor = Color.parseColor("#D3D3D3");
        lineColor = Color.parseColor("#76f112");
        bigGridColor = Color.parseColor("#1b4200");
        smallGridColor = Color.parseColor("#092100");
        int circleColor = Color.parseColor("#5b4200");
        textColor = Color.parseColor("#D3D3D3");

        backgroundColor = Color.BLACK;
        gridWidth = 30f;// default value;
        baseGridWidth = gridWidth;
        bigGridWidth = gridWidth * 5f;// 实际大格宽度，以及大格宽度的单位- dpi;

        amplitudes = new float[1];
        String[] leadNames = {"I", "II","III","avr","avl","avf", "v1", "v2", "v3", "v4", "v5", "v6"};
        lines = new float[bufferSize];
        pointStep = gridWidth / 10;
        markers = new ArrayList<>();
    }

    /**
     * 更新一个采样之间的距离
     */
    private void updatePointStep() {
        // One second spans 25 small cells, so with gridWidth 30 and a 500 Hz rate each sample
        // advances 25*30/500 = 1.5 px.
        pointStep = 25 * gridWidth / sampleRate;
    }

    private void drawMarkers(Canvas canvas) {
        paint.setColor(Color.parseColor("#88ff0000"));
        for (int i = 0; i < markers.size(); i++) {
            // Each marker covers 16 samples and its band spans 15 steps; marker 2 at a 1.5 px step
            // gives x from 48 to 70.5, over the full view height.
            float startX = markers.get(i) * 16 * pointStep;
            float endX = startX + 15 * pointStep;
            canvas.drawRect(startX, 0, endX, getMeasuredHeight(), paint);
        }
    }

    private void fillLinePoints(float[] lines, float scale, float currentX, float baseY, float lastX) {
        float pointStep = gridWidth * 25 * paperSpeed / sampleRate;
        for (int i = 0, j = 0; i < amplitudes.length - 1; i++) {
            lines[j++] = lastX;
            lines[j++] = baseY - amplitudes[i]  * gain * gridWidth * scale;

            lastX += pointStep;

            lines[j++] = lastX;
            lines[j++] = baseY - amplitudes[i+1]  * gain * gridWidth * scale;
        }
    }

    /**
     * 将原始数据转换为绘制的直线
     */
    private void fillLines(short[] data) {
        // Builds the point pairs that Canvas.drawLines expects. The first and last samples each
        // write one point, and every interior sample writes its point twice: as the end of the
        // previous segment and as the start of the next. For samples a, b, c this gives
        // (0,ya,s,yb) and (s,yb,2s,yc) with k = 8. Larger sample values map to smaller y, so they
        // plot higher up.
        currentX = 0;
        int k = 0;
        for (int i = 0; i < data.length; i++) {
            if (i == 0) {
                lines[k++] = currentX;
                lines[k++] = baseY - data[i] * gain * gridWidth * scale;
            } else if (i != data.length - 1){
                lines[k++] = currentX;
                lines[k++] = baseY - data[i] * gain * gridWidth * scale;

                lines[k++] = currentX;
                lines[k++] = baseY - data[i] * gain * gridWidth * scale;
            } else {
                lines[k++] = currentX;
                lines[k++] = baseY - data[i] * gain * gridWidth * scale;
            }
            currentX += pointStep;
        }
        // drawLines consumes 4 floats per line, so the count is cut to a multiple of 4; a single
        // sample gives k = 2, lineCount 0, and nothing is drawn.
        lineCount = k - k % 4;
    }

    /**
     * 重置导联基准点
     */
    private void resetBaseline() {
        startX = 0;
        // Puts the baseline where maxValue lands exactly extraSpace pixels below the top, so the
        // wave fills extraSpace to extraSpace plus the scaled range.
        baseY = extraSpace + maxValue * gain * gridWidth * scale;
        currentX = startX;
    }

    private void drawWave(final Canvas canvas) {
        paint.setColor(lineColor);
        paint.setStrokeWidth(2f);
        // Draws lineCount / 4 segments from the start of the shared buffer; floats past lineCount
        // left over from an earlier, longer fill are ignored.
        canvas.drawLines(lines, 0, lineCount, paint);
    }

    private void drawBackground(final Canvas canvas) {
        canvas.drawColor(backgroundColor);
    }

    /**
     * Draw the grid to view.
     *
     * @param canvas The canvas to draw on
     */
    private void drawGrid(final Canvas canvas) {
        paint.setColor(smallGridColor);
        paint.setStrokeWidth(2.0f);

        // Vertical lines every gridWidth from x = 0 through the last whole cell that fits the
        // measured width.
        int count = (int) Math.floor(getMeasuredWidth() / gridWidth);
        for (int i = 0; i <= count; ++i) {
            canvas.drawLine(i * gridWidth, 0, i * gridWidth, getMeasuredHeight(), paint);
        }

        count = (int) Math.floor(getMeasuredHeight() / gridWidth);
        for (int i = 0; i <= count; ++i) {
            canvas.drawLine(0, i * gridWidth, getMeasuredWidth(), i * gridWidth, paint);
        }

        // Recomputed on each draw so the big cells follow the current zoom.
        bigGridWidth = gridWidth * 5;
        paint.setColor(bigGridColor);
        paint.setStrokeWidth(2.0f);

        count = (int) Math.floor(getMeasuredWidth() / bigGridWidth);
        for (int i = 0; i <= count; ++i) {
            canvas.drawLine(i * bigGridWidth, 0, i * bigGridWidth, getMeasuredHeight(), paint);
        }

        count = (int) Math.floor(getMeasuredHeight() / bigGridWidth);
        for (int i = 0; i <= count; ++i) {
            canvas.drawLine(0, i * bigGridWidth, getMeasuredWidth(), i * bigGridWidth, paint);
        }

        paint.setColor(Color.parseColor("#1baa00"));
        // Text grows with zoom: 42 px at the base grid width, 84 px when the grid is doubled.
        paint.setTextSize(42 * gridWidth / baseGridWidth);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawLine(0, 0, getMeasuredWidth(), 0, paint);
        // One second is 25 small cells; at gridWidth 30 that is 750 px, so a 3000 px wide view
        // gets ticks and labels for seconds 0 through 4.
        float gridInSec = gridWidth * 25;
        int maxSec = (int)(getMeasuredWidth() / gridInSec);
        // A view narrower than one second gets no tick marks or labels.
        if (maxSec > 0) {
            for (int i = 0; i <= maxSec; i++) {
                paint.setColor(Color.WHITE);
                canvas.drawText(i + "秒", i * gridInSec + gridWidth / 2, 3 * gridWidth, paint);
                paint.setColor(Color.parseColor("#1baa00"));
                canvas.drawLine(i * gridInSec, 0, i * gridInSec, 2 * gridWidth, paint);
            }
        }
    }

    /**
     * 获取需要上下填充的边界，单位：像素
     */
    private float getExtraSpace() {
        // Centres the scaled range vertically: with height 600, a range of 320, gridWidth 30, gain
        // 1/32 and scale 1, the wave is 300 px tall and the padding is 150; the result turns
        // negative when the wave is taller than the view.
        extraSpace = (getMeasuredHeight() - scale * (maxValue - minValue) * gridWidth * gain) / 2;
        return extraSpace;
    }

    /**
     * 生成绘制需要的直线数组
     */
    private void getLinesArrayFromDataSource() {
        fillLinePoints(lines, scale, startX, baseY, currentX);
    }

    /**
     * 获取当前可以放大缩小最大必再比例和最小比例(不会出现数据越界)
     */
    private void getMaxEnlargeScaleAndMinNarrowScale() {
        // maxScale is the view height divided by whichever is taller at the current scale: the
        // 10-cell calibration pulse or the data range. With height 600, base 30, scale 1 and a
        // data height of 300 it is 2, so gridWidth may grow to 60; minScale stays fixed at 0.5.
        float calibrationHeight = 10 * baseGridWidth * scale;
        float maxMinDataHeight = baseGridWidth * ((maxValue - minValue) * gain * scale);
        maxScale = getMeasuredHeight() / (calibrationHeight > maxMinDataHeight ? calibrationHeight : maxMinDataHeight);
        Log.i("lyj", "max scale:" + maxScale
                + ", height:" + getMeasuredHeight()
                + ", calibrationHeight:" + calibrationHeight
                + ", maxMinDataHeight:" + maxMinDataHeight);
        minScale = 0.5f;
    }

    private void getTargetScale() {
        // Picks the largest option whose scaled range fits the measured height.
        for (int i = 0; i < scaleOptions.length; i++) {
            if (scaleOptions[i] * (maxValue - minValue) * gain * baseGridWidth <= (getMeasuredHeight())) {
                this.scale = scaleOptions[i];
                break;
            }
        }
        // If no option fits, scale keeps its earlier value; that value is 0 only before any scale
        // has been set, and then 0.5 is used.
        if (scale <= 0) {
            this.scale = 0.5f;
        }
    }

    /**
     * Order sets the layering: the background clears the view, the grid goes over it, the wave
     * over the grid, and the translucent markers on top.
     */
    private void drawView(Canvas canvas) {
        drawBackground(canvas);
        drawGrid(canvas);
        paint.setTextSize(24);
        drawWave(canvas);
        drawMarkers(canvas);
    }

    private void setViewWidth(int width) {
        this.width = width;
        // Needs the view to be attached with layout params; assigning them back makes the parent
        // lay the view out at the new width.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        Log.i("lyj", "--------lyj cal current width" + params.width);
        setLayoutParams(params);
    }

    /**
     * The parent must hold a RulerView and an HScrollView with the given ids, and data must be
     * non-empty because data[0] seeds the extremes. The scale must be chosen before getExtraSpace,
     * which uses it. resetBaseline needs extraSpace, and fillLines needs both baseY and pointStep,
     * so the order of the calls here matters.
     */
    public void setData(int leadIdx, View parent, int rulerViewId, int scrollViewId, short[] data, List<Integer> marks, float defaultGridWidth, float rate) {
        this.parentView = parent;
        this.rulerView = (RulerView) parent.findViewById(rulerViewId);
        this.scrollView = (HScrollView) parent.findViewById(scrollViewId);
        leadIndex = leadIdx;
        this.leadData = data;
        this.baseGridWidth = defaultGridWidth;
        this.gridWidth = baseGridWidth;
        this.sampleRate = rate;
        maxValue = data[0];
        minValue = data[0];
        for (int i=1; i<data.length; i++) {
            if (data[i] > maxValue) {
                maxValue = data[i];
            }
            if (data[i] < minValue) {
                minValue = data[i];
            }
        }
        getTargetScale();
        getExtraSpace();//设置上下距离
        getMaxEnlargeScaleAndMinNarrowScale();
        updatePointStep();
        // 设置当前view的宽度，以处理滚动
        int w = (int)Math.ceil((leadData.length-1) * 25 / sampleRate * gridWidth);
        setViewWidth(w);
        resetBaseline();
        fillLines(data);
        // Copies the marks into the view's own list, so later changes to the caller's list do not
        // show up here.
        markers.clear();
        markers.addAll(marks);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawView(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stores the laid-out size; the pinch handler divides the scroll offset by this width.
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Finger spacing in pixels, recorded when the second pointer goes down and again when the zoom
     * is applied.
     */
    double startDistance, endDistance;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        String ev = "";
        // Every action returns true, so this view keeps receiving the rest of the gesture.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ev = "-----lyj down,0";
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Straight-line distance between the first two pointers.
                startDistance = Math.sqrt(Math.pow(Math.abs(event.getX(0) - event.getX(1)), 2)
                                        + Math.pow(Math.abs(event.getY(0) - event.getY(1)), 2));
                ev = "-----lyj pointer_down:5, x1:" + event.getX(0) + ", y1:" + event.getY(0) + ", x2:" + event.getX(1) + ", y:" + event.getY(1)
                        + ", distance:" + startDistance;
                break;
            case MotionEvent.ACTION_MOVE:
                ev = "-----lyj move, 2";
                break;
            case MotionEvent.ACTION_POINTER_UP:
                ev = "----lyj pointer_up, 6";
                break;
            case MotionEvent.ACTION_UP:
                ev = "-----lyj up, 1";
                break;
            case MotionEvent.ACTION_CANCEL:
                ev = "-----lyj cancel";
                Log.i("lyj", ev);

                // The zoom is applied only when this cancel event still has exactly two pointers;
                // any other count returns without changing anything.
                int count = event.getPointerCount();
                if (count != 2) {
                    return true;
                }

                int[] r = scrollView.getXY();
                // The scroll position as a fraction of the current width, so the same part of the
                // wave can be brought back into view after the width changes.
                float currentX = (float)(r[0])/width;
                Log.i("lyj", "---------scale test, x:" + r[0] + ", mWidth:" + width + ", scale:" + currentX);
                endDistance = Math.sqrt(Math.pow(Math.abs(event.getX(0) - event.getX(1)), 2)
                        + Math.pow(Math.abs(event.getY(0) - event.getY(1)), 2));
                // The finger ratio is pushed a further factor of 1.2 in its own direction:
                // spreading from 200 to 300 px gives 1.5 * 1.2 = 1.8, so gridWidth goes from 30 to
                // 54 before clamping.
                double scale = endDistance / startDistance;
                if (scale > 1) {
                    scale = scale * 1.2;
                } else if (scale < 1) {
                    scale = scale / 1.2;
                }
                ev = "-----ly_j cancel:3, x1:" + event.getX(0) + ", y1:" + event.getY(0) + ", x2:" + event.getX(1) + ", y:" + event.getY(1)
                        + ", distance:" + endDistance + ", scale:" + scale + ", pointer count:" + event.getPointerCount();
                Log.i("lyj", ev);
                gridWidth = (float)(gridWidth * scale);
                if (gridWidth > baseGridWidth * maxScale) {
                    gridWidth = baseGridWidth * maxScale;
                }
                if (gridWidth < baseGridWidth *  minScale) {
                    gridWidth = baseGridWidth * minScale;
                }
                Log.i("lyj", "---------mSgridWidth:" + gridWidth);

                // Same rebuild as in setData except for scale selection; the vertical scale stays
                // as it was, and the zoom shows through gridWidth alone.
                getExtraSpace();
                updatePointStep();
                // 设置当前view的宽度，以处理滚动
                int w = (int)Math.ceil((leadData.length-1) * 25 / sampleRate * gridWidth);
                setViewWidth(w);
                resetBaseline();
                fillLines(leadData);
                // 重绘缩放比例
                handler.sendEmptyMessage(0);
                invalidate();
                lastScale = currentX;
                // width now holds the new w set by setViewWidth, so a fraction of 0.25 on a 13500
                // px wave scrolls to 3375.
                scrollView.scrollTo((int)(width * currentX), 0);
                ev = "---------scale test, mWidth:" + width + ", scale:" + currentX + ", current x:" + width * currentX;
                break;
            case 255:
                ev = "-----lyj mask, 255";
                break;
            default:
                ev += "---lyj other action, " + event.getActionMasked();
                break;
        }
        Log.i("lyj", ev);
        return true;
    }
}
