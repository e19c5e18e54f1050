/*
 * Draws a static ECG strip: a dark grid with per-second labels, six lead traces stacked top to
 * bottom, and half-transparent red bands over highlighted positions. setData does all the work in
 * a fixed order. makeRange clamps each lead's amplitude span and picks the vertical scale and row
 * gap. makeTraceOffset turns those into one baseline per lead, makeLinesPoints converts the
 * incoming points into segment arrays against those baselines, and makeLeadClickView sizes the
 * sibling overlay views that open EnlargeActivity for one lead. onDraw only paints the arrays and
 * state computed there, so setData has to run after the view is measured and has layout params.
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

import heartrate.tools.WavePoint;

import java.util.ArrayList;
import java.util.List;

public class Cardiograph261ViewStatic extends View {

    protected Context context;
    protected Paint paint = new Paint();
    protected int signalColor = Color.parseColor("#76f112");
    protected int gridColorLarge = Color.parseColor("#1b4200");
    protected int gridColorSmall = Color.parseColor("#092100");
    protected int backgroundColor = Color.BLACK;
    private int gridLineColor = Color.parseColor("#D3D3D3");
    /**
     * Pixel size of one small grid square; setData replaces it, and every vertical and horizontal
     * conversion multiplies by it.
     */
    protected float smallGridWidth = 10;
    /**
     * Evaluated only at construction, so drawGrids recomputes it after setData changes
     * smallGridWidth.
     */
    protected float largeGridWidth = smallGridWidth*5;

    private int smallGridCountX;
    private int largeGridCountX;
    private int largeGridCountY;

    private int leadCount = 12;
    private int widthFactor=8;
    /**
     * Candidate vertical scales tried largest first by makeRange; index zero is never tried
     * automatically.
     */
    private float [] scaleChoices = new float []{2f,1f,0.5f,0.2f};
    /**
     * Converts raw signal values to small squares: 32 signal units span one square, so a value of
     * 160 is five squares.
     */
    private float mmPerUnit = 1.0f/32;
    private int maxPoints = 25000;
    private int pointStep = 8;
    /**
     * Divisor in the horizontal conversion: with width2 25 and a 10-pixel grid, one x unit is
     * 25*10/500 = 0.5 pixels.
     */
    private float baseWidth = 500.0f;
    /**
     * drawSelection advances each highlight index by pointsPerGroup*2 = 16 x units.
     */
    private int pointsPerGroup = 8;

    private List<EffectivePackageData> packageList;
    /**
     * Per-lead raw values read by makeAllLines; the three-argument constructor gives each row a
     * single value.
     */
    private float [][] lineData;
    /**
     * Small squares per second of trace; setData overwrites it with width2, and drawGrids spaces
     * the second ticks by it.
     */
    private float secondsWidth = 25.0f;
    private List<Integer> highlightIndices = new ArrayList<>();
    /**
     * Small squares of height reserved at the top, taken out of the available height before the
     * scale is chosen and the row gap computed.
     */
    private float topMarginUnits = 3;

    private View parentView;
    private float sourceWidth;
    private float contentWidth;
    private float contentHeight;
    /**
     * Vertical multiplier chosen or accepted by makeRange, applied to every y conversion.
     */
    private float scale;
    private int lineIndex;
    /**
     * Blank gap in pixels between traces. makeRange splits the spare height into seven such gaps:
     * one above the first trace, five between traces and one below the last.
     */
    private float rowHeight;
    private int[] clickViewIds;
    private int selectedIndex = 0;
    /**
     * Per lead: [0] upper value, [1] lower value, [2] used to size that lead's segment array;
     * makeRange copies and clamps it.
     */
    float [][] signalRanges = new float[leadCount][3];

    /**
     * Segment arrays for the six drawn leads, in the layout built by makeLinesPoints; the matching
     * pointCount fields count the floats filled.
     */
    private float[] leadIPoints = new float[1];
    private float[] leadIIPoints = new float[1];
    private float[] leadIIIPoints = new float[1];
    private float[] aVRPoints = new float[1];
    private float[] aVLPoints = new float[1];
    private float[] aVFPoints = new float[1];
    private int pointCountI;
    private int pointCountII;
    private int pointCountIII;
    private int pointCountAVR;
    private int pointCountAVL;
    private int pointCountAVF;

    /**
     * Pixels per x unit, used by drawSelection and setViewWidth; setData sets it to
     * width2*smallGridWidth/baseWidth.
     */
    float pixelsPerUnit = 1.0f;

    public Cardiograph261ViewStatic(Context context) {
        super(context);
        this.context = context;
    }

    public Cardiograph261ViewStatic(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        this.context = context;
    }

    /**
     * Only this constructor, also reached through the two-argument one, creates packageList and
     * lineData and derives pixelsPerUnit from the grid size.
     */
    public Cardiograph261ViewStatic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        this.context = context;
        packageList = new ArrayList<>();
        lineData = new float[leadCount][1];
        // With the default 10-pixel grid this is 10*25/500 = 0.5 pixels per unit.
        pixelsPerUnit = smallGridWidth*25/baseWidth;
        leadIPoints = new float[1];
        leadIIPoints = new float[1];
        leadIIIPoints = new float[1];
        aVRPoints = new float[1];
        aVLPoints = new float[1];
        aVFPoints = new float[1];

    }

    public Cardiograph261ViewStatic(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Takes the packaged points, highlighted positions, the parent holding the lead overlays, a
     * sample width, per-lead ranges, overlay ids, a line index, squares per second, a fixed scale
     * (0 to let makeRange choose) and the grid size. The steps must keep their order: the range
     * pass sets scale and rowHeight, the baselines need both, and the point arrays and overlay
     * sizes need the baselines.
     */
    public void setData(List<EffectivePointData> list, List<Integer> selectPos, View parentView, float width, float [][]ranges, int[] clickViewIds, int lineIndex, float width2, float scaleTemp, float smallGridWidth1)
    {
        smallGridWidth = smallGridWidth1;
        this.parentView = parentView;
        sourceWidth = width;
        // Needs layout params already assigned, so the view has to sit in a parent before this
        // runs.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Width example: width 2000, width2 25 and grid 10 give 10*2000*25/500 = 1000 pixels, the
        // same as width times the pixelsPerUnit set below.
        contentWidth = (float) Math.ceil(smallGridWidth*(width*width2)/baseWidth);
        layoutParams.width = (int) Math.ceil((width*width2)*smallGridWidth/baseWidth);

        setLayoutParams(layoutParams);
        Log.i("lyj","------width param:"+width+", source size:"+list.size());

        secondsWidth = width2;
        makeRange(ranges,scaleTemp);
        makeTraceOffset();
        makeLinesPoints(list);
        this.lineIndex = lineIndex;
        this.clickViewIds = clickViewIds;
        // Runs before the highlight list is replaced below. The click listeners read
        // highlightIndices, lineIndex and smallGridWidth only when tapped, so they still send the
        // new values.
        makeLeadClickView();
        highlightIndices.clear();
        highlightIndices.addAll(selectPos);
        pixelsPerUnit = width2*smallGridWidth/baseWidth;
        invalidate();
    }
    /**
     * Sizes the six overlay views found in parentView by clickViewIds[0..5] to the content width
     * and makes each one open EnlargeActivity for its lead. Their heights add up to seven row gaps
     * plus the six trace spans, which is the split makeRange made of the height below the top
     * margin.
     */
    private void makeLeadClickView()
    {
        View leadATraceView = (View)parentView.findViewById(clickViewIds[0]);
        ViewGroup.LayoutParams leadATraceViewLp = (ViewGroup.LayoutParams)leadATraceView.getLayoutParams();
        leadATraceViewLp.width = (int)Math.ceil(contentWidth);
        // Reaches from the top of the view down to lead I's lowest value plus half a gap, which is
        // 1.5 gaps plus the trace span.
        leadATraceViewLp.height = (int)(trace1Baseline+rowHeight/2-signalRanges[0][1]*mmPerUnit*smallGridWidth*scale);
        leadATraceView.setLayoutParams(leadATraceViewLp);
        leadATraceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lead number goes out as signalInt. The new-task flag lets the start go
                // through when context is not an Activity, and the cast holds because
                // highlightIndices is created as an ArrayList.
                Intent intent = new Intent(context, EnlargeActivity.class);
                intent.putExtra("signalInt",0);
                intent.putExtra("lineIndex",lineIndex);
                intent.putExtra("smallGridWidth",smallGridWidth);
                intent.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) highlightIndices);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });
        makeLeadView(clickViewIds[1],1,scale);
        makeLeadView(clickViewIds[2],2,scale);
        makeLeadView(clickViewIds[3],3,scale);
        makeLeadView(clickViewIds[4],4,scale);

        View leadATraceViewII = (View)parentView.findViewById(clickViewIds[5]);
        ViewGroup.LayoutParams leadATraceViewLpII = (ViewGroup.LayoutParams)leadATraceViewII.getLayoutParams();
        leadATraceViewLpII.width = (int)Math.ceil(contentWidth);
        // The last overlay takes half a gap above the sixth trace, its span and the full bottom
        // gap.
        leadATraceViewLpII.height = (int)(rowHeight*3/2+(signalRanges[5][0]-signalRanges[5][1])*mmPerUnit*smallGridWidth*scale);
        leadATraceViewII.setLayoutParams(leadATraceViewLpII);
        leadATraceViewII.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {    int signalInt = 5;
                Intent intent = new Intent(context, EnlargeActivity.class);
                intent.putExtra("signalInt",signalInt);
                intent.putExtra("lineIndex",lineIndex);
                intent.putExtra("smallGridWidth",smallGridWidth);
                intent.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) highlightIndices);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });
    }

    /**
     * Each middle overlay covers half a gap above its lead, the lead's span and half a gap below,
     * so one full gap in all.
     */
    private void makeLeadView(int id, final int signalIndex, float scale)
    {
        View leadATraceView = (View)parentView.findViewById(id);
        ViewGroup.LayoutParams leadATraceViewLp = (ViewGroup.LayoutParams)leadATraceView.getLayoutParams();
        leadATraceViewLp.width = (int)Math.ceil(contentWidth);
        leadATraceViewLp.height = (int)(rowHeight+(signalRanges[signalIndex][0]-signalRanges[signalIndex][1])*mmPerUnit*smallGridWidth*scale);
        leadATraceView.setLayoutParams(leadATraceViewLp);
        leadATraceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EnlargeActivity.class);
                intent.putExtra("signalInt",signalIndex);
                intent.putExtra("lineIndex",lineIndex);
                intent.putExtra("smallGridWidth",smallGridWidth);
                intent.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) highlightIndices);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });
    }

    /**
     * Paints small grid lines every smallGridWidth and large ones every five squares across the
     * measured size, then a top border with a tick and a white label for each second.
     */
    private void drawGrids(Canvas canvas)
    {
        smallGridCountX = (int)(contentWidth/smallGridWidth);
        paint.setColor(gridColorSmall);
        paint.setStrokeWidth(2);
        for (int i = 0; i <= getMeasuredWidth()/smallGridWidth; i++) {
            canvas.drawLine(i*smallGridWidth, 0, i*smallGridWidth, contentHeight, paint);
        }
        for (int i = 0; i <= getMeasuredHeight()/smallGridWidth; i++) {
            canvas.drawLine(0,i*smallGridWidth, contentWidth, i*smallGridWidth, paint);
        }

        // Recomputed here because smallGridWidth may have changed since construction.
        largeGridWidth = smallGridWidth*5;
        paint.setColor(gridColorLarge);
        largeGridCountX = (int)(contentWidth/largeGridWidth);
        for (int i = 0; i <= getMeasuredWidth()/largeGridWidth; i++) {

            canvas.drawLine(i*largeGridWidth, 0, i*largeGridWidth, contentHeight, paint);
        }
        largeGridCountY = (int)(contentHeight/largeGridWidth);
        for (int i = 0; i <= getMeasuredHeight()/largeGridWidth; i++) {

            canvas.drawLine(0, i*largeGridWidth, contentWidth, i*largeGridWidth, paint);
        }

        paint.setColor(Color.parseColor("#1baa00"));
        paint.setTextSize(smallGridWidth*2.2f);
        paint.setTextAlign(Paint.Align.LEFT);

        canvas.drawLine(0, 0, getMeasuredWidth(), 0, paint);

        // one tick and label per second along the top edge
        float secWidth = secondsWidth*smallGridWidth;
        // Example: secondsWidth 25 and a 10-pixel grid give 250 pixels per second, so a 1000-pixel
        // strip gets labels 0 to 4 at x 0, 250, ..., 1000.
        int secondsCount = (int) (contentWidth/secWidth);
        // Nothing is labelled unless at least one full second fits in contentWidth.
        if(secondsCount>0) {
            for (int i = 0; i <= secondsCount; i++) {
                paint.setColor(Color.WHITE);
                // Each label sits half a square right of its tick, with its baseline three squares
                // down, below the two-square tick.
                canvas.drawText("" + i + "秒", i * secWidth + smallGridWidth / 2, 3 * smallGridWidth, paint);
                paint.setColor(Color.parseColor("#1baa00"));
                canvas.drawLine(i * secWidth, 0, i * secWidth, smallGridWidth * 2, paint);
            }
        }
    }

    /**
     * Rebuilds the six segment arrays from every package in order. Points whose state is -1 are
     * skipped, so the trace joins their neighbours directly. x is taken as given; y is the lead's
     * baseline minus value*mmPerUnit*grid*scale, so larger values plot higher.
     */
    private void makeLinesPoints(List<EffectivePointData> list)
    {
        pointCountI = 0;
        leadIPoints = null;
        // Each array holds four floats per point for signalRanges[i][2] points plus 50 spare, so
        // [2] has to bound the valid points that lead receives across the whole list.
        leadIPoints = new float[((int)Math.ceil(signalRanges[0][2])+50)*4];
        pointCountII = 0;
        leadIIPoints = null;
        leadIIPoints = new float[((int)Math.ceil(signalRanges[1][2])+50)*4];
        pointCountIII = 0;
        leadIIIPoints = null;
        leadIIIPoints = new float[((int)Math.ceil(signalRanges[2][2])+50)*4];
        pointCountAVR = 0;
        aVRPoints = null;
        aVRPoints = new float[((int)Math.ceil(signalRanges[3][2])+50)*4];
        pointCountAVL = 0;
        aVLPoints = null;
        aVLPoints = new float[((int)Math.ceil(signalRanges[4][2])+50)*4];
        pointCountAVF = 0;
        aVFPoints = null;
        aVFPoints = new float[((int)Math.ceil(signalRanges[5][2])+50)*4];

        // each point after the first closes the previous segment and opens the next one
        for (int j = 0; j < list.size(); j++) {
            EffectivePointData data = list.get(j);
            // This local list hides the lineData field inside the loop.
            List<WavePoint> lineData = data.getOneGuideData();
            for(int i=0;i<lineData.size();i++)
            {
                WavePoint p = lineData.get(i);
                if(p.getState()!=-1) {
                    // After n points the count is 4n-2, because the first point stores x,y once
                    // and each later point twice. For points a, b, c the array reads
                    // ax,ay,bx,by,bx,by,cx,cy,cx,cy, and groups of four give segments a-b and b-c.
                    if (pointCountI == 0) {
                        leadIPoints[pointCountI] = p.getX();
                        leadIPoints[pointCountI + 1] = trace1Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        pointCountI += 2;
                    } else {
                        leadIPoints[pointCountI] = p.getX();
                        leadIPoints[pointCountI + 1] = trace1Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        leadIPoints[pointCountI + 2] = p.getX();
                        leadIPoints[pointCountI + 3] = trace1Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        pointCountI += 4;
                    }
                }
            }
            List<WavePoint> pLines = data.getTwoGuideData();
            for(int i=0;i<pLines.size();i++)
            {
                WavePoint p = pLines.get(i);
                if(p.getState()!=-1) {
                    if (pointCountII == 0) {
                        leadIIPoints[pointCountII] = p.getX();
                        leadIIPoints[pointCountII + 1] = trace2Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        pointCountII += 2;
                    } else {
                        leadIIPoints[pointCountII] = p.getX();
                        leadIIPoints[pointCountII + 1] = trace2Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        leadIIPoints[pointCountII + 2] = p.getX();
                        leadIIPoints[pointCountII + 3] = trace2Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        pointCountII += 4;
                    }
                }
            }
            List<WavePoint> aLines = data.getThreeGuideData();
            for(int i=0;i<aLines.size();i++)
            {
                WavePoint p = aLines.get(i);
                if(p.getState()!=-1) {
                    if (pointCountIII == 0) {
                        leadIIIPoints[pointCountIII] = p.getX();
                        leadIIIPoints[pointCountIII + 1] = trace3Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        pointCountIII += 2;
                    } else {
                        leadIIIPoints[pointCountIII] = p.getX();
                        leadIIIPoints[pointCountIII + 1] = trace3Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        leadIIIPoints[pointCountIII + 2] = p.getX();
                        leadIIIPoints[pointCountIII + 3] = trace3Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        pointCountIII += 4;
                    }
                }
            }
            List<WavePoint> avrData = data.getAVRGuideData();
            for(int i=0;i<avrData.size();i++)
            {
                WavePoint p = avrData.get(i);
                if(p.getState()!=-1) {
                    if (pointCountAVR == 0) {
                        aVRPoints[pointCountAVR] = p.getX();
                        aVRPoints[pointCountAVR + 1] = trace4Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        pointCountAVR += 2;
                    } else {
                        aVRPoints[pointCountAVR] = p.getX();
                        aVRPoints[pointCountAVR + 1] = trace4Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        aVRPoints[pointCountAVR + 2] = p.getX();
                        aVRPoints[pointCountAVR + 3] = trace4Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        pointCountAVR += 4;
                    }
                }
            }
            List<WavePoint> avlData = data.getAVLGuideData();
            for(int i=0;i<avlData.size();i++)
            {
                WavePoint p = avlData.get(i);
                if(p.getState()!=-1) {
                    if (pointCountAVL == 0) {
                        aVLPoints[pointCountAVL] = p.getX();
                        aVLPoints[pointCountAVL + 1] = trace5Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        pointCountAVL += 2;
                    } else {
                        aVLPoints[pointCountAVL] = p.getX();
                        aVLPoints[pointCountAVL + 1] = trace5Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        aVLPoints[pointCountAVL + 2] = p.getX();
                        aVLPoints[pointCountAVL + 3] = trace5Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        pointCountAVL += 4;
                    }
                }
            }
            List<WavePoint> avfData = data.getAVFGuideData();
            for(int i=0;i<avfData.size();i++)
            {
                WavePoint p = avfData.get(i);
                if(p.getState()!=-1) {
                    if (pointCountAVF == 0) {
                        aVFPoints[pointCountAVF] = p.getX();
                        aVFPoints[pointCountAVF + 1] = trace6Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        pointCountAVF += 2;
                    } else {
                        aVFPoints[pointCountAVF] = p.getX();
                        aVFPoints[pointCountAVF + 1] = trace6Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        aVFPoints[pointCountAVF + 2] = p.getX();
                        aVFPoints[pointCountAVF + 3] = trace6Baseline - p.getValue()*mmPerUnit*smallGridWidth*scale;
                        pointCountAVF += 4;
                    }
                }
            }

        }
    }

    /**
     * Writes one segment for each pair of consecutive raw values in lineData[index], stepping x
     * from startX by smallGridWidth*25/baseWidth (0.5 pixels on a 10-pixel grid). offsetY is not
     * read, and points must hold four floats for each of the length-1 segments.
     */
    private void makeAllLines(float[]points, int index, float scale, float offsetY, float baseLine,float startX)
    {
        int j=0;
        float mmPerS = smallGridWidth*25/baseWidth;
        for(int i=0;i<lineData[index].length-1;i++) {
            points[j * 4] = startX;
            points[j * 4 + 1] =  baseLine - lineData[index][i] * mmPerUnit * smallGridWidth*scale;
            startX+=mmPerS;
            points[j * 4 + 2] = startX;
            points[j * 4 + 3]= baseLine - lineData[index][i+1] * mmPerUnit * smallGridWidth*scale;
            j++;
        }

    }

    /**
     * Copies the caller's ranges into signalRanges, which holds twelve rows of three, and clamps
     * each span. From the first six spans it then chooses scale and rowHeight against the current
     * measured height.
     */
    private void makeRange(float[][] ranges, float scaleTemp)
    {
        for (int i = 0; i < ranges.length; i++) {
            for(int j=0;j<ranges[i].length;j++)
            {
                signalRanges[i][j] = ranges[i][j];
            }
        }
        // clamp each lead's amplitude range to between 5 and 20 units
        for(int i=0;i<signalRanges.length;i++) {
            float unitNum = (signalRanges[i][0]-signalRanges[i][1])*mmPerUnit;
            // A span of 800 is 25 squares, above 20, so the upper value becomes lower+640, exactly
            // 20 squares; lower+160 likewise sets the 5-square minimum.
            if(unitNum>20)
            {
                signalRanges[i][0]= signalRanges[i][1]+640f;
            }
            else if(unitNum<5)
            {
                signalRanges[i][0] = signalRanges[i][1]+160f;
            }
        }
        // Taken from the measured height, so before measurement this is 0 and no automatic scale
        // fits.
        contentHeight = getMeasuredHeight();
        float maxSignalUnit = 0;
        for(int i=0;i<signalRanges.length;i++) {
            if(i < 6){
                maxSignalUnit += (signalRanges[i][0]-signalRanges[i][1])*mmPerUnit;
            }else {
                float diffY = signalRanges[i][0]-signalRanges[i][1];
            }
        }

        if(scaleTemp==0)
        {
            // first choice is skipped
            for(int i=1;i<scaleChoices.length;i++)
            {
                // Example: six spans of 10 squares sum to 60; an 800-pixel view with 10-pixel
                // squares allows 80-3 = 77, so scale 1 is taken.
                if(scaleChoices[i]*maxSignalUnit <= contentHeight/smallGridWidth-topMarginUnits)
                {
                    scale = scaleChoices[i];
                    break;
                }
                else
                {
                    Log.i("lyj","impropriate scale");
                }
            }
        }
        else
        {
            // A nonzero caller value is used as is, apart from the floor below.
            scale = scaleTemp;
        }
        // If no choice fits, scale keeps its earlier value, which is 0 on first use, and this
        // floor lifts it to 0.5; a 0.2 choice also ends up as 0.5.
        if(scale < 0.5f) scale = 0.5f;
        // Continuing the example, (800 - 60*1*10 - 3*10)/7 = 170/7, about 24.3 pixels per gap; the
        // result goes negative when the traces exceed the height.
        rowHeight = (contentHeight-maxSignalUnit*scale*smallGridWidth-smallGridWidth*topMarginUnits)/7;
    }
    private float trace1Offset,trace1Baseline,trace1StartX;
    private float trace2Offset,trace2Baseline,trace2StartX;
    private float trace3Offset,trace3Baseline,trace3StartX;
    private float trace4Offset,trace4Baseline,trace4StartX;
    private float trace5Offset,trace5Baseline,trace5StartX;
    private float trace6Offset,trace6Baseline,trace6StartX;
    /**
     * Places each lead's zero line so that its upper value lands rowHeight below the previous
     * lead's lower value, and lead I's upper value lands at y = rowHeight. With k =
     * smallGridWidth*mmPerUnit*scale, lead n+1's baseline is lead n's baseline plus rowHeight plus
     * (upper of n+1 minus lower of n) times k. Every offset and start x here is zero.
     */
    private void makeTraceOffset()
    {
        trace1Offset = 0;
        trace1Baseline = rowHeight+signalRanges[0][0]*smallGridWidth*mmPerUnit*scale;
        trace1StartX = trace1Offset;

        trace2Offset =  0;
        trace2Baseline = trace1Baseline+rowHeight+ (signalRanges[1][0] - signalRanges[0][1])*smallGridWidth*mmPerUnit*scale;
        trace2StartX = trace2Offset;

        trace3Offset = 0;
        trace3Baseline = trace2Baseline+rowHeight + (signalRanges[2][0] - signalRanges[1][1])*smallGridWidth*mmPerUnit*scale;
        trace3StartX = trace3Offset;

        trace4Offset = 0;
        trace4Baseline = trace3Baseline+rowHeight + (signalRanges[3][0] - signalRanges[2][1])*smallGridWidth*mmPerUnit*scale;
        trace4StartX = trace4Offset;

        trace5Offset = 0;
        trace5Baseline = trace4Baseline+rowHeight + (signalRanges[4][0] - signalRanges[3][1])*smallGridWidth*mmPerUnit*scale;
        trace5StartX = trace5Offset;

        trace6Offset = 0;
        trace6Baseline = trace5Baseline+rowHeight + (signalRanges[5][0] - signalRanges[4][1])*smallGridWidth*mmPerUnit*scale;
        trace6StartX = trace6Offset;

        float endy = signalRanges[5][1];
    }

    /**
     * Refills the six segment arrays from lineData at fixed x spacing instead of from the packaged
     * points, using the same baselines and scale.
     */
    private void getLinesArrayFromDataSource()
    {
        makeAllLines(leadIPoints,0,scale,trace1Offset,trace1Baseline,trace1StartX);
        makeAllLines(leadIIPoints,1,scale,trace2Offset,trace2Baseline,trace2StartX);
        makeAllLines(leadIIIPoints,2,scale,trace3Offset,trace3Baseline,trace3StartX);
        makeAllLines(aVRPoints,3,scale,trace4Offset,trace4Baseline,trace4StartX);
        makeAllLines(aVLPoints,4,scale,trace5Offset,trace5Baseline,trace5StartX);
        makeAllLines(aVFPoints,5,scale,trace6Offset,trace6Baseline,trace6StartX);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        contentHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);

        drawGrids(canvas);
        drawData(canvas);
        drawSelection(canvas);
        Log.i("lyj","-------------swidth:"+smallGridWidth);
        super.onDraw(canvas);
    }
    private void drawBackground(Canvas canvas)
    {
        canvas.drawColor(backgroundColor);
    }

    /**
     * Each highlighted index po starts at po*16 x units and is 15 units wide. For example, po 3 at
     * 0.5 pixels per unit spans x 24 to 31.5 over the full height.
     */
    private void drawSelection(Canvas canvas)
    {
        paint.setColor(Color.parseColor("#88ff0000"));
        for(int i=0;i<highlightIndices.size();i++)
        {
            int po = highlightIndices.get(i);
            float left1 = po*pointsPerGroup*2;
            canvas.drawRect(left1*pixelsPerUnit,0,(left1*pixelsPerUnit)+15*pixelsPerUnit,getMeasuredHeight(),paint);
        }
    }

    /**
     * Draws pointCount-2 floats, leaving out the unpaired last copy, so n points give n-1
     * segments; a count of at least 6 means two or more points.
     */
    private void drawData(Canvas canvas) {

        paint.setColor(signalColor);
        paint.setAntiAlias(true);
        if(pointCountI>=6)canvas.drawLines(leadIPoints, 0, pointCountI-2, paint);
        if(pointCountII>=6) canvas.drawLines(leadIIPoints, 0, pointCountII-2, paint);
        if(pointCountIII>=6) canvas.drawLines(leadIIIPoints, 0, pointCountIII-2, paint);
        if(pointCountAVR>=6) canvas.drawLines(aVRPoints, 0, pointCountAVR-2, paint);
        if(pointCountAVL>=6) canvas.drawLines(aVLPoints, 0, pointCountAVL-2, paint);
        if(pointCountAVF>=6) canvas.drawLines(aVFPoints, 0, pointCountAVF-2, paint);

    }

    /**
     * Sets the width to an end x times pixelsPerUnit times widthFactor, for example 250*0.5*8 =
     * 1000 pixels, and applies it through the layout params.
     */
    private void setViewWidth(int maxEndX)
    {
        contentWidth = maxEndX*pixelsPerUnit*widthFactor;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = (int) Math.ceil(contentWidth);
        setLayoutParams(layoutParams);
    }
}
