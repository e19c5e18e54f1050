/*
 * Draws one static page of a 12-lead ECG over a dark millimetre-style grid. It also sizes twelve
 * click overlays that open an enlarged view of a single lead. updateDisplay drives everything in a
 * fixed order: refineScale fixes gains and row spacing, computeBaseline places each lead's zero
 * line from those, generateLeadsPoints turns wave points into segment arrays at those baselines,
 * and bindLeadViews sizes the overlays from the same numbers. onDraw then paints background, grid
 * with second labels, the twelve traces and translucent bands for the selected indexes. Leads 0–5
 * share gain finalScale[0] and leads 6–11 share finalScale[1].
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

/**
 * Calling onDraw before the first updateDisplay only paints the grid, because each segment array
 * starts as a one-float placeholder.
 */
public class Cardiograph12ViewStatic extends View {

	protected Paint paint;
	protected Context context;


	//格子颜色
	protected int gridMajorColor = Color.parseColor("#1b4200");
	protected int gridMinorColor = Color.parseColor("#092100");

	/**
	 * Pixel width of one small grid square; updateDisplay replaces it with the caller's value, and
	 * every vertical and horizontal conversion multiplies by it.
	 */
	protected float sWidth = 10.0f / 1;   //细格子宽度
	/**
	 * Major grid line spacing, five small squares; drawGrid recomputes it so it follows a changed
	 * sWidth.
	 */
	protected float lWidth = 5 * sWidth;


	//当前导联数
	private int currentLead = 12;
	//每一单位代表占相应秒数
	private int pageUnit = 8;
	private int pageSeconds = 8;

	private View containerView;
	private float rowSpacing;   //行间距

	//获取的数据转换时点的队列
	private List<EffectivePackageData> effectivePackageDataList;

	private int pointStartIndex = 0;

	/**
	 * Sample-slot indexes to highlight; cleared and refilled in place, never replaced, so the
	 * click listeners always pass the latest contents.
	 */
	private List<Integer> lpIndexList = new ArrayList<>();

	//背景颜色
	protected int gridBackgroundColor = 0XFF000000;
	//每个数据点的宽度
	float widthScale = 1.0f;
	int beatCount = 0;

	/**
	 * Per lead: [0] top amplitude, [1] bottom amplitude, [2] the value used to size that lead's
	 * segment array; rows 0–5 are limb leads, 6–11 chest leads.
	 */
	float leadRanges[][] = new float[12][3];  //纵坐标显示范围
	/**
	 * Vertical gain actually applied: [0] for the six limb leads, [1] for the six chest leads;
	 * never below 0.5 after refineScale.
	 */
	private float finalScale[] = new float[2];
	/**
	 * Candidate gain pairs tried by refineScale when no gain is forced; the search starts at the
	 * second pair, so only 1 and 0.5 are tried.
	 */
	private float scaleRange[][] = {{2, 2}, {1, 1}, {0.5f, 0.5f}};

	/**
	 * Small grid squares per amplitude unit (1/32), so an amplitude of 320 at gain 1 spans 10
	 * squares, 100 px when sWidth is 10.
	 */
	private float amplitudeUnit = 0.03125f;

	private int samplingRate = 25000;//raw seq sample rate

	/**
	 * Samples per second of the displayed data; with secondLength squares per second it gives
	 * pixels per sample as secondLength * sWidth / digestFre.
	 */
	private float digestFre = 500;

	//高度计算时预留的细格子数
	private float reservedGrids = 3.0f;

	/**
	 * Passed through unchanged to EnlargeActivity on every overlay click.
	 */
	private int lineIndex;


	private float viewHeight;
	/**
	 * View ids of the twelve overlays inside containerView, in lead order; bindLeadViews reads all
	 * twelve entries.
	 */
	private int[] lineViewIds;
	private float paramWidth;

	/**
	 * Page width in pixels, rounded up; also given to every overlay so each spans the full trace
	 * width.
	 */
	private float viewWidth;


	private float[][] twoDArray;


	public Cardiograph12ViewStatic(Context context) {
		this(context, null);
		twoDArray = new float[8][1];
	}

	public Cardiograph12ViewStatic(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The application context is stored, so starting EnlargeActivity from it needs
	 * FLAG_ACTIVITY_NEW_TASK, which every click handler adds.
	 */
	public Cardiograph12ViewStatic(Context context,
								   AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Color.parseColor("#D3D3D3");
		lightGridLineColor = Color.parseColor("#D3D3D3");

		sWidth = 10.0f / 1;   //细格子宽度
		lWidth = 5 * sWidth;

		paint = new Paint();
		//使用应用上下文
		this.context = context.getApplicationContext();
		effectivePackageDataList = new ArrayList<EffectivePackageData>();

		// Pixels per sample; with sWidth 10, 25 squares per second and 500 samples per second it
		// is 0.5. updateDisplay recomputes it the same way from the caller's values.
		widthScale = sWidth * 25 / digestFre;

		leadIEntries = new ArrayList<>();
		leadIIEntries = new ArrayList<>();
		leadIIIEntries = new ArrayList<>();
		aVREntries = new ArrayList<>();
		aVLEntries = new ArrayList<>();
		aVFEntries = new ArrayList<>();
		v1Entries = new ArrayList<>();
		v2Entries = new ArrayList<>();
		v3Entries = new ArrayList<>();
		v4Entries = new ArrayList<>();
		v5Entries = new ArrayList<>();
		v6Entries = new ArrayList<>();


		// One-float placeholders keep the arrays non-null so drawSignal can read their length
		// before any data arrives.
		line1V = new float[1];
		line2V = new float[1];
		line3V = new float[1];
		line4V = new float[1];
		line5V = new float[1];
		line6V = new float[1];

		line1Vb = new float[1];
		line2Vb = new float[1];
		line3Vb = new float[1];
		line4Vb = new float[1];
		line5Vb = new float[1];
		line6Vb = new float[1];
	}

	//绑定信号点击事件
	private void bindLeadViews() {
		//第一行第一个
		View firstRowV = containerView.findViewById(lineViewIds[0]);
		// The first overlay starts at the view's top edge, so its height is the whole top gap plus
		// lead I's extent below its baseline plus half a gap, which makes it meet the second
		// overlay.
		ViewGroup.LayoutParams layoutP = firstRowV.getLayoutParams();
		layoutP.width = (int) Math.ceil(viewWidth);
		layoutP.height = (int) (leadIBaseline + rowSpacing / 2 - leadRanges[0][1] * amplitudeUnit * sWidth * finalScale[0]);
		firstRowV.setLayoutParams(layoutP);
		// Listeners read lineIndex, sWidth, digestFre and lpIndexList when clicked, not when
		// bound, so a later updateDisplay changes what an earlier binding sends.
		firstRowV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, EnlargeActivity.class);

				intent.putExtra("signalInt", 0);
				intent.putExtra("lineIndex", lineIndex);
				intent.putExtra("smallGridWidth", sWidth);
				intent.putExtra("digestFre", digestFre);
				intent.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) lpIndexList);
				// Required because the intent is started from the application context rather than
				// an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		//绑定信号点击事件
		bindLeadView(lineViewIds[1], 1, finalScale[0]);

		bindLeadView(lineViewIds[2], 2, finalScale[0]);

		bindLeadView(lineViewIds[3], 3, finalScale[0]);

		bindLeadView(lineViewIds[4], 4, finalScale[0]);

		bindLeadView(lineViewIds[5], 5, finalScale[0]);
		// Leads 6–10 switch to the chest gain, matching the scale used when their points were
		// generated.
		bindLeadView(lineViewIds[6], 6, finalScale[1]);


		bindLeadView(lineViewIds[7], 7, finalScale[1]);

		bindLeadView(lineViewIds[8], 8, finalScale[1]);

		bindLeadView(lineViewIds[9], 9, finalScale[1]);

		bindLeadView(lineViewIds[10], 10, finalScale[1]);

		//单独处理最后一个
		View twelvthV = containerView.findViewById(lineViewIds[11]);
		ViewGroup.LayoutParams layoutP12 = twelvthV.getLayoutParams();
		layoutP12.width = (int) Math.ceil(viewWidth);
		layoutP12.height = (int) (3 * rowSpacing / 2 + (leadRanges[11][0] - leadRanges[11][1]) * amplitudeUnit * sWidth * finalScale[1]);
		twelvthV.setLayoutParams(layoutP12);
		twelvthV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, EnlargeActivity.class);

				intent.putExtra("signalInt", 11);
				intent.putExtra("lineIndex", lineIndex);
				intent.putExtra("smallGridWidth", sWidth);
				intent.putExtra("digestFre", digestFre);
				intent.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) lpIndexList);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

	}

	/**
	 * Sizes the overlay for lead i to one row gap plus that lead's scaled amplitude range and
	 * makes a click open EnlargeActivity with i as the lead index; finalScale is the gain for that
	 * lead's group.
	 */
	private void bindLeadView(int xId, final int i, float finalScale) {
		View xView = containerView.findViewById(xId);
		ViewGroup.LayoutParams layoutParams = xView.getLayoutParams();
		layoutParams.width = (int) Math.ceil(viewWidth);
		layoutParams.height = (int) (rowSpacing + (leadRanges[i][0] - leadRanges[i][1]) * amplitudeUnit * sWidth * finalScale);
		xView.setLayoutParams(layoutParams);
		xView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, EnlargeActivity.class);

				intent.putExtra("signalInt", i);
				intent.putExtra("lineIndex", lineIndex);
				intent.putExtra("smallGridWidth", sWidth);
				intent.putExtra("digestFre", digestFre);
				intent.putIntegerArrayListExtra("lPIndex", (ArrayList<Integer>) lpIndexList);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}


	/**
	 * Draws minor lines every sWidth, major lines every five squares, then a time ruler along the
	 * top edge; the loops use <= so a line also lands on the far edge when the size divides
	 * evenly.
	 */
	private void drawGrid(Canvas canvas) {
		//画细线
		gridCount = (int) (getMeasuredWidth() / sWidth);
		paint.setColor(gridMinorColor);
		paint.setStrokeWidth(2);
		paint.setTextSize(1.8f * sWidth);
		for (int i = 0; i <= gridCount; i++) {
			float x = i * sWidth;
			canvas.drawLine(x, 0, x, getMeasuredHeight(), paint);
		}

		for (int i = 0; i <= getMeasuredHeight() / sWidth; i++) {
			canvas.drawLine(0, i * sWidth, getMeasuredWidth(), i * sWidth, paint);
		}

		lWidth = 5 * sWidth;
		//画粗线
		paint.setColor(gridMajorColor);
		bigGridCount = (int) (getMeasuredWidth() / lWidth);
		for (int i = 0; i <= bigGridCount; i++) {
			float x = i * lWidth;
			canvas.drawLine(x, 0, x, getMeasuredHeight(), paint);
		}

		bigGridRow = (int) (getMeasuredHeight() / lWidth);

		for (int i = 0; i <= bigGridRow; i++) {
			canvas.drawLine(0, i * lWidth, getMeasuredWidth(), i * lWidth, paint);
		}

		//时间轴
		paint.setColor(Color.parseColor("#1baa00"));
		paint.setTextSize(2.2f * sWidth);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawLine(0, 0, getMeasuredWidth(), 0, paint);
		// Pixels per second: squares per second times square width, 250 px for 25 squares of 10
		// px.
		float secondScale = sWidth * secondLength;
		// On a 2000 px view at 250 px per second this gives 8, so labels 0 to 8 seconds are drawn;
		// it is 0 on a view narrower than one second, and then no ruler ticks are drawn.
		int unitCount = (int) (getMeasuredWidth() / secondScale);
		if (unitCount > 0) {
			for (int i = 0; i <= unitCount; i++) {
				paint.setColor(Color.WHITE);
				String text = i + "秒";
				// The label sits half a square right of its tick and three squares down, below the
				// two-square tick mark.
				canvas.drawText(text, i * secondScale + sWidth / 2, sWidth * 3, paint);
				paint.setColor(Color.parseColor("#1baa00"));
				canvas.drawLine(i * secondScale, 0, i * secondScale, sWidth * 2, paint); //1s
			}
		}

	}

	/**
	 * Converts each lead's wave points into a flat x0,y0,x1,y1 segment list for Canvas.drawLines,
	 * placed at the baselines computeBaseline just set. Every package in the list appends to the
	 * same twelve arrays, so traces continue across package boundaries. The first six leads use
	 * finalScale[0], the last six finalScale[1]. Each lead follows the same steps, and its vIndex
	 * slot ends as the count of floats written.
	 */
	private void generateLeadsPoints(List<EffectivePointData> effectivePackageDataList) {
		for (int i1 = 0; i1 < leadRanges.length; i1++) {
			Log.i("lyj", "------effective length:" + leadRanges[i1][2]);
		}

		// Capacity is (ceil(leadRanges[i][2]) + 50) * 4 floats; n kept points need 4n − 2, so a
		// lead holds up to ceil(leadRanges[i][2]) + 50 points before indexing past the end.
		vIndex[0] = 0;
		line1V = null;
		line1V = new float[((int) Math.ceil(leadRanges[0][2]) + 50) * 4];
		vIndex[1] = 0;
		line2V = null;
		line2V = new float[((int) Math.ceil(leadRanges[1][2]) + 50) * 4];
		vIndex[2] = 0;
		line3V = null;
		line3V = new float[((int) Math.ceil(leadRanges[2][2]) + 50) * 4];
		vIndex[3] = 0;
		line4V = null;
		line4V = new float[((int) Math.ceil(leadRanges[3][2]) + 50) * 4];
		vIndex[4] = 0;
		line5V = null;
		line5V = new float[((int) Math.ceil(leadRanges[4][2]) + 50) * 4];
		vIndex[5] = 0;
		line6V = null;
		line6V = new float[((int) Math.ceil(leadRanges[5][2]) + 50) * 4];

		vIndex[6] = 0;
		line1Vb = null;
		line1Vb = new float[((int) Math.ceil(leadRanges[6][2]) + 50) * 4];
		vIndex[7] = 0;
		line2Vb = null;
		line2Vb = new float[((int) Math.ceil(leadRanges[7][2]) + 50) * 4];

		vIndex[8] = 0;
		line3Vb = null;
		line3Vb = new float[((int) Math.ceil(leadRanges[8][2]) + 50) * 4];

		vIndex[9] = 0;
		line4Vb = null;
		line4Vb = new float[((int) Math.ceil(leadRanges[9][2]) + 50) * 4];

		vIndex[10] = 0;
		line5Vb = null;
		line5Vb = new float[((int) Math.ceil(leadRanges[10][2]) + 50) * 4];

		vIndex[11] = 0;
		line6Vb = null;
		line6Vb = new float[((int) Math.ceil(leadRanges[11][2]) + 50) * 4];


		// Points are appended in list order, so x values rise only if the packages and their
		// points arrive in time order.
		for (int aBPDataList = 0; aBPDataList < effectivePackageDataList.size(); aBPDataList++) {  //遍历每一组数据
			EffectivePointData effectivePointData = effectivePackageDataList.get(aBPDataList);
			List<WavePoint> oneGuideData = effectivePointData.getOneGuideData();
			for (int lp = 0; lp < oneGuideData.size(); lp++) {
				WavePoint point = oneGuideData.get(lp);
				// Points flagged −1 are skipped entirely, so the trace joins the previous kept
				// point straight to the next one.
				if (point.getFlag() != -1) {
					int oneGuideIndex = vIndex[0];
					float[] float1 = line1V;
					float stopX = point.getX();
					// The first point writes only a start pair and advances by 2. Each later point
					// writes its x,y twice: once to end the pending segment, once to start the
					// next. For points A, B, C the array becomes A B B C C, with vIndex ending at
					// 10.
					if (oneGuideIndex == 0) {
						float1[oneGuideIndex] = stopX;
						// Screen y grows downward, so amplitude is subtracted: at baseline 200,
						// amplitude 320, sWidth 10 and gain 1, y is 200 − 100 = 100.
						line1V[vIndex[0] + 1] = leadIBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						vIndex[0] = vIndex[0] + 2;
					} else {
						float1[oneGuideIndex] = stopX;
						line1V[vIndex[0] + 1] = leadIBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						line1V[vIndex[0] + 2] = point.getX();
						line1V[vIndex[0] + 3] = leadIBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						vIndex[0] = vIndex[0] + 4;
					}
				}
			}

			List<WavePoint> twoGuideData = effectivePointData.getTwoGuideData();
			for (int lp = 0; lp < twoGuideData.size(); lp++) {
				WavePoint point = twoGuideData.get(lp);

				if (point.getFlag() != -1) {
					int index = vIndex[1];
					float[] float2 = line2V;
					float stopX = point.getX();
					if (index == 0) {
						float2[index] = stopX;
						line2V[vIndex[1] + 1] = leadIIBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						vIndex[1] = vIndex[1] + 2;
					} else {
						float2[index] = stopX;
						line2V[vIndex[1] + 1] = leadIIBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						line2V[vIndex[1] + 2] = point.getX();
						line2V[vIndex[1] + 3] = leadIIBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						vIndex[1] = vIndex[1] + 4;
					}
				}
			}

			List<WavePoint> threeGuideData = effectivePointData.getThreeGuideData();
			for (int lp = 0; lp < threeGuideData.size(); lp++) {
				WavePoint point = threeGuideData.get(lp);
				if (point.getFlag() != -1) {
					int index = vIndex[2];
					float[] float3 = line3V;
					float stopX = point.getX();
					if (index == 0) {
						float3[index] = stopX;
						line3V[vIndex[2] + 1] = leadIIIBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						vIndex[2] = vIndex[2] + 2;
					} else {
						float3[index] = stopX;
						line3V[vIndex[2] + 1] = leadIIIBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						line3V[vIndex[2] + 2] = point.getX();
						line3V[vIndex[2] + 3] = leadIIIBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						vIndex[2] = vIndex[2] + 4;
					}
				}
			}

			List<WavePoint> avrGuideData = effectivePointData.getAVRGuideData();
			for (int lp = 0; lp < avrGuideData.size(); lp++) {
				WavePoint point = avrGuideData.get(lp);
				if (point.getFlag() != -1) {
					int index = vIndex[3];
					float[] float4 = line4V;
					float stopX = point.getX();
					if (index == 0) {
						float4[index] = stopX;
						line4V[vIndex[3] + 1] = aVRBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						vIndex[3] = vIndex[3] + 2;
					} else {
						float4[index] = stopX;
						line4V[vIndex[3] + 1] = aVRBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						line4V[vIndex[3] + 2] = point.getX();
						line4V[vIndex[3] + 3] = aVRBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						vIndex[3] = vIndex[3] + 4;
					}
				}
			}

			List<WavePoint> avlGuideData = effectivePointData.getAVLGuideData();
			for (int lp = 0; lp < avlGuideData.size(); lp++) {
				WavePoint point = avlGuideData.get(lp);
				if (point.getFlag() != -1) {
					int index = vIndex[4];
					float[] float5 = line5V;
					float stopX = point.getX();
					if (index == 0) {
						float5[index] = stopX;
						line5V[vIndex[4] + 1] = aVLBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						vIndex[4] = vIndex[4] + 2;
					} else {
						float5[index] = stopX;
						line5V[vIndex[4] + 1] = aVLBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						line5V[vIndex[4] + 2] = point.getX();
						line5V[vIndex[4] + 3] = aVLBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						vIndex[4] = vIndex[4] + 4;
					}
				}
			}

			List<WavePoint> avfGuideData = effectivePointData.getAVFGuideData();
			for (int lp = 0; lp < avfGuideData.size(); lp++) {
				WavePoint point = avfGuideData.get(lp);
				if (point.getFlag() != -1) {
					int index = vIndex[5];
					float[] float6 = line6V;
					float stopX = point.getX();
					if (index == 0) {
						float6[index] = stopX;
						line6V[vIndex[5] + 1] = aVFBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						vIndex[5] = vIndex[5] + 2;
					} else {
						float6[index] = stopX;
						line6V[vIndex[5] + 1] = aVFBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						line6V[vIndex[5] + 2] = point.getX();
						line6V[vIndex[5] + 3] = aVFBaseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[0];
						vIndex[5] = vIndex[5] + 4;
					}
				}
			}

			// Chest leads write to the ...Vb arrays at vIndex slots 6–11 and use the chest gain
			// finalScale[1].
			List<WavePoint> v1GuideData = effectivePointData.getV1GuideData();
			for (int lp = 0; lp < v1GuideData.size(); lp++) {
				WavePoint point = v1GuideData.get(lp);
				if (point.getFlag() != -1) {
					int index = vIndex[6];
					float[] float1 = line1Vb;
					float stopX = point.getX();
					if (index == 0) {
						float1[index] = stopX;
						line1Vb[vIndex[6] + 1] = v1Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						vIndex[6] = vIndex[6] + 2;
					} else {
						float1[index] = stopX;
						line1Vb[vIndex[6] + 1] = v1Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						line1Vb[vIndex[6] + 2] = point.getX();
						line1Vb[vIndex[6] + 3] = v1Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						vIndex[6] = vIndex[6] + 4;
					}
				}
			}

			List<WavePoint> v2GuideData = effectivePointData.getV2GuideData();
			for (int lp = 0; lp < v2GuideData.size(); lp++) {
				WavePoint point = v2GuideData.get(lp);
				if (point.getFlag() != -1) {
					int index = vIndex[7];
					float[] float2 = line2Vb;
					float stopX = point.getX();
					if (index == 0) {
						float2[index] = stopX;
						line2Vb[vIndex[7] + 1] = v2Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						vIndex[7] = vIndex[7] + 2;
					} else {
						float2[index] = stopX;
						line2Vb[vIndex[7] + 1] = v2Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						line2Vb[vIndex[7] + 2] = point.getX();
						line2Vb[vIndex[7] + 3] = v2Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						vIndex[7] = vIndex[7] + 4;
					}
				}
			}

			List<WavePoint> v3GuideData = effectivePointData.getV3GuideData();
			for (int lp = 0; lp < v3GuideData.size(); lp++) {
				WavePoint point = v3GuideData.get(lp);
				if (point.getFlag() != -1) {
					int index = vIndex[8];
					float[] float3 = line3Vb;
					float stopX = point.getX();
					if (index == 0) {
						float3[index] = stopX;
						line3Vb[vIndex[8] + 1] = v3Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						vIndex[8] = vIndex[8] + 2;
					} else {
						float3[index] = stopX;
						line3Vb[vIndex[8] + 1] = v3Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						line3Vb[vIndex[8] + 2] = point.getX();
						line3Vb[vIndex[8] + 3] = v3Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						vIndex[8] = vIndex[8] + 4;
					}
				}
			}

			List<WavePoint> v4GuideData = effectivePointData.getV4GuideData();
			for (int lp = 0; lp < v4GuideData.size(); lp++) {
				WavePoint point = v4GuideData.get(lp);
				if (point.getFlag() != -1) {
					int index = vIndex[9];
					float[] float4 = line4Vb;
					float stopX = point.getX();
					if (index == 0) {
						float4[index] = stopX;
						line4Vb[vIndex[9] + 1] = v4Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						vIndex[9] = vIndex[9] + 2;
					} else {
						float4[index] = stopX;
						line4Vb[vIndex[9] + 1] = v4Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						line4Vb[vIndex[9] + 2] = point.getX();
						line4Vb[vIndex[9] + 3] = v4Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						vIndex[9] = vIndex[9] + 4;
					}
				}
			}

			List<WavePoint> v5GuideData = effectivePointData.getV5GuideData();
			for (int lp = 0; lp < v5GuideData.size(); lp++) {
				WavePoint point = v5GuideData.get(lp);
				if (point.getFlag() != -1) {
					int index = vIndex[10];
					float[] float5 = line5Vb;
					float stopX = point.getX();
					if (index == 0) {
						float5[index] = stopX;
						line5Vb[vIndex[10] + 1] = v5Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						vIndex[10] = vIndex[10] + 2;
					} else {
						float5[index] = stopX;
						line5Vb[vIndex[10] + 1] = v5Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						line5Vb[vIndex[10] + 2] = point.getX();
						line5Vb[vIndex[10] + 3] = v5Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						vIndex[10] = vIndex[10] + 4;
					}
				}
			}

			List<WavePoint> v6GuideData = effectivePointData.getV6GuideData();
			for (int lp = 0; lp < v6GuideData.size(); lp++) {
				WavePoint point = v6GuideData.get(lp);
				if (point.getFlag() != -1) {
					int index = vIndex[11];
					float[] float6 = line6Vb;
					float stopX = point.getX();
					if (index == 0) {
						float6[index] = stopX;
						line6Vb[vIndex[11] + 1] = v6Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						vIndex[11] = vIndex[11] + 2;
					} else {
						float6[index] = stopX;
						line6Vb[vIndex[11] + 1] = v6Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						line6Vb[vIndex[11] + 2] = point.getX();
						line6Vb[vIndex[11] + 3] = v6Baseline - point.getAmplitude() * amplitudeUnit * sWidth * finalScale[1];
						vIndex[11] = vIndex[11] + 4;
					}
				}
			}
		}


		for (int i = 0; i < 500; i++) {
			int column = i % 4;
		}

	}
	// 计算导联范围参数

	private void refineScale(float[][] levelRange, float curScale) {
		// Copies the caller's ranges in; rows beyond levelRange's length keep their earlier
		// values, so the caller must supply all twelve rows.
		for (int i = 0; i < levelRange.length; i++) {
			for (int j = 0; j < levelRange[i].length; j++) {
				leadRanges[i][j] = levelRange[i][j];
			}
		}
		// Clamps every lead's span to 5–20 small squares by moving only the top: a span of 0..1000
		// (31.25 squares) becomes 0..640 (20 squares), and 0..64 (2 squares) becomes 0..160 (5
		// squares).
		for (int i = 0; i < leadRanges.length; i++) {
			float height = (leadRanges[i][0] - leadRanges[i][1]) * amplitudeUnit;
			if (height > 20) {
				leadRanges[i][0] = leadRanges[i][1] + 640;
			} else if (height < 5) {
				leadRanges[i][0] = leadRanges[i][1] + 160;
			}
		}

		// Uses the height from the last layout pass, so a view not yet measured yields 0, and the
		// width set in updateDisplay does not affect this call.
		viewHeight = getMeasuredHeight();
		float chestGain = 0.0f;
		float limbNoGain = 0.0f;
		for (int i = 0; i < leadRanges.length; i++) {
			if (i < 6) {
				float height = (leadRanges[i][0] - leadRanges[i][1]) * amplitudeUnit;
				limbNoGain = limbNoGain + height;
			} else {
				float height = (leadRanges[i][0] - leadRanges[i][1]) * amplitudeUnit;
				chestGain = chestGain + height;
			}
		}
		// A zero curScale means pick automatically: the first gain pair whose total scaled height
		// fits in the view height in squares minus the reserved squares wins. With a 1000 px view,
		// 10 px squares and 30 squares per group, 1*30 + 1*30 = 60 ≤ 97, so gain 1 is chosen.
		if (curScale == 0){
			// If no candidate fits, finalScale keeps its value from the previous call (0 on the
			// first call), and the floor below then raises it to 0.5.
			for (int i = 1; i < scaleRange.length; i++) {
				if ((scaleRange[i][0] * limbNoGain + scaleRange[i][1] * chestGain) <= viewHeight/sWidth - reservedGrids) {
					finalScale[0] = scaleRange[i][0];
					finalScale[1] = scaleRange[i][1];
					break;
				}else{
					Log.i("lyj", "impropriate scale");
				}
			}
		}else{
			finalScale[0] = curScale;
			finalScale[1] = curScale;
		}

		// Floors both gains, so a forced curScale below 0.5 is also raised to 0.5.
		if(finalScale[0] < 0.5f) finalScale[0] = 0.5f;
		if(finalScale[1] < 0.5f) finalScale[1] = 0.5f;
		Log.i("lyj", "-------finalScale:" + finalScale[0] + ", " + finalScale[1]);
		//各行之间的空白高度
		rowSpacing = (viewHeight - (finalScale[0] * limbNoGain + finalScale[1] * chestGain) * sWidth - reservedGrids * sWidth) / (13);
		Log.i("lyj", "------------extra space12:" + rowSpacing+", height:" + viewHeight+", final total height:" + (finalScale[0] * limbNoGain + finalScale[1] * chestGain)*sWidth);

		// Only logged; beatCount is never changed from 0 here.
		int countSize = (beatCount + currentLead + 1);
		Log.i("lyj", "---------numberOfCount:" + countSize);
		Log.i("lyj", "-----------sWidth:" + sWidth + "height:" + viewHeight + "number of count:" + countSize + "mSgriwidth:" + sWidth);
	}

	//计算每道的基线值
	private void computeBaseline() {
		leadIOrigin = 0.0f;
		// Each baseline is the zero-amplitude y of its row: one gap plus the row's top span above
		// it. Lead I's top span is leadRanges[0][0] scaled.
		leadIBaseline = rowSpacing + leadRanges[0][0] * sWidth * amplitudeUnit * finalScale[0];
		Log.i("lyj", "---------extraSpace:" + rowSpacing+ "max0:" + (leadRanges[0][0]*sWidth*amplitudeUnit*finalScale[0]));

		leadIIOrigin = 0.0f;
		// Going down a row adds the previous lead's span below its baseline (−min), a gap, and the
		// next lead's span above its baseline (max), all scaled.
		leadIIBaseline = 2 * rowSpacing + (leadRanges[0][0] - leadRanges[0][1] + leadRanges[1][0]) * amplitudeUnit * sWidth * finalScale[0];

		leadIIIOrigin = 0.0f;
		leadIIIBaseline = 3 * rowSpacing + (leadRanges[0][0] - leadRanges[0][1] + leadRanges[1][0] - leadRanges[1][1] + leadRanges[2][0]) * amplitudeUnit * sWidth * finalScale[0];

		aVROrigin = 0.0f;
		// Same step written relative to the previous baseline: previous baseline + gap + (next max
		// − previous min) * scale.
		aVRBaseline = leadIIIBaseline + rowSpacing + (leadRanges[3][0] - leadRanges[2][1]) * amplitudeUnit * sWidth * finalScale[0];

		aVLOrigin = 0.0f;
		aVLBaseline = aVRBaseline + rowSpacing + (leadRanges[4][0] - leadRanges[3][1]) * amplitudeUnit * sWidth * finalScale[0];

		aVFOrigin = 0.0f;
		aVFBaseline = aVLBaseline + rowSpacing + (leadRanges[5][0] - leadRanges[4][1]) * amplitudeUnit * sWidth * finalScale[0];

		v1Origin = 0.0f;
		// The limb-to-chest step converts aVF's bottom with the limb gain and V1's top with the
		// chest gain. (min/320)*10 equals min * amplitudeUnit, so this is the same formula as the
		// other rows.
		v1Baseline = aVFBaseline + rowSpacing + leadRanges[6][0] * amplitudeUnit * sWidth * finalScale[1]
				- ((leadRanges[5][1]/320) * 10 * sWidth * finalScale[0]);

		v2Origin = 0.0f;
		// Chest rows after V1 all use finalScale[1].
		v2Baseline = v1Baseline + rowSpacing + (leadRanges[7][0] - leadRanges[6][1]) * amplitudeUnit * sWidth * finalScale[1];

		v3Origin = 0.0f;
		v3Baseline = v2Baseline + rowSpacing + (leadRanges[8][0] - leadRanges[7][1]) * amplitudeUnit * sWidth * finalScale[1];

		v4Origin = 0.0f;
		v4Baseline = v3Baseline + rowSpacing + (leadRanges[9][0] - leadRanges[8][1]) * amplitudeUnit * sWidth * finalScale[1];

		v5Origin = 0.0f;
		v5Baseline = v4Baseline + rowSpacing + (leadRanges[10][0] - leadRanges[9][1]) * amplitudeUnit * sWidth * finalScale[1];

		v6Origin = 0.0f;
		v6Baseline = v5Baseline + rowSpacing + (leadRanges[11][0] - leadRanges[10][1]) * amplitudeUnit * sWidth * finalScale[1];
	}

	private void drawBackground(Canvas canvas) {
		canvas.drawColor(gridBackgroundColor);
	}

	/**
	 * Each selected index covers a 16-sample slot, and the band is 15 samples wide, so
	 * neighbouring bands keep a one-sample gap. At 0.5 px per sample, index 3 shades x from 24 to
	 * 31.5 across the full height.
	 */
	private void drawSelection(Canvas canvas) {
		paint.setColor(Color.parseColor("#88ff0000"));
		for (int i =0 ; i < lpIndexList.size(); i ++) {
			int tempIndex = lpIndexList.get(i);
			canvas.drawRect(tempIndex * 16 * widthScale, 0,
					tempIndex * 16 * widthScale + 15 * widthScale, getMeasuredHeight(), paint);
		}
	}

	/**
	 * One paint colour and anti-aliasing serve all twelve traces.
	 */
	private void drawSignal(Canvas canvas) {
		paint.setColor(leadTrackLineSetColor);
		paint.setAntiAlias(true);

		long t1 = System.currentTimeMillis();


		// Lengths are at least 200 after updateDisplay, so this guard skips the constructor
		// placeholders and leads with no kept points.
		if (line1V.length >= 6 && vIndex[0] > 2) {
			// vIndex − 2 drops the trailing start pair that closes no segment, so n points draw n
			// − 1 segments; the guard vIndex > 2 needs at least two kept points.
			canvas.drawLines(line1V, 0, vIndex[0] - 2, paint);  //末尾重复的点不绘制
		}

		//画2导联
		if (line2V.length >= 6 && vIndex[1] > 2) {
			canvas.drawLines(line2V, 0, vIndex[1] - 2, paint);
		}

		if (line3V.length >= 6 && vIndex[2] > 2) {
			canvas.drawLines(line3V, 0, vIndex[2] - 2, paint);
		}
		if (line4V.length >= 6 && vIndex[3] > 2) {
			canvas.drawLines(line4V, 0, vIndex[3] - 2, paint);
		}
		if (line5V.length >= 6 && vIndex[4] > 2) {
			canvas.drawLines(line5V, 0, vIndex[4] - 2, paint);
		}
		if (line6V.length >= 6 && vIndex[5] > 2) {
			canvas.drawLines(line6V, 0, vIndex[5] - 2, paint);
		}

		// The chest-lead arrays follow the same rules with vIndex slots 6–11.
		if (line1Vb.length >= 6 && vIndex[6] > 2) {
			canvas.drawLines(line1Vb, 0, vIndex[6] - 2, paint);
		}
		if (line2Vb.length >= 6 && vIndex[7] > 2) {
			canvas.drawLines(line2Vb, 0, vIndex[7] - 2, paint);
		}
		if (line3Vb.length >= 6 && vIndex[8] > 2) {
			canvas.drawLines(line3Vb, 0, vIndex[8] - 2, paint);
		}
		if (line4Vb.length >= 6 && vIndex[9] > 2) {
			canvas.drawLines(line4Vb, 0, vIndex[9] - 2, paint);
		}
		if (line5Vb.length >= 6 && vIndex[10] > 2) {
			canvas.drawLines(line5Vb, 0, vIndex[10] - 2, paint);
		}
		if (line6Vb.length >= 6 && vIndex[11] > 2) {
			canvas.drawLines(line6Vb, 0, vIndex[11] - 2, paint);
		}

		Log.i("lyj", "--------draw time:" + (System.currentTimeMillis() - t1));
	}


	/**
	 * Page width from a per-slot sample count: widthScale * countOfGridSub * pageUnit pixels, with
	 * pageUnit slots per page; it sets viewWidth and the layout width together.
	 */
	private void setViewWidth(int countOfGridSub) {
		final float pxUnit = widthScale * countOfGridSub;
		viewWidth = pxUnit * pageUnit;
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = (int) Math.ceil(viewWidth);
		setLayoutParams(params);
	}

	/**
	 * Entry point for new data. The steps run in order because each reads fields the previous step
	 * writes: gains and gaps, then baselines, then segments, then overlay sizes. pWidth is the
	 * page length in samples, and _leadRanges needs twelve rows of three values.
	 */
	public void updateDisplay(List<EffectivePointData> effectivePointDataList, List<Integer> lpIndex,
							  View containerView, float pWidth, float[][] _leadRanges,
							  int[] lineViewIds, int lineIndex, float _secondLength, float curScale, float _sWidth, float _digestFre) {
		sWidth = _sWidth;
		this.containerView = containerView;
		paramWidth = pWidth;
		digestFre = _digestFre;

		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		float pageMilliSecond = pWidth * _secondLength;
		// pWidth times pixels per sample: 4000 samples * 25 * 10 / 500 = 2000 px. The new layout
		// width only takes effect on the next layout pass.
		viewWidth = (float) Math.ceil(pageMilliSecond * sWidth / digestFre);
		layoutParams.width = (int) Math.ceil(pageMilliSecond * sWidth / digestFre);
		Log.i("lyj", "---------unit change 12 view:" + _secondLength);
		setLayoutParams(layoutParams);
		secondLength = _secondLength;

		this.lineIndex = lineIndex;

		Log.i("lyj", "------width param:" + pWidth + ", width:" + viewWidth);

		refineScale(_leadRanges, curScale);
		computeBaseline();
		generateLeadsPoints(effectivePointDataList);

		this.lineViewIds = lineViewIds;

		bindLeadViews();

		// The selection and widthScale are updated after the segments are built; only
		// drawSelection reads them.
		lpIndexList.clear();
		lpIndexList.addAll(lpIndex);
		widthScale = secondLength * sWidth / digestFre;

		// Schedules onDraw so the new arrays and selection are painted.
		invalidate();

	}

	//每秒对应的细格子数
	private float secondLength = 25;
	/**
	 * Allocated empty in the constructor and not filled by any code in this class.
	 */
	private ArrayList<WavePoint> leadIEntries;
	private ArrayList<WavePoint> leadIIEntries;
	private ArrayList<WavePoint> leadIIIEntries;
	private ArrayList<WavePoint> aVREntries;
	private ArrayList<WavePoint> aVLEntries;
	private ArrayList<WavePoint> aVFEntries;
	private ArrayList<WavePoint> v1Entries;
	private ArrayList<WavePoint> v2Entries;
	private ArrayList<WavePoint> v3Entries;
	private ArrayList<WavePoint> v4Entries;
	private ArrayList<WavePoint> v5Entries;
	private ArrayList<WavePoint> v6Entries;


	/**
	 * Limb-lead segment arrays in x0,y0,x1,y1 groups; each generateLeadsPoints call replaces them.
	 */
	private float[] line1V;
	private float[] line2V;
	private float[] line3V;
	private float[] line4V;
	private float[] line5V;
	private float[] line6V;

	/**
	 * Chest-lead segment arrays, laid out the same way.
	 */
	private float[] line1Vb;
	private float[] line2Vb;
	private float[] line3Vb;
	private float[] line4Vb;
	private float[] line5Vb;
	private float[] line6Vb;


	/**
	 * The paint order matters: the background clears the canvas, the grid sits under the traces,
	 * and the selection bands are translucent on top so the traces stay visible.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas);
		drawGrid(canvas);
		drawSignal(canvas);
		drawSelection(canvas);

		super.onDraw(canvas);
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Kept only until the next refineScale, which reads the measured height again.
		viewHeight = h;

		super.onSizeChanged(w, h, oldw, oldh);
	}

	//每个导联已写入的坐标个数
	private int vIndex[] = new int[12];

	private int gridCount;

	private int bigGridCount;

	private int bigGridRow;


	//导联ⅰ
	float leadIBaseline, leadIOrigin;
	//导联ii
	float leadIIBaseline, leadIIOrigin;
	//导联iii
	float leadIIIBaseline, leadIIIOrigin;
	//导联avr
	float aVRBaseline, aVROrigin;
	//导联avl
	float aVLBaseline, aVLOrigin;
	//导联avf
	float aVFBaseline, aVFOrigin;
	//导联v1
	float v1Baseline, v1Origin;
	//导联v2
	float v2Baseline, v2Origin;
	//导联v3
	float v3Baseline, v3Origin;
	//导联v4
	float v4Baseline, v4Origin;
	//导联v5
	float v5Baseline, v5Origin;
	//导联v6
	float v6Baseline, v6Origin;


	/**
	 * Trace colour used by drawSignal for all twelve leads.
	 */
	protected int leadTrackLineSetColor = Color.parseColor("#76f112");//信号颜色
	//Detail grid color.
	private int lightGridLineColor;

}
