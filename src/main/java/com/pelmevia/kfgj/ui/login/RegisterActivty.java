/*
 * Runs the registration screen: it checks the ID card number, phone, SMS code, password typed
 * twice and name, then calls LoginPresenter.register with the password MD5-hashed. Once the ID
 * field holds 18 characters, whether typed or filled from the camera screen's result,
 * getInfoByIdCard runs. A taskType 5 result fills the name and keeps dotPatientId for the later
 * register call. The presenter reports back through onSuccess/onFailed with task type numbers, and
 * taskType 2 success closes the screen. The SMS button is disabled while a code request is pending
 * and then either counts down or goes back to "重新获取".
 */
package com.pelmevia.kfgj.ui.login;

import android.Manifest;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.IdCardBean;
import com.pelmevia.kfgj.bean.IdCardORc;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.utils.InputUtils;
import com.pelmevia.kfgj.utils.Md5Utils;
import com.pelmevia.kfgj.utils.PermissionUtils;
import com.pelmevia.kfgj.utils.SoftHideKeyBoardUtil;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.pelmevia.kfgj.utils.ToolKitUtils;

public class RegisterActivty extends BaseActivity<LoginPresenter> implements ILoginView, View.OnClickListener {

    private TextView mTextViewRegister;
    private EditText mEditTextPhoneNum;
    private EditText mEditTextSms;
    private EditText mEditTextPwd;
    private EditText mEditTextPwd2;
    private EditText mEditTextName;
    private TextView mTextViewGetSms;
    private String mSex = "男";
    private LoginPresenter mLoginPresenter;
    private EditText mEditTextIdCard;
    /**
     * Patient id from the last ID-card lookup. It is reset to "" whenever a lookup fails or
     * returns no usable data, and it stays null until the first lookup answers.
     */
    private String dotPatientId;
    private ImageView mIvZjsm;
    private TextView mTvLogin;
    private boolean isAgree = false;
    private TextView mTvAgreement;
    private TextView mTvPrivacy;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public LoginPresenter initPresenter() {
        // Kept in a field so the click handlers and the text watcher can reach the same presenter
        // the base class receives.
        mLoginPresenter = new LoginPresenter(this);
        return mLoginPresenter;
    }

    @Override
    public void initView() {
        SoftHideKeyBoardUtil.assistActivity(this);
        mTextViewRegister = findViewById(R.id.tv_registerfragment_register);
        mEditTextPhoneNum = findViewById(R.id.et_registerfragment_phonenum);
        mEditTextSms = findViewById(R.id.et_registerfragment_sms);
        mEditTextPwd = findViewById(R.id.et_registerfragment_password);
        mEditTextPwd2 = findViewById(R.id.et_registerfragment_password2);
        mEditTextName = findViewById(R.id.et_registerfragment_name);
        mTextViewGetSms = findViewById(R.id.tv_registerfragment_getsmscode);
        mEditTextIdCard = findViewById(R.id.et_registerfragment_idcard);
        mIvZjsm = findViewById(R.id.iv_registerfragment_zjsm);
        mTvLogin = findViewById(R.id.tv_login);
        mTvAgreement = findViewById(R.id.tv_agreement);
        mTvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户协议 type=005_02
                Intent intent = new Intent(RegisterActivty.this, AgreementWebActivity.class);
                intent.putExtra("isAgreement", "005_02");
                startActivity(intent);
            }
        });
        mTvPrivacy = findViewById(R.id.tv_yinsi);
        mTvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐私协议 type=005_01
                Intent intent = new Intent(RegisterActivty.this, AgreementWebActivity.class);
                intent.putExtra("isAgreement", "005_01");
                startActivity(intent);
            }
        });
        mEditTextIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length must be exactly 18. Any edit that brings the text to 18 characters,
                // including setText from onActivityResult or deleting and retyping the last digit,
                // starts a fresh lookup.
                if (s.length() == 18) {
                    mLoginPresenter.getInfoByIdCard(mEditTextIdCard.getText().toString());
                }
            }
        });
        ToolKitUtils.setEditTextInhibitInputSpeChat(this, mEditTextPwd);
        ToolKitUtils.setEditTextInhibitInputSpeChat(this, mEditTextPwd2);

        mTextViewRegister.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        mTextViewGetSms.setOnClickListener(this);
        mIvZjsm.setOnClickListener(this);
    }

    @Override
    public void initData() {


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent means the camera screen closed without sending a result, so the ID field
        // is left unchanged.
        if (data == null) {
            return;
        }

        // 2005 is the request code used when the camera screen is started in onClick. setText here
        // also fires the text watcher, so a scanned 18-digit number starts the lookup.
        if (requestCode == 2005) {
            IdCardORc result = new IdCardORc();
            result = (IdCardORc) data.getSerializableExtra("data");
            mEditTextIdCard.setText(result.getIdNo());
        }
    }

    /**
     * Checks run in a fixed order: ID, phone, SMS code, both passwords, their match, then name.
     * The first failure shows a toast and stops. All values are trimmed, so "abc " and "abc" count
     * as equal passwords.
     */
    private void clickRegister() {
        String phoneNum = mEditTextPhoneNum.getText().toString().trim();
        String sms = mEditTextSms.getText().toString().trim();
        String pwd = mEditTextPwd.getText().toString().trim();
        String pwd2 = mEditTextPwd2.getText().toString().trim();
        String name = mEditTextName.getText().toString().trim();
        String idCard = mEditTextIdCard.getText().toString().trim();
        if (TextUtils.isEmpty(idCard)) {
            ToastUtils.toast(this, "请输入身份证号！");
            return;
        } else if (idCard.length() != 18) {
            ToastUtils.toast(this, "请输入正确的身份证号！");
            return;
        }

        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.toast(this, "请输入手机号！");
            return;
        }
        if (!InputUtils.isMobileNoLength(phoneNum)) {
            ToastUtils.toast(this, "请输入正确的手机号！");
            return;
        }
        if (TextUtils.isEmpty(sms)) {
            ToastUtils.toast(this, "请输入短信验证码！");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.toast(this, "请输入登录密码！");
            return;
        }
        if (TextUtils.isEmpty(pwd2)) {
            ToastUtils.toast(this, "请再次输入登录密码！");
            return;
        }

        if (!pwd.equals(pwd2)) {
            ToastUtils.toast(this, "输入的两次密码不一致！");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.toast(this, "请输入姓名！");
            return;
        }
        // Only the MD5 of the password is sent. A dotPatientId that is null (no lookup yet) or
        // empty is sent as "".
        mLoginPresenter.register(phoneNum, Md5Utils.getStringMD5(pwd), name, sms, idCard, TextUtils.isEmpty(dotPatientId) ? "" : dotPatientId);
    }

    /**
     * Only emptiness of the phone number is checked before the request.
     */
    public void clickSmsCode() {
        String phoneNum = mEditTextPhoneNum.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.toast(this, "请输入手机号！");
            return;
        }
        // Disabling the button and showing "发送中" before the request stops repeated taps from
        // sending several requests. onFailed or the countdown started in onSuccess takes over the
        // button afterwards.
        mTextViewGetSms.setClickable(false);
        mTextViewGetSms.setText("发送中");
        mLoginPresenter.getRegisterSmsCode(phoneNum);
    }

    @Override
    public void onFailed(int taskType, String errorMsg) {
        if (taskType == 1) {
            // A failed taskType 1 makes the SMS button clickable again with retry text. The error
            // message itself is not shown here.
            mTextViewGetSms.setClickable(true);
            mTextViewGetSms.setText("重新获取");
        } else if (taskType == 5) {
            // Clearing the id means a failed lookup for a new ID never leaves an earlier patient's
            // id to be sent with register.
            dotPatientId = "";
        }
    }

    @Override
    public <M> void onSuccess(int taskType, M model) {
        if (taskType == 1) {
            // On success the button is handed to the presenter's countdown, which receives this
            // TextView.
            mLoginPresenter.startCountDown(mTextViewGetSms);
        } else if (taskType == 2) {
            ToastUtils.toast(this, "注册成功，请登录！");
            finish();
        } else if (taskType == 5) {
            // The model is read as a BaseResponse whose model is an IdCardBean. The name field is
            // filled only when pIdNo is present. Every other path falls through to clear
            // dotPatientId.
            if (model != null) {
                BaseResponse response = (BaseResponse) model;
                if (response != null && response.model != null) {
                    IdCardBean iCard = (IdCardBean) response.model;
                    if (iCard != null && iCard.pIdNo != null) {
                        mEditTextName.setText(iCard.pName);
                        // The early return keeps the id just stored from being cleared on the next
                        // line.
                        dotPatientId = iCard.dotPatientId;
                        return;
                    }
                }
            }
            dotPatientId = "";
        }
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {

    }

    @Override
    public void getUserInfoFailed() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_registerfragment_zjsm:
                // Camera and both storage permissions are requested together. The camera screen
                // opens only after they are accepted, and its result comes back to
                // onActivityResult under 2005.
                PermissionUtils.requestPermissions(RegisterActivty.this, new PermissionUtils.PermissinCallBack() {
                    @Override
                    public void acceptPermission() {

                        Intent intent = new Intent(RegisterActivty.this, PatientIdCardCameraActivity.class);
                        startActivityForResult(intent, 2005);
                    }

                    @Override
                    public void refusePermission() {
                        ToastUtils.toast(RegisterActivty.this, "不开启权限将不能进行扫描！");
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                break;
            case R.id.tv_login:
                // The login link only closes this screen, with no data returned.
                finish();
                break;
            case R.id.tv_registerfragment_getsmscode:
                clickSmsCode();
                break;
            case R.id.tv_registerfragment_register:
                clickRegister();
                break;
        }
    }
}
