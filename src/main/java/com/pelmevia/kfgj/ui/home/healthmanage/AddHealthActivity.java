/*
 * Lets the user record one kind of health reading for a day picked on a month calendar, with the
 * intent's "type" extra choosing which of four input sections is shown. Initial loading and each
 * month change ask the presenter for a month of records. setHealthData stores them in mHealthMap
 * keyed by "MM-dd", and setDataText fills the inputs for the selected day and marks the days that
 * hold records of the current type. The title bar's save action sends the selected date and
 * trimmed input text to the presenter, and addHealthDataSuccess copies the saved values back into
 * mHealthMap. Each resume also asks for the blood pressure meter binding, which getBooldDevice
 * displays.
 */
package com.pelmevia.kfgj.ui.home.healthmanage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.BooldDeviceBean;
import com.pelmevia.kfgj.bean.HealthDataBean;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.utils.LogUtils;
import com.pelmevia.kfgj.utils.SoftHideKeyBoardUtil;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录健康档案/填写当日健康档案 界面
 */

public class AddHealthActivity extends BaseActivity<AddHealthPresenter> implements View.OnClickListener, IAddHealthView {

    private TextView mTextViewDate;
    private CalendarView mCalendarView;
    /**
     * Only ever added to, so marks from every month loaded while this screen lives stay set; keys
     * are the string form of the marked Calendar.
     */
    private Map<String, Calendar> schemeMap = new HashMap<>();//所有带有记录的日历
    /**
     * year and month hold the last date picked on the calendar and stay 0 until a pick; lastMonth
     * is the month last fetched because of a pick, starting at 0 so the first pick always fetches.
     */
    private int year, month, lastMonth;
    /**
     * Year applied to every record mark, since record keys carry only month and day.
     */
    private int dataYear;
    /**
     * Selected day as "yyyy-MM-dd", null until a calendar pick or the first save.
     */
    private String selectData;

    private EditText mEditTextBloodClose, mEditTextBloodOpen, mEditTextHeart, mEditTextSugar, mEditTextAfterSugar;
    //  血脂四个
    private EditText mEditTextDgc, mEditTextGysz, mEditTextGmd, mEditTextDmd;
    private LinearLayout mLlXy, mLlXl, mLlXt, mLlXz;
    /**
     * One of 血压, 心率, 血糖 or 血脂 from the intent; it picks the visible section, the presenter call on
     * save and which records setDataText keeps.
     */
    private String typeStr;
    private AddHealthPresenter mPresenter;
    /**
     * Records of the loaded month keyed by "MM-dd", the same text as selectData.substring(5).
     */
    private HashMap<String, HealthDataBean> mHealthMap;
    /**
     * Record for the selected day, or an empty bean when there is none; its id goes with the save
     * request.
     */
    private HealthDataBean mCurrentHealthDataBean;

    //  绑定血压计
    private TextView mTvIsBd;
    private ImageView mIvIsBd;
    private LinearLayout mLlBd;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_health;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void initView() {

        RelativeLayout relativeLayout = findViewById(R.id.include_addhealth_titlebar);
        //===============================顶部标题导入======================
        new TitleBarManager.Builder(relativeLayout, "记录健康档案")
                .goGreenBack(this)
                .addRightTextClick("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                        Date currentTime = new Date(System.currentTimeMillis());
                        try {
                            Date date;
                            // With no day picked, the save targets today and fixes selectData to
                            // it, so addHealthDataSuccess has a key to use afterwards.
                            if (selectData == null) {
                                selectData = simpleDateFormat.format(currentTime);
                                date = currentTime;
                            } else {
                                date = simpleDateFormat.parse(selectData);
                            }
                            // The parsed selected date is midnight, so today always passes while
                            // any later day is rejected; at 14:00 today, tomorrow's midnight lies
                            // ten hours ahead, a positive difference that shows the toast.
                            if ((date.getTime() - currentTime.getTime()) > 0) {
                                ToastUtils.toast(AddHealthActivity.this, "时间选择错误，保存失败");
                            } else {
                                // Stays empty when the day has no stored record with an id;
                                // otherwise the stored record's id is sent with the values.
                                String id = "";
                                if (mCurrentHealthDataBean != null && !TextUtils.isEmpty(mCurrentHealthDataBean.getId())) {
                                    id = mCurrentHealthDataBean.getId();
                                }
                                // Only the branch matching typeStr sends a request; any other type
                                // saves nothing.
                                if (typeStr.equals("血压")) {
                                    mPresenter.addXy(id,
                                            selectData,
                                            mEditTextBloodClose.getText().toString().trim(),
                                            mEditTextBloodOpen.getText().toString().trim());
                                } else if (typeStr.equals("心率")) {
                                    mPresenter.addXl(id,
                                            selectData,
                                            mEditTextHeart.getText().toString().trim());
                                } else if (typeStr.equals("血糖")) {
                                    mPresenter.addXt(id,
                                            selectData,
                                            mEditTextSugar.getText().toString().trim(),
                                            mEditTextAfterSugar.getText().toString().trim());
                                } else if (typeStr.equals("血脂")) {
                                    mPresenter.addXz(id,
                                            selectData,
                                            mEditTextDgc.getText().toString().trim(),
                                            mEditTextGysz.getText().toString().trim(),
                                            mEditTextGmd.getText().toString().trim(),
                                            mEditTextDmd.getText().toString().trim());
                                }
                            }
                        } catch (ParseException px) {
                            // selectData comes from this same pattern or from the zero-padded
                            // calendar date, so parsing is expected to succeed; on failure nothing
                            // is saved and only the stack trace is printed.
                            px.printStackTrace();
                        }
                    }
                });

        LinearLayout llright = findViewById(R.id.ll_addhealth_right);
        LinearLayout llleft = findViewById(R.id.ll_addhealth_left);

        llright.setOnClickListener(this);
        llleft.setOnClickListener(this);

        mLlXy = findViewById(R.id.ll_xy);
        mLlXl = findViewById(R.id.ll_xl);
        mLlXt = findViewById(R.id.ll_xt);
        mLlXz = findViewById(R.id.ll_xz);


        mTextViewDate = findViewById(R.id.tv_addhealth_currentdate);

//        这里是日历
        mCalendarView = findViewById(R.id.cv_addhealth_calendar);

        mEditTextBloodClose = findViewById(R.id.et_addhealth_bloodclose);
        mEditTextBloodOpen = findViewById(R.id.et_addhealth_bloodopen);
        mEditTextHeart = findViewById(R.id.et_addhealth_heart);

        mEditTextSugar = findViewById(R.id.et_addhealth_xt);
        mEditTextAfterSugar = findViewById(R.id.et_addhealth_xth);

        mEditTextDgc = findViewById(R.id.et_addhealth_xt1);
        mEditTextGysz = findViewById(R.id.et_addhealth_xth1);
        mEditTextGmd = findViewById(R.id.et_addhealth_xth2);
        mEditTextDmd = findViewById(R.id.et_addhealth_xth3);

        // 绑定血压计
        mTvIsBd = findViewById(R.id.tv_isbd);
        mIvIsBd = findViewById(R.id.iv_bd);
        mLlBd = findViewById(R.id.ll_bd);
        // Opens the binding screen; the status shown here is refreshed by onResume when the user
        // comes back.
        mLlBd.setOnClickListener(this);


        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Blank every input first, because setDataText only writes non-empty stored
                // values; without this, a day with no record would keep the previous day's
                // numbers.
                mEditTextBloodClose.setText("");
                mEditTextHeart.setText("");
                mEditTextBloodOpen.setText("");
                mEditTextSugar.setText("");
                mEditTextAfterSugar.setText("");
                mEditTextDgc.setText("");
                mEditTextGysz.setText("");
                mEditTextGmd.setText("");
                mEditTextDmd.setText("");

                year = calendar.getYear();
                month = calendar.getMonth();
                int day = calendar.getDay();

                LogUtils.e(year + "-" + day + "-" + month);
                mTextViewDate.setText(year + "年" + month + "月");

                // Zero-pad month and day to the "yyyy-MM-dd" form used by the save parsing and by
                // substring(5); month 3, day 7 gives year + "-03-07", whose key is "03-07".
                if (month < 10) {
                    if (day >= 10) {
                        selectData = year + "-0" + month + "-" + day;
                    } else {
                        selectData = year + "-0" + month + "-0" + day;
                    }
                } else {
                    if (day >= 10) {
                        selectData = year + "-" + month + "-" + day;
                    } else {
                        selectData = year + "-" + month + "-0" + day;
                    }
                }


                // Must come after selectData is built, since setDataText looks the day up by its
                // substring(5).
                setDataText();

                //                如果月份改变,则重新网络请求
                if (lastMonth != month) {
                    lastMonth = month;
                    // Only the month is compared, so picking another day in the same month reuses
                    // mHealthMap; the request always spans day 01 to day 31 of that month.
                    if (lastMonth < 10) {
                        mPresenter.getHealthData(year + "-0" + lastMonth + "-01", year + "-0" + lastMonth + "-31");
                    } else {
                        mPresenter.getHealthData(year + "-" + lastMonth + "-01", year + "-" + lastMonth + "-31");
                    }
                }

            }
        });
        typeStr = getIntent().getStringExtra("type");
        // One section is made visible; an unknown type leaves all four as the layout defines them.
        if (typeStr.equals("血压")) {
            mLlXy.setVisibility(View.VISIBLE);
        } else if (typeStr.equals("心率")) {
            mLlXl.setVisibility(View.VISIBLE);
        } else if (typeStr.equals("血糖")) {
            mLlXt.setVisibility(View.VISIBLE);
        } else if (typeStr.equals("血脂")) {
            mLlXz.setVisibility(View.VISIBLE);
        } else {
            return;
        }
    }

    @Override
    public void initData() {
        SoftHideKeyBoardUtil.assistActivity(this);
        // Created here, before any data arrives; setDataText iterates it without a null check.
        mHealthMap = new HashMap<>();
        mCurrentHealthDataBean = new HealthDataBean();
        int year = mCalendarView.getCurYear();
        int month = mCalendarView.getCurMonth();
        mTextViewDate.setText(year + "年" + month + "月");
        // Fetches the calendar's current month. lastMonth stays 0, so the first date pick requests
        // its month again even when it is this one.
        if (month < 10) {
            mPresenter.getHealthData(year + "-0" + month + "-01", year + "-0" + month + "-31");
        } else {
            mPresenter.getHealthData(year + "-" + month + "-01", year + "-" + month + "-31");
        }
    }

    @Override
    public AddHealthPresenter initPresenter() {
        // Kept in a field so the listeners can reach the presenter; the same instance is returned
        // to BaseActivity.
        mPresenter = new AddHealthPresenter(this);
        return mPresenter;

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_addhealth_left:
//                点击上个月
                mCalendarView.scrollToPre();
                break;
            case R.id.ll_addhealth_right:
//                点击下个月
                mCalendarView.scrollToNext();
                break;
            case R.id.ll_bd:
                startActivity(new Intent(AddHealthActivity.this, BloodPressureActivity.class));
                break;

        }
    }


    @Override
    public void setHealthData(HashMap<String, HealthDataBean> map) {
        // Copied into the activity's own map, so the type filtering in setDataText removes entries
        // only from here.
        mHealthMap.clear();
        mHealthMap.putAll(map);
        // A non-zero year means a day has been picked, so marks use that year; before any pick the
        // calendar's current year is used.
        dataYear = year != 0 ? year : mCalendarView.getCurYear();
        setDataText();
    }

    @Override
    public void addHealthDataSuccess() {
        if (mHealthMap != null) {
            HealthDataBean healthDataBean;
            // Updates the local copy under the saved day's "MM-dd" key, so picking the day again
            // shows what was just saved without a refetch; no mark is added until setDataText runs
            // again.
            if (mHealthMap.containsKey(selectData.substring(5))) {
                healthDataBean = mHealthMap.get(selectData.substring(5));
            } else {
                healthDataBean = new HealthDataBean();
            }
            healthDataBean.setBloodClose(mEditTextBloodClose.getText().toString().trim());
            healthDataBean.setBloodOpen(mEditTextBloodOpen.getText().toString().trim());
            healthDataBean.setHeart(mEditTextHeart.getText().toString().trim());
            healthDataBean.setSugar(mEditTextSugar.getText().toString().trim());
            healthDataBean.setAfterSugar(mEditTextAfterSugar.getText().toString().trim());
            healthDataBean.setDgc(mEditTextDgc.getText().toString().trim());
            healthDataBean.setGysz(mEditTextGysz.getText().toString().trim());
            healthDataBean.setDmd(mEditTextDmd.getText().toString().trim());
            healthDataBean.setGmd(mEditTextGmd.getText().toString().trim());
            // Tagged with the current type so the filter in setDataText keeps this entry.
            healthDataBean.setType(typeStr);
            mHealthMap.put(selectData.substring(5), healthDataBean);
        }
    }

    /**
     * 根据选中日期填入对应的数据,并标记有记录的日期
     */
    private void setDataText() {
        // An empty selection or an empty map resets the current bean, so a save then sends an
        // empty id.
        if (!TextUtils.isEmpty(selectData) && mHealthMap != null && mHealthMap.size() != 0) {
            if (!mHealthMap.containsKey(selectData.substring(5))) {
                mCurrentHealthDataBean = new HealthDataBean();
            } else {
                mCurrentHealthDataBean = mHealthMap.get(selectData.substring(5));

                if (mCurrentHealthDataBean != null) {
                    // Only non-empty stored values overwrite the inputs.
                    if (!TextUtils.isEmpty(mCurrentHealthDataBean.getBloodClose())) {
                        mEditTextBloodClose.setText(mCurrentHealthDataBean.getBloodClose());
                    }
                    if (!TextUtils.isEmpty(mCurrentHealthDataBean.getBloodOpen())) {
                        mEditTextBloodOpen.setText(mCurrentHealthDataBean.getBloodOpen());
                    }
                    if (!TextUtils.isEmpty(mCurrentHealthDataBean.getHeart())) {
                        mEditTextHeart.setText(mCurrentHealthDataBean.getHeart());
                    }
                    if (!TextUtils.isEmpty(mCurrentHealthDataBean.getSugar())) {
                        mEditTextSugar.setText(mCurrentHealthDataBean.getSugar());
                    }
                    if (!TextUtils.isEmpty(mCurrentHealthDataBean.getAfterSugar())) {
                        mEditTextAfterSugar.setText(mCurrentHealthDataBean.getAfterSugar());
                    }
                    if (!TextUtils.isEmpty(mCurrentHealthDataBean.getDgc())) {
                        mEditTextDgc.setText(mCurrentHealthDataBean.getDgc());
                    }
                    if (!TextUtils.isEmpty(mCurrentHealthDataBean.getGysz())) {
                        mEditTextGysz.setText(mCurrentHealthDataBean.getGysz());
                    }
                    if (!TextUtils.isEmpty(mCurrentHealthDataBean.getDmd())) {
                        mEditTextDmd.setText(mCurrentHealthDataBean.getDmd());
                    }
                    if (!TextUtils.isEmpty(mCurrentHealthDataBean.getGmd())) {
                        mEditTextGmd.setText(mCurrentHealthDataBean.getGmd());
                    }
                }
            }
        } else {
            mCurrentHealthDataBean = new HealthDataBean();
        }
        // Keys to drop, including entries with a null type, are gathered first and removed after
        // the loop, because removing from a HashMap while iterating its keySet throws
        // ConcurrentModificationException.
        List<String> list = new ArrayList();
        for (String key : mHealthMap.keySet()) {
            HealthDataBean healthDataBean = new HealthDataBean();
            healthDataBean = mHealthMap.get(key);
            if (healthDataBean.getType() == null || !healthDataBean.getType().equals(typeStr)) {
                list.add(key);
            }
        }
        for (int a = 0; a < list.size(); a++) {
            mHealthMap.remove(list.get(a));
        }
//        设置有数据的日期
        for (Map.Entry<String, HealthDataBean> dateMap : mHealthMap.entrySet()) {
            // Keys are "MM-dd", so the first two characters are the month and everything after the
            // dash is the day. Marks use the year the data was loaded for.
            String month = dateMap.getKey().toString().substring(0, 2);
            // For key "03-07" this yields "03" and "07", which parseInt turns into 3 and 7.
            String day = dateMap.getKey().toString().substring(3);

            // Two identical Calendars are built: the first one's toString is the key, the second
            // is stored as the mark.
            schemeMap.put(getSchemeCalendar(dataYear,
                    Integer.parseInt(month)
                    , Integer.parseInt(day)
                    , 0xFF542261, "记").toString(),
                    getSchemeCalendar(dataYear,
                            Integer.parseInt(month)
                            , Integer.parseInt(day)
                            , 0xFF542261, "记"));
        }
        // The whole accumulated map is passed each time, including marks from months loaded
        // earlier.
        mCalendarView.setSchemeDate(schemeMap);

    }

    // 绑定血压计状态
    @Override
    public void getBooldDevice(BooldDeviceBean bean) {
        // Any status other than "0" is shown as bound.
        if (bean.getModel().getStatus().equals("0")) {// 0 是没绑定
            mTvIsBd.setText("绑定血压计,数据自动采集");
            mTvIsBd.setTextColor(Color.parseColor("#6095ff"));
            mIvIsBd.setImageResource(R.mipmap.smile);
            mLlBd.setBackground(getResources().getDrawable(R.drawable.corner_bd));
        } else {
            mTvIsBd.setText("已绑定血压计");
            mTvIsBd.setTextColor(Color.parseColor("#00da88"));
            mIvIsBd.setImageResource(R.mipmap.good);
            mLlBd.setBackground(getResources().getDrawable(R.drawable.corner_isbd));
        }
    }

    @Override
    public void cancelBdBooldDevice() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from BloodPressureActivity refreshes the binding
        // display.
        mPresenter.getBooldDevice();
    }

    // 生成带标记的日历项
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        // Builds a day carrying the mark text and an ARGB color; the color is the same for every
        // mark made in setDataText.
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        return calendar;
    }

}
