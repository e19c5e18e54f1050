/*
 * Phone-number login screen that switches between password and SMS-code modes, checks the input,
 * and passes the request to LoginPresenter. The toggle label's text also stores the mode: when it
 * equals the login_code string, the screen is in password mode. The presenter reports back through
 * the ILoginView callbacks, where type 4 belongs to the login SMS-code request. A successful login
 * ends in setUserInfo, which opens the next screen and closes this one.
 */
package com.pelmevia.kfgj.ui.login;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.constant.UserInfoConstant;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.ui.main.MainActivity;
import com.pelmevia.kfgj.ui.userInfo.SexActivity;
import com.pelmevia.kfgj.utils.InputUtils;
import com.pelmevia.kfgj.utils.Md5Utils;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.pelmevia.kfgj.utils.ToolKitUtils;

public class LoginActivity1 extends BaseActivity<LoginPresenter> implements ILoginView {

    private LoginPresenter mLoginPresenter;

    private EditText mEditTextPhoneNum;
    private EditText mEditTextPassword;
    private TextView mTextViewLogin;
    private TextView mTextViewChangeLogin;
    private TextView mTextViewGetSms;
    private TextView mTextViewPwd;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login1;
    }

    @Override
    public LoginPresenter initPresenter() {
        // Keeps its own typed reference so the click handlers can call login-specific presenter
        // methods; the base class receives the same instance.
        mLoginPresenter = new LoginPresenter(this);
        return mLoginPresenter;
    }

    private TextView mTvRegister;

    @Override
    public void initView() {
        mEditTextPhoneNum = findViewById(R.id.et_loginfragment_phonenum);
        mEditTextPassword = findViewById(R.id.et_loginfragment_password);
        mTvRegister = findViewById(R.id.tv_register);
        // Applied only to the password field, which also holds the SMS code in code mode.
        ToolKitUtils.setEditTextInhibitInputSpeChat(this, mEditTextPassword);

        mTextViewLogin = findViewById(R.id.tv_loginfragment_login);
        mTextViewChangeLogin = findViewById(R.id.tv_loginfragment_changecodelogin);
        mTextViewGetSms = findViewById(R.id.tv_loginfragment_getsmscode);
        mTextViewPwd = findViewById(R.id.tv_loginfragment_password);

        mTextViewLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so whitespace-only input counts as empty and is
                // rejected before any request is sent.
                String phoneNum = mEditTextPhoneNum.getText().toString().trim();
                String password = mEditTextPassword.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.toast(LoginActivity1.this,"请输入手机号！");
                    return;
                }
                if (!InputUtils.isMobileNoLength(phoneNum)) {
                    ToastUtils.toast(LoginActivity1.this,"请输入正确的手机号！");
                    return;
                }
                // A toggle label equal to login_code means password mode, because the toggle
                // handler below swaps this label on each click.
                if (mTextViewChangeLogin.getText().toString().equals(getResources().getString(R.string.login_code))) {
                    if (TextUtils.isEmpty(password)) {
                        ToastUtils.toast(LoginActivity1.this,"请输入密码！");
                        return;
                    }
                    // The password is sent only as the output of Md5Utils.getStringMD5, while the
                    // SMS branch sends the code exactly as typed.
                    mLoginPresenter.accountLogin(phoneNum, Md5Utils.getStringMD5(password));
                } else {
                    if (TextUtils.isEmpty(password)) {
                        ToastUtils.toast(LoginActivity1.this,"请输入短信验证码！");
                        return;
                    }
                    mLoginPresenter.smsCodeLogin(phoneNum, password);
                }
            }
        });

        mTextViewChangeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same label test as the login button, and the branch flips the label, so
                // clicks alternate between the two modes.
                if (mTextViewChangeLogin.getText().toString().equals(getResources().getString(R.string.login_code))) {
                    mTextViewChangeLogin.setText("切换到密码登录");
                    mTextViewGetSms.setVisibility(View.VISIBLE);
                    mEditTextPassword.setHint("请输入验证码");
                    mTextViewPwd.setText("验证码");
                    // Code mode switches to a numeric keypad; the else branch restores a masked
                    // text field.
                    mEditTextPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    mTextViewChangeLogin.setText(getResources().getString(R.string.login_code));
                    mTextViewGetSms.setVisibility(View.GONE);
                    mEditTextPassword.setHint("请输入密码");
                    mTextViewPwd.setText("密码");
                    mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Clearing the field prevents a typed password from being submitted as an SMS
                // code, or a code as a password, after switching.
                mEditTextPassword.setText("");
            }
        });

        mTextViewGetSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = mEditTextPhoneNum.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.toast(LoginActivity1.this,"请输入手机号！");
                    return;
                }
                // Stays disabled until onFailed(4) re-enables it or the presenter's countdown
                // finishes, so repeated taps cannot fire more code requests while one is pending.
                mTextViewGetSms.setClickable(false);
                mTextViewGetSms.setText("发送中");
                mLoginPresenter.getLoginSmsCode(phoneNum);
            }
        });

        mTvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity1.this, RegisterActivty.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onFailed(int type, String msg) {
        // Type 4 is the login SMS-code request; failures of other requests change nothing here
        // because the presenter has already shown a toast.
        if (type == 4) {
            mTextViewGetSms.setClickable(true);
            mTextViewGetSms.setText("重新获取");
        }
    }

    @Override
    public <M> void onSuccess(int type, M response) {
        if (type == 4) {
            // The countdown keeps the button unclickable and re-enables it after about 60 seconds.
            mLoginPresenter.startCountDown(mTextViewGetSms);
        }

    }

    @Override
    public void getUserInfoFailed() {

    }

    @Override
    public void setUserInfo(UserInfo userInfo) {

        // A needFillBaseInfo value of 1 opens SexActivity to collect profile data; any other value
        // opens the main screen and stores the edited flag as "1".
        if (userInfo.needFillBaseInfo==1){
            startActivity(new Intent(this, SexActivity.class));
        }else{
            startActivity(new Intent(this, MainActivity.class));
            WorkPreference.INSTANCE.setUserisEdite("1");
        }

        // Set on both paths, before finish() removes this screen so Back from the next screen does
        // not return to login.
        UserInfoConstant.UserType=1;

        finish();
    }
}
