/*
 * Lets the user pick one of three job options, each shown as a tile with an image and a label, and
 * submits the choice as "job_type" through AccountInfoPresenter.editFirstUserInfo. jobType holds
 * the choice as "1", "2" or "3", and both onClick and initData restyle the three tiles so one
 * stands highlighted. initView wires the tiles and buttons. initData uses the views assigned there
 * to swap images by sex and restore the stored choice. On success the value is saved in
 * WorkPreference, and in the first-time flow MedicalHistoryActivity opens next.
 */
package com.pelmevia.kfgj.ui.userInfo;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.base.UpdateUserBaseInfo;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.ui.mine.account.AccountInfoPresenter;
import com.pelmevia.kfgj.ui.mine.account.IAccountInfoView;

import java.util.ArrayList;
import java.util.List;

public class ProfessionActivity extends BaseActivity<AccountInfoPresenter> implements IAccountInfoView, View.OnClickListener {
    private RelativeLayout mRlTili;
    private RelativeLayout mRlLaoli;
    private RelativeLayout mRlTuixiu;
    private ImageView mIvTili;
    private ImageView mIvLaoli;
    private ImageView mIvTuixiu;
    private TextView mTvTili;
    private TextView mTvLaoli;
    private TextView mTvTuixiu;
    private RelativeLayout mRlNext;
    /**
     * Holds "1" until initData replaces it with the stored value.
     */
    private String jobType="1";
    /**
     * Intent extra "from". 0, the default, marks the first-time flow that goes on to
     * MedicalHistoryActivity; any other value just closes this screen on success.
     */
    private int from;
    private List<UpdateUserBaseInfo.UpdateKeyListBean> updateKeyList=new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_profession;
    }

    @Override
    public void initData() {
        // Only the value "女" switches the three images; otherwise the layout's images stay.
        if (WorkPreference.INSTANCE.getUserSex().equals("女")) {
            mIvTili.setImageResource(R.mipmap.tiligirl);
            mIvLaoli.setImageResource(R.mipmap.daxuegirl);
            mIvTuixiu.setImageResource(R.mipmap.tuixiugirl);
        }
        jobType = WorkPreference.INSTANCE.getjobType();
        // An empty stored value highlights option 1 but leaves jobType empty, and the submit
        // handler later maps "" to "1". A value other than 1, 2 or 3 leaves every tile styled as
        // laid out.
        if(TextUtils.isEmpty(jobType) || jobType.equals("1")){
            mIvTili.setBackgroundResource(R.drawable.stroken_sex_edu);
            mTvTili.setBackgroundResource(R.drawable.shape_edu);
            mTvTili.setTextColor(Color.parseColor("#FFFFFF"));
            mIvLaoli.setBackgroundResource(0);
            mTvLaoli.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvLaoli.setTextColor(Color.parseColor("#333333"));
            mIvTuixiu.setBackgroundResource(0);
            mTvTuixiu.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvTuixiu.setTextColor(Color.parseColor("#333333"));
        }else if(jobType.equals("2")){
            mIvLaoli.setBackgroundResource(R.drawable.stroken_sex_edu);
            mTvLaoli.setBackgroundResource(R.drawable.shape_edu);
            mTvLaoli.setTextColor(Color.parseColor("#FFFFFF"));
            mIvTili.setBackgroundResource(0);
            mTvTili.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvTili.setTextColor(Color.parseColor("#333333"));
            mIvTuixiu.setBackgroundResource(0);
            mTvTuixiu.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvTuixiu.setTextColor(Color.parseColor("#333333"));
        }else if(jobType.equals("3")){
            mIvLaoli.setBackgroundResource(0);
            mTvLaoli.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvLaoli.setTextColor(Color.parseColor("#333333"));
            mIvTili.setBackgroundResource(0);
            mTvTili.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvTili.setTextColor(Color.parseColor("#333333"));
            mIvTuixiu.setBackgroundResource(R.drawable.stroken_sex_edu);
            mTvTuixiu.setBackgroundResource(R.drawable.shape_edu);
            mTvTuixiu.setTextColor(Color.parseColor("#FFFFFF"));
        }

    }

    @Override
    public AccountInfoPresenter initPresenter() {
        presenter=new AccountInfoPresenter(this);
        return presenter;
    }

    @Override
    public void initView() {
        from = getIntent().getIntExtra("from", 0);
        // In the first-time flow, a stored choice skips ahead to MedicalHistoryActivity at once,
        // and the rest of initView still runs. When from is non-zero, the screen stays open for
        // editing.
        if(!TextUtils.isEmpty(WorkPreference.INSTANCE.getjobType())&&from == 0){
            startActivity(new Intent(this, MedicalHistoryActivity.class));
        }
        mRlNext =(RelativeLayout) findViewById(R.id.iv_homefragment_emergencycall);
        mRlTili = (RelativeLayout) findViewById(R.id.rl_tili);
        mRlLaoli = (RelativeLayout) findViewById(R.id.rl_laoli);
        mRlTuixiu = (RelativeLayout) findViewById(R.id.rl_tuixiu);
        mRlTili.setOnClickListener(this);
        mRlLaoli.setOnClickListener(this);
        mRlTuixiu.setOnClickListener(this);
        mIvTili = (ImageView) findViewById(R.id.iv_tili);
        mIvLaoli = (ImageView) findViewById(R.id.iv_laoli);
        mIvTuixiu = (ImageView) findViewById(R.id.iv_tuixiu);
        mTvTili = (TextView) findViewById(R.id.tv_tili);
        mTvLaoli = (TextView) findViewById(R.id.tv_laoli);
        mTvTuixiu = (TextView) findViewById(R.id.tv_tuixiu);

        mRlNext.setOnClickListener(v -> {
            // Covers the case where initData loaded an empty stored value and no tile was tapped
            // afterwards.
            if(jobType.equals("")){
                jobType="1";
            }

            // Cleared first, so each submit sends exactly one job_type entry.
            updateKeyList.clear();
            UpdateUserBaseInfo updateUserBaseInfo = new UpdateUserBaseInfo();
            UpdateUserBaseInfo.UpdateKeyListBean updateKeyListBean = new UpdateUserBaseInfo.UpdateKeyListBean();
            updateKeyListBean.setKey("job_type");
            updateKeyListBean.setValue(jobType);

            updateKeyList.add(updateKeyListBean);
            updateUserBaseInfo.setUpdateKeyList(updateKeyList);
            presenter.editFirstUserInfo(updateUserBaseInfo);

        });

        findViewById(R.id.ll_back).setOnClickListener(v -> finish());

    }

    /**
     * This screen makes no getUserInfo call, and these IAccountInfoView callbacks are empty; only
     * editFirstUserInfoSuccess acts.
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
        // Stored before navigating, so a later first-time visit to this screen skips ahead in
        // initView.
        WorkPreference.INSTANCE.setjobType(jobType);
        if (from != 0) {
            finish();
        }else {
            startActivity(new Intent(this, MedicalHistoryActivity.class));
        }

    }

    /**
     * Tiles are told apart by reference. Each branch gives one tile the selected style, with a
     * stroke behind the image and a filled label in white text. It resets the other two to no
     * image background and a grey label with #333333 text, then sets jobType to the chosen tile's
     * value.
     */
    @Override
    public void onClick(View v) {
        if(v==mRlTili){
            mIvTili.setBackgroundResource(R.drawable.stroken_sex_edu);
            mTvTili.setBackgroundResource(R.drawable.shape_edu);
            mTvTili.setTextColor(Color.parseColor("#FFFFFF"));
            mIvLaoli.setBackgroundResource(0);
            mTvLaoli.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvLaoli.setTextColor(Color.parseColor("#333333"));
            mIvTuixiu.setBackgroundResource(0);
            mTvTuixiu.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvTuixiu.setTextColor(Color.parseColor("#333333"));
           jobType="1";
        }else if (v==mRlLaoli){
            mIvLaoli.setBackgroundResource(R.drawable.stroken_sex_edu);
            mTvLaoli.setBackgroundResource(R.drawable.shape_edu);
            mTvLaoli.setTextColor(Color.parseColor("#FFFFFF"));
            mIvTili.setBackgroundResource(0);
            mTvTili.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvTili.setTextColor(Color.parseColor("#333333"));
            mIvTuixiu.setBackgroundResource(0);
            mTvTuixiu.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvTuixiu.setTextColor(Color.parseColor("#333333"));
            jobType="2";

        }else if (v==mRlTuixiu){
            mIvLaoli.setBackgroundResource(0);
            mTvLaoli.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvLaoli.setTextColor(Color.parseColor("#333333"));
            mIvTili.setBackgroundResource(0);
            mTvTili.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvTili.setTextColor(Color.parseColor("#333333"));
            mIvTuixiu.setBackgroundResource(R.drawable.stroken_sex_edu);
            mTvTuixiu.setBackgroundResource(R.drawable.shape_edu);
            mTvTuixiu.setTextColor(Color.parseColor("#FFFFFF"));
            jobType="3";

        }
    }
}
