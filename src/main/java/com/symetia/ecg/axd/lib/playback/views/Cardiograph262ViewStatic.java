/*
 * Draws six ECG traces stacked top to bottom on a millimetre grid, with a seconds ruler,
 * translucent highlight bands and six tap targets that open EnlargeActivity for one trace.
 * bindData drives everything and reads the measured height and the layout params. It sets the
 * width from the data length. computeLocation clamps each trace's amplitude range and picks a
 * vertical factor, and getPositionInfo places the baselines. buildLeadPoints turns the points into
 * line segments, then the buttons are sized and a redraw is requested. onDraw only paints from
 * this cached state, and rows 6 to 11 of leadDatas are the six traces.
 */
package com.symetia.ecg.axd.lib.playback.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.symetia.ecg.axd.lib.collect.bean.EffectivePointData;
import com.symetia.ecg.axd.lib.playback.bean.EffectivePackageData;
import com.symetia.ecg.axd.lib.playback.userInterface.EnlargeActivity;

import heartrate.tools.LinePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Static ECG cardiograph view drawing the leads V1 to V6.
 */
public class Cardiograph262ViewStatic extends View {

    /**
     * Leaves context unset and timeScale at zero; only the two- and three-argument constructors
     * store context, which the enlarge buttons use to build the Intent and start the activity.
     */
    public Cardiograph262ViewStatic(Context context) {
        super(context);
    }

    public Cardiograph262ViewStatic(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor with no default style; that constructor
        // already stores context and sets up the default timeScale.
        this(context, attrs, 0);
        this.context = context;
    }

    public Cardiograph262ViewStatic(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        this.context = context;
        packageList = new ArrayList<EffectivePackageData>();

        leadBuffer = new float[6][1];

        // The default is 10 * 25 / 500 = 0.5 px per sample, and bindData replaces it.
        timeScale = (smallGridWidth * 25f) / (sampleRate);
    }

    /**
     * Like the one-argument form, this leaves context and packageList unset.
     */
    public Cardiograph262ViewStatic(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Container that bindData hands over; the six enlarge button ids are looked up inside it.
     */
    private View mView;
    private int[] enlargeButtonId;
    /**
     * Forwarded unchanged to EnlargeActivity; the listeners read it at click time, so a click
     * sends the value from the latest bindData.
     */
    private int lineIndex;

    /**
     * 设置放大按钮
     */
    private void setupEnlargeButton() {
        // Button 0 covers row 6 from the top edge. Its height is the baseline (gap plus upper
        // bound in px), plus half a gap, plus the lower-bound distance, so 1.5 × rowHeight +
        // range. Example: gap 81.43, bounds 320/-160, smallGridWidth 10, multiple 1 gives 181.43 +
        // 40.71 + 50 = 272.14, cast to 272.
        View bt1 = mView.findViewById(enlargeButtonId[0]);
        ViewGroup.LayoutParams params1 = bt1.getLayoutParams();
        // The width matches the view's own width set in bindData, so every button spans the full
        // trace.
        params1.width = (int) Math.ceil(mWidth);
        params1.height = (int) (lead1Baseline + rowHeight / 2f - leadDatas[6][1] * AD_VALUE_TRANS_MM * smallGridWidth * multiple);
        bt1.setLayoutParams(params1);
        bt1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(context, EnlargeActivity.class);
                i.putExtra("signalInt", 6);
                i.putExtra("lineIndex", lineIndex);
                i.putExtra("smallGridWidth", smallGridWidth);
                // signalInt names the leadDatas row of the tapped trace. The cast holds because
                // the field always holds the ArrayList created at its declaration, and bindData
                // only refills it.
                i.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) lPIndex);
                // NEW_TASK lets startActivity run from a Context that is not an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

        // Buttons 1 to 4 cover rows 7 to 10, each with half a gap above, the trace, and half a gap
        // below. With 1.5 gaps for the outer buttons, the six heights sum to 7 × rowHeight plus
        // all ranges, which is mHeight minus lower small grids, less int truncation.
        setupEnlargeButton(enlargeButtonId[1], 7, multiple);
        setupEnlargeButton(enlargeButtonId[2], 8, multiple);
        setupEnlargeButton(enlargeButtonId[3], 9, multiple);
        setupEnlargeButton(enlargeButtonId[4], 10, multiple);


        View bt5 = mView.findViewById(enlargeButtonId[5]);
        ViewGroup.LayoutParams params5 = bt5.getLayoutParams();
        params5.width = (int) Math.ceil(mWidth);
        // The last button takes 1.5 gaps like the first, so it ends at the lower margin.
        float rowShowHeight5 = rowHeight / 2f * 3;
        params5.height = (int) (rowShowHeight5 + ((leadDatas[11][0] - leadDatas[11][1]) * AD_VALUE_TRANS_MM * smallGridWidth * multiple));
        bt5.setLayoutParams(params5);
        bt5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(context, EnlargeActivity.class);
                i.putExtra("signalInt", 11);
                i.putExtra("lineIndex", lineIndex);
                i.putExtra("smallGridWidth", smallGridWidth);
                i.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) lPIndex);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });

    }

    /**
     * Sizes and wires one middle button: buttonIdIndex is a view id from enlargeButtonId, i is the
     * leadDatas row (7 to 10) and ps is the vertical factor, which bindData passes as multiple.
     * The id must resolve in mView to a view with layout params, or findViewById gives null and
     * the call fails.
     */
    private void setupEnlargeButton(int buttonIdIndex, final int i, float ps) {
        View bt5 = mView.findViewById(buttonIdIndex);
        ViewGroup.LayoutParams params5 = bt5.getLayoutParams();
        params5.width = (int) Math.ceil(mWidth);
        // Example: bounds 320 and -160 give a 15 mm range, so 150 px at smallGridWidth 10 and
        // factor 1; 81.43 + 150 = 231.43, cast to 231.
        params5.height = (int) (rowHeight + ((leadDatas[i][0] - leadDatas[i][1]) * AD_VALUE_TRANS_MM * smallGridWidth * ps));
        bt5.setLayoutParams(params5);
        bt5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i2 = new Intent(context, EnlargeActivity.class);
                // i is the captured final row index, so each button keeps its own trace.
                i2.putExtra("signalInt", i);
                i2.putExtra("lineIndex", lineIndex);
                i2.putExtra("smallGridWidth", smallGridWidth);
                i2.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) lPIndex);
                i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i2);
            }
        });
    }

    protected Paint paint = new Paint();
    protected Context context;
    /**
     * Traces are drawn in this colour; the grid colours below separate the 1 mm and 5 mm lines.
     */
    protected int traceColor = Color.parseColor("#76f112");
    protected int largeGridColor = Color.parseColor("#1b4200");
    protected int smallGridColor = Color.parseColor("#092100");

    protected int bgColor = Color.parseColor("#000000");
    private int textColor = Color.parseColor("#D3D3D3");

    /**
     * Pixels per millimetre. bindData overwrites it, while largeGridWidth keeps its initial 50
     * until drawGride recomputes it.
     */
    protected float smallGridWidth = 10;    // 1毫米小格子
    protected float largeGridWidth = smallGridWidth * 5;   // 5大格子
    private int smallColumnNum;
    private int largeColumnNum;
    private int largeRowNum;
    float lead1Baseline;
    float lead1Top;
    float lead1StartX;
    float lead2Baseline;
    float lead2Top;
    float lead2StartX;
    float lead3Baseline;
    float lead3Top;
    float lead3StartX;
    float lead4Baseline;
    float lead4Top;
    float lead4StartX;
    float lead5Baseline;
    float lead5Top;
    float lead5StartX;
    float lead6Baseline;
    float lead6Top;
    float lead6StartX;


    /**
     * Fixes leadDatas at 12 rows; computeLocation copies mLV into it, so mLV may have at most 12
     * rows of at most 3 values.
     */
    private int columnDeliverInterval = 12;

    /**
     * 绘制网格
     *
     * @param canvas
     */
    private void drawGride(Canvas canvas) {

        /**
         * 画竖线
         */
        smallColumnNum = (int) (mWidth / smallGridWidth);
        // The stroke width stays set on the shared paint for the traces and highlights drawn
        // afterwards.
        paint.setColor(smallGridColor);
        paint.setStrokeWidth(2);

        // Vertical lines span mWidth from bindData, while horizontal lines span the measured
        // height.
        for (int i = 0; i <= smallColumnNum; i++) {
            // Draws floor(mWidth / smallGridWidth) + 1 lines, both edges included; 2500 px at 10
            // px gives 251 lines.
            canvas.drawLine(i * smallGridWidth, 0, i * smallGridWidth, mHeight, paint);

        }
        //画横线
        for (int i = 0; i <= this.getMeasuredHeight() / smallGridWidth; i++) {
            canvas.drawLine(0, i * smallGridWidth, mWidth, i * smallGridWidth, paint);
        }

        largeGridWidth = smallGridWidth * 5;   // 5大格子
        paint.setColor(largeGridColor);
        // Every fifth small line is overdrawn in the darker large-grid colour: 2500 px at 50 px
        // gives 51 vertical lines.
        largeColumnNum = (int) (mWidth / largeGridWidth);
        for (int i = 0; i <= largeColumnNum; i++) {
            canvas.drawLine(i * largeGridWidth, 0, i * largeGridWidth, mHeight, paint);
        }
        largeRowNum = (int) (mHeight / largeGridWidth);
        for (int i = 0; i <= largeRowNum; i++) {
            canvas.drawLine(0, i * largeGridWidth, mWidth, i * largeGridWidth, paint);
        }

        /*时间条*/

        paint.setColor(Color.parseColor("#1baa00"));
        paint.setTextSize(smallGridWidth * 2.2f);
        paint.setTextAlign(Paint.Align.LEFT);
        // Top edge of the ruler across the measured width.
        canvas.drawLine(0, 0, this.getMeasuredWidth(), 0, paint); //长线
        float perW = 0;
        // Pixels per second: smallGridWidth px per mm times paperSpeed mm per second, so 10 × 25 =
        // 250.
        perW = smallGridWidth * paperSpeed;

        int totalTime = 0;
        // Whole seconds that fit: 2500 / 250 = 10, so labels 0 to 10 are drawn; a view narrower
        // than one second gets 0 and no ruler marks.
        totalTime = ((int) (mWidth / perW));
        if (totalTime > 0) {
            /**
             * 画秒刻度
             */
            for (int i = 0; i <= totalTime; i++) {

                paint.setColor(Color.WHITE);
                // Each label starts half a small grid right of its tick and sits 3 small grids
                // down, below the 2-grid tick.
                canvas.drawText(i + "秒", (i * perW) + smallGridWidth / 2, smallGridWidth * 3, paint);
                paint.setColor(Color.parseColor("#1baa00"));
                canvas.drawLine(i * perW, 0, i * perW, 2 * smallGridWidth, paint);

            }

        }
    }

    /**
     * Highlight positions, each counting blocks of 16 wParam units. bindData refills this list
     * rather than replacing it, so the listeners always read the current contents.
     */
    private List<Integer> lPIndex = new ArrayList<>();

    private void drawLPleadHighLight(Canvas canvas) {
        paint.setColor(Color.parseColor("#88ff0000"));
        for (int i = 0; i < lPIndex.size(); i++) {
            // Example: index 3 gives 48 units; at timeScale 0.5 the band runs from x 24 to 31.5,
            // i.e. 15 units wide over the full height.
            float width = lPIndex.get(i) * 16;
            canvas.drawRect(width * timeScale, 0, (width * timeScale) + 15 * timeScale, getMeasuredHeight(), paint);
        }

    }

    private float[] lead1Points;
    private int lead1PointCount;
    private float[] lead2Points;
    private int lead2PointCount;
    private float[] lead3Points;
    private int lead3PointCount;
    private float[] lead4Points;
    private int lead4PointCount;
    private float[] lead5Points;
    private int lead5PointCount;
    private float[] lead6Points;
    private int lead6PointCount;

    /**
     * Builds one flat segment array per trace from the point lists, using each trace's baseline
     * and multiple, so it must run after getPositionInfo.
     */
    private void buildLeadPoints(List<EffectivePointData> playingLinesList) {

        lead1PointCount = 0;
        lead1Points = null;
        // Each buffer holds (ceil(row[2]) + 50) × 4 floats. A trace with n kept points fills 4n -
        // 2 of them, so n must not exceed ceil(row[2]) + 50 or the write runs past the array.
        lead1Points = new float[((int) Math.ceil(leadDatas[6][2]) + 50) * 4];

        lead2PointCount = 0;
        lead2Points = null;
        lead2Points = new float[((int) Math.ceil(leadDatas[7][2]) + 50) * 4];

        lead3PointCount = 0;
        lead3Points = null;
        lead3Points = new float[((int) Math.ceil(leadDatas[8][2]) + 50) * 4];

        lead4PointCount = 0;
        lead4Points = null;
        lead4Points = new float[((int) Math.ceil(leadDatas[9][2]) + 50) * 4];

        lead5PointCount = 0;
        lead5Points = null;
        lead5Points = new float[((int) Math.ceil(leadDatas[10][2]) + 50) * 4];

        lead6PointCount = 0;
        lead6Points = null;
        lead6Points = new float[((int) Math.ceil(leadDatas[11][2]) + 50) * 4];

        // Items are appended in list order and the counters are not reset between them, so all
        // items join into one continuous line per trace.
        for (int i = 0; i < playingLinesList.size(); i++) {
            EffectivePointData lineData = playingLinesList.get(i);

            List<LinePoint> lead1LineData = lineData.getV1GuideData();
            for (int j = 0; j < lead1LineData.size(); j++) {
                LinePoint lienPoint = lead1LineData.get(j);
                // Points flagged -1 are skipped, and the line joins their neighbours directly. The
                // first kept point writes one x,y pair; every later one writes it twice, closing
                // one segment and opening the next. Points a, b, c give a b b c c: 10 floats, 2
                // segments and a trailing copy of c.
                if (lienPoint.getFlag() != -1) {
                    if (lead1PointCount == 0) {
                        lead1Points[lead1PointCount++] = lienPoint.getX();
                        // Positive amplitudes go up: amplitude 64 × 0.03125 × 10 × 1 = 20 px above
                        // the baseline.
                        lead1Points[lead1PointCount++] = lead1Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                    } else {
                        lead1Points[lead1PointCount++] = lienPoint.getX();
                        lead1Points[lead1PointCount++] = lead1Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                        lead1Points[lead1PointCount++] = lienPoint.getX();
                        lead1Points[lead1PointCount++] = lead1Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                    }
                }
            }

            // Traces 2 to 6 repeat the same pattern with their own baseline, buffer and counter.
            List<LinePoint> lead2LineData = lineData.getV2GuideData();
            for (int j = 0; j < lead2LineData.size(); j++) {
                LinePoint lienPoint = lead2LineData.get(j);
                if (lienPoint.getFlag() != -1) {
                    if (lead2PointCount == 0) {
                        lead2Points[lead2PointCount++] = lienPoint.getX();
                        lead2Points[lead2PointCount++] = lead2Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                    } else {
                        lead2Points[lead2PointCount++] = lienPoint.getX();
                        lead2Points[lead2PointCount++] = lead2Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                        lead2Points[lead2PointCount++] = lienPoint.getX();
                        lead2Points[lead2PointCount++] = lead2Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                    }
                }
            }

            List<LinePoint> lead3LineData = lineData.getV3GuideData();
            for (int j = 0; j < lead3LineData.size(); j++) {
                LinePoint lienPoint = lead3LineData.get(j);
                if (lienPoint.getFlag() != -1) {
                    if (lead3PointCount == 0) {
                        lead3Points[lead3PointCount++] = lienPoint.getX();
                        lead3Points[lead3PointCount++] = lead3Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                    } else {
                        lead3Points[lead3PointCount++] = lienPoint.getX();
                        lead3Points[lead3PointCount++] = lead3Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                        lead3Points[lead3PointCount++] = lienPoint.getX();
                        lead3Points[lead3PointCount++] = lead3Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                    }
                }
            }

            List<LinePoint> lead4LineData = lineData.getV4GuideData();
            for (int j = 0; j < lead4LineData.size(); j++) {
                LinePoint lienPoint = lead4LineData.get(j);
                if (lienPoint.getFlag() != -1) {
                    if (lead4PointCount == 0) {
                        lead4Points[lead4PointCount++] = lienPoint.getX();
                        lead4Points[lead4PointCount++] = lead4Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                    } else {
                        lead4Points[lead4PointCount++] = lienPoint.getX();
                        lead4Points[lead4PointCount++] = lead4Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                        lead4Points[lead4PointCount++] = lienPoint.getX();
                        lead4Points[lead4PointCount++] = lead4Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                    }
                }
            }

            List<LinePoint> lead5LineData = lineData.getV5GuideData();
            for (int j = 0; j < lead5LineData.size(); j++) {
                LinePoint lienPoint = lead5LineData.get(j);
                if (lienPoint.getFlag() != -1) {
                    if (lead5PointCount == 0) {
                        lead5Points[lead5PointCount++] = lienPoint.getX();
                        lead5Points[lead5PointCount++] = lead5Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                    } else {
                        lead5Points[lead5PointCount++] = lienPoint.getX();
                        lead5Points[lead5PointCount++] = lead5Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                        lead5Points[lead5PointCount++] = lienPoint.getX();
                        lead5Points[lead5PointCount++] = lead5Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                    }
                }
            }

            List<LinePoint> lead6LineData = lineData.getV6GuideData();
            for (int j = 0; j < lead6LineData.size(); j++) {
                LinePoint lienPoint = lead6LineData.get(j);
                if (lienPoint.getFlag() != -1) {
                    if (lead6PointCount == 0) {
                        lead6Points[lead6PointCount++] = lienPoint.getX();
                        lead6Points[lead6PointCount++] = lead6Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                    } else {
                        lead6Points[lead6PointCount++] = lienPoint.getX();
                        lead6Points[lead6PointCount++] = lead6Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                        lead6Points[lead6PointCount++] = lienPoint.getX();
                        lead6Points[lead6PointCount++] = lead6Baseline - lienPoint.getAmplitude() * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
                    }
                }
            }
        }

    }

    private void drawWaveData(Canvas canvas) {
        // Anti-aliasing stays on the shared paint for the highlights and for later frames.
        paint.setColor(traceColor);
        paint.setAntiAlias(true);

        // drawLines reads 4 floats per segment, and count - 2 drops the trailing point. The test
        // needs two kept points (4 × 2 - 2 = 6), so a single point draws nothing.
        if (lead1PointCount >= 6) {
            canvas.drawLines(lead1Points, 0, lead1PointCount - 2, paint);
        }

        if (lead2PointCount >= 6) {
            canvas.drawLines(lead2Points, 0, lead2PointCount - 2, paint);
        }

        if (lead3PointCount >= 6) {
            canvas.drawLines(lead3Points, 0, lead3PointCount - 2, paint);
        }
        if (lead4PointCount >= 6) {
            canvas.drawLines(lead4Points, 0, lead4PointCount - 2, paint);
        }
        if (lead5PointCount >= 6) {
            canvas.drawLines(lead5Points, 0, lead5PointCount - 2, paint);
        }
        if (lead6PointCount >= 6) {
            canvas.drawLines(lead6Points, 0, lead6PointCount - 2, paint);
        }

    }

    /**
     * Amplitude table in raw units: [0] is the top of a row's range, [1] the bottom and [2] sizes
     * the point buffers. Rows 6 to 11 are the drawn traces; rows 0 to 5 are copied and clamped but
     * change nothing else.
     */
    float[][] leadDatas = new float[columnDeliverInterval][3];
    private float[][] leadVV;
    private float[][] leadBuffer;

    /**
     * Vertical factor set in computeLocation, from ps or the automatic choice, and never below
     * 0.5.
     */
    private float multiple;

    /**
     * Raw units to millimetres: 32 units make 1 mm, then smallGridWidth turns mm into px and
     * multiple scales that. 320 raw gives 10 mm, or 100 px at 10 px per mm.
     */
    private float AD_VALUE_TRANS_MM = 0.03125f;

    private List<EffectivePackageData> packageList;

    private void getLinesArrayFromDataSource() {

        int i = 0;
        float dotWidth = 0;
        dotWidth = (smallGridWidth * 25.0f * decimation) / (sampleRate);

        float x = lead1StartX;
        for (int j = 0; j < leadVV[6].length - 1; j++, x += dotWidth) {
            lead1Points[i * 4] = x;
            lead1Points[i * 4 + 1] = lead1Baseline - leadVV[6][j] * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
            lead1Points[i * 4 + 2] = x + dotWidth;
            lead1Points[i * 4 + 3] = lead1Baseline - leadVV[6][j + 1] * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
            i++;

        }


        i = 0;
        x = lead2StartX;
        for (int j = 0; j < leadVV[7].length - 1; j++, x += dotWidth) {
            lead2Points[i * 4] = x;
            lead2Points[i * 4 + 1] = lead2Baseline - leadVV[7][j] * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
            lead2Points[i * 4 + 2] = x + dotWidth;
            lead2Points[i * 4 + 3] = lead2Baseline - leadVV[7][j + 1] * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
            i++;

        }

        i = 0;
        x = lead3StartX;
        for (int j = 0; j < leadVV[8].length - 1; j++, x += dotWidth) {
            lead3Points[i * 4] = x;
            lead3Points[i * 4 + 1] = lead3Baseline - leadVV[8][j] * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
            lead3Points[i * 4 + 2] = x + dotWidth;
            lead3Points[i * 4 + 3] = lead3Baseline - leadVV[8][j + 1] * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
            i++;

        }

        i = 0;
        x = lead4StartX;
        for (int j = 0; j < leadVV[9].length - 1; j++, x += dotWidth) {
            lead4Points[i * 4] = x;
            lead4Points[i * 4 + 1] = lead4Baseline - leadVV[9][j] * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
            lead4Points[i * 4 + 2] = x + dotWidth;
            lead4Points[i * 4 + 3] = lead4Baseline - leadVV[9][j + 1] * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
            i++;

        }

        i = 0;
        x = lead5StartX;
        for (int j = 0; j < leadVV[10].length - 1; j++, x += dotWidth) {
            lead5Points[i * 4] = x;
            lead5Points[i * 4 + 1] = lead5Baseline - leadVV[10][j] * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
            lead5Points[i * 4 + 2] = x + dotWidth;
            lead5Points[i * 4 + 3] = lead5Baseline - leadVV[10][j + 1] * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
            i++;

        }

        i = 0;
        x = lead6StartX;
        for (int j = 0; j < leadVV[11].length - 1; j++, x += dotWidth) {
            lead6Points[i * 4] = x;
            lead6Points[i * 4 + 1] = lead6Baseline - leadVV[11][j] * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
            lead6Points[i * 4 + 2] = x + dotWidth;
            lead6Points[i * 4 + 3] = lead6Baseline - leadVV[11][j + 1] * AD_VALUE_TRANS_MM * smallGridWidth * multiple;
            i++;

        }

    }

    /**
     * Free vertical gap, one above each trace and one below the last.
     */
    private float rowHeight;
    private float mWidth;
    private float mHeight;

    /**
     * Copies mLV into leadDatas, forces each row's range into 5 to 20 mm, picks multiple and
     * splits the leftover height. Example: six 10 mm ranges, smallGridWidth 10, height 1200 give
     * len 60 and room 1200 / 10 - 3 = 117. Factor 1 fits, and rowHeight = (1200 - 600 - 30) / 7 ≈
     * 81.43.
     */
    private void computeLocation(float[][] mLV, float ps) {
        for (int i = 0; i < mLV.length; i++) {
            for (int j = 0; j < mLV[i].length; j++) {
                leadDatas[i][j] = mLV[i][j];
            }
        }

        for (int k = 0; k < leadDatas.length; k++) {
            float tempi = (leadDatas[k][0] - leadDatas[k][1]) * AD_VALUE_TRANS_MM;
            // Over 20 mm is cut to exactly 20 (640 raw) and under 5 mm widened to 5 (160 raw),
            // both by moving [0] and keeping [1]. Example: bounds 1000 and 0 give 31.25 mm, so [0]
            // becomes 640.
            if (tempi > 20) {

                leadDatas[k][0] = leadDatas[k][1] + 128f * 5;
            } else if (tempi < 5) {
                leadDatas[k][0] = leadDatas[k][1] + 128f * 5 / 4f;
            }
        }

        // Uses the measured height. With height 0 every factor fails the fit test and rowHeight
        // comes out negative.
        mHeight = getMeasuredHeight();
        float len = 0;
        // len is the total height of rows 6 to 11 in millimetres before scaling.
        for (int i = 0; i < leadDatas.length; i++) {
            if (i < 6) {
                float tl1 = leadDatas[i][0];
                float tl2 = leadDatas[i][1];

                continue;
            }
            float tl1 = leadDatas[i][0];
            float tl2 = leadDatas[i][1];
            len += (tl1 - tl2) * AD_VALUE_TRANS_MM;
        }


        // ps 0 means automatic: the loop starts at index 1 and keeps the first factor whose scaled
        // total fits the height minus lower grid rows. Each failing factor is logged, and if none
        // fits multiple keeps its earlier value.
        if (ps == 0) {
            for (int i = 1; i < scale.length; i++) {
                if (scale[i] * len <= mHeight / smallGridWidth - lower) {
                    multiple = scale[i];
                    break;
                }
                Log.i("ecgview", "impropriate scale");
            }
        } else {
            multiple = ps;
        }
        // Any factor below 0.5 is raised to 0.5, whether it is an automatic 0.2, a smaller ps or
        // the initial 0.
        if (multiple < 0.5) {
            multiple = 0.5f;
        }

        // The seven gaps share whatever remains after the scaled traces and the bottom margin of
        // lower small grids.
        rowHeight = ((mHeight) - (multiple) * len * smallGridWidth - smallGridWidth * lower) / 7f;

    }

    /**
     * Stacks baselines top down. Each sits one gap plus its upper bound below the previous trace's
     * bottom, which is the previous baseline minus the previous lower bound. Example with gap
     * 81.43, row 6 bounds 320/-160, row 7 top 320, 0.3125 px per unit: lead1 181.43, lead2 181.43
     * + 81.43 + 480 × 0.3125 = 412.86.
     */
    private void getPositionInfo() {
        lead1Top = 0;
        lead1Baseline = rowHeight + (leadDatas[6][0]) * smallGridWidth * (AD_VALUE_TRANS_MM) * multiple;
        // Every trace starts at x 0, the left edge of the view.
        lead1StartX = lead1Top;

        lead2Top = 0;
        lead2Baseline = lead1Baseline + rowHeight + (leadDatas[7][0] - leadDatas[6][1]) * smallGridWidth * (AD_VALUE_TRANS_MM) * multiple;
        lead2StartX = lead2Top;

        lead3Top = 0;
        lead3Baseline = lead2Baseline + rowHeight + (leadDatas[8][0] - leadDatas[7][1]) * smallGridWidth * (AD_VALUE_TRANS_MM) * multiple;
        lead3StartX = lead3Top;

        lead4Top = 0;
        lead4Baseline = lead3Baseline + rowHeight + (leadDatas[9][0] - leadDatas[8][1]) * smallGridWidth * (AD_VALUE_TRANS_MM) * multiple;
        lead4StartX = lead4Top;

        lead5Top = 0;
        lead5Baseline = lead4Baseline + rowHeight + (leadDatas[10][0] - leadDatas[9][1]) * smallGridWidth * (AD_VALUE_TRANS_MM) * multiple;
        lead5StartX = lead5Top;

        lead6Top = 0;
        lead6Baseline = lead5Baseline + rowHeight + (leadDatas[11][0] - leadDatas[10][1]) * smallGridWidth * (AD_VALUE_TRANS_MM) * multiple;
        lead6StartX = lead6Top;

        float bottomBoundary = lead6Baseline + (leadDatas[11][1]) * smallGridWidth * (AD_VALUE_TRANS_MM) * multiple;
    }

    /**
     * 设置控件显示宽度
     *
     * @param wParam 数据宽度
     */
    private void setViewWidth(int wParam) {
        // Scales timeScale by multiplier, so the width differs from the one bindData computes.
        mWidth = (float) (timeScale * wParam * multiplier);

        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = (int) Math.ceil(mWidth);
        setLayoutParams(params);
    }

    private float[] scale = {2f, 1f, 0.5f, 0.2f};
    private int maxPointCount = 25000;
    private float lower = 3;
    private int currentIndex = 0;

    /**
     * @param packageList     各导联的绘制数据
     * @param lPIndex         需要高亮的位置
     * @param mView           放大按钮所在的视图
     * @param wParam          数据宽度
     * @param mLV             各导联的数值范围
     * @param enlargeButtonId 放大按钮的 id
     * @param lineIndex       行号
     * @param paperSpeed      画纸速度
     * @param ps              缩放倍数，0 表示自动选择
     * @param smallGridWidth  小格子宽度
     */
    public void bindData(List<EffectivePointData> packageList, List<Integer> lPIndex, View mView, float wParam, float[][] mLV, int[] enlargeButtonId, int lineIndex, float paperSpeed, float ps, float smallGridWidth) {
        // Order matters here. smallGridWidth must come before the width math. computeLocation must
        // precede getPositionInfo, since it fills rowHeight and multiple. Both must come before
        // buildLeadPoints and setupEnlargeButton, which read the baselines, ranges and multiple.
        this.smallGridWidth = smallGridWidth;
        this.mView = mView;
        this.wParam = wParam;
        ViewGroup.LayoutParams params = getLayoutParams();

        // Width in px is wParam × paperSpeed × smallGridWidth ÷ sampleRate, rounded up. Example:
        // 5000, 25, 10 and 500 give 2500 px, which is wParam × timeScale before rounding.
        mWidth = (float) (Math.ceil(wParam * paperSpeed * this.smallGridWidth / sampleRate));
        params.width = (int) (Math.ceil(wParam * paperSpeed * this.smallGridWidth / sampleRate));
        setLayoutParams(params);

        Log.i("ecgview", "------width param:" + wParam);

        this.paperSpeed = paperSpeed;
        computeLocation(mLV, ps);    //简化位置的计算
        getPositionInfo();

        //生成各导联的绘制点
        buildLeadPoints(packageList);

        //放大按钮的管理
        this.lineIndex = lineIndex;
        this.enlargeButtonId = enlargeButtonId;
        setupEnlargeButton();
        // The list is refilled in place, so later changes to the caller's list do not reach this
        // view.
        this.lPIndex.clear();
        this.lPIndex.addAll(lPIndex);

        // px per wParam unit: 10 × 25 / 500 = 0.5. Only drawLPleadHighLight reads it, and it is
        // set before invalidate, so the next draw sees it.
        timeScale = this.smallGridWidth * (paperSpeed) / (sampleRate);

        invalidate();
    }

    /**
     * Divisor in the width and timeScale formulas; nothing in this class changes it.
     */
    private float sampleRate = 500;
    private float wParam;
    private int decimation = 8;
    float timeScale;
    /**
     * Paper speed in mm per second, which sets px per second in the ruler; bindData overwrites it.
     */
    private float paperSpeed = 25;
    private int multiplier = 8;

    /**
     * Paints from state cached by bindData in this order: background, grid and ruler, traces, then
     * the translucent highlight bands on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null) {
            /*把画布全部画成color色*/
            drawBG(canvas);
            //绘制网格
            drawGride(canvas);
            //画曲线
            drawWaveData(canvas);

            drawLPleadHighLight(canvas);
        }
        super.onDraw(canvas);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only mHeight follows a size change. rowHeight, baselines, points and button sizes keep
        // their values from the last bindData.
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Fills the whole canvas first so nothing from the previous frame shows under the grid.
     */
    private void drawBG(Canvas canvas) {
        canvas.drawColor(bgColor);
    }

}
