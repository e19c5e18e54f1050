/*
 * Android screen where the user picks a start and end date on a calendar and sends them back to
 * the calling screen. On setup it asks the presenter for time info from a fixed start date to
 * today, with type "TZ". The presenter's reply comes back in getTimeInfoByType, which hands the
 * list of dates to the calendar. Calendar selections fill starTime and endTime and their labels.
 * The cancel action clears them, and the OK view returns both values as a result.
 */
package com.pelmevia.kfgj.ui.home.healthmanage.weight;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.HealthManageMapBean;
import com.pelmevia.kfgj.bean.HealthManageNewBean;
import com.pelmevia.kfgj.bean.TimeInfo;
import com.pelmevia.kfgj.bean.WeightBean;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.ui.home.healthmanage.HealthManagePresenter;
import com.pelmevia.kfgj.ui.home.healthmanage.IHealthManageView;
import com.pelmevia.kfgj.ui.home.healthmanage.date.CalendarList;
import com.pelmevia.kfgj.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class DateChoicActivity extends BaseActivity<HealthManagePresenter> implements IHealthManageView {


    private RelativeLayout mRlOK;
    private CalendarList calendarList;
    private List<String> haveDataList;
    private TextView mTvStarTime,mTvEndTime;
    /**
     * Both fields are null until the first selection and empty after cancel. TextUtils.isEmpty
     * treats both cases as "not chosen".
     */
    private String starTime,endTime;


    @Override
    public int getLayoutId() {
        return R.layout.activity_date_choice;
    }

    @Override
    public HealthManagePresenter initPresenter() {
        presenter=new HealthManagePresenter(this);
        return presenter;
    }

    @Override
    public void initView() {
        RelativeLayout include_title = findViewById(R.id.include_titlebar);
        new TitleBarManager.Builder(include_title, "选择日期")
                .goGreenBack(this)
                .addRightTextClick("取消", view -> {
                    // Cancel resets the calendar and both fields but keeps the screen open, so the
                    // user can pick again.
                    calendarList.clearState1();
                    starTime="";
                    endTime="";
                    mTvStarTime.setText(starTime);
                    mTvEndTime.setText(endTime);
                });
        mTvStarTime = findViewById(R.id.tv_startime);
        mTvEndTime = findViewById(R.id.tv_endtime);
        mRlOK = findViewById(R.id.iv_homefragment_emergencycall);
        calendarList = findViewById(R.id.calendarList);
        calendarList.setOnDateSelected((calendar, calendar1) -> {
            starTime = calendar;
            endTime = calendar1;
            mTvStarTime.setText(starTime);
            mTvEndTime.setText(endTime);
        });
        mRlOK.setOnClickListener(view -> {
            // The screen closes in every case. A result with code 10087 and the
            // "starTime"/"endTime" extras is set only when both ends are chosen. Otherwise no
            // result is set here, so the caller receives Android's default RESULT_CANCELED.
            if (!TextUtils.isEmpty(endTime)&&!TextUtils.isEmpty(starTime)){
                Intent intent = new Intent();
                intent.putExtra("starTime",starTime);
                intent.putExtra("endTime",endTime);
                setResult(10087,intent);
            }
            finish();
        });
        // This runs after calendarList is assigned, because getTimeInfoByType writes the reply
        // into it.
        presenter.getTimeInfoByType("2019-12-01", DataUtils.getDate(),"TZ");
    }


    @Override
    public void initData() {

    }

    /**
     * Left empty, because this screen uses only the time info callback from the shared view
     * interface.
     */
    @Override
    public void getWeightChart(WeightBean bean) {

    }

    @Override
    public void addSuccsees() {

    }

    @Override
    public void getTimeInfoByType(TimeInfo timeInfo) {
        // The model list is passed to the calendar as it is, and the field keeps the same
        // reference.
        haveDataList = timeInfo.getModel();
        calendarList.setTimeInfo(haveDataList);
    }

    @Override
    public void setMapData(ArrayList<HealthManageMapBean.HealthMapItem> items) {

    }

    @Override
    public void setMapDataFailed() {

    }

    @Override
    public void getHealthList(HealthManageNewBean healthManageNewBean) {

    }
}
