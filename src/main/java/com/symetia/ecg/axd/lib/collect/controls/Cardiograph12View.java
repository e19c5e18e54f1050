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
 * Coordinates are pixels with y growing downward, so a larger sample value is drawn higher by
 * subtracting its scaled height from the lead's baseline.
 */
public class Cardiograph12View extends View {
    /**
     * Width in columns of one peak window: peakBuffer keeps one max/min pair per 600 written
     * columns of each lead, and a pair restarts whenever a written column index is a multiple of
     * 600.
     */
    private final int bufferLength = 600;
    protected Paint paint;
    /**
     * Grid line counts recomputed by every drawGrid call; blockCount only numbers addSamples calls
     * in the log output.
     */
    int minorColumns, majorColumns, majorRows,
            blockCount;
    /**
     * Drawing size in pixels. onSizeChanged and the setup branch of addSamples both overwrite
     * these and substitute fixed sizes when the reported size is at or below a threshold, so they
     * can differ from the view's real size.
     */
    float canvasWidth, canvasHeight;
    /**
     * waveColor draws the traces and the bottom captions, textColor the lead names, labelColor
     * (below) the calibration pulse; the two grid colours only differ in shade.
     */
    protected int waveColor = Color.parseColor("#76f112"),
            majorGridColor = Color.parseColor("#1b4200"),
            minorGridColor = Color.parseColor("#092100"),
            backgroundColor = Color.BLACK,
            textColor = Color.parseColor("#D3D3D3");
    /**
     * Pixel size of one minor grid square. Layout counts band heights in these units, and one unit
     * equals 32 sample counts at gain 1 because voltageScale is 1/32.
     */
    protected float gridUnit = 10.0f;
    /**
     * Horizontal advance per sample column. The two-argument constructor recomputes it as 10 * 25
     * / 500 = 0.5, the same as this default, so one screen pixel holds two samples.
     */
    float pixelsPerSample = 0.5f;
    /**
     * Amplitude multipliers, picked through gainIndex and gainTable; a gain of 1 draws 32 counts
     * as one grid unit.
     */
    float[] gains = new float[]{0.5f, 1.0f, 2.0f, 0.1f};
    /**
     * Candidate [limb, chest] index pairs into gains, tried in order: gain 2.0 for both groups,
     * then 1.0, then 0.5. The first pair whose scaled band heights fit the screen is taken.
     */
    int[][] gainTable = new int[][]{{2, 2}, {1, 1}, {0, 0}};
    /**
     * Slot 0 indexes gains for the limb leads (I, II, III, aVR, aVL, aVF), slot 1 for the chest
     * leads (V1 to V6). It starts at {0, 0}, gain 0.5, until a layout picks a gainTable row.
     */
    int[] gainIndex = new int[2];
    /**
     * Pixels added to the one-grid-unit gap above each lead band; the gain search budgets 13 such
     * gaps, the last one below V6.
     */
    float gridOffset = 0.0f;
    /**
     * Five minor squares; drawGrid recomputes it from gridUnit on every frame.
     */
    protected float majorGridUnit = gridUnit * 5;
    /**
     * chunkLength is replaced on every addSamples call by the incoming chunk's length. filterMode,
     * also replaced on every call, selects the filter caption drawn by drawLabels.
     */
    private int leadCount = 12, chunkLength = 8,
            alertColor = Color.RED, labelColor = Color.parseColor("#D3D3D3"), filterMode = 2;
    /**
     * Total band height in grid units, before gain, of the six limb leads (left) and the six chest
     * leads (right); each lead adds ceil(span / 32).
     */
    int leftSampleCount = 0, rightSampleCount = 0;
    /**
     * Per-lead [upper, lower] value bounds used for layout. After clamping, upper - lower lies
     * between 160 and 640 counts, so a band spans 5 to 20 grid units at gain 1.
     */
    float[][] ranges = new float[leadCount][2];
    /**
     * Per lead: the x start of its label (always set to 0) and the y pixel at which a sample value
     * of 0 is drawn, both set by layoutLeads.
     */
    float offsetI, baselineI, offsetII, baselineII,
            offsetIII, baselineIII,
            offsetAVR, baselineAVR,
            offsetAVL, baselineAVL,
            offsetAVF, baselineAVF,
            offsetV1, baselineV1,
            offsetV2, baselineV2,
            offsetV3, baselineV3,
            offsetV4, baselineV4,
            offsetV5, baselineV5,
            offsetV6, baselineV6;
    /**
     * columnCount is the number of visible columns; the sample arrays carry gapLength extra slots
     * so a chunk running past the right edge, and the blank band after the last column, stay in
     * bounds. writePos is the next column to write. sampleCount counts every sample received per
     * lead, and once it passes sampleCapacity staging ends.
     */
    private int columnCount, gapLength = 8, writePos, sampleCount, sampleCapacity = 850;
    /**
     * False while staging; set once the column buffers, gains and baselines exist. onDraw draws
     * traces, labels and the pulse only while it is true.
     */
    private boolean ready;
    /**
     * blankValue and gapMarker are sentinels compared by exact float equality: blankValue breaks a
     * trace, gapMarker hides a point while the line bridges over it. voltageScale is 1/32, so
     * value * voltageScale * gain * gridUnit is the height in pixels above the baseline.
     * referenceHeight only feeds pixelsPerSample.
     */
    private float blankValue = 0.143528f, referenceHeight = 500.0f, voltageScale = 0.03125f, gapMarker = 0.3247812f;
    /**
     * Display buffers, each float[2][columnCount + gapLength]: row 0 holds values or sentinels,
     * row 1 the fixed x pixel of each column. They stay null until setup.
     */
    private float[][] samplesI, samplesII, samplesIII, samplesAVR, samplesAVL, samplesAVF, samplesV1, samplesV2, samplesV3, samplesV4, samplesV5, samplesV6;
    /**
     * Staging buffers used before setup, row 0 values and row 1 x pixels. Writes reach index
     * sampleCount + chunkLength - 1 with sampleCount at most sampleCapacity, so staging stays
     * within the 950 slots only for chunks of at most 100 samples.
     */
    private float[][] rawI = new float[2][sampleCapacity + 100], rawII = new float[2][sampleCapacity + 100], rawIII = new float[2][sampleCapacity + 100],
            rawAVR = new float[2][sampleCapacity + 100], rawAVL = new float[2][sampleCapacity + 100], rawAVF = new float[2][sampleCapacity + 100],
            rawV1 = new float[2][sampleCapacity + 100], rawV2 = new float[2][sampleCapacity + 100], rawV3 = new float[2][sampleCapacity + 100],
            rawV4 = new float[2][sampleCapacity + 100], rawV5 = new float[2][sampleCapacity + 100], rawV6 = new float[2][sampleCapacity + 100];
    /**
     * Per lead, window k keeps its max at [2k] and its min at [2k + 1]. It holds floor(columnCount
     * / 600) + 1 pairs; 2160 columns give three full windows plus one partial, 8 floats.
     */
    private float[][] peakBuffer;

    /**
     * Delegates to the two-argument form, so pixelsPerSample is recomputed here too.
     */
    public Cardiograph12View(Context context) {
        this(context, null);
    }

    /**
     * Chains to the three-argument form first, so the Paint exists before the fields below are
     * set.
     */
    public Cardiograph12View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.ready = false;
        // 10 * 25 / 500 = 0.5 pixels per sample.
        pixelsPerSample = gridUnit * 25 / referenceHeight;
    }

    /**
     * Creates the only Paint. Every draw method changes its colour, style, width or alignment in
     * turn, so each one sets what it needs before drawing.
     */
    public Cardiograph12View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint();
    }


    /**
     * Stacks the twelve bands top to bottom. Lead k (1-based) sits below k gaps of gridUnit +
     * gridOffset plus the bands of all earlier leads, each band ceil(span / 32) grid units times
     * its group's gain; its baseline is then lowered by upper / 32 units so the lead's upper bound
     * touches its band top. Example: gridUnit 10, gridOffset 5, gain 1, ranges[0] = {320, -160}:
     * baselineI = 10 + 5 + 100 = 115, the upper bound draws at y 15, and lead I's band is 15 units
     * (150 px), which baselineII adds before its own terms.
     */
    private void layoutLeads() {
        // Offsets only place the labels; traces take x from row 1 of the sample buffers.
        offsetI = 0.0f;
        baselineI = 1 * gridUnit + gridOffset
                + ranges[0][0] / 320.0f * 10 * gridUnit * gains[gainIndex[0]];
        offsetII = 0.0f;
        // Earlier bands are rounded up to whole grid units with Math.ceil, the same rounding used
        // when leftSampleCount and rightSampleCount are summed, so the stacked total matches the
        // height the gain search reserved.
        baselineII = (gridUnit + gridOffset) * 2
                + ((float) Math.ceil((ranges[0][0] - ranges[0][1]) / 320.0f * 10) * gridUnit
                + ranges[1][0] / 320.0f * 10 * gridUnit) * gains[gainIndex[0]];
        offsetIII = 0.0f;
        baselineIII = (gridUnit + gridOffset) * 3
                + ((float) Math.ceil((ranges[0][0] - ranges[0][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[1][0] - ranges[1][1]) / 320.0f * 10) * gridUnit
                + ranges[2][0] / 320.0f * 10 * gridUnit) * gains[gainIndex[0]];
        offsetAVR = 0.0f;
        baselineAVR = (gridUnit + gridOffset) * 4
                + ((float) Math.ceil((ranges[0][0] - ranges[0][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[1][0] - ranges[1][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[2][0] - ranges[2][1]) / 320.0f * 10) * gridUnit
                + ranges[3][0] / 320.0f * 10 * gridUnit) * gains[gainIndex[0]];
        offsetAVL = 0.0f;
        baselineAVL = (gridUnit + gridOffset) * 5
                + ((float) Math.ceil((ranges[0][0] - ranges[0][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[1][0] - ranges[1][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[2][0] - ranges[2][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[3][0] - ranges[3][1]) / 320.0f * 10) * gridUnit
                + ranges[4][0] / 320.0f * 10 * gridUnit) * gains[gainIndex[0]];
        offsetAVF = 0.0f;
        baselineAVF = (gridUnit + gridOffset) * 6
                + ((float) Math.ceil((ranges[0][0] - ranges[0][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[1][0] - ranges[1][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[2][0] - ranges[2][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[3][0] - ranges[3][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[4][0] - ranges[4][1]) / 320.0f * 10) * gridUnit
                + ranges[5][0] / 320.0f * 10 * gridUnit) * gains[gainIndex[0]];
        offsetV1 = 0.0f;
        // From V1 on, the six limb bands are scaled by the limb gain (gainIndex[0]) and the chest
        // terms by the chest gain (gainIndex[1]), so the two groups can be drawn at different
        // gains.
        baselineV1 = (gridUnit + gridOffset) * 7
                + ((float) Math.ceil((ranges[0][0] - ranges[0][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[1][0] - ranges[1][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[2][0] - ranges[2][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[3][0] - ranges[3][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[4][0] - ranges[4][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[5][0] - ranges[5][1]) / 320.0f * 10) * gridUnit) * gains[gainIndex[0]]
                + ranges[6][0] / 320.0f * 10 * gridUnit * gains[gainIndex[1]];
        offsetV2 = 0.0f;
        baselineV2 = (gridUnit + gridOffset) * 8
                + ((float) Math.ceil((ranges[0][0] - ranges[0][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[1][0] - ranges[1][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[2][0] - ranges[2][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[3][0] - ranges[3][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[4][0] - ranges[4][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[5][0] - ranges[5][1]) / 320.0f * 10) * gridUnit) * gains[gainIndex[0]]
                + ((float) Math.ceil((ranges[6][0] - ranges[6][1]) / 320.0f * 10) * gridUnit
                + ranges[7][0] / 320.0f * 10 * gridUnit) * gains[gainIndex[1]];
        offsetV3 = 0.0f;
        baselineV3 = (gridUnit + gridOffset) * 9
                + ((float) Math.ceil((ranges[0][0] - ranges[0][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[1][0] - ranges[1][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[2][0] - ranges[2][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[3][0] - ranges[3][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[4][0] - ranges[4][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[5][0] - ranges[5][1]) / 320.0f * 10) * gridUnit) * gains[gainIndex[0]]
                + ((float) Math.ceil((ranges[6][0] - ranges[6][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[7][0] - ranges[7][1]) / 320.0f * 10) * gridUnit
                + ranges[8][0] / 320.0f * 10 * gridUnit) * gains[gainIndex[1]];
        offsetV4 = 0.0f;
        baselineV4 = (gridUnit + gridOffset) * 10
                + ((float) Math.ceil((ranges[0][0] - ranges[0][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[1][0] - ranges[1][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[2][0] - ranges[2][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[3][0] - ranges[3][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[4][0] - ranges[4][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[5][0] - ranges[5][1]) / 320.0f * 10) * gridUnit) * gains[gainIndex[0]]
                + ((float) Math.ceil((ranges[6][0] - ranges[6][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[7][0] - ranges[7][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[8][0] - ranges[8][1]) / 320.0f * 10) * gridUnit
                + ranges[9][0] / 320.0f * 10 * gridUnit) * gains[gainIndex[1]];
        offsetV5 = 0.0f;
        baselineV5 = (gridUnit + gridOffset) * 11
                + ((float) Math.ceil((ranges[0][0] - ranges[0][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[1][0] - ranges[1][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[2][0] - ranges[2][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[3][0] - ranges[3][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[4][0] - ranges[4][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[5][0] - ranges[5][1]) / 320.0f * 10) * gridUnit) * gains[gainIndex[0]]
                + ((float) Math.ceil((ranges[6][0] - ranges[6][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[7][0] - ranges[7][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[8][0] - ranges[8][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[9][0] - ranges[9][1]) / 320.0f * 10) * gridUnit
                + ranges[10][0] / 320.0f * 10 * gridUnit) * gains[gainIndex[1]];
        offsetV6 = 0.0f;
        // When a gainTable row fits, the 12 gaps above V6, the twelve scaled bands and one more
        // gap below V6 add up to floor(canvasHeight / gridUnit) grid units, filling the height.
        baselineV6 = (gridUnit + gridOffset) * 12
                + ((float) Math.ceil((ranges[0][0] - ranges[0][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[1][0] - ranges[1][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[2][0] - ranges[2][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[3][0] - ranges[3][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[4][0] - ranges[4][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[5][0] - ranges[5][1]) / 320.0f * 10) * gridUnit) * gains[gainIndex[0]]
                + ((float) Math.ceil((ranges[6][0] - ranges[6][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[7][0] - ranges[7][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[8][0] - ranges[8][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[9][0] - ranges[9][1]) / 320.0f * 10) * gridUnit
                + (float) Math.ceil((ranges[10][0] - ranges[10][1]) / 320.0f * 10) * gridUnit
                + ranges[11][0] / 320.0f * 10 * gridUnit) * gains[gainIndex[1]];
    }

    /**
     * Draws the calibration step: 20 px of baseline starting at offset + 10, a rise of gain * 100
     * px, 20 px across the top, back down, then 20 px more of baseline. The numbers are literal
     * pixels; with gridUnit 10 the rise matches the 100 * gain px that 320 counts reach in
     * drawWaveforms.
     */
    private void drawPulse(float offset, float baseline, float gain, Canvas canvas) {
        Path path = new Path();
        path.moveTo(offset + 1 * 10, baseline);
        path.lineTo(offset + 1 * 10 + 1 * 20, baseline);
        path.lineTo(offset + 1 * 10 + 1 * 20, baseline - gain * 1 * 100);
        path.lineTo(offset + 1 * 10 + 1 * 40, baseline - gain * 1 * 100);
        path.lineTo(offset + 1 * 10 + 1 * 40, baseline);
        path.lineTo(offset + 1 * 10 + 1 * 60, baseline);
        canvas.drawPath(path, paint);
    }

    /**
     * Re-derives each lead's span from peakBuffer, recomputes leftSampleCount and
     * rightSampleCount, takes the first fitting gainTable row, spreads the leftover height into
     * gridOffset and calls layoutLeads. addSamples calls it on each wrap of writePos, when the
     * pairs describe the sweep just finished. With up to six full windows it drops one extreme per
     * side; with more it sorts and drops two.
     */
    private void updateScale() {
        // Number of full 600-column windows; the buffer holds one more pair for the partial
        // window, which is left out. 2160 columns give 8 / 2 - 1 = 3; 4320 columns give 7 and take
        // the sorting branch.
        int length = (peakBuffer[0].length / 2) - 1;
        Log.i("ecgview", "---------previous length" + length + ", length:" + peakBuffer[0].length);
        leftSampleCount = 0;
        rightSampleCount = 0;
        // Few windows: averages the window maxima without their single largest value and the
        // minima without their single smallest.
        if (length <= 6) {
            for (int l = 0; l < leadCount; l++) {
                // Seeds with window 0, which the loop also sums, so the extreme is found among all
                // length windows.
                float max = peakBuffer[l][0];
                float min = peakBuffer[l][1];
                float maxSum = 0, minSum = 0;
                for (int i = 0; i < length; i++) {
                    maxSum += peakBuffer[l][2 * i];
                    if (peakBuffer[l][2 * i] > max) {
                        max = peakBuffer[l][2 * i];
                    }
                    minSum += peakBuffer[l][2 * i + 1];
                    if (peakBuffer[l][2 * i + 1] < min) {
                        min = peakBuffer[l][2 * i + 1];
                    }
                }
                // Example with length 3 and maxima 400, 300, 350: (1050 - 400) / 2 = 325.
                ranges[l][0] = (maxSum - max) / (length - 1);
                ranges[l][1] = (minSum - min) / (length - 1);
                // Caps the span at 640 counts, 20 grid units at gain 1, by moving the upper bound;
                // the lower bound stays.
                if (ranges[l][0] - ranges[l][1] > 640) {
                    ranges[l][0] = ranges[l][1] + 640;
                }
                // Raises a small span to 160 counts, so every lead gets at least 5 grid units; a
                // flat lead with span 0 gets upper = lower + 160.
                if (ranges[l][0] - ranges[l][1] < 160) {
                    ranges[l][0] = ranges[l][1] + 160;
                }
                // Leads 0 to 5 form the limb group and 6 to 11 the chest group; each adds its band
                // height in whole units, e.g. a span of 330 adds ceil(10.3125) = 11.
                if (l < 6) {
                    leftSampleCount += (int) Math.ceil((ranges[l][0] - ranges[l][1]) / 320.0f * 10);
                } else {
                    rightSampleCount += (int) Math.ceil((ranges[l][0] - ranges[l][1]) / 320.0f * 10);
                }
            }
            // Grid rows left for the bands: all rows minus 13, one spacer above each lead and one
            // below the last. canvasHeight 2160 gives 216 - 13 = 203.
            int samplePerVoltage = (int) Math.floor(canvasHeight / gridUnit) - (leadCount + 1);
            // Example: twelve leads of span 320 give 60 + 60 units; gain 2 needs 240 > 203, gain 1
            // needs 120, so row {1, 1} is taken. If no row fits, gainIndex keeps its previous
            // pair.
            for (int i = 0; i < gainTable.length; i++) {
                if (leftSampleCount * gains[gainTable[i][0]] + rightSampleCount * gains[gainTable[i][1]] <= samplePerVoltage) {
                    gainIndex[0] = gainTable[i][0];
                    gainIndex[1] = gainTable[i][1];
                    break;
                }
            }
            if (gainIndex[0] == 3) {
                gainIndex[0] = 0;
            }
            if (gainIndex[0] == 3) {
                gainIndex[0] = 0;
            }
            // Spreads the leftover rows over 13 gaps, in pixels: (203 - 120) * 10 / 13 is about
            // 63.8. If no row fit, the leftover is negative and so is gridOffset, which pulls the
            // bands closer together.
            gridOffset = ((samplePerVoltage - (leftSampleCount * gains[gainIndex[0]] + rightSampleCount * gains[gainIndex[1]])) * gridUnit / (leadCount + 1));
            // The baselines must follow the new ranges, gains and gridOffset, otherwise the traces
            // keep the old layout.
            layoutLeads();
            Log.d("ecgview", "--------recalculate x, y location 1");
        } else {
            for (int l = 0; l < leadCount; l++) {
                // Bubble-sorts the maxima (even slots) of the first length windows ascending and
                // the minima (odd slots) descending, each sequence on its own. Pairs no longer
                // line up with their windows afterwards. The next pass rebuilds each window from
                // its first column, so that mismatch does not last.
                for (int r = 1; r < length; r++) {
                    // Each pass shrinks the compared range by one; index length - 1 is the last
                    // one compared, so the partial window at index length is never moved.
                    for (int i = 0; i < length - r; i++) {
                        if (peakBuffer[l][2 * i] > peakBuffer[l][2 * (i + 1)]) {
                            float tmp = peakBuffer[l][2 * (i + 1)];
                            peakBuffer[l][2 * (i + 1)] = peakBuffer[l][2 * i];
                            peakBuffer[l][2 * i] = tmp;
                        }
                        if (peakBuffer[l][2 * i + 1] < peakBuffer[l][2 * (i + 1) + 1]) {
                            float tmp = peakBuffer[l][2 * i + 1];
                            peakBuffer[l][2 * i + 1] = peakBuffer[l][2 * (i + 1) + 1];
                            peakBuffer[l][2 * (i + 1) + 1] = tmp;
                        }
                    }
                }
                float maxSum = 0, minSum = 0;
                // Averages the first length - 2 sorted entries. This leaves out the two highest
                // maxima and the two lowest minima.
                for (int i = 0; i < length - 2; i++) {
                    maxSum += peakBuffer[l][2 * i];
                    minSum += peakBuffer[l][2 * i + 1];
                }
                // Example with length 7 and sorted maxima 280, 300, 310, 320, 330, 500, 900: the
                // first five average to 1540 / 5 = 308.
                ranges[l][0] = maxSum / (length - 2);
                ranges[l][1] = minSum / (length - 2);
                // Same 160 to 640 count clamp as the branch above.
                if (ranges[l][0] - ranges[l][1] > 640) {
                    ranges[l][0] = ranges[l][1] + 640;
                }
                if (ranges[l][0] - ranges[l][1] < 160) {
                    ranges[l][0] = ranges[l][1] + 160;
                }
                if (l < 6) {
                    leftSampleCount += (int) Math.ceil((ranges[l][0] - ranges[l][1]) / 320.0f * 10);
                } else {
                    rightSampleCount += (int) Math.ceil((ranges[l][0] - ranges[l][1]) / 320.0f * 10);
                }
            }

            int samplePerVoltage = (int) Math.floor(canvasHeight / gridUnit) - (leadCount + 1);
            // Fallback when no gainTable row fits: the gains stay as they were and gridOffset
            // becomes 300 * gridUnit / 13, about 230.8 px with gridUnit 10.
            float scrollHeightPx = 300.0f;
            for (int i = 0; i < gainTable.length; i++) {
                // The sum is in grid units, the same unit as samplePerVoltage it is compared with.
                float minHeightPx = leftSampleCount * gains[gainTable[i][0]] + rightSampleCount * gains[gainTable[i][1]];
                if (minHeightPx <= samplePerVoltage) {
                    scrollHeightPx = samplePerVoltage - minHeightPx;
                    gainIndex[0] = gainTable[i][0];
                    gainIndex[1] = gainTable[i][1];
                    break;
                }
            }
            // Unlike the other branch, gridOffset here is never negative: it comes from a fitting
            // row's leftover or from the 300 fallback.
            gridOffset = (scrollHeightPx * gridUnit / (leadCount + 1));
            layoutLeads();
            Log.i("ecgview", "--------recalculate x, y location 2");
        }
    }

    /**
     * Runs after drawWaveforms in onDraw, so the stroke width of 2 and anti-aliasing set there
     * still apply; only colour and style are set here.
     */
    private void drawCalibrationPulse(Canvas canvas) {
        paint.setColor(labelColor);
        paint.setStyle(Paint.Style.STROKE);
        // Base 6 grid units above the bottom at the left edge, scaled by the chest gain, the same
        // gain the mm/mv caption reports.
        drawPulse(0, canvasHeight - 6 * gridUnit, gains[gainIndex[1]], canvas);
    }

    /**
     * Draws minor lines every gridUnit, then major lines every five units on top, over canvasWidth
     * by canvasHeight. Counts are floored and the <= loops add the closing line: a width of 1080
     * gives 109 minor vertical lines, x 0 to 1080.
     */
    private void drawGrid(Canvas canvas) {
        // Draw column grid lines.
        minorColumns = (int) (canvasWidth / gridUnit);
        paint.setColor(minorGridColor);
        // Both grids use width 2; only colour tells them apart, and drawing the major lines second
        // puts them on top.
        paint.setStrokeWidth(2);
        for (int i = 0; i <= minorColumns; i++) {
            canvas.drawLine(i * gridUnit, 0, i * gridUnit, canvasHeight, paint);
        }

        // Draw row grid lines.
        int rows = (int) (canvasHeight / gridUnit);
        for (int i = 0; i <= rows; i++) {
            canvas.drawLine(0, i * gridUnit, canvasWidth, i * gridUnit, paint);
        }

        majorGridUnit = gridUnit * 5;
        paint.setColor(majorGridColor);

        // Draw column grid lines.
        majorColumns = (int) (canvasWidth / majorGridUnit);
        for (int i = 0; i <= majorColumns; i++) {
            canvas.drawLine(i * majorGridUnit, 0, i * majorGridUnit, canvasHeight, paint);
        }

        // Draw row grid lines.
        majorRows = (int) (canvasHeight / majorGridUnit);
        for (int i = 0; i <= majorRows; i++) {
            canvas.drawLine(0, i * majorGridUnit, canvasWidth, i * majorGridUnit, paint);
        }
    }

    /**
     * Fills the whole canvas with backgroundColor, erasing the previous frame before the grid is
     * drawn.
     */
    private void drawBackground(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        // Writes the view's screen position into the shared screenLocation array.
        getLocationOnScreen(screenLocation);
        int left = screenLocation[0];
        int top = screenLocation[1];
    }

    /**
     * Draws each non-null lead as segments between consecutive kept columns, over the first
     * columnCount slots only, so the overflow tail is never drawn directly. y is baseline - value
     * * voltageScale * gain * gridUnit: 320 counts at gain 1 and gridUnit 10 rise 100 px. Limb
     * leads use gains[gainIndex[0]], chest leads gains[gainIndex[1]].
     */
    private void drawWaveforms(Canvas canvas) {
        paint.setColor(waveColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // These settings carry over into drawCalibrationPulse, which onDraw runs next.
        paint.setStrokeWidth(2);

        // Column of the last drawn point, or -1 when there is none. One variable serves all twelve
        // leads, so each loop resets it at column 0.
        int index = -1;
        if (samplesI != null)
            for (int i = 0; i < samplesI[0].length - gapLength; i++) {
                // Without this reset a lead's first segment would start from the previous lead's
                // last point.
                if (i == 0)
                    index = -1;
                // A blank column ends the current run, so no segment crosses the blank band ahead
                // of writePos; drawing resumes at the next real value.
                if (samplesI[0][i] == blankValue)
                    index = -1;
                else {
                    // A gapMarker column is skipped but keeps index, so the next kept point joins
                    // the last one with a single straight segment; this is how points thinned by
                    // smoothSegment and never-written columns vanish.
                    if (samplesI[0][i] == gapMarker)
                        continue;
                    if (index != -1) {
                        // Segment from the previous kept column to this one, each at its stored x
                        // pixel.
                        canvas.drawLine(
                                samplesI[1][index],
                                baselineI - samplesI[0][index] * voltageScale * gains[gainIndex[0]] * gridUnit,
                                samplesI[1][i],
                                baselineI - samplesI[0][i] * voltageScale * gains[gainIndex[0]] * gridUnit, paint);
                    }
                    index = i;
                }
            }

        if (samplesII != null)
            for (int i = 0; i < samplesII[0].length - gapLength; i++) {
                if (i == 0)
                    index = -1;
                if (samplesII[0][i] == blankValue)
                    index = -1;
                else {
                    if (samplesII[0][i] == gapMarker)
                        continue;
                    if (index != -1) {
                        canvas.drawLine(
                                samplesII[1][index],
                                baselineII - samplesII[0][index] * voltageScale * gains[gainIndex[0]] * gridUnit,
                                samplesII[1][i],
                                baselineII - samplesII[0][i] * voltageScale * gains[gainIndex[0]] * gridUnit, paint);
                    }
                    index = i;
                }
            }


        if (samplesIII != null)
            for (int i = 0; i < samplesIII[0].length - gapLength; i++) {
                if (i == 0)
                    index = -1;
                if (samplesIII[0][i] == blankValue)
                    index = -1;
                else {
                    if (samplesIII[0][i] == gapMarker)
                        continue;
                    if (index != -1) {
                        canvas.drawLine(samplesIII[1][index],
                                baselineIII - samplesIII[0][index] * voltageScale * gains[gainIndex[0]] * gridUnit,
                                samplesIII[1][i],
                                baselineIII - samplesIII[0][i] * voltageScale * gains[gainIndex[0]] * gridUnit, paint);
                    }
                    index = i;
                }
            }

        if (samplesAVR != null)
            for (int i = 0; i < samplesAVR[0].length - gapLength; i++) {
                if (i == 0)
                    index = -1;
                if (samplesAVR[0][i] == blankValue)
                    index = -1;
                else {
                    if (samplesAVR[0][i] == gapMarker)
                        continue;
                    if (index != -1) {
                        canvas.drawLine(samplesAVR[1][index],
                                baselineAVR - samplesAVR[0][index] * voltageScale * gains[gainIndex[0]] * gridUnit,
                                samplesAVR[1][i],
                                baselineAVR - samplesAVR[0][i] * voltageScale * gains[gainIndex[0]] * gridUnit, paint);
                    }
                    index = i;
                }
            }

        if (samplesAVL != null)
            for (int i = 0; i < samplesAVL[0].length - gapLength; i++) {
                if (i == 0)
                    index = -1;
                if (samplesAVL[0][i] == blankValue)
                    index = -1;
                else {
                    if (samplesAVL[0][i] == gapMarker)
                        continue;
                    if (index != -1) {
                        canvas.drawLine(samplesAVL[1][index],
                                baselineAVL - samplesAVL[0][index] * voltageScale * gains[gainIndex[0]] * gridUnit,
                                samplesAVL[1][i],
                                baselineAVL - samplesAVL[0][i] * voltageScale * gains[gainIndex[0]] * gridUnit, paint);
                    }
                    index = i;
                }
            }

        if (samplesAVF != null)
            for (int i = 0; i < samplesAVF[0].length - gapLength; i++) {
                if (i == 0)
                    index = -1;
                if (samplesAVF[0][i] == blankValue)
                    index = -1;
                else {
                    if (samplesAVF[0][i] == gapMarker)
                        continue;
                    if (index != -1) {
                        canvas.drawLine(samplesAVF[1][index],
                                baselineAVF - samplesAVF[0][index] * voltageScale * gains[gainIndex[0]] * gridUnit,
                                samplesAVF[1][i],
                                baselineAVF - samplesAVF[0][i] * voltageScale * gains[gainIndex[0]] * gridUnit, paint);
                    }
                    index = i;
                }
            }

        // From V1 on the chest gain gainIndex[1] applies, so changing one group's gain in
        // updateScale leaves the other group's traces unchanged.
        if (samplesV1 != null)
            for (int i = 0; i < samplesV1[0].length - gapLength; i++) {
                if (i == 0)
                    index = -1;
                if (samplesV1[0][i] == blankValue)
                    index = -1;
                else {
                    if (samplesV1[0][i] == gapMarker)
                        continue;
                    if (index != -1) {
                        canvas.drawLine(samplesV1[1][index],
                                baselineV1 - samplesV1[0][index] * voltageScale * gains[gainIndex[1]] * gridUnit,
                                samplesV1[1][i],
                                baselineV1 - samplesV1[0][i] * voltageScale * gains[gainIndex[1]] * gridUnit, paint);
                    }
                    index = i;
                }
            }

        if (samplesV2 != null)
            for (int i = 0; i < samplesV2[0].length - gapLength; i++) {
                if (i == 0)
                    index = -1;
                if (samplesV2[0][i] == blankValue)
                    index = -1;
                else {
                    if (samplesV2[0][i] == gapMarker)
                        continue;
                    if (index != -1) {
                        canvas.drawLine(samplesV2[1][index],
                                baselineV2 - samplesV2[0][index] * voltageScale * gains[gainIndex[1]] * gridUnit,
                                samplesV2[1][i],
                                baselineV2 - samplesV2[0][i] * voltageScale * gains[gainIndex[1]] * gridUnit, paint);
                    }
                    index = i;
                }
            }

        if (samplesV3 != null)
            for (int i = 0; i < samplesV3[0].length - gapLength; i++) {
                if (i == 0)
                    index = -1;
                if (samplesV3[0][i] == blankValue)
                    index = -1;
                else {
                    if (samplesV3[0][i] == gapMarker)
                        continue;
                    if (index != -1) {
                        canvas.drawLine(samplesV3[1][index],
                                baselineV3 - samplesV3[0][index] * voltageScale * gains[gainIndex[1]] * gridUnit,
                                samplesV3[1][i],
                                baselineV3 - samplesV3[0][i] * voltageScale * gains[gainIndex[1]] * gridUnit, paint);
                    }
                    index = i;
                }
            }

        if (samplesV4 != null)
            for (int i = 0; i < samplesV4[0].length - gapLength; i++) {
                if (i == 0)
                    index = -1;
                if (samplesV4[0][i] == blankValue)
                    index = -1;
                else {
                    if (samplesV4[0][i] == gapMarker)
                        continue;
                    if (index != -1) {
                        canvas.drawLine(samplesV4[1][index],
                                baselineV4 - samplesV4[0][index] * voltageScale * gains[gainIndex[1]] * gridUnit,
                                samplesV4[1][i],
                                baselineV4 - samplesV4[0][i] * voltageScale * gains[gainIndex[1]] * gridUnit, paint);
                    }
                    index = i;
                }
            }

        if (samplesV5 != null)
            for (int i = 0; i < samplesV5[0].length - gapLength; i++) {
                if (i == 0)
                    index = -1;
                if (samplesV5[0][i] == blankValue)
                    index = -1;
                else {
                    if (samplesV5[0][i] == gapMarker)
                        continue;
                    if (index != -1) {
                        canvas.drawLine(samplesV5[1][index],
                                baselineV5 - samplesV5[0][index] * voltageScale * gains[gainIndex[1]] * gridUnit,
                                samplesV5[1][i],
                                baselineV5 - samplesV5[0][i] * voltageScale * gains[gainIndex[1]] * gridUnit, paint);
                    }
                    index = i;
                }
            }

        if (samplesV6 != null)
            for (int i = 0; i < samplesV6[0].length - gapLength; i++) {
                if (i == 0)
                    index = -1;
                if (samplesV6[0][i] == blankValue)
                    index = -1;
                else {
                    if (samplesV6[0][i] == gapMarker)
                        continue;
                    if (index != -1) {
                        canvas.drawLine(samplesV6[1][index],
                                baselineV6 - samplesV6[0][index] * voltageScale * gains[gainIndex[1]] * gridUnit,
                                samplesV6[1][i],
                                baselineV6 - samplesV6[0][i] * voltageScale * gains[gainIndex[1]] * gridUnit, paint);
                    }
                    index = i;
                }
            }

    }

    /**
     * Writes each lead name 70 px right of its offset and 20 px above its baseline, then three
     * captions 2 grid units above the bottom: speed at the right, chest gain at the left and the
     * filter setting centred.
     */
    public void drawLabels(Canvas canvas) {
        // Clears every paint setting, including anti-aliasing and style from the previous frame;
        // drawWaveforms sets its own again afterwards.
        paint.reset();
        paint.setColor(textColor);
        paint.setTextSize(35);
        canvas.drawText("I", offsetI + 1 * 70, baselineI - 20, paint);
        canvas.drawText("II", offsetII + (float) Math.ceil(1 * 70), baselineII - 20, paint);
        canvas.drawText("III", offsetIII + (float) Math.ceil(1 * 70), baselineIII - 20, paint);
        canvas.drawText("aVR", offsetAVR + (float) Math.ceil(1 * 70), baselineAVR - 20, paint);
        canvas.drawText("aVL", offsetAVL + (float) Math.ceil(1 * 70), baselineAVL - 20, paint);
        canvas.drawText("aVF", offsetAVF + (float) Math.ceil(1 * 70), baselineAVF - 20, paint);
        canvas.drawText("V1", offsetV1 + (float) Math.ceil(1 * 70), baselineV1 - 20, paint);
        canvas.drawText("V2", offsetV2 + (float) Math.ceil(1 * 70), baselineV2 - 20, paint);
        canvas.drawText("V3", offsetV3 + (float) Math.ceil(1 * 70), baselineV3 - 20, paint);
        canvas.drawText("V4", offsetV4 + (float) Math.ceil(1 * 70), baselineV4 - 20, paint);
        canvas.drawText("V5", offsetV5 + (float) Math.ceil(1 * 70), baselineV5 - 20, paint);
        canvas.drawText("V6", offsetV6 + (float) Math.ceil(1 * 70), baselineV6 - 20, paint);
        paint.setTextSize(25);
        paint.setColor(waveColor);
        paint.setStrokeWidth(2);
        paint.setTextAlign(Paint.Align.RIGHT);
        // The speed caption is the fixed text 25mm/s; no code here changes it.
        canvas.drawText("" + 25 + "mm/s", canvasWidth, canvasHeight - 2 * gridUnit, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        // Chest gain times 10, truncated: 2.0 prints 20mm/mv and 0.5 prints 5mm/mv. The limb gain
        // is not shown even when it differs.
        canvas.drawText(((int) (gains[gainIndex[1]] * 10)) + "mm/mv", 0, canvasHeight - 2 * gridUnit, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        // Modes 0, 1 and 2 pick captions that differ only in the last field (OFF, 25Hz, 35Hz); any
        // other value draws no filter caption.
        if (filterMode == 0) {
            canvas.drawText("工频|50Hz,基线|0.5Hz|肌电|OFF", (float) (canvasWidth * 0.5), canvasHeight - 2 * gridUnit, paint);
        } else if (filterMode == 1) {
            canvas.drawText("工频|50Hz,基线|0.5Hz|肌电|25Hz", (float) (canvasWidth * 0.5), canvasHeight - 2 * gridUnit, paint);
        } else if (filterMode == 2) {
            canvas.drawText("工频|50Hz,基线|0.5Hz|肌电|35Hz", (float) (canvasWidth * 0.5), canvasHeight - 2 * gridUnit, paint);
        }
    }


    public void addSamples(short[][] samples, int filterModel) {
        // Kept only for drawLabels' caption; no filtering happens here.
        this.filterMode = filterModel;
        Log.i("ecgview", "------count:" + blockCount++);
        // All indices and smoothing ranges use this length, so every row must be at least this
        // long, and chunks need at least two samples because smoothSegment cannot take a one-point
        // range.
        chunkLength = samples[0].length;
        // Staging lasts while sampleCount is at most 850; the first call after that runs the setup
        // branch below instead of storing its chunk.
        if (sampleCount > sampleCapacity) {
            if (ready) {
                // Exact-wrap case: the previous chunk ended exactly at columnCount. This happens
                // on every wrap when columnCount is a multiple of the chunk length, e.g. 2160
                // columns with chunks of 8 give 270 chunks per sweep.
                if (writePos == samplesI[0].length - gapLength) {
                    // Restarts at column 0 before writing, so this chunk fills columns 0 to
                    // chunkLength - 1.
                    writePos = 0;
                    for (int l = 0; l < leadCount; l++) {
                        switch (l) {
                            case 0:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesI[0][writePos + i] = samples[l][i];
                                }

                                // Thins the chunk just written; its first and last columns always
                                // keep their values.
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesI);
                                break;
                            case 1:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesII[0][writePos + i] = samples[l][i];
                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesII);
                                break;
                            case 2:
                                for (int i = 0; i < samples[0].length; i++) {
                                    // Lead III = II - I, e.g. I 100 and II 300 give 200.
                                    samplesIII[0][writePos + i] = samples[1][i] - samples[0][i];
                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesIII);
                                break;
                            case 3:
                                for (int i = 0; i < samples[0].length; i++) {
                                    // aVR = -(I + II) / 2.
                                    samplesAVR[0][writePos + i] = (float) (-0.5 * (samples[1][i] + samples[0][i]));
                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesAVR);
                                break;
                            case 4:
                                for (int i = 0; i < samples[0].length; i++) {
                                    // aVL = I - II / 2.
                                    samplesAVL[0][writePos + i] = (float) (samples[0][i] - 0.5 * samples[1][i]);
                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesAVL);
                                break;
                            case 5:
                                for (int i = 0; i < samples[0].length; i++) {
                                    // aVF = II - I / 2.
                                    samplesAVF[0][writePos + i] = (float) (samples[1][i] - 0.5 * samples[0][i]);
                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesAVF);
                                break;
                            case 6:
                                for (int i = 0; i < samples[0].length; i++) {
                                    // Chest leads: l - 4 maps leads 6 to 11 onto input rows 2 to
                                    // 7.
                                    samplesV1[0][writePos + i] = samples[l - 4][i];
                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV1);
                                break;
                            case 7:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesV2[0][writePos + i] = samples[l - 4][i];
                                }

                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV2);
                                break;
                            case 8:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesV3[0][writePos + i] = samples[l - 4][i];
                                }

                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV3);
                                break;
                            case 9:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesV4[0][writePos + i] = samples[l - 4][i];
                                }

                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV4);
                                break;
                            case 10:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesV5[0][writePos + i] = samples[l - 4][i];
                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV5);
                                break;
                            case 11:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesV6[0][writePos + i] = samples[l - 4][i];
                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV6);
                                break;
                        }
                    }
                    // writePos becomes chunkLength, where the blank band below starts.
                    writePos += chunkLength;
                    // Rescales from the pairs of the whole sweep just finished; this has to run
                    // before startPeaks overwrites window 0.
                    updateScale();
                    Log.i("ecgview", "----recalculate location 1");
                    // Starts fresh max/min pairs for the columns just written from column 0.
                    startPeaks(samples, 0);
                } else if (writePos <= (samplesI[0].length - chunkLength - gapLength)) {
                    // Normal case, writePos <= columnCount - chunkLength: the whole chunk fits
                    // before the right edge, and each value is also folded into its window's
                    // max/min pair.
                    for (int l = 0; l < leadCount; l++) {
                        switch (l) {
                            case 0:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesI[0][writePos + i] = samples[l][i];

                                    // The first column of a 600-column window restarts its pair
                                    // from this value, dropping what the previous sweep, or
                                    // updateScale's sorting, left there; later columns only widen
                                    // the pair.
                                    if ((writePos + i) % bufferLength == 0) {
                                        // Column 1250 falls in window 2, so its max goes to slot 4
                                        // and its min to slot 5.
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[l][i];
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[l][i];
                                    } else {
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2] < samples[l][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[l][i];
                                        }
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] > samples[l][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[l][i];
                                        }
                                    }

                                }
                                // Peaks above come from the input values before thinning, so
                                // gapMarker entries written by smoothSegment never reach
                                // peakBuffer in this branch.
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesI);
                                break;
                            case 1:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesII[0][writePos + i] = samples[l][i];

                                    if ((writePos + i) % bufferLength == 0) {
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[l][i];
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[l][i];
                                    } else {
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2] < samples[l][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[l][i];
                                        }
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] > samples[l][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[l][i];
                                        }
                                    }
                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesII);
                                break;
                            case 2:
                                for (int i = 0; i < samples[0].length; i++) {
                                    // The derived value is computed once for the buffer and again
                                    // for each peak comparison, from the same two input rows.
                                    samplesIII[0][writePos + i] = samples[1][i] - samples[0][i];

                                    if ((writePos + i) % bufferLength == 0) {
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[1][i] - samples[0][i];
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[1][i] - samples[0][i];
                                    } else {
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2] < samples[1][i] - samples[0][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[1][i] - samples[0][i];
                                        }
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] > samples[1][i] - samples[0][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[1][i] - samples[0][i];
                                        }
                                    }
                                }

                                smoothSegment(writePos, writePos + chunkLength - 1, samplesIII);
                                break;
                            case 3:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesAVR[0][writePos + i] = (float) (-0.5 * (samples[1][i] + samples[0][i]));

                                    if ((writePos + i) % bufferLength == 0) {
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2] = (float) (-0.5 * (samples[1][i] + samples[0][i]));
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = (float) (-0.5 * (samples[1][i] + samples[0][i]));
                                    } else {
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2] < (float) (-0.5 * (samples[1][i] + samples[0][i]))) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2] = (float) (-0.5 * (samples[1][i] + samples[0][i]));
                                        }
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] > (float) (-0.5 * (samples[1][i] + samples[0][i]))) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = (float) (-0.5 * (samples[1][i] + samples[0][i]));
                                        }
                                    }
                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesAVR);
                                break;
                            case 4:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesAVL[0][writePos + i] = (float) (samples[0][i] - 0.5 * samples[1][i]);

                                    if ((writePos + i) % bufferLength == 0) {
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2] = (float) (samples[0][i] - 0.5 * samples[1][i]);
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = (float) (samples[0][i] - 0.5 * samples[1][i]);
                                    } else {
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2] < (float) (samples[0][i] - 0.5 * samples[1][i])) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2] = (float) (samples[0][i] - 0.5 * samples[1][i]);
                                        }
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] > (float) (samples[0][i] - 0.5 * samples[1][i])) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = (float) (samples[0][i] - 0.5 * samples[1][i]);
                                        }
                                    }

                                }

                                smoothSegment(writePos, writePos + chunkLength - 1, samplesAVL);
                                break;
                            case 5:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesAVF[0][writePos + i] = (float) (samples[1][i] - 0.5 * samples[0][i]);

                                    if ((writePos + i) % bufferLength == 0) {
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2] = (float) (samples[1][i] - 0.5 * samples[0][i]);
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = (float) (samples[1][i] - 0.5 * samples[0][i]);
                                    } else {
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2] < (float) (samples[1][i] - 0.5 * samples[0][i])) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2] = (float) (samples[1][i] - 0.5 * samples[0][i]);
                                        }
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] > (float) (samples[1][i] - 0.5 * samples[0][i])) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = (float) (samples[1][i] - 0.5 * samples[0][i]);
                                        }
                                    }

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesAVF);
                                break;
                            case 6:
                                for (int i = 0; i < samples[0].length; i++) {
                                    // Chest leads take their peaks straight from input rows 2 to
                                    // 7, like the values written to the buffers.
                                    samplesV1[0][writePos + i] = samples[l - 4][i];

                                    if ((writePos + i) % bufferLength == 0) {
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[l - 4][i];
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[l - 4][i];
                                    } else {
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2] < samples[l - 4][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[l - 4][i];
                                        }
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] > samples[l - 4][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[l - 4][i];
                                        }
                                    }

                                }

                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV1);
                                break;
                            case 7:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesV2[0][writePos + i] = samples[l - 4][i];

                                    if ((writePos + i) % bufferLength == 0) {
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[l - 4][i];
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[l - 4][i];
                                    } else {
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2] < samples[l - 4][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[l - 4][i];
                                        }
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] > samples[l - 4][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[l - 4][i];
                                        }
                                    }

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV2);
                                break;
                            case 8:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesV3[0][writePos + i] = samples[l - 4][i];

                                    if ((writePos + i) % bufferLength == 0) {
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[l - 4][i];
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[l - 4][i];
                                    } else {
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2] < samples[l - 4][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[l - 4][i];
                                        }
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] > samples[l - 4][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[l - 4][i];
                                        }
                                    }

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV3);
                                break;
                            case 9:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesV4[0][writePos + i] = samples[l - 4][i];

                                    if ((writePos + i) % bufferLength == 0) {
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[l - 4][i];
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[l - 4][i];
                                    } else {
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2] < samples[l - 4][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[l - 4][i];
                                        }
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] > samples[l - 4][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[l - 4][i];
                                        }
                                    }

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV4);
                                break;
                            case 10:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesV5[0][writePos + i] = samples[l - 4][i];

                                    if ((writePos + i) % bufferLength == 0) {
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[l - 4][i];
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[l - 4][i];
                                    } else {
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2] < samples[l - 4][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[l - 4][i];
                                        }
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] > samples[l - 4][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[l - 4][i];
                                        }
                                    }

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV5);
                                break;
                            case 11:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesV6[0][writePos + i] = samples[l - 4][i];

                                    if ((writePos + i) % bufferLength == 0) {
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[l - 4][i];
                                        peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[l - 4][i];
                                    } else {
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2] < samples[l - 4][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2] = samples[l - 4][i];
                                        }
                                        if (peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] > samples[l - 4][i]) {
                                            peakBuffer[l][((writePos + i) / bufferLength) * 2 + 1] = samples[l - 4][i];
                                        }
                                    }

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV6);
                                break;
                        }
                    }
                    // Advances; writePos may now equal columnCount, and the blank band below then
                    // fills exactly the gapLength extra slots.
                    writePos += chunkLength;
                } else {
                    // Straddle case: the chunk starts before columnCount and ends past it. The
                    // overflow lands in the tail slots and is then copied to the start, which
                    // stays in bounds only while chunkLength is at most gapLength + 1.
                    for (int l = 0; l < leadCount; l++) {
                        switch (l) {
                            case 0:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesI[0][writePos + i] = samples[l][i];

                                }
                                // Smoothing runs over the whole chunk, tail slots included, before
                                // the copy, so the copied values are already thinned.
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesI);

                                // Copy the overflowing tail back to the start of the ring.
                                for (int i = samplesI[0].length - gapLength; i < writePos + chunkLength; i++) {
                                    // Example: columnCount 2170, writePos 2166, chunk 8: columns
                                    // 2166 to 2173 are written and 2170 to 2173 are copied to 0 to
                                    // 3.
                                    samplesI[0][i % (samplesI[0].length - gapLength)] = samplesI[0][i];
                                }
                                break;
                            case 1:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesII[0][writePos + i] = samples[l][i];

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesII);

                                for (int i = samplesII[0].length - gapLength; i < writePos + chunkLength; i++) {
                                    samplesII[0][i % (samplesII[0].length - gapLength)] = samplesII[0][i];
                                }
                                break;
                            case 2:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesIII[0][writePos + i] = samples[1][i] - samples[0][i];

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesIII);

                                for (int i = samplesIII[0].length - gapLength; i < writePos + chunkLength; i++) {
                                    samplesIII[0][i % (samplesIII[0].length - gapLength)] = samplesIII[0][i];
                                }
                                break;
                            case 3:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesAVR[0][writePos + i] = (float) (-0.5 * (samples[1][i] + samples[0][i]));

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesAVR);

                                for (int i = samplesAVR[0].length - gapLength; i < writePos + chunkLength; i++) {
                                    samplesAVR[0][i % (samplesAVR[0].length - gapLength)] = samplesAVR[0][i];
                                }
                                break;
                            case 4:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesAVL[0][writePos + i] = (float) (samples[0][i] - 0.5 * samples[1][i]);

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesAVL);

                                for (int i = samplesAVL[0].length - gapLength; i < writePos + chunkLength; i++) {
                                    samplesAVL[0][i % (samplesAVL[0].length - gapLength)] = samplesAVL[0][i];
                                }
                                break;
                            case 5:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesAVF[0][writePos + i] = (float) (samples[1][i] - 0.5 * samples[0][i]);

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesAVF);
                                for (int i = samplesAVF[0].length - gapLength; i < writePos + chunkLength; i++) {
                                    samplesAVF[0][i % (samplesAVF[0].length - gapLength)] = samplesAVF[0][i];
                                }
                                break;
                            case 6:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesV1[0][writePos + i] = samples[l - 4][i];

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV1);
                                for (int i = samplesV1[0].length - gapLength; i < writePos + chunkLength; i++) {
                                    samplesV1[0][i % (samplesV1[0].length - gapLength)] = samplesV1[0][i];
                                }
                                break;
                            case 7:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesV2[0][writePos + i] = samples[l - 4][i];

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV2);
                                for (int i = samplesV2[0].length - gapLength; i < writePos + chunkLength; i++) {
                                    samplesV2[0][i % (samplesV2[0].length - gapLength)] = samplesV2[0][i];
                                }
                                break;
                            case 8:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesV3[0][writePos + i] = samples[l - 4][i];

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV3);
                                for (int i = samplesV3[0].length - gapLength; i < writePos + chunkLength; i++) {
                                    samplesV3[0][i % (samplesV3[0].length - gapLength)] = samplesV3[0][i];
                                }
                                break;
                            case 9:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesV4[0][writePos + i] = samples[l - 4][i];

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV4);
                                for (int i = samplesV4[0].length - gapLength; i < writePos + chunkLength; i++) {
                                    samplesV4[0][i % (samplesV4[0].length - gapLength)] = samplesV4[0][i];
                                }
                                break;
                            case 10:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesV5[0][writePos + i] = samples[l - 4][i];

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV5);
                                for (int i = samplesV5[0].length - gapLength; i < writePos + chunkLength; i++) {
                                    samplesV5[0][i % (samplesV5[0].length - gapLength)] = samplesV5[0][i];
                                }
                                break;
                            case 11:
                                for (int i = 0; i < samples[0].length; i++) {
                                    samplesV6[0][writePos + i] = samples[l - 4][i];

                                }
                                smoothSegment(writePos, writePos + chunkLength - 1, samplesV6);
                                for (int i = samplesV6[0].length - gapLength; i < writePos + chunkLength; i++) {
                                    samplesV6[0][i % (samplesV6[0].length - gapLength)] = samplesV6[0][i];
                                }
                                break;
                        }
                    }
                    // New write position just after the copied part: (2166 + 8) % 2170 = 4 in the
                    // example above.
                    writePos = (writePos + chunkLength) % (samplesI[0].length - gapLength);
                    // Rescales on wrap, as in the exact-wrap case. In the example startPeaks then
                    // gets first = 8 - 4 = 4, the input samples that were copied to columns 0 to
                    // 3.
                    updateScale();
                    // Starts fresh max/min pairs for the samples copied to column 0 onwards.
                    startPeaks(samples, chunkLength - writePos);
                    Log.i("ecgview", "----recalculate location 2");
                }
                // After every ring write, blanks gapLength columns from writePos in every lead, so
                // the display shows a gap just ahead of the newest data; the next chunk overwrites
                // its start and the band moves on.
                for (int l = 0; l < leadCount; l++) {
                    switch (l) {
                        case 0:
                            for (int i = writePos; i < writePos + gapLength; i++) {
                                samplesI[0][i] = blankValue;
                            }
                            break;
                        case 1:
                            for (int i = writePos; i < writePos + gapLength; i++) {
                                samplesII[0][i] = blankValue;
                            }
                            break;
                        case 2:
                            for (int i = writePos; i < writePos + gapLength; i++) {
                                samplesIII[0][i] = blankValue;
                            }
                            break;
                        case 3:
                            for (int i = writePos; i < writePos + gapLength; i++) {
                                samplesAVR[0][i] = blankValue;
                            }
                            break;
                        case 4:
                            for (int i = writePos; i < writePos + gapLength; i++) {
                                samplesAVL[0][i] = blankValue;
                            }
                            break;
                        case 5:
                            for (int i = writePos; i < writePos + gapLength; i++) {
                                samplesAVF[0][i] = blankValue;
                            }
                            break;
                        case 6:
                            for (int i = writePos; i < writePos + gapLength; i++) {
                                samplesV1[0][i] = blankValue;
                            }
                            break;
                        case 7:
                            for (int i = writePos; i < writePos + gapLength; i++) {
                                samplesV2[0][i] = blankValue;
                            }
                            break;
                        case 8:
                            for (int i = writePos; i < writePos + gapLength; i++) {
                                samplesV3[0][i] = blankValue;
                            }
                            break;
                        case 9:
                            for (int i = writePos; i < writePos + gapLength; i++) {
                                samplesV4[0][i] = blankValue;
                            }
                            break;
                        case 10:
                            for (int i = writePos; i < writePos + gapLength; i++) {
                                samplesV5[0][i] = blankValue;
                            }
                            break;
                        case 11:
                            for (int i = writePos; i < writePos + gapLength; i++) {
                                samplesV6[0][i] = blankValue;
                            }
                            break;
                    }
                }
            } else {
                // Setup, run once: measures each lead's span from the staged data, sizes the
                // drawing area, picks gains, allocates the column buffers and peak windows, copies
                // the staged samples in, lays out the baselines and sets ready. Only the raw
                // buffers are read; the samples argument of this call contributes its length to
                // chunkLength and sampleCount.
                for (int l = 0; l < leadCount; l++) {
                    switch (l) {
                        case 0: {
                            ranges[l][0] = rawI[0][0];
                            ranges[l][1] = rawI[0][0];
                            for (int i = 0; i < sampleCapacity; i++) {
                                if (rawI[0][i] > ranges[l][0]) {
                                    ranges[l][0] = rawI[0][i];
                                }
                                if (rawI[0][i] < ranges[l][1]) {
                                    ranges[l][1] = rawI[0][i];
                                }
                            }
                            break;
                        }
                        case 1: {
                            ranges[l][0] = rawII[0][0];
                            ranges[l][1] = rawII[0][0];
                            for (int i = 0; i < sampleCapacity; i++) {
                                if (rawII[0][i] > ranges[l][0]) {
                                    ranges[l][0] = rawII[0][i];
                                }
                                if (rawII[0][i] < ranges[l][1]) {
                                    ranges[l][1] = rawII[0][i];
                                }
                            }
                            break;
                        }
                        case 2: {
                            ranges[l][0] = rawIII[0][0];
                            ranges[l][1] = rawIII[0][0];
                            for (int i = 0; i < sampleCapacity; i++) {
                                if (rawIII[0][i] > ranges[l][0]) {
                                    ranges[l][0] = rawIII[0][i];
                                }
                                if (rawIII[0][i] < ranges[l][1]) {
                                    ranges[l][1] = rawIII[0][i];
                                }
                            }

                            break;
                        }
                        case 3: {
                            ranges[l][0] = rawAVR[0][0];
                            ranges[l][1] = rawAVR[0][0];
                            for (int i = 0; i < sampleCapacity; i++) {
                                if (rawAVR[0][i] > ranges[l][0]) {
                                    ranges[l][0] = rawAVR[0][i];
                                }
                                if (rawAVR[0][i] < ranges[l][1]) {
                                    ranges[l][1] = rawAVR[0][i];
                                }
                            }
                            break;
                        }
                        case 4: {
                            ranges[l][0] = rawAVL[0][0];
                            ranges[l][1] = rawAVL[0][0];
                            for (int i = 0; i < sampleCapacity; i++) {
                                if (rawAVL[0][i] > ranges[l][0]) {
                                    ranges[l][0] = rawAVL[0][i];
                                }
                                if (rawAVL[0][i] < ranges[l][1]) {
                                    ranges[l][1] = rawAVL[0][i];
                                }
                            }
                            break;
                        }
                        case 5: {
                            ranges[l][0] = rawAVF[0][0];
                            ranges[l][1] = rawAVF[0][0];
                            for (int i = 0; i < sampleCapacity; i++) {
                                if (rawAVF[0][i] > ranges[l][0]) {
                                    ranges[l][0] = rawAVF[0][i];
                                }
                                if (rawAVF[0][i] < ranges[l][1]) {
                                    ranges[l][1] = rawAVF[0][i];
                                }
                            }
                            break;
                        }
                        case 6: {
                            ranges[l][0] = rawV1[0][0];
                            ranges[l][1] = rawV1[0][0];
                            for (int i = 0; i < sampleCapacity; i++) {
                                if (rawV1[0][i] > ranges[l][0]) {
                                    ranges[l][0] = rawV1[0][i];
                                }
                                if (rawV1[0][i] < ranges[l][1]) {
                                    ranges[l][1] = rawV1[0][i];
                                }
                            }
                            break;
                        }
                        case 7: {
                            ranges[l][0] = rawV2[0][0];
                            ranges[l][1] = rawV2[0][0];
                            for (int i = 0; i < sampleCapacity; i++) {
                                if (rawV2[0][i] > ranges[l][0]) {
                                    ranges[l][0] = rawV2[0][i];
                                }
                                if (rawV2[0][i] < ranges[l][1]) {
                                    ranges[l][1] = rawV2[0][i];
                                }
                            }
                            break;
                        }
                        case 8: {
                            ranges[l][0] = rawV3[0][0];
                            ranges[l][1] = rawV3[0][0];
                            for (int i = 0; i < sampleCapacity; i++) {
                                if (rawV3[0][i] > ranges[l][0]) {
                                    ranges[l][0] = rawV3[0][i];
                                }
                                if (rawV3[0][i] < ranges[l][1]) {
                                    ranges[l][1] = rawV3[0][i];
                                }
                            }
                            break;
                        }
                        case 9: {
                            ranges[l][0] = rawV4[0][0];
                            ranges[l][1] = rawV4[0][0];
                            for (int i = 0; i < sampleCapacity; i++) {
                                if (rawV4[0][i] > ranges[l][0]) {
                                    ranges[l][0] = rawV4[0][i];
                                }
                                if (rawV4[0][i] < ranges[l][1]) {
                                    ranges[l][1] = rawV4[0][i];
                                }
                            }
                            break;
                        }
                        case 10: {
                            ranges[l][0] = rawV5[0][0];
                            ranges[l][1] = rawV5[0][0];
                            for (int i = 0; i < sampleCapacity; i++) {
                                if (rawV5[0][i] > ranges[l][0]) {
                                    ranges[l][0] = rawV5[0][i];
                                }
                                if (rawV5[0][i] < ranges[l][1]) {
                                    ranges[l][1] = rawV5[0][i];
                                }
                            }
                            break;
                        }
                        case 11: {
                            ranges[l][0] = rawV6[0][0];
                            ranges[l][1] = rawV6[0][0];
                            for (int i = 0; i < sampleCapacity; i++) {
                                if (rawV6[0][i] > ranges[l][0]) {
                                    ranges[l][0] = rawV6[0][i];
                                }
                                if (rawV6[0][i] < ranges[l][1]) {
                                    ranges[l][1] = rawV6[0][i];
                                }
                            }
                            break;
                        }
                    }

                    // Same 160 to 640 count clamp as updateScale applies.
                    if (ranges[l][0] - ranges[l][1] > 640) {
                        ranges[l][0] = ranges[l][1] + 640;
                    }
                    if (ranges[l][0] - ranges[l][1] < 160) {
                        ranges[l][0] = ranges[l][1] + 160;
                    }

                    // leftSampleCount and rightSampleCount start from their zero field values
                    // here, because updateScale, which resets them, only runs after setup.
                    if (l < 6) {
                        leftSampleCount += (int) Math.ceil((ranges[l][0] - ranges[l][1]) / 320.0f * 10);
                    } else {
                        rightSampleCount += (int) Math.ceil((ranges[l][0] - ranges[l][1]) / 320.0f * 10);
                    }
                }

                // Uses the measured size, but a width of 800 or less becomes 1080 and a height of
                // 1200 or less becomes 2160; both replace what onSizeChanged stored.
                canvasWidth = getMeasuredWidth() <= 800 ? 1080 : getMeasuredWidth();
                canvasHeight = getMeasuredHeight() <= 1200 ? 2160 : getMeasuredHeight();

                // Same gain search as updateScale; if no row fits, gainIndex stays at its initial
                // {0, 0}, gain 0.5.
                int samplePerVoltage = (int) Math.floor(canvasHeight / gridUnit) - (leadCount + 1);
                for (int i = 0; i < gainTable.length; i++) {
                    if (leftSampleCount * gains[gainTable[i][0]] + rightSampleCount * gains[gainTable[i][1]] <= samplePerVoltage) {
                        gainIndex[0] = gainTable[i][0];
                        gainIndex[1] = gainTable[i][1];
                        break;
                    }
                }

                // Leftover rows spread over 13 gaps; negative when even gain 0.5 does not fit.
                gridOffset = ((samplePerVoltage - (leftSampleCount * gains[gainIndex[0]] + rightSampleCount * gains[gainIndex[1]])) * gridUnit / (leadCount + 1));

                // One column per sample: 1080 px / 0.5 = 2160 columns.
                this.columnCount = (int) Math.floor(canvasWidth / pixelsPerSample);

                // Row 0 starts as gapMarker everywhere, so unwritten columns draw nothing; row 1
                // holds each column's x, e.g. column 3 at 1.5 px, and never changes afterwards.
                samplesI = new float[2][columnCount + gapLength];
                for (int i = 0; i < samplesI[1].length; i++) {
                    samplesI[0][i] = gapMarker;
                    samplesI[1][i] = i * pixelsPerSample;
                }

                samplesII = new float[2][columnCount + gapLength];
                for (int i = 0; i < samplesII[1].length; i++) {
                    samplesII[0][i] = gapMarker;
                    samplesII[1][i] = i * pixelsPerSample;
                }

                samplesIII = new float[2][columnCount + gapLength];
                for (int i = 0; i < samplesIII[1].length; i++) {
                    samplesIII[0][i] = gapMarker;
                    samplesIII[1][i] = i * pixelsPerSample;
                }

                samplesAVR = new float[2][columnCount + gapLength];
                for (int i = 0; i < samplesAVR[1].length; i++) {
                    samplesAVR[0][i] = gapMarker;
                    samplesAVR[1][i] = i * pixelsPerSample;
                }

                samplesAVL = new float[2][columnCount + gapLength];
                for (int i = 0; i < samplesAVL[1].length; i++) {
                    samplesAVL[0][i] = gapMarker;
                    samplesAVL[1][i] = i * pixelsPerSample;
                }

                samplesAVF = new float[2][columnCount + gapLength];
                for (int i = 0; i < samplesAVF[1].length; i++) {
                    samplesAVF[0][i] = gapMarker;
                    samplesAVF[1][i] = i * pixelsPerSample;
                }

                samplesV1 = new float[2][columnCount + gapLength];
                for (int i = 0; i < samplesV1[1].length; i++) {
                    samplesV1[0][i] = gapMarker;
                    samplesV1[1][i] = i * pixelsPerSample;
                }

                samplesV2 = new float[2][columnCount + gapLength];
                for (int i = 0; i < samplesV2[1].length; i++) {
                    samplesV2[0][i] = gapMarker;
                    samplesV2[1][i] = i * pixelsPerSample;
                }

                samplesV3 = new float[2][columnCount + gapLength];
                for (int i = 0; i < samplesV3[1].length; i++) {
                    samplesV3[0][i] = gapMarker;
                    samplesV3[1][i] = i * pixelsPerSample;
                }

                samplesV4 = new float[2][columnCount + gapLength];
                for (int i = 0; i < samplesV4[1].length; i++) {
                    samplesV4[0][i] = gapMarker;
                    samplesV4[1][i] = i * pixelsPerSample;
                }

                samplesV5 = new float[2][columnCount + gapLength];
                for (int i = 0; i < samplesV5[1].length; i++) {
                    samplesV5[0][i] = gapMarker;
                    samplesV5[1][i] = i * pixelsPerSample;
                }

                samplesV6 = new float[2][columnCount + gapLength];
                for (int i = 0; i < samplesV6[1].length; i++) {
                    samplesV6[0][i] = gapMarker;
                    samplesV6[1][i] = i * pixelsPerSample;
                }

                // One pair per full 600-column window plus one for the partial window; the inner
                // floor repeats the columnCount computation.
                peakBuffer = new float[leadCount][(((int) Math.floor(Math.floor(canvasWidth / pixelsPerSample) / bufferLength) + 1) * 2)];

                // Copies all staged samples to the start of each column buffer and builds the
                // window pairs from them. Any width reached here is above 800 px, giving more than
                // 1600 columns, well above the at most 950 staged samples.
                for (int l = 0; l < leadCount; l++) {
                    switch (l) {
                        case 0:
                            // Peaks here are read from the staged rows, which smoothing may
                            // already have set to gapMarker; the window-0 pair restarts at column
                            // 0 and then widens.
                            for (int i = 0; i < sampleCount; i++) {
                                samplesI[0][i] = rawI[0][i];
                                if (i % bufferLength == 0) {
                                    peakBuffer[l][(i / bufferLength) * 2] = rawI[0][i];
                                    peakBuffer[l][(i / bufferLength) * 2 + 1] = rawI[0][i];
                                } else {
                                    if (peakBuffer[l][(i / bufferLength) * 2] < rawI[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2] = rawI[0][i];
                                    }
                                    if (peakBuffer[l][(i / bufferLength) * 2 + 1] > rawI[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2 + 1] = rawI[0][i];
                                    }
                                }

                            }
                            break;
                        case 1:

                            for (int i = 0; i < sampleCount; i++) {
                                samplesII[0][i] = rawII[0][i];

                                if (i % bufferLength == 0) {
                                    peakBuffer[l][(i / bufferLength) * 2] = rawII[0][i];
                                    peakBuffer[l][(i / bufferLength) * 2 + 1] = rawII[0][i];
                                } else {
                                    if (peakBuffer[l][(i / bufferLength) * 2] < rawII[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2] = rawII[0][i];
                                    }
                                    if (peakBuffer[l][(i / bufferLength) * 2 + 1] > rawII[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2 + 1] = rawII[0][i];
                                    }
                                }
                            }

                            break;
                        case 2:
                            for (int i = 0; i < sampleCount; i++) {
                                samplesIII[0][i] = rawIII[0][i];

                                if (i % bufferLength == 0) {
                                    peakBuffer[l][(i / bufferLength) * 2] = rawIII[0][i];
                                    peakBuffer[l][(i / bufferLength) * 2 + 1] = rawIII[0][i];
                                } else {
                                    if (peakBuffer[l][(i / bufferLength) * 2] < rawIII[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2] = rawIII[0][i];
                                    }
                                    if (peakBuffer[l][(i / bufferLength) * 2 + 1] > rawIII[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2 + 1] = rawIII[0][i];
                                    }
                                }
                            }
                            break;
                        case 3:
                            for (int i = 0; i < sampleCount; i++) {
                                samplesAVR[0][i] = rawAVR[0][i];

                                if (i % bufferLength == 0) {
                                    peakBuffer[l][(i / bufferLength) * 2] = rawAVR[0][i];
                                    peakBuffer[l][(i / bufferLength) * 2 + 1] = rawAVR[0][i];
                                } else {
                                    if (peakBuffer[l][(i / bufferLength) * 2] < rawAVR[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2] = rawAVR[0][i];
                                    }
                                    if (peakBuffer[l][(i / bufferLength) * 2 + 1] > rawAVR[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2 + 1] = rawAVR[0][i];
                                    }
                                }
                            }
                            break;
                        case 4:
                            for (int i = 0; i < sampleCount; i++) {
                                samplesAVL[0][i] = rawAVL[0][i];

                                if (i % bufferLength == 0) {
                                    peakBuffer[l][(i / bufferLength) * 2] = rawAVL[0][i];
                                    peakBuffer[l][(i / bufferLength) * 2 + 1] = rawAVL[0][i];
                                } else {
                                    if (peakBuffer[l][(i / bufferLength) * 2] < rawAVL[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2] = rawAVL[0][i];
                                    }
                                    if (peakBuffer[l][(i / bufferLength) * 2 + 1] > rawAVL[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2 + 1] = rawAVL[0][i];
                                    }
                                }
                            }
                            break;
                        case 5:
                            for (int i = 0; i < sampleCount; i++) {

                                samplesAVF[0][i] = rawAVF[0][i];

                                if (i % bufferLength == 0) {
                                    peakBuffer[l][(i / bufferLength) * 2] = rawAVF[0][i];
                                    peakBuffer[l][(i / bufferLength) * 2 + 1] = rawAVF[0][i];
                                } else {
                                    if (peakBuffer[l][(i / bufferLength) * 2] < rawAVF[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2] = rawAVF[0][i];
                                    }
                                    if (peakBuffer[l][(i / bufferLength) * 2 + 1] > rawAVF[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2 + 1] = rawAVF[0][i];
                                    }
                                }
                            }
                            break;
                        case 6:
                            for (int i = 0; i < sampleCount; i++) {

                                samplesV1[0][i] = rawV1[0][i];

                                if (i % bufferLength == 0) {
                                    peakBuffer[l][(i / bufferLength) * 2] = rawV1[0][i];
                                    peakBuffer[l][(i / bufferLength) * 2 + 1] = rawV1[0][i];
                                } else {
                                    if (peakBuffer[l][(i / bufferLength) * 2] < rawV1[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2] = rawV1[0][i];
                                    }
                                    if (peakBuffer[l][(i / bufferLength) * 2 + 1] > rawV1[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2 + 1] = rawV1[0][i];
                                    }
                                }
                            }
                            break;
                        case 7:
                            for (int i = 0; i < sampleCount; i++) {

                                samplesV2[0][i] = rawV2[0][i];

                                if (i % bufferLength == 0) {
                                    peakBuffer[l][(i / bufferLength) * 2] = rawV2[0][i];
                                    peakBuffer[l][(i / bufferLength) * 2 + 1] = rawV2[0][i];
                                } else {
                                    if (peakBuffer[l][(i / bufferLength) * 2] < rawV2[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2] = rawV2[0][i];
                                    }
                                    if (peakBuffer[l][(i / bufferLength) * 2 + 1] > rawV2[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2 + 1] = rawV2[0][i];
                                    }
                                }
                            }
                            break;
                        case 8:
                            for (int i = 0; i < sampleCount; i++) {

                                samplesV3[0][i] = rawV3[0][i];

                                if (i % bufferLength == 0) {
                                    peakBuffer[l][(i / bufferLength) * 2] = rawV3[0][i];
                                    peakBuffer[l][(i / bufferLength) * 2 + 1] = rawV3[0][i];
                                } else {
                                    if (peakBuffer[l][(i / bufferLength) * 2] < rawV3[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2] = rawV3[0][i];
                                    }
                                    if (peakBuffer[l][(i / bufferLength) * 2 + 1] > rawV3[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2 + 1] = rawV3[0][i];
                                    }
                                }
                            }
                            break;
                        case 9:
                            for (int i = 0; i < sampleCount; i++) {

                                samplesV4[0][i] = rawV4[0][i];

                                if (i % bufferLength == 0) {
                                    peakBuffer[l][(i / bufferLength) * 2] = rawV4[0][i];
                                    peakBuffer[l][(i / bufferLength) * 2 + 1] = rawV4[0][i];
                                } else {
                                    if (peakBuffer[l][(i / bufferLength) * 2] < rawV4[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2] = rawV4[0][i];
                                    }
                                    if (peakBuffer[l][(i / bufferLength) * 2 + 1] > rawV4[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2 + 1] = rawV4[0][i];
                                    }
                                }
                            }
                            break;
                        case 10:
                            for (int i = 0; i < sampleCount; i++) {

                                samplesV5[0][i] = rawV5[0][i];

                                if (i % bufferLength == 0) {
                                    peakBuffer[l][(i / bufferLength) * 2] = rawV5[0][i];
                                    peakBuffer[l][(i / bufferLength) * 2 + 1] = rawV5[0][i];
                                } else {
                                    if (peakBuffer[l][(i / bufferLength) * 2] < rawV5[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2] = rawV5[0][i];
                                    }
                                    if (peakBuffer[l][(i / bufferLength) * 2 + 1] > rawV5[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2 + 1] = rawV5[0][i];
                                    }
                                }
                            }
                            break;
                        case 11:
                            for (int i = 0; i < sampleCount; i++) {

                                samplesV6[0][i] = rawV6[0][i];

                                if (i % bufferLength == 0) {
                                    peakBuffer[l][(i / bufferLength) * 2] = rawV6[0][i];
                                    peakBuffer[l][(i / bufferLength) * 2 + 1] = rawV6[0][i];
                                } else {
                                    if (peakBuffer[l][(i / bufferLength) * 2] < rawV6[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2] = rawV6[0][i];
                                    }
                                    if (peakBuffer[l][(i / bufferLength) * 2 + 1] > rawV6[0][i]) {
                                        peakBuffer[l][(i / bufferLength) * 2 + 1] = rawV6[0][i];
                                    }
                                }
                            }
                            break;
                    }

                }

                // Baselines depend on the ranges, gains and gridOffset set above.
                layoutLeads();

                // From here on onDraw draws traces, and later calls take the ring-write branches.
                ready = true;
                // The sweep continues right after the copied samples. With chunks of 8, staging
                // ends when sampleCount reaches 856, so the first ring write starts at column 856.
                writePos = sampleCount;
            }
        } else {
            // Still collecting the initial samples used to size the layout.
            for (int l = 0; l < leadCount; l++) {
                // Each lead's chunk goes to its raw buffer at index sampleCount, with x pixels
                // continuing from there, and is thinned as one chunk.
                switch (l) {
                    case 0:
                        for (int i = 0; i < samples[0].length; i++) {
                            rawI[0][i + sampleCount] = samples[l][i];
                            // x = column * pixelsPerSample, so column 100 sits at 50 px.
                            rawI[1][i + sampleCount] = (sampleCount + i) * pixelsPerSample;
                        }
                        smoothSegment(sampleCount, chunkLength + sampleCount - 1, rawI);
                        break;
                    case 1:
                        for (int i = 0; i < samples[0].length; i++) {
                            rawII[0][i + sampleCount] = samples[l][i];
                            rawII[1][i + sampleCount] = (sampleCount + i) * pixelsPerSample;
                        }
                        smoothSegment(sampleCount, chunkLength + sampleCount - 1, rawII);
                        break;
                    case 2:
                        for (int i = 0; i < samples[0].length; i++) {
                            // Derived leads use the same formulas here as in the ring branches.
                            rawIII[0][i + sampleCount] = samples[1][i] - samples[0][i];
                            rawIII[1][i + sampleCount] = (sampleCount + i) * pixelsPerSample;
                        }
                        smoothSegment(sampleCount, chunkLength + sampleCount - 1, rawIII);
                        break;
                    case 3:
                        for (int i = 0; i < samples[0].length; i++) {
                            rawAVR[0][i + sampleCount] = (float) (-0.5 * (samples[1][i] + samples[0][i]));
                            rawAVR[1][i + sampleCount] = (sampleCount + i) * pixelsPerSample;
                        }
                        smoothSegment(sampleCount, chunkLength + sampleCount - 1, rawAVR);
                        break;
                    case 4:
                        for (int i = 0; i < samples[0].length; i++) {
                            rawAVL[0][i + sampleCount] = (float) (samples[0][i] - 0.5 * samples[1][i]);
                            rawAVL[1][i + sampleCount] = (sampleCount + i) * pixelsPerSample;
                        }
                        smoothSegment(sampleCount, chunkLength + sampleCount - 1, rawAVL);
                        break;
                    case 5:
                        for (int i = 0; i < samples[0].length; i++) {
                            rawAVF[0][i + sampleCount] = (float) (samples[1][i] - 0.5 * samples[0][i]);
                            rawAVF[1][i + sampleCount] = (sampleCount + i) * pixelsPerSample;
                        }
                        smoothSegment(sampleCount, chunkLength + sampleCount - 1, rawAVF);
                        break;
                    case 6:
                        for (int i = 0; i < samples[0].length; i++) {
                            rawV1[0][i + sampleCount] = samples[l - 4][i];
                            // x is taken from writePos rather than sampleCount; both rise by
                            // chunkLength on every staging call from 0, so the value is the same.
                            rawV1[1][sampleCount + i] = (writePos + i) * pixelsPerSample;
                        }
                        smoothSegment(sampleCount, chunkLength + sampleCount - 1, rawV1);
                        break;
                    case 7:
                        for (int i = 0; i < samples[0].length; i++) {
                            rawV2[0][i + sampleCount] = samples[l - 4][i];
                            rawV2[1][i + sampleCount] = (sampleCount + i) * pixelsPerSample;
                        }
                        smoothSegment(sampleCount, chunkLength + sampleCount - 1, rawV2);
                        break;
                    case 8:
                        for (int i = 0; i < samples[0].length; i++) {
                            rawV3[0][i + sampleCount] = samples[l - 4][i];
                            rawV3[1][i + sampleCount] = (sampleCount + i) * pixelsPerSample;
                        }
                        smoothSegment(sampleCount, chunkLength + sampleCount - 1, rawV3);
                        break;
                    case 9:
                        for (int i = 0; i < samples[0].length; i++) {
                            rawV4[0][i + sampleCount] = samples[l - 4][i];
                            // As for V1, writePos equals sampleCount during staging.
                            rawV4[1][sampleCount + i] = (writePos + i) * pixelsPerSample;
                        }
                        smoothSegment(sampleCount, chunkLength + sampleCount - 1, rawV4);
                        break;
                    case 10:
                        for (int i = 0; i < samples[0].length; i++) {
                            rawV5[0][i + sampleCount] = samples[l - 4][i];
                            rawV5[1][i + sampleCount] = (sampleCount + i) * pixelsPerSample;
                        }
                        smoothSegment(sampleCount, chunkLength + sampleCount - 1, rawV5);
                        break;
                    case 11:
                        for (int i = 0; i < samples[0].length; i++) {
                            rawV6[0][i + sampleCount] = samples[l - 4][i];
                            rawV6[1][i + sampleCount] = (sampleCount + i) * pixelsPerSample;
                        }
                        smoothSegment(sampleCount, chunkLength + sampleCount - 1, rawV6);
                        break;
                }
            }
            // Kept equal to sampleCount while staging; setup assigns it again anyway.
            writePos += chunkLength;
        }
        // Counts every chunk, including the setup call's chunk; after setup only the >
        // sampleCapacity test reads it.
        sampleCount += chunkLength;
        // Requests a redraw; onDraw reads the buffers this call changed.
        invalidate();
    }

    // sets the max/min pairs of the columns from 0 on to samples[first..chunkLength)
    private void startPeaks(short[][] samples, int first) {
        // Works on every lead, through leadValue, so it needs no per-lead buffer references.
        for (int l = 0; l < leadCount; l++) {
            // Starts at index first, so the straddle case skips input samples that landed before
            // columnCount and the window's first column is samples[first].
            for (int i = first; i < chunkLength; i++) {
                float v = leadValue(samples, l, i);
                // (i - first) / 600 stays 0 for any chunk under 601 samples, so only window 0's
                // pair is touched.
                int k = ((i - first) / bufferLength) * 2;
                // The first value seeds both max and min, replacing whatever the previous sweep
                // left in window 0.
                if ((i - first) % bufferLength == 0) {
                    peakBuffer[l][k] = v;
                    peakBuffer[l][k + 1] = v;
                } else {
                    if (peakBuffer[l][k] < v) {
                        peakBuffer[l][k] = v;
                    }
                    if (peakBuffer[l][k + 1] > v) {
                        peakBuffer[l][k + 1] = v;
                    }
                }
            }
        }
    }

    /**
     * Returns lead l's value for input sample i with the formulas addSamples uses inline: 0 and 1
     * copy rows 0 and 1, 2 to 5 derive III, aVR, aVL and aVF, and 6 to 11 read rows 2 to 7.
     * Example: I = 100 and II = 300 give III 200, aVR -200, aVL -50 and aVF 250.
     */
    private float leadValue(short[][] samples, int l, int i) {
        switch (l) {
            case 0:
                return samples[0][i];
            case 1:
                return samples[1][i];
            case 2:
                return samples[1][i] - samples[0][i];
            case 3:
                return (float) (-0.5 * (samples[1][i] + samples[0][i]));
            case 4:
                return (float) (samples[0][i] - 0.5 * samples[1][i]);
            case 5:
                return (float) (samples[1][i] - 0.5 * samples[0][i]);
            default:
                return samples[l - 4][i];
        }
    }

    /**
     * Thins a run of points in place by recursive line simplification. If every point strictly
     * between start and end lies within distance 1 of the line through the two end points, those
     * points become gapMarker and drawWaveforms bridges them with one segment; otherwise the run
     * splits at the farthest point and each half repeats. Points use x from row 1 and the value
     * from row 0, so the distance mixes pixels and sample counts. The start and end points are
     * never changed.
     */
    public void smoothSegment(int start, int end, float[][] samples) {
        // Coefficients of the line through the end points, a * x + c * y + b = 0 with a = y_start
        // - y_end and c = x_end - x_start, all divided by the end-point distance; that distance is
        // non-zero because x grows by pixelsPerSample per column.
        double kx1x2 = (samples[0][start] - samples[0][end]) / Math.sqrt(Math.pow(samples[0][start] - samples[0][end], 2) + Math.pow(samples[1][start] - samples[1][end], 2));
        double ky1y2 = (samples[1][end] - samples[1][start]) / Math.sqrt(Math.pow(samples[0][start] - samples[0][end], 2) + Math.pow(samples[1][start] - samples[1][end], 2));
        double b = (samples[1][start] * samples[0][end] - samples[1][end] * samples[0][start]) / Math.sqrt(Math.pow(samples[0][start] - samples[0][end], 2) + Math.pow(samples[1][start] - samples[1][end], 2));
        // Adjacent end points leave nothing to thin. With end == start there are no inner points
        // either, and l.get(0) below throws, so callers pass end > start.
        if (end == start + 1) {
            return;
        }
        List<Double> l = new ArrayList<>();
        for (int i = start + 1; i < end; i++) {
            // Perpendicular distance of each inner point; the coefficients are already normalised,
            // so the extra square root divides by 1.
            l.add(Math.abs(kx1x2 * samples[1][i] + ky1y2 * samples[0][i] + b) / Math.sqrt(Math.pow(kx1x2, 2) + Math.pow(ky1y2, 2)));
        }

        double max = l.get(0);
        for (int i = 1; i < l.size(); i++) {
            if (l.get(i) > max) {
                max = l.get(i);
            }
        }

        // A NaN max also fails max > 1 and takes this branch. Example: end points (0, 0) and (3.5,
        // 0) with inner values between -1 and 1 are all within 1 of the line, so all six inner
        // points become gapMarker.
        if (!(max > 1)) {
            for (int i = start + 1; i < end; i++) {
                samples[0][i] = gapMarker;
            }
        } else {
            // Farthest point; on ties the last one wins because the loop keeps overwriting. The
            // distance is recomputed with the same expression, so the == test matches the value
            // stored in the list.
            int hApoint = 0;
            for (int i = start + 1; i < end; i++) {
                if ((Math.abs(kx1x2 * samples[1][i] + ky1y2 * samples[0][i] + b) / Math.sqrt(Math.pow(kx1x2, 2) + Math.pow(ky1y2, 2))) == max) {
                    hApoint = i;
                }
            }
            // Each half keeps hApoint as an end point, so the farthest point stays drawn; every
            // level removes at least one inner point, so the recursion is at most chunkLength - 2
            // levels deep.
            smoothSegment(start, hApoint, samples);
            smoothSegment(hApoint, end, samples);
        }
    }

    /**
     * Draws background and grid on every frame, and labels, traces and the pulse only after setup,
     * when baselines and buffers exist. Labels come first because drawLabels resets the paint, and
     * the pulse comes last because it reuses the stroke settings drawWaveforms leaves.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawGrid(canvas);
        if (ready) {
            drawLabels(canvas);
            drawWaveforms(canvas);
            drawCalibrationPulse(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Scratch x, y array filled by drawBackground on every frame.
     */
    int[] screenLocation = new int[2];

    /**
     * Records the drawing size: a width of 1000 or less becomes 2160 and a height of 800 or less
     * becomes 1080. Setup in addSamples measures again with other thresholds and overwrites both,
     * so these values only matter for grid drawing before setup and for updateScale when the size
     * changes later.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        canvasWidth = w <= 1000 ? 2160 : w;
        canvasHeight = h <= 800 ? 1080 : h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
