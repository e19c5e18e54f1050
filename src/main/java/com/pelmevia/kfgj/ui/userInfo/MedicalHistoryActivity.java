/*
 * Lets the user tick medical history entries and submit them. initView asks the presenter for user
 * info; setUserInfo then builds MedicalHistoryAdapter over the returned list and sets the clear
 * tile's look. The activity and the adapter share one list, where checked_flag 1 marks a ticked
 * entry and 2 an unticked one, so flag changes made here show after notifyDataSetChanged.
 * Submitting sends the ticked ids with a medical_history_flag. On success the profile is marked as
 * edited and the screen closes.
 */
package com.pelmevia.kfgj.ui.userInfo;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class MedicalHistoryActivity extends BaseActivity<AccountInfoPresenter> implements IAccountInfoView, MedicalHistoryAdapter.OnItemClickListener {

    private RecyclerView mRv;
    private TextView mTv;
    private ImageView mIv;
    /**
     * Rebuilt from scratch on each submit from the entries whose checked_flag is 1.
     */
    private List<String> medicalHistoryIdList=new ArrayList<>();
    private List<UpdateUserBaseInfo.UpdateKeyListBean> updateKeyList=new ArrayList<>();
    /**
     * Intent extra "from". 0, which is also the default, marks the first-time flow, where success
     * opens MainActivity.
     */
    private int from;
    private RelativeLayout mRlClear;
    /**
     * Empty until setUserInfo replaces it with the loaded list, so taps before then find nothing
     * to clear or send.
     */
    private List<UserInfo.MedicalHistoryListBean> medicalHistoryList=new ArrayList<>();
    private MedicalHistoryAdapter adapter;
    /**
     * Whether the clear tile is currently shown as selected.
     */
    private boolean isClear=false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_medical_history;
    }

    @Override
    public void initData() {



    }

    @Override
    public AccountInfoPresenter initPresenter() {
        presenter=new AccountInfoPresenter(this);
        return presenter;
    }

    @Override
    public void initView() {
        from = getIntent().getIntExtra("from", 0);
        mRv = (RecyclerView) findViewById(R.id.rv);
        mTv = (TextView) findViewById(R.id.tv_content);
        mIv = (ImageView) findViewById(R.id.iv);
        findViewById(R.id.ll_back).setOnClickListener(v -> finish());
        mRlClear = (RelativeLayout) findViewById(R.id.rl);
        mRlClear.setOnClickListener(v -> {
            // Every entry is unticked on each tap, while isClear alternates. A second tap still
            // clears the entries but shows the tile as unselected again.
            for (int i = 0; i < medicalHistoryList.size(); i++) {
                medicalHistoryList.get(i).setChecked_flag(2);
            }
            // The adapter is assigned in setUserInfo, so it is still null until the user info has
            // loaded.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if(!isClear){
                mRlClear.setBackgroundResource(R.drawable.shape_hujiao);
                mIv.setImageResource(R.mipmap.yesck);
                mTv.setTextColor(Color.parseColor("#FFFFFF"));
                isClear=true;
            }else {
                mRlClear.setBackgroundResource(R.drawable.shape_white_bedical);
                mIv.setImageResource(R.mipmap.yes);
                mTv.setTextColor(Color.parseColor("#000000"));
                isClear=false;
            }

        });
        presenter.getUserInfo();
        findViewById(R.id.iv_homefragment_emergencycall).setOnClickListener(v -> {
            medicalHistoryIdList.clear();
            for (int i = 0; i < medicalHistoryList.size(); i++) {
                if(medicalHistoryList.get(i).getChecked_flag()==1){
                    medicalHistoryIdList.add(medicalHistoryList.get(i).getId());
                }
            }

            updateKeyList.clear();
            UpdateUserBaseInfo updateUserBaseInfo = new UpdateUserBaseInfo();
            UpdateUserBaseInfo.UpdateKeyListBean updateKeyListBean = new UpdateUserBaseInfo.UpdateKeyListBean();
            updateKeyListBean.setKey("medical_history_flag");
            // "1" when at least one entry is ticked, and "2" when none are, for example after the
            // clear tile was used.
            updateKeyListBean.setValue(medicalHistoryIdList.size() > 0 ?"1":"2");
            updateKeyList.add(updateKeyListBean);
            updateUserBaseInfo.setMedicalHistoryIdList(medicalHistoryIdList);
            updateUserBaseInfo.setUpdateKeyList(updateKeyList);
            presenter.editFirstUserInfo(updateUserBaseInfo);



        });


    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        medicalHistoryList = userInfo.getMedicalHistoryList();
        adapter = new MedicalHistoryAdapter(this,medicalHistoryList, this);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.setAdapter(adapter);
        // The tile ends up selected only when no entry is ticked: the first ticked entry sets the
        // unselected look and stops the loop. An empty list skips the loop, leaving the tile as
        // laid out with isClear false.
        for (int i = 0; i < userInfo.getMedicalHistoryList().size(); i++) {
            if(userInfo.getMedicalHistoryList().get(i).getChecked_flag()==1){
                mRlClear.setBackgroundResource(R.drawable.shape_white_bedical);
                mIv.setImageResource(R.mipmap.yes);
                mTv.setTextColor(Color.parseColor("#000000"));
                isClear=false;
                break;
            }else {
                mRlClear.setBackgroundResource(R.drawable.shape_hujiao);
                mIv.setImageResource(R.mipmap.yesck);
                mTv.setTextColor(Color.parseColor("#FFFFFF"));
                isClear=true;
            }
        }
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
        // Either way the activity ends, since finish() is also called below once the edited flag
        // is saved; only the first-time flow opens MainActivity.
        if (from != 0) {
            finish();
        }else {
            startActivity(new Intent(this, MainActivity.class));
        }

        WorkPreference.INSTANCE.setUserisEdite("1");
        finish();
    }
    /**
     * Called by the adapter for a row tap, so adapter is already set. Toggles that entry between 1
     * and 2 and always shows the clear tile as unselected.
     */
    @Override
    public void onItemClick(int position) {
        if(medicalHistoryList.get(position).getChecked_flag()==1){
            medicalHistoryList.get(position).setChecked_flag(2);
        }else {
            medicalHistoryList.get(position).setChecked_flag(1);
        }
        adapter.notifyDataSetChanged();
        mRlClear.setBackgroundResource(R.drawable.shape_white_bedical);
        mIv.setImageResource(R.mipmap.yes);
        mTv.setTextColor(Color.parseColor("#000000"));
        isClear=false;
    }
}
