/*
 * Collects the user's height and weight on two ruler views, with a toggle between 斤 and 公斤 for
 * weight, and sends both through AccountInfoPresenter.editFirstUserInfo. initView restores the
 * ruler positions from WorkPreference and wires the listeners, and initData restores the unit
 * highlight. The rulers' listeners keep the two value labels current. The submit button reads
 * those labels, converts the weight to kilograms when the unit label is not 公斤, and posts a height
 * and weight key list. On success the shown values and unit are saved and EducationActivity is
 * opened.
 */
package com.pelmevia.kfgj.ui.userInfo;

import android.content.Intent;
import android.text.TextUtils;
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
import com.pelmevia.kfgj.view.ruleView.RulerView;
import com.pelmevia.kfgj.view.ruleView.VerticalRulerView;

import java.util.ArrayList;
import java.util.List;

public class HeightAndWeightActicity extends BaseActivity<AccountInfoPresenter> implements IAccountInfoView {

    private LinearLayout mLlBack;
    private RulerView mWeightRuler;
    private VerticalRulerView mHeightRuler;
    private TextView mTvHeight;
    private TextView mTvWeight;
    private TextView mTvJin;
    private TextView mTvKg;
    private RelativeLayout mRlNext;
    private TextView mTvUnit;
    /**
     * Reused for every submit; it is cleared first so repeated taps send exactly two entries
     * instead of piling them up.
     */
    private List<UpdateUserBaseInfo.UpdateKeyListBean> updateKeyList=new ArrayList<>();

    private int startHeight,startWeight;
    /**
     * The unit saved on success: "斤", or "千克" after the kilogram tile is tapped. initData treats
     * any non-empty value other than "斤" as kilograms.
     */
    private String wUnit="斤";

    @Override
    public int getLayoutId() {
        return R.layout.activity_height_weight;
    }

    /**
     * Uses mTvJin, mTvKg and mTvUnit, which are only assigned in initView, so this depends on
     * initView having run first. An empty stored unit falls back to 斤.
     */
    @Override
    public void initData() {
        wUnit = WorkPreference.INSTANCE.getWunit();
        if (TextUtils.isEmpty(wUnit) || wUnit.equals("斤")) {
            mTvJin.setBackgroundResource(R.drawable.shape_calputer_ck);
            mTvKg.setBackgroundResource(0);
            mTvUnit.setText("斤");
        } else {
            mTvKg.setBackgroundResource(R.drawable.shape_calputer_ck);
            mTvJin.setBackgroundResource(0);
            mTvUnit.setText("公斤");
        }

        }

    @Override
    public AccountInfoPresenter initPresenter() {
        presenter=new AccountInfoPresenter(this);
        return presenter;
    }

    @Override
    public void initView() {
        // When both values are already stored, the next step opens straight away; the rest of
        // initView still runs afterwards.
        if(!TextUtils.isEmpty(WorkPreference.INSTANCE.getHeight()) && !TextUtils.isEmpty(WorkPreference.INSTANCE.getWeight())) {
            startActivity(new Intent(this, EducationActivity.class));
        }
        mLlBack = (LinearLayout) findViewById(R.id.ll_back);
        mHeightRuler = (VerticalRulerView) findViewById(R.id.rulerView_vertical);
        mWeightRuler = (RulerView) findViewById(R.id.rulerView);
        mTvJin = (TextView) findViewById(R.id.zdb_unti1);
        mTvKg = (TextView) findViewById(R.id.zdb_unti2);
        mTvHeight = (TextView) findViewById(R.id.tv_height);
        mTvWeight = (TextView) findViewById(R.id.tv_weight1);
        mTvUnit = (TextView) findViewById(R.id.tv_unit);

        // Convert the stored values to the rulers' scaled positions
        startHeight = TextUtils.isEmpty(WorkPreference.INSTANCE.getHeight())?240 : (int) ((Double.parseDouble(WorkPreference.INSTANCE.getHeight()) - 100) * 2
                + 100);
        // Height maps around 100 with a factor of 2, so a stored 170 gives (170 - 100) * 2 + 100 =
        // 240, the empty default. Weight maps around 30 with a factor of 10, so a stored 60 gives
        // 330, and the default 230 is what a stored 50 would give.
        startWeight = TextUtils.isEmpty(WorkPreference.INSTANCE.getWeight())?230 : (int) ((Double.parseDouble(WorkPreference.INSTANCE.getWeight()) - 30) * 10
                + 30);

        mHeightRuler.setMin(100);
        // Under the height mapping, the range 100..380 covers stored heights 100..240.
        mHeightRuler.setMax(380);
        mHeightRuler.setNumber(startHeight);
        mHeightRuler.setInterval(2);
        mHeightRuler.setTextOffset(20);
        // Each ruler change writes the reported number straight into its label; the submit handler
        // and the success callback read these labels, not the rulers.
        mHeightRuler.setRuleListener((status, num) -> mTvHeight.setText(String.valueOf(num)));

        mWeightRuler.setMin(30);
        // Under the weight mapping, 1730 corresponds to a stored weight of (1730 - 30) / 10 + 30 =
        // 200.
        mWeightRuler.setMax(1730);
        mWeightRuler.setNumber(startWeight);
        mWeightRuler.setInterval(10);
        mWeightRuler.setTextOffset(20);
        mWeightRuler.setRuleListener((status, num) -> mTvWeight.setText(String.valueOf(num)));

        mTvJin.setOnClickListener(v -> {
            mTvJin.setBackgroundResource(R.drawable.shape_calputer_ck);
            mTvKg.setBackgroundResource(0);
            wUnit="斤";
            mTvUnit.setText(wUnit);


        });
        mTvKg.setOnClickListener(v -> {
            mTvKg.setBackgroundResource(R.drawable.shape_calputer_ck);
            mTvJin.setBackgroundResource(0);
            // Stores "千克" while the label shows "公斤"; the submit handler decides by the label
            // text, so the kilogram branch is taken either way.
            wUnit="千克";
            mTvUnit.setText("公斤");
        });
        mRlNext = (RelativeLayout) findViewById(R.id.iv_homefragment_emergencycall);
        mRlNext.setOnClickListener(v -> {
            double weights;
            // Decided by the unit label. For example, a label of 120 sends 60.0 under 斤 and 120.0
            // under 公斤.
            if(mTvUnit.getText().toString().equals ("公斤")){
                 weights = Double.parseDouble(mTvWeight.getText().toString());
            }else {
                 // 斤 to kilograms
                 weights = Double.parseDouble(mTvWeight.getText().toString()) / 2;
            }
            updateKeyList.clear();
            UpdateUserBaseInfo updateUserBaseInfo = new UpdateUserBaseInfo();
            UpdateUserBaseInfo.UpdateKeyListBean updateKeyListBean = new UpdateUserBaseInfo.UpdateKeyListBean();
            updateKeyListBean.setKey("height");
            updateKeyListBean.setValue(mTvHeight.getText().toString());
            UpdateUserBaseInfo.UpdateKeyListBean weightKeyListBean = new UpdateUserBaseInfo.UpdateKeyListBean();
            weightKeyListBean.setKey("weight");
            // weights is a double, so the value is sent with a decimal part, such as "60.0".
            weightKeyListBean.setValue(weights+"");
            updateKeyList.add(updateKeyListBean);
            updateKeyList.add(weightKeyListBean);
            updateUserBaseInfo.setUpdateKeyList(updateKeyList);
            presenter.editFirstUserInfo(updateUserBaseInfo);
        });
        mLlBack.setOnClickListener(v -> finish());

    }

    /**
     * Not used by this screen; the IAccountInfoView callbacks here are empty except
     * editFirstUserInfoSuccess.
     */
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
    public void editUserInfoSuccess(String result, String msg) {

    }

    @Override
    public void editFirstUserInfoSuccess() {
        // Saves the label texts as shown, so a weight entered in 斤 is stored unconverted, next to
        // the wUnit that names its unit.
        WorkPreference.INSTANCE.setHeight(mTvHeight.getText().toString());
        WorkPreference.INSTANCE.setWeight(mTvWeight.getText().toString());
        WorkPreference.INSTANCE.setWunit(wUnit);
        startActivity(new Intent(this, EducationActivity.class));
    }
}
