/*
 * Shows and edits the user's profile. Each time the screen resumes it asks AccountInfoPresenter
 * for user info. setUserInfo then fills the views: it masks the ID card and phone, maps the
 * education and job codes to text, highlights the weight unit, and shows the first checked medical
 * history. Tapping a row either opens another activity with from=1 or, after storage permissions,
 * opens the album to upload a compressed avatar. The weight-unit toggles send a weight_unit edit
 * straight away. editUserInfoSuccess writes edited values to WorkPreference and updates the
 * matching label, and if the fetch fails the cached preference values are shown instead.
 */
package com.pelmevia.kfgj.ui.mine.account;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.ui.userInfo.BirthdayActivity;
import com.pelmevia.kfgj.ui.userInfo.EducationActivity;
import com.pelmevia.kfgj.ui.userInfo.MedicalHistoryActivity;
import com.pelmevia.kfgj.ui.userInfo.ProfessionActivity;
import com.pelmevia.kfgj.utils.BitmapUtil;
import com.pelmevia.kfgj.utils.GlideUtils;
import com.pelmevia.kfgj.utils.LogUtils;
import com.pelmevia.kfgj.utils.PermissionUtils;
import com.pelmevia.kfgj.utils.PhotoUtils;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.pelmevia.kfgj.view.BottomDialogFr;
import com.pelmevia.kfgj.view.EditUserInfoDialog;
import com.pelmevia.kfgj.view.XCRoundRectImageView;

public class AccountInfoActivity extends BaseActivity<AccountInfoPresenter> implements IAccountInfoView {

    private XCRoundRectImageView mImageViewHeader;
    /**
     * mTvJin and mTvKg are the two weight-unit toggles (斤 and 公斤); the selected one gets the green
     * shape and green text, and the other gets white text and no background.
     */
    private TextView mTextViewSex,mTextViewAge,mTextViewName,mTextViewPhoneType,
            mTextViewIdCard,mTvEdu,mTvJob,mTvJin,mTvKg,mTvMedicalHistory;

    private BottomDialogFr bottomDialogFr;

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_info;
    }

    /**
     * Kept apart from the inherited presenter field, and every presenter call in this activity
     * goes through it.
     */
    private AccountInfoPresenter mPresenter;

    @Override
    public AccountInfoPresenter initPresenter() {
        mPresenter = new AccountInfoPresenter(this);
        return mPresenter;
    }

    @Override
    public void initView() {
        //个人信息
        mImageViewHeader = (XCRoundRectImageView) findViewById(R.id.xiv_accountinfo_header);
        mTextViewName = (TextView) findViewById(R.id.tv_accountinfo_name);
        mTextViewPhoneType = (TextView) findViewById(R.id.tv_accountinfo_phonetype);
        mTextViewSex = (TextView) findViewById(R.id.tv_accountinfo_sex);
        mTextViewAge = (TextView) findViewById(R.id.tv_accountinfo_age);
        mTvEdu = (TextView) findViewById(R.id.tv_accountinfo_edu);
        mTvJob = (TextView) findViewById(R.id.tv_accountinfo_job);
        mTvMedicalHistory = (TextView) findViewById(R.id.tv_accountinfo_medhistory);
        mTvJin = (TextView) findViewById(R.id.zdb_unti1);
        mTvKg = (TextView) findViewById(R.id.zdb_unti2);
        mTextViewIdCard = (TextView) findViewById(R.id.tv_accountinfo_idcard);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.include_accountinfo_titlebar);
        new TitleBarManager.Builder(rl, "个人信息")
                .goBlackBack(this);

        /**设置头像*/
        findViewById(R.id.rl_accountinfo_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read and write storage permissions must be granted before the album opens;
                // refusing them only shows a toast.
                PermissionUtils.requestPermissions(AccountInfoActivity.this, new PermissionUtils.PermissinCallBack() {
                    @Override
                    public void acceptPermission() {
                        //打开相册
                        new PhotoUtils(AccountInfoActivity.this, new PhotoUtils.Callback() {
                            @Override
                            public void getAlbumPath(String path) {
                                LogUtils.e("头像路径" + path);
                                // The picked image is compressed first, and the path returned by
                                // the compression is what gets uploaded; success comes back
                                // through setHeaderSuccess.
                                String s = BitmapUtil.sampleCompress(path);
                                mPresenter.uploadHeader(s);
                            }
                        }).openAlbum();
                    }

                    @Override
                    public void refusePermission() {
                        ToastUtils.toast(AccountInfoActivity.this, "拒绝权限将不能更换头像！");
                    }
                }, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
            }
        });

        /**设置年龄*/
        findViewById(R.id.rl_accountinfo_age).setOnClickListener((v) -> {
            Intent intent = new Intent(this, BirthdayActivity.class);
            // Each profile-edit screen opened here gets the extra "from" = 1, and onResume fetches
            // the user info again on return, so changes made there show up.
            intent.putExtra("from", 1);
            startActivity(intent);
        });

        /**设置学历*/
        findViewById(R.id.rl_accountinfo_edu).setOnClickListener((v) -> {
            Intent intent = new Intent(this, EducationActivity.class);
            intent.putExtra("from", 1);
            startActivity(intent);
        });

        /**设置职业*/
        findViewById(R.id.rl_accountinfo_job).setOnClickListener((v) -> {
            Intent intent = new Intent(this, ProfessionActivity.class);
            intent.putExtra("from", 1);
            startActivity(intent);
        });

        /**设置病史*/
        findViewById(R.id.rl_accountinfo_medhistory).setOnClickListener((v) -> {
            Intent intent = new Intent(this, MedicalHistoryActivity.class);
            intent.putExtra("from", 1);
            startActivity(intent);
        });
/** 修改体重的单位 */
        mTvJin.setOnClickListener(v -> {
            // Restyles both toggles before sending weight_unit "1", so the highlight changes
            // before the request result is known.
            mTvJin.setBackgroundResource(R.drawable.shape_mine_unit_green);
            mTvJin.setTextColor(Color.parseColor("#00BB6C"));
            mTvKg.setTextColor(Color.parseColor("#ffffff"));
            mTvKg.setBackgroundResource(0);
            mPresenter.editUserInfo("weight_unit","1");
        });
        mTvKg.setOnClickListener(v -> {
            mTvKg.setBackgroundResource(R.drawable.shape_mine_unit_green);
            mTvKg.setTextColor(Color.parseColor("#00BB6C"));
            mTvJin.setTextColor(Color.parseColor("#ffffff"));
            mTvJin.setBackgroundResource(0);
            // 公斤 sends "2", matching the value setUserInfo reads back as 公斤.
            mPresenter.editUserInfo("weight_unit","2");
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Shared with the dialog callback, which reads key when the user confirms, not when the dialog
     * opens.
     */
    private String key = "";

    /**
     * For rl_accountinfo_name the dialog is prefilled with the current name and saves under key
     * p_name; any other id leaves content, title and key empty but still shows the dialog.
     */
    public void onClick(View v) {
        String content = "";
        // Reset so a key from an earlier click is not reused.
        key = "";
        String title = "";
        switch (v.getId()) {
            case R.id.rl_accountinfo_name:
                content = mTextViewName.getText().toString().trim();
                key = "p_name";
                title = "姓名";
                break;
        }
        new EditUserInfoDialog(this, content, title, new EditUserInfoDialog.EditDialogCallBack() {
            @Override
            public void sure(String content) {
                mPresenter.editUserInfo(key, content);
            }
        }).show();
    }

    @Override
    public void getUserInfoFailed() {

        // Falls back to values cached in WorkPreference; the ID card, education, job, weight unit
        // and medical history labels keep what they showed before.
        GlideUtils.loadHeader(this, WorkPreference.INSTANCE.getUserHeader(), mImageViewHeader);
        mTextViewSex.setText(WorkPreference.INSTANCE.getUserSex());
        mTextViewAge.setText(WorkPreference.INSTANCE.getUserAge());
        mTextViewName.setText(WorkPreference.INSTANCE.getUserName());
        mTextViewPhoneType.setText(WorkPreference.INSTANCE.getUserPhone());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in initData refreshes the screen after returning from the edit
        // screens and the album.
        mPresenter.getUserInfo();
    }

    @Override
    public void setHeaderSuccess() {
        GlideUtils.loadHeader(this, WorkPreference.INSTANCE.getUserHeader(), mImageViewHeader);
    }

    @Override
    public void editUserInfoSuccess(String key, String value) {
        switch (key) {
            case "p_name":
                WorkPreference.INSTANCE.setUserName(value);
                mTextViewName.setText(value);
                break;
            case "p_phone":
                WorkPreference.INSTANCE.setUserPhone(value);
                mTextViewPhoneType.setText(value);
                break;
            case "gender":
                WorkPreference.INSTANCE.setUserSex(value);
                mTextViewSex.setText(value);
                bottomDialogFr.dismiss();
                break;
            case "age":
                WorkPreference.INSTANCE.setUserAge(value);
                mTextViewAge.setText(value);
                break;
            case "birthday":
                WorkPreference.INSTANCE.setBirthday(value);
                break;
        }
    }

    @Override
    public void editFirstUserInfoSuccess() {

    }

    @Override
    public void setUserInfo(UserInfo userInfo) {

        GlideUtils.loadHeader(this, userInfo.portrait_url, mImageViewHeader);

        // Replaces characters 3 to 13 with 11 stars: an 18-character number keeps its first 3 and
        // last 4, and a 15-character one keeps its first 3 and last 1.
        StringBuilder stringBuilder = new StringBuilder(userInfo.p_id_no);
        stringBuilder.replace(3, 14, "***********");
        // An 11-digit number keeps its first 3 and last 4 digits, with "****" between them; a
        // missing or shorter number is shown as it is.
        String last=userInfo.p_phone == null ? "" : userInfo.p_phone;
        // With 7 to 10 characters the middle 4 are still masked, so "12345678" becomes "123****8".
        if (last.length() >= 7) {
            String start=last.substring(0,3);
            String end=last.substring(7,last.length());
            last=start+"****"+end;
        }
        mTextViewSex.setText(userInfo.gender);
        // The age label shows the birthday string here, while getUserInfoFailed shows the cached
        // age.
        mTextViewAge.setText(userInfo.birthday);
        mTextViewIdCard.setText(stringBuilder.toString());
        mTextViewName.setText(userInfo.p_name);
        mTextViewPhoneType.setText(last);

        //学历（1:小学，2:初/高中，3:大学（含专科），4:硕士及以上）
        if (userInfo.education_background.equals("1")) {
            mTvEdu.setText("小学");
        } else if (userInfo.education_background.equals("2")) {
            mTvEdu.setText("初/高中");
        } else if (userInfo.education_background.equals("3")) {
            mTvEdu.setText("大学（含专科）");
        } else if (userInfo.education_background.equals("4")) {
            mTvEdu.setText("硕士及以上");
        }
        //工作类型（1:以体力劳动为主，2:以脑力劳动为主，3：其他）
        if (userInfo.job_type.equals("1")) {
            mTvJob.setText("以体力劳动为主");
        } else if (userInfo.job_type.equals("2")) {
            mTvJob.setText("以脑力劳动为主");
        } else if (userInfo.job_type.equals("3")) {
            mTvJob.setText("其他（学生或退休人员）");
        }
//        体重单位（1:斤，2:公斤）
        if (!TextUtils.isEmpty(userInfo.weight_unit)) {
            if (userInfo.weight_unit.equals("2")) {
//                公斤
                mTvKg.setBackgroundResource(R.drawable.shape_mine_unit_green);
                mTvKg.setTextColor(Color.parseColor("#00BB6C"));
                mTvJin.setTextColor(Color.parseColor("#ffffff"));
                mTvJin.setBackgroundResource(0);
            } else {
//                斤
                mTvJin.setBackgroundResource(R.drawable.shape_mine_unit_green);
                mTvJin.setTextColor(Color.parseColor("#00BB6C"));
                mTvKg.setTextColor(Color.parseColor("#ffffff"));
                mTvKg.setBackgroundResource(0);

            }
        } else {
//           default 斤

            mTvJin.setBackgroundResource(R.drawable.shape_mine_unit_green);
            mTvJin.setTextColor(Color.parseColor("#00BB6C"));
            mTvKg.setTextColor(Color.parseColor("#ffffff"));
            mTvKg.setBackgroundResource(0);

        }
//        病史
        for (int i = 0; i < userInfo.getMedicalHistoryList().size(); i++) {
            if (userInfo.getMedicalHistoryList().get(i).getChecked_flag() == 1) {
                mTvMedicalHistory.setText(userInfo.getMedicalHistoryList().get(i).getMedical_history_name());
                break;
            } else {
                mTvMedicalHistory.setText("无");
            }
        }



    }
}
