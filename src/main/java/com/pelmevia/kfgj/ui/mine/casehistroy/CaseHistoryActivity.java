/*
 * Shows one hospital case record as read-only text. initData picks the record from the intent: a
 * 'type' of "1" reads a BingliBean.ModelBean from the 'data1' extra, and any other type reads a
 * CaseHistoryListBean.ModelBean from 'data'. Both branches fill the same ten text views from
 * matching getters. The presenter's result callbacks are empty here, since the record arrives only
 * through the intent. Tapping the back layout closes the screen.
 */
package com.pelmevia.kfgj.ui.mine.casehistroy;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.BingliBean;
import com.pelmevia.kfgj.bean.CaseHistoryBean;
import com.pelmevia.kfgj.bean.CaseHistoryListBean;

/**
 * 功能：病例详情
 */
public class CaseHistoryActivity extends BaseActivity<CaseHistroyPresenter> implements ICaseHistoryView {

    private TextView mTextViewHospitalName;
    private TextView mTextViewName;
    private TextView mTextViewSex;
    private TextView mTextViewAge;
    private TextView mTextViewEnterTime;
    private TextView mTextViewOutTime;
    private TextView mTextViewEnterCase;
    private TextView mTextViewEnterLook;
    private TextView mTextViewOutLook;
    private TextView mTextViewDoctorSay;
    private LinearLayout mLinearLayoutBack;
    private CaseHistroyPresenter mPresenter;
    /**
     * Null when opened from CaseHistoryListActivity with a missing 'data' extra; read only when
     * type is not "1".
     */
    private CaseHistoryListBean.ModelBean mData;

    /**
     * Read only when type is "1"; CaseHistoryListActivity sends no 'data1' extra, so it is null
     * there.
     */
    private BingliBean.ModelBean model;
    private String type;

    @Override
    public int getLayoutId() {
        return R.layout.activity_case_history;
    }

    @Override
    public CaseHistroyPresenter initPresenter() {
        mPresenter = new CaseHistroyPresenter(this);
        return mPresenter;
    }

    @Override
    public void initView() {
        mTextViewHospitalName = findViewById(R.id.tv_casehistory_hospitalname);
        mTextViewName = findViewById(R.id.tv_casehistory_name);
        mTextViewSex = findViewById(R.id.tv_casehistory_sex);
        mTextViewAge = findViewById(R.id.tv_casehistory_age);
        mTextViewEnterTime = findViewById(R.id.tv_casehistory_entertime);
        mTextViewOutTime = findViewById(R.id.tv_casehistory_outtime);
        mTextViewEnterCase = findViewById(R.id.tv_casehistory_entercase);
        mTextViewEnterLook = findViewById(R.id.tv_casehistory_enterlook);
        mTextViewOutLook = findViewById(R.id.tv_casehistory_outlook);
        mTextViewDoctorSay = findViewById(R.id.tv_casehistory_doctorsay);
        mLinearLayoutBack = findViewById(R.id.ll_casehistory_back);
        mLinearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void initData() {
        // The views bound in initView must already exist here. The intent must carry a 'type'
        // extra and the bean extra that its branch reads.
        mData = (CaseHistoryListBean.ModelBean) getIntent().getSerializableExtra("data");
        model = (BingliBean.ModelBean) getIntent().getSerializableExtra("data1");
        type = getIntent().getStringExtra("type");

        // type "1" selects the BingliBean source; for example, the list screen's "2" goes to the
        // else branch.
        if (type.equals("1")) {
            mTextViewHospitalName.setText(model.getDischarged_hospital_name());
            mTextViewEnterTime.setText(model.getCome_hospital_date());
            mTextViewOutTime.setText(model.getDischarged_date());
            mTextViewEnterCase.setText(model.getCome_hospital_condition());
            mTextViewEnterLook.setText(model.getCome_hospital_diagnose());
            mTextViewOutLook.setText(model.getDischarged_hospital_diagnose());
            mTextViewDoctorSay.setText(model.getDischarged_hospital_advice());
            mTextViewName.setText(model.getName());
            mTextViewSex.setText(model.getGender());
            // Concatenating with "" makes the age a String, so setText shows the number instead of
            // treating an int as a string resource id; for example, age 45 shows "45".
            mTextViewAge.setText(model.getAge() + "");
        } else {
            mTextViewHospitalName.setText(mData.getDischarged_hospital_name());
            mTextViewEnterTime.setText(mData.getCome_hospital_date());
            mTextViewOutTime.setText(mData.getDischarged_date());
            mTextViewEnterCase.setText(mData.getCome_hospital_condition());
            mTextViewEnterLook.setText(mData.getCome_hospital_diagnose());
            mTextViewOutLook.setText(mData.getDischarged_hospital_diagnose());
            mTextViewDoctorSay.setText(mData.getDischarged_hospital_advice());
            mTextViewName.setText(mData.getName());
            mTextViewSex.setText(mData.getGender());
            mTextViewAge.setText(mData.getAge() + "");
        }

    }

    /**
     * Empty because this class never asks the presenter for data, so nothing reaches the screen
     * from here.
     */
    @Override
    public void setCaseHistory(CaseHistoryBean caseHistoryBean) {

    }

    @Override
    public void setCaseHistoryList(CaseHistoryListBean caseHistoryListBean) {

    }
}
