/*
 * Shows one health measurement, picked by the "healthType" intent extra, as a line chart and as a
 * list of records grouped by day, over a week, month, year or custom date range. initView reads
 * the type and sets the current week as the range. initData sets the labels and asks
 * HealthManagePresenter for data. The presenter's reply arrives in getWeightChart, which keeps the
 * records in modelAll, draws the chart and rebuilds the list. Changing the range, returning from
 * DateChoicActivity or adding a record sends a new request, while the period popup only redraws
 * the chart from modelAll.
 */
package com.pelmevia.kfgj.ui.home.healthmanage.weight;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.HealthManageMapBean;
import com.pelmevia.kfgj.bean.HealthManageNewBean;
import com.pelmevia.kfgj.bean.TimeInfo;
import com.pelmevia.kfgj.bean.WeightBean;
import com.pelmevia.kfgj.bean.WeightRecordBean;
import com.pelmevia.kfgj.ui.home.healthmanage.HealthManagePresenter;
import com.pelmevia.kfgj.ui.home.healthmanage.IHealthManageView;
import com.pelmevia.kfgj.utils.DataUtils;
import com.pelmevia.kfgj.utils.LineChartUtils;
import com.pelmevia.kfgj.view.BottomDialogFr;
import com.pelmevia.kfgj.view.callback.MyMarkerCallBack;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.angmarch.views.NiceSpinner;

public class WeightActivity extends BaseActivity<HealthManagePresenter> implements IHealthManageView, View.OnClickListener, MyMarkerCallBack {


    private LinearLayout mLlBack,mLlWeek,mLlMonth,mLlyear,mLlTitle;
    private RelativeLayout mLlCheck;
    private TextView mTvTitle,mTvWeek,mTvMonth,mTvyear,mTvCheck,mTvUnit;
    private TextView mTvRecord,mTvAdd,mTvyearLine,mTvWeekLine,mTvMonthLine;
    private LineChart mLineChartWeight;
    private PopupWindow mPopupWindow;
    private RecyclerView mRv;
    private BottomDialogFr bottomDialogFr;
    /**
     * Items of the period popup, looked up again each time showPop runs; until the popup is first
     * shown they are null, so onClick can never match them.
     */
    private TextView tv_1,tv_2,tv_3,tv_4;
    /**
     * Day groups shown by the RecyclerView; cleared and rebuilt on every chart response.
     */
    private List<WeightRecordBean> weightRecordBeanList=new ArrayList<>();
    private WeightRecordAdapter adapter;
    private ImageView mIvCheck;
    /**
     * Bounds of the current request, as produced by DataUtils.dateToString; every refetch passes
     * them with healthType.
     */
    private String startTime,endTime;
    /**
     * Range granularity passed to LineChartUtils: 1 week, 2 month, 3 year; the default 1 matches
     * the week range set in initView.
     */
    private int TimeType=1;
    /**
     * Intent extra that picks labels, units, single or double chart and which value goes into each
     * list row; "xueya" is the only type drawn as a double line.
     */
    String healthType;
    private NiceSpinner spinner;
    /**
     * Latest response in reversed order; replaced, not merged, by each getWeightChart call, and
     * the source every period filter starts from.
     */
    private List<WeightBean.ModelBean> modelAll=new ArrayList<>();
    /**
     * Scratch lists for the morning, noon and evening filters, refilled from modelAll on each
     * selection.
     */
    private List<WeightBean.ModelBean> modelZao=new ArrayList<>();
    private List<WeightBean.ModelBean> modelWu=new ArrayList<>();
    private List<WeightBean.ModelBean> modelWan=new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.activity_weight;
    }


    /**
     * Reads healthType and views set in initView; a type outside the five branches keeps the
     * layout's default texts and still requests data.
     */
    @Override
    public void initData() {
        if(healthType.equals("tz")){
            mTvRecord.setText("记录体重");
            mTvAdd.setText("记录体重");
            mTvUnit.setText("单位-公斤");

        }else if(healthType.equals("xl")){
            mTvRecord.setText("心率记录");
            mTvAdd.setText("记录心率");
            mTvUnit.setText("单位-次/分");

        }else if(healthType.equals("xy")){
            mTvRecord.setText("血氧记录");
            mTvAdd.setText("记录血氧");
            mTvUnit.setText("单位-%");

        }else if(healthType.equals("tw")){
            mTvRecord.setText("体温记录");
            mTvAdd.setText("记录体温");
            mTvUnit.setText("单位-℃");

        }else if(healthType.equals("xueya")){
            mTvRecord.setText("血压记录");
            mTvAdd.setText("记录血压");
            mTvUnit.setText("单位-毫米汞柱");

        }
        // First load for the current week; the reply comes back through getWeightChart.
        presenter.getWeightChart(startTime, endTime, healthType);

    }
    /**
     * Popwindow弹框的布局
     */
    private void showPop() {
        // A new content view is inflated on every call, so tv_1..tv_4 are re-bound and listeners
        // re-added each time; the transparent background together with outside-touchable lets a
        // tap outside close the popup.
        mPopupWindow.setContentView(LayoutInflater.from(this).inflate(R.layout.popuplayout, null));
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Anchored directly under the period selector with no offset.
        mPopupWindow.showAsDropDown(mLlCheck,0, 0);
        tv_1 = (TextView) (mPopupWindow.getContentView().findViewById(R.id.tv_1));
        tv_2 = (TextView) (mPopupWindow.getContentView().findViewById(R.id.tv_2));
        tv_3 = (TextView) (mPopupWindow.getContentView().findViewById(R.id.tv_3));
        tv_4 = (TextView) (mPopupWindow.getContentView().findViewById(R.id.tv_4));
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);

    }





    @Override
    public HealthManagePresenter initPresenter() {
        // Passing this as the view lets the presenter call back into getWeightChart and
        // addSuccsees.
        presenter=new HealthManagePresenter(this);
        return presenter;
    }
    @Override
    public void initView() {
        mTvTitle = findViewById(R.id.tv_includetitlebar_title);
        mLlTitle=findViewById(R.id.ll_title);
        mTvRecord=findViewById(R.id.tv_record);
        mTvAdd=findViewById(R.id.tv_add1);
        mLlTitle.setOnClickListener(this);

        mLineChartWeight = findViewById(R.id.line_healthmanage_chart);
        mLlBack = findViewById(R.id.ll_includetitlebar_back);
        mLlBack.setOnClickListener(view -> finish());

        mLlCheck=findViewById(R.id.ll_sp);
        mLlCheck.setOnClickListener(this);
        mTvCheck=findViewById(R.id.tv_check);
        mIvCheck=findViewById(R.id.iv_check);

        mRv=findViewById(R.id.rv);
        mLlWeek=findViewById(R.id.ll_zhou);
        mLlMonth=findViewById(R.id.ll_yue);
        mLlyear=findViewById(R.id.ll_nian);
        mTvUnit=findViewById(R.id.tv_unit);
        mLlWeek.setOnClickListener(this);
        mLlMonth.setOnClickListener(this);
        mLlyear.setOnClickListener(this);
        // Created once and reused; showPop only swaps its content.
        mPopupWindow=new PopupWindow(this);
        mTvWeek=findViewById(R.id.tv_zhou);
        mTvMonth=findViewById(R.id.tv_yue);
        mTvyear=findViewById(R.id.tv_nian);
        mTvyearLine=findViewById(R.id.tv_yue_nian);
        mTvWeekLine=findViewById(R.id.tv_zhou_line);
        mTvMonthLine=findViewById(R.id.tv_yue_lian);

        // Must be read before the add dialog is used, since the click handler below branches on
        // it.
        healthType = getIntent().getStringExtra("healthType");
        findViewById(R.id.tv_add).setOnClickListener(view -> {
            // The dialog is given healthType so it can offer the matching input; its chosen text
            // is sent to the presenter, and a successful save comes back through addSuccsees.
            bottomDialogFr = new BottomDialogFr(new BottomDialogFr.OnItemClickListener() {
                @Override
                public void onItemClick(String text) {
                    if (healthType.equals("xueya")){
                        // blood pressure input comes as "high x low"
                        String[] s = text.split("x");
                        // Relies on the dialog text holding both parts around an "x"; s[0] is sent
                        // as the high value and s[1] as the low.
                        presenter.addXueya(s[0],s[1]);

                    } else {
                        presenter.addWeight(text, healthType);
                    }
                }
            }, healthType, this);
            bottomDialogFr.show(getSupportFragmentManager(), "DF");
        });
        // Default range is the current week, matching TimeType 1.
        startTime = DataUtils.dateToString(DataUtils.getBeginDayOfWeek());
        endTime = DataUtils.dateToString(DataUtils.getEndDayOfWeek());
        // substring(5) drops the first five characters and each remaining hyphen becomes 月, so a
        // value shaped like YYYY-MM-DD shows as MM月DD; the same formatting is repeated wherever
        // the range changes.
        mTvTitle.setText(startTime.substring(5).replaceAll("-", "月") + " - " + endTime.substring(5).replaceAll("-", "月"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code 1001; the extras use the key
        // "starTime" as written.
        if (resultCode== 10087) {
            if(data!=null){
                startTime= data.getExtras().getString("starTime");
                endTime= data.getExtras().getString("endTime");
                // TimeType and the tab highlight are left as they were, so the chart keeps the
                // previous granularity for the custom range.
                mTvTitle.setText(startTime.substring(5).replaceAll("-", "月") + " - " + endTime.substring(5).replaceAll("-", "月"));
                presenter.getWeightChart(startTime, endTime, healthType);
            }
        }
    }

    @Override
    public void addSuccsees() {
        // Refetches the same range so the new record appears; getWeightChart also resets the
        // period filter to all.
        presenter.getWeightChart(startTime, endTime, healthType);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, so each branch handles exactly one clickable view.
        if (v == mLlTitle){
            startActivityForResult(new Intent(this, DateChoicActivity.class),1001);
        }else if(v==mLlWeek){//周
            // Each tab sets TimeType, highlights its label in green with an underline, resets the
            // other two, then recomputes the range and refetches.
            TimeType=1;
            mTvWeek.setTextColor(Color.parseColor("#00be6e"));
            mTvMonth.setTextColor(Color.parseColor("#000000"));
            mTvyear.setTextColor(Color.parseColor("#000000"));
            mTvWeekLine.setVisibility(View.VISIBLE);
            mTvMonthLine.setVisibility(View.GONE);
            mTvyearLine.setVisibility(View.GONE);
            startTime = DataUtils.dateToString(DataUtils.getBeginDayOfWeek());
            endTime = DataUtils.dateToString(DataUtils.getEndDayOfWeek());
            mTvTitle.setText(startTime.substring(5).replaceAll("-", "月") + " - " + endTime.substring(5).replaceAll("-", "月"));
            presenter.getWeightChart(startTime, endTime, healthType);
        }else  if(v==mLlMonth){//月
           TimeType=2;
           mTvWeek.setTextColor(Color.parseColor("#000000"));
           mTvMonth.setTextColor(Color.parseColor("#00be6e"));
           mTvyear.setTextColor(Color.parseColor("#000000"));
           mTvWeekLine.setVisibility(View.GONE);
           mTvMonthLine.setVisibility(View.VISIBLE);
           mTvyearLine.setVisibility(View.GONE);
            startTime = DataUtils.dateToString(DataUtils.getBeginDayOfMonth());
            endTime = DataUtils.dateToString(DataUtils.getEndDayOfMonth());
            mTvTitle.setText(startTime.substring(5).replaceAll("-", "月") + " - " + endTime.substring(5).replaceAll("-", "月"));
            presenter.getWeightChart(startTime, endTime, healthType);
        }else if(v==mLlyear){//年
           TimeType=3;
           mTvWeek.setTextColor(Color.parseColor("#000000"));
           mTvMonth.setTextColor(Color.parseColor("#000000"));
           mTvyear.setTextColor(Color.parseColor("#00be6e"));
           mTvWeekLine.setVisibility(View.GONE);
           mTvMonthLine.setVisibility(View.GONE);
           mTvyearLine.setVisibility(View.VISIBLE);
           startTime = DataUtils.dateToString(DataUtils.getBeginDayOfYear());
            endTime = DataUtils.dateToString(DataUtils.getEndDayOfYear());
            mTvTitle.setText(startTime.substring(5).replaceAll("-", "月") + " - " + endTime.substring(5).replaceAll("-", "月"));
            presenter.getWeightChart(startTime, endTime, healthType);
        }else if(v==mLlCheck){
            showPop();
        }else if(v==tv_1){
            // Redraws from modelAll without a network call; the record list is not filtered.
            mTvCheck.setText("全部");
            mIvCheck.setImageResource(R.mipmap.arrowquan);
            if(!healthType.equals("xueya")) {
                new LineChartUtils().showSingleLineChart1(this, mLineChartWeight, modelAll, this.getResources().getColor(R.color.color_weight), this, TimeType, healthType);
            }else{
                new LineChartUtils().showDoubleLineChart1(this, mLineChartWeight, modelAll, this.getResources().getColor(R.color.color_weight),this.getResources().getColor(R.color.color_xueya),  this, TimeType);

            }
            mPopupWindow.dismiss();
        }else if(v==tv_2){
            mTvCheck.setText("早晨");
            mIvCheck.setImageResource(R.mipmap.arrowzao);
            // Copies modelAll and removes records whose period_time is not "1"; i-- is needed
            // because removal shifts the next item into slot i. Example: periods [1,2,2,1]: i=1
            // removes, i returns to 0, the loop moves to 1 and checks the shifted 2, removes it,
            // and leaves [1,1].
            modelZao.clear();
            modelZao.addAll(modelAll);
            for(int i=0;i<modelZao.size();i++){
                if(!modelZao.get(i).getPeriod_time().equals("1")){
                    modelZao.remove(i);
                    i--;
                }
            }
            if(!healthType.equals("xueya")) {
                new LineChartUtils().showSingleLineChart1(this, mLineChartWeight, modelZao, this.getResources().getColor(R.color.color_weight), this, TimeType, healthType);
            }else{
                new LineChartUtils().showDoubleLineChart1(this, mLineChartWeight, modelZao, this.getResources().getColor(R.color.color_weight),this.getResources().getColor(R.color.color_xueya),  this, TimeType);
            }
            mPopupWindow.dismiss();
        }else if(v==tv_3){
                mTvCheck.setText("中午");
                mIvCheck.setImageResource(R.mipmap.arrowwu);
            modelWu.clear();
            modelWu.addAll(modelAll);
            // Same filtering as above, keeping period_time "2".
            for(int i=0;i<modelWu.size();i++){
                if(!modelWu.get(i).getPeriod_time().equals("2")){
                    modelWu.remove(i);
                    i--;
                }
            }
            if(!healthType.equals("xueya")) {
                new LineChartUtils().showSingleLineChart1(this, mLineChartWeight, modelWu, this.getResources().getColor(R.color.color_weight), this, TimeType, healthType);
            }else{
                new LineChartUtils().showDoubleLineChart1(this, mLineChartWeight, modelWu, this.getResources().getColor(R.color.color_weight),this.getResources().getColor(R.color.color_xueya),  this, TimeType);
            }
            mPopupWindow.dismiss();
        }else if(v==tv_4){
        mTvCheck.setText("晚上");
        mIvCheck.setImageResource(R.mipmap.arrowwan);
            modelWan.clear();
            modelWan.addAll(modelAll);
            // Same filtering, keeping period_time "3".
            for(int i=0;i<modelWan.size();i++){
                if(!modelWan.get(i).getPeriod_time().equals("3")){
                    modelWan.remove(i);
                    i--;
                }
            }
            if(!healthType.equals("xueya")) {
                new LineChartUtils().showSingleLineChart1(this, mLineChartWeight, modelWan, this.getResources().getColor(R.color.color_weight), this, TimeType, healthType);
            }else{
                new LineChartUtils().showDoubleLineChart1(this, mLineChartWeight, modelWan, this.getResources().getColor(R.color.color_weight),this.getResources().getColor(R.color.color_xueya),  this, TimeType);
            }
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void getWeightChart(WeightBean weightBean) {
         // Keeps the response list itself; reverse below reorders it in place before drawing.
         modelAll = weightBean.getModel();
        // A new response always resets the period selector to all.
        mTvCheck.setText("全部");
        mIvCheck.setImageResource(R.mipmap.arrowquan);
        Collections.reverse(modelAll);
        if (healthType.equals("xueya")){
            new LineChartUtils().showDoubleLineChart1(this, mLineChartWeight, modelAll, this.getResources().getColor(R.color.color_weight), this.getResources().getColor(R.color.color_xueya), this, TimeType);
        } else {
            new LineChartUtils().showSingleLineChart1(this, mLineChartWeight, modelAll, this.getResources().getColor(R.color.color_weight),  this, TimeType, healthType);
        }
        // Distinct date_ytd values in first-seen order; each becomes one list group.
        List<String> sun= new ArrayList<>();
        for(int i=0;i<weightBean.getModel().size();i++){
            if(!sun.contains(weightBean.getModel().get(i).getDate_ytd())){
                sun.add(weightBean.getModel().get(i).getDate_ytd());
            }
        }
        weightRecordBeanList.clear();
        // For each date, every record with that date is copied into a row holding time, period,
        // value text and unit, so records stay in response order within a day.
        for(int i=0;i<sun.size();i++){
            WeightRecordBean bean=new WeightRecordBean();
            bean.setDate(sun.get(i));
            List<WeightRecordBean.ModelBean> list=new ArrayList<>();
            for(int j=0;j<weightBean.getModel().size();j++){
                if(sun.get(i).equals(weightBean.getModel().get(j).getDate_ytd())){
                    WeightRecordBean.ModelBean modelBean=new WeightRecordBean.ModelBean();
                    modelBean.setC_time(weightBean.getModel().get(j).getC_time());
                    modelBean.setPeriod_time(weightBean.getModel().get(j).getPeriod_time());
                    if (healthType.equals("tz")){
                        // Appending "" turns the numeric value into text for the row.
                        modelBean.setWeight(weightBean.getModel().get(j).getWeight()+"");
                        modelBean.setUnit("公斤");
                    }else if(healthType.equals("xl")){
                        modelBean.setWeight(weightBean.getModel().get(j).getHeart_rate()+"");
                        modelBean.setUnit("次/分");
                    }else if(healthType.equals("xy")){
                        modelBean.setWeight(weightBean.getModel().get(j).getBlood_oxygen()+"");
                        modelBean.setUnit("%");
                    }else if(healthType.equals("tw")){
                        modelBean.setWeight(weightBean.getModel().get(j).getTemperature()+"");
                        modelBean.setUnit("℃");
                    }else  if(healthType.equals("xueya")){
                        // Both pressures are cast to int before joining, so 120.0 and 80.0 become
                        // "120/80".
                        modelBean.setWeight((int) weightBean.getModel().get(j).getHight_pressure()+"/"+(int) weightBean.getModel().get(j).getLow_pressure());
                        modelBean.setUnit("毫米汞柱");
                    }
                    list.add(modelBean);

                }
            }
            bean.setModel(list);
            weightRecordBeanList.add(bean);
        }
      // Reverses group order before display.
      Collections.reverse(weightRecordBeanList);
        // A new adapter and layout manager are attached on every response instead of notifying the
        // old adapter.
        adapter=new WeightRecordAdapter(this,weightRecordBeanList);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mRv.setLayoutManager(layoutManager);
        mRv.setAdapter(adapter);
    }

    @Override
    public void setSingleMarkerData(int index, String content, int position) {

    }

    @Override
    public void setDoubleMarkerData(int index, String content, int position) {

    }

    /**
     * The remaining view callbacks take no action in this activity.
     */
    @Override
    public void setMapData(ArrayList<HealthManageMapBean.HealthMapItem> items) {

    }

    @Override
    public void getTimeInfoByType(TimeInfo timeInfo) {

    }

    @Override
    public void getHealthList(HealthManageNewBean healthList) {

    }

    @Override
    public void setMapDataFailed() {

    }
}
