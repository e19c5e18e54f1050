/*
 * Lets the user pick a sex during first-time profile setup and sends it to the server as a single
 * "gender" key. initView binds the views and wires the two tiles and the Next button. Each tile
 * restyles both tiles and sets the sex field. Next wraps the current sex in an UpdateUserBaseInfo
 * and passes it to the presenter's editFirstUserInfo. initData reads any stored sex, restyles the
 * tiles for "男" and detaches the tile listeners, so it relies on initView having bound them first.
 * On editFirstUserInfoSuccess the chosen value is saved to WorkPreference and BirthdayActivity is
 * started.
 */
package com.pelmevia.kfgj.ui.userInfo;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.base.UpdateUserBaseInfo;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.ui.main.MainActivity;
import com.pelmevia.kfgj.ui.mine.account.AccountInfoPresenter;
import com.pelmevia.kfgj.ui.mine.account.IAccountInfoView;

import java.util.ArrayList;
import java.util.List;

public class SexActivity extends BaseActivity<AccountInfoPresenter> implements IAccountInfoView{

    private ImageView mIvGirl,mIvMan;
    private LinearLayout mLlBack,mLlGirlIv,mLlGirlTv,mLlManIv,mLlManTv;
    private RelativeLayout mRlMan,mRlGirl;
    private RelativeLayout mRlNext;
    private TextView mTvGirl,mTvMan;

    /**
     * Value sent under the "gender" key; the tiles only ever assign "女" or "男", and initData may
     * replace it with whatever value is stored in WorkPreference.
     */
    private String sex = "女";

    /**
     * Kept as a field and reused on every Next tap; it is cleared first each time, so repeated
     * taps send one entry rather than a growing list.
     */
    private List<UpdateUserBaseInfo.UpdateKeyListBean> updateKeyList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_sex;
    }

    @Override
    public void initData() {
        // Replaces the field's initial "女" with the stored value when one exists, so until a tile
        // is tapped, Next sends the stored value or the initial "女".
        String storedSex = WorkPreference.INSTANCE.getUserSex();
        if (!TextUtils.isEmpty(storedSex)){
            sex = storedSex;
        }
        // Once a sex has been saved it can no longer be changed here
        if (!TextUtils.isEmpty(storedSex)){
            mRlGirl.setOnClickListener(null);
            mRlMan.setOnClickListener(null);

        }
        // Only the "男" case needs restyling here; any other value leaves the views untouched.
        if (sex.equals("男")){
            mLlManIv.setBackgroundResource(R.drawable.stroken_sex_man);
            mLlManTv.setBackgroundResource(R.drawable.shape_sex_man);
            mIvMan.setImageResource(R.mipmap.man1);
            mTvMan.setTextColor(Color.parseColor("#FFFFFF"));

            mLlGirlIv.setBackgroundResource(0);
            mLlGirlTv.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mIvGirl.setImageResource(R.mipmap.girl11);
            mTvGirl.setTextColor(Color.parseColor("#333333"));
        }
    }

    @Override
    public AccountInfoPresenter initPresenter() {
        presenter = new AccountInfoPresenter(this);
        return presenter;
    }

    @Override
    public void initView() {
        // A user with a stored sex is sent straight on to BirthdayActivity. This activity is not
        // finished, so the binding below still runs and the screen stays on the back stack.
        if (!TextUtils.isEmpty(WorkPreference.INSTANCE.getUserSex())){
            startActivity(new Intent(SexActivity.this, BirthdayActivity.class));
        }


        mRlNext = findViewById(R.id.iv_homefragment_emergencycall);
        mLlBack = findViewById(R.id.ll_back);
        mRlGirl = findViewById(R.id.rl_girl);
        mLlGirlIv = findViewById(R.id.ll_iv_girl);
        mLlGirlTv = findViewById(R.id.ll_girl_tv);
        mIvGirl = findViewById(R.id.iv_girl);
        mTvGirl = findViewById(R.id.tv_girl);

        mRlMan = findViewById(R.id.rl_man);
        mLlManIv = findViewById(R.id.ll_iv_man);
        mLlManTv = findViewById(R.id.ll_man_tv);
        mIvMan = findViewById(R.id.iv_man);
        mTvMan = findViewById(R.id.tv_man);


        mRlNext.setOnClickListener(view -> {
            updateKeyList.clear();
            UpdateUserBaseInfo info = new UpdateUserBaseInfo();

            UpdateUserBaseInfo.UpdateKeyListBean bean = new UpdateUserBaseInfo.UpdateKeyListBean();
            bean.setKey("gender");
            bean.setValue(sex);
            updateKeyList.add(bean);

            info.setUpdateKeyList(updateKeyList);
            // The outcome comes back through the IAccountInfoView callbacks, and only
            // editFirstUserInfoSuccess acts on it.
            presenter.editFirstUserInfo(info);
        });

        // Each tile gives itself the highlighted drawables and white text and resets the other
        // tile to its unselected look, so exactly one tile appears selected.
        mRlGirl.setOnClickListener(view -> {
            mLlGirlIv.setBackgroundResource(R.drawable.stroken_sex_girl);
            mLlGirlTv.setBackgroundResource(R.drawable.shape_sex_girl);
            mIvGirl.setImageResource(R.mipmap.girl1);
            mTvGirl.setTextColor(Color.parseColor("#FFFFFF"));

            mLlManIv.setBackgroundResource(0);
            mLlManTv.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mIvMan.setImageResource(R.mipmap.man11);
            mTvMan.setTextColor(Color.parseColor("#333333"));

            sex = "女";
        });

        mRlMan.setOnClickListener(view -> {
            mLlManIv.setBackgroundResource(R.drawable.stroken_sex_man);
            mLlManTv.setBackgroundResource(R.drawable.shape_sex_man);
            mIvMan.setImageResource(R.mipmap.man1);
            mTvMan.setTextColor(Color.parseColor("#FFFFFF"));

            mLlGirlIv.setBackgroundResource(0);
            mLlGirlTv.setBackgroundResource(R.drawable.corner_18_e6e6e6);
            mIvGirl.setImageResource(R.mipmap.girl11);
            mTvGirl.setTextColor(Color.parseColor("#333333"));

            sex = "男";
        });
        // Back opens MainActivity and closes this screen instead of returning to whatever started
        // it.
        mLlBack.setOnClickListener(view ->{
            startActivity(new Intent(this,MainActivity.class));
            finish();
        });
    }

    /**
     * Callbacks of IAccountInfoView that this screen does not use.
     */
    @Override
    public void setHeaderSuccess() {

    }

    @Override
    public void editUserInfoSuccess(String key, String value) {

    }

    @Override
    public void setUserInfo(UserInfo userInfo) {

    }

    @Override
    public void getUserInfoFailed() {

    }

    @Override
    public void editFirstUserInfoSuccess() {
        // Saving only after the server confirms means a failed request stores no sex, so the tiles
        // stay tappable on the next visit.
        WorkPreference.INSTANCE.setUserSex(sex);
        startActivity(new Intent(SexActivity.this, BirthdayActivity.class));
    }

}
