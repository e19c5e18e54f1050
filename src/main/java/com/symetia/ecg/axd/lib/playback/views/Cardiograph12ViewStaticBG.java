/*
 * Draws the static layer of a 12-lead ECG display: the twelve lead names and a square calibration
 * pulse, placed to line up with each lead's band of trace. The public path is updateData, which
 * stores grid size and paper settings. applyLeadData then clamps each lead's [max, min] range,
 * picks a vertical scale for the limb leads and the V leads, and spreads the leftover height as
 * equal gaps. computeLeadPositions stacks each lead's zero line from those values, and invalidate
 * leads to onDraw. setDataSet12Leads is a second path that derives the ranges from raw packets by
 * copying, downsampling and measuring them. Both paths write the shared leadBounds, scaleFactors
 * and extraSpace, so positions must be recomputed after either one.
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

import com.symetia.ecg.axd.lib.playback.bean.EffectivePackageData;
import com.symetia.ecg.axd.lib.playback.bean.EffectivePackageData12Leads;
import com.symetia.ecg.axd.lib.playback.others.SensitivityInfoCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 12导心电图背景
 */
public class Cardiograph12ViewStaticBG extends View {
    /**
     * Colour of the calibration pulse stroke.
     */
    private int gridColor = Color.parseColor("#D3D3D3");
    protected Paint paint;
    /**
     * Converts ADU sample values into grid units: 320 ADU times 1/32 gives 10 grid units.
     */
    private float voltageScale = 1f / 32f;
    private float sampleRate = 500.0f;

    private List<EffectivePackageData> packageList;

    protected int textColor =  Color.parseColor("#D3D3D3"); //标题文字颜色
    /**
     * Per-lead anchor points: each Y is the pixel position of that lead's zero line, and every X
     * stays 0.
     */
    float labelXI, labelYI,
            labelXII, labelYII,
            labelXIII, labelYIII,
            labelXaVR, labelYaVR,
            labelXaVL, labelYaVL,
            labelXaVF, labelYaVF,
            labelXV1, labelYV1,
            labelXV2, labelYV2,
            labelXV3, labelYV3,
            labelXV4, labelYV4,
            labelXV5, labelYV5,
            labelXV6, labelYV6;
    /**
     * viewHeight is the pixel height used for layout; extraSpace is the pixel gap placed above
     * each lead band.
     */
    private float viewHeight,
            extraSpace;

    /**
     * Pixel size of one grid unit; updateData replaces it, and every offset drawn here is a
     * multiple of it.
     */
    protected float gridSize = 10.0f;
    private int leadCount = 12;
    /**
     * Samples per packet; appendSamples overwrites it with the length of each packet it copies.
     */
    private int segmentLength = 8;

    private float[][] scaleTable = {{2.0f, 2.0f},
                                        {1.0f, 1.0f},
                                        {0.5f, 0.5f}};
    /**
     * The chosen pair from scaleTable (or the external scale), with the same column meaning.
     */
    private float[] scaleFactors = new float[2];
    /**
     * sampleData holds every lead's concatenated samples; compressedData holds one value per
     * window of them.
     */
    private float[][] sampleData, compressedData;
    private int sampleOffset = 0;
    /**
     * One [max, min] pair in ADU per lead: max is the top of the band above the zero line and min
     * is its bottom below it.
     */
    float[][] leadBounds = new float[leadCount][2];
    /**
     * Takes segmentLength's initial value of 8 when the object is built, so it stays 8 even after
     * appendSamples changes segmentLength.
     */
    private int windowSize = segmentLength;

    private int extraCount = segmentLength;
    /**
     * Grid units held back from the height budget in applyLeadData; computeScale does not reserve
     * them.
     */
    private float marginUnits = 3;

    /**
     * Sum of per-lead range counts from computeScale; nothing resets it, so it grows with each
     * data set, and it appears in applyLeadData's log lines.
     */
    int totalCount = 0;
    private float paperSpeed;
    private float paperUnit = 25f;
    /**
     * Every constructor creates the shared Paint and an empty list before any drawing.
     */
    public Cardiograph12ViewStaticBG(Context context) {
        super(context);
        paint = new Paint();
        packageList = new ArrayList<>();
    }

    public Cardiograph12ViewStaticBG(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        packageList = new ArrayList<>();
    }

    public Cardiograph12ViewStaticBG(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        packageList = new ArrayList<>();
    }

    public Cardiograph12ViewStaticBG(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint = new Paint();
        packageList = new ArrayList<>();
    }

    private void computeLeadPositions() {
        labelXI = 0;
        labelYI = extraSpace + leadBounds[0][0] * gridSize * voltageScale * scaleFactors[0];
        labelXII = 0;
        labelYII = 2 * extraSpace + (leadBounds[0][0] - leadBounds[0][1] + leadBounds[1][0]) *
                voltageScale * gridSize * scaleFactors[0];
        labelXIII = 0;
        labelYIII = 3 * extraSpace + (leadBounds[0][0] - leadBounds[0][1] +
                leadBounds[1][0] - leadBounds[1][1] + leadBounds[2][0]) *
                voltageScale * gridSize * scaleFactors[0];

        labelXaVR = 0;
        labelYaVR = labelYIII + extraSpace + (leadBounds[3][0] - leadBounds[2][1]) * voltageScale * gridSize * scaleFactors[0];

        labelXaVL = 0;
        labelYaVL = labelYaVR + extraSpace + (leadBounds[4][0] - leadBounds[3][1]) * voltageScale * gridSize * scaleFactors[0];

        labelXaVF = 0;
        labelYaVF = labelYaVL + extraSpace + (leadBounds[5][0] - leadBounds[4][1]) * voltageScale * gridSize * scaleFactors[0];

        labelXV1 = 0;
        // Dividing by 320f and multiplying by 10 equals voltageScale, so V1's top uses the V-lead
        // scale while aVF's bottom above it uses the limb scale; this is where the two columns
        // meet.
        labelYV1 = labelYaVF + extraSpace + leadBounds[6][0] / 320f * 10 * gridSize * scaleFactors[1] - leadBounds[5][1] * voltageScale * gridSize * scaleFactors[0];

        labelXV2 = 0;
        labelYV2 = labelYV1 + extraSpace + (leadBounds[7][0] - leadBounds[6][1]) * voltageScale * gridSize * scaleFactors[1];

        labelXV3 = 0;
        labelYV3 = labelYV2 + extraSpace + (leadBounds[8][0] - leadBounds[7][1]) * voltageScale * gridSize * scaleFactors[1];

        labelXV4 = 0;
        labelYV4 = labelYV3 + extraSpace + (leadBounds[9][0] - leadBounds[8][1]) * voltageScale * gridSize * scaleFactors[1];

        labelXV5 = 0;
        labelYV5 = labelYV4 + extraSpace + (leadBounds[10][0] - leadBounds[9][1]) * voltageScale * gridSize * scaleFactors[1];

        labelXV6 = 0;
        labelYV6 = labelYV5 + extraSpace + (leadBounds[11][0] - leadBounds[10][1]) * voltageScale * gridSize * scaleFactors[1];

    }


    /**
     * Square pulse starting one grid right of startX: two grids of baseline, a rise of 10 grids
     * times valueY, two grids of plateau, a drop, and two more grids of baseline ending at startX
     * plus 7 grids. At valueY 1 it is 10 grid units tall, the height a 320 ADU swing gets at scale
     * 1.
     */
    private void drawPulse(float startX, float endY, float valueY, Canvas canvas) {
        Path path = new Path();
        path.moveTo(startX + gridSize, endY);
        path.lineTo(startX + gridSize * 3, endY);
        path.lineTo(startX + gridSize * 3, endY - 10 * gridSize * valueY);
        path.lineTo(startX + gridSize * 5, endY - 10 * gridSize * valueY);
        path.lineTo(startX + gridSize * 5, endY);
        path.lineTo(startX + gridSize * 7, endY);
        canvas.drawPath(path, paint);
    }

    /**
     * Lays out externally supplied ranges: leadData must have no more rows than leadBounds (12)
     * and at least two columns, max then min.
     */
    private void applyLeadData(float[][] leadData, float externalScale) {
        for (int row = 0; row < leadData.length; row++) {
            for (int col = 0; col < 2; col++) {
                leadBounds[row][col] = leadData[row][col];
            }
        }

        for (int lead = 0; lead < leadBounds.length; lead++) {
            // Amplitude in grid units: spans above 640 ADU (20 units) are cut to 640 and spans
            // under 160 ADU (5 units) are widened to 160, keeping min and moving max.
            float leadAmplitude = (leadBounds[lead][0] - leadBounds[lead][1]) * voltageScale;
            if (leadAmplitude > 20) {
                leadBounds[lead][0] = leadBounds[lead][1] + 640;
            } else if (leadAmplitude < 5) {  //幅值小于5时，取160_ADU
                leadBounds[lead][0] = leadBounds[lead][1] + 160;
            }
        }
        // Layout height comes from the last measure pass and replaces the value onSizeChanged
        // stored.
        float fixedHeight = getMeasuredHeight();
        viewHeight = fixedHeight;
        float fixedLeads = 0;
        float remainingLeads = 0;
        // Sums band heights in grid units at scale 1: leads 0 to 5 into fixedLeads and leads 6 to
        // 11 into remainingLeads.
        for (int l = 0; l < leadBounds.length; l++) {
            if (l < 6) {
                fixedLeads = fixedLeads + (leadBounds[l][0] - leadBounds[l][1]) * voltageScale;
            } else {
                remainingLeads = remainingLeads + (leadBounds[l][0] - leadBounds[l][1]) * voltageScale;
            }
        }
        // Zero means choose automatically; any other value is applied to both groups.
        if (externalScale == 0) {
            scaleFactors[0] = scaleTable[scaleTable.length - 1][0];
            scaleFactors[1] = scaleTable[scaleTable.length - 1][1];
            // The search starts at row 1, so the 2.0 row is never picked here; the first row whose
            // scaled total fits the budget wins. With gridSize 10 and height 1000 the budget is 97
            // units: twelve leads of 5 units give 60 at scale 1, which fits, while twelve leads of
            // 10 units give 120, so row 2 at 0.5 (60 units) is used.
            for (int p = 1; p < scaleTable.length; p++) {
                if ((scaleTable[p][0] * fixedLeads + scaleTable[p][1] * remainingLeads) <= (viewHeight / gridSize - marginUnits)) {
                    scaleFactors[0] = scaleTable[p][0];
                    scaleFactors[1] = scaleTable[p][1];
                    break;
                } else {
                    Log.i("lyj", "impropriate scale");
                }
            }
        } else {
            scaleFactors[0] = externalScale;
            scaleFactors[1] = externalScale;
        }

        // When no row fits, the smallest row is used, and this floor keeps both scales at least
        // 0.5.
        if (scaleFactors[0] < 0.5f) {
            scaleFactors[0] = 0.5f;
        }
        if (scaleFactors[1] < 0.5f) {
            scaleFactors[1] = 0.5f;
        }

        Log.i("lyj", "-------finalScale:" + scaleFactors[0] + ", "+ scaleFactors[1]);

        // Spreads the leftover pixels over 13 gaps, one above each lead and one after the last; in
        // the 5-unit example, 1000 minus 600 minus 30 leaves 370, about 28.5 pixels per gap.
        extraSpace = (viewHeight - (scaleFactors[0] * fixedLeads + remainingLeads * scaleFactors[1]) * gridSize - marginUnits * gridSize) / 13.0f;
        Log.i("lyj", "------------extra space12:" + extraSpace + ", height:" + viewHeight + ", final total height:" + (scaleFactors[0] * fixedLeads + remainingLeads * scaleFactors[1]) * gridSize);
        Log.i("lyj", "---------numberOfCount:" + (totalCount + leadCount + 1));
        Log.i("lyj", "-----------sWidth:" + gridSize + "height:" + fixedHeight + "number of count:" + (totalCount + leadCount + 1) + "mSgriwidth:" + gridSize);
    }

    /**
     * Copies one packet per lead into sampleData at sampleOffset and advances the offset; newData
     * needs at least leadCount rows of equal length, and sampleData must have room past the
     * offset.
     */
    private void appendSamples(short[][] newData) {
        segmentLength = newData[0].length;
        for (int idx = 0; idx < leadCount; idx++) {
            for (int s = 0; s < segmentLength; s++) {
                sampleData[idx][sampleOffset + s] = newData[idx][s];
            }
        }
        sampleOffset = sampleOffset + newData[0].length;
    }

    /**
     * Reduces each lead to one value per window of windowSize samples so peaks stay visible. The
     * first window yields its first sample, and a window with no negative sample yields its
     * maximum. A window with no positive sample yields its minimum, and a mixed window yields the
     * sample farthest from the previous output.
     */
    private float[][] downsampleData(float[][] raw) {
        // Integer division runs before Math.ceil, so the size is the floor; input lengths are
        // expected to be whole multiples of windowSize, as with 8-sample packets.
        float[][] compressed = new float[leadCount][(int) Math.ceil(raw[0].length / windowSize)];
        for (int ch = 0; ch < raw.length; ch++) {
            int destIdx = 0;
            for (int startIdx = 0; startIdx < raw[ch].length; startIdx = startIdx + windowSize) {
                if (startIdx == 0) {
                    compressed[ch][destIdx] = raw[ch][startIdx];
                } else {
                    float maxAllDelta = 0;
                    int selectedIdx = startIdx;

                    float findMax = 0, findMin = 0;
                    int upCount = 0, downCount = 0;
                    for (int o = startIdx; o < startIdx + windowSize; o++) {
                        // Zeros count toward both tallies, so an all-zero window takes the maximum
                        // branch and yields 0.
                        if (raw[ch][o] >= 0) {
                            upCount++;
                        }
                        if (raw[ch][o] <= 0) {
                            downCount ++;
                        }
                    }

                    if (upCount >= windowSize) {
                        findMax = raw[ch][startIdx];
                        for (int y = startIdx + 1; y < startIdx + windowSize; y++) {
                            if (raw[ch][y] > findMax) {
                                findMax = raw[ch][y];
                            }
                        }
                        compressed[ch][destIdx] = findMax;
                    } else if (downCount >= windowSize) {
                        findMin = raw[ch][startIdx];
                        for (int y = startIdx + 1; y < startIdx + windowSize; y++) {
                            if (raw[ch][y] < findMin) {
                                findMin = raw[ch][y];
                            }
                        }
                        compressed[ch][destIdx] = findMin;
                    } else {
                        // Example: with a previous output of 0 and window values -6 and 4, -6 is 6
                        // away and wins; ties keep the earlier sample because the test is strictly
                        // greater.
                        for (int e = startIdx; e < startIdx + windowSize; e++) {
                            float allDelta = Math.abs(compressed[ch][destIdx - 1] - raw[ch][e]);
                            if (allDelta > maxAllDelta) {
                                maxAllDelta = allDelta;
                                selectedIdx = e;
                            }
                        }
                        compressed[ch][destIdx] = raw[ch][selectedIdx];
                    }
                }
                destIdx++;
            }
        }
        return compressed;
    }

    /**
     * The pulse sits at x 0 with its baseline 6 grids above the bottom edge, and its height
     * follows the V-lead scale.
     */
    private void drawCalibration(Canvas canvas) {
        paint.setColor(gridColor);
        paint.setStyle(Paint.Style.STROKE);
        drawPulse(labelXV6, getMeasuredHeight() - gridSize * 6, scaleFactors[1], canvas);

    }

    /**
     * Derives the ranges from compressed samples; both extremes start at 0, so max is never below
     * 0, min is never above 0, and every band includes the zero line.
     */
    private void computeScale(float[][] pCompressed) {
        float[] max = new float[pCompressed.length];
        float[] min = new float[pCompressed.length];
        for (int k = 0; k < pCompressed.length; k++) {
            max[k] = 0;
            min[k] = 0;
            for (int m = 0; m < pCompressed[k].length; m++) {
                if (pCompressed[k][m] > max[k]) {
                    max[k] = pCompressed[k][m];
                }
                if (pCompressed[k][m] < min[k]) {
                    min[k] = pCompressed[k][m];
                }
            }

            //找波形的最大、最小幅值
            int segmentCount = (int) Math.ceil(((max[k] - min[k]) / 320f) * 10);
            Log.i("lyj", "-----------max:" + max[k] + ", min:" + min[k] + ", count:" + segmentCount);
            // segmentCount is the range in grid units rounded up; for example, a 500 ADU span
            // gives ceil(15.625) = 16.
            totalCount += segmentCount;
        }

        for (int s = 0; s < pCompressed.length; s++) {
            leadBounds[s][0] = max[s];
            leadBounds[s][1] = min[s];
        }

        for (int lea = 0; lea < leadBounds.length; lea++) {
            float leadAmplitude = (leadBounds[lea][0] - leadBounds[lea][1]) * voltageScale;
            if (leadAmplitude > 20) {
                leadBounds[lea][0] = leadBounds[lea][1] + 640;
            } else if (leadAmplitude < 5) {  //幅值小于5时，取160_ADU
                leadBounds[lea][0] = leadBounds[lea][1] + 160;
            }
        }

        // 查找合适的scale
        float fixedHeight = getMeasuredHeight();
        viewHeight = fixedHeight;
        float fixedLeads = 0;
        float remainingLeads = 0;
        for (int l = 0; l < leadBounds.length; l++) {
            if (l < 6) {
                fixedLeads = fixedLeads + (leadBounds[l][0] - leadBounds[l][1]) * voltageScale;
            } else {
                remainingLeads = remainingLeads + (leadBounds[l][0] - leadBounds[l][1]) * voltageScale;
            }
        }
        // Unlike applyLeadData, this search starts at row 0, reserves no margin and sets no
        // default, so if no row fits, scaleFactors keep their previous values.
        for (int p = 0; p < scaleTable.length; p++) {
            if ((scaleTable[p][0] * fixedLeads + scaleTable[p][1] * remainingLeads) <= (viewHeight/gridSize)) {
                scaleFactors[0] = scaleTable[p][0];
                scaleFactors[1] = scaleTable[p][1];
                break;
            } else {
                Log.i("lyj", "impropriate scale");
            }
        }

        // Same 13-gap split as applyLeadData, but without the reserved margin.
        extraSpace = (viewHeight - (scaleFactors[0] * fixedLeads + remainingLeads * scaleFactors[1]) * gridSize) / 13.0f;
    }

    private void clearCanvas(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
    }

    /**
     * Rebuilds everything from raw packets: sampleData is sized for 8 samples per package, and
     * each package is copied in order, then downsampled, measured and laid out before a redraw.
     * Every element must be a 12-lead package whose data has 12 rows.
     */
    private void setDataSet12Leads(List<EffectivePackageData12Leads> packageList) {
        this.sampleOffset = 0;
        sampleData = null;
        leadBounds = null;
        sampleData = new float[leadCount][packageList.size() * 8];
        leadBounds = new float[leadCount][2];
        for (int i = 0; i < packageList.size(); i++) {
            EffectivePackageData12Leads data12Leads = (EffectivePackageData12Leads) packageList.get(i);
            short[][] vArrays = data12Leads.getDataFromPackage();
            Log.i("lyj", "--------size:" + vArrays.length + ", vLength:" + vArrays[0].length);
            appendSamples(vArrays);
        }
        compressedData = null;
        compressedData = downsampleData(this.sampleData);
        computeScale(this.compressedData);
        Log.i("lyj", "------------size of dataSource[0]" + sampleData[0].length);
        computeLeadPositions();

        this.invalidate();

    }

    /**
     * Each name is drawn 7 grids from the left edge and 3 grids above the bottom of its band;
     * subtracting min times the scale from the zero line reaches the band's bottom edge. The text
     * is 3.5 grids tall.
     */
    public void drawLeadLabels(Canvas canvas) {
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(gridSize * 3.5f);
        int diff = (int) (gridSize * 7);
        int margin = (int) (gridSize * 3);
        canvas.drawText("I", labelXI + diff, labelYI - leadBounds[0][1] * voltageScale * gridSize * scaleFactors[0] - margin, paint);
        canvas.drawText("II", labelXII + diff, labelYII - leadBounds[1][1] * voltageScale * gridSize * scaleFactors[0] - margin, paint);
        canvas.drawText("III", labelXIII + diff, labelYIII - leadBounds[2][1] * voltageScale * gridSize * scaleFactors[0] - margin, paint);
        canvas.drawText("aVR", labelXaVR + diff, labelYaVR - leadBounds[3][1] * voltageScale * gridSize * scaleFactors[0] - margin, paint);
        canvas.drawText("aVL", labelXaVL + diff, labelYaVL - leadBounds[4][1] * voltageScale * gridSize * scaleFactors[0] - margin, paint);
        canvas.drawText("aVF", labelXaVF + diff, labelYaVF - leadBounds[5][1] * voltageScale * gridSize * scaleFactors[0] - margin, paint);
        canvas.drawText("V1", labelXV1 + diff, labelYV1 - leadBounds[6][1] * voltageScale * gridSize * scaleFactors[1] - margin, paint);
        canvas.drawText("V2", labelXV2 + diff, labelYV2 - leadBounds[7][1] * voltageScale * gridSize * scaleFactors[1] - margin, paint);
        canvas.drawText("V3", labelXV3 + diff, labelYV3 - leadBounds[8][1] * voltageScale * gridSize * scaleFactors[1] - margin, paint);
        canvas.drawText("V4", labelXV4 + diff, labelYV4 - leadBounds[9][1] * voltageScale * gridSize * scaleFactors[1] - margin, paint);
        canvas.drawText("V5", labelXV5 + diff, labelYV5 - leadBounds[10][1] * voltageScale * gridSize * scaleFactors[1] - margin, paint);
        canvas.drawText("V6", labelXV6 + diff, labelYV6 - leadBounds[11][1] * voltageScale * gridSize * scaleFactors[1] - margin, paint);

    }

    /**
     * Stores grid size and paper settings, lays out the supplied ranges, reports the sensitivity,
     * then recomputes positions and redraws; layout reads the measured height as it stands at the
     * time of the call.
     */
    public void updateData(float pSpeed, float[][] leadData, float pUnit, float externalScale, SensitivityInfoCallBack callBack, float gridSizeValue) {
        this.paperSpeed = pSpeed;
        gridSize = gridSizeValue;
        paperUnit = pUnit;
        Log.i("lyj", "--------unit change 12 view BG:" + paperUnit);
        applyLeadData(leadData, externalScale);
        if (callBack != null) {
            // Reports the limb-lead scale times 10 as an int: 1.0 reports 10 and 0.5 reports 5.
            callBack.sensitivityInfoReady((int) (scaleFactors[0] * 10));
        }
        computeLeadPositions();
        this.invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Labels are drawn before the pulse; each one sets its own colour and style on the shared
        // paint first.
        clearCanvas(canvas);

        drawLeadLabels(canvas);
        drawCalibration(canvas);

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The stored height is replaced by the measured height on the next applyLeadData or
        // computeScale, so a resize alone does not move the labels until new data arrives.
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
