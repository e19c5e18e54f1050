/*
 * Birthday step of a profile sequence: a year-month-day wheel picker embedded in the page keeps
 * the birthday field and its label in step, and the next button sends that value through
 * AccountInfoPresenter.editFirstUserInfo under the key birthday. On the success callback the value
 * is saved to WorkPreference, and the page then finishes or opens HeightAndWeightActicity,
 * depending on the from extra. initData builds the picker with mTvTime, so initView must have run
 * first.
 */
package com.pelmevia.kfgj.ui.userInfo;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.base.UpdateUserBaseInfo;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.ui.mine.account.AccountInfoPresenter;
import com.pelmevia.kfgj.ui.mine.account.IAccountInfoView;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

// 生日
public class BirthdayActivity extends BaseActivity<AccountInfoPresenter> implements IAccountInfoView {
    private LinearLayout mLlBack;
    private TextView mTvTime;
    private RelativeLayout mRlNext;
    /**
     * Birthday as yyyy-MM-dd, for example 1990-05-17. The label shows the same date with slashes.
     */
    private String birthday;
    private FrameLayout mRl;
    /**
     * Value of the from intent extra, 0 when absent. With 0 the step moves forward to
     * HeightAndWeightActicity after saving, and any other value finishes back to the caller.
     */
    private int from;
    @Override
    public AccountInfoPresenter initPresenter() {
        presenter = new AccountInfoPresenter(this);
        return presenter;
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {

    }

    @Override
    public void setHeaderSuccess() {

    }

    @Override
    public void getUserInfoFailed() {

    }


    @Override
    public void initView() {
        from = getIntent().getIntExtra("from",0);
        // In the forward flow, a birthday that is already stored means this step is done, so the
        // next screen opens at once while this page keeps building its views underneath.
        if (!TextUtils.isEmpty(WorkPreference.INSTANCE.getBirthday())&&from == 0) {
            startActivity(new Intent(BirthdayActivity.this, HeightAndWeightActicity.class));
        }
        mRl = (FrameLayout) findViewById(R.id.fragmen_fragment);
        mLlBack = (LinearLayout) findViewById(R.id.ll_back);
        mTvTime = (TextView) findViewById(R.id.riqi);
        mRlNext = (RelativeLayout) findViewById(R.id.iv_homefragment_emergencycall);
        mRlNext.setOnClickListener(V -> {

                    // The list is a reused field, so clearing it makes each tap send a single
                    // birthday entry.
                    updateKeyList.clear();
                    UpdateUserBaseInfo updateUserBaseInfo = new UpdateUserBaseInfo();
                    UpdateUserBaseInfo.UpdateKeyListBean updateKeyListBean = new UpdateUserBaseInfo.UpdateKeyListBean();
                    updateKeyListBean.setKey("birthday");
                    updateKeyListBean.setValue(birthday);
                    updateKeyList.add(updateKeyListBean);
                    updateUserBaseInfo.setUpdateKeyList(updateKeyList);
                    presenter.editFirstUserInfo(updateUserBaseInfo);


        });
        mLlBack.setOnClickListener(V -> finish());
    }
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(date);
    }
    /**
     * Gives the dash form that is stored and sent. getTime gives the slash form for the label.
     */
    private String getTimefuck(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
    private TimePickerView pvTime;
    private void initCustomTimePicker() {

        Calendar selectedDate = Calendar.getInstance();

       // Seeds the wheel. An empty birthday falls back to 1970-01-01, and otherwise the stored
       // string is split on dashes.
       if (TextUtils.isEmpty(birthday)){
           selectedDate.set(Integer.valueOf(1970), Integer.valueOf("1") - 1, Integer.valueOf("1"));
           mTvTime.setText("1970/01/01");
       }else {
           String[] split = birthday.split("-");
           String year = split[0];
           String monty = split[1];
           String day = split[2];


           // Calendar months are zero-based, so 1990-05-17 becomes year 1990, month 4, day 17. A
           // string without three numeric dash-separated parts throws here.
           selectedDate.set(Integer.valueOf(year), Integer.valueOf(monty) - 1, Integer.valueOf(day));
           mTvTime.setText(birthday.replaceAll("-","/"));
       }
        // The range runs from 1900-01-01 to the current moment, so future dates cannot be picked.
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 0,1);
        Calendar endDate = Calendar.getInstance();

        // The submit and custom-layout callbacks do nothing. The chosen date reaches birthday only
        // through the change listener, so a user who never scrolls submits the seeded value.
        pvTime = new TimePickerBuilder(BirthdayActivity.this, (date, v) -> {
        })
                .setLayoutRes(R.layout.pickerview_custom_time, v -> {
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(20)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setDecorView(mRl)
                .setOutSideCancelable(false)
                .setTextColorCenter(getResources().getColor(R.color.color_00be6e))
                .setTimeSelectChangeListener(date -> {
                    mTvTime.setText(getTime(date));
                    birthday = getTimefuck(date);
                })
                .build();
        // With back and outside taps disabled, the picker stays embedded in mRl for as long as the
        // page is open.
        pvTime.setKeyBackCancelable(false);
        pvTime.show(mTvTime,false);
    }

    @Override
    public void initData() {
        String birthday1 = WorkPreference.INSTANCE.getBirthday();
        if (!TextUtils.isEmpty(birthday1)){
            birthday = birthday1;
        }else {
            birthday = "1970-01-01";
        }
        initCustomTimePicker();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_birthday;
    }

    private List<UpdateUserBaseInfo.UpdateKeyListBean> updateKeyList = new ArrayList<>();
    @Override
    public void editUserInfoSuccess(String key, String key1) {

    }

    @Override
    public void editFirstUserInfoSuccess() {
        // The birthday is saved only after the edit succeeds, and this stored value is what lets
        // initView skip the step next time.
        WorkPreference.INSTANCE.setBirthday(birthday);
        if (from != 0){
            finish();
        }else {
            startActivity(new Intent(BirthdayActivity.this, HeightAndWeightActicity.class));
        }
    }

}
