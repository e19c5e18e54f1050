/*
 * Shows a login form that works in two modes, password or SMS code, with one input field shared by
 * both. The current mode is not kept in a flag; it is read from the toggle's text, which holds
 * R.string.login_code while in password mode. The login click checks the phone number and then
 * calls accountLogin with the MD5 of the password, or smsCodeLogin with the raw code. For the
 * get-code button, taskType 4 results from the presenter either start a countdown or make the
 * button clickable again.
 */
package com.pelmevia.kfgj.ui.login.fragment;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseFragment;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.ui.login.ILoginView;
import com.pelmevia.kfgj.ui.login.LoginPresenter;
import com.pelmevia.kfgj.utils.InputUtils;
import com.pelmevia.kfgj.utils.Md5Utils;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.pelmevia.kfgj.utils.ToolKitUtils;

public class LoginFragment extends BaseFragment<LoginPresenter> implements ILoginView {

    private EditText mEditTextPhoneNum;
    private EditText mEditTextPassword;
    private TextView mTextViewLogin;
    private TextView mTextViewChangeLogin;
    private TextView mTextViewGetSms;
    private LoginPresenter mLoginPresenter;
    /**
     * Label next to the shared input field. It is switched between "密码" and "验证码" as the mode
     * changes.
     */
    private TextView mTextViewPwd;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initView(View view) {
        mEditTextPhoneNum = view.findViewById(R.id.et_loginfragment_phonenum);
        mEditTextPassword = view.findViewById(R.id.et_loginfragment_password);
        ToolKitUtils.setEditTextInhibitInputSpeChat(getActivity(), mEditTextPassword);
        mTextViewLogin = view.findViewById(R.id.tv_loginfragment_login);
        mTextViewChangeLogin = view.findViewById(R.id.tv_loginfragment_changecodelogin);
        mTextViewGetSms = view.findViewById(R.id.tv_loginfragment_getsmscode);
        mTextViewPwd = view.findViewById(R.id.tv_loginfragment_password);

        mTextViewLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mEditTextPhoneNum.getText().toString().trim();
                String pwd = mEditTextPassword.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.toast(getActivity(), "请输入手机号！");
                    return;
                }
                // Phone checks are the same in both modes and run before the mode is read, so a
                // bad number is reported before any missing password or code.
                if (!InputUtils.isMobileNoLength(phone)) {
                    ToastUtils.toast(getActivity(), "请输入正确的手机号！");
                    return;
                }
                // The toggle text equal to the login_code resource means password mode. After
                // switching, the toggle holds the literal "切换到密码登录", which does not match and so
                // means SMS mode.
                if (mTextViewChangeLogin.getText().toString().equals(getResources().getString(R.string.login_code))) {
                    if (!TextUtils.isEmpty(pwd)) {
                        mLoginPresenter.accountLogin(phone, Md5Utils.getStringMD5(pwd));
                    } else {
                        ToastUtils.toast(getActivity(), "请输入密码！");
                    }
                } else {
                    if (!TextUtils.isEmpty(pwd)) {
                        // The SMS code is sent as typed, without hashing, unlike the password
                        // path.
                        mLoginPresenter.smsCodeLogin(phone, pwd);
                    } else {
                        ToastUtils.toast(getActivity(), "请输入短信验证码！");
                    }
                }
            }
        });


        mTextViewChangeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTextViewChangeLogin.getText().toString().equals(getResources().getString(R.string.login_code))) {
                    mTextViewChangeLogin.setText("切换到密码登录");
                    mTextViewGetSms.setVisibility(View.VISIBLE);
                    mEditTextPassword.setHint("请输入验证码");
                    mTextViewPwd.setText("验证码");
                    // Code mode switches to a numeric keypad.
                    mEditTextPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    mTextViewChangeLogin.setText(getResources().getString(R.string.login_code));
                    mTextViewGetSms.setVisibility(View.GONE);
                    mEditTextPassword.setHint("请输入密码");
                    mTextViewPwd.setText("密码");
                    // TYPE_CLASS_TEXT is combined with the password variation so the text is
                    // masked again after the numeric code mode.
                    mEditTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // The shared field is cleared on every switch so a typed password is never sent as
                // a code, or a code as a password.
                mEditTextPassword.setText("");
            }
        });
        mTextViewGetSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = mEditTextPhoneNum.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.toast(getActivity(), "请输入手机号！");
                    return;
                }
                // Disabled and marked "发送中" until the presenter answers with taskType 4, which
                // prevents duplicate code requests.
                mTextViewGetSms.setClickable(false);
                mTextViewGetSms.setText("发送中");
                mLoginPresenter.getLoginSmsCode(phoneNum);
            }
        });
    }

    @Override
    protected LoginPresenter initPresenter() {
        mLoginPresenter = new LoginPresenter(this);
        return mLoginPresenter;
    }

    @Override
    public void onFailed(int taskType, String errorMsg) {
        if (taskType == 4) {
            // On failure the button becomes clickable with retry text. The error message is not
            // displayed.
            mTextViewGetSms.setClickable(true);
            mTextViewGetSms.setText("重新获取");
        }
    }

    @Override
    public <M> void onSuccess(int taskType, M model) {
        if (taskType == 4) {
            // On success the presenter takes over the button for its countdown.
            mLoginPresenter.startCountDown(mTextViewGetSms);
        }
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
    }

    @Override
    public void getUserInfoFailed() {

    }
}
