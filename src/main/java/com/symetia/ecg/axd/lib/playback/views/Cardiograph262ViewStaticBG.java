/*
 * Draws the fixed background for a six-trace ECG layout: a label for each chest lead V1–V6,
 * stacked top to bottom, plus one calibration pulse near the bottom left. applyConfig takes
 * per-channel [max, min] ranges, clamps each span to between 5 and 20 grid squares, picks a
 * vertical scale that fits the six spans into the view height, splits the leftover height into
 * seven equal gaps and derives a baseline y for each trace. onDraw then places labels and the
 * pulse from that shared state (leadRanges, scale, leadSpacing, baselines). The private setDataSet
 * methods build the same state from raw packets instead, buffering samples, downsampling them and
 * measuring ranges before computing baselines. Raw values convert to grid squares at 32 units per
 * square, and gridSize gives pixels per square.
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

public class Cardiograph262ViewStaticBG extends View {
    protected Paint paint;
    /**
     * Pixels per grid square; every distance in the layout is a multiple of it, and applyConfig
     * replaces this default.
     */
    protected float gridSize = 10f;
    /**
     * Lower edge of the V6 trace in pixels, set by computeBaselines.
     */
    float yBottom;
    float x1;
    /**
     * Zero-level y of each trace: a value v sits at baseline - v/32 * gridSize * scale, so larger
     * values are drawn higher. computeBaselines sets each x field to 0.
     */
    float baseline1;
    float x2;
    float baseline2;
    float x3;
    float baseline3;
    float x4;
    float baseline4;
    float x5;
    float baseline5;
    float x6;
    float baseline6;
    private float height;
    private float scale;
    /**
     * Per-channel [max, min] in raw units for channels 0–11; only rows 6–11 drive the layout. The
     * setDataSet methods reallocate it with two columns.
     */
    float[][] leadRanges = new float[12][3];
    private List<EffectivePackageData> packages;
    private float sampleRate;
    private float leadSpacing;
    /**
     * Number of input samples merged into each output point by downsample.
     */
    private int decimation;
    private int channelCount = 12;
    private int samplesPerPacket = 8;
    /**
     * Channel-by-sample buffer that the append methods fill from writeIndex onward.
     */
    private float[][] dataBuffer;
    private float maxSamples;
    private float[][] processedData;
    private float paperSpeed;
    protected int textColor = Color.parseColor("#D3D3D3");
    /**
     * Bottom reserve in grid squares, which fitScale keeps free when fitting and sizing gaps;
     * computeRanges does not reserve it.
     */
    private float margin = 3;
    /**
     * Candidate vertical scales, largest first; at 1.0, 32 raw units take one grid square.
     */
    private float[] scaleSteps = new float[] {2.0f, 1.0f, 0.5f, 0.2f};
    private int gridColor = Color.parseColor("#D3D3D3");
    private float unitScale = 1f / 32f;
    /**
     * Next free column in dataBuffer; reset to 0 before each data set is loaded.
     */
    private int writeIndex = 0;
    /**
     * Sum of the per-channel spans in grid squares from computeRanges, measured before clamping.
     */
    int gridCount = 0;

    /**
     * Stacks the six traces so each trace's top (baseline minus max) lies exactly leadSpacing
     * below the previous trace's bottom (baseline minus min). It needs scale and leadSpacing from
     * fitScale or computeRanges. Example with gridSize 10, scale 1 and leadSpacing 50: V1 max 320
     * gives baseline1 = 50 + 100 = 150; V2 max 320 and V1 min -160 give baseline2 = 150 + 50 +
     * 480/32*10 = 350.
     */
    private void computeBaselines() {
        /*共分12个导联，显示为6个*/
        x1 = 0;
        baseline1 = leadSpacing + (leadRanges[6][0]) * gridSize * unitScale * scale;
        x2 = 0;
        baseline2 = baseline1 + leadSpacing + (leadRanges[7][0] - leadRanges[6][1]) * gridSize * unitScale * scale;
        x3 = 0;
        baseline3 = baseline2 + leadSpacing + (leadRanges[8][0] - leadRanges[7][1]) * gridSize * unitScale * scale;
        x4 = 0;
        baseline4 = baseline3 + leadSpacing + (leadRanges[9][0] - leadRanges[8][1]) * gridSize * unitScale * scale;
        x5 = 0;
        baseline5 = baseline4 + leadSpacing + (leadRanges[10][0] - leadRanges[9][1]) * gridSize * unitScale * scale;
        x6 = 0;
        baseline6 = baseline5 + leadSpacing + (leadRanges[11][0] - leadRanges[10][1]) * gridSize * unitScale * scale;
        // min/320*10 equals min/32, so this is V6's lower edge, computed the same way as the other
        // edges.
        yBottom = baseline6 - ((float)(leadRanges[11][1]/320) * 10 * gridSize * scale);
        Log.i("lyj", "-----------v set Ybottom celibration:" + yBottom);
    }

    /**
     * Draws a square step: flat from 1 to 3 squares right of originX, up 10*amplitude squares,
     * across 2 squares, back down, then flat to 7 squares. With amplitude 1 and gridSize 10 the
     * pulse is 100 px tall, and lead labels begin at 7 squares, clear of it.
     */
    private void drawCalibrationPulse(float originX, float y, float amplitude, Canvas canvas) {
        Path path = new Path();
        path.moveTo(originX + gridSize * 1, y);
        path.lineTo(originX + gridSize * 3, y);
        path.lineTo(originX + gridSize * 3, y - gridSize * 10 * amplitude);
        path.lineTo(originX + gridSize * 5, y - gridSize * 10 * amplitude);
        path.lineTo(originX + gridSize * 5, y);
        path.lineTo(originX + gridSize * 7, y);

        canvas.drawPath(path, paint);
    }

    /**
     * Copies the caller's ranges into leadRanges, then clamps spans and picks scale and
     * leadSpacing. dataSource must not exceed leadRanges in rows or columns, and the view must
     * already be measured because getMeasuredHeight is read.
     */
    private void fitScale(float[][] dataSource, float mCurrentScale) {
        for(int i = 0; i<dataSource.length;i++){
            for(int j = 0; j<dataSource[i].length;j++){
                leadRanges[i][j] = dataSource[i][j];
            }
        }
        int aa = 0;
        int k  = 1;
        // Raises max so each span lies between 5 and 20 squares while min stays put. Example: max
        // 1000, min -200 spans 37.5 squares, so max becomes -200 + 640 = 440; max 50, min -50
        // spans 3.1 squares, so max becomes 110.
        for(aa = 0; aa <leadRanges.length;aa++){
            float ampli = ((leadRanges[aa][0] - leadRanges[aa][1]) * unitScale);
            if(ampli > 20){
                leadRanges[aa][0] = (leadRanges[aa][1] + 20*32);
            }else if(ampli < 5){
                leadRanges[aa][0] = (leadRanges[aa][1] + 5*32);
            }
        }

        height = getMeasuredHeight();

        // Total height in squares of V1–V6 (rows 6–11) at scale 1; rows 0–5 are skipped.
        float bottomMax = 0;
        for (int i = 0; i < leadRanges.length; i++) {
            if(i<6){
            }else{
                bottomMax += ((leadRanges[i][0] - leadRanges[i][1]) * unitScale);
            }
        }

        if(mCurrentScale == 0){
            // Auto mode starts at index 1, so 2.0 is never chosen here. If no step fits, the
            // smallest step is used.
            scale = scaleSteps[scaleSteps.length - 1];
            // Example: height 1000, gridSize 10 and margin 3 leave 97 squares; six 10-square leads
            // give bottomMax 60, and 1.0*60 fits, so scale becomes 1.0.
            for(k = 1; k < scaleSteps.length;k++){
                float s =  scaleSteps[k];
                if(s*bottomMax <= height/gridSize - margin){
                    scale = scaleSteps[k];
                    break;
                }else{
                    Log.i("lyj", "impropriate scale");
                }
            }
        }else{
            scale = mCurrentScale;
        }
        // Floors the scale at 0.5, so an automatic pick of 0.2 or a caller value below 0.5 becomes
        // 0.5.
        if(scale < 0.5f){
            scale = 0.5f;
        }
        // Height left after the scaled leads and the margin is split into seven gaps: one above
        // V1, five between leads and one below V6. In the example above, (1000 - 600 - 30)/7 ≈
        // 52.9 px.
        leadSpacing = (height - (scale * bottomMax * gridSize) - margin * gridSize)/7;
    }

    /**
     * Copies one packet per channel into dataBuffer from writeIndex onward, then advances
     * writeIndex by the packet length. dataSource needs at least channelCount rows.
     */
    private void appendSamples(short[][] dataSource) {
        samplesPerPacket = dataSource[0].length;
        for (int ch = 0; ch < channelCount; ch++) {
            for (int i = 0; i < samplesPerPacket; i++) {
                dataBuffer[ch][writeIndex + i] = dataSource[ch][i];
            }
        }
        writeIndex += dataSource[0].length;
    }

    /**
     * Keeps peaks while reducing each channel by decimation. The first output is the first sample;
     * each later output is the sample in the next block of decimation inputs that lies farthest
     * from the previous output. Example with decimation 4 and inputs 0,0,0,0,1,5,2,0: the outputs
     * are 0 and 5.
     */
    private float[][] downsample(float[][] dataSet) { //wrong logic if data points are less than decimation
        float[][] result =
                new float[channelCount][(int) Math.ceil(dataSet[0].length / decimation)];
        for (int ch = 0; ch < dataSet.length; ch++) {
            for (int i = 0, ii = 0; i < dataSet[ch].length; i += decimation, ii++) {
                if (i == 0) {
                    result[ch][ii] = dataSet[ch][i];
                } else {
                    float d = 0;
                    int peekIndex = i;
                    // The strict > keeps the earliest sample on ties; if the whole block equals
                    // the previous output, the block's first sample is used.
                    for (int k = i; k < i + decimation; k++) {
                        float dpt = Math.abs(result[ch][ii - 1] - dataSet[ch][k]);
                        // newly drawn line point must has some difference with last point
                        // or else just draw as a straight line
                        if (dpt > d) {
                            d = dpt;
                            peekIndex = k;
                        }
                    }
                    result[ch][ii] = dataSet[ch][peekIndex];
                }
            }
        }
        return result;
    }


    /**
     * Sets the grid colour and stroke style on the shared paint, then draws the calibration pulse
     * at x6. The pulse base sits 6 squares above the view bottom, and its height follows the
     * current scale.
     */
    private void drawGrid(Canvas canvas) {

        paint.setColor(gridColor);
        paint.setStyle(Paint.Style.STROKE);

        drawCalibrationPulse(x6, this.getMeasuredHeight() - 6
                * gridSize, scale, canvas);
        Log.i("lyj", "-----------v1 ybottom:" + yBottom);
    }

    /**
     * Counterpart of fitScale for data loaded through the setDataSet methods. It measures each
     * channel's max and min from the downsampled data, clamps the spans the same way, then picks
     * scale and leadSpacing.
     */
    private void computeRanges(float[][] dataSet) {
        int k  = 0;
        gridCount = 0;
        for (int channel = 0; channel < channelCount; channel++) {
            // Both start at 0, so every range includes zero; a channel with only positive samples
            // keeps min 0.
            float max = 0;
            float min = 0;
            for (int i = 0; i < dataSet[channel].length; i++) {
                if (dataSet[channel][i] > max)
                    max = dataSet[channel][i];
                if (dataSet[channel][i] < min)
                    min = dataSet[channel][i];
            }
            // Span in squares, since 320 raw units make 10 squares. Example: max 500 and min -140
            // give ceil(20) = 20.
            int count = (int) Math.ceil((max-min)/320f*10f);
            Log.i("lyj", "-----------max:" + max + ", min:" + min + ", count:" + count);
            gridCount += count;
            leadRanges[channel][0] = max;
            leadRanges[channel][1] = min;
        }
        for(int aa = 0; aa <leadRanges.length;aa++){
            float ampli = ((leadRanges[aa][0] - leadRanges[aa][1]) * unitScale);
            if(ampli > 20){
                leadRanges[aa][0] = (leadRanges[aa][1] + 20*32);
            }else if(ampli < 5){
                leadRanges[aa][0] = (leadRanges[aa][1] + 5*32);
            }
        }

        height = getMeasuredHeight();

        float bottomMax = 0;
        for (int i = 0; i < leadRanges.length; i++) {
            if(i<6){
            }else{
                bottomMax += ((leadRanges[i][0] - leadRanges[i][1]) * unitScale);
            }

        }

        // Unlike fitScale, this loop tries every step, including 2.0, and reserves no margin. If
        // no step fits, scale keeps its previous value.
        for(k = 0; k < scaleSteps.length;k++){
            float s =  scaleSteps[k];
            if(s*bottomMax <= height/gridSize){
                scale = scaleSteps[k];
                break;
            }else{
                Log.i("lyj", "impropriate scale");
            }
        }

        // Seven equal gaps with no bottom margin.
        leadSpacing = (height - (scale * bottomMax * gridSize))/7;
        Log.i("lyj", "---------height:" + height + ", bottom:" + bottomMax + ", scale:" + scale);
    }

    /**
     * Builds twelve channels from one packet: rows 0 and 1 are copied, channels 2–5 are computed
     * from them, and channels 6–11 copy rows 2–7. writeIndex then advances by the packet length.
     */
    private void appendDerivedSamples(short[][] dataSource) {
        samplesPerPacket = dataSource[0].length;
        for (int channel = 0; channel < channelCount; channel++) {
            // channels 2 to 5 are derived from channels 0 and 1
            if (channel == 0 || channel == 1) {
                for (int i = 0; i < samplesPerPacket; i++) {
                    dataBuffer[channel][writeIndex + i] = dataSource[channel][i];
                }
            } else if (channel == 2) {
                // Channel 2 is row1 - row0, channel 3 is -(row0 + row1)/2, channel 4 is row0 -
                // row1/2 and channel 5 is row1 - row0/2. Example: row0 = 100 and row1 = 300 give
                // 200, -200, -50 and 250.
                for (int i = 0; i < samplesPerPacket; i++) {
                    dataBuffer[channel][writeIndex + i] =
                            (dataSource[1][i] - dataSource[0][i]);
                }
            } else if (channel == 3) {
                for (int i = 0; i < samplesPerPacket; i++) {
                    dataBuffer[channel][writeIndex + i] =
                            (float)(-0.5*(dataSource[1][i] + dataSource[0][i]));
                }
            } else if (channel == 4) {
                for (int i = 0; i < samplesPerPacket; i++) {
                    dataBuffer[channel][writeIndex + i] =
                            (float)(dataSource[0][i] - 0.5*(dataSource[1][i]));
                }
            } else if (channel == 5) {
                for (int i = 0; i < samplesPerPacket; i++) {
                    dataBuffer[channel][writeIndex + i] =
                            (float)(dataSource[1][i] - 0.5*(dataSource[0][i]));
                }
            } else {
                for (int i = 0; i < samplesPerPacket; i++) {
                    // channel - 4 maps channels 6–11 onto rows 2–7, so dataSource needs at least
                    // eight rows.
                    dataBuffer[channel][writeIndex + i] = dataSource[channel - 4][i];
                }
            }
        }
        writeIndex += dataSource[0].length;
    }

    private void clearCanvas(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
    }

    /**
     * Loads packets through appendDerivedSamples, then downsamples, computes ranges and baselines,
     * and redraws. computeBaselines must follow computeRanges, which sets the scale and
     * leadSpacing it reads. Each call replaces the buffer and ranges rather than adding to them.
     */
    private void setDataSet(List<EffectivePackageData> list) {
        dataBuffer = null;
        packages = list;
        writeIndex = 0;
        Log.i("lyj", "----------size after save:" + packages.size());
        // Sized for eight samples per channel per packet.
        dataBuffer = new float[channelCount][list.size()
                * 8];
        leadRanges = new float[channelCount][2];
        for (int i = 0; i < packages.size(); i++) {
            short[][] dataSource = packages.get(i).getDataFromPackage();
            Log.i("lyj", "--------size:" + dataSource.length + ", vLength:" + dataSource[0].length);
            appendDerivedSamples(dataSource);
        }
        processedData = null;
        processedData = downsample(dataBuffer);
        computeRanges(processedData);
        computeBaselines();
        invalidate();
    }

    /**
     * Same pipeline as setDataSet, except that each packet already carries all twelve channels and
     * is copied as is through appendSamples.
     */
    private void setDataSet12Leads(List<EffectivePackageData12Leads> list) {
        writeIndex = 0;

        dataBuffer = null;
        leadRanges = null;

        dataBuffer = new float[channelCount][list.size()
                * 8];
        leadRanges = new float[channelCount][2];
        for (int i = 0; i < list.size(); i++) {
            short[][] dataSource = list.get(i).getDataFromPackage();
            Log.i("lyj", "--------size:" + dataSource.length + ", vLength:" + dataSource[0].length);
            appendSamples(dataSource);
        }
        processedData = null;
        processedData = downsample(dataBuffer);

        computeRanges(processedData);
        Log.i("lyj", "------------size of dataSource[0]"+ dataBuffer[0].length);
        computeBaselines();

        invalidate();
    }

    /**
     * Text height is 3.5 squares. The labels read leadRanges rows 6–11 and the baselines, so they
     * are placed correctly only after computeBaselines has run. The (int) casts truncate the 7-
     * and 3-square offsets to whole pixels.
     */
    public void drawLeadLabels(Canvas canvas) {
        paint.setColor(textColor);
        paint.setTextSize(gridSize * 3.5f);
        // Labels start 7 grid squares in, where the calibration pulse ends, and sit 3 squares
        // above each lead's lower edge (its min).
        canvas.drawText("V1", x1 + (int) (7 * gridSize),
                        baseline1 - (leadRanges[6][1] * unitScale * gridSize * scale) - (int) (3 * gridSize),
                        paint);
        Log.i("lyj", "--------------v1y:" + (baseline1 - (int) (3 * gridSize)));
                canvas.drawText("V2", x2 + (int) (7 * gridSize),
                        baseline2 - (leadRanges[7][1] * unitScale * gridSize * scale) - (int) (3 * gridSize),
                        paint);
        Log.i("lyj", "--------------v1y:" + (baseline2 - (int) (3 * gridSize)));
                canvas.drawText("V3", x3 + (int) (7 * gridSize),
                        baseline3 - (leadRanges[8][1] * unitScale * gridSize * scale) - (int) (3 * gridSize),
                        paint);
        Log.i("lyj", "--------------v1y:" + (baseline3 - (int) (3 * gridSize)));
                canvas.drawText("V4", x4 + (int) (7 * gridSize),
                        baseline4 - (leadRanges[9][1] * unitScale * gridSize * scale) - (int) (3 * gridSize),
                        paint);
        Log.i("lyj", "--------------v1y:" + (baseline4 - (int) (3 * gridSize)));
                canvas.drawText("V5", x5 + (int) (7 * gridSize),
                        baseline5 - (leadRanges[10][1] * unitScale * gridSize * scale) - (int) (3 * gridSize),
                        paint);
        Log.i("lyj", "--------------v1y:" + (baseline5 - (int) (3 * gridSize)));
                canvas.drawText("V6", x6 + (int) (7 * gridSize),
                        baseline6 - (leadRanges[11][1] * unitScale * gridSize * scale) - (int) (3 * gridSize),
                        paint);
        Log.i("lyj", "--------------v1y:" + (baseline6 - (int) (3 * gridSize)));
    }

    /**
     * Labels are drawn before drawGrid, and each sets its own paint colour because the two share
     * one Paint.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        clearCanvas(canvas);
        drawLeadLabels(canvas);
        drawGrid(canvas);
        super.onDraw(canvas);
    }

    /**
     * Only the height field is updated here. fitScale and computeRanges read getMeasuredHeight, so
     * the layout is recomputed only on the next applyConfig or data load.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    /**
     * Defaults are 8 inputs per downsampled point and a 3-square bottom margin. This constructor
     * and the four-argument one leave packages and dataBuffer unallocated until a data set is
     * loaded.
     */
    public Cardiograph262ViewStaticBG(Context context) {
        super(context);
        paint = new Paint();
        decimation = 8;
        maxSamples = 500;
        paperSpeed = 25;
        margin = 3;
    }

    public Cardiograph262ViewStaticBG(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reached through the two-argument constructor used for XML inflation; it also allocates an
     * empty packet list and a one-column buffer.
     */
    public Cardiograph262ViewStaticBG(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        packages = new ArrayList<>();

        decimation = 8;
        dataBuffer = new float[channelCount][1];
        maxSamples = 500;
        paperSpeed = 25;
        margin = 3;
    }

    public Cardiograph262ViewStaticBG(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        paint = new Paint();
        decimation = 8;
        maxSamples = 500;
        paperSpeed = 25;
        margin = 3;
    }

    /**
     * Entry point for precomputed [max, min] ranges per channel. gridSize is set first because
     * fitScale divides the height by it. fitScale then sets scale and leadSpacing, and the
     * callback receives (int)(scale*10), for example 10 for 1.0 and 5 for 0.5. Baselines and the
     * redraw follow. mCurrentScale 0 selects automatic fitting; any other value is used as given,
     * floored at 0.5.
     */
    public void applyConfig(float sampleRate,float[][] dataSource, float paperSpeed, float mCurrentScale, SensitivityInfoCallBack callBack, float gridSizeNew) {
        gridSize = gridSizeNew;
        this.sampleRate = sampleRate;
        this.paperSpeed = paperSpeed;
        fitScale(dataSource, mCurrentScale);

        if(callBack != null){
            callBack.sensitivityInfoReady((int)(scale * 10));
        }

        computeBaselines();
        invalidate();
    }
}
