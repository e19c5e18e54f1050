/*
 * Lets the user set a new password after confirming an SMS code sent to the stored phone number.
 * initData shows a masked copy of that number and wires up two buttons. The get-code button
 * disables itself and asks EditPwdPresenter for a code, and the result comes back through
 * getSmsCodeFailed or getSmsCodeSuccess. The submit button checks the inputs and passes the code
 * and an MD5 hash of the new password to the presenter.
 */
package com.pelmevia.kfgj.ui.mine.password;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.utils.Md5Utils;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.pelmevia.kfgj.utils.ToolKitUtils;

public class EditPwdActivity extends BaseActivity<EditPwdPresenter> implements IEditPwdView {
    private EditPwdPresenter mPresenter;
    private TextView mTextViewTitle;
    private EditText mEditTextPwd;
    private EditText mEditTextPwd2;
    private EditText mEditTextCode;
    private TextView mTextViewSubmit;
    private TextView mTextViewGetcode;
    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_pwd;
    }

    /**
     * Undoes what the get-code click did, making the button usable again with a retry label.
     */
    @Override
    public void getSmsCodeFailed() {
        mTextViewGetcode.setClickable(true);
        mTextViewGetcode.setText("重新获取");
    }

    /**
     * The button stays unclickable here; the presenter's countdown re-enables it when it finishes.
     */
    @Override
    public void getSmsCodeSuccess() {
        mPresenter.startCountDown(mTextViewGetcode);
    }

    @Override
    public void initData() {
        final String mobile=WorkPreference.INSTANCE.getUserPhone();
        // Only an 11-character number is masked: for 12345678901 the first three and last four
        // characters stay, giving 123****8901; anything else, including an empty value, is shown
        // as none.
        if(!TextUtils.isEmpty(mobile)&&mobile.length()==11){
            String show=mobile.substring(0,3)+"****"+mobile.substring(7);
            mTextViewTitle.setText("当前绑定手机号："+show);
        }else{
            mTextViewTitle.setText("当前绑定手机号：无");
        }

        mTextViewSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd1=mEditTextPwd.getText().toString().trim();
                String pwd2=mEditTextPwd2.getText().toString().trim();
                String code=mEditTextCode.getText().toString().trim();
                // Checks run in the order code, new password, confirmation, so only the first
                // missing field is reported and no request is sent.
                if(TextUtils.isEmpty(code)){
                    ToastUtils.toast(mContext,"请输入短信验证码！");
                    return;
                }
                if(TextUtils.isEmpty(pwd1)){
                    ToastUtils.toast(mContext,"请输入新密码！");
                    return;
                }
                if(TextUtils.isEmpty(pwd2)){
                    ToastUtils.toast(mContext,"请再次输入新密码！");
                    return;
                }
                // Both entries are compared after trimming, and only the MD5 hash of the new
                // password is passed to the presenter.
                if(pwd1.equals(pwd2)){
                    mPresenter.editPwd(code, Md5Utils.getStringMD5(mEditTextPwd.getText().toString().trim()));
                }else{
                    ToastUtils.toast(mContext,"俩次输入密码不一致，请重新输入！");
                }
            }
        });

        mTextViewGetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first keeps repeated taps from sending several code
                // requests while one is pending.
                mTextViewGetcode.setClickable(false);
                mTextViewGetcode.setText("发送中");
                mPresenter.getSmsCode(WorkPreference.INSTANCE.getUserPhone());
            }
        });
    }

    @Override
    public EditPwdPresenter initPresenter() {
        mPresenter=new EditPwdPresenter(this);
        return mPresenter;
    }

    @Override
    public void initView() {
        new TitleBarManager
                .Builder((RelativeLayout) findViewById(R.id.include_editpwd_titlebar), "修改密码")
                .goGreenBack(this);
        mTextViewTitle=(TextView)findViewById(R.id.tv_editpwd_title);
        mEditTextPwd=(EditText)findViewById(R.id.et_editpwd_newpwd);
        mEditTextPwd2=(EditText)findViewById(R.id.et_editpwd_newpwd2);
        mEditTextCode=(EditText)findViewById(R.id.et_editpwd_smscode);
        mTextViewGetcode=(TextView)findViewById(R.id.tv_editpwd_getcode);
        mTextViewSubmit=(TextView)findViewById(R.id.tv_editpwd_submit);
        ToolKitUtils.setEditTextInhibitInputSpeChat(this,mEditTextPwd);
        ToolKitUtils.setEditTextInhibitInputSpeChat(this,mEditTextPwd2);
    }
}
