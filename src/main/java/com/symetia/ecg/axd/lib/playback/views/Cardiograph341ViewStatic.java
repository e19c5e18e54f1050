/*
 * Draws one static ECG lead strip: a black background, a small and large grid, a polyline built
 * from GuidePoint samples, and translucent red blocks over highlighted ranges. setLeadData is the
 * single entry point. It must run after the view is measured and attached, and it fixes the grid
 * width, vertical scale, layout width and zero line before turning guides into line segments,
 * because that conversion uses those values. A view given a lead index 0..11 labels itself through
 * its own background view, and on click it pushes its guides into a shared selected view through
 * Handler messages. A view given a higher index acts as that selected view and adds second marks.
 */
package com.symetia.ecg.axd.lib.playback.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.symetia.ecg.axd.lib.playback.others.SensitivityInfoCallBack;
import com.symetia.ecg.axd.lib.playback.userInterface.EnlargeActivity;

import heartrate.tools.GuidePoint;

import java.util.ArrayList;
import java.util.List;

/*
画一个静态的心电波形图
 */
public class Cardiograph341ViewStatic extends View {

    /**
     * Shared by every draw step; each step sets its own colour, but stroke width and text settings
     * carry over between steps.
     */
    private Paint paint;

    // 网格
    protected int majorGridColor = Color.parseColor("#1b4200");
    protected int minorGridColor = Color.parseColor("#092100");
    private int defaultDrawColor = Color.parseColor("#D3D3D3");
    // 参考线
    protected int guideColor = Color.parseColor("#76f112");
    // 背景
    protected int background = Color.BLACK;
    /**
     * Pixels per small grid square; setLeadData replaces this default, and every grid, trace and
     * time-mark distance is a multiple of it.
     */
    protected float smallGridWidth = 10;
    protected float largeGridWidth = 5 * smallGridWidth;

    //------------------------
    // 心电图数据
    //------------------------
    public float[] data = new float[1];
    // 绘制用的波形数据
    private float[] waveData;

    private float startX;
    // 数组内是否有数据
    private boolean isDataEnable;
    private int effectiveGuideCount;
    private float yzero;
    private float[] yline;
    private float offsetX;
    private float viewHeight;
    private float scale;
    private float extraSpace;

    /**
     * Converts a guide value into small grids at 1/32 grid per unit, so a value of 320 at grid
     * width 10 and scale 1 lies 100 px from the zero line.
     */
    private float n1mm = (float) 0.03125;

    // 锁定波形图调节范围
    private float[] scaleFactor = {2.0f, 1.0f, (float) 0.5, (float) 0.2};
    /**
     * Holds the setLeadData index when it falls outside 0..11; drawCoordinate checks it before
     * drawing time marks.
     */
    private int voltageValue = 0;

    private List<GuidePoint> fecgs;

    /**
     * Lead number 0..11 of this strip, or -1 until setLeadData gives one; it is sent to the
     * background views and to EnlargeActivity as "signalInt".
     */
    private int indexOfFlag = -1;

    private String[] fecgNames = {"I", "II", "III", "aVR", "aVL", "aVF",
            "v1", "v2", "v3", "v4", "v5", "v6"};

    private int speed = 8;
    private float sampleRate = 500.0f;
    private int maxPointCount = 59000;

    private float maxDistance;
    private float distanceFactor = n1mm;

    private int displayCount;
    private float displaySpeed;

    private float secondSpan = 25;
    private View parentView;
    private Cardiograph341ViewStatic cardiograph341ViewStaticSelected;
    private Cardiograph341ViewStaticBG cardiograph341ViewStaticBg;
    private Cardiograph341ViewStaticBG cardiograph341ViewStaticSelectedBg;

    // 当前选中的视图
    private int selectedViewIndex = -1;

    /**
     * Block numbers to highlight; setLeadData copies the caller's list into this one, so later
     * changes to the caller's list do not reach the drawing.
     */
    private List<Integer> lPIndex = new ArrayList<>();
    /**
     * Pixels per highlight unit; setLeadData sets it to smallGridWidth * secondSpan / sampleRate,
     * which is 0.5 for grid 10 and span 25.
     */
    private float pixelScalingFactor = 0.5f;
    /**
     * Time of the previous click in ms, used to detect a second click within 400 ms.
     */
    private long lastClickTime;

    private Context context;

    /**
     * Refreshes this lead's own background view, with the lead name shown and the calibration
     * pulse hidden, at the current scale and grid width.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            cardiograph341ViewStaticBg.update(scale, indexOfFlag, false, secondSpan, smallGridWidth);

        }
    };

    /**
     * Pushes this strip's guides, highlights and settings into the shared selected view, then
     * shows that view's background with the pulse. arg1 and arg2 carry the ids of those two views.
     * Index 13 makes the target store indexOfFlag as its selected index and draw time marks, and
     * the null callback skips the sensitivity report.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int eventAction = msg.arg1;
            int rawIndex = msg.arg2;

            cardiograph341ViewStaticSelected.setLeadData(fecgs, lPIndex, 13, maxDistance, eventAction, rawIndex, indexOfFlag, parentView, displaySpeed, secondSpan, displayCount, scale, null, smallGridWidth);
            cardiograph341ViewStaticSelectedBg.update(scale, indexOfFlag, true, secondSpan, smallGridWidth);
        }
    };

    //---------------------------------

    public Cardiograph341ViewStatic(Context context) {
        super(context);
        initFields(context);
    }

    public Cardiograph341ViewStatic(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor creates paint, context, yline and fecgs, which drawing and setLeadData
        // use.
        paint = new Paint();
        this.context = context;
        yline = new float[3];
        fecgs = new ArrayList<>();
    }

    public Cardiograph341ViewStatic(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initFields(context);
        getMeasuredWidth();
    }

    public Cardiograph341ViewStatic(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFields(context);
    }

    private void initFields(Context context) {
        paint = new Paint();
        this.context = context;
        yline = new float[3];
        fecgs = new ArrayList<>();
    }

    // 求数组数据的中间值
    private float midValue(float[] a) {
        // Returns the midpoint of the largest and smallest sample. Because of the -200 and 200
        // seeds, an empty array gives 0, and samples that never go below 200 keep 200 as the
        // minimum.
        float maxData = -200;
        float minData = 200;

        for (int i = 0; i < a.length; i++) {
            if (maxData < a[i]) {
                maxData = a[i];
            }
            if (minData > a[i]) {
                minData = a[i];
            }
        }
        Log.i("lyj", "-------maxData:" + maxData + ", minData:" + minData);
        return (maxData + minData) / 2;
    }

    /**
     * Resets the horizontal start and puts the zero line at half the measured height, e.g. 150 for
     * a 300 px view; the mid value of data is only computed for the log.
     */
    private void updateBaseline() {
        startX = 0;
        float mediumHeight = midValue(data) * distanceFactor * scale * smallGridWidth;
        yzero = getMeasuredHeight() / 2.0f;
        Log.i("lyj", "--------yzero:" + yzero + ", mediumHeight:" + mediumHeight);
        offsetX = startX;
    }

    /**
     * Picks the vertical scale and the spare space above and below the trace. With s == 0 it tries
     * 1.0, then 0.5, then 0.2, skipping the first entry, and keeps the first whose trace height
     * fits the view height in grids; a nonzero s is used as given. The result is raised to at
     * least 0.5, and if nothing fits the previous scale stays. Example: maxDistance 640 gives
     * aWave 20, and a 300 px view at grid 10 holds 30 grids, so scale is 1.0 and extraSpace is
     * (300 - 200) / 2 = 50.
     */
    private void updateScale(float maxDistance, float s) {
        // aWave is the trace height in small grids. setLeadData clamps maxDistance to 960, so aWave is
        // at most 30.
        int aWave = (int) (Math.ceil(maxDistance) * distanceFactor);
        if (s == 0) {

            for (int i = 1; i < scaleFactor.length; i++) {
                if (aWave * scaleFactor[i] <= this.viewHeight / smallGridWidth) {
                    this.scale = scaleFactor[i];
                    break;
                }
            }
        } else {
            this.scale = s;
        }
        if (this.scale < 0.5f) {
            this.scale = 0.5f;
        }

        extraSpace = (float) ((this.viewHeight - aWave * this.scale * smallGridWidth) / 2.0);
        Log.i("lyj", "-------scale:" + this.scale + "max distance:" + this.maxDistance + ", extraSpace:" + extraSpace + " gridCount:" + aWave);

    }

    /**
     * Both views are found by id inside parentView, so parentView must be set first and must hold
     * a Cardiograph341ViewStatic and a Cardiograph341ViewStaticBG with these ids.
     */
    private void findViews(int viewType, int subType) {
        cardiograph341ViewStaticSelected = null;
        cardiograph341ViewStaticSelected = (Cardiograph341ViewStatic) parentView.findViewById(viewType);
        cardiograph341ViewStaticSelectedBg = null;
        cardiograph341ViewStaticSelectedBg = (Cardiograph341ViewStaticBG) parentView.findViewById(subType);

    }

    /**
     * Paints one full-height translucent red block per highlight number. Block n spans n*16 to
     * n*16 + 15 units, scaled by pixelScalingFactor, so at 0.5 block 3 covers x 24 to 31.5.
     */
    private void drawHighlightEcgPart(Canvas canvas) {
        paint.setColor(0x88ff0000);

        for (int i = 0; i < lPIndex.size(); i++) {
            int start = lPIndex.get(i);
            canvas.drawRect(start * 16 * pixelScalingFactor, 0, start * 16 * pixelScalingFactor + 15 * pixelScalingFactor, getMeasuredHeight(), paint);
        }


    }

    /**
     * Turns valid guides into the float layout that Canvas.drawLines expects, skipping points of
     * type -1. The first valid point writes one (x, y) pair and each later point writes its pair
     * twice, giving x0 y0 x1 y1 x1 y1 x2 y2 ..., so each four floats join two neighbours. After n
     * points the count is 4n - 2. y uses yzero and scale, so updateBaseline and updateScale must
     * run first, and the valid points must fit in xy * 4 + 2000 floats.
     */
    private void buildGuideLines(List<GuidePoint> fecgs, int xy) {
        effectiveGuideCount = 0;
        yline = null;
        yline = new float[xy * 4 + 2000];
        Log.i("blb", "---------mGuideLine length:" + xy);
        for (int i = 0; i < fecgs.size(); i++) {
            GuidePoint ecgInfo = fecgs.get(i);

            if (ecgInfo.getType() != -1) {
                if (effectiveGuideCount == 0) {
                    yline[effectiveGuideCount] = ecgInfo.getX();
                    yline[effectiveGuideCount + 1] = yzero - ecgInfo.getValue() * n1mm * smallGridWidth * scale;
                    effectiveGuideCount += 2;
                } else {
                    yline[effectiveGuideCount] = ecgInfo.getX();
                    yline[effectiveGuideCount + 1] = yzero - ecgInfo.getValue() * n1mm * smallGridWidth * scale;

                    yline[effectiveGuideCount + 2] = ecgInfo.getX();
                    yline[effectiveGuideCount + 3] = yzero - ecgInfo.getValue() * n1mm * smallGridWidth * scale;
                    effectiveGuideCount += 4;
                }

            }

        }

    }

    // 将数据源的数据写入数组
    private void fillWaveGroupsData(float[] paths, float scale, float offsetX, float yzero, float xOffset) {
        // Pixels per sample are grid * 25 * speed / sampleRate, which is 10 * 25 * 8 / 500 = 4 px
        // at the defaults. Each pair of neighbouring samples becomes one four-float segment, so
        // paths needs 4 * (waveData.length - 1) floats.
        float xScale = smallGridWidth * 25 * speed / sampleRate;
        int n = 0;
        float tempXoffset = xOffset;

        for (int i = 0; i < waveData.length - 1; i++) {
            paths[n * 4] = tempXoffset;
            paths[n * 4 + 1] = yzero - waveData[i] * n1mm * smallGridWidth * scale;
            paths[n * 4 + 2] = tempXoffset += xScale;
            paths[n * 4 + 3] = yzero - waveData[i + 1] * n1mm * smallGridWidth * scale;
            ++n;

        }
    }

    /**
     * Replaces any earlier listener. A click within 400 ms of the previous one opens
     * EnlargeActivity in a new task with the lead number, grid width and highlight list.
     * lastClickTime is updated on every click, so each quick click after the first opens it again.
     * Every click also posts the update that shows this lead in the selected view.
     */
    private void setClickListener(final int viewType, final int subType) {
        setOnClickListener(null);

        OnClickListener innerListener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastClickTime) <= 400) {
                    lastClickTime = currentTime;

                    Intent enlargeI = new Intent(context, EnlargeActivity.class);
                    enlargeI.putExtra("signalInt", indexOfFlag);
                    enlargeI.putExtra("smallGridWidth", smallGridWidth);

                    // The cast holds because lPIndex is the ArrayList created at its declaration
                    // and is only cleared and refilled.
                    enlargeI.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) lPIndex);

                    enlargeI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(enlargeI);
                }
                lastClickTime = currentTime;
                Message m = updateHandler.obtainMessage();

                m.arg1 = viewType;
                m.arg2 = subType;
                updateHandler.sendMessage(m);
            }

        };
        setOnClickListener(innerListener);
    }

    /**
     * The last, duplicated pair is left out. Two valid guides give a count of 6 and draw one
     * segment; fewer draw nothing.
     */
    private void drawWave(Canvas canvas) {

        paint.setColor(guideColor);
        Log.i("lyj", "--------effective guide index:" + effectiveGuideCount);
        if (effectiveGuideCount >= 6) {
            canvas.drawLines(yline, 0, effectiveGuideCount - 2, paint);
        }

    }

    private void drawBackground(Canvas canvas) {
        canvas.drawColor(background);
    }

    /**
     * Draws minor lines every grid width and major lines every five, from 0 up to the last
     * multiple inside the view; with width 500 and grid 10 that gives 51 minor and 11 major
     * vertical lines.
     */
    private void drawCoordinate(Canvas canvas) {
        paint.setColor(minorGridColor);
        paint.setStrokeWidth(2);

        // draw small size grid
        for (int i = 0; i <= Math.floor(getMeasuredWidth() / smallGridWidth); i++) {
            canvas.drawLine(i * smallGridWidth, 0, i * smallGridWidth, getMeasuredHeight(), paint);
        }
        for (int i = 0; i <= Math.floor(getMeasuredHeight() / smallGridWidth); i++) {
            canvas.drawLine(0, i * smallGridWidth, getMeasuredWidth(), i * smallGridWidth, paint);
        }

        // draw large size grid
        largeGridWidth = 5 * smallGridWidth;
        paint.setColor(majorGridColor);
        paint.setStrokeWidth(2);
        for (int i = 0; i <= Math.floor(getMeasuredWidth() / largeGridWidth); i++) {
            canvas.drawLine(i * largeGridWidth, 0, i * largeGridWidth, getMeasuredHeight(), paint);
        }
        for (int i = 0; i <= Math.floor(getMeasuredHeight() / largeGridWidth); i++) {
            canvas.drawLine(0, i * largeGridWidth, getMeasuredWidth(), i * largeGridWidth, paint);
        }


        // Time marks appear only in views whose setLeadData index was 12 or more.
        if (voltageValue < 12) {
            return;
        }

        // 时间标记
        paint.setColor(Color.parseColor("#1baa00"));

        paint.setTextSize(smallGridWidth * 2.2f);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawLine(0, 0, getMeasuredWidth(), 0, paint);

        // With span 25 and grid 10, a 500 px view gets k = 2 and labels 0, 1 and 2 at x 5, 255 and
        // 505, the last starting past the right edge. When k is 0, no marks are drawn, not even 0.
        float timeBlockWidth = secondSpan * smallGridWidth;
        int k = (int) (getMeasuredWidth() / timeBlockWidth);
        if (k > 0) {
            for (int i = 0; i <= k; i++) {
                paint.setColor(Color.WHITE);
                canvas.drawText((i) + "秒", smallGridWidth / 2 + i * timeBlockWidth, 3 * smallGridWidth, paint);
                paint.setColor(Color.parseColor("#1baa00"));
                canvas.drawLine(i * timeBlockWidth, 0, (i) * timeBlockWidth, 2 * smallGridWidth, paint);
            }
        }
    }

    private void getLinesArrayFromDataSource() {
        fillWaveGroupsData(yline, scale, startX, yzero, offsetX);
    }

    /**
     * refreshHandler dereferences the view found here, so viewId2 must exist in parentView.
     */
    private void setCurrentViewBG(int viewId2) {
        cardiograph341ViewStaticBg = (Cardiograph341ViewStaticBG) parentView.findViewById(viewId2);
        refreshHandler.sendEmptyMessage(0);
    }

    /**
     * Needs existing layout params, so the view must already be attached to a parent.
     */
    private void setViewWidth(int width) {
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.width = width;
        Log.i("lyj", "--------width" + width);
        this.setLayoutParams(lp);
    }

    /*
    引数：
        guides-------参考线数组
        index---------波形对应的序号
        maxDistance----最大的距离长度
    */
    public void setLeadData(List<GuidePoint> guides, List<Integer> lPIndex, int index, float maxDistance,
            int viewId1, int viewId2, int index2, View mainView, float speed,
            float secondSpan, int displayCount, float scale,
            SensitivityInfoCallBack callBack, float smallGridWidth) {

        // Reads getMeasuredHeight and getLayoutParams, so it must run after measuring and after
        // the view has a parent.
        this.smallGridWidth = smallGridWidth;

        fecgs = guides;

        // Before measuring this is 0, so automatic scaling finds no fit and keeps the previous
        // scale, raised to at least 0.5.
        viewHeight = getMeasuredHeight();
        isDataEnable = true;
        this.secondSpan = secondSpan;

        // 30 small grids expressed in guide units: 30 / (1/32) = 960.
        float maxDistance_cm = 30 / distanceFactor;
        if (maxDistance > maxDistance_cm) {
            maxDistance = maxDistance_cm;
        }

        this.maxDistance = maxDistance;
        updateScale(this.maxDistance, scale);
        // The sensitivity sent is ten times the scale, so 1.0 reports 10 and 0.5 reports 5.
        if (null != callBack) {
            int scaleNum = (int) (10 * this.scale);
            callBack.sensitivityInfoReady(scaleNum);
        }

        ViewGroup.LayoutParams lp = this.getLayoutParams();
        float width = speed * secondSpan;
        Math.ceil(this.smallGridWidth * width / sampleRate);
        // The width in pixels is speed * secondSpan * grid / sampleRate, rounded up. Here speed is
        // the parameter, not the field, so speed 1000, span 25 and grid 10 give 25000 * 10 / 500 =
        // 500 px.
        lp.width = (int) Math.ceil(width * this.smallGridWidth / sampleRate);
        this.setLayoutParams(lp);

        displaySpeed = speed;
        updateBaseline();


        parentView = mainView;
        findViews(viewId1, viewId2);

        // Indexes 0..11 are lead strips: index2 is then the id of their own background view, and a
        // click listener is set. Any other index marks the selected view: the index goes to
        // voltageValue and index2 becomes the selected lead number.
        if (index >= 0 && index <= 11) {
            indexOfFlag = index;
            setCurrentViewBG(index2);

            setClickListener(viewId1, viewId2);
        } else {
            this.voltageValue = index;
            this.selectedViewIndex = index2;
        }

        this.displayCount = displayCount;
        // 在这里处理参考线---------------------------
        buildGuideLines(guides, displayCount);

        // The lookup must have found a view, because it is dereferenced here. While the selected
        // view has no lead yet, lead 0 fills it; after that, the lead whose index equals the
        // selected index refreshes it.
        if (cardiograph341ViewStaticSelected.getSelectedViewIndex() == -1) {
            if (indexOfFlag == 0) {
                Message m = updateHandler.obtainMessage();

                m.arg1 = viewId1;
                m.arg2 = viewId2;
                updateHandler.sendMessage(m);
            }
        } else {
            if (index == cardiograph341ViewStaticSelected.getSelectedViewIndex()) {
                Message m = updateHandler.obtainMessage();

                m.arg1 = viewId1;
                m.arg2 = viewId2;
                updateHandler.sendMessage(m);
                Log.i("blb", "cardiograph341ViewStaticSelected.getSelectedViewIndex() == indexOfFlag");
            }
            Log.i("blb", "cardiograph341ViewStaticSelected.getSelectedViewIndex() != -1");
        }

        this.lPIndex.clear();
        this.lPIndex.addAll(lPIndex);

        // Uses the new grid width, so it must follow the assignment at the top of the method.
        pixelScalingFactor = this.smallGridWidth * secondSpan / sampleRate;

        invalidate();
    }

    public int getSelectedViewIndex() {
        return selectedViewIndex;
    }

    /**
     * Later steps paint over earlier ones: background, grid, guide trace, then highlights on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);

        drawCoordinate(canvas);

        super.onDraw(canvas);
        drawWave(canvas);

        drawHighlightEcgPart(canvas);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

}
