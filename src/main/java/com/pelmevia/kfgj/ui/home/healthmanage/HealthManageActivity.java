/*
 * Shows the health metric named by the "type" intent extra (血压, 心率, 血糖, 血脂 or 步数) as line charts
 * over a week, month or year. initView reads that extra, shows the matching section and wires the
 * period buttons. initData creates empty series placeholders, sets up the lipid readout lists and
 * requests the first week. The presenter's getHealthMap answer arrives in setMapData, which stores
 * each series by its numeric type code and redraws all five charts. Taps on a chart come back
 * through the marker callbacks, which fill the value, status and date labels from the stored
 * series at the tapped index.
 */
package com.pelmevia.kfgj.ui.home.healthmanage;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.adapter.TitleAdapter;
import com.pelmevia.kfgj.adapter.XzAdapter;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.HealthManageMapBean;
import com.pelmevia.kfgj.bean.HealthManageNewBean;
import com.pelmevia.kfgj.bean.HealthXzBean;
import com.pelmevia.kfgj.bean.TimeInfo;
import com.pelmevia.kfgj.bean.WeightBean;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.utils.DataUtils;
import com.pelmevia.kfgj.utils.LineChartUtils;
import com.pelmevia.kfgj.view.callback.MyMarkerCallBack;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

/**
 * Serves as the view for HealthManagePresenter and as the marker callback passed to every chart it
 * draws, so both data loads and chart taps land back in this class.
 */
public class HealthManageActivity extends BaseActivity<HealthManagePresenter> implements MyMarkerCallBack, IHealthManageView, View.OnClickListener {

    /**
     * Section containers, one per type value; initView makes only the one matching typeStr
     * visible.
     */
    private LinearLayout mLlXy, mLlXl, mLlXt, mLlXz, mLlBs;
    private TextView mTvXlTime, mTvXyTime, mTvBsTime;
    private LineChart mLineChartHeart;
    private LineChart mLineChartBs;
    private LineChart mLineCharBlood;
    private LineChart mLineChartSugar;
    private LineChart mLineChartXz;

    /**
     * Same instance that initPresenter hands to BaseActivity; setTimeChoose and the marker
     * callbacks call the presenter through this field.
     */
    private HealthManagePresenter mPresenter;

    private TextView mTextViewHeart;
    private TextView mTextViewBs;
    private TextView mTextViewHeartState;
    private TextView mTextViewBloodCloseState;
    private TextView mTextViewBloodOpenState;
    private TextView mTextViewSugarState;
    private TextView mTextViewSugarStateAfter;
    private TextView mTextViewBloodClose;
    private TextView mTextViewBloodOpen;
    private TextView mTextViewSugar;
    private TextView mTextViewSugarAfter;
    private TextView mTextViewWeek;
    private TextView mTextViewMonth;
    private TextView mTextViewYear;
    /**
     * Period code used by setTimeChoose: 1 week, 2 month, 3 year. Starts at week to match the
     * first load in initData, and is kept so onRestart reloads the same range.
     */
    private int currentType = 1;

    /**
     * Value of the "type" extra; it selects the visible section and the type handed to
     * AddHealthActivity.
     */
    private String typeStr;
    private LinearLayout mLlAdd;

    @Override
    public int getLayoutId() {
        return R.layout.activity_health_manage;
    }

    @Override
    public HealthManagePresenter initPresenter() {
        mPresenter = new HealthManagePresenter(this);
        return mPresenter;
    }

    @Override
    public void initView() {
        // The activity must be started with a "type" extra: typeStr is compared with equals here
        // and in the add-record click, with no null check.
        typeStr = getIntent().getStringExtra("type");
        RelativeLayout inc_title = findViewById(R.id.include_healthmanage_titlebar);
        mLlAdd = findViewById(R.id.ll_includetitlebar_righttext);
        // The right-hand text opens AddHealthActivity with the same type; a type outside the five
        // listed values opens it with no type extra at all.
        new TitleBarManager.Builder(inc_title, "康复管理")
                .goGreenBack(this)
                .addRightTextClick("添加记录", view -> {
                    Intent goTo = new Intent(this, AddHealthActivity.class);
                    if (typeStr.equals("血压"))
                        goTo.putExtra("type", "血压");
                    else if (typeStr.equals("心率"))
                        goTo.putExtra("type", "心率");
                    else if (typeStr.equals("血糖"))
                        goTo.putExtra("type", "血糖");
                    else if (typeStr.equals("血脂"))
                        goTo.putExtra("type", "血脂");
                    else if (typeStr.equals("步数"))
                        goTo.putExtra("type", "步数");
                    startActivity(goTo);
                });

        // For 步数 the add-record link is hidden, so this screen offers no AddHealthActivity launch
        // for steps.
        if (typeStr.equals("步数")) {
            mLlAdd.setVisibility(View.GONE);
        }
        mLlXy = findViewById(R.id.ll_xy);
        mLlXl = findViewById(R.id.ll_xl);
        mLlXt = findViewById(R.id.ll_xt);
        mLlXz = findViewById(R.id.ll_xz);
        mLlBs = findViewById(R.id.ll_bs);
        mLineChartHeart = findViewById(R.id.line_healthmanage_heart);
        mLineChartBs = findViewById(R.id.line_healthmanage_heart1);
        mLineChartXz = findViewById(R.id.line_healthmanage_heart11);
        mLineChartSugar = findViewById(R.id.line_healthmanage_xt);
        mLineCharBlood = findViewById(R.id.line_healthmanage_blood);
        mTextViewHeart = findViewById(R.id.tv_healthmanage_heart);
        mTextViewBs = findViewById(R.id.tv_healthmanage_heart1);

        mTextViewSugar = findViewById(R.id.tv_healthmanage_1);
        mTextViewSugarAfter = findViewById(R.id.tv_healthmanage_bloodopen1);
        mTextViewBloodClose = findViewById(R.id.tv_healthmanage_bloodclose);
        mTextViewBloodCloseState = findViewById(R.id.tv_healthmanage_bloodclosestate);
        mTextViewBloodOpen = findViewById(R.id.tv_healthmanage_bloodopen);
        mTextViewBloodOpenState = findViewById(R.id.tv_healthmanage_bloodopenstate);
        mTextViewHeartState = findViewById(R.id.tv_healthmanage_heartstate);
        mTextViewSugarState = findViewById(R.id.tv_healthmanage_bloodclosestate1);
        mTextViewSugarStateAfter = findViewById(R.id.tv_healthmanage_bloodopenstate2);
        mTextViewWeek = findViewById(R.id.tv_healthmanage_week);
        mTextViewMonth = findViewById(R.id.tv_healthmanage_month);
        mTextViewYear = findViewById(R.id.tv_healthmanage_year);
        mTvXyTime = findViewById(R.id.tv_xueya_time);
        mTvXlTime = findViewById(R.id.tv_xinlv_time);
        mTvBsTime = findViewById(R.id.tv_xinlv_time1);
        mTvxtTime = findViewById(R.id.tv_xt_time);
        mRvTitle = findViewById(R.id.rv_title);
        mRvXz = findViewById(R.id.rv);
        mTvXzTime = findViewById(R.id.tv_xinlv_time11);
        mTextViewWeek.setOnClickListener(this);
        mTextViewMonth.setOnClickListener(this);
        mTextViewYear.setOnClickListener(this);

        // Only the section for the current type is made visible; this code never hides the others,
        // so their starting visibility comes from the layout.
        if (typeStr.equals("血压")) {
            mLlXy.setVisibility(View.VISIBLE);
        } else if (typeStr.equals("心率")) {
            mLlXl.setVisibility(View.VISIBLE);
        } else if (typeStr.equals("血糖")) {
            mLlXt.setVisibility(View.VISIBLE);
        } else if (typeStr.equals("血脂")) {
            mLlXz.setVisibility(View.VISIBLE);
        } else if (typeStr.equals("步数")) {
            mLlBs.setVisibility(View.VISIBLE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        // Each period button stores its code in currentType before reloading, so a later onRestart
        // asks for the same range.
        switch (view.getId()) {
            case R.id.tv_healthmanage_week:
                currentType = 1;
                setTimeChoose(1);
                break;
            case R.id.tv_healthmanage_month:
                currentType = 2;
                setTimeChoose(2);
                break;
            case R.id.tv_healthmanage_year:
                currentType = 3;
                setTimeChoose(3);
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onRestart() {
        super.onRestart();
        setTimeChoose(currentType);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setTimeChoose(int type) {
        String nowTime = DataUtils.getCurrentDate();
        String oldTime = DataUtils.getWeekBefore();
        mTextViewWeek.setBackground(getResources().getDrawable(R.drawable.corner_5_stroken_eee));
        mTextViewMonth.setBackground(getResources().getDrawable(R.drawable.corner_5_stroken_eee));
        mTextViewYear.setBackground(getResources().getDrawable(R.drawable.corner_5_stroken_eee));
        mTextViewWeek.setTextColor(getResources().getColor(R.color.color_666666));
        mTextViewMonth.setTextColor(getResources().getColor(R.color.color_666666));
        mTextViewYear.setTextColor(getResources().getColor(R.color.color_666666));
        switch (type) {
            case 1:
                oldTime = DataUtils.getWeekBefore();
                mTextViewWeek.setBackground(getResources().getDrawable(R.drawable.corner_5_stroken_green));
                mTextViewWeek.setTextColor(getResources().getColor(R.color.color_feffff));
                break;
            case 2:
                oldTime = DataUtils.getMonthBefore();
                mTextViewMonth.setBackground(getResources().getDrawable(R.drawable.corner_5_stroken_green));
                mTextViewMonth.setTextColor(getResources().getColor(R.color.color_feffff));

                break;
            case 3:
                oldTime = DataUtils.getYearBefore();
                mTextViewYear.setBackground(getResources().getDrawable(R.drawable.corner_5_stroken_green));
                mTextViewYear.setTextColor(getResources().getColor(R.color.color_feffff));

                break;
        }
        mPresenter.getHealthMap(oldTime, nowTime);
    }

    /**
     * Latest series for each type code, replaced in setMapData and read by the marker callbacks at
     * the tapped index.
     */
    private HealthManageMapBean.HealthMapItem mBloodOpen;
    private HealthManageMapBean.HealthMapItem mBloodClose;
    private HealthManageMapBean.HealthMapItem mHeart;
    private HealthManageMapBean.HealthMapItem mBs;
    private HealthManageMapBean.HealthMapItem mSugar;
    private HealthManageMapBean.HealthMapItem mSugarAfter;

    /**
     * The four 血脂 series, drawn together on mLineChartXz and listed row by row in mRvXz.
     */
    private HealthManageMapBean.HealthMapItem mDgc;
    private HealthManageMapBean.HealthMapItem mGysz;
    private HealthManageMapBean.HealthMapItem mGmd;
    private HealthManageMapBean.HealthMapItem mDmd;

    private RecyclerView mRvTitle, mRvXz;
    private TextView mTvxtTime, mTvXzTime;
    /**
     * Column headings for the lipid readout, in the same order in which setDoubleMarkerData adds
     * rows to xzList.
     */
    private ArrayList<String> titleList = new ArrayList<>();
    private TitleAdapter titleAdapter;
    /**
     * Rows for mRvXz, rebuilt from the four lipid series each time a lipid point is tapped and
     * cleared when new lipid data arrives.
     */
    private ArrayList<HealthXzBean> xzList = new ArrayList<>();
    private XzAdapter xzAdapter;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initData() {
        // Empty placeholders let setMapData read .xy on every series even when a response omits
        // some type codes. A later response keeps the previous item for any code it does not
        // include.
        mBloodOpen = new HealthManageMapBean.HealthMapItem();
        mBloodClose = new HealthManageMapBean.HealthMapItem();
        mHeart = new HealthManageMapBean.HealthMapItem();
        mBs = new HealthManageMapBean.HealthMapItem();
        mDgc = new HealthManageMapBean.HealthMapItem();
        mGysz = new HealthManageMapBean.HealthMapItem();
        mGmd = new HealthManageMapBean.HealthMapItem();
        mDmd = new HealthManageMapBean.HealthMapItem();

        mSugar = new HealthManageMapBean.HealthMapItem();
        mSugarAfter = new HealthManageMapBean.HealthMapItem();
        // The first load is requested before the adapters below exist, which is why setMapData
        // checks xzAdapter for null before notifying it.
        setTimeChoose(1);
        titleList.add("总胆固醇");
        titleList.add("甘油三酯");
        titleList.add("高密度脂蛋白胆固醇");
        titleList.add("低密度脂蛋白胆固醇");
        titleAdapter = new TitleAdapter(HealthManageActivity.this, titleList);
        // Both readout lists scroll horizontally: titleList is fixed here, while xzList stays
        // empty until setDoubleMarkerData fills it.
        LinearLayoutManager managerTitle = new LinearLayoutManager(this);
        managerTitle.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvTitle.setLayoutManager(managerTitle);
        mRvTitle.setAdapter(titleAdapter);

        xzAdapter = new XzAdapter(HealthManageActivity.this, xzList);
        LinearLayoutManager managerXz = new LinearLayoutManager(this);
        managerXz.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvXz.setLayoutManager(managerXz);
        mRvXz.setAdapter(xzAdapter);
    }

    @Override
    public void setMapData(ArrayList<HealthManageMapBean.HealthMapItem> list) {
        if (list != null) {
            for (HealthManageMapBean.HealthMapItem item : list) {
                if (item != null)
                    switch (item.type) {
                        // Each case also blanks that series' value label and every date label, and
                        // hides its status label, so no reading from the previous range stays on
                        // screen until a point is tapped again.
                        case ("1"):
                            mBloodClose = null;
                            mBloodClose = item;
                            mTextViewBloodClose.setText("");
                            mTvXlTime.setText("");
                            mTvBsTime.setText("");
                            mTvXyTime.setText("");
                            mTvxtTime.setText("");
                            mTextViewBloodCloseState.setVisibility(View.INVISIBLE);
                            break;
                        case ("2"):
                            mBloodOpen = null;
                            mBloodOpen = item;
                            mTextViewBloodOpen.setText("");
                            mTvXlTime.setText("");
                            mTvBsTime.setText("");
                            mTvXyTime.setText("");
                            mTvxtTime.setText("");
                            mTextViewBloodOpenState.setVisibility(View.INVISIBLE);
                            break;
                        case ("3"):
                            mHeart = null;
                            mHeart = item;
                            mTextViewHeart.setText("");
                            mTvXlTime.setText("");
                            mTvBsTime.setText("");
                            mTvXyTime.setText("");
                            mTvxtTime.setText("");
                            mTextViewHeartState.setVisibility(View.INVISIBLE);
                            break;
                        case ("4"):
                            mSugar = null;
                            mSugar = item;
                            mTextViewSugar.setText("");
                            mTvXlTime.setText("");
                            mTvBsTime.setText("");
                            mTvXyTime.setText("");
                            mTvxtTime.setText("");
                            mTextViewSugarState.setVisibility(View.INVISIBLE);

                            break;
                        case ("5"):
                            mSugarAfter = null;
                            mSugarAfter = item;
                            mTextViewSugarAfter.setText("");
                            mTvXlTime.setText("");
                            mTvBsTime.setText("");
                            mTvXyTime.setText("");
                            mTvxtTime.setText("");
                            mTextViewSugarStateAfter.setVisibility(View.INVISIBLE);
                            break;
                        case ("6"):
                            mBs = null;
                            mBs = item;
                            mTextViewBs.setText("");
                            mTvXlTime.setText("");
                            mTvBsTime.setText("");
                            mTvXyTime.setText("");
                            mTvxtTime.setText("");
                            break;
                        case ("7"):
                            mDgc = null;
                            mDgc = item;
                            // Lipid codes empty the readout rows; the adapter is notified once,
                            // after the loop.
                            xzList.clear();
                            mTvXzTime.setText("");
                            mTvXlTime.setText("");
                            mTvBsTime.setText("");
                            mTvXyTime.setText("");
                            mTvxtTime.setText("");
                            break;
                        case ("8"):
                            mGysz = null;
                            mGysz = item;
                            xzList.clear();
                            mTvXzTime.setText("");
                            mTvXlTime.setText("");
                            mTvBsTime.setText("");
                            mTvXyTime.setText("");
                            mTvxtTime.setText("");
                            break;
                        case ("9"):
                            mGmd = null;
                            mGmd = item;
                            xzList.clear();
                            mTvXzTime.setText("");
                            mTvXlTime.setText("");
                            mTvBsTime.setText("");
                            mTvXyTime.setText("");
                            mTvxtTime.setText("");
                            break;
                        case ("10"):
                            mDmd = null;
                            mDmd = item;
                            xzList.clear();
                            mTvXzTime.setText("");
                            mTvXlTime.setText("");
                            mTvBsTime.setText("");
                            mTvXyTime.setText("");
                            mTvxtTime.setText("");
                            break;
                    }
            }
            if (xzAdapter != null) xzAdapter.notifyDataSetChanged();
            // The last argument lines up with the state cases of the marker callbacks: 0 matches
            // the mBloodClose/mBloodOpen case of setDoubleMarkerData.
            LineChartUtils utilsXY = new LineChartUtils();
            utilsXY.showDoubleLineChart(HealthManageActivity.this,
                    mLineCharBlood,
                    mBloodClose.xy,
                    getResources().getColor(R.color.color_d5e0ff),
                    mBloodOpen.xy,
                    getResources().getColor(R.color.color_fcd7ff),
                    this, 0);

            // State 1 falls into the default branch of setDoubleMarkerData, which reads mSugar and
            // mSugarAfter.
            LineChartUtils utilsXT = new LineChartUtils();
            utilsXT.showDoubleLineChart(HealthManageActivity.this,
                    mLineChartSugar,
                    mSugar.xy,
                    getResources().getColor(R.color.xt),
                    mSugarAfter.xy,
                    getResources().getColor(R.color.afterxt),
                    this, 1);

            // State 2 matches the lipid case of setDoubleMarkerData, which rebuilds xzList.
            LineChartUtils utilsXZ = new LineChartUtils();
            utilsXZ.showFourLineChart(HealthManageActivity.this,
                    mLineChartXz,
                    mDgc.xy,
                    getResources().getColor(R.color.dgc),
                    mGysz.xy,
                    getResources().getColor(R.color.gysz),
                    mGmd.xy,
                    getResources().getColor(R.color.gmd),
                    mDmd.xy,
                    getResources().getColor(R.color.dmd),
                    this, 2);

            // For setSingleMarkerData, 0 is the mHeart case and 1 below is the mBs case.
            LineChartUtils utilsXL = new LineChartUtils();
            utilsXL.showSingleLineChart(HealthManageActivity.this,
                    mLineChartHeart,
                    mHeart.xy,
                    getResources().getColor(R.color.color_ffe4cf),
                    this, 0);

            LineChartUtils utilsBS = new LineChartUtils();
            utilsBS.showSingleLineChart(HealthManageActivity.this,
                    mLineChartBs,
                    mBs.xy,
                    getResources().getColor(R.color.bs),
                    this, 1);
        }
    }

    /**
     * A failed load leaves the stored series and charts as the last successful setMapData drew
     * them.
     */
    @Override
    public void setMapDataFailed() {

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setSingleMarkerData(int index, String data, int state) {
        switch (state) {
            case 0:
                // Skips repeated callbacks for the value already shown, so setState runs once per
                // new value; the date always follows the tapped point.
                if (!mTextViewHeart.getText().toString().equals(data)) {
                    mTextViewHeart.setText(data);
                    mPresenter.setState(data, mHeart, mTextViewHeartState);
                }
                mTvXlTime.setText(mHeart.xy.get(index).x_date);

                break;
            case 1:
                // Steps get no setState call, so only the value and the date change.
                if (!mTextViewBs.getText().toString().equals(data)) {
                    mTextViewBs.setText(data);
                }
                mTvBsTime.setText(mBs.xy.get(index).x_date);
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setDoubleMarkerData(int index, String data, int state) {
        try {
            switch (state) {
                case 0:
                    // Example: at index 3 mBloodClose holds "120" and mBloodOpen "80". A tap
                    // reporting "80" fails the equality, so 120 goes to the close label and 80 to
                    // the open label, each with its status. Values are compared with
                    // Integer.parseInt, so a decimal string throws into the catch.
                    if (mBloodClose != null && mBloodClose.xy != null) {
                        String str = mBloodClose.xy.get(index).y_value;
                        mTvXyTime.setText(mBloodClose.xy.get(index).x_date);
                        if (Integer.parseInt(str) == Integer.parseInt(data)) {
                            mTextViewBloodClose.setText(data);
                            mPresenter.setState(data, mBloodClose, mTextViewBloodCloseState);
                            if (mBloodOpen != null && mBloodOpen.xy != null && mBloodOpen.xy.size() != 0) {
                                mTextViewBloodOpen.setText(mBloodOpen.xy.get(index).y_value);
                                mPresenter.setState(mBloodOpen.xy.get(index).y_value, mBloodOpen, mTextViewBloodOpenState);
                            }
                        } else {
                            mTextViewBloodClose.setText(mBloodClose.xy.get(index).y_value);
                            mPresenter.setState(mBloodClose.xy.get(index).y_value, mBloodClose, mTextViewBloodCloseState);
                            if (mBloodOpen != null && mBloodOpen.xy != null && mBloodOpen.xy.size() != 0) {
                                mTextViewBloodOpen.setText(data);
                                mPresenter.setState(data, mBloodOpen, mTextViewBloodOpenState);
                            }
                        }
                    } else {
                        // Without a mBloodClose series, the reported value is taken as the
                        // mBloodOpen reading.
                        if (mBloodOpen != null && mBloodOpen.xy != null && mBloodOpen.xy.size() != 0) {
                            mTextViewBloodOpen.setText(data);
                            mPresenter.setState(data, mBloodOpen, mTextViewBloodOpenState);
                        }
                    }
                    break;
                // default sits before case 2, but case 2 still matches exactly; every other state,
                // such as the 1 given to the sugar chart, runs this branch.
                default:
                    if (mSugar != null && mSugar.xy != null) {
                        String str = mSugar.xy.get(index).y_value;
                        mTvxtTime.setText(mSugar.xy.get(index).x_date);
                        // Same matching as the 血压 case, compared as doubles. Values read from the
                        // lists pass through Double.parseDouble before display, so "6" shows as
                        // "6.0", while the tapped value is shown exactly as the chart passed it.
                        if (Double.parseDouble(str) == Double.parseDouble(data)) {
                            mTextViewSugar.setText(data);
                            mPresenter.setState(data, mSugar, mTextViewSugarState);
                            if (mSugarAfter != null && mSugarAfter.xy != null && mSugarAfter.xy.size() != 0) {
                                mTextViewSugarAfter.setText(Double.parseDouble(mSugarAfter.xy.get(index).y_value) + "");
                                mPresenter.setState(mSugarAfter.xy.get(index).y_value, mSugarAfter, mTextViewSugarStateAfter);
                            }
                        } else {
                            mTextViewSugar.setText(Double.parseDouble(mSugar.xy.get(index).y_value) + "");
                            mPresenter.setState(mSugar.xy.get(index).y_value, mSugar, mTextViewSugarState);
                            if (mSugarAfter != null && mSugarAfter.xy != null && mSugarAfter.xy.size() != 0) {
                                mTextViewSugarAfter.setText(data);
                                mPresenter.setState(data, mSugarAfter, mTextViewSugarStateAfter);
                            }
                        }
                    } else {
                        if (mSugarAfter != null && mSugarAfter.xy != null && mSugarAfter.xy.size() != 0) {
                            mTextViewSugarAfter.setText(data);
                            mPresenter.setState(data, mSugarAfter, mTextViewSugarStateAfter);
                        }
                    }
                    break;
                case 2:
                    // Rebuilds the lipid rows for the tapped index: one HealthXzBean per available
                    // series, in titleList order, each carrying that series' limits and its value
                    // at this index. The date label comes from mDgc alone.
                    if (mDgc != null && mDgc.xy != null)
                        mTvXzTime.setText(mDgc.xy.get(index).x_date);
                    xzList.clear();
                    if (mDgc != null && mDgc.xy != null) {
                        HealthXzBean xzBean = new HealthXzBean();
                        xzBean.down_limit = mDgc.down_limit;
                        xzBean.up_limit = mDgc.up_limit;
                        xzBean.type = "胆固醇";
                        xzBean.y_value = mDgc.xy.get(index).y_value;
                        xzList.add(xzBean);
                    }
                    if (mGysz != null && mGysz.xy != null) {
                        HealthXzBean xzBean = new HealthXzBean();
                        xzBean.down_limit = mGysz.down_limit;
                        xzBean.up_limit = mGysz.up_limit;
                        xzBean.type = "甘油三酯";
                        xzBean.y_value = mGysz.xy.get(index).y_value;
                        xzList.add(xzBean);
                    }
                    if (mGmd != null && mGmd.xy != null) {
                        HealthXzBean xzBean = new HealthXzBean();
                        xzBean.down_limit = mGmd.down_limit;
                        xzBean.up_limit = mGmd.up_limit;
                        xzBean.type = "高密度脂蛋白胆固醇";
                        xzBean.y_value = mGmd.xy.get(index).y_value;
                        xzList.add(xzBean);
                    }
                    if (mDmd != null && mDmd.xy != null) {
                        HealthXzBean xzBean = new HealthXzBean();
                        xzBean.down_limit = mDmd.down_limit;
                        xzBean.up_limit = mDmd.up_limit;
                        xzBean.type = "低密度脂蛋白胆固醇";
                        xzBean.y_value = mDmd.xy.get(index).y_value;
                        xzList.add(xzBean);
                    }
                    // Reached only when every lookup above succeeded; an exception jumps straight
                    // to the catch and skips this notify.
                    xzAdapter.notifyDataSetChanged();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void getTimeInfoByType(TimeInfo timeInfo) {

    }

    @Override
    public void getWeightChart(WeightBean weightBean) {

    }

    @Override
    public void getHealthList(HealthManageNewBean healthBean) {

    }

    @Override
    public void addSuccsees() {

    }
}
