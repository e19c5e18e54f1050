/*
 * Lets the user edit an emergency contact's name and phone. The starting values come from the
 * 'name' and 'phone' intent extras. Tapping a row opens an EditUserInfoDialog filled with that
 * row's current text, and confirming sends the new value to AccountInfoPresenter.editUserInfo
 * under a field key. When the presenter reports success, the value is stored in WorkPreference and
 * shown in the row. The profile and avatar callbacks of IAccountInfoView are left empty here.
 */
package com.pelmevia.kfgj.ui.mine.account;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.view.EditUserInfoDialog;

public class EmergencyContactaActivity extends BaseActivity<AccountInfoPresenter> implements IAccountInfoView, View.OnClickListener {

    private TextView mTextViewEmegency;
    private TextView mTextViewEmegencyPhone;
    private String name;
    private String phone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_emergency;
    }


    @Override
    public AccountInfoPresenter initPresenter() {
        // Stored in the inherited presenter field, which onClick later uses to send edits.
        presenter = new AccountInfoPresenter(this);
        return presenter;
    }

    @Override
    public void initData() {

    }

    @Override
    public void editFirstUserInfoSuccess() {

    }

    @Override
    public void editUserInfoSuccess(String key, String value) {
        // Keys must match those set in onClick; an unknown key, including the empty one, changes
        // nothing.
        switch (key) {
            case "emergency_phone":
                WorkPreference.INSTANCE.setUserEmegencyphone(value);
                mTextViewEmegencyPhone.setText(value);
                break;
            case "emergency_name":
                WorkPreference.INSTANCE.setUserEmegency(value);
                mTextViewEmegency.setText(value);
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");

        RelativeLayout mLinearLayoutTitle = findViewById(R.id.include_accountinfo_titlebar);
                new TitleBarManager.Builder(mLinearLayoutTitle, "紧急联系人")
                        .goBlackBack(this);

        findViewById(R.id.rl_accountinfo_name).setOnClickListener(this);
        findViewById(R.id.rl_accountinfo_phone).setOnClickListener(this);

        mTextViewEmegency = findViewById(R.id.tv_accountinfo_name);
        mTextViewEmegencyPhone = findViewById(R.id.tv_accountinfo_phonetype);

        mTextViewEmegency.setText(name);
        mTextViewEmegencyPhone.setText(phone);
    }

    /**
     * Kept as a field so the dialog callback reads the key of the latest click when the user
     * confirms.
     */
    private String key = "";

    @Override
    public void onClick(View v) {
        String content = "";
        // Reset on every click, so a view id outside both cases leaves it empty.
        key = "";
        String title;
        switch (v.getId()) {
            case R.id.rl_accountinfo_name:
                key = "emergency_name";
                content = mTextViewEmegency.getText().toString().trim();
                title = "紧急联系人姓名";
                break;
            case R.id.rl_accountinfo_phone:
                key = "emergency_phone";
                content = mTextViewEmegencyPhone.getText().toString().trim();
                title = "紧急联系人电话";
                break;
            default:
                title = "";
                break;
        }

        // The dialog starts from the trimmed current text, and sure receives the string the user
        // entered.
        new EditUserInfoDialog(EmergencyContactaActivity.this, content, title, new EditUserInfoDialog.EditDialogCallBack() {
            @Override
            public void sure(String s) {
                presenter.editUserInfo(key, s);
            }
        }).show();
    }


    @Override
    public void setUserInfo(UserInfo userInfo) {

    }

    @Override
    public void getUserInfoFailed() {

    }

    @Override
    public void setHeaderSuccess() {

    }


}
