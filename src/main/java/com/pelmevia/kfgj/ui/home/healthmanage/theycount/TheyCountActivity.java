/*
 * Shows today's step count, the distance and energy worked out from it, progress toward a daily
 * target, and a bar chart of recent days. initData reads the count from the "bs" extra and uses
 * stored height and weight. It then asks the presenter for the target and the chart history; it
 * writes to views, so initView must have found them first. The target arrives in getTargetNumber,
 * or in setTargetNumber after the user picks one in the bottom dialog. Both redraw the progress
 * picture through setImgBs, and setMapData draws one bar per date in DataUtils.getWeekList.
 */
package com.pelmevia.kfgj.ui.home.healthmanage.theycount;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.HealthManageMapBean;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.utils.DataUtils;
import com.pelmevia.kfgj.view.BottomDialogFr;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TheyCountActivity extends BaseActivity<TheyCountPresenter> implements ITheyCountView, OnChartValueSelectedListener {
    private TextView mTvMb, mTvJuli, mTvXiaohao,mTvBs;
    private BottomDialogFr bottomDialogFr;
    /**
     * Daily step target. It is 0 until the server answers or a new target is saved, and setImgBs
     * measures progress against it.
     */
    private int mBBs;
    /**
     * Today's step count, kept as the text from the "bs" extra and parsed again each time it is
     * used.
     */
    private String currentbs;
    private BarChart chart;
    private ImageView mIvBs;
    /**
     * 数字转固定几位小数的字符串
     */
    public static String doubleToString(double num) {
        //使用0.00不足位补0，#.##仅保留有效位
        return new DecimalFormat("0.00").format(num);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_bs;
    }

    @Override
    public void initData() {
        // currentbs must be set before the target request goes out, because that request's
        // callback parses it.
        currentbs=getIntent().getStringExtra("bs");
        presenter.getTargetNumber();
        // The count is truncated for display; "5234.0" shows as 5234. A missing or non-numeric
        // extra throws here.
        mTvBs.setText(""+ (int) Double.parseDouble(currentbs));
        double v = Double.parseDouble(WorkPreference.INSTANCE.getHeight());
        // Height is divided by 100 and stride is taken as 0.37 of that. For example, 170 gives
        // 1.7, a stride of 0.629, and 6290 for 10000 steps, which becomes 6.29 after the division
        // by 1000.
        double v1= v /100;
        double v3=0.37*v1;
        double v2 =Double.parseDouble( currentbs);
        double v4= v3*v2;
        //注意，千米长度用此
        double juli=v4/1000;
        // Energy is distance × weight × 0.8214; 6.29 with weight 60 gives 377.4 × 0.8214 ≈ 310.00
        // after two-decimal formatting.
        double v5 = juli * Double.parseDouble(WorkPreference.INSTANCE.getWeight());
        double v6=v5*0.8214;
        mTvJuli.setText(""+doubleToString(juli));
        mTvXiaohao.setText(""+doubleToString(v6));

        String time2 = DataUtils.getCurrentDate();
        String time1=DataUtils.getWeekBefore();
        // The chart history runs from DataUtils.getWeekBefore to today, so it covers the days
        // listed by getWeekList.
        presenter.getHealthMap(time1,time2);
    }

    @Override
    public TheyCountPresenter initPresenter() {
        presenter = new TheyCountPresenter(this);
        return presenter;
    }

    @Override
    public void initView() {
        RelativeLayout rlTitlebar = (RelativeLayout) findViewById(R.id.include_titlebar);
        new TitleBarManager.Builder(rlTitlebar, "步数")
                .goGreenBack(this)
                .addRightTextClick("设定目标", v -> {
                    // The dialog's chosen value goes to setNumberClickListener, which saves it
                    // through the presenter.
                    bottomDialogFr = new BottomDialogFr(setNumberClickListener, "bs", this);
                    bottomDialogFr.show(getSupportFragmentManager(), "DF");
                });
        mTvMb = findViewById(R.id.tv_mb);
        mIvBs = findViewById(R.id.iv_bs);
        mTvBs = findViewById(R.id.tv_bs);
        chart = (BarChart) findViewById(R.id.chart1);
        mTvJuli = findViewById(R.id.tv_juli);
        mTvXiaohao = findViewById(R.id.tv_xiaohao);
    }

    /**
     * 设定步数
     */
    private BottomDialogFr.OnItemClickListener setNumberClickListener = s -> {
        presenter.addOrUpdateTargetNumber(s);
    };

    @Override
    public void getTargetNumber(BaseResponse baseResponseGetNumber) {
        String str;
        // A null model means no target is stored and it counts as 0. Otherwise the model's text,
        // such as "8000.0", is parsed and truncated to 8000.
        if (baseResponseGetNumber.model == null) {
            str = "0";
        } else {
            str = "" + (int) Double.parseDouble(baseResponseGetNumber.model.toString());
        }
        mBBs = Integer.parseInt(str);
        mTvMb.setText(""+mBBs);
        // The picture is redrawn here because it depends on both the target and the step count.
        setImgBs((int) Double.parseDouble(currentbs));
    }

    @Override
    public void setTargetNumber(String number) {
        mTvMb.setText(number);
        // Truncates the entered text in the same way, so "8000.5" gives a target of 8000 while the
        // label still shows "8000.5".
        mBBs = (int) Double.parseDouble(number);
        setImgBs((int) Double.parseDouble( currentbs));
    }

    @Override
    public void setMapData(ArrayList<HealthManageMapBean.HealthMapItem> data) {
        HealthManageMapBean.HealthMapItem itemXYS = new HealthManageMapBean.HealthMapItem();
        for (int i = 0; i < data.size(); i++) {
            // Only the first series whose type is "6" is charted; any later ones are skipped.
            if (data.get(i).type.equals("6")) {
                itemXYS = data.get(i);
                break;
            }
        }
        List<String> weekList = DataUtils.getWeekList();
        chart.getDescription().setText("");
        chart.setNoDataText("暂无数据");
        //设置是否可以触摸
        chart.setDragEnabled(true);
        //拖拽缩放
        chart.setPinchZoom(true);
        //X坐标轴是否可拖拽缩放
        chart.setScaleXEnabled(true);
        //Y坐标轴是否可拖拽缩放
        chart.setScaleYEnabled(false);
        //设置动画效果
        chart.animateXY(3000, 3000);

        // The chart draws value labels only while fewer than 90 entries are visible, which the
        // seven daily bars always are.
        chart.setMaxVisibleValueCount(90);
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        //X坐标轴显示位置(默认在顶部)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //X坐标轴刻度
        xAxis.setGranularity(1f);

        //X坐标轴值
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Bars sit at x = 1..7, so the label for x comes from weekList[x - 1]. Any x outside
                // the list gets an empty label.
                int index = (int) value;
                return index >= 1 && index <= weekList.size() ? DataUtils.dateToWeek(weekList.get(index - 1)) : "";
            }
        });

        YAxis leftAxis = chart.getAxisLeft();

        //Y轴内所有数据的表现形式
        leftAxis.setDrawGridLines(false);
        leftAxis.setGridLineWidth(Utils.convertDpToPixel(1f));
        leftAxis.setGridColor(getResources().getColor(android.R.color.background_dark));
        leftAxis.setLabelCount(5, false);
        //y轴最小值
        leftAxis.setAxisMinValue(0);

        //正负偏移量两端显示空白
        leftAxis.setSpaceTop(15);

        // The dates are collected in series order so that indexOf can map a week date back to its
        // point in xy; if a date appears twice, the first point is used.
        List<String> xAxisValue = new ArrayList<>();
        for (int i = 0; i < itemXYS.xy.size(); i++) {
            xAxisValue.add(itemXYS.xy.get(i).x_date);
        }
        List<BarEntry> yAxisValues = new ArrayList<>();
        // One bar per week date at x = i + 1. A day with a point uses its y_value, for example
        // 5234 at x = 3 if the third date matches, and a day with no point gets 0.
        for (int i = 0; i < weekList.size(); i++) {
            BarEntry entry;
            if (xAxisValue.contains(weekList.get(i))) {
                entry = new BarEntry(i + 1, Float.parseFloat(itemXYS.xy.get(xAxisValue.indexOf(weekList.get(i))).y_value));

            } else {
                entry = new BarEntry(i + 1, 0f);
            }
            yAxisValues.add(entry);

        }
        BarDataSet barDataSet = new BarDataSet(yAxisValues, "步数");
        barDataSet.setColor(Color.parseColor("#00BE6E"));
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);
        BarData barData = new BarData(dataSets);
        // Bars are 1 apart on x, so a width of 0.5 leaves an equal gap between neighbouring bars.
        barData.setBarWidth(0.5f);
        //柱状图内数据表现形式
        barData.setValueTextSize(10);
        chart.setData(barData);
    }
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
    /**
     * Picks the progress picture for bs steps against target mBBs. Zero steps gives bs16, reaching
     * or passing the target gives bs1, and every other count is measured in fourteenths of the
     * target.
     */
    private void setImgBs(int bs)
    {
        double juli;
        // Checked before the target comparison, so zero steps shows bs16 even while the target is
        // still 0.
        if(bs==0){
            mIvBs.setImageResource(R.mipmap.bs16);
        }else if(bs>=mBBs){
            mIvBs.setImageResource(R.mipmap.bs1);
        }else {
            // Integer division: a target of 7000 gives parts of 500, so 3200 steps gives 6.4,
            // which selects bs9. A target under 14 gives 0 here, and the double division then
            // gives Infinity, so any nonzero count below the target shows bs2.
            int v =(mBBs/ 14);
            juli=(double) bs/v;
            // Each whole part moves the image one step up, from bs15 to bs2; from 13 parts up to
            // the target the image is bs2.
            if (juli < 1) {
                mIvBs.setImageResource(R.mipmap.bs15);
            } else if (juli < 2) {
                mIvBs.setImageResource(R.mipmap.bs14);
            }else if (juli < 3) {
                mIvBs.setImageResource(R.mipmap.bs13);
            }else if (juli < 4) {
                mIvBs.setImageResource(R.mipmap.bs12);
            }else if (juli < 5) {
                mIvBs.setImageResource(R.mipmap.bs11);
            }else if (juli < 6) {
                mIvBs.setImageResource(R.mipmap.bs10);
            }else if (juli < 7) {
                mIvBs.setImageResource(R.mipmap.bs9);
            }else if (juli < 8) {
                mIvBs.setImageResource(R.mipmap.bs8);
            }else if (juli < 9) {
                mIvBs.setImageResource(R.mipmap.bs7);
            }else if (juli < 10) {
                mIvBs.setImageResource(R.mipmap.bs6);
            }else if (juli < 11) {
                mIvBs.setImageResource(R.mipmap.bs5);
            }else if (juli < 12) {
                mIvBs.setImageResource(R.mipmap.bs4);
            }else if (juli < 13) {
                mIvBs.setImageResource(R.mipmap.bs3);
            }else {
                mIvBs.setImageResource(R.mipmap.bs2);
            }

        }

    }
}
