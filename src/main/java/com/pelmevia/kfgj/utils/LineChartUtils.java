/*
 * Configures MPAndroidChart LineChart views and fills them with one, two or four series built from
 * bean lists. Each public show method first calls initChart, which sets up axes, touch, animation,
 * the marker view and the mContext field; only after that do initLineDataSet and
 * initLineDataSetNoFill run, because they load the fill drawable through mContext. Points use the
 * list index as x, and an axis formatter maps that index back to a label taken from the first
 * list, so series drawn together line up by position, not by date. When no list yields a data set,
 * the chart is cleared and shows a no-data text instead.
 */
package com.pelmevia.kfgj.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.HealthManageMapBean;
import com.pelmevia.kfgj.bean.WeightBean;
import com.pelmevia.kfgj.view.MyMarkerView;
import com.pelmevia.kfgj.view.callback.MyMarkerCallBack;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds per-call chart state in its fields, so one instance reused for several charts keeps the
 * axes and legend of whichever chart was set up last; the show methods do not depend on these
 * fields after initChart returns.
 */
public class LineChartUtils {

    /**
     * Set by initChart and read by initLineDataSet for the fill drawable; it stays null until a
     * show method has run once.
     */
    private Context mContext;

    private XAxis xAxis;                //X轴
    private YAxis leftYAxis;            //左侧Y轴
    private YAxis rightYaxis;           //右侧Y轴
    private Legend legend;            //图例

    public LineChartUtils() {

    }

    /**
     * Resets the chart to the shared look before any data is attached: no grid background or
     * border, dragging and touch on, only the left Y axis shown, and the legend hidden. It also
     * stores the context in mContext and installs a new MyMarkerView built from lineCount, the
     * callback and type on every call, replacing any marker from an earlier call.
     */
    private void initChart(Context context, LineChart lineChart, int lineCount, MyMarkerCallBack myMarkerCallBack, int type) {

        //保存上下文
        this.mContext = context;

        Description description = new Description();
        description.setEnabled(false);
        lineChart.setDescription(description);//设置描述
        lineChart.setDescription(null);
        lineChart.setDrawGridBackground(false);//不绘制网格背景
        /* 是否可以拖动 */
        lineChart.setDragEnabled(true);
        /* 是否有触摸事件 */
        lineChart.setTouchEnabled(true);
        // Both calls start animations, so the X and Y phases both animate, over 1.5 and 2.5
        // seconds.
        lineChart.animateY(2500);//默认动画
        lineChart.animateX(1500);//默认动画

        //设置多少条线
        lineChart.setMarkerView(new MyMarkerView(context, R.layout.markerview_line, lineCount, myMarkerCallBack, type));

        lineChart.setDrawBorders(false);//不需要显示边框，默认为false

        // Cached so the axis settings below act on this chart's own axis objects; the show methods
        // later fetch the same X axis again to set the label formatter.
        xAxis = lineChart.getXAxis();
        leftYAxis = lineChart.getAxisLeft();
        rightYaxis = lineChart.getAxisRight();

        xAxis.setDrawGridLines(false);//不需要显示网格线，默认为true
        // Grid lines stay on only for the left axis in effect, since the right axis is disabled
        // just below.
        rightYaxis.setDrawGridLines(true);
        leftYAxis.setDrawGridLines(true);
        rightYaxis.setEnabled(false);//禁掉右侧Y轴，默认为true
        leftYAxis.setEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // X starts at 0 and steps by 1 because every entry's x is its list index; with granularity
        // 1 the formatter is only asked for whole positions such as 0, 1, 2.
        xAxis.setAxisMinimum(0);//设置X轴最小值
        xAxis.setGranularity(1);//设置X轴最小间隔为1
        // Pinning the left axis at 0 keeps the baseline fixed; values below zero fall outside the
        // visible range instead of moving the axis down.
        leftYAxis.setAxisMinimum(0);//设置Y轴最小值
        rightYaxis.setAxisMinimum(0);

        //得到图例，就是折线前面显示的小图标
        legend = lineChart.getLegend();

        // With the legend hidden, the labels passed to each LineDataSet are never shown.
        legend.setEnabled(false);//不显示图例
    }

    /**
     * Gives a series the shared style: 3-pixel line and dots in the series colour, hollow dots,
     * and a filled area under the line. It must run after initChart, because the fill drawable
     * comes from mContext and a null context here would fail inside ContextCompat.getDrawable.
     */
    private void initLineDataSet(LineDataSet lineDataSet, int color, LineDataSet.Mode mode) {
        lineDataSet.setColor(color);//线的颜色
        lineDataSet.setCircleColor(color);////获得圆形覆盖点的颜色 --原点的颜色
        lineDataSet.setLineWidth(3f);//设置线的宽度
        lineDataSet.setCircleRadius(3f);//设置原点的大小
        lineDataSet.setDrawCircleHole(true);//是否画空心圆
        lineDataSet.setValueTextSize(10f);//设置折现上的数据显示的大小
        lineDataSet.setDrawFilled(true);////设置线下面区域
        lineDataSet.setFormLineWidth(1f);//设置标签形式的大小
        lineDataSet.setFormSize(15.f);
        // A null mode falls back to cubic Bezier; every caller in this class passes CUBIC_BEZIER
        // explicitly, so the fallback only matters for new callers.
        if (mode == null) {
            //模式为曲线或者直线
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            lineDataSet.setMode(mode);
        }

        //设置线下的背景颜色
        lineDataSet.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.fade_bule));
    }

    /**
     * Same style as initLineDataSet but with no area fill and no drawable, so it does not touch
     * mContext; it is used for the second blood-pressure series so only one area is shaded.
     */
    private void initLineDataSetNoFill(LineDataSet lineDataSet, int color, LineDataSet.Mode mode) {
        lineDataSet.setColor(color);//线的颜色
        lineDataSet.setCircleColor(color);////获得圆形覆盖点的颜色 --原点的颜色
        lineDataSet.setLineWidth(3f);//设置线的宽度
        lineDataSet.setCircleRadius(3f);//设置原点的大小
        lineDataSet.setDrawCircleHole(true);//是否画空心圆
        lineDataSet.setValueTextSize(10f);//设置折现上的数据显示的大小
        lineDataSet.setDrawFilled(false);////设置线下面区域
        lineDataSet.setFormLineWidth(1f);//设置标签形式的大小
        lineDataSet.setFormSize(15.f);
        if (mode == null) {
            //模式为曲线或者直线
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            lineDataSet.setMode(mode);
        }
    }

    /**
     * 显示双线折线图
     *
     * @param context
     * @param lineChart
     * @param dataList1
     * @param color1
     * @param dataList2
     * @param color2
     * @param myMarkerCallBack
     * @param type
     */
    public void showDoubleLineChart(Context context, LineChart lineChart, final List<HealthManageMapBean.HealthMapItem.XyItem> dataList1, int color1, List<HealthManageMapBean.HealthMapItem.XyItem> dataList2, int color2, MyMarkerCallBack myMarkerCallBack, int type) {
        // Each list is checked on its own, so either series may be drawn alone. Points are not
        // matched by date, so the lists are expected to cover the same positions.
        initChart(context, lineChart, 2, myMarkerCallBack, type);
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        if (dataList1 != null && dataList1.size() != 0) {
            String[] mVals = new String[dataList1.size()];
            for (int i = 0; i < dataList1.size(); i++) {
                mVals[i] = dataList1.get(i).x_date;
            }
            // Labels for every series come from dataList1 only, and no formatter is set at all if
            // dataList1 is empty while dataList2 is not. Example: value 2.7 truncates to 2 and
            // returns item 2's x_date; -1.5 truncates to -1 and is clamped to 0; with three items,
            // 5 returns the text "5".
            IAxisValueFormatter formatter = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int position = (int) value;
                    if (position < 0) {
                        position = 0;
                    }
                    if (position < dataList1.size()) {
                        return dataList1.get(position).x_date;
                    }
                    return position + "";
                }
            };
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
            xAxis.setValueFormatter(formatter);

            ArrayList<Entry> values1 = new ArrayList<>();
            for (int i = 0; i < dataList1.size(); i++) {
                // Float.parseFloat throws NumberFormatException for non-numeric text and
                // NullPointerException for null, so one bad y_value aborts the whole chart setup
                // after initChart has already run.
                float value = Float.parseFloat(dataList1.get(i).y_value);
                values1.add(new Entry(i, value));
            }
            // The empty label is never visible because initChart disables the legend; values on
            // the points are hidden too, leaving the marker view as the way to read exact numbers.
            LineDataSet lineDataSet1 = new LineDataSet(values1, "");
            lineDataSet1.setDrawValues(false);
            initLineDataSet(lineDataSet1, color1, LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSets.add(lineDataSet1);
        }

        // Uses the same index-as-x scheme, so item i of dataList2 sits above label i of dataList1.
        if (dataList2 != null && dataList2.size() != 0) {
            ArrayList<Entry> values2 = new ArrayList<>();
            for (int i = 0; i < dataList2.size(); i++) {
                float value = Float.parseFloat(dataList2.get(i).y_value);
                values2.add(new Entry(i, value));
            }
            LineDataSet lineDataSet2 = new LineDataSet(values2, "");
            lineDataSet2.setDrawValues(false);
            initLineDataSet(lineDataSet2, color2, LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSets.add(lineDataSet2);
        }

        // clear() drops any data from a previous call, so the chart falls back to its no-data text
        // rather than showing stale lines.
        if (lineDataSets.size() == 0) {
            lineChart.clear();
            lineChart.setNoDataText("暂无数据");
        } else {
            LineData lineData = new LineData(lineDataSets);
            lineChart.setData(lineData);
        }

    }

    /**
     * Draws two series from one list: high pressure filled and low pressure unfilled. The marker
     * view gets type 0, while the caller's type only picks the label style in the formatter below.
     */
    public void showDoubleLineChart1(Context context, LineChart lineChart, final List<WeightBean.ModelBean> dataList1, int color1, int color2, MyMarkerCallBack myMarkerCallBack, int type) {
        initChart(context, lineChart, 2, myMarkerCallBack, 0);
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        if (dataList1 != null && dataList1.size() != 0) {
            String[] mVals = new String[dataList1.size()];
            for (int i = 0; i < dataList1.size(); i++) {
                mVals[i] = dataList1.get(i).getDate_ytd();
            }
            IAxisValueFormatter formatter = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int position = (int) value;
                    if (position < 0) {
                        position = 0;
                    }
                    if (position < dataList1.size()) {
                        // type 1 passes the whole date string to DataUtils.dateToWeek. type 2
                        // keeps characters from index 8 on, and any other type keeps indexes 5 and
                        // 6. A string too short for these indexes throws
                        // StringIndexOutOfBoundsException while the axis is drawn.
                        if (type == 1) {
                            return DataUtils.dateToWeek(dataList1.get(position).getDate_ytd());
                        }else if (type == 2) {
                            return dataList1.get(position).getDate_ytd().substring(8);
                        }else {
                            return dataList1.get(position).getDate_ytd().substring(5, 7);
                        }
                    }
                    // Positions past the end of the list get an empty label here, unlike the
                    // XyItem charts, which print the index.
                    return "";
                }
            };
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
            xAxis.setValueFormatter(formatter);

            ArrayList<Entry> values1 = new ArrayList<>();
            for (int i = 0; i < dataList1.size(); i++) {
                // The int cast drops the fractional part, so 120.9 plots as 120 and the drawn
                // value text shows the whole number.
                int value = (int) dataList1.get(i).getHight_pressure();
                values1.add(new Entry(i, value));
            }
            LineDataSet lineDataSet1 = new LineDataSet(values1, "");
            lineDataSet1.setDrawValues(true);
            initLineDataSet(lineDataSet1, color1, LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSets.add(lineDataSet1);
        }

        // Same condition as the block above, so both pressure series are built together or neither
        // is.
        if (dataList1 != null && dataList1.size() != 0) {
            ArrayList<Entry> values2 = new ArrayList<>();
            for (int i = 0; i < dataList1.size(); i++) {
                int value = (int) dataList1.get(i).getLow_pressure();
                values2.add(new Entry(i, value));
            }
            LineDataSet lineDataSet2 = new LineDataSet(values2, "");
            lineDataSet2.setDrawValues(true);
            // Left unfilled so only the high-pressure line has a shaded area under it.
            initLineDataSetNoFill(lineDataSet2, color2, LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSets.add(lineDataSet2);
        }

        if (lineDataSets.size() == 0) {
            lineChart.clear();
            lineChart.setNoDataText("暂无数据");
        } else {
            LineData lineData = new LineData(lineDataSets);
            lineChart.setData(lineData);
        }

    }

    /**
     * 显示4线折线图
     *
     * @param context
     * @param lineChart
     * @param dataList1
     * @param color1
     * @param dataList2
     * @param color2
     * @param myMarkerCallBack
     * @param type
     */
    public void showFourLineChart(Context context, LineChart lineChart, final List<HealthManageMapBean.HealthMapItem.XyItem> dataList1, int color1, List<HealthManageMapBean.HealthMapItem.XyItem> dataList2, int color2, List<HealthManageMapBean.HealthMapItem.XyItem> dataList3, int color3, List<HealthManageMapBean.HealthMapItem.XyItem> dataList4, int color4, MyMarkerCallBack myMarkerCallBack, int type) {
        // Same flow as showDoubleLineChart extended to four independent lists, with labels taken
        // from dataList1 alone; any subset of non-empty lists is drawn.
        initChart(context, lineChart, 2, myMarkerCallBack, type);
        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        if (dataList1 != null && dataList1.size() != 0) {
            String[] mVals = new String[dataList1.size()];
            for (int i = 0; i < dataList1.size(); i++) {
                mVals[i] = dataList1.get(i).x_date;
            }
            IAxisValueFormatter formatter = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int position = (int) value;
                    if (position < 0) {
                        position = 0;
                    }
                    if (position < dataList1.size()) {
                        return dataList1.get(position).x_date;
                    }
                    return position + "";
                }
            };
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
            xAxis.setValueFormatter(formatter);

            ArrayList<Entry> values1 = new ArrayList<>();
            for (int i = 0; i < dataList1.size(); i++) {
                float value = Float.parseFloat(dataList1.get(i).y_value);
                values1.add(new Entry(i, value));
            }
            LineDataSet lineDataSet1 = new LineDataSet(values1, "");
            lineDataSet1.setDrawValues(false);
            initLineDataSet(lineDataSet1, color1, LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSets.add(lineDataSet1);
        }

        // Each extra series is added only when its own list is non-null and non-empty, and it is
        // plotted by index against dataList1's labels.
        if (dataList2 != null && dataList2.size() != 0) {
            ArrayList<Entry> values2 = new ArrayList<>();
            for (int i = 0; i < dataList2.size(); i++) {
                float value = Float.parseFloat(dataList2.get(i).y_value);
                values2.add(new Entry(i, value));
            }
            LineDataSet lineDataSet2 = new LineDataSet(values2, "");
            lineDataSet2.setDrawValues(false);
            initLineDataSet(lineDataSet2, color2, LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSets.add(lineDataSet2);
        }

        // Same handling as the second series; an empty dataList3 is skipped without affecting
        // dataList4.
        if (dataList3 != null && dataList3.size() != 0) {
            ArrayList<Entry> values3 = new ArrayList<>();
            for (int i = 0; i < dataList3.size(); i++) {
                float value = Float.parseFloat(dataList3.get(i).y_value);
                values3.add(new Entry(i, value));
            }
            LineDataSet lineDataSet3 = new LineDataSet(values3, "");
            lineDataSet3.setDrawValues(false);
            initLineDataSet(lineDataSet3, color3, LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSets.add(lineDataSet3);
        }

        if (dataList4 != null && dataList4.size() != 0) {
            ArrayList<Entry> values4 = new ArrayList<>();
            for (int i = 0; i < dataList4.size(); i++) {
                float value = Float.parseFloat(dataList4.get(i).y_value);
                values4.add(new Entry(i, value));
            }
            LineDataSet lineDataSet4 = new LineDataSet(values4, "");
            lineDataSet4.setDrawValues(false);
            initLineDataSet(lineDataSet4, color4, LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSets.add(lineDataSet4);
        }

        // Reached with an empty list only when all four inputs were null or empty.
        if (lineDataSets.size() == 0) {
            lineChart.clear();
            lineChart.setNoDataText("暂无数据");
        } else {
            LineData lineData = new LineData(lineDataSets);
            lineChart.setData(lineData);
        }

    }

    /**
     * 单线折线图
     *
     * @param context
     * @param lineChart
     * @param dataList
     * @param color
     * @param myMarkerCallBack
     * @param type
     */
    public void showSingleLineChart(Context context, LineChart lineChart, final List<HealthManageMapBean.HealthMapItem.XyItem> dataList, int color, MyMarkerCallBack myMarkerCallBack, int type) {
        // Single-series form of the XyItem chart: one filled line with values hidden on the
        // points. With a null or empty list, only the chart setup and the no-data state apply.
        initChart(context, lineChart, 1, myMarkerCallBack, type);
        List<ILineDataSet> lineDataSets = new ArrayList<>();
        if (dataList != null && dataList.size() != 0) {
            String[] mVals = new String[dataList.size()];
            for (int i = 0; i < dataList.size(); i++) {
                mVals[i] = dataList.get(i).x_date;
            }
            IAxisValueFormatter formatter = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int position = (int) value;
                    if (position < 0) {
                        position = 0;
                    }
                    // Positions past the end print the index itself, as in the multi-line XyItem
                    // charts.
                    if (position < dataList.size()) {
                        return dataList.get(position).x_date;
                    }
                    return position + "";
                }
            };
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
            xAxis.setValueFormatter(formatter);

            ArrayList<Entry> values1 = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                float value = Float.parseFloat(dataList.get(i).y_value);
                values1.add(new Entry(i, value));
            }
            LineDataSet lineDataSet1 = new LineDataSet(values1, "");
            lineDataSet1.setDrawValues(false);
            initLineDataSet(lineDataSet1, color, LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSets.add(lineDataSet1);
        }
        if (lineDataSets.size() == 0) {
            lineChart.clear();
            lineChart.setNoDataText("暂无数据");
        } else {
            LineData lineData = new LineData(lineDataSets);
            lineChart.setData(lineData);
        }

    }

    /**
     * Plots one measurement chosen by str from WeightBean.ModelBean items. Labels use the same
     * type switch as showDoubleLineChart1, and the marker view again gets type 0.
     */
    public void showSingleLineChart1(Context context, LineChart lineChart, final List<WeightBean.ModelBean> dataList, int color, MyMarkerCallBack myMarkerCallBack, int type,String str) {
        initChart(context, lineChart, 1, myMarkerCallBack, 0);
        List<ILineDataSet> lineDataSets = new ArrayList<>();
        if (dataList != null && dataList.size() != 0) {
            String[] mVals = new String[dataList.size()];
            for (int i = 0; i < dataList.size(); i++) {
                mVals[i] = dataList.get(i).getDate_ytd();
            }
            IAxisValueFormatter formatter = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int position = (int) value;
                    if (position < 0) {
                        position = 0;
                    }
                    if (position < dataList.size()) {
                        if (type == 1) {
                            return DataUtils.dateToWeek(dataList.get(position).getDate_ytd());
                        }else if (type == 2) {
                            return dataList.get(position).getDate_ytd().substring(8);
                        }else {
                            return dataList.get(position).getDate_ytd().substring(5, 7);
                        }
                    }
                    return "";
                }
            };
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
            xAxis.setValueFormatter(formatter);

            ArrayList<Entry> values1 = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                // Starts at 0 so an unmatched str plots every point at zero instead of failing. A
                // null str throws NullPointerException at the first equals call.
                float value = 0;
                // Each getter's result is turned into its string form and parsed back into a
                // float. If the string form is not numeric, parsing throws NumberFormatException.
                if (str.equals("tz")){
                    value = Float.parseFloat(dataList.get(i).getWeight()+"");
                }else if (str.equals("xl")){
                    value = Float.parseFloat(dataList.get(i).getHeart_rate()+"");
                }else if (str.equals("xy")){
                    value = Float.parseFloat(dataList.get(i).getBlood_oxygen()+"");
                }else if (str.equals("tw")){
                    value = Float.parseFloat(dataList.get(i).getTemperature()+"");
                }
                values1.add(new Entry(i, value));
            }
            // The "ddd" label is not shown, since the legend is disabled in initChart.
            LineDataSet lineDataSet1 = new LineDataSet(values1, "ddd");

            // Unlike the XyItem charts, values are printed above each point here.
            lineDataSet1.setDrawValues(true);
            initLineDataSet(lineDataSet1, color, LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSets.add(lineDataSet1);
        }
        // Clearing leaves only the no-data text, so a chart reused with an empty list does not
        // keep lines from an earlier call.
        if (lineDataSets.size() == 0) {
            lineChart.clear();
            lineChart.setNoDataText("暂无数据");
        } else {
            LineData lineData = new LineData(lineDataSets);
            lineChart.setData(lineData);
        }

    }

}
