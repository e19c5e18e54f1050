/*
 * Draws a printable 12-lead ECG report page onto a Canvas: a text header with grey value boxes, a
 * red millimetre grid, twelve traces in two columns of six, a lead II rhythm strip across the
 * bottom quarter, calibration pulses, lead labels, and logo, QR and signature bitmaps. setData
 * must run first, because it reads the layout params as the page size in pixels, measures each
 * lead's range, spaces the rows, builds line-segment arrays and stores every position in fields
 * before calling invalidate. onDraw then reads those fields; until setData has run, only the grid
 * and the bitmaps from drawLogos appear. All draw steps share one Paint, so settings left by one
 * step carry into the next unless that step sets them again.
 */
package com.symetia.ecg.axd.lib.Report.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.symetia.ecg.axd.lib.Report.bean.PrintBeanInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Generate Photo View
 */
public class GeneratePhotoPreView extends View {

    /**
     * The single Paint used by every draw step; its colour, width and style persist between steps
     * within a frame.
     */
    private Paint paint;

    // small grid size
    private float smallGridSize = 11.811024f;
    /**
     * Y in pixels where the grid starts; the header text is laid out above it. smallGridSize
     * equals 3000/254, the same step drawGrid uses for each cell, and bottomMargin floors five
     * cells to 59 px.
     */
    private float gridTop = 396.0f;
    // bottom margin space
    private float bottomMargin = (int) Math.floor(smallGridSize * 5.0f);

    /**
     * Set by setData; onDraw skips traces, labels, pulses and header text while it is false.
     */
    private boolean hasData;

    /**
     * Each constructor only builds the shared Paint; no size is measured here, since setData and
     * the draw steps read the layout params instead.
     */
    public GeneratePhotoPreView(Context context) {
        super(context);
        paint = new Paint();
    }

    public GeneratePhotoPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public GeneratePhotoPreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
    }

    // scale
    private float[] gains = new float[2];
    /**
     * Vertical gain for the rhythm strip, used both for its samples and for its calibration pulse.
     */
    private float rhythmGain = 1.0f;
    private float[] gainLevels = {2.0f, 1.0f, 0.5f};

    /**
     * Turns raw sample units into millimetres (32 units per mm); multiplying by smallGridSize then
     * gives pixels, so 320 units become 10 mm, about 118.1 px.
     */
    private float pixelToMm = 0.03125f;

    private float charsPerLine = 42;

    /**
     * draw square
     *
     * @param x
     * @param baseY
     * @param scale
     * @param canvas
     * @param paint
     */
    private void drawQrsComplex(float x, float baseY, float scale, Canvas canvas, Paint paint) {
        // Traces a square pulse: flat from cell 3 to cell 4, up by 10 cells times scale, across
        // two cells, back down, then flat to cell 7, all relative to x and baseY.
        Path path = new Path();
        path.moveTo(smallGridSize * 3.0f + x, baseY);
        path.lineTo(smallGridSize * 4.0f + x, baseY);

        // Screen y grows downwards, so subtracting raises the pulse; at scale 1 it stands 118.1 px
        // tall.
        path.lineTo(smallGridSize * 4.0f + x, baseY - smallGridSize * 10.0f * scale);
        path.lineTo(smallGridSize * 6.0f + x, baseY - smallGridSize * 10.0f * scale);
        path.lineTo(smallGridSize * 6.0f + x, baseY);
        // Ending at 7 cells matches the start offset setData gives each trace, so the pulse sits
        // just before the waveform.
        path.lineTo(x + smallGridSize * 7.0f, baseY);

        canvas.drawPath(path, paint);
    }


    /**
     * draw logo and qr
     *
     * @param canvas
     */
    private void drawLogos(Canvas canvas) {
        // Both asset images are decoded again on every draw; a failed open is only printed, and
        // the remaining image still draws.
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.5f);
        BitmapFactory.Options logoOpts = new BitmapFactory.Options();
        // A sample size of 3 decodes the logo at a third of its width and height.
        logoOpts.inSampleSize = 3;
        try {
            //Logo
            InputStream inputStream = getResources().getAssets().open("logo.png");
            Bitmap dstLogo = BitmapFactory.decodeStream(inputStream, null, logoOpts);
            inputStream.close();
            canvas.drawBitmap(dstLogo, 0, 12.5f, paint);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //QR
        BitmapFactory.Options qrOpts = new BitmapFactory.Options();
        qrOpts.inSampleSize = 1;
        try {
            InputStream inputStream = getResources().getAssets().open("testQRCode.png");
            Bitmap logoBmp = BitmapFactory.decodeStream(inputStream, null, qrOpts);
            inputStream.close();
            // The QR image keeps its full size and is placed at 89.3% of the page width.
            canvas.drawBitmap(logoBmp, 0.893f * getLayoutParams().width, 34f, paint);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private PrintBeanInfo printInfo;

    /**
     * draw info text
     *
     * @param canvas
     * @param paint
     */
    private void drawInfoText(Canvas canvas, Paint paint) {
        // Header positions are written in a 792 by 95 unit space: x / calcX scales by width/792
        // and y / calcY by gridTop/95. With gridTop 396, 37 / calcY is about 154.2 px.
        float calcX = 792.0f / getLayoutParams().width;
        float calcY = 95.0f / gridTop;
        // The paint argument is this same field when onDraw calls in, so this reset clears the
        // FILL_AND_STROKE style and widths the earlier steps left.
        this.paint.reset();
        //1 line
        paint.setTextSize(30);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        // This row sits inside the bottom margin, 0.4 × 59 ≈ 23.6 px above the page's bottom edge.
        canvas.drawText("纸速" + ": 25mm/s", 0, getLayoutParams().height - bottomMargin * 0.4f, paint);
        canvas.drawText("灵敏度" + ": 10mm/mv", 0.1f * getLayoutParams().width, getLayoutParams().height - bottomMargin * 0.4f, paint);
        canvas.drawText("滤波" + ": " + printInfo.getFilterData(), 0.2f * getLayoutParams().width, getLayoutParams().height - bottomMargin * 0.4f, paint);
        canvas.drawText("采样频率" + ": " + 500 + "Hz", 0.5f * getLayoutParams().width, getLayoutParams().height - bottomMargin * 0.4f, paint);
        // The version text sits a little higher, half the margin (29.5 px) above the bottom edge.
        canvas.drawText(printInfo.getVersionData()+"", 0.8f * getLayoutParams().width, getLayoutParams().height - bottomMargin / 2.0f, paint);

        //2 line
        paint.setTextSize(37);
        paint.setColor(Color.BLACK);
        // 0.16842106 is 16/95, so this is header row 16 in the same 95-unit space that calcY uses.
        canvas.drawText(printInfo.getPrintTitle() + "", 0.4f * getLayoutParams().width, gridTop * 0.16842106f, paint);

        paint.setTextSize(26);
        canvas.drawText("检查时间" + " :  " + printInfo.getCheckTime(), 0.69f * getLayoutParams().width, gridTop * 0.24210526f, paint);

        // 第一条线
        paint.setStrokeWidth(1.2f);
        // The separator lies at 28/95 of gridTop (about 116.7 px) and runs to 85% of the width.
        canvas.drawLine(0, gridTop * 0.29473683f, 0.85f * getLayoutParams().width, gridTop * 0.29473683f, paint);

        //3 line
        paint.setTextSize(30);
        // 0.38947368 is 37/95, the same baseline as 37 / calcY below; the width fractions on this
        // row are likewise n/792 values such as 23/792.
        canvas.drawText("姓名", 0, gridTop * 0.38947368f, paint);

        // Each grey box is filled before its value so that the value's text draws over it; the AA
        // alpha keeps the box translucent.
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(getLayoutParams().width * 0.025252525f, gridTop * 0.31578946f, getLayoutParams().width * 0.08838384f, gridTop * 0.42105263f, paint);

        paint.setColor(Color.BLACK);
        canvas.drawText(printInfo.getName() + "", getLayoutParams().width * 0.029040404f, gridTop * 0.38947368f, paint);

        canvas.drawText("性别", getLayoutParams().width * 0.09469697f, gridTop * 0.38947368f, paint);


        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(getLayoutParams().width * 0.11742424f, gridTop * 0.31578946f, getLayoutParams().width * 0.14520203f, gridTop * 0.42105263f, paint);

        paint.setColor(Color.BLACK);
        // Only the string "1" picks the first label; any other value shows the second.
        String resultSex = printInfo.getSex().equalsIgnoreCase("1") ? "男" : "女";
        canvas.drawText(resultSex, getLayoutParams().width * 0.121212125f, gridTop * 0.38947368f, paint);

        paint.setColor(Color.BLACK);
        canvas.drawText("年龄", getLayoutParams().width * 0.15151516f, gridTop * 0.38947368f, paint);


        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(138.0f / calcX, 30.0f / calcY, 160.0f / calcX, 40.0f / calcY, paint);

        paint.setColor(Color.BLACK);
        canvas.drawText(printInfo.getAge() + "", 141.0f / calcX, 37.0f / calcY, paint);

        paint.setColor(Color.BLACK);
        canvas.drawText("平均心率", 190.0f / calcX, 37.0f / calcY, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(228.0f / calcX, 30.0f / calcY, 290.0f / calcX, 40.0f / calcY, paint);

        paint.setColor(Color.BLACK);
        // Empty or null values leave the grey box blank rather than drawing "null".
        if (printInfo.getAverageHeartRate() != null && printInfo.getAverageHeartRate().length() != 0) {
            canvas.drawText(printInfo.getAverageHeartRate() + "bpm", 231.0f / calcX, 37.0f / calcY, paint);
        }

        paint.setColor(Color.BLACK);
        canvas.drawText("报告", getLayoutParams().width * 0.38f, 37.0f / calcY, paint);

        paint.setColor(Color.parseColor("#AAEAEAEA"));
        // The report box spans header rows 30 to 64, which holds text baselines at 37, 49 and 61.
        canvas.drawRect(getLayoutParams().width * 0.41f, 30.0f / calcY, getLayoutParams().width * 0.85f, 64.0f / calcY, paint);

        //draw result
        paint.setColor(Color.BLACK);
        // Same object as paint here, so this size applies to the wrapped result lines.
        this.paint.setTextSize(32);
        String checkResult = printInfo.getCheckResult();

        if (checkResult != null && checkResult.length() != 0) {
            // Cuts the text into 42-character slices: 50 characters give 2 lines (0–42, 42–50);
            // exactly 84 give 3, the last being an empty substring.
            int lines = checkResult.length() / 42 + 1;
            for (int i = 0; i < lines; i++) {
                int beginIndex = i * 42;
                int endIndex = (i + 1) * 42;
                // Clamps the last slice so substring never runs past the end.
                if (endIndex >= checkResult.length()) {
                    endIndex = checkResult.length();
                }
                String line = checkResult.substring(beginIndex, endIndex);
                // Each line is 12 header units lower, about 50 px when gridTop is 396.
                canvas.drawText(line, getLayoutParams().width * 0.415f, (37.0f + i * 12) / calcY, paint);
            }
        }
        //end draw check result

        //4 line
        paint.setColor(Color.BLACK);
        paint.setTextSize(30);
        canvas.drawText("注册ID", 0, 49.0f / calcY, paint);

        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(33.0f / calcX, 42.0f / calcY, 160.0f / calcX, 52.0f / calcY, paint);

        paint.setColor(Color.BLACK);
        if (printInfo.getPhoneNumber() != null && printInfo.getPhoneNumber().length() != 0) {
            canvas.drawText(printInfo.getPhoneNumber() + "", 36.0f / calcX, 49.0f / calcY, paint);
        }

        paint.setColor(Color.BLACK);
        canvas.drawText("QRS宽度", 190.0f / calcX, 49.0f / calcY, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(228.0f / calcX, 42.0f / calcY, 290.0f / calcX, 52.0f / calcY, paint);

        paint.setColor(Color.BLACK);
        if (printInfo.getQRSWaveWidth() != null && printInfo.getQRSWaveWidth().length() != 0) {
            canvas.drawText(printInfo.getQRSWaveWidth() + "", 231.0f / calcX, 49.0f / calcY, paint);
        }

        //5 line
        paint.setColor(Color.BLACK);
        canvas.drawText("检查单号", 0, 61.0f / calcY, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(33.0f / calcX, 54.0f / calcY, 160.0f / calcX, 64.0f / calcY, paint);

        paint.setColor(Color.BLACK);
        if (printInfo.getCheckListNumber() != null && printInfo.getCheckListNumber().length() != 0) {
            canvas.drawText(printInfo.getCheckListNumber() + "", 36.0f / calcX, 61.0f / calcY, paint);
        }

        paint.setColor(Color.BLACK);
        canvas.drawText("P-R-T电轴", 189.0f / calcX, 61.0f / calcY, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(228.0f / calcX, 54.0f / calcY, 290.0f / calcX, 64.0f / calcY, paint);
        paint.setColor(Color.BLACK);
        if (printInfo.getP_R_T_Electric_Axis() != null && printInfo.getP_R_T_Electric_Axis().length() != 0) {
            canvas.drawText(printInfo.getP_R_T_Electric_Axis() + " ", 231.0f / calcX, 61.0f / calcY, paint);
        }

        //6 line
        paint.setColor(Color.BLACK);
        canvas.drawText("检查前状况", 0, 73.0f / calcY, paint);

        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(36.0f / calcX, 66.0f / calcY, 160.0f / calcX, 76.0f / calcY, paint);
        // Two stacked boxes give the pre-test status room for two 12-unit rows.
        canvas.drawRect(36.0f / calcX, 78.0f / calcY, 160.0f / calcX, 88.0f / calcY, paint);

        paint.setColor(Color.BLACK);
        String statusBeforeTest = printInfo.getStatusBeforeTest();
        if (statusBeforeTest != null && statusBeforeTest.length() != 0) {
            // Same slicing as the result text, but at 16 characters per line.
            int lines = statusBeforeTest.length() / 16 + 1;
            for (int i = 0; i < lines; i++) {
                int beginIndex = i * 16;
                int endIndex = (i + 1) * 16;
                if (endIndex >= statusBeforeTest.length()) {
                    endIndex = statusBeforeTest.length();
                }
                String line = statusBeforeTest.substring(beginIndex, endIndex);
                canvas.drawText(line, 38.0f / calcX, (73.0f + i * 12) / calcY, paint);
            }
        }
        //end check before status
        paint.setColor(Color.BLACK);
        canvas.drawText("PR间期", 190.0f / calcX, 73.0f / calcY, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(228.0f / calcX, 66.0f / calcY, 290.0f / calcX, 76.0f / calcY, paint);

        paint.setColor(Color.BLACK);
        if (printInfo.getPRInterval() != null && printInfo.getPRInterval().length() != 0) {
            canvas.drawText(printInfo.getPRInterval() + " ", 231.0f / calcX, 73.0f / calcY, paint);
        }

        //7 line
        paint.setColor(Color.BLACK);
        canvas.drawText("QT/QTc", 190.0f / calcX, 85.0f / calcY, paint);
        paint.setColor(Color.parseColor("#AAEAEAEA"));
        canvas.drawRect(228.0f / calcX, 78.0f / calcY, 290.0f / calcX, 88.0f / calcY, paint);
        paint.setColor(Color.BLACK);
        if (printInfo.getQT_QTc() != null && printInfo.getQT_QTc().length() != 0) {
            canvas.drawText(printInfo.getQT_QTc() + " ", 231.0f / calcX, 85.0f / calcY, paint);
        }

        paint.setColor(Color.BLACK);
        // Caption under the QR image, in two rows near the right edge.
        canvas.drawText("微信扫一扫", getLayoutParams().width * 0.91f, 75.0f / calcY, paint);
        canvas.drawText("查看您的心电图", getLayoutParams().width * 0.9f, 85.0f / calcY, paint);

        paint.setTextSize(26);
        canvas.drawText("(以上内容仅适用于本次心电图，请结合临床)", getLayoutParams().width * 0.41f, 73.0f / calcY, paint);

        paint.setTextSize(30);
        canvas.drawText("报告医师: ", getLayoutParams().width * 0.57f, 85.0f / calcY, paint);


        BitmapFactory.Options signOpts = new BitmapFactory.Options();
        // The signature image decodes at half its width and height.
        signOpts.inSampleSize = 2;
        try {
            // A missing file is skipped; a null path throws from the File constructor, which the
            // catch absorbs so the last label still draws.
            File picFile = new File(printInfo.getSignNamePicture());
            if (picFile.exists()) {
                Bitmap logoBmp = BitmapFactory.decodeFile(picFile.getAbsolutePath(), signOpts);
                canvas.drawBitmap(logoBmp, getLayoutParams().width * 0.61f, 64.0f / calcY, this.paint);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        canvas.drawText("确认医师:", getLayoutParams().width * 0.71f, 85.0f / calcY, paint);


    }

    /**
     * Clears to white, then draws minor lines first and major lines over them, covering only the
     * band between gridTop and the bottom margin.
     */
    private void drawGrid(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        paint.reset();
        paint.setStrokeWidth(0.4f);
        paint.setAntiAlias(true);

        //draw rose red grid
        for (int i = 0; i < (getLayoutParams().height - gridTop - bottomMargin) / smallGridSize; ++i) {
            // Every fifth line is left for the thicker crimson pass.
            if (0 == i % 5) continue;
            paint.setColor(Color.parseColor("#88FF4500"));
            // Row i lies i × 11.811 px below gridTop; with a 2480 px tall page, (2480 − 396 − 59)
            // / 11.811 ≈ 171.4, so rows 0 to 171 are drawn.
            canvas.drawLine(0, i * 3000 / 254.0f + gridTop, getLayoutParams().width, i * 3000 / 254.0f + gridTop, paint);
        }
        // The column count is width / 11.811, and each column stops at the top of the bottom
        // margin.
        for (int i = 0; i < getLayoutParams().width / smallGridSize; ++i) {
            if (0 == i % 5) continue;
            paint.setColor(Color.parseColor("#88FF4500"));
            canvas.drawLine(i * 3000 / 254.0f, gridTop, i * 3000 / 254.0f, getLayoutParams().height - bottomMargin, paint);
        }

        //draw crimson grid
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1.0f);
        for (int i = 0; i < (getLayoutParams().height - gridTop - bottomMargin) / smallGridSize; ++i) {
            // Only multiples of five are drawn here, at width 1.0, marking every five small cells.
            if (0 != i % 5) continue;
            paint.setColor(Color.parseColor("#bbDC143C"));
            canvas.drawLine(0, i * 3000 / 254.0f + gridTop, getLayoutParams().width, i * 3000 / 254.0f + gridTop, paint);
        }
        for (int i = 0; i < getLayoutParams().width / smallGridSize; ++i) {
            if (0 != i % 5) continue;
            paint.setColor(Color.parseColor("#bbDC143C"));
            canvas.drawLine(i * 3000 / 254.0f, gridTop, i * 3000 / 254.0f, getLayoutParams().height - bottomMargin, paint);
        }
    }

    /**
     * draw mv calibration flag
     *
     * @param canvas
     * @param paint
     */
    private void drawCalibrationPulses(Canvas canvas, Paint paint) {
        // Puts one pulse before the aVR row at gains[0] and one before the rhythm strip at
        // rhythmGain; both start at x 0.
        paint.setColor(Color.BLACK);
        // STROKE is needed because drawLeadLabels has just left FILL_AND_STROKE, which would fill
        // the closed pulse shape.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.8f);

        drawQrsComplex(0, topRowY, gains[0], canvas, paint);
        drawQrsComplex(0, rhythmY, rhythmGain, canvas, paint);
    }

    private void drawLeadLabels(Canvas canvas, Paint paint) {
        // Each label sits 17 px right of its trace's start, because the cast truncates 1.5 cells
        // (17.72 px).
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(32f);//playLead : 1, 2, 3, aVR, aVL, aVF, V1-V6
        float labelOffsetIX = (smallGridSize * 1.5f);
        int labelOffsetIX_Rint = (int) labelOffsetIX;
        // lead 1
        float leadMax = leadIY - leadRanges[0][1] / 320 * 10.0f * smallGridSize * gains[0] - 30;

        // min / 320 × 10 equals min × pixelToMm, so the subtraction lands on the y of the lead's
        // lowest sample; the baseline sits 30 px above that point.
        canvas.drawText("I", leadIX + labelOffsetIX_Rint, leadMax, paint);

        float labelOffsetIIX = (smallGridSize * 1.5f);
        int labelOffsetIIX_Rint = (int) labelOffsetIIX;
        float leadIIMax = leadIIY - leadRanges[1][1] / 320 * 10.0f * smallGridSize * gains[0] - 30;
        canvas.drawText("Ⅱ", leadIIX + labelOffsetIIX_Rint, leadIIMax, paint);

        float labelOffsetIIIX = (smallGridSize * 1.5f);
        int labelOffsetIIIX_Rint = (int) labelOffsetIIIX;
        float leadIIIMax = leadIIIY - leadRanges[2][1] / 320 * 10.0f * smallGridSize * gains[0] - 30;
        canvas.drawText("Ⅲ", leadIIIX + labelOffsetIIIX_Rint, leadIIIMax, paint);

        float labelOffsetAVRX = (smallGridSize * 1.5f);
        int labelOffsetAVRX_Rint = (int) labelOffsetAVRX;
        // aVR's baseline is kept in topRowY, which the calibration pulse also uses.
        float leadAVRMax = topRowY - leadRanges[3][1] / 320 * 10.0f * smallGridSize * gains[0] - 30;
        canvas.drawText("aVR", leadAVRX + labelOffsetAVRX_Rint, leadAVRMax, paint);

        float labelOffsetAVLX = (smallGridSize * 1.5f);
        int labelOffsetAVLX_Rint = (int) labelOffsetAVLX;
        float leadAVLMax = leadAVLY - leadRanges[4][1] / 320 * 10.0f * smallGridSize * gains[0] - 30;
        canvas.drawText("aVL", leadAVLX + labelOffsetAVLX_Rint, leadAVLMax, paint);

        float labelOffsetAVFX = (smallGridSize * 1.5f);
        int labelOffsetAVFX_Rint = (int) labelOffsetAVFX;
        float leadAVFMax = leadAVFY - leadRanges[5][1] / 320 * 10.0f * smallGridSize * gains[0] - 30;
        canvas.drawText("aVF", leadAVFX + labelOffsetAVFX_Rint, leadAVFMax, paint);

        float labelOffsetV1X = (smallGridSize * 1.5f);
        int labelOffsetV1X_Rint = (int) labelOffsetV1X;
        // The right-column leads scale with gains[1]; the left column uses gains[0].
        float leadV1Max = leadV1Y - leadRanges[6][1] / 320 * 10.0f * smallGridSize * gains[1] - 30;
        canvas.drawText("V1", leadV1X + labelOffsetV1X_Rint, leadV1Max, paint);

        float labelOffsetV2X = (smallGridSize * 1.5f);
        int labelOffsetV2X_Rint = (int) labelOffsetV2X;
        float leadV2Max = leadV2Y - leadRanges[7][1] / 320 * 10.0f * smallGridSize * gains[1] - 30;
        canvas.drawText("V2", leadV2X + labelOffsetV2X_Rint, leadV2Max, paint);

        float labelOffsetV3X = (smallGridSize * 1.5f);
        int labelOffsetV3X_Rint = (int) labelOffsetV3X;
        float leadV3Max = leadV3Y - leadRanges[8][1] / 320 * 10.0f * smallGridSize * gains[1] - 30;
        canvas.drawText("V3", leadV3X + labelOffsetV3X_Rint, leadV3Max, paint);

        float labelOffsetV4X = (smallGridSize * 1.5f);
        int labelOffsetV4X_Rint = (int) labelOffsetV4X;
        float leadV4Max = leadV4Y - leadRanges[9][1] / 320 * 10.0f * smallGridSize * gains[1] - 30;
        canvas.drawText("V4", leadV4X + labelOffsetV4X_Rint, leadV4Max, paint);

        float labelOffsetV5X = (smallGridSize * 1.5f);
        int labelOffsetV5X_Rint = (int) labelOffsetV5X;
        float leadV5Max = leadV5Y - leadRanges[10][1] / 320 * 10.0f * smallGridSize * gains[1] - 30;
        canvas.drawText("V5", leadV5X + labelOffsetV5X_Rint, leadV5Max, paint);

        float labelOffsetV6X = (smallGridSize * 1.5f);
        int labelOffsetV6X_Rint = (int) labelOffsetV6X;
        float leadV6Max = leadV6Y - leadRanges[11][1] / 320 * 10.0f * smallGridSize * gains[1] - 30;
        canvas.drawText("V6", leadV6X + labelOffsetV6X_Rint, leadV6Max, paint);
        //rhythm
        float labelOffsetRhythmX = (smallGridSize * 1.5f);
        int labelOffsetRhythmX_Rint = (int) labelOffsetRhythmX;
        // The rhythm strip reuses lead II's range and the rhythm gain.
        float rhythmMax = rhythmLabelY - leadRanges[1][1] / 320 * 10.0f * smallGridSize * rhythmGain - 30;
        canvas.drawText("II", rhythmX + labelOffsetRhythmX_Rint, rhythmMax, paint);

    }

    /**
     * Each points array holds 4 floats per segment (x0, y0, x1, y1), so consecutive segments
     * repeat their shared endpoint.
     */
    private float[] leadIPoints;
    /**
     * Each length field stores the array length plus 2, which drawWaveforms removes again.
     */
    private int leadILength;
    private float[] leadIIPoints;
    private int leadIILength;
    private float[] leadIIIPoints;
    private int leadIIILength;
    private float[] leadAVRPoints;
    private int leadAVRLength;
    private float[] leadAVLPoints;
    private int leadAVLLength;
    private float[] leadAVFPoints;
    private int leadAVFLength;
    private float[] leadV1Points;
    private int leadV1Length;
    private float[] leadV2Points;
    private int leadV2Length;
    private float[] leadV3Points;
    private int leadV3Length;
    private float[] leadV4Points;
    private int leadV4Length;
    private float[] leadV5Points;
    private int leadV5Length;
    private float[] leadV6Points;
    private int leadV6Length;
    private float[] rhythmPoints;
    private int rhythmLength;
    /**
     * Baseline of the rhythm strip, where a sample of 0 is drawn.
     */
    private float rhythmY;

    /**
     * Fixes each lead's vertical slot, then splits the space left in each column's height into
     * gaps.
     */
    private void getTopScaleAndBottomScale() {
        for (int i = 0; i < leadRanges.length; ++i) {
            // Peak-to-peak span in millimetres, from max minus min.
            float peek = (leadRanges[i][0] - leadRanges[i][1]) * pixelToMm;
            if (peek > 20) {
                // A span over 20 mm is cut to 20 mm (640 units) by lowering the stored max; a
                // range of −100 to 900 (31.25 mm) becomes −100 to 540. Traces still draw at full
                // size, so only their slot shrinks.
                leadRanges[i][0] = leadRanges[i][1] + 640.0f;
            } else if (peek < 5) {
                // A span under 5 mm is widened to 5 mm (160 units), which gives flat leads a
                // minimum slot.
                leadRanges[i][0] = leadRanges[i][1] + 160.0f;
            }
        }
        float sumTop = 0.0f;
        float sumBottom = 0.0f;
        for (int i = 0; i < leadRanges.length; ++i) {
            // Indexes 0 to 5 form the left column and 6 to 11 the right one.
            if (i < 6)
                sumTop += (leadRanges[i][0] - leadRanges[i][1]) * pixelToMm;
            else
                sumBottom += (leadRanges[i][0] - leadRanges[i][1]) * pixelToMm;
        }


        // Both column gains are fixed at 1, so spans convert at 10 mm per 320 units.
        gains[0] = 1.0f;
        gains[1] = 1.0f;
        // Six stacked traces leave seven gaps, so the spare height is split by 7. With
        // usableHeight 1518.75 and a sum of 60 mm (708.7 px), each gap is about 115.7 px.
        extraSpaceTop = (usableHeight - gains[0] * sumTop * smallGridSize) / 7.0f;
        extraSpaceBottom = (usableHeight - gains[1] * sumBottom * smallGridSize) / 7.0f;
        extraSpaceMiddle = (usableWidth - rhythmGain * (leadRanges[1][0] - leadRanges[1][1]) * pixelToMm * smallGridSize) / 2.0f;
        Log.i("blb", "-------finalScale:" + gains[0] + ", " + gains[1] + ", extra space top six:" + extraSpaceTop + ", extraspace bottom six:" + extraSpaceBottom);
    }

    /**
     * Hands the report its header and its 12 leads (I, II, III, aVR, aVL, aVF, V1..V6 at 500 Hz,
     * 32 units a mm at 10 mm/mV, as the saved files hold them); the layout params must hold the size
     * in pixels. I..aVF stand in the left column and V1..V6 in the right one, each trace after the
     * 1 mV pulse, and lead II runs along the bottom quarter as the rhythm strip.
     */
    public void setData(PrintBeanInfo info, short[][] leads) {
        // Kept so that drawInfoText can read the header values on every draw.
        printInfo = info;
        // Traces start 7 cells (82.7 px) in, just past the calibration pulse.
        float start = smallGridSize * 7;
        usableWidth = getLayoutParams().width - start;
        // With a 2480 px page, the grid band is 2480 − 396 − 59 = 2025 px; the upper 1518.75 px
        // hold the twelve leads and the rest holds the rhythm strip.
        float gridHeight = getLayoutParams().height - gridTop - bottomMargin;
        usableHeight = gridHeight * 0.75f;
        // the rhythm strip fills the width; a lead draws the first half of its points, filling its column
        int n = Math.min(leads[0].length, (int) (usableWidth / (smallGridSize * 25 / 500)));
        // Row i holds {max, min} over the first n samples of lead i.
        leadRanges = new float[12][2];
        for (int i = 0; i < 12; i++) {
            leadRanges[i][0] = leadRanges[i][1] = leads[i][0];
            for (int j = 1; j < n; j++) {
                leadRanges[i][0] = Math.max(leadRanges[i][0], leads[i][j]);
                leadRanges[i][1] = Math.min(leadRanges[i][1], leads[i][j]);
            }
        }
        // Must run after the ranges are known and before the rows are placed, since it clamps the
        // stored max and sets the gaps.
        getTopScaleAndBottomScale();
        float[] xs = new float[12];
        float[] ys = new float[12];
        for (int i = 0; i < 12; i++) {
            // Pixels per raw unit for this column; i / 6 is integer division, giving 0 or 1.
            float unit = pixelToMm * smallGridSize * gains[i / 6];
            // A column's first trace starts at gridTop; each later one starts at the previous
            // trace's lowest point, ys minus min × unit.
            float top = i % 6 == 0 ? gridTop : ys[i - 1] - leadRanges[i - 1][1] * unit;
            // The baseline goes a gap plus max × unit below top, so the trace's highest point sits
            // one gap below top. For a max of 320, a gap of 115.7 and a top of 396, that gives
            // about 629.8.
            ys[i] = top + (i < 6 ? extraSpaceTop : extraSpaceBottom) + leadRanges[i][0] * unit;
            // Column 1 starts half the usable width to the right of column 0.
            xs[i] = start + i / 6 * usableWidth / 2;
        }
        float rhythmUnit = pixelToMm * smallGridSize * rhythmGain;
        rhythmX = start;
        // Centres lead II's span in the bottom quarter: the spare height is halved above it, then
        // max × unit is added to reach the baseline.
        rhythmY = rhythmLabelY = gridTop + usableHeight + (gridHeight - usableHeight
                - (leadRanges[1][0] - leadRanges[1][1]) * rhythmUnit) / 2 + leadRanges[1][0] * rhythmUnit;
        leadIX = xs[0];
        leadIY = ys[0];
        leadIIX = xs[1];
        leadIIY = ys[1];
        leadIIIX = xs[2];
        leadIIIY = ys[2];
        leadAVRX = xs[3];
        // The aVR baseline goes into topRowY, shared by its label and the calibration pulse.
        topRowY = ys[3];
        leadAVLX = xs[4];
        leadAVLY = ys[4];
        leadAVFX = xs[5];
        leadAVFY = ys[5];
        leadV1X = xs[6];
        leadV1Y = ys[6];
        leadV2X = xs[7];
        leadV2Y = ys[7];
        leadV3X = xs[8];
        leadV3Y = ys[8];
        leadV4X = xs[9];
        leadV4Y = ys[9];
        leadV5X = xs[10];
        leadV5Y = ys[10];
        leadV6X = xs[11];
        leadV6Y = ys[11];
        float[][] points = new float[13][];
        for (int i = 0; i < 13; i++) {
            // Array 12 is the rhythm strip, built from lead II's samples.
            int lead = i < 12 ? i : 1;
            float unit = pixelToMm * smallGridSize * (i < 12 ? gains[i / 6] : rhythmGain);
            // n − 1 segments at 4 floats each; n = 1 gives an empty array, which drawWaveforms
            // skips.
            points[i] = new float[(n - 1) * 4];
            for (int j = 0; j < n - 1; j++) {
                for (int k = 0; k < 2; k++) {
                    // k picks a segment's start (sample j) or end (sample j+1).
                    points[i][j * 4 + k * 2] = (i < 12 ? xs[i] : rhythmX) + (j + k) * smallGridSize * 25 / 500;
                    // Positive samples rise above the baseline because screen y grows downwards.
                    points[i][j * 4 + k * 2 + 1] = (i < 12 ? ys[i] : rhythmY) - leads[lead][j + k] * unit;
                }
            }
        }
        // each length is its point count + 2, as drawWaveforms takes it
        leadIPoints = points[0];
        leadILength = points[0].length + 2;
        leadIIPoints = points[1];
        leadIILength = points[1].length + 2;
        leadIIIPoints = points[2];
        leadIIILength = points[2].length + 2;
        leadAVRPoints = points[3];
        leadAVRLength = points[3].length + 2;
        leadAVLPoints = points[4];
        leadAVLLength = points[4].length + 2;
        leadAVFPoints = points[5];
        leadAVFLength = points[5].length + 2;
        leadV1Points = points[6];
        leadV1Length = points[6].length + 2;
        leadV2Points = points[7];
        leadV2Length = points[7].length + 2;
        leadV3Points = points[8];
        leadV3Length = points[8].length + 2;
        leadV4Points = points[9];
        leadV4Length = points[9].length + 2;
        leadV5Points = points[10];
        leadV5Length = points[10].length + 2;
        leadV6Points = points[11];
        leadV6Length = points[11].length + 2;
        rhythmPoints = points[12];
        rhythmLength = points[12].length + 2;
        // invalidate schedules onDraw, which now draws the data layers.
        hasData = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The grid comes first because it fills the canvas with white.
        drawGrid(canvas);
        if (hasData) {
            drawWaveforms(canvas, paint);
            drawLeadLabels(canvas, paint);
            drawCalibrationPulses(canvas, paint);
            // Header text draws after the traces, and the logos draw last on top of everything,
            // with or without data.
            drawInfoText(canvas, paint);
        }

        drawLogos(canvas);
    }

    //top real data
    private float extraSpaceTop;
    /**
     * Spare pixels per gap in the right column, from getTopScaleAndBottomScale.
     */
    private float extraSpaceBottom;
    private float extraSpaceMiddle;
    /**
     * Start x and baseline y of each trace, written by setData and read by the label, pulse and
     * waveform steps.
     */
    float leadIX;
    float leadIY;
    float leadIIX;
    float leadIIY;
    float leadIIIX;
    float leadIIIY;
    float leadAVRX;
    float topRowY;
    float leadAVLX;
    float leadAVLY;
    float leadAVFX;
    float leadAVFY;
    float leadV1X;
    float leadV1Y;
    float leadV2X;
    float leadV2Y;
    float leadV3X;
    float leadV3Y;
    float leadV4X;
    float leadV4Y;
    float leadV5X;
    float leadV5Y;
    float leadV6X;
    float leadV6Y;
    float rhythmX;
    /**
     * Always equal to rhythmY; the rhythm label is placed from it.
     */
    float rhythmLabelY;
    /**
     * Page width minus the 7-cell start, split into two columns for the leads and used whole by
     * the rhythm strip.
     */
    private float usableWidth;
    private float usableHeight;
    /**
     * Per-lead {max, min} in raw units; the max may be clamped, which moves row spacing and
     * labels.
     */
    private float[][] leadRanges;

    /**
     * Draws only the stored arrays, so it depends on setData having filled every points field.
     */
    private void drawWaveforms(Canvas g, Paint paint) {
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1.5f);
        long currentTimeMillis = System.currentTimeMillis();
        // An array is drawn only when it has at least 8 floats (2 segments), which needs n ≥ 3.
        if (leadIPoints.length >= 6)
            g.drawLines(leadIPoints, 0, (leadILength - 2) / 2, paint);

        if (leadIIPoints.length >= 6)
            g.drawLines(leadIIPoints, 0, (leadIILength - 2) / 2, paint);
        if (leadIIIPoints.length >= 6)
            g.drawLines(leadIIIPoints, 0, (leadIIILength - 2) / 2, paint);
        if (leadAVRPoints.length >= 6)
            g.drawLines(leadAVRPoints, 0, (leadAVRLength - 2) / 2, paint);
        if (leadAVLPoints.length >= 6)
            g.drawLines(leadAVLPoints, 0, (leadAVLLength - 2) / 2, paint);
        if (leadAVFPoints.length >= 6)
            g.drawLines(leadAVFPoints, 0, (leadAVFLength - 2) / 2, paint);

        if (leadV1Points.length >= 6)
            g.drawLines(leadV1Points, 0, (leadV1Length - 2) / 2, paint);
        if (leadV2Points.length >= 6)
            g.drawLines(leadV2Points, 0, (leadV2Length - 2) / 2, paint);
        if (leadV3Points.length >= 6)
            g.drawLines(leadV3Points, 0, (leadV3Length - 2) / 2, paint);
        if (leadV4Points.length >= 6)
            g.drawLines(leadV4Points, 0, (leadV4Length - 2) / 2, paint);
        if (leadV5Points.length >= 6)
            g.drawLines(leadV5Points, 0, (leadV5Length - 2) / 2, paint);
        if (leadV6Points.length >= 6)
            g.drawLines(leadV6Points, 0, (leadV6Length - 2) / 2, paint);

        // The rhythm strip passes its full float count, so it spans the whole usable width, while
        // each lead passes half of its floats.
        if (rhythmPoints.length >= 6)
            g.drawLines(rhythmPoints, 0, rhythmLength - 2, paint);
    }

}
