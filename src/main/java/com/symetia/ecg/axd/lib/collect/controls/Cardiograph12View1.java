package com.symetia.ecg.axd.lib.collect.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 12-lead ECG view
 */
public class Cardiograph12View1 extends View {

    /**
     * Receives the view's screen position in drawBackground on every frame; it is allocated once
     * in the constructor, so that call fills the same array each time.
     */
    int[] screenLocation;
    /**
     * Grid line counts, recomputed by drawGrid on every frame from the measured size. For a
     * 1080-pixel width that is 1080 / 10 = 108 minor columns and 1080 / 50 = 21 major columns,
     * since the casts truncate.
     */
    int minorColumns;
    int majorColumns;
    int majorRows;
    /**
     * Counts appendSamples calls for the log line only; reset leaves it untouched.
     */
    int frameCount;

    //
    // constants
    //

    /**
     * ECG Wave Color
     */
    protected int waveColor = Color.parseColor("#76f112");

    /**
     * ECG Major Grid Color
     */
    protected int majorGridColor = Color.parseColor("#1b4200");

    /**
     * ECG Minor Grid Color
     */
    protected int minorGridColor = Color.parseColor("#092100");

    /**
     * ECG Background Color
     */
    protected int backgroundColor = Color.BLACK;

    /**
     * paint
     */
    protected Paint paint;

    /**
     * label color
     */
    protected int labelColor = Color.parseColor("#D3D3D3");

    /**
     * minor grid cell size in pixels
     */
    protected float minorGridSize = 10;

    /**
     * major grid cell size in pixels
     */
    protected float majorGridSize = minorGridSize * 5;

    /**
     * baseline Y coordinate of each lead
     */
    float leadIBaseline;
    /**
     * Each baseline is the y pixel where a sample value of zero is drawn for that lead.
     * computeLeadPositions sets all twelve, drawLeadWaveforms subtracts the scaled sample from
     * them, and drawLeadLabels puts each lead's name 20 px above its own.
     */
    float leadIIBaseline;
    float leadIIIBaseline;
    float aVRBaseline;
    float aVLBaseline;
    float aVFBaseline;
    float v1Baseline;
    float v2Baseline;
    float v3Baseline;
    float v4Baseline;
    float v5Baseline;
    float v6Baseline;

    /**
     * number of leads
     */
    private int leadCount = 12;

    /**
     * Set by onSizeChanged and again from the measured size on the first display block. drawGrid
     * uses them as line lengths, and recalculateGain uses viewHeight to count the minor rows the
     * bands may take.
     */
    float viewWidth;
    float viewHeight;

    int firstGroupWidth = 0;
    int secondGroupWidth = 0;

    /**
     * Gain-index pairs for the two groups, tried in order: both groups at gainTable[2] = 2, then
     * both at 1, then both at 0.5. The first pair whose scaled group widths fit in the free rows
     * is taken. If none fits, selectedGainIndex keeps whatever value it had before.
     */
    int[][] channelPairs = {{2, 2}, {1, 1}, {0, 0}};
    int[] selectedGainIndex = new int[2];

    /**
     * Display gain multipliers. At gain g a sample value of 320 spans 10 * g minor cells, or 100 *
     * g pixels. This matches the calibration pulse of 100 * g pixels and the footer label of g *
     * 10 mm/mv.
     */
    float[] gainTable = {0.5f, 1, 2, 0.1f};

    /**
     * Extra pixels added to each gap between bands. It spreads the rows left over after the bands
     * across leadCount + 1 = 13 gaps. It is negative when no gain pair fits, which pulls the bands
     * closer together.
     */
    float offsetAdjust = 0;

    //
    //
    //

    public Cardiograph12View1(Context context) {
        // Delegates to the two-argument constructor, so every construction path ends with the same
        // pixelsPerSample and empty display state.
        this(context, null);
    }

    public Cardiograph12View1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        this.hasData = false;

        // With minorGridSize 10 and scaleFactor 500 this is 10 * 25 / 500 = 0.5. That is the value
        // the three-argument constructor already set, so every constructor leaves 0.5 pixels per
        // sample. At that rate 500 samples cover 250 px, or 25 minor cells.
        pixelsPerSample = minorGridSize * 25 / scaleFactor;
    }

    public Cardiograph12View1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pixelsPerSample = 0.5f;
        // overlapLength also bounds the block length once the display runs: at most overlapLength
        // + 1 samples per block, so it must take the device's 16-sample frames.
        overlapLength = 16;
        // Raw start-up arrays: row 0 holds a lead's values and row 1 its x pixel. Field
        // initializers have already run here, so sampleWindow is 850. appendSamples writes a raw
        // block only while writeIndex is at most 850. The 100 extra slots hold the block that
        // starts there, so blocks in this phase may hold at most 100 samples.
        leadIRaw = new float[2][sampleWindow + 100];
        leadIIRaw = new float[2][sampleWindow + 100];
        leadIIIRaw = new float[2][sampleWindow + 100];
        aVRRaw = new float[2][sampleWindow + 100];
        aVLRaw = new float[2][sampleWindow + 100];
        aVFRaw = new float[2][sampleWindow + 100];
        v1Raw = new float[2][sampleWindow + 100];
        v2Raw = new float[2][sampleWindow + 100];
        v3Raw = new float[2][sampleWindow + 100];
        v4Raw = new float[2][sampleWindow + 100];
        v5Raw = new float[2][sampleWindow + 100];
        v6Raw = new float[2][sampleWindow + 100];
        // One Paint shared by every draw method. Each method sets the color and style it needs,
        // and drawLeadLabels resets it entirely, so the order of calls in onDraw decides which
        // settings carry over.
        paint = new Paint();
        screenLocation = new int[2];
        float[][] leadIndexs = new float[leadCount][1530];
    }

    /**
     * Returns the view to the raw start-up phase. The next appendSamples writes raw samples from
     * index 0 again, and onDraw shows only background and grid until more than sampleWindow
     * samples have arrived. leadRanges, selectedGainIndex, peakBuffer and the raw arrays keep
     * their contents. The first display block reads only raw indices below writeIndex, and the raw
     * phase has rewritten all of those by then.
     */
    public void reset() {
        writeIndex = 0;
        writePosition = 0;
        this.hasData = false;
        firstGroupWidth = 0;
        secondGroupWidth = 0;
        leadIBufferHolder = null;
        leadIIBufferHolder = null;
        leadIIIBufferHolder = null;
        aVRBufferHolder = null;
        aVLBufferHolder = null;
        aVFBufferHolder = null;
        v1BufferHolder = null;
        v2BufferHolder = null;
        v3BufferHolder = null;
        v4BufferHolder = null;
        v5BufferHolder = null;
        v6Buffer = null;

    }

    /**
     * Length of the block being handled, taken from samples[0].length at the start of each
     * appendSamples call. Every index range below uses it, so every sample row must hold at least
     * this many values.
     */
    private int lastBlockLength = 8;

    /**
     * filterMode
     * 0 工频50Hz,基线0.5Hz,肌电 OFF
     * 1 工频50Hz,基线0.5Hz,肌电 25Hz
     * 2 工频50Hz,基线0.5Hz,肌电 35Hz
     */
    private int filterMode = 2;

    private int alertColor = Color.RED;

    /**
     * Color of the calibration pulse drawn by drawCalibrationSignal.
     */
    private int axisColor = Color.parseColor("#D3D3D3");

    /**
     * Horizontal pixels per sample, fixed at 0.5 by the constructors. It gives the raw arrays' row
     * 1 and the display buffers' row 1 the same x for the same index, which lets raw samples be
     * copied into the display buffers index for index.
     */
    float pixelsPerSample;

    /**
     * Samples that fit across the view, floor(viewWidth / pixelsPerSample), set once on the first
     * display block. A 1080-pixel view gives 2160. Every display buffer holds sampleCount +
     * overlapLength values, and the write head wraps at sampleCount.
     */
    private int sampleCount;

    /**
     * number of blank samples kept in front of the write position
     */
    private int overlapLength;

    /**
     * marks a blank sample, breaks the drawn line
     */
    private float emptySentinel = 0.143528f;

    /**
     * marks a sample removed by simplifyRange, skipped when drawing
     */
    private float gapValue = 0.3247812f;

    /**
     * Samples gathered in the raw arrays before the display starts. The first call that finds
     * writeIndex above 850 measures the ranges and builds the display buffers.
     */
    private int sampleWindow = 850;

    /**
     * Samples per peak segment: peakBuffer keeps one max/min pair for each run of 600 display
     * indices.
     */
    private final int bufferCapacity = 600;

    /**
     * Raw start-up copies of the leads in the order I, II, III, aVR, aVL, aVF, V1 to V6. Each
     * array is 2 by (sampleWindow + 100), with values in row 0 and x pixels in row 1.
     */
    private float[][] leadIRaw;

    private float[][] leadIIRaw;

    private float[][] leadIIIRaw;

    private float[][] aVRRaw;

    private float[][] aVLRaw;

    private float[][] aVFRaw;

    private float[][] v1Raw;

    private float[][] v2Raw;

    private float[][] v3Raw;

    private float[][] v4Raw;

    private float[][] v5Raw;

    private float[][] v6Raw;

    /**
     * 32 sample units per minor cell at gain 1. A value v is drawn v / 32 * gain cells from its
     * baseline, so 320 covers 10 cells. The band heights in recalculateGain and
     * computeLeadPositions use the same divisor through range / 320 * 10.
     */
    private float amplitudeScale = 1 / 32.f;

    /**
     * Element [i][0] is the displayed maximum and [i][1] the minimum of lead i, in sample units.
     * After every pass the span is clamped to 160..640 by moving the maximum only; the minimum is
     * kept as measured.
     */
    float[][] leadRanges = new float[leadCount][2];

    /**
     * Used only to derive pixelsPerSample in the two-argument constructor.
     */
    private float scaleFactor = 500;

    /**
     * Left offsets of the leads. All stay 0, so every trace starts at x 0 and every label sits at
     * x 70.
     */
    float leadIOffsetX;
    float leadIIOffsetX;
    float leadIIIOffsetX;
    float aVROffsetX;
    float aVLOffsetX;
    float aVFOffsetX;
    float v1OffsetX;
    float v2OffsetX;
    float v3OffsetX;
    float v4OffsetX;
    float v5OffsetX;
    float v6OffsetX;

    /**
     * Samples received since construction or reset, raised by lastBlockLength at the end of every
     * call. It decides between the raw phase (at most sampleWindow) and the display phase. After
     * the first display block it still grows but no longer serves as an index.
     */
    private int writeIndex;

    /**
     * Index in the display buffers where the next block starts. It equals writeIndex through the
     * raw phase and the first display block. After that it stays within 0..sampleCount, because it
     * restarts at 0 or wraps modulo sampleCount.
     */
    private int writePosition;

    /**
     * False until the first display block builds the buffers. onDraw draws labels, traces and the
     * calibration pulse only when it is true, and appendSamples uses it to tell that first block
     * from later ones.
     */
    private boolean hasData;

    /**
     * Per lead, the max/min pairs of the 600-sample segments of the current sweep: the max at 2k
     * and the min at 2k + 1. The array is sized on the first display block to floor(sampleCount /
     * 600) + 1 pairs. For example 2160 samples give 4 pairs, three for full segments and one for
     * the partial last segment.
     */
    private float[][] peakBuffer;

    /**
     * Display buffers of the twelve leads: row 0 holds the value at each index and row 1 the fixed
     * x pixel index * pixelsPerSample. Row 0 starts filled with gapValue, so indices not yet
     * written are skipped when drawing.
     */
    private float[][] leadIBufferHolder;

    private float[][] leadIIBufferHolder;

    private float[][] leadIIIBufferHolder;

    private float[][] aVRBufferHolder;

    private float[][] aVLBufferHolder;

    private float[][] aVFBufferHolder;

    private float[][] v1BufferHolder;

    private float[][] v2BufferHolder;

    private float[][] v3BufferHolder;

    private float[][] v4BufferHolder;

    private float[][] v5BufferHolder;

    private float[][] v6Buffer;

    //
    //
    //

    private void drawCalibrationPulse(float xOffset, float height, float length, Canvas canvas) {

        // Draws a square step whose foot is at y = height. It runs 20 px flat from xOffset + 10,
        // rises by 100 * length px, runs 20 px across the top, drops back, and runs 20 px flat to
        // xOffset + 70. Called with a gain, gain 2 gives a 200-pixel step, the height a value of
        // 320 reaches at that gain.
        Path calibrationPath = new Path();

        calibrationPath.moveTo(xOffset + 10, height);

        calibrationPath.lineTo(xOffset + 30, height);

        calibrationPath.lineTo(xOffset + 30, height - 100 * length);

        calibrationPath.lineTo(xOffset + 50, height - 100 * length);

        calibrationPath.lineTo(xOffset + 50, height);

        calibrationPath.lineTo(xOffset + 70, height);

        canvas.drawPath(calibrationPath, paint);
    }

    //校验动态波形
    private void drawCalibrationSignal(Canvas canvas) {

        // Only color and style are set here. Stroke width 2 and antialiasing come from what
        // drawLeadWaveforms left on the shared Paint, since onDraw calls it just before this.
        paint.setColor(axisColor);
        paint.setStyle(Paint.Style.STROKE);

        //height:minorGrid at the buttom
        float height = getMeasuredHeight() - minorGridSize * 6;

        // Uses the gain of the V1 to V6 group, the same gain the mm/mv footer prints. The foot of
        // the pulse sits 60 px above the bottom edge, 40 px above the footer text line.
        drawCalibrationPulse(0, height, gainTable[selectedGainIndex[1]], canvas);

    }

    /**
     * recalculate lead ranges, gain and lead positions from the segment peaks
     */
    private void recalculateGain() {
        // bufferLength is the number of full 600-sample segments, floor(sampleCount / 600),
        // because peakBuffer holds one pair more than that; the partial last segment is left out.
        // Example: 2160 samples give 8 slots, so bufferLength = 8 / 2 - 1 = 3.
        int bufferLength = peakBuffer[0].length / 2 - 1;
        Log.i("ecgview", "---------previous length" + bufferLength + ", length:" + peakBuffer[0].length);
        // Both sums restart at zero and are rebuilt lead by lead below. computeLeadPositions reads
        // only leadRanges, selectedGainIndex and offsetAdjust, not these sums.
        firstGroupWidth = 0;
        secondGroupWidth = 0;
        // Up to six segments: each mean drops the single highest maximum and the single lowest
        // minimum. A single full segment gives its own maximum and minimum.
        if (bufferLength <= 6) {
            for (int i = 0; i < leadCount; i++) {
                float allPosSum = 0;
                float allNegSum = 0;
                // The running max and min start from segment 0's pair. If the view is under 600
                // samples wide, bufferLength is 0: the loop adds nothing, and the ternaries below
                // take that partial segment's pair as the range.
                float maxPos = peakBuffer[i][0];
                float minNeg = peakBuffer[i][1];
                // Sums the maxima in the even slots and the minima in the odd slots of the first
                // bufferLength pairs, while tracking the highest maximum and the lowest minimum
                // for removal.
                for (int j = 0; j < bufferLength; j++) {
                    allPosSum += peakBuffer[i][j * 2];
                    if (peakBuffer[i][j * 2] > maxPos) {
                        maxPos = peakBuffer[i][j * 2];
                    }
                    allNegSum += peakBuffer[i][j * 2 + 1];
                    if (peakBuffer[i][j * 2 + 1] < minNeg) {
                        minNeg = peakBuffer[i][j * 2 + 1];
                    }
                }  // average without the highest maximum and the lowest minimum

                // Example with three segments whose maxima are 300, 500 and 400: (1200 - 500) / (3
                // - 1) = 350. The bufferLength > 1 test keeps a single segment from dividing by
                // zero.
                leadRanges[i][0] = bufferLength > 1 ? (allPosSum - maxPos) / (bufferLength - 1) : maxPos;
                leadRanges[i][1] = bufferLength > 1 ? (allNegSum - minNeg) / (bufferLength - 1) : minNeg;
                // Moves only the maximum to keep the span within 160..640. With a minimum of -200
                // and a maximum of 500 the span is 700, so the maximum becomes -200 + 640 = 440.
                if (leadRanges[i][0] - leadRanges[i][1] > 640) {
                    leadRanges[i][0] = leadRanges[i][1] + 640;
                }
                if (leadRanges[i][0] - leadRanges[i][1] < 160) {
                    leadRanges[i][0] = leadRanges[i][1] + 160;
                }
                if (i < 6) {
                    // Each lead adds ceil(span / 32) minor cells. A span of 400 gives ceil(12.5) =
                    // 13, and the clamped extremes 160 and 640 give 5 and 20.
                    firstGroupWidth += (int) Math.ceil((leadRanges[i][0] - leadRanges[i][1]) / 320 * 10);
                } else {
                    secondGroupWidth += (int) Math.ceil((leadRanges[i][0] - leadRanges[i][1]) / 320 * 10);
                }
            }

            // maxWidth counts the whole minor rows in the view height. A 1600-pixel view gives
            // 160, leaving leftWidth = 160 - 13 = 147 for the bands.
            int maxWidth = (int) Math.floor(viewHeight / minorGridSize);
            int leftWidth = maxWidth - (leadCount + 1); // one spacer row per lead plus one
            // Example: six bands of 5 cells in each group give 30 + 30. At gain 2 they need 120
            // rows, which fits in 147, so pair {2, 2} is chosen. The 27 spare rows become
            // offsetAdjust = 27 * 10 / 13, about 20.8 px per gap.
            for (int i = 0; i < channelPairs.length; i++) {
                if (firstGroupWidth * gainTable[channelPairs[i][0]] + secondGroupWidth * gainTable[channelPairs[i][1]] <= leftWidth) {
                    selectedGainIndex[0] = channelPairs[i][0];
                    selectedGainIndex[1] = channelPairs[i][1];
                    break;
                }
            }
            if (selectedGainIndex[0] == 3) {
                selectedGainIndex[0] = 0;
            }
            if (selectedGainIndex[0] == 3) {
                selectedGainIndex[0] = 0;
            }

            // If no pair fitted, the kept selectedGainIndex can make this difference negative,
            // shrinking the gaps. computeLeadPositions must run after offsetAdjust and
            // selectedGainIndex are final, because every baseline depends on both.
            offsetAdjust = (leftWidth - (firstGroupWidth * gainTable[selectedGainIndex[0]] + secondGroupWidth * gainTable[selectedGainIndex[1]])) * minorGridSize / (leadCount + 1);
            computeLeadPositions();

            Log.d("ecgview", "--------recalculate x, y location 1");


        } else {
            // More than six segments: maxima are sorted ascending and minima descending in place,
            // then all but the last two are averaged. Maxima therefore lose their two largest
            // values, and minima lose their two lowest, deepest values.
            for (int i = 0; i < leadCount; i++) {
                // The sort moves maxima and minima independently. Afterwards slot k no longer
                // holds segment k's pair, until the head writes segment k's first index in the
                // in-range or restart branch again.
                for (int j = 1; j < bufferLength; j++) {
                    // A bubble sort over the first bufferLength pairs only. Each outer pass moves
                    // the largest unsorted maximum to the end. Minima swap when the left one is
                    // smaller, the reverse test, so the deepest minimum also moves toward the end
                    // on each pass.
                    for (int k = 0; k < bufferLength - j; k++) {
                        if (peakBuffer[i][2 * k] > peakBuffer[i][2 * (k + 1)]) {
                            float temp = peakBuffer[i][2 * (k + 1)];
                            peakBuffer[i][2 * (k + 1)] = peakBuffer[i][2 * k];
                            peakBuffer[i][2 * k] = temp;
                        }
                        if (peakBuffer[i][2 * k + 1] < peakBuffer[i][2 * (k + 1) + 1]) {
                            float temp = peakBuffer[i][2 * k + 1];
                            peakBuffer[i][2 * k + 1] = peakBuffer[i][2 * (k + 1) + 1];
                            peakBuffer[i][2 * (k + 1) + 1] = temp;
                        }
                    }
                }

                float rangePosSum = 0;
                float rangeNegSum = 0;
                // Example with 8 segments: the 6 smallest maxima and the 6 largest minima are
                // summed, then each sum is divided by 8 - 2 = 6.
                for (int j = 0; j < bufferLength - 2; j++) {
                    rangePosSum += peakBuffer[i][2 * j];
                    rangeNegSum += peakBuffer[i][2 * j + 1];
                }  // average of the sorted peaks without the last two
                leadRanges[i][0] = rangePosSum / (bufferLength - 2);

                leadRanges[i][1] = rangeNegSum / (bufferLength - 2);

                if (leadRanges[i][0] - leadRanges[i][1] > 640) {
                    leadRanges[i][0] = leadRanges[i][1] + 640;
                }

                if (leadRanges[i][0] - leadRanges[i][1] < 160) {
                    leadRanges[i][0] = leadRanges[i][1] + 160;
                }
                if (i < 6) {
                    firstGroupWidth += (int) Math.ceil((leadRanges[i][0] - leadRanges[i][1]) / 320 * 10);
                } else {
                    secondGroupWidth += (int) Math.ceil((leadRanges[i][0] - leadRanges[i][1]) / 320 * 10);
                }

            }

            int maxWidth = (int) Math.floor(viewHeight / minorGridSize);
            int leftWidth = maxWidth - (leadCount + 1); // one spacer row per lead plus one

            // Used when no pair fits: the slack left by the kept selectedGainIndex, which is then
            // negative and moves the bands closer together.
            float leftminus = leftWidth - (firstGroupWidth * gainTable[selectedGainIndex[0]] + secondGroupWidth * gainTable[selectedGainIndex[1]]);
            // Unlike the branch for six segments or fewer, this loop records the slack of the
            // chosen pair as it goes. offsetAdjust is then computed once below, from the fitting
            // pair or from the fallback.
            for (int i = 0; i < channelPairs.length; i++) {
                float value = (firstGroupWidth * gainTable[channelPairs[i][0]] + secondGroupWidth * gainTable[channelPairs[i][1]]);
                if (value <= leftWidth) {
                    leftminus = leftWidth - value;
                    selectedGainIndex[0] = channelPairs[i][0];
                    selectedGainIndex[1] = channelPairs[i][1];
                    break;
                }
            }
            // Divides the slack among the 13 gaps. A slack of -13 rows gives offsetAdjust = -13 *
            // 10 / 13 = -10, which cancels the minorGridSize gap between bands entirely.
            offsetAdjust = leftminus * minorGridSize / (leadCount + 1);
            computeLeadPositions();
            Log.i("ecgview", "--------recalculate x, y location 2");
        }
    }

    private void computeLeadPositions() {
        // The baseline of lead k (0-based) has three parts: (minorGridSize + offsetAdjust) * (k +
        // 1), the bands above it, and the lead's own maximum / 32 cells at its group's gain. Each
        // band above counts ceil(span / 32) cells times minorGridSize times its group's gain. A
        // sample equal to the maximum therefore lands at the top of its band. Leads 0 to 5 use
        // selectedGainIndex[0]; for V1 on, the six bands above count at that gain and everything
        // else at selectedGainIndex[1].
        leadIOffsetX = 0;
        // Example: maximum 200, gain 2, offsetAdjust 20.8 gives 10 + 20.8 + 200 / 320 * 10 * 10 *
        // 2 = 155.8. drawLeadWaveforms then draws the value 200 at 155.8 - 200 / 32 * 2 * 10 =
        // 30.8, the top of the first band.
        leadIBaseline = minorGridSize + offsetAdjust + leadRanges[0][0] / 320 * 10 * minorGridSize * gainTable[selectedGainIndex[0]];
        leadIIOffsetX = 0;
        // Lead II adds lead I's whole band, ceil((max - min) / 32) cells, before its own maximum.
        // The ceil matches the rounding in firstGroupWidth, so the bands fill exactly the rows
        // reserved for them.
        leadIIBaseline = (minorGridSize + offsetAdjust) * 2 + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * minorGridSize + leadRanges[1][0] / 320 * 10 * minorGridSize) * gainTable[selectedGainIndex[0]];
        leadIIIOffsetX = 0;
        leadIIIBaseline = (minorGridSize + offsetAdjust) * 3 + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * minorGridSize + leadRanges[2][0] / 320 * 10 * minorGridSize) * gainTable[selectedGainIndex[0]];
        aVROffsetX = 0;
        aVRBaseline = (minorGridSize + offsetAdjust) * 4 + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * minorGridSize + leadRanges[3][0] / 320 * 10 * minorGridSize) * gainTable[selectedGainIndex[0]];
        aVLOffsetX = 0;
        aVLBaseline = (minorGridSize + offsetAdjust) * 5 + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * minorGridSize + leadRanges[4][0] / 320 * 10 * minorGridSize) * gainTable[selectedGainIndex[0]];
        aVFOffsetX = 0;
        aVFBaseline = (minorGridSize + offsetAdjust) * 6 + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[4][0] - leadRanges[4][1]) / 320 * 10) * minorGridSize + leadRanges[5][0] / 320 * 10 * minorGridSize) * gainTable[selectedGainIndex[0]];
        v1OffsetX = 0;
        // V1 switches gain. The six bands above it are scaled by selectedGainIndex[0], while its
        // own maximum and the later V bands use selectedGainIndex[1].
        v1Baseline = (minorGridSize + offsetAdjust) * 7 + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[4][0] - leadRanges[4][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[5][0] - leadRanges[5][1]) / 320 * 10) * minorGridSize) * gainTable[selectedGainIndex[0]] + leadRanges[6][0] / 320 * 10 * minorGridSize * gainTable[selectedGainIndex[1]];
        v2OffsetX = 0;
        v2Baseline = (minorGridSize + offsetAdjust) * 8 + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[4][0] - leadRanges[4][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[5][0] - leadRanges[5][1]) / 320 * 10) * minorGridSize) * gainTable[selectedGainIndex[0]] + ((float) Math.ceil((leadRanges[6][0] - leadRanges[6][1]) / 320 * 10) * minorGridSize + leadRanges[7][0] / 320 * 10 * minorGridSize) * gainTable[selectedGainIndex[1]];
        v3OffsetX = 0;
        v3Baseline = (minorGridSize + offsetAdjust) * 9 + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[4][0] - leadRanges[4][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[5][0] - leadRanges[5][1]) / 320 * 10) * minorGridSize) * gainTable[selectedGainIndex[0]] + ((float) Math.ceil((leadRanges[6][0] - leadRanges[6][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[7][0] - leadRanges[7][1]) / 320 * 10) * minorGridSize + leadRanges[8][0] / 320 * 10 * minorGridSize) * gainTable[selectedGainIndex[1]];
        v4OffsetX = 0;
        v4Baseline = (minorGridSize + offsetAdjust) * 10 + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[4][0] - leadRanges[4][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[5][0] - leadRanges[5][1]) / 320 * 10) * minorGridSize) * gainTable[selectedGainIndex[0]] + ((float) Math.ceil((leadRanges[6][0] - leadRanges[6][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[7][0] - leadRanges[7][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[8][0] - leadRanges[8][1]) / 320 * 10) * minorGridSize + leadRanges[9][0] / 320 * 10 * minorGridSize) * gainTable[selectedGainIndex[1]];
        v5OffsetX = 0;
        v5Baseline = (minorGridSize + offsetAdjust) * 11 + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[4][0] - leadRanges[4][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[5][0] - leadRanges[5][1]) / 320 * 10) * minorGridSize) * gainTable[selectedGainIndex[0]] + ((float) Math.ceil((leadRanges[6][0] - leadRanges[6][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[7][0] - leadRanges[7][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[8][0] - leadRanges[8][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[9][0] - leadRanges[9][1]) / 320 * 10) * minorGridSize + leadRanges[10][0] / 320 * 10 * minorGridSize) * gainTable[selectedGainIndex[1]];
        v6OffsetX = 0;
        // V6 sits below twelve gaps. The thirteenth spacer counted in leftWidth is not used by any
        // baseline, so it stays as free room below V6's band.
        v6Baseline = (minorGridSize + offsetAdjust) * 12 + ((float) Math.ceil((leadRanges[0][0] - leadRanges[0][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[1][0] - leadRanges[1][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[2][0] - leadRanges[2][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[3][0] - leadRanges[3][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[4][0] - leadRanges[4][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[5][0] - leadRanges[5][1]) / 320 * 10) * minorGridSize) * gainTable[selectedGainIndex[0]] + ((float) Math.ceil((leadRanges[6][0] - leadRanges[6][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[7][0] - leadRanges[7][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[8][0] - leadRanges[8][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[9][0] - leadRanges[9][1]) / 320 * 10) * minorGridSize + (float) Math.ceil((leadRanges[10][0] - leadRanges[10][1]) / 320 * 10) * minorGridSize + leadRanges[11][0] / 320 * 10 * minorGridSize) * gainTable[selectedGainIndex[1]];
    }

    private void drawGrid(Canvas canvas) {

        // The counts truncate and the loops run up to and including the count. A 1080-pixel width
        // therefore draws 109 minor lines, at x = 0, 10, ..., 1080.
        minorColumns = (int) (getMeasuredWidth() / minorGridSize);

        paint.setColor(minorGridColor);
        // Minor lines are drawn first, so the major lines drawn later in majorGridColor cover them
        // wherever the two coincide, on every fifth minor line.
        paint.setStrokeWidth(2);

        //draw minor vertical
        for (int i = 0; i <= minorColumns; i++)
            canvas.drawLine(i * minorGridSize, 0, i * minorGridSize, viewHeight, paint);

        //draw minor horizontal
        int minorRows = (int) (getMeasuredHeight() / minorGridSize);

        for (int i = 0; i <= minorRows; i++)
            canvas.drawLine(0, i * minorGridSize, viewWidth, i * minorGridSize, paint);

        //
        //major grid
        //

        majorGridSize = minorGridSize * 5;

        paint.setColor(majorGridColor);

        //draw major vertical
        majorColumns = (int) (getMeasuredWidth() / majorGridSize);

        // Major lines fall every 50 px. For a 1080-pixel width the last one is at x 1050, the
        // remaining 30 px being too short for a full major cell.
        for (int i = 0; i <= majorColumns; i++)
            canvas.drawLine(i * majorGridSize, 0, i * majorGridSize, viewHeight, paint);

        //draw major horizontal
        majorRows = (int) (getMeasuredHeight() / majorGridSize);
        // Example: a 1600-pixel height gives 32 major rows, with lines at y = 0, 50, ..., 1600.
        for (int i = 0; i <= majorRows; i++)
            canvas.drawLine(0, i * majorGridSize, viewWidth, i * majorGridSize, paint);

    }

    private void drawBackground(Canvas canvas) {
        // Fills the whole canvas with backgroundColor, covering the previous frame before the grid
        // is drawn.
        canvas.drawColor(backgroundColor);

        getLocationOnScreen(screenLocation);

        int screenX = screenLocation[0];
        int screenY = screenLocation[1];

    }

    private void drawLeadWaveforms(Canvas canvas) {

        //
        //IBuffer
        //

        paint.setColor(waveColor);
        // These settings also serve drawCalibrationSignal, which runs next and changes only color
        // and style. drawLeadLabels, which resets the Paint, runs before this method.
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        // previousValidIndex is shared by all twelve loops, so each loop resets it at j == 0.
        // Without that, a lead's first point would be joined to the last point of the lead drawn
        // before it.
        int previousValidIndex = -1;

        if (leadIBufferHolder != null) {
            // Only indices below sampleCount are drawn. The overlapLength tail holds samples that
            // crossed the right edge and were also copied to the start of the buffer, so they
            // appear at the left edge instead.
            for (int j = 0; j < leadIBufferHolder[0].length - overlapLength; j++) {

                if (j == 0) {
                    previousValidIndex = -1;
                }

                // An emptySentinel breaks the line, and the next valid sample starts a new
                // segment; the blanked slots ahead of the write head separate the new sweep from
                // the old this way. Exact float comparison works because stored values are whole
                // samples or multiples of 0.5, which can never equal either marker.
                if (leadIBufferHolder[0][j] == emptySentinel) {
                    previousValidIndex = -1;
                } else if (leadIBufferHolder[0][j] == gapValue) {
                    continue;
                } else if (previousValidIndex == -1) {
                    previousValidIndex = j;
                    continue;
                } else {
                    canvas.drawLine(leadIBufferHolder[1][previousValidIndex], leadIBaseline - leadIBufferHolder[0][previousValidIndex] * amplitudeScale * gainTable[selectedGainIndex[0]] * minorGridSize,
                            leadIBufferHolder[1][j], leadIBaseline - leadIBufferHolder[0][j] * amplitudeScale * gainTable[selectedGainIndex[0]] * minorGridSize, paint);

                    previousValidIndex = j;
                }
            }

        }
        // Same loop for lead II. The twelve loops differ only in their buffer, baseline and gain
        // group.
        if (leadIIBufferHolder != null) {
            for (int j = 0; j < leadIIBufferHolder[0].length - overlapLength; j++) {

                if (j == 0) {
                    previousValidIndex = -1;
                }

                if (leadIIBufferHolder[0][j] == emptySentinel) {
                    previousValidIndex = -1;
                } else if (leadIIBufferHolder[0][j] == gapValue) {
                    continue;
                } else if (previousValidIndex == -1) {
                    previousValidIndex = j;
                    continue;
                } else {
                    canvas.drawLine(leadIIBufferHolder[1][previousValidIndex], leadIIBaseline - leadIIBufferHolder[0][previousValidIndex] * amplitudeScale * gainTable[selectedGainIndex[0]] * minorGridSize,
                            leadIIBufferHolder[1][j], leadIIBaseline - leadIIBufferHolder[0][j] * amplitudeScale * gainTable[selectedGainIndex[0]] * minorGridSize, paint);

                    previousValidIndex = j;
                }
            }
        }
        if (leadIIIBufferHolder != null) {
            for (int j = 0; j < leadIIIBufferHolder[0].length - overlapLength; j++) {

                if (j == 0) {
                    previousValidIndex = -1;
                }

                if (leadIIIBufferHolder[0][j] == emptySentinel) {
                    previousValidIndex = -1;
                } else if (leadIIIBufferHolder[0][j] == gapValue) {
                    continue;
                } else if (previousValidIndex == -1) {
                    previousValidIndex = j;
                    continue;
                } else {
                    canvas.drawLine(leadIIIBufferHolder[1][previousValidIndex], leadIIIBaseline - leadIIIBufferHolder[0][previousValidIndex] * amplitudeScale * gainTable[selectedGainIndex[0]] * minorGridSize,
                            leadIIIBufferHolder[1][j], leadIIIBaseline - leadIIIBufferHolder[0][j] * amplitudeScale * gainTable[selectedGainIndex[0]] * minorGridSize, paint);

                    previousValidIndex = j;
                }
            }
        }
        if (aVRBufferHolder != null) {
            for (int j = 0; j < aVRBufferHolder[0].length - overlapLength; j++) {

                if (j == 0) {
                    previousValidIndex = -1;
                }

                if (aVRBufferHolder[0][j] == emptySentinel) {
                    previousValidIndex = -1;
                } else if (aVRBufferHolder[0][j] == gapValue) {
                    continue;
                } else if (previousValidIndex == -1) {
                    previousValidIndex = j;
                    continue;
                } else {
                    canvas.drawLine(aVRBufferHolder[1][previousValidIndex], aVRBaseline - aVRBufferHolder[0][previousValidIndex] * amplitudeScale * gainTable[selectedGainIndex[0]] * minorGridSize,
                            aVRBufferHolder[1][j], aVRBaseline - aVRBufferHolder[0][j] * amplitudeScale * gainTable[selectedGainIndex[0]] * minorGridSize, paint);

                    previousValidIndex = j;
                }
            }
        }
        if (aVLBufferHolder != null) {
            for (int j = 0; j < aVLBufferHolder[0].length - overlapLength; j++) {

                if (j == 0) {
                    previousValidIndex = -1;
                }

                if (aVLBufferHolder[0][j] == emptySentinel) {
                    previousValidIndex = -1;
                } else if (aVLBufferHolder[0][j] == gapValue) {
                    continue;
                } else if (previousValidIndex == -1) {
                    previousValidIndex = j;
                    continue;
                } else {
                    canvas.drawLine(aVLBufferHolder[1][previousValidIndex], aVLBaseline - aVLBufferHolder[0][previousValidIndex] * amplitudeScale * gainTable[selectedGainIndex[0]] * minorGridSize,
                            aVLBufferHolder[1][j], aVLBaseline - aVLBufferHolder[0][j] * amplitudeScale * gainTable[selectedGainIndex[0]] * minorGridSize, paint);

                    previousValidIndex = j;
                }
            }
        }
        if (aVFBufferHolder != null) {
            for (int j = 0; j < aVFBufferHolder[0].length - overlapLength; j++) {

                if (j == 0) {
                    previousValidIndex = -1;
                }

                if (aVFBufferHolder[0][j] == emptySentinel) {
                    previousValidIndex = -1;
                } else if (aVFBufferHolder[0][j] == gapValue) {
                    continue;
                } else if (previousValidIndex == -1) {
                    previousValidIndex = j;
                    continue;
                } else {
                    canvas.drawLine(aVFBufferHolder[1][previousValidIndex], aVFBaseline - aVFBufferHolder[0][previousValidIndex] * amplitudeScale * gainTable[selectedGainIndex[0]] * minorGridSize,
                            aVFBufferHolder[1][j], aVFBaseline - aVFBufferHolder[0][j] * amplitudeScale * gainTable[selectedGainIndex[0]] * minorGridSize, paint);

                    previousValidIndex = j;
                }
            }
        }
        if (v1BufferHolder != null) {
            for (int j = 0; j < v1BufferHolder[0].length - overlapLength; j++) {

                if (j == 0) {
                    previousValidIndex = -1;
                }

                if (v1BufferHolder[0][j] == emptySentinel) {
                    previousValidIndex = -1;
                } else if (v1BufferHolder[0][j] == gapValue) {
                    continue;
                } else if (previousValidIndex == -1) {
                    previousValidIndex = j;
                    continue;
                } else {
                    // From V1 on, the loops scale with selectedGainIndex[1], the gain of the
                    // second group.
                    canvas.drawLine(v1BufferHolder[1][previousValidIndex], v1Baseline - v1BufferHolder[0][previousValidIndex] * amplitudeScale * gainTable[selectedGainIndex[1]] * minorGridSize,
                            v1BufferHolder[1][j], v1Baseline - v1BufferHolder[0][j] * amplitudeScale * gainTable[selectedGainIndex[1]] * minorGridSize, paint);

                    previousValidIndex = j;
                }
            }
        }
        if (v2BufferHolder != null) {
            for (int j = 0; j < v2BufferHolder[0].length - overlapLength; j++) {

                if (j == 0) {
                    previousValidIndex = -1;
                }

                if (v2BufferHolder[0][j] == emptySentinel) {
                    previousValidIndex = -1;
                } else if (v2BufferHolder[0][j] == gapValue) {
                    continue;
                } else if (previousValidIndex == -1) {
                    previousValidIndex = j;
                    continue;
                } else {
                    canvas.drawLine(v2BufferHolder[1][previousValidIndex], v2Baseline - v2BufferHolder[0][previousValidIndex] * amplitudeScale * gainTable[selectedGainIndex[1]] * minorGridSize,
                            v2BufferHolder[1][j], v2Baseline - v2BufferHolder[0][j] * amplitudeScale * gainTable[selectedGainIndex[1]] * minorGridSize, paint);

                    previousValidIndex = j;
                }
            }
        }
        if (v3BufferHolder != null) {
            for (int j = 0; j < v3BufferHolder[0].length - overlapLength; j++) {

                if (j == 0) {
                    previousValidIndex = -1;
                }

                if (v3BufferHolder[0][j] == emptySentinel) {
                    previousValidIndex = -1;
                } else if (v3BufferHolder[0][j] == gapValue) {
                    continue;
                } else if (previousValidIndex == -1) {
                    previousValidIndex = j;
                    continue;
                } else {
                    canvas.drawLine(v3BufferHolder[1][previousValidIndex], v3Baseline - v3BufferHolder[0][previousValidIndex] * amplitudeScale * gainTable[selectedGainIndex[1]] * minorGridSize,
                            v3BufferHolder[1][j], v3Baseline - v3BufferHolder[0][j] * amplitudeScale * gainTable[selectedGainIndex[1]] * minorGridSize, paint);

                    previousValidIndex = j;
                }
            }
        }
        if (v4BufferHolder != null) {
            for (int j = 0; j < v4BufferHolder[0].length - overlapLength; j++) {

                if (j == 0) {
                    previousValidIndex = -1;
                }

                if (v4BufferHolder[0][j] == emptySentinel) {
                    previousValidIndex = -1;
                } else if (v4BufferHolder[0][j] == gapValue) {
                    continue;
                } else if (previousValidIndex == -1) {
                    previousValidIndex = j;
                    continue;
                } else {
                    canvas.drawLine(v4BufferHolder[1][previousValidIndex], v4Baseline - v4BufferHolder[0][previousValidIndex] * amplitudeScale * gainTable[selectedGainIndex[1]] * minorGridSize,
                            v4BufferHolder[1][j], v4Baseline - v4BufferHolder[0][j] * amplitudeScale * gainTable[selectedGainIndex[1]] * minorGridSize, paint);

                    previousValidIndex = j;
                }
            }
        }
        if (v5BufferHolder != null) {
            for (int j = 0; j < v5BufferHolder[0].length - overlapLength; j++) {

                if (j == 0) {
                    previousValidIndex = -1;
                }

                if (v5BufferHolder[0][j] == emptySentinel) {
                    previousValidIndex = -1;
                } else if (v5BufferHolder[0][j] == gapValue) {
                    continue;
                } else if (previousValidIndex == -1) {
                    previousValidIndex = j;
                    continue;
                } else {
                    canvas.drawLine(v5BufferHolder[1][previousValidIndex], v5Baseline - v5BufferHolder[0][previousValidIndex] * amplitudeScale * gainTable[selectedGainIndex[1]] * minorGridSize,
                            v5BufferHolder[1][j], v5Baseline - v5BufferHolder[0][j] * amplitudeScale * gainTable[selectedGainIndex[1]] * minorGridSize, paint);

                    previousValidIndex = j;
                }
            }
        }
        // Last loop. Afterwards the Paint keeps waveColor, stroke style, width 2 and antialiasing
        // for drawCalibrationSignal to adjust.
        if (v6Buffer != null) {
            for (int j = 0; j < v6Buffer[0].length - overlapLength; j++) {

                if (j == 0) {
                    previousValidIndex = -1;
                }

                if (v6Buffer[0][j] == emptySentinel) {
                    previousValidIndex = -1;
                } else if (v6Buffer[0][j] == gapValue) {
                    continue;
                } else if (previousValidIndex == -1) {
                    previousValidIndex = j;
                    continue;
                } else {
                    canvas.drawLine(v6Buffer[1][previousValidIndex], v6Baseline - v6Buffer[0][previousValidIndex] * amplitudeScale * gainTable[selectedGainIndex[1]] * minorGridSize,
                            v6Buffer[1][j], v6Baseline - v6Buffer[0][j] * amplitudeScale * gainTable[selectedGainIndex[1]] * minorGridSize, paint);

                    previousValidIndex = j;
                }
            }
        }

    }

    // sets the max/min pairs of the indices from 0 on to samples[first..lastBlockLength)
    private void startPeaks(short[][] samples, int first) {
        // Sample number `first` of the block lands at display index 0, so sample j maps to index j
        // - first. k = ((j - first) / 600) * 2 selects its pair, which is set at j = first and
        // widened after that. Example after an overflow: writePosition 14 with 16-sample blocks
        // gives first = 2, so block samples 2..15 cover indices 0..13 and reset pair 0.
        for (int i = 0; i < leadCount; i++) {
            for (int j = first; j < lastBlockLength; j++) {
                // leadValue gives the value stored for this lead before simplifyRange, so the
                // peaks follow the samples rather than the thinned buffer.
                float v = leadValue(samples, i, j);
                int k = ((j - first) / bufferCapacity) * 2;
                if ((j - first) % bufferCapacity == 0) {
                    peakBuffer[i][k] = v;
                    peakBuffer[i][k + 1] = v;
                } else {
                    if (peakBuffer[i][k] < v) {
                        peakBuffer[i][k] = v;
                    }
                    if (peakBuffer[i][k + 1] > v) {
                        peakBuffer[i][k + 1] = v;
                    }
                }
            }
        }
    }

    private float leadValue(short[][] samples, int i, int j) {
        switch (i) {
            case 0:
                return samples[0][j];
            case 1:
                return samples[1][j];
            case 2:
                return samples[1][j] - samples[0][j];
            case 3:
                return (float) (-0.5 * (samples[1][j] + samples[0][j]));
            case 4:
                return (float) (samples[0][j] - 0.5 * samples[1][j]);
            case 5:
                return (float) (samples[1][j] - 0.5 * samples[0][j]);
            default:
                return samples[i - 4][j];
        }
    }

    /**
     * Line simplification of the samples between start and end: points closer than 1 to the
     * chord are replaced by gapValue, otherwise the range is split at the farthest point.
     */
    public void simplifyRange(int start, int end, float[][] soureData) {
        // X, Y and C are the coefficients of the line through the two end points, with row 1 as x
        // and row 0 as y. Each is divided by the distance between the ends, so X * x + Y * y + C
        // is already the perpendicular distance. Example: ends (0, 0) and (3, 4) give X = -0.8, Y
        // = 0.6, C = 0, and the point (3, 0) lies 2.4 away.
        double _X = soureData[0][start] - soureData[0][end];
        double _Y = Math.sqrt(Math.pow((soureData[0][start] - soureData[0][end]), 2) +
                Math.pow((soureData[1][start] - soureData[1][end]), 2));
        double X = _X / _Y;

        _X = soureData[1][end] - soureData[1][start];
        _Y = Math.sqrt(Math.pow((soureData[0][start] - soureData[0][end]), 2) +
                Math.pow((soureData[1][start] - soureData[1][end]), 2));
        double Y = _X / _Y;

        _X = soureData[1][start] * soureData[0][end] - soureData[1][end] * soureData[0][start];
        _Y = Math.sqrt(Math.pow((soureData[0][start] - soureData[0][end]), 2) +
                Math.pow((soureData[1][start] - soureData[1][end]), 2));
        double C = _X / _Y;
        // Adjacent end points leave no interior to test. Callers must pass end > start. With end
        // == start, as for a one-sample block, distances stays empty and distances.get(0) throws
        // IndexOutOfBoundsException.
        if (end == start + 1) {
            return;
        }
        List<Double> distances = new ArrayList<>();
        for (int i = start + 1; i < end; i++) {
            // x is in pixels and y in sample units, so the threshold of 1 mixes both. At 0.5 px
            // per sample neighbouring samples are only 0.5 apart in x, so the test mostly measures
            // how far a value leaves the chord.
            distances.add(Math.abs(X * soureData[1][i] + Y * soureData[0][i] + C) / Math.sqrt(Math.pow(X, 2) + Math.pow(Y, 2)));
        }

        double maxDistance = distances.get(0);
        for (int i = 0; i < distances.size(); i++) {
            if (distances.get(i) > maxDistance) {
                maxDistance = distances.get(i);
            }
        }
        // A point farther than 1 from the chord splits the range there, and both halves are
        // simplified recursively, so the farthest point and both ends are kept. When several
        // points tie, the loop keeps the last index at that distance. It recomputes the same
        // expression, so the == test matches exactly.
        if (maxDistance > 1) {
            int maxDistanceIndex = 0;
            for (int i = start + 1; i < end; i++) {
                if (Math.abs(X * soureData[1][i] + Y * soureData[0][i] + C) / Math.sqrt(Math.pow(X, 2) + Math.pow(Y, 2)) == maxDistance) {
                    maxDistanceIndex = i;
                }
            }
            simplifyRange(start, maxDistanceIndex, soureData);
            simplifyRange(maxDistanceIndex, end, soureData);
        } else {
            // All interior points are within 1 of the chord, so only the ends remain visible.
            // drawLeadWaveforms then joins them straight across the gapValue slots.
            for (int i = start + 1; i < end; i++) {
                soureData[0][i] = gapValue;
            }
        }
    }

    public void drawLeadLabels(Canvas canvas) {

        // Clears every earlier Paint setting, including stroke style and width. drawLeadWaveforms
        // sets them again after this method.
        paint.reset();
        paint.setColor(this.labelColor);
        paint.setTextSize(35);

        // Each label sits 70 px from the left and 20 px above its lead's baseline, the zero line
        // of that trace.
        canvas.drawText("I", leadIOffsetX + 70, leadIBaseline - 20, paint);
        canvas.drawText("II", leadIIOffsetX + 70, leadIIBaseline - 20, paint);
        canvas.drawText("III", leadIIIOffsetX + 70, leadIIIBaseline - 20, paint);
        canvas.drawText("aVR", aVROffsetX + 70, aVRBaseline - 20, paint);
        canvas.drawText("aVL", aVLOffsetX + 70, aVLBaseline - 20, paint);
        canvas.drawText("aVF", aVFOffsetX + 70, aVFBaseline - 20, paint);
        canvas.drawText("V1", v1OffsetX + 70, v1Baseline - 20, paint);
        canvas.drawText("V2", v2OffsetX + 70, v2Baseline - 20, paint);
        canvas.drawText("V3", v3OffsetX + 70, v3Baseline - 20, paint);
        canvas.drawText("V4", v4OffsetX + 70, v4Baseline - 20, paint);
        canvas.drawText("V5", v5OffsetX + 70, v5Baseline - 20, paint);
        canvas.drawText("V6", v6OffsetX + 70, v6Baseline - 20, paint);

        {

            paint.setTextSize(25);
            paint.setColor(Color.RED);
            // setAlpha after setColor makes the footer text half transparent. The next setColor
            // with an opaque color, in drawLeadWaveforms, restores full alpha.
            paint.setAlpha(127);
            paint.setTextAlign(Paint.Align.RIGHT);
            // The footer texts share a baseline 20 px above the bottom edge: speed at the right
            // edge, gain at the left, filter text centered.
            canvas.drawText("25mm/s", getMeasuredWidth(), getMeasuredHeight() - minorGridSize * 2, paint);

            //用于标记 1mv 中间校对线上面的数字 参考 drawCalibrationSignal
            paint.setTextAlign(Paint.Align.LEFT);
            // Prints the V1 to V6 group gain times 10, for example 20mm/mv at gain 2 and 5mm/mv at
            // gain 0.5.
            canvas.drawText((int) (gainTable[selectedGainIndex[1]] * 10) + "mm/mv", 0, getMeasuredHeight() - minorGridSize * 2, paint);

            paint.setTextAlign(Paint.Align.CENTER);
            //绘制文字

            /*
             * filterMode
             * 0 工频50Hz,基线0.5Hz,肌电 OFF
             * 1 工频50Hz,基线0.5Hz,肌电 25Hz
             * 2 工频50Hz,基线0.5Hz,肌电 35Hz
             */
            if (filterMode == 0) {
                // The text is chosen by filterMode, which each appendSamples call sets. A value
                // other than 0, 1 or 2 draws no filter text, and the early return then ends the
                // method.
                canvas.drawText("工频|50Hz,基线|0.5Hz|肌电|OFF", getMeasuredWidth() * 0.5f, getMeasuredHeight() - minorGridSize * 2, paint);
            } else if (filterMode == 1) {
                canvas.drawText("工频|50Hz,基线|0.5Hz|肌电|25Hz", getMeasuredWidth() * 0.5f, getMeasuredHeight() - minorGridSize * 2, paint);
            } else if (filterMode == 2) {
                canvas.drawText("工频|50Hz,基线|0.5Hz|肌电|35Hz", getMeasuredWidth() * 0.5f, getMeasuredHeight() - minorGridSize * 2, paint);
            } else {
                return;
            }
        }
    }

    public void appendSamples(short[][] samples, int filter) {

        // The filter value is stored first, so the next onDraw labels the trace with the mode of
        // the latest block.
        this.filterMode = filter;

        Log.i("ecgview", "------count:" + (frameCount++));
        // There must be eight sample rows, each holding at least lastBlockLength values. Rows 0
        // and 1 feed the six derived leads, and rows 2 to 7 feed V1 to V6 through samples[i - 4].
        lastBlockLength = samples[0].length;

        // Phase switch. While writeIndex is at most sampleWindow the block only fills the raw
        // arrays. The first call past that builds the display (hasData false), and later calls
        // write into the display buffers. With 16-sample blocks, the block at 848 is the last raw
        // one, leaving writeIndex 864 for the first display call.
        if (writeIndex > sampleWindow) {

            if (hasData) {
                // The previous block ended exactly at sampleCount, so the sweep restarts at index
                // 0 with nothing to copy. recalculateGain works on the pairs gathered during the
                // sweep that just ended; the block written at index 0 then starts fresh pairs.
                if (writePosition == leadIBufferHolder[0].length - overlapLength) {
                    // Example: sampleCount 2160 with 16-sample blocks. The display starts at 864,
                    // a multiple of 16, so the head lands exactly on 2160 and each sweep ends in
                    // this branch rather than the overflow branch.
                    writePosition = 0;
                    for (int i = 0; i < leadCount; i++) {
                        switch (i) {
                            case 0:
                                for (int j = 0; j < samples[0].length; j++) {
                                    leadIBufferHolder[0][writePosition + j] = samples[i][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, leadIBufferHolder);
                                break;
                            case 1:
                                for (int j = 0; j < samples[0].length; j++) {
                                    leadIIBufferHolder[0][writePosition + j] = samples[i][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, leadIIBufferHolder);
                                break;
                            case 2:
                                for (int j = 0; j < samples[0].length; j++) {
                                    // Lead III is row 1 minus row 0, the same formula leadValue
                                    // and the other branches use.
                                    leadIIIBufferHolder[0][writePosition + j] = samples[1][j] - samples[0][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, leadIIIBufferHolder);
                                break;
                            case 3:
                                for (int j = 0; j < samples[0].length; j++) {
                                    aVRBufferHolder[0][writePosition + j] = (float) (-0.5 * (samples[1][j] + samples[0][j]));
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, aVRBufferHolder);
                                break;
                            case 4:
                                for (int j = 0; j < samples[0].length; j++) {
                                    aVLBufferHolder[0][writePosition + j] = (float) (samples[0][j] - 0.5 * samples[1][j]);
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, aVLBufferHolder);
                                break;
                            case 5:
                                for (int j = 0; j < samples[0].length; j++) {
                                    aVFBufferHolder[0][writePosition + j] = (float) (samples[1][j] - 0.5 * samples[0][j]);
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, aVFBufferHolder);
                                break;
                            case 6:
                                for (int j = 0; j < samples[0].length; j++) {
                                    // Leads 6 to 11 copy rows 2 to 7, since i - 4 maps case 6 (V1)
                                    // to row 2.
                                    v1BufferHolder[0][writePosition + j] = samples[i - 4][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v1BufferHolder);
                                break;
                            case 7:
                                for (int j = 0; j < samples[0].length; j++) {
                                    v2BufferHolder[0][writePosition + j] = samples[i - 4][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v2BufferHolder);
                                break;
                            case 8:
                                for (int j = 0; j < samples[0].length; j++) {
                                    v3BufferHolder[0][writePosition + j] = samples[i - 4][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v3BufferHolder);
                                break;
                            case 9:
                                for (int j = 0; j < samples[0].length; j++) {
                                    v4BufferHolder[0][writePosition + j] = samples[i - 4][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v4BufferHolder);
                                break;
                            case 10:
                                for (int j = 0; j < samples[0].length; j++) {
                                    v5BufferHolder[0][writePosition + j] = samples[i - 4][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v5BufferHolder);
                                break;
                            case 11:
                                for (int j = 0; j < samples[0].length; j++) {
                                    v6Buffer[0][writePosition + j] = samples[i - 4][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v6Buffer);
                                break;
                        }
                    }
                    // writePosition becomes lastBlockLength, so the blanking below covers the
                    // slots right after this block.
                    writePosition += lastBlockLength;
                    // The peaks gathered over the sweep just finished decide the new ranges, gains
                    // and baselines. startPeaks runs afterwards, so segment 0's pair is
                    // overwritten only once it has been counted.
                    recalculateGain();
                    Log.i("ecgview", "----recalculate location 1");
                    // Starts fresh max/min pairs for the samples just written from index 0.
                    startPeaks(samples, 0);
                } else if (writePosition <= leadIBufferHolder[0].length - lastBlockLength - overlapLength) {
                    // The block fits before the tail: writePosition + lastBlockLength <=
                    // sampleCount. Every branch updates peakBuffer: this one where it writes, the
                    // restart and overflow branches for the samples written from index 0.
                    for (int i = 0; i < leadCount; i++) {
                        // peakBuffer[i] and leadRanges[i] use the same lead order as this switch:
                        // I, II, III, aVR, aVL, aVF, V1 to V6. recalculateGain relies on that to
                        // pair each row's peaks with its range.
                        switch (i) {
                            case 0:
                                for (int j = 0; j < samples[0].length; j++) {
                                    leadIBufferHolder[0][writePosition + j] = samples[i][j];

                                    // Segment k of the sweep covers indices 600k to 600k + 599 and
                                    // owns peakBuffer[i][2k] (max) and [2k + 1] (min). A pair
                                    // starts over when a sample lands exactly on 600k, here or in
                                    // a wrap branch.
                                    if ((writePosition + j) % bufferCapacity == 0) {
                                        // first sample of a segment resets its peaks
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] = samples[i][j];
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] = samples[i][j];
                                    } else {
                                        // Otherwise the pair is widened: the max rises and the min
                                        // falls. Example: pair (120, -40) and sample 150 give
                                        // (150, -40).
                                        if (peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] < samples[i][j]) {
                                            peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] = samples[i][j];
                                        }
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2 + 1] > samples[i][j]) {
                                            peakBuffer[i][(writePosition + j) / bufferCapacity * 2 + 1] = samples[i][j];
                                        }
                                    }
                                }
                                // simplifyRange runs after the peaks are taken, so gapValue marks
                                // never reach peakBuffer in this branch.
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, leadIBufferHolder);
                                break;
                            case 1:
                                for (int j = 0; j < samples[0].length; j++) {
                                    leadIIBufferHolder[0][writePosition + j] = samples[i][j];
                                    if ((writePosition + j) % bufferCapacity == 0) {
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] = samples[i][j];
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] = samples[i][j];
                                    } else {
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2] < samples[i][j]) {
                                            peakBuffer[i][(writePosition + j) / bufferCapacity * 2] = samples[i][j];
                                        }
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2 + 1] > samples[i][j]) {
                                            peakBuffer[i][(writePosition + j) / bufferCapacity * 2 + 1] = samples[i][j];
                                        }
                                    }
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, leadIIBufferHolder);
                                break;
                            case 2:
                                for (int j = 0; j < samples[0].length; j++) {
                                    // For derived leads the value is recomputed in each expression
                                    // instead of being held in a local. The stored value, the
                                    // reset and both comparisons must use the same formula for the
                                    // peaks to match the trace.
                                    leadIIIBufferHolder[0][writePosition + j] = samples[1][j] - samples[0][j];
                                    if ((writePosition + j) % bufferCapacity == 0) {
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] = samples[1][j] - samples[0][j];
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] = samples[1][j] - samples[0][j];
                                    } else {
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2] < samples[1][j] - samples[0][j]) {
                                            peakBuffer[i][(writePosition + j) / bufferCapacity * 2] = samples[1][j] - samples[0][j];
                                        }
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2 + 1] > samples[1][j] - samples[0][j]) {
                                            peakBuffer[i][(writePosition + j) / bufferCapacity * 2 + 1] = samples[1][j] - samples[0][j];
                                        }
                                    }
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, leadIIIBufferHolder);
                                break;
                            case 3:
                                for (int j = 0; j < samples[0].length; j++) {
                                    // aVR = -(I + II) / 2, so I = 100 and II = 300 store -200.
                                    aVRBufferHolder[0][writePosition + j] = (float) (-0.5 * (samples[1][j] + samples[0][j]));
                                    if ((writePosition + j) % bufferCapacity == 0) {
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] = (float) (-0.5 * (samples[1][j] + samples[0][j]));
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] = (float) (-0.5 * (samples[1][j] + samples[0][j]));
                                    } else {
                                        // The comparison is done in double while the assignment
                                        // uses -0.5f in float. Every such value is a multiple of
                                        // 0.5 within the short range, so both forms are exact and
                                        // agree.
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2] < -0.5 * (samples[1][j] + samples[0][j])) {
                                            peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] = -0.5f * (samples[1][j] + samples[0][j]);
                                        }
                                        if (peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] > -0.5 * (samples[1][j] + samples[0][j])) {
                                            peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] = -0.5f * (samples[1][j] + samples[0][j]);
                                        }
                                    }
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, aVRBufferHolder);
                                break;
                            case 4:
                                for (int j = 0; j < samples[0].length; j++) {
                                    // aVL = I - II / 2, so I = 100 and II = 300 store -50.
                                    aVLBufferHolder[0][writePosition + j] = (float) (samples[0][j] - 0.5 * samples[1][j]);
                                    if ((writePosition + j) % bufferCapacity == 0) {
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] = (float) (samples[0][j] - 0.5 * samples[1][j]);
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] = (float) (samples[0][j] - 0.5 * samples[1][j]);
                                    } else {
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2] < samples[0][j] - 0.5 * samples[1][j]) {
                                            peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] = samples[0][j] - 0.5f * samples[1][j];
                                        }
                                        if (peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] > samples[0][j] - 0.5 * samples[1][j]) {
                                            peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] = samples[0][j] - 0.5f * samples[1][j];
                                        }
                                    }
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, aVLBufferHolder);
                                break;
                            case 5:
                                for (int j = 0; j < samples[0].length; j++) {
                                    // aVF = II - I / 2, so I = 100 and II = 300 store 250.
                                    aVFBufferHolder[0][writePosition + j] = (float) (samples[1][j] - 0.5 * samples[0][j]);
                                    if ((writePosition + j) % bufferCapacity == 0) {
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] = (float) (samples[1][j] - 0.5 * samples[0][j]);
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] = (float) (samples[1][j] - 0.5 * samples[0][j]);
                                    } else {
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2] < samples[1][j] - 0.5 * samples[0][j]) {
                                            peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] = samples[1][j] - 0.5f * samples[0][j];
                                        }
                                        if (peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] > samples[1][j] - 0.5 * samples[0][j]) {
                                            peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] = samples[1][j] - 0.5f * samples[0][j];
                                        }
                                    }
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, aVFBufferHolder);
                                break;
                            case 6:
                                for (int j = 0; j < samples[0].length; j++) {
                                    v1BufferHolder[0][writePosition + j] = samples[i - 4][j];
                                    if ((writePosition + j) % bufferCapacity == 0) {
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] = samples[i - 4][j];
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] = samples[i - 4][j];
                                    } else {
                                        if (peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] < samples[i - 4][j]) {
                                            peakBuffer[i][(writePosition + j) / bufferCapacity * 2] = samples[i - 4][j];
                                        }
                                        if (peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] > samples[i - 4][j]) {
                                            peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] = samples[i - 4][j];
                                        }
                                    }
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v1BufferHolder);
                                break;
                            case 7:
                                for (int j = 0; j < samples[0].length; j++) {
                                    v2BufferHolder[0][writePosition + j] = samples[i - 4][j];
                                    if ((writePosition + j) % bufferCapacity == 0) {
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] = samples[i - 4][j];
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] = samples[i - 4][j];
                                    } else {
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2] < samples[i - 4][j]) {
                                            peakBuffer[i][(writePosition + j) / bufferCapacity * 2] = samples[i - 4][j];
                                        }
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2 + 1] > samples[i - 4][j]) {
                                            peakBuffer[i][(writePosition + j) / bufferCapacity * 2 + 1] = samples[i - 4][j];
                                        }
                                    }
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v2BufferHolder);
                                break;
                            case 8:
                                for (int j = 0; j < samples[0].length; j++) {
                                    v3BufferHolder[0][writePosition + j] = samples[i - 4][j];
                                    if ((writePosition + j) % bufferCapacity == 0) {
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] = samples[i - 4][j];
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] = samples[i - 4][j];
                                    } else {
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2] < samples[i - 4][j]) {
                                            peakBuffer[i][(writePosition + j) / bufferCapacity * 2] = samples[i - 4][j];
                                        }
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2 + 1] > samples[i - 4][j]) {
                                            peakBuffer[i][(writePosition + j) / bufferCapacity * 2 + 1] = samples[i - 4][j];
                                        }
                                    }
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v3BufferHolder);
                                break;
                            case 9:
                                for (int j = 0; j < samples[0].length; j++) {
                                    v4BufferHolder[0][writePosition + j] = samples[i - 4][j];
                                    if ((writePosition + j) % bufferCapacity == 0) {
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] = samples[i - 4][j];
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] = samples[i - 4][j];
                                    } else {
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2] < samples[i - 4][j]) {
                                            peakBuffer[i][(writePosition + j) / bufferCapacity * 2] = samples[i - 4][j];
                                        }
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2 + 1] > samples[i - 4][j]) {
                                            peakBuffer[i][(writePosition + j) / bufferCapacity * 2 + 1] = samples[i - 4][j];
                                        }
                                    }
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v4BufferHolder);
                                break;
                            case 10:
                                for (int j = 0; j < samples[0].length; j++) {
                                    v5BufferHolder[0][writePosition + j] = samples[i - 4][j];
                                    if ((writePosition + j) % bufferCapacity == 0) {
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] = samples[i - 4][j];
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] = samples[i - 4][j];
                                    } else {
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2] < samples[i - 4][j]) {
                                            peakBuffer[i][(writePosition + j) / bufferCapacity * 2] = samples[i - 4][j];
                                        }
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2 + 1] > samples[i - 4][j]) {
                                            peakBuffer[i][(writePosition + j) / bufferCapacity * 2 + 1] = samples[i - 4][j];
                                        }
                                    }
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v5BufferHolder);
                                break;
                            case 11:
                                for (int j = 0; j < samples[0].length; j++) {
                                    // V6 reads sample row 7, the last row each block must provide.
                                    v6Buffer[0][writePosition + j] = samples[i - 4][j];
                                    if ((writePosition + j) % bufferCapacity == 0) {
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2] = samples[i - 4][j];
                                        peakBuffer[i][((writePosition + j) / bufferCapacity) * 2 + 1] = samples[i - 4][j];
                                    } else {
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2] < samples[i - 4][j]) {
                                            peakBuffer[i][(writePosition + j) / bufferCapacity * 2] = samples[i - 4][j];
                                        }
                                        if (peakBuffer[i][(writePosition + j) / bufferCapacity * 2 + 1] > samples[i - 4][j]) {
                                            peakBuffer[i][(writePosition + j) / bufferCapacity * 2 + 1] = samples[i - 4][j];
                                        }
                                    }
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v6Buffer);
                                break;
                        }
                    }
                    // writePosition can now equal sampleCount, which sends the next call to the
                    // restart branch. The blanking below then fills the tail slots sampleCount to
                    // sampleCount + 15.
                    writePosition += lastBlockLength;


                } else {
                    // the block runs past the end: copy the overflow to the start of the buffer
                    for (int i = 0; i < leadCount; i++) {
                        // Here the block crosses sampleCount. The write reaches index
                        // writePosition + lastBlockLength - 1. That stays inside sampleCount +
                        // overlapLength only while a block holds at most overlapLength + 1 = 17
                        // samples, because writePosition can be as high as sampleCount - 1.
                        switch (i) {
                            case 0:
                                for (int j = 0; j < samples[0].length; j++) {
                                    leadIBufferHolder[0][writePosition + j] = samples[i][j];
                                }
                                // The block is simplified as one piece across the right edge. Row
                                // 1 holds x pixels for the tail indices too, past the view width,
                                // so the chord geometry stays continuous.
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, leadIBufferHolder);
                                // Copies each index written at or past sampleCount to index q -
                                // sampleCount; q stays below 2 * sampleCount, so the modulo is a
                                // subtraction. The copy runs after simplifyRange, so gapValue
                                // marks are copied too. Example: sampleCount 2162, writePosition
                                // 2160 and 16 samples send indices 2162..2175 to 0..13.
                                for (int q = leadIBufferHolder[0].length - overlapLength; q < writePosition + lastBlockLength; q++) {
                                    leadIBufferHolder[0][q % (leadIBufferHolder[0].length - overlapLength)] = leadIBufferHolder[0][q];
                                }
                                break;
                            case 1:
                                for (int j = 0; j < samples[0].length; j++) {
                                    leadIIBufferHolder[0][writePosition + j] = samples[i][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, leadIIBufferHolder);
                                for (int q = leadIIBufferHolder[0].length - overlapLength; q < writePosition + lastBlockLength; q++) {
                                    leadIIBufferHolder[0][q % (leadIIBufferHolder[0].length - overlapLength)] = leadIIBufferHolder[0][q];
                                }
                                break;
                            case 2:
                                for (int j = 0; j < samples[0].length; j++) {
                                    // The derived leads use the same formulas here as in the other
                                    // branches, so a sweep that crosses the edge keeps the same
                                    // values.
                                    leadIIIBufferHolder[0][writePosition + j] = samples[1][j] - samples[0][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, leadIIIBufferHolder);
                                for (int q = leadIIIBufferHolder[0].length - overlapLength; q < writePosition + lastBlockLength; q++) {
                                    leadIIIBufferHolder[0][q % (leadIIIBufferHolder[0].length - overlapLength)] = leadIIIBufferHolder[0][q];
                                }
                                break;
                            case 3:
                                for (int j = 0; j < samples[0].length; j++) {
                                    aVRBufferHolder[0][writePosition + j] = (float) (-0.5 * (samples[1][j] + samples[0][j]));
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, aVRBufferHolder);
                                for (int q = aVRBufferHolder[0].length - overlapLength; q < writePosition + lastBlockLength; q++) {
                                    aVRBufferHolder[0][q % (aVRBufferHolder[0].length - overlapLength)] = aVRBufferHolder[0][q];
                                }
                                break;
                            case 4:
                                for (int j = 0; j < samples[0].length; j++) {
                                    aVLBufferHolder[0][writePosition + j] = (float) (samples[0][j] - 0.5 * samples[1][j]);
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, aVLBufferHolder);
                                for (int q = aVLBufferHolder[0].length - overlapLength; q < writePosition + lastBlockLength; q++) {
                                    aVLBufferHolder[0][q % (aVLBufferHolder[0].length - overlapLength)] = aVLBufferHolder[0][q];
                                }
                                break;
                            case 5:
                                for (int j = 0; j < samples[0].length; j++) {
                                    aVFBufferHolder[0][writePosition + j] = (float) (samples[1][j] - 0.5 * samples[0][j]);
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, aVFBufferHolder);
                                for (int q = aVFBufferHolder[0].length - overlapLength; q < writePosition + lastBlockLength; q++) {
                                    aVFBufferHolder[0][q % (aVFBufferHolder[0].length - overlapLength)] = aVFBufferHolder[0][q];
                                }
                                break;
                            case 6:
                                for (int j = 0; j < samples[0].length; j++) {
                                    v1BufferHolder[0][writePosition + j] = samples[i - 4][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v1BufferHolder);
                                for (int q = v1BufferHolder[0].length - overlapLength; q < writePosition + lastBlockLength; q++) {
                                    v1BufferHolder[0][q % (v1BufferHolder[0].length - overlapLength)] = v1BufferHolder[0][q];
                                }
                                break;
                            case 7:
                                for (int j = 0; j < samples[0].length; j++) {
                                    v2BufferHolder[0][writePosition + j] = samples[i - 4][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v2BufferHolder);
                                for (int q = v2BufferHolder[0].length - overlapLength; q < writePosition + lastBlockLength; q++) {
                                    v2BufferHolder[0][q % (v2BufferHolder[0].length - overlapLength)] = v2BufferHolder[0][q];
                                }
                                break;
                            case 8:
                                for (int j = 0; j < samples[0].length; j++) {
                                    v3BufferHolder[0][writePosition + j] = samples[i - 4][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v3BufferHolder);
                                for (int q = v3BufferHolder[0].length - overlapLength; q < writePosition + lastBlockLength; q++) {
                                    v3BufferHolder[0][q % (v3BufferHolder[0].length - overlapLength)] = v3BufferHolder[0][q];
                                }
                                break;
                            case 9:
                                for (int j = 0; j < samples[0].length; j++) {
                                    v4BufferHolder[0][writePosition + j] = samples[i - 4][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v4BufferHolder);
                                for (int q = v4BufferHolder[0].length - overlapLength; q < writePosition + lastBlockLength; q++) {
                                    v4BufferHolder[0][q % (v4BufferHolder[0].length - overlapLength)] = v4BufferHolder[0][q];
                                }
                                break;
                            case 10:
                                for (int j = 0; j < samples[0].length; j++) {
                                    v5BufferHolder[0][writePosition + j] = samples[i - 4][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v5BufferHolder);
                                for (int q = v5BufferHolder[0].length - overlapLength; q < writePosition + lastBlockLength; q++) {
                                    v5BufferHolder[0][q % (v5BufferHolder[0].length - overlapLength)] = v5BufferHolder[0][q];
                                }
                                break;
                            case 11:
                                for (int j = 0; j < samples[0].length; j++) {
                                    v6Buffer[0][writePosition + j] = samples[i - 4][j];
                                }
                                simplifyRange(writePosition, writePosition + lastBlockLength - 1, v6Buffer);
                                for (int q = v6Buffer[0].length - overlapLength; q < writePosition + lastBlockLength; q++) {
                                    v6Buffer[0][q % (v6Buffer[0].length - overlapLength)] = v6Buffer[0][q];
                                }
                                break;
                        }
                    }
                    // Example continued: (2160 + 16) % 2162 = 14, so the next block starts at
                    // index 14.
                    writePosition = (writePosition + lastBlockLength) % (leadIBufferHolder[0].length - overlapLength);
                    // recalculateGain reads the peaks of the sweep that just ended. Only
                    // afterwards does startPeaks overwrite pair 0 with the samples copied to the
                    // left edge.
                    recalculateGain();
                    // Starts fresh max/min pairs for the samples copied to index 0 onwards.
                    startPeaks(samples, lastBlockLength - writePosition);
                    Log.i("ecgview", "----recalculate location 2");
                }

                // blank the samples ahead of the write position
                for (int j = 0; j < leadCount; j++) {
                    // Marks the overlapLength slots ahead of the head as emptySentinel, so
                    // drawLeadWaveforms breaks the trace there and the new sweep is never joined
                    // to the old one. With blocks of at most 17 samples, writePosition is at most
                    // sampleCount here, so the last index written is at most sampleCount + 15, the
                    // final slot.
                    switch (j) {
                        case 0:
                            // Example: writePosition 14 blanks 14..29. The next block overwrites
                            // 14..29 and blanks 30..45, so the gap travels ahead of the head.
                            for (int q = writePosition; q < writePosition + overlapLength; q++) {
                                leadIBufferHolder[0][q] = emptySentinel;
                            }
                            break;
                        case 1:
                            for (int q = writePosition; q < writePosition + overlapLength; q++) {
                                leadIIBufferHolder[0][q] = emptySentinel;
                            }
                            break;
                        case 2:
                            for (int q = writePosition; q < writePosition + overlapLength; q++) {
                                leadIIIBufferHolder[0][q] = emptySentinel;
                            }
                            break;
                        case 3:
                            for (int q = writePosition; q < writePosition + overlapLength; q++) {
                                aVRBufferHolder[0][q] = emptySentinel;
                            }
                            break;
                        case 4:
                            for (int q = writePosition; q < writePosition + overlapLength; q++) {
                                aVLBufferHolder[0][q] = emptySentinel;
                            }
                            break;
                        case 5:
                            for (int q = writePosition; q < writePosition + overlapLength; q++) {
                                aVFBufferHolder[0][q] = emptySentinel;
                            }
                            break;
                        case 6:
                            for (int q = writePosition; q < writePosition + overlapLength; q++) {
                                v1BufferHolder[0][q] = emptySentinel;
                            }
                            break;
                        case 7:
                            for (int q = writePosition; q < writePosition + overlapLength; q++) {
                                v2BufferHolder[0][q] = emptySentinel;
                            }
                            break;
                        case 8:
                            for (int q = writePosition; q < writePosition + overlapLength; q++) {
                                v3BufferHolder[0][q] = emptySentinel;
                            }
                            break;
                        case 9:
                            for (int q = writePosition; q < writePosition + overlapLength; q++) {
                                v4BufferHolder[0][q] = emptySentinel;
                            }
                            break;
                        case 10:
                            for (int q = writePosition; q < writePosition + overlapLength; q++) {
                                v5BufferHolder[0][q] = emptySentinel;
                            }
                            break;
                        case 11:
                            for (int q = writePosition; q < writePosition + overlapLength; q++) {
                                v6Buffer[0][q] = emptySentinel;
                            }
                            break;
                    }
                }

            } else {
                // first block after the start-up window: ranges, gains and display buffers
                for (int i = 0; i < leadCount; i++) {
                    switch (i) {
                        case 0:
                            // max and min start at index 0 and scan the first sampleWindow raw
                            // values. All of these were rewritten in this run, since writeIndex is
                            // above sampleWindow here. The raw values already hold gapValue
                            // wherever simplifyRange removed a point, so those slots enter the max
                            // and min as 0.3247812.
                            leadRanges[i][0] = leadIRaw[0][0];
                            leadRanges[i][1] = leadIRaw[0][0];
                            for (int j = 0; j < sampleWindow; j++) {
                                if (leadIRaw[0][j] > leadRanges[i][0]) {
                                    leadRanges[i][0] = leadIRaw[0][j];
                                }
                                if (leadIRaw[0][j] < leadRanges[i][1]) {
                                    leadRanges[i][1] = leadIRaw[0][j];
                                }
                            }
                            break;
                        case 1:
                            leadRanges[i][0] = leadIIRaw[0][0];
                            leadRanges[i][1] = leadIIRaw[0][0];
                            for (int j = 0; j < sampleWindow; j++) {
                                if (leadIIRaw[0][j] > leadRanges[i][0]) {
                                    leadRanges[i][0] = leadIIRaw[0][j];
                                }
                                if (leadIIRaw[0][j] < leadRanges[i][1]) {
                                    leadRanges[i][1] = leadIIRaw[0][j];
                                }
                            }
                            break;
                        case 2:
                            leadRanges[i][0] = leadIIIRaw[0][0];
                            leadRanges[i][1] = leadIIIRaw[0][0];
                            for (int j = 0; j < sampleWindow; j++) {
                                if (leadIIIRaw[0][j] > leadRanges[i][0]) {
                                    leadRanges[i][0] = leadIIIRaw[0][j];
                                }
                                if (leadIIIRaw[0][j] < leadRanges[i][1]) {
                                    leadRanges[i][1] = leadIIIRaw[0][j];
                                }
                            }
                            break;
                        case 3:
                            leadRanges[i][0] = aVRRaw[0][0];
                            leadRanges[i][1] = aVRRaw[0][0];
                            for (int j = 0; j < sampleWindow; j++) {
                                if (aVRRaw[0][j] > leadRanges[i][0]) {
                                    leadRanges[i][0] = aVRRaw[0][j];
                                }
                                if (aVRRaw[0][j] < leadRanges[i][1]) {
                                    leadRanges[i][1] = aVRRaw[0][j];
                                }
                            }
                            break;
                        case 4:
                            leadRanges[i][0] = aVLRaw[0][0];
                            leadRanges[i][1] = aVLRaw[0][0];
                            for (int j = 0; j < sampleWindow; j++) {
                                if (aVLRaw[0][j] > leadRanges[i][0]) {
                                    leadRanges[i][0] = aVLRaw[0][j];
                                }
                                if (aVLRaw[0][j] < leadRanges[i][1]) {
                                    leadRanges[i][1] = aVLRaw[0][j];
                                }
                            }
                            break;
                        case 5:
                            leadRanges[i][0] = aVFRaw[0][0];
                            leadRanges[i][1] = aVFRaw[0][0];
                            for (int j = 0; j < sampleWindow; j++) {
                                if (aVFRaw[0][j] > leadRanges[i][0]) {
                                    leadRanges[i][0] = aVFRaw[0][j];
                                }
                                if (aVFRaw[0][j] < leadRanges[i][1]) {
                                    leadRanges[i][1] = aVFRaw[0][j];
                                }
                            }
                            break;
                        case 6:
                            leadRanges[i][0] = v1Raw[0][0];
                            leadRanges[i][1] = v1Raw[0][0];
                            for (int j = 0; j < sampleWindow; j++) {
                                if (v1Raw[0][j] > leadRanges[i][0]) {
                                    leadRanges[i][0] = v1Raw[0][j];
                                }
                                if (v1Raw[0][j] < leadRanges[i][1]) {
                                    leadRanges[i][1] = v1Raw[0][j];
                                }
                            }
                            break;
                        case 7:
                            leadRanges[i][0] = v2Raw[0][0];
                            leadRanges[i][1] = v2Raw[0][0];
                            for (int j = 0; j < sampleWindow; j++) {
                                if (v2Raw[0][j] > leadRanges[i][0]) {
                                    leadRanges[i][0] = v2Raw[0][j];
                                }
                                if (v2Raw[0][j] < leadRanges[i][1]) {
                                    leadRanges[i][1] = v2Raw[0][j];
                                }
                            }
                            break;
                        case 8:
                            leadRanges[i][0] = v3Raw[0][0];
                            leadRanges[i][1] = v3Raw[0][0];
                            for (int j = 0; j < sampleWindow; j++) {
                                if (v3Raw[0][j] > leadRanges[i][0]) {
                                    leadRanges[i][0] = v3Raw[0][j];
                                }
                                if (v3Raw[0][j] < leadRanges[i][1]) {
                                    leadRanges[i][1] = v3Raw[0][j];
                                }
                            }
                            break;
                        case 9:
                            leadRanges[i][0] = v4Raw[0][0];
                            leadRanges[i][1] = v4Raw[0][0];
                            for (int j = 0; j < sampleWindow; j++) {
                                if (v4Raw[0][j] > leadRanges[i][0]) {
                                    leadRanges[i][0] = v4Raw[0][j];
                                }
                                if (v4Raw[0][j] < leadRanges[i][1]) {
                                    leadRanges[i][1] = v4Raw[0][j];
                                }
                            }
                            break;
                        case 10:
                            leadRanges[i][0] = v5Raw[0][0];
                            leadRanges[i][1] = v5Raw[0][0];
                            for (int j = 0; j < sampleWindow; j++) {
                                if (v5Raw[0][j] > leadRanges[i][0]) {
                                    leadRanges[i][0] = v5Raw[0][j];
                                }
                                if (v5Raw[0][j] < leadRanges[i][1]) {
                                    leadRanges[i][1] = v5Raw[0][j];
                                }
                            }
                            break;
                        case 11:
                            leadRanges[i][0] = v6Raw[0][0];
                            leadRanges[i][1] = v6Raw[0][0];
                            for (int j = 0; j < sampleWindow; j++) {
                                if (v6Raw[0][j] > leadRanges[i][0]) {
                                    leadRanges[i][0] = v6Raw[0][j];
                                }
                                if (v6Raw[0][j] < leadRanges[i][1]) {
                                    leadRanges[i][1] = v6Raw[0][j];
                                }
                            }
                            break;
                    }
                    // Same clamp and group sums as in recalculateGain. firstGroupWidth and
                    // secondGroupWidth are 0 here after construction or reset, so the sums start
                    // fresh.
                    if (leadRanges[i][0] - leadRanges[i][1] > 640) {
                        leadRanges[i][0] = leadRanges[i][1] + 640;
                    }
                    if (leadRanges[i][0] - leadRanges[i][1] < 160) {
                        leadRanges[i][0] = leadRanges[i][1] + 160;
                    }
                    if (i < 6) {
                        firstGroupWidth += (int) Math.ceil((leadRanges[i][0] - leadRanges[i][1]) / 320 * 10);
                    } else {
                        secondGroupWidth += (int) Math.ceil((leadRanges[i][0] - leadRanges[i][1]) / 320 * 10);
                    }
                }

                // The measured size is read here because a View has no measured size until it has
                // been laid out. The raw samples and this block are copied to indices up to
                // writeIndex + lastBlockLength - 1. Keeping sampleCount at or above writeIndex +
                // lastBlockLength keeps those copies and the next block inside the buffers; with
                // 16-sample blocks that is 880 samples, a 440-pixel width.
                viewWidth = getMeasuredWidth();
                viewHeight = getMeasuredHeight();
                int maxWidth = (int) Math.floor(viewHeight / minorGridSize);
                int leftWidth = maxWidth - (leadCount + 1);
                // Same gain choice as in recalculateGain. If no pair fits, selectedGainIndex stays
                // as construction left it ({0, 0}, gain 0.5) or as an earlier run left it.
                for (int i = 0; i < channelPairs.length; i++) {
                    if (firstGroupWidth * gainTable[channelPairs[i][0]] + secondGroupWidth * gainTable[channelPairs[i][1]] <= leftWidth) {
                        selectedGainIndex[0] = channelPairs[i][0];
                        selectedGainIndex[1] = channelPairs[i][1];
                        break;
                    }
                }
                offsetAdjust = (leftWidth - (firstGroupWidth * gainTable[selectedGainIndex[0]] + secondGroupWidth * gainTable[selectedGainIndex[1]])) * minorGridSize / (leadCount + 1);

                // Fixed for the rest of this run. Later size changes update viewWidth and
                // viewHeight but not sampleCount or the buffer lengths.
                sampleCount = (int) Math.floor(viewWidth / pixelsPerSample);

                leadIBufferHolder = new float[2][sampleCount + overlapLength];
                // Row 0 starts as gapValue, so unwritten indices are skipped when drawn. Row 1
                // gets x = i * 0.5 px and is not written again, so index 2159 of a 1080-pixel view
                // sits at x 1079.5 and the tail continues past the view edge.
                for (int i = 0; i < leadIBufferHolder[1].length; i++) {
                    leadIBufferHolder[0][i] = gapValue;
                    leadIBufferHolder[1][i] = i * pixelsPerSample;
                }
                leadIIBufferHolder = new float[2][sampleCount + overlapLength];
                for (int i = 0; i < leadIIBufferHolder[1].length; i++) {
                    leadIIBufferHolder[0][i] = gapValue;
                    leadIIBufferHolder[1][i] = i * pixelsPerSample;
                }
                leadIIIBufferHolder = new float[2][sampleCount + overlapLength];
                for (int i = 0; i < leadIIIBufferHolder[1].length; i++) {
                    leadIIIBufferHolder[0][i] = gapValue;
                    leadIIIBufferHolder[1][i] = i * pixelsPerSample;
                }
                aVRBufferHolder = new float[2][sampleCount + overlapLength];
                for (int i = 0; i < aVRBufferHolder[1].length; i++) {
                    aVRBufferHolder[0][i] = gapValue;
                    aVRBufferHolder[1][i] = i * pixelsPerSample;
                }
                aVLBufferHolder = new float[2][sampleCount + overlapLength];
                for (int i = 0; i < aVLBufferHolder[1].length; i++) {
                    aVLBufferHolder[0][i] = gapValue;
                    aVLBufferHolder[1][i] = i * pixelsPerSample;
                }
                aVFBufferHolder = new float[2][sampleCount + overlapLength];
                for (int i = 0; i < aVFBufferHolder[1].length; i++) {
                    aVFBufferHolder[0][i] = gapValue;
                    aVFBufferHolder[1][i] = i * pixelsPerSample;
                }
                v1BufferHolder = new float[2][sampleCount + overlapLength];
                for (int i = 0; i < v1BufferHolder[1].length; i++) {
                    v1BufferHolder[0][i] = gapValue;
                    v1BufferHolder[1][i] = i * pixelsPerSample;
                }
                v2BufferHolder = new float[2][sampleCount + overlapLength];
                for (int i = 0; i < v2BufferHolder[1].length; i++) {
                    v2BufferHolder[0][i] = gapValue;
                    v2BufferHolder[1][i] = i * pixelsPerSample;
                }
                v3BufferHolder = new float[2][sampleCount + overlapLength];
                for (int i = 0; i < v3BufferHolder[1].length; i++) {
                    v3BufferHolder[0][i] = gapValue;
                    v3BufferHolder[1][i] = i * pixelsPerSample;
                }
                v4BufferHolder = new float[2][sampleCount + overlapLength];
                for (int i = 0; i < v4BufferHolder[1].length; i++) {
                    v4BufferHolder[0][i] = gapValue;
                    v4BufferHolder[1][i] = i * pixelsPerSample;
                }
                v5BufferHolder = new float[2][sampleCount + overlapLength];
                for (int i = 0; i < v5BufferHolder[1].length; i++) {
                    v5BufferHolder[0][i] = gapValue;
                    v5BufferHolder[1][i] = i * pixelsPerSample;
                }
                v6Buffer = new float[2][sampleCount + overlapLength];
                for (int i = 0; i < v6Buffer[1].length; i++) {
                    v6Buffer[0][i] = gapValue;
                    v6Buffer[1][i] = i * pixelsPerSample;
                }

                // one max/min pair per segment of bufferCapacity samples
                peakBuffer = new float[leadCount][((int) Math.floor(Math.floor(getMeasuredWidth() / pixelsPerSample) / 600.0) + 1) * 2];

                // Copies the raw samples into the display buffers at the same indices, since both
                // rows of x agree, and gathers peak pairs for them. Index 600 starts a new pair,
                // so 864 raw samples fill pair 0 and part of pair 1.
                for (int i = 0; i < leadCount; i++) {
                    switch (i) {
                        case 0:
                            for (int j = 0; j < writeIndex; j++) {
                                leadIBufferHolder[0][j] = leadIRaw[0][j];
                                if (j % bufferCapacity == 0) {
                                    // Raw index j falls in segment j / 600; j = 0 and j = 600 set
                                    // fresh pairs, and the other indices widen them.
                                    peakBuffer[i][j / bufferCapacity * 2] = leadIRaw[0][j];
                                    peakBuffer[i][j / bufferCapacity * 2 + 1] = leadIRaw[0][j];
                                } else {
                                    if (peakBuffer[i][j / bufferCapacity * 2] < leadIRaw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2] = leadIRaw[0][j];
                                    }
                                    if (peakBuffer[i][j / bufferCapacity * 2 + 1] > leadIRaw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2 + 1] = leadIRaw[0][j];
                                    }
                                }
                            }
                            break;
                        case 1:
                            for (int j = 0; j < writeIndex; j++) {
                                leadIIBufferHolder[0][j] = leadIIRaw[0][j];
                                if (j % bufferCapacity == 0) {
                                    peakBuffer[i][j / bufferCapacity * 2] = leadIIRaw[0][j];
                                    peakBuffer[i][j / bufferCapacity * 2 + 1] = leadIIRaw[0][j];
                                } else {
                                    if (peakBuffer[i][j / bufferCapacity * 2] < leadIIRaw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2] = leadIIRaw[0][j];
                                    }
                                    if (peakBuffer[i][j / bufferCapacity * 2 + 1] > leadIIRaw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2 + 1] = leadIIRaw[0][j];
                                    }
                                }
                            }
                            break;
                        case 2:
                            for (int j = 0; j < writeIndex; j++) {
                                leadIIIBufferHolder[0][j] = leadIIIRaw[0][j];
                                if (j % bufferCapacity == 0) {
                                    peakBuffer[i][j / bufferCapacity * 2] = leadIIIRaw[0][j];
                                    peakBuffer[i][j / bufferCapacity * 2 + 1] = leadIIIRaw[0][j];
                                } else {
                                    if (peakBuffer[i][j / bufferCapacity * 2] < leadIIIRaw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2] = leadIIIRaw[0][j];
                                    }
                                    if (peakBuffer[i][j / bufferCapacity * 2 + 1] > leadIIIRaw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2 + 1] = leadIIIRaw[0][j];
                                    }
                                }
                            }
                            break;
                        case 3:
                            for (int j = 0; j < writeIndex; j++) {
                                aVRBufferHolder[0][j] = aVRRaw[0][j];
                                if (j % bufferCapacity == 0) {
                                    peakBuffer[i][j / bufferCapacity * 2] = aVRRaw[0][j];
                                    peakBuffer[i][j / bufferCapacity * 2 + 1] = aVRRaw[0][j];
                                } else {
                                    if (peakBuffer[i][j / bufferCapacity * 2] < aVRRaw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2] = aVRRaw[0][j];
                                    }
                                    if (peakBuffer[i][j / bufferCapacity * 2 + 1] > aVRRaw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2 + 1] = aVRRaw[0][j];
                                    }
                                }
                            }
                            break;
                        case 4:
                            for (int j = 0; j < writeIndex; j++) {
                                aVLBufferHolder[0][j] = aVLRaw[0][j];
                                if (j % bufferCapacity == 0) {
                                    peakBuffer[i][j / bufferCapacity * 2] = aVLRaw[0][j];
                                    peakBuffer[i][j / bufferCapacity * 2 + 1] = aVLRaw[0][j];
                                } else {
                                    if (peakBuffer[i][j / bufferCapacity * 2] < aVLRaw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2] = aVLRaw[0][j];
                                    }
                                    if (peakBuffer[i][j / bufferCapacity * 2 + 1] > aVLRaw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2 + 1] = aVLRaw[0][j];
                                    }
                                }
                            }
                            break;
                        case 5:
                            for (int j = 0; j < writeIndex; j++) {
                                aVFBufferHolder[0][j] = aVFRaw[0][j];
                                if (j % bufferCapacity == 0) {
                                    peakBuffer[i][j / bufferCapacity * 2] = aVFRaw[0][j];
                                    peakBuffer[i][j / bufferCapacity * 2 + 1] = aVFRaw[0][j];
                                } else {
                                    if (peakBuffer[i][j / bufferCapacity * 2] < aVFRaw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2] = aVFRaw[0][j];
                                    }
                                    if (peakBuffer[i][j / bufferCapacity * 2 + 1] > aVFRaw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2 + 1] = aVFRaw[0][j];
                                    }
                                }
                            }
                            break;
                        case 6:
                            for (int j = 0; j < writeIndex; j++) {
                                v1BufferHolder[0][j] = v1Raw[0][j];
                                if (j % bufferCapacity == 0) {
                                    peakBuffer[i][j / bufferCapacity * 2] = v1Raw[0][j];
                                    peakBuffer[i][j / bufferCapacity * 2 + 1] = v1Raw[0][j];
                                } else {
                                    if (peakBuffer[i][j / bufferCapacity * 2] < v1Raw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2] = v1Raw[0][j];
                                    }
                                    if (peakBuffer[i][j / bufferCapacity * 2 + 1] > v1Raw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2 + 1] = v1Raw[0][j];
                                    }
                                }
                            }
                            break;
                        case 7:
                            for (int j = 0; j < writeIndex; j++) {
                                v2BufferHolder[0][j] = v2Raw[0][j];
                                if (j % bufferCapacity == 0) {
                                    peakBuffer[i][j / bufferCapacity * 2] = v2Raw[0][j];
                                    peakBuffer[i][j / bufferCapacity * 2 + 1] = v2Raw[0][j];
                                } else {
                                    if (peakBuffer[i][j / bufferCapacity * 2] < v2Raw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2] = v2Raw[0][j];
                                    }
                                    if (peakBuffer[i][j / bufferCapacity * 2 + 1] > v2Raw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2 + 1] = v2Raw[0][j];
                                    }
                                }
                            }
                            break;
                        case 8:
                            for (int j = 0; j < writeIndex; j++) {
                                v3BufferHolder[0][j] = v3Raw[0][j];
                                if (j % bufferCapacity == 0) {
                                    peakBuffer[i][j / bufferCapacity * 2] = v3Raw[0][j];
                                    peakBuffer[i][j / bufferCapacity * 2 + 1] = v3Raw[0][j];
                                } else {
                                    if (peakBuffer[i][j / bufferCapacity * 2] < v3Raw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2] = v3Raw[0][j];
                                    }
                                    if (peakBuffer[i][j / bufferCapacity * 2 + 1] > v3Raw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2 + 1] = v3Raw[0][j];
                                    }
                                }
                            }
                            break;
                        case 9:
                            for (int j = 0; j < writeIndex; j++) {
                                v4BufferHolder[0][j] = v4Raw[0][j];
                                if (j % bufferCapacity == 0) {
                                    peakBuffer[i][j / bufferCapacity * 2] = v4Raw[0][j];
                                    peakBuffer[i][j / bufferCapacity * 2 + 1] = v4Raw[0][j];
                                } else {
                                    if (peakBuffer[i][j / bufferCapacity * 2] < v4Raw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2] = v4Raw[0][j];
                                    }
                                    if (peakBuffer[i][j / bufferCapacity * 2 + 1] > v4Raw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2 + 1] = v4Raw[0][j];
                                    }
                                }
                            }
                            break;
                        case 10:
                            for (int j = 0; j < writeIndex; j++) {
                                v5BufferHolder[0][j] = v5Raw[0][j];
                                if (j % bufferCapacity == 0) {
                                    peakBuffer[i][j / bufferCapacity * 2] = v5Raw[0][j];
                                    peakBuffer[i][j / bufferCapacity * 2 + 1] = v5Raw[0][j];
                                } else {
                                    if (peakBuffer[i][j / bufferCapacity * 2] < v5Raw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2] = v5Raw[0][j];
                                    }
                                    if (peakBuffer[i][j / bufferCapacity * 2 + 1] > v5Raw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2 + 1] = v5Raw[0][j];
                                    }
                                }
                            }
                            break;
                        case 11:
                            for (int j = 0; j < writeIndex; j++) {
                                v6Buffer[0][j] = v6Raw[0][j];
                                if (j % bufferCapacity == 0) {
                                    peakBuffer[i][j / bufferCapacity * 2] = v6Raw[0][j];
                                    peakBuffer[i][j / bufferCapacity * 2 + 1] = v6Raw[0][j];
                                } else {
                                    if (peakBuffer[i][j / bufferCapacity * 2] < v6Raw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2] = v6Raw[0][j];
                                    }
                                    if (peakBuffer[i][j / bufferCapacity * 2 + 1] > v6Raw[0][j]) {
                                        peakBuffer[i][j / bufferCapacity * 2 + 1] = v6Raw[0][j];
                                    }
                                }
                            }
                            break;
                    }
                }

                // The current block goes straight after the raw samples, at writeIndex. Its peaks
                // are not gathered, and no blanking runs on this call, so the slots after it stay
                // gapValue until the next call blanks them.
                for (int i = 0; i < leadCount; i++) {
                    switch (i) {
                        case 0:
                            for (int j = 0; j < samples[0].length; j++) {
                                leadIBufferHolder[0][writeIndex + j] = samples[i][j];
                            }
                            simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, leadIBufferHolder);
                            break;
                        case 1:
                            for (int j = 0; j < samples[0].length; j++) {
                                leadIIBufferHolder[0][writeIndex + j] = samples[i][j];
                            }
                            simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, leadIIBufferHolder);
                            break;
                        case 2:
                            for (int j = 0; j < samples[0].length; j++) {
                                leadIIIBufferHolder[0][writeIndex + j] = samples[1][j] - samples[0][j];
                            }
                            // Lead III again as row 1 minus row 0, so values copied from the raw
                            // arrays and values written now follow one formula.
                            simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, leadIIIBufferHolder);
                            break;
                        case 3:
                            for (int j = 0; j < samples[0].length; j++) {
                                aVRBufferHolder[0][writeIndex + j] = (float) (-0.5 * (samples[1][j] + samples[0][j]));
                            }
                            simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, aVRBufferHolder);
                            break;
                        case 4:
                            for (int j = 0; j < samples[0].length; j++) {
                                aVLBufferHolder[0][writeIndex + j] = (float) (samples[0][j] - 0.5 * samples[1][j]);
                            }
                            simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, aVLBufferHolder);
                            break;
                        case 5:
                            for (int j = 0; j < samples[0].length; j++) {
                                aVFBufferHolder[0][writeIndex + j] = (float) (samples[1][j] - 0.5 * samples[0][j]);
                            }
                            simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, aVFBufferHolder);
                            break;
                        case 6:
                            for (int j = 0; j < samples[0].length; j++) {
                                v1BufferHolder[0][writeIndex + j] = samples[i - 4][j];
                            }
                            simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, v1BufferHolder);
                            break;
                        case 7:
                            for (int j = 0; j < samples[0].length; j++) {
                                v2BufferHolder[0][writeIndex + j] = samples[i - 4][j];
                            }
                            simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, v2BufferHolder);
                            break;
                        case 8:
                            for (int j = 0; j < samples[0].length; j++) {
                                v3BufferHolder[0][writeIndex + j] = samples[i - 4][j];
                            }
                            simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, v3BufferHolder);
                            break;
                        case 9:
                            for (int j = 0; j < samples[0].length; j++) {
                                v4BufferHolder[0][writeIndex + j] = samples[i - 4][j];
                            }
                            simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, v4BufferHolder);
                            break;
                        case 10:
                            for (int j = 0; j < samples[0].length; j++) {
                                v5BufferHolder[0][writeIndex + j] = samples[i - 4][j];
                            }
                            simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, v5BufferHolder);
                            break;
                        case 11:
                            for (int j = 0; j < samples[0].length; j++) {
                                v6Buffer[0][writeIndex + j] = samples[i - 4][j];
                            }
                            simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, v6Buffer);
                            break;
                    }
                }
                // Baselines are computed only now, after leadRanges, selectedGainIndex and
                // offsetAdjust are final. Setting hasData then lets onDraw draw the traces.
                computeLeadPositions();
                hasData = true;
                // writePosition has matched writeIndex through the raw phase, so it now points
                // right after the current block. writeIndex rises by the same amount at the end.
                writePosition += lastBlockLength;
            }


        } else {

            for (int i = 0; i < leadCount; i++) {
                switch (i) {
                    case 0:
                        for (int j = 0; j < samples[0].length; j++) {
                            leadIRaw[0][writeIndex + j] = samples[i][j];
                            leadIRaw[1][writeIndex + j] = (writeIndex + j) * pixelsPerSample;
                        }
                        simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, leadIRaw);

                        break;
                    case 1:
                        for (int j = 0; j < samples[0].length; j++) {
                            leadIIRaw[0][writeIndex + j] = samples[i][j];
                            leadIIRaw[1][writeIndex + j] = (writeIndex + j) * pixelsPerSample;
                        }
                        simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, leadIIRaw);

                        break;
                    case 2:
                        for (int j = 0; j < samples[0].length; j++) {
                            // Lead III is derived here already, so the raw arrays hold all twelve
                            // leads for the range measurement.
                            leadIIIRaw[0][writeIndex + j] = samples[1][j] - samples[0][j];
                            leadIIIRaw[1][writeIndex + j] = (writeIndex + j) * pixelsPerSample;
                        }
                        simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, leadIIIRaw);

                        break;
                    case 3:
                        for (int j = 0; j < samples[0].length; j++) {
                            aVRRaw[0][writeIndex + j] = (float) (-0.5 * (samples[1][j] + samples[0][j]));
                            aVRRaw[1][writeIndex + j] = (writeIndex + j) * pixelsPerSample;
                        }
                        simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, aVRRaw);

                        break;
                    case 4:
                        for (int j = 0; j < samples[0].length; j++) {
                            aVLRaw[0][writeIndex + j] = (float) (samples[0][j] - 0.5 * samples[1][j]);
                            aVLRaw[1][writeIndex + j] = (writeIndex + j) * pixelsPerSample;
                        }
                        simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, aVLRaw);

                        break;
                    case 5:
                        for (int j = 0; j < samples[0].length; j++) {
                            aVFRaw[0][writeIndex + j] = (float) (samples[1][j] - 0.5 * samples[0][j]);
                            aVFRaw[1][writeIndex + j] = (writeIndex + j) * pixelsPerSample;
                        }
                        simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, aVFRaw);

                        break;
                    case 6:
                        for (int j = 0; j < samples[0].length; j++) {
                            v1Raw[0][writeIndex + j] = samples[i - 4][j];

                            // writePosition equals writeIndex throughout this phase, since both
                            // start at 0 and grow by the same lastBlockLength, so this x matches
                            // the other leads.
                            v1Raw[1][writeIndex + j] = (writePosition + j) * pixelsPerSample;

                        }
                        simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, v1Raw);

                        break;
                    case 7:
                        for (int j = 0; j < samples[0].length; j++) {
                            v2Raw[0][writeIndex + j] = samples[i - 4][j];
                            v2Raw[1][writeIndex + j] = (writeIndex + j) * pixelsPerSample;

                        }
                        simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, v2Raw);

                        break;
                    case 8:
                        for (int j = 0; j < samples[0].length; j++) {
                            v3Raw[0][writeIndex + j] = samples[i - 4][j];
                            v3Raw[1][writeIndex + j] = (writeIndex + j) * pixelsPerSample;

                        }
                        simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, v3Raw);

                        break;
                    case 9:
                        for (int j = 0; j < samples[0].length; j++) {
                            v4Raw[0][writeIndex + j] = samples[i - 4][j];

                            v4Raw[1][writeIndex + j] = (writePosition + j) * pixelsPerSample;

                        }
                        simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, v4Raw);

                        break;
                    case 10:
                        for (int j = 0; j < samples[0].length; j++) {
                            v5Raw[0][writeIndex + j] = samples[i - 4][j];

                            v5Raw[1][writeIndex + j] = (writeIndex + j) * pixelsPerSample;

                        }
                        simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, v5Raw);

                        break;
                    case 11:
                        for (int j = 0; j < samples[0].length; j++) {
                            v6Raw[0][writeIndex + j] = samples[i - 4][j];

                            v6Raw[1][writeIndex + j] = (writeIndex + j) * pixelsPerSample;

                        }
                        simplifyRange(writeIndex, writeIndex + lastBlockLength - 1, v6Raw);

                        break;
                }
            }
            // Kept equal to writeIndex in this phase so the first display block can continue from
            // it.
            writePosition += lastBlockLength;
        }
        // writeIndex keeps counting in every phase. invalidate then schedules onDraw for the new
        // data, and Android requires that call on the UI thread, so appendSamples must run there
        // too.
        writeIndex += lastBlockLength;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {


        // Background and grid are drawn on every frame; labels, traces and the calibration pulse
        // only once the display buffers exist. Labels run first because drawLeadLabels resets the
        // shared Paint. drawLeadWaveforms then sets the stroke style that the calibration pulse
        // reuses.
        drawBackground(canvas);
        drawGrid(canvas);
        if (this.hasData) {
            drawLeadLabels(canvas);
            drawLeadWaveforms(canvas);
            drawCalibrationSignal(canvas);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Only the sizes are stored here. Gains, baselines and buffers keep what was computed from
        // the earlier size until the next recalculation, which reads viewHeight but not viewWidth.
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldW, oldH);
    }

}
