/*
 * Draws the fixed layer of an ECG strip: a label for each of the six limb leads (I, II, III, aVR,
 * aVL, aVF) and a calibration pulse, on a transparent canvas, with band heights fitted to the
 * view. configure takes per-lead top and bottom values, clamps each range, picks an amplitude
 * scale and the spacing between bands, reports the scale to a callback, then computes each lead's
 * baseline and redraws. The private data setters take the same path from raw packets: fill a
 * per-lead sample buffer, downsample it, derive ranges with computeScale, then lay out.
 * leadRanges, amplitudeScale and leadSpacing are shared state, so the scale step must run before
 * computeLeadLayout and onDraw.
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
 * 毫米记录纸View(使用12路),静态背景, 自适应高度<br/>
 */
public class Cardiograph261ViewStaticBG extends View {


    /************ Basic Settings **************/
    protected Paint paint;
    protected int textColor = Color.parseColor("#D3D3D3");

    private int pulseColor = Color.parseColor("#D3D3D3");
    /**
     * Pixel size of one small grid square; every length on screen is a multiple of it, and
     * configure replaces it.
     */
    protected float smallGridSize = 10;
    //显示的导联数
    private int leadCount = 12;
    private float[][] rawSamples;

    private int samplesPerPacket = 8;
    /**
     * Candidate vertical scales, tried from first to last; the first that fits the view height
     * wins.
     */
    private float[] amplitudeScales = {2f, 1f, 0.5f, 0.2f};
    /**
     * Converts sample counts to small-grid units: 320 counts times 0.03125 gives 10 grid squares.
     */
    private float voltsPerCount = 0.03125f;
    /**
     * Next free column in rawSamples; the append methods write a packet there and advance it by
     * the packet length.
     */
    private int writeIndex = 0;
    /**
     * 纸长,出去背景格多少格
     */
    int gridCount = 0;
    /**
     * Per-lead value range in counts, column 0 the top and column 1 the bottom. configure copies
     * into these three-column rows; the data setters replace it with two-column rows.
     */
    float[][] leadRanges = new float[leadCount][3];


    /*********** Data Handling ***************/
    //数据抽稀参数
    private int decimateStep = 8;

    //心电图采样频率
    private float sampleRate = 500;
    //默认块大小
    private int defaultBlockSize = 8;

    //纸速
    private float paperSpeed = 25;

    /**
     * Small grids reserved at the bottom when configure fits the scale.
     */
    private float marginGrids = 3;

    private List<EffectivePackageData> packages;
    private float[][] downsampledData;
    float lead1OriginX, lead2OriginX, lead3OriginX,leadAvrOriginX, leadAvlOriginX, leadAvfOriginX;
    float lead1Baseline, lead2Baseline, lead3Baseline,leadAvrBaseline, leadAvlBaseline, leadAvfBaseline;

    private float amplitudeScale;
    private float leadSpacing;

    public Cardiograph261ViewStaticBG(Context context) {
        this(context, null);
    }

    public Cardiograph261ViewStaticBG(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so this one sets up the paint, an empty package list and
     * a one-column placeholder buffer per lead.
     */
    public Cardiograph261ViewStaticBG(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        packages = new ArrayList<EffectivePackageData>();
        rawSamples = new float[leadCount][1];
    }

    /**
     * Creates only the paint; the package list and sample buffer stay null here.
     */
    public Cardiograph261ViewStaticBG(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint = new Paint();
    }

    /**
     * Each row of allVoltage0 holds a lead's top and bottom in counts. A sensitivity of 0 lets the
     * view choose a scale. The callback gets the chosen scale times 10, truncated, so 0.5 reports
     * 5 and 2 reports 20. Scaling must finish before computeLeadLayout reads leadSpacing.
     */
    public void configure(float xDotPerDot,float[][] allVoltage0, float paperSpeed0,float sensitivity0, SensitivityInfoCallBack callback,float smallWidth0) {
        this.smallGridSize = smallWidth0;
        this.gainFactor = xDotPerDot;
        this.paperSpeed = paperSpeed0;
        updateScaleFromData(allVoltage0, sensitivity0);
        if(callback!=null) {
            callback.sensitivityInfoReady((int) (amplitudeScale * 10));
        }
        computeLeadLayout();
        invalidate();
    }

    /**
     * 设置12路波形
     *
     * @param packagelist
     */
    private void setDataSet12Leads(List<EffectivePackageData12Leads> packagelist) {
        // Each call rebuilds the buffer for packagelist.size() times 8 samples per lead, so each
        // packet should hold 8 samples per lead, written from column 0. Order matters: append,
        // downsample, run computeScale on the downsampled rows, lay out, then redraw.
        writeIndex = 0;
        rawSamples = null;
        leadRanges = null;
        rawSamples = new float[leadCount][packagelist.size() * 8];
        leadRanges = new float[leadCount][2];
        for (int i = 0; i < packagelist.size(); i++) {

            EffectivePackageData12Leads effectivePackageData = packagelist.get(i);
            short[][] vlist = effectivePackageData.getDataFromPackage();
            // Reads vlist[0], so every packet needs at least one lead row.
            Log.i("ecgview", "--------size:" + vlist.length + ", vLength:" + vlist[0].length);
            appendLeads12(vlist);
        }
        downsampledData = null;
        downsampledData = downsample(rawSamples);

        computeScale(downsampledData);
        Log.i("ecgview", "------------size of dataSource[0]" + rawSamples[0].length);
        computeLeadLayout();
        invalidate();
    }


    /**
     * 设置心电数据8路数据
     *
     * @param packagelist
     */
    private void setDataSet(List<EffectivePackageData> packagelist) {
        rawSamples = null;
        // Keeps the caller's list itself as packages; of the two setters, only this one assigns
        // that field.
        packages = packagelist;
        writeIndex = 0;
        Log.i("ecgview", "----------size after save:" + packages.size());
        rawSamples = new float[leadCount][packagelist.size() * 8];
        leadRanges = new float[leadCount][2];
        for (int i = 0; i < packages.size(); i++) {

            EffectivePackageData effectivePackageData = packages.get(i);
            short[][] vlist = effectivePackageData.getDataFromPackage();
            Log.i("ecgview", "--------size:" + vlist.length + ", vLength:" + vlist[0].length);
            // Packets here carry eight input rows, which appendDerivedLeads expands into twelve
            // leads.
            appendDerivedLeads(vlist);
        }
        downsampledData = null;
        downsampledData = downsample(rawSamples);
        computeScale(downsampledData);
        computeLeadLayout();
        invalidate();
    }


    float gainFactor;
    /**
     * 计算适当的放大倍数
     *
     * @param data
     */
    private void computeScale(float[][] data) {
        // Per-lead extremes start at 0, so every range includes zero: a lead sampled from 40 to
        // 200 records max 200 and min 0.
        gridCount = 0;
        float maxvalue = 0, minivalue = 0;
        for (int i = 0; i < leadCount; i++) {
            maxvalue = 0;
            minivalue = 0;
            for (int j = 0; j < data[i].length; j++) {
                if (data[i][j] > maxvalue) {
                    maxvalue = data[i][j];
                }
                if (data[i][j] < minivalue) {
                    minivalue = data[i][j];
                }
            }
            // Counts small grids per lead, ten per 320 counts, rounded up: a range of 400 counts
            // gives ceil(12.5) = 13. gridCount sums these over all leads.
            int count = (int) Math.ceil((float) (maxvalue - minivalue) / 320 * 10);

            Log.i("ecgview", "-----------max:" + maxvalue + ", min:" + minivalue + ", count:" + count);
            gridCount += count;
            leadRanges[i][0] = maxvalue;
            leadRanges[i][1] = minivalue;
        }
        for (int i = 0; i < leadRanges.length; i++) {
            // This is the range in grid units. Above 20 it is cut to 640 counts (20 grids), and
            // below 5 it is raised to 160 counts (5 grids), each time by moving the top and
            // keeping the bottom. A range of 1000 counts is 31.25 units and becomes 20.
            float gain = (leadRanges[i][0] - leadRanges[i][1]) * voltsPerCount;
            if (gain > 20) {
                leadRanges[i][0] = leadRanges[i][1] + 4 * 16 * 10;

            } else if (gain < 5) {
                leadRanges[i][0] = leadRanges[i][1] + 16 * 10;

            }
        }

        // Uses the measured height, replacing whatever onSizeChanged stored.
        viewHeight = getMeasuredHeight();

        // only the six limb leads count towards the total height
        float totalRange = 0;
        for (int i = 0; i < leadRanges.length; i++) {
            if (i < 6) {
                totalRange += (leadRanges[i][0] - leadRanges[i][1]) * voltsPerCount;
            } else {
                float top = leadRanges[i][0];
                float bottom = leadRanges[i][1];
            }
        }
        // Starts at scale 2, with no bottom margin and no lower floor, unlike updateScaleFromData;
        // if nothing fits, amplitudeScale keeps its previous value.
        for (int i = 0; i < amplitudeScales.length; i++) {
            if (amplitudeScales[i] * totalRange <= viewHeight / smallGridSize ) {
                amplitudeScale = amplitudeScales[i];
                break;
            }else{
                Log.i("ecgview", "impropriate scale");
            }
        }
        // The height left after the six bands is split into seven equal gaps, one above each band
        // and one below the last.
        leadSpacing =(viewHeight - amplitudeScale*totalRange*smallGridSize)/7;
        Log.i("ecgview", "---------height:" + viewHeight);
    }




    private void appendDerivedLeads(short[][] derived) {
        // Packet length is taken from row 0, and every row is assumed to be at least that long.
        samplesPerPacket = derived[0].length;
        for (int k = 0; k < leadCount; k++) {
            if (k == 0 || k == 1) {
                for (int i = 0; i < samplesPerPacket; i++) {
                    rawSamples[k][writeIndex + i] = derived[k][i];
                }
                continue;
            }
            if (k == 2) {
                for (int i = 0; i < samplesPerPacket; i++) {
                    rawSamples[k][writeIndex + i] = derived[1][i] - derived[0][i];
                }
            } else if (k == 3) {
                for (int i = 0; i < samplesPerPacket; i++) {
                    rawSamples[k][writeIndex + i] = (float) (-0.5 * (derived[1][i] + derived[0][i]));
                }
            } else if (k == 4) {
                for (int i = 0; i < samplesPerPacket; i++) {
                    rawSamples[k][writeIndex + i] = (float) (derived[0][i] - 0.5 * derived[1][i]);
                }
            } else if (k == 5) {
                for (int i = 0; i < samplesPerPacket; i++) {
                    rawSamples[k][writeIndex + i] = (float) (derived[1][i] - 0.5 * derived[0][i]);
                }
            } else {
                for (int i = 0; i < samplesPerPacket; i++) {
                    rawSamples[k][writeIndex + i] = derived[k - 4][i];
                }
            }
        }
        writeIndex += derived[0].length;
    }
    private void appendLeads12(short[][] lead12) {
        // Copies twelve rows one to one, so the packet needs at least twelve rows of equal length.
        samplesPerPacket = lead12[0].length;
        for (int k = 0; k < leadCount; k++) {
            for (int i = 0; i < samplesPerPacket; i++) {
                rawSamples[k][writeIndex + i] = lead12[k][i];
            }
        }
        writeIndex += lead12[0].length;
    }

    // keeps, per block, the sample farthest from the previously kept one
    private float[][] downsample(float[][] rawSamples) {
        // The slot count uses integer division before ceil, so the sample count should be a
        // multiple of decimateStep; each block also reads all decimateStep of its samples.
        float[][] result = new float[leadCount][(int) Math.ceil(rawSamples[0].length / decimateStep)];
        for (int k = 0; k < rawSamples.length; k++) {
            int idx = 0;

            for (int i = 0; i < rawSamples[k].length; ) {
                // The first block keeps only its first sample, which anchors the comparison for
                // the second block.
                if (i == 0) {
                    result[k][idx] = rawSamples[k][i];
                } else {
                    float outliner = 0;
                    int outlinerIndex = i;
                    // Distances are measured from the last kept value. Ties keep the earliest
                    // sample, and if every distance is 0 the block's first sample is kept. After a
                    // kept 10, a block starting 12, 3, 15, 9 gives distances 2, 7, 5, 1 and keeps
                    // 3, unless a later sample lies farther away.
                    for (int j = i; j < decimateStep + i; j++) {
                        float dist = Math.abs(result[k][idx - 1] - rawSamples[k][j]);

                        if (dist > outliner) {
                            outliner = dist;
                            outlinerIndex = j;
                        }
                    }
                    result[k][idx] = rawSamples[k][outlinerIndex];
                }
                i += (decimateStep);
                idx++;

            }
        }
        return result;
    }

    /**
     * Each baseline is the y where a count of zero lands, at k = voltsPerCount * smallGridSize *
     * amplitudeScale pixels per count, with higher values drawn higher. Lead I's top sits at y =
     * leadSpacing. Each next baseline adds leadSpacing plus its own top minus the previous bottom,
     * so every band starts leadSpacing below the previous band's bottom. All origins are x = 0.
     */
    private void computeLeadLayout() {

        lead1OriginX = 0;
        lead1Baseline = leadSpacing + leadRanges[0][0] * voltsPerCount * smallGridSize * amplitudeScale;

        lead2OriginX = 0;
        lead2Baseline = lead1Baseline + leadSpacing + (leadRanges[1][0]- leadRanges[0][1]) * voltsPerCount * smallGridSize * amplitudeScale;

        lead3OriginX = 0;
        lead3Baseline = lead2Baseline + leadSpacing + (leadRanges[2][0]- leadRanges[1][1]) * voltsPerCount * smallGridSize * amplitudeScale;

        leadAvrOriginX = 0;
        leadAvrBaseline = lead3Baseline + leadSpacing + (leadRanges[3][0]- leadRanges[2][1]) * voltsPerCount * smallGridSize * amplitudeScale;

        leadAvlOriginX = 0;
        leadAvlBaseline = leadAvrBaseline + leadSpacing + (leadRanges[4][0] - leadRanges[3][1]) * voltsPerCount * smallGridSize * amplitudeScale;

        leadAvfOriginX = 0;
        leadAvfBaseline = leadAvlBaseline + leadSpacing + (leadRanges[5][0] - leadRanges[4][1]) * voltsPerCount * smallGridSize * amplitudeScale;

        float averageVoltage = leadRanges[5][1];
    }

    //清除背景
    private void clearBackground(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
    }

    //画导联名称
    public void drawLeadLabels(Canvas canvas) {
        paint.setColor(textColor);
        //画波形名称
        paint.setTextSize(smallGridSize * 3.5f);
        // Each label sits 7 grids in from the left and 3 grids above the bottom edge of its lead's
        // band.
        canvas.drawText("I", lead1OriginX + (int) (smallGridSize * 7), lead1Baseline - leadRanges[0][1] * voltsPerCount * smallGridSize * amplitudeScale - (int) (smallGridSize * 3), paint);
        canvas.drawText("II", lead2OriginX + (int) (smallGridSize * 7), lead2Baseline - leadRanges[1][1] * voltsPerCount * smallGridSize * amplitudeScale - (int) (smallGridSize * 3), paint);
        canvas.drawText("III", lead3OriginX + (int) (smallGridSize * 7), lead3Baseline - leadRanges[2][1] * voltsPerCount * smallGridSize * amplitudeScale - (int) (smallGridSize * 3), paint);
        canvas.drawText("aVR", leadAvrOriginX + (int) (smallGridSize * 7), leadAvrBaseline - leadRanges[3][1] * voltsPerCount * smallGridSize * amplitudeScale - (int) (smallGridSize * 3), paint);
        canvas.drawText("aVL", leadAvlOriginX + (int) (smallGridSize * 7), leadAvlBaseline - leadRanges[4][1] * voltsPerCount * smallGridSize * amplitudeScale - (int) (smallGridSize * 3), paint);
        canvas.drawText("aVF", leadAvfOriginX + (int) (smallGridSize * 7), leadAvfBaseline - leadRanges[5][1] * voltsPerCount * smallGridSize * amplitudeScale - (int) (smallGridSize * 3), paint);
    }
    private float viewHeight;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only records the height; scale, spacing and baselines are recomputed only when configure
        // or a data setter runs.
        viewHeight=h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Labels are drawn before the pulse, and drawCalibrationMark leaves the shared paint in
        // STROKE style, which the label text then uses on later draws.
        clearBackground(canvas);
        drawLeadLabels(canvas);
        drawCalibrationMark(canvas);
        Log.i("ecgview", "-------------swidth:" + smallGridSize);
        super.onDraw(canvas);
    }

    private void drawCalibrationMark(Canvas canvas) {
        paint.setColor(pulseColor);
        paint.setStyle(Paint.Style.STROKE);
        float x0 = leadAvfOriginX;
        // The pulse base sits 6 grids above the bottom of the view, at the x origin shared by all
        // leads.
        float y0 = getMeasuredHeight() - smallGridSize * 6;
        drawCalibrationPulse(x0, y0, amplitudeScale, canvas);
    }

    private void drawCalibrationPulse(float x0, float y0, float minMultiple, Canvas canvas) {
        Path aPath = new Path();
        // Traces 2 grids of baseline, a rise of 10 grids times the scale, 2 grids across the top,
        // the drop, and 2 more grids of baseline, from x0+1 to x0+7 grids. At scale 1 and 10 px
        // per grid the pulse is 100 px tall.
        aPath.moveTo(x0 + smallGridSize * 1, y0);
        aPath.lineTo(x0 + smallGridSize * 3, y0);
        aPath.lineTo(x0 + smallGridSize * 3, y0 - smallGridSize * 10 * minMultiple);
        aPath.lineTo(x0 + smallGridSize * 5, y0 - smallGridSize * 10 * minMultiple);
        aPath.lineTo(x0 + smallGridSize * 5, y0);
        aPath.lineTo(x0 + smallGridSize * 7, y0);
        canvas.drawPath(aPath, paint);
    }

    private void updateScaleFromData(float[][] data, float scale) {
        // Copies each value into the matching cell, so data may have at most as many rows as
        // leadRanges and at most three columns; column 0 is read as top, column 1 as bottom.
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                leadRanges[i][j] = data[i][j];
            }
        }
        for (int i = 0; i < leadRanges.length; i++) {
            float gain = (leadRanges[i][0] - leadRanges[i][1]) * voltsPerCount;
            if (gain > 20) {
                leadRanges[i][0] = leadRanges[i][1] + 16 * 4 * 10;

            } else if (gain < 5) {
                leadRanges[i][0] = leadRanges[i][1] + 16 * 10;
            }
        }

        // Before the first measure pass this is 0, so with sensitivity 0 no scale fits and the
        // floor of 0.5 decides.
        viewHeight = getMeasuredHeight();

        float totalRange = 0;
        for (int i = 0; i < leadRanges.length; i++) {
            if (i < 6) {
                totalRange += (leadRanges[i][0] - leadRanges[i][1]) * voltsPerCount;
            } else {
                float top = leadRanges[i][0];
                float bottom = leadRanges[i][1];
            }
        }
        if (scale == 0) {
            // the largest scale is skipped here; if none fits, the smallest one is used
            amplitudeScale = amplitudeScales[amplitudeScales.length - 1];
            for (int i = 1; i < amplitudeScales.length; i++) {
                // Example: 1200 px at 10 px per grid gives 120 - 3 = 117 grids. Six leads of 20
                // units total 120, so scale 1 needs 120 and fails, while scale 0.5 needs 60 and is
                // chosen.
                if (amplitudeScales[i] * totalRange <= viewHeight / smallGridSize -marginGrids) {
                    amplitudeScale = amplitudeScales[i];
                    break;
                } else {
                    Log.i("ecgview", "impropriate scale");
                }
            }
        } else {
            amplitudeScale = scale;
        }
        // A floor of 0.5 applies, so 0.2 is never kept and an explicit lower sensitivity is
        // raised. It also raises the smallest scale used when nothing fit.
        if(amplitudeScale<0.5f){
            amplitudeScale=0.5f;
        }
        // Continuing the example: (1200 - 0.5 * 120 * 10 - 3 * 10) / 7 = 570 / 7, about 81.4 px
        // per gap.
        leadSpacing = (viewHeight - amplitudeScale * totalRange * smallGridSize-marginGrids*smallGridSize) / 7;
    }


}
