/*
 * Education step of a profile sequence: four tappable rows map to the codes 1 to 4. Tapping a row
 * records its code in eduBackground and restyles all four rows so that only that one looks
 * selected. initData restores the stored choice, defaulting to the first row, and swaps three row
 * images by the stored sex. The next button sends the code through
 * AccountInfoPresenter.editFirstUserInfo under education_background, and on the success callback
 * the code is saved to WorkPreference and the page finishes or opens ProfessionActivity, depending
 * on the from extra. initData touches views bound in initView, so initView must run first.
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

public class EducationActivity extends BaseActivity<AccountInfoPresenter> implements IAccountInfoView, View.OnClickListener {
    private RelativeLayout mRlNext;
    private RelativeLayout mRlXiaoxue;
    private RelativeLayout mRlGaozhong;
    private RelativeLayout mRlDaxue;
    private RelativeLayout mRlShuoshi;
    private ImageView mIvXiaoxue;
    private ImageView mIvGaozhong;
    private ImageView mIvDaxue;
    private ImageView mIvShuoshi;
    private TextView mTvXiaoxue;
    private TextView mTvGaozhong;
    private TextView mTvDaxue;
    private TextView mTvShuoshi;
    /**
     * Selected code: 1 for rl_xiaoxue, 2 for rl_gaozhong, 3 for rl_daxue and 4 for rl_shuoshi. It
     * starts at 1 and is replaced by the stored value in initData.
     */
    private String eduBackground = "1";
    /**
     * Value of the from intent extra, 0 when absent. With 0 the step moves forward to
     * ProfessionActivity after saving, and any other value finishes back to the caller.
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
        WorkPreference.INSTANCE.geteduBackground();
        // In the forward flow, an education value that is already stored means this step is done,
        // so ProfessionActivity opens straight away while this page keeps setting itself up.
        if (!TextUtils.isEmpty(WorkPreference.INSTANCE.geteduBackground())&&from == 0) {
            startActivity(new Intent(EducationActivity.this, ProfessionActivity.class));
        }
        mRlNext = findViewById(R.id.iv_homefragment_emergencycall);

        mRlXiaoxue = findViewById(R.id.rl_xiaoxue);
        mRlGaozhong = findViewById(R.id.rl_gaozhong);
        mRlDaxue = findViewById(R.id.rl_daxue);
        mRlShuoshi = (RelativeLayout) findViewById(R.id.rl_shuoshi);
        // Only these four rows route to onClick. The back and next buttons use their own lambdas.
        mRlXiaoxue.setOnClickListener(this);
        mRlGaozhong.setOnClickListener(this);
        mRlDaxue.setOnClickListener(this);
        mRlShuoshi.setOnClickListener(this);
        mIvXiaoxue = findViewById(R.id.iv_xiaoxue);
        mIvGaozhong = findViewById(R.id.iv_gaozhong);
        mIvDaxue = findViewById(R.id.iv_daxue);
        mIvShuoshi = findViewById(R.id.iv_shuoshi);
        mTvXiaoxue = findViewById(R.id.tv_xiaoxue);
        mTvGaozhong = findViewById(R.id.tv_gaozhong);
        mTvDaxue = findViewById(R.id.tv_daxue);
        mTvShuoshi = findViewById(R.id.tv_shuoshi);
        mRlNext.setOnClickListener(V -> {

            // The list is a reused field, so clearing it first makes each tap send exactly one
            // education_background entry.
            updateKeyList.clear();
            // An empty code can occur when initData read an empty stored value and no row was
            // tapped. It is sent as 1, which matches the first row that initData shows as
            // selected.
            if (eduBackground.equals("")) {
                eduBackground = "1";
            }
            UpdateUserBaseInfo updateUserBaseInfo = new UpdateUserBaseInfo();
            UpdateUserBaseInfo.UpdateKeyListBean updateKeyListBean = new UpdateUserBaseInfo.UpdateKeyListBean();
            updateKeyListBean.setKey("education_background");
            updateKeyListBean.setValue(eduBackground);
            updateKeyList.add(updateKeyListBean);
            updateUserBaseInfo.setUpdateKeyList(updateKeyList);
            presenter.editFirstUserInfo(updateUserBaseInfo);

        });
        findViewById(R.id.ll_back).setOnClickListener(V -> finish());
    }


    /**
     * Each branch sets the code and then restyles all four rows. The chosen row gets the
     * stroken_sex_edu frame on its image, the shape_edu background and white text. The other three
     * rows lose their image background (resource 0) and go back to corner_18_e6e6e6 with #333333
     * text.
     */
    @Override
    public void onClick(View v) {
        if (v == mRlXiaoxue) {
            eduBackground = "1";
            mIvXiaoxue.setBackgroundResource(R.drawable.stroken_sex_edu);
            mTvXiaoxue.setBackgroundResource(R.drawable.shape_edu);
            mTvXiaoxue.setTextColor(Color.parseColor("#FFFFFF"));
            mIvGaozhong.setBackgroundResource(0);
            mTvGaozhong.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvGaozhong.setTextColor(Color.parseColor("#333333"));
            mIvDaxue.setBackgroundResource(0);
            mTvDaxue.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvDaxue.setTextColor(Color.parseColor("#333333"));
            mIvShuoshi.setBackgroundResource(0);
            mTvShuoshi.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvShuoshi.setTextColor(Color.parseColor("#333333"));
        } else if (v == mRlGaozhong) {
            eduBackground = "2";
            mIvGaozhong.setBackgroundResource(R.drawable.stroken_sex_edu);
            mTvGaozhong.setBackgroundResource(R.drawable.shape_edu);
            mTvGaozhong.setTextColor(Color.parseColor("#FFFFFF"));
            mIvXiaoxue.setBackgroundResource(0);
            mTvXiaoxue.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvXiaoxue.setTextColor(Color.parseColor("#333333"));
            mIvDaxue.setBackgroundResource(0);
            mTvDaxue.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvDaxue.setTextColor(Color.parseColor("#333333"));
            mIvShuoshi.setBackgroundResource(0);
            mTvShuoshi.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvShuoshi.setTextColor(Color.parseColor("#333333"));
        } else if (v == mRlDaxue) {
            eduBackground = "3";
            mIvGaozhong.setBackgroundResource(0);
            mTvGaozhong.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvGaozhong.setTextColor(Color.parseColor("#333333"));
            mIvXiaoxue.setBackgroundResource(0);
            mTvXiaoxue.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvXiaoxue.setTextColor(Color.parseColor("#333333"));
            mIvDaxue.setBackgroundResource(R.drawable.stroken_sex_edu);
            mTvDaxue.setBackgroundResource(R.drawable.shape_edu);
            mTvDaxue.setTextColor(Color.parseColor("#FFFFFF"));
            mIvShuoshi.setBackgroundResource(0);
            mTvShuoshi.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvShuoshi.setTextColor(Color.parseColor("#333333"));
        } else if (v == mRlShuoshi) {
            eduBackground = "4";
            mIvGaozhong.setBackgroundResource(0);
            mTvGaozhong.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvGaozhong.setTextColor(Color.parseColor("#333333"));
            mIvXiaoxue.setBackgroundResource(0);
            mTvXiaoxue.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvXiaoxue.setTextColor(Color.parseColor("#333333"));
            mIvDaxue.setBackgroundResource(0);
            mTvDaxue.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvDaxue.setTextColor(Color.parseColor("#333333"));
            mIvShuoshi.setBackgroundResource(R.drawable.stroken_sex_edu);
            mTvShuoshi.setBackgroundResource(R.drawable.shape_edu);
            mTvShuoshi.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            return;
        }
    }

    @Override
    public void initData() {
        // When the stored sex equals the literal 女, three row images switch to their girl mipmaps.
        // The first row's image is left as it is.
        if (WorkPreference.INSTANCE.getUserSex().equals("女")){
            mIvGaozhong.setImageResource(R.mipmap.gaozhonggirl);
            mIvDaxue.setImageResource(R.mipmap.daxuegirl);
            mIvShuoshi.setImageResource(R.mipmap.shuoshigirl);
        }
        // Replaces the default code with the stored value, which may be empty.
        eduBackground = WorkPreference.INSTANCE.geteduBackground();
        if (!TextUtils.isEmpty(eduBackground)) {
            // Restores the selected look for the stored code with the same styling as onClick. A
            // stored code outside 1 to 4 leaves every row unstyled, but it is still the value that
            // next sends unless a row is tapped.
            if (eduBackground.equals("1")) {
                mIvXiaoxue.setBackgroundResource(R.drawable.stroken_sex_edu);
                mTvXiaoxue.setBackgroundResource(R.drawable.shape_edu);
                mTvXiaoxue.setTextColor(Color.parseColor("#FFFFFF"));
                mIvGaozhong.setBackgroundResource(0);
                mTvGaozhong.setBackgroundResource(R.drawable.corner_18_e6e6e6);
                mTvGaozhong.setTextColor(Color.parseColor("#333333"));
                mIvDaxue.setBackgroundResource(0);
                mTvDaxue.setBackgroundResource(R.drawable.corner_18_e6e6e6);
                mTvDaxue.setTextColor(Color.parseColor("#333333"));
                mIvShuoshi.setBackgroundResource(0);
                mTvShuoshi.setBackgroundResource(R.drawable.corner_18_e6e6e6);
                mTvShuoshi.setTextColor(Color.parseColor("#333333"));
            } else if (eduBackground.equals("2")) {
                mIvGaozhong.setBackgroundResource(R.drawable.stroken_sex_edu);
                mTvGaozhong.setBackgroundResource(R.drawable.shape_edu);
                mTvGaozhong.setTextColor(Color.parseColor("#FFFFFF"));
                mIvXiaoxue.setBackgroundResource(0);
                mTvXiaoxue.setBackgroundResource(R.drawable.corner_18_e6e6e6);
                mTvXiaoxue.setTextColor(Color.parseColor("#333333"));
                mIvDaxue.setBackgroundResource(0);
                mTvDaxue.setBackgroundResource(R.drawable.corner_18_e6e6e6);
                mTvDaxue.setTextColor(Color.parseColor("#333333"));
                mIvShuoshi.setBackgroundResource(0);
                mTvShuoshi.setBackgroundResource(R.drawable.corner_18_e6e6e6);
                mTvShuoshi.setTextColor(Color.parseColor("#333333"));
            } else if (eduBackground.equals("3")) {
                mIvGaozhong.setBackgroundResource(0);
                mTvGaozhong.setBackgroundResource(R.drawable.corner_18_e6e6e6);
                mTvGaozhong.setTextColor(Color.parseColor("#333333"));
                mIvXiaoxue.setBackgroundResource(0);
                mTvXiaoxue.setBackgroundResource(R.drawable.corner_18_e6e6e6);
                mTvXiaoxue.setTextColor(Color.parseColor("#333333"));
                mIvDaxue.setBackgroundResource(R.drawable.stroken_sex_edu);
                mTvDaxue.setBackgroundResource(R.drawable.shape_edu);
                mTvDaxue.setTextColor(Color.parseColor("#FFFFFF"));
                mIvShuoshi.setBackgroundResource(0);
                mTvShuoshi.setBackgroundResource(R.drawable.corner_18_e6e6e6);
                mTvShuoshi.setTextColor(Color.parseColor("#333333"));
            } else if (eduBackground.equals("4")) {
                mIvGaozhong.setBackgroundResource(0);
                mTvGaozhong.setBackgroundResource(R.drawable.corner_18_e6e6e6);
                mTvGaozhong.setTextColor(Color.parseColor("#333333"));
                mIvXiaoxue.setBackgroundResource(0);
                mTvXiaoxue.setBackgroundResource(R.drawable.corner_18_e6e6e6);
                mTvXiaoxue.setTextColor(Color.parseColor("#333333"));
                mIvDaxue.setBackgroundResource(0);
                mTvDaxue.setBackgroundResource(R.drawable.corner_18_e6e6e6);
                mTvDaxue.setTextColor(Color.parseColor("#333333"));
                mIvShuoshi.setBackgroundResource(R.drawable.stroken_sex_edu);
                mTvShuoshi.setBackgroundResource(R.drawable.shape_edu);
                mTvShuoshi.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }else {
            // With no stored choice, the first row is shown as selected, and the empty code
            // becomes 1 when next is tapped.
            mIvXiaoxue.setBackgroundResource(R.drawable.stroken_sex_edu);
            mTvXiaoxue.setBackgroundResource(R.drawable.shape_edu);
            mTvXiaoxue.setTextColor(Color.parseColor("#FFFFFF"));
            mIvGaozhong.setBackgroundResource(0);
            mTvGaozhong.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvGaozhong.setTextColor(Color.parseColor("#333333"));
            mIvDaxue.setBackgroundResource(0);
            mTvDaxue.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvDaxue.setTextColor(Color.parseColor("#333333"));
            mIvShuoshi.setBackgroundResource(0);
            mTvShuoshi.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mTvShuoshi.setTextColor(Color.parseColor("#333333"));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_educational;
    }

    /**
     * A reused request list that is rebuilt on each next tap.
     */
    private List<UpdateUserBaseInfo.UpdateKeyListBean> updateKeyList = new ArrayList<>();
    @Override
    public void editUserInfoSuccess(String key, String key1) {

    }

    @Override
    public void editFirstUserInfoSuccess() {
        // The code is saved only after the edit succeeds, and this stored value is what lets
        // initView skip the step next time in the forward flow.
        WorkPreference.INSTANCE.seteduBackground(eduBackground);
        if (from != 0){
            finish();
        }else {
            startActivity(new Intent(EducationActivity.this, ProfessionActivity.class));
        }
    }

}
