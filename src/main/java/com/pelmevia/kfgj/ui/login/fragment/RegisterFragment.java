/*
 * Registration screen that collects ID number, phone, SMS code, password, name, age, sex and
 * agreement, and talks to a LoginPresenter it creates in initPresenter. Entering or scanning an
 * 18-character ID number starts a presenter lookup. The lookup's result arrives in onSuccess with
 * tag 5 and prefills name, age and sex. Presenter callbacks are routed by integer tag: tag 1 is
 * handled as the SMS-code request, tag 2 as a finished registration and tag 5 as the ID lookup.
 * The sex choice, agreement flag and looked-up patient id live in fields that the click handlers
 * and callbacks update in place.
 */
package com.pelmevia.kfgj.ui.login.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseFragment;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.IdCardBean;
import com.pelmevia.kfgj.bean.IdCardORc;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.ui.login.ILoginView;
import com.pelmevia.kfgj.ui.login.LoginActivity;
import com.pelmevia.kfgj.ui.login.LoginPresenter;
import com.pelmevia.kfgj.ui.login.PatientIdCardCameraActivity;
import com.pelmevia.kfgj.utils.InputUtils;
import com.pelmevia.kfgj.utils.PermissionUtils;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.pelmevia.kfgj.utils.ToolKitUtils;

public class RegisterFragment extends BaseFragment<LoginPresenter> implements ILoginView, View.OnClickListener {

    private TextView mTextViewRegister;
    private EditText mEditTextPhoneNum;
    private EditText mEditTextSms;
    private EditText mEditTextPwd;
    private EditText mEditTextPwd2;
    private EditText mEditTextName;
    private EditText mEditTextAge;
    private ImageView mImageViewMan;
    private ImageView mImageViewWoman;
    private ImageView mImageViewAgree;
    private TextView mTextViewGetSms;

    private EditText mEditTextIdCard;
    private ImageView mIvZjsm;

    /**
     * Default sex. The sex image clicks and the ID lookup in onSuccess also write it, and each of
     * them keeps the two image states in step with it.
     */
    private String mSex = "男";
    /**
     * Toggled by the agreement image; clickRegister stops with a toast while it is false.
     */
    private boolean isAgree = false;

    private LoginPresenter mLoginPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    protected void initView(View currentView) {
        mTextViewRegister = (TextView) currentView.findViewById(R.id.tv_registerfragment_register);

        mEditTextPhoneNum = (EditText) currentView.findViewById(R.id.et_registerfragment_phonenum);
        mEditTextSms = (EditText) currentView.findViewById(R.id.et_registerfragment_sms);
        mEditTextPwd = (EditText) currentView.findViewById(R.id.et_registerfragment_password);
        mEditTextPwd2 = (EditText) currentView.findViewById(R.id.et_registerfragment_password2);
        mEditTextName = (EditText) currentView.findViewById(R.id.et_registerfragment_name);
        mEditTextAge = (EditText) currentView.findViewById(R.id.et_registerfragment_age);

        mImageViewMan = (ImageView) currentView.findViewById(R.id.iv_registerfragment_man);
        mImageViewWoman = (ImageView) currentView.findViewById(R.id.iv_registerfragment_woman);
        mImageViewAgree = (ImageView) currentView.findViewById(R.id.iv_registerfragment_agree);
        mTextViewGetSms = (TextView) currentView.findViewById(R.id.tv_registerfragment_getsmscode);
        mEditTextIdCard = (EditText) currentView.findViewById(R.id.et_registerfragment_idcard);
        mIvZjsm = (ImageView) currentView.findViewById(R.id.iv_registerfragment_zjsm);

        mEditTextIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts raw, untrimmed characters and fires on every edit that leaves exactly 18,
                // so deleting one of 19 characters fires it again. Setting scanned text in
                // onActivityResult fires it too. It relies on mLoginPresenter having been assigned
                // in initPresenter.
                if(s.length() == 18){
                    mLoginPresenter.getInfoByIdCard(mEditTextIdCard.getText().toString());
                }
            }
        });

        ToolKitUtils.setEditTextInhibitInputSpeChat(getActivity(), mEditTextPwd);
        ToolKitUtils.setEditTextInhibitInputSpeChat(getActivity(), mEditTextPwd2);

        mTextViewRegister.setOnClickListener(this);
        mImageViewMan.setOnClickListener(this);
        mImageViewWoman.setOnClickListener(this);
        mImageViewAgree.setOnClickListener(this);
        mTextViewGetSms.setOnClickListener(this);
        mIvZjsm.setOnClickListener(this);
    }

    @Override
    protected LoginPresenter initPresenter() {
        // Kept in a field as well as returned, so the listeners and callbacks here can call the
        // presenter directly.
        mLoginPresenter = new LoginPresenter(this);
        return mLoginPresenter;
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {

    }

    @Override
    public void getUserInfoFailed() {

    }

    /**
     * A phone that is empty or only spaces just shows a toast and leaves the button usable.
     * Otherwise the button is disabled and relabeled before the request. onFailed with tag 1 makes
     * it clickable again, while success hands it to the presenter's countdown.
     */
    public void clickSmsCode(){
        String phone = mEditTextPhoneNum.getText().toString().trim();
        if(TextUtils.isEmpty(phone)) {
            ToastUtils.toast(getActivity(), "请输入手机号！");
            return;
        }
        mTextViewGetSms.setClickable(false);
        mTextViewGetSms.setText("发送中");
        mLoginPresenter.getRegisterSmsCode(phone);
    }

    /**
     * Patient id from the last ID lookup; it is set to an empty string when the lookup fails or
     * returns no ID number.
     */
    private String dotPatientId;

    /**
     * Returns early when no intent came back, so a result without data changes nothing. Request
     * 2005 matches the launch in onClick. The scanned IdCardORc is read from the "data" extra and
     * its number is written into the ID field, which lets the TextWatcher start the lookup when
     * the number is 18 characters long.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(null == data) return;
        switch (requestCode) {
            case 2005://拍照扫描
                IdCardORc idCardORc1 = new IdCardORc();
                idCardORc1 = (IdCardORc) data.getSerializableExtra("data");
                mEditTextIdCard.setText(idCardORc1.getIdNo());
                break;
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure with a toast: ID present and
     * exactly 18 characters, phone present and accepted by InputUtils.isMobileNoLength, SMS code,
     * both passwords present and equal, name, age, then the agreement flag. Every value is trimmed
     * first, so a field of only spaces counts as empty, and "abc " and "abc" as the two passwords
     * count as equal.
     */
    private void clickRegister(){
        String phoneNum = mEditTextPhoneNum.getText().toString().trim();
        String sms = mEditTextSms.getText().toString().trim();
        String pwd = mEditTextPwd.getText().toString().trim();
        String pwd2 = mEditTextPwd2.getText().toString().trim();
        String name = mEditTextName.getText().toString().trim();
        String age = mEditTextAge.getText().toString().trim();
        //证件扫描
        String idCard = mEditTextIdCard.getText().toString().trim();

        if(TextUtils.isEmpty(idCard)){
            ToastUtils.toast(getActivity(), "请输入身份证号！");
            return;
        }
        if (idCard.length()!=18){
            ToastUtils.toast(getActivity(), "请输入正确的身份证号！");
            return;
        }

        if(TextUtils.isEmpty(phoneNum)){
            ToastUtils.toast(getActivity(), "请输入手机号！");
            return;
        }

        if(!InputUtils.isMobileNoLength(phoneNum)){
            ToastUtils.toast(getActivity(), "请输入正确的手机号！");
            return;
        }

        if(TextUtils.isEmpty(sms)){
            ToastUtils.toast(getActivity(), "请输入短信验证码！");
            return;
        }

        if(TextUtils.isEmpty(pwd)){
            ToastUtils.toast(getActivity(), "请输入登录密码！");
            return;
        }

        if(TextUtils.isEmpty(pwd2)){
            ToastUtils.toast(getActivity(), "请再次输入登录密码！");
            return;
        }

        if(!pwd.equals(pwd2)){
            ToastUtils.toast(getActivity(), "输入的两次密码不一致！");
            return;
        }

        if(TextUtils.isEmpty(name)){
            ToastUtils.toast(getActivity(), "请输入姓名！");
            return;
        }
        if(TextUtils.isEmpty(age)){
            ToastUtils.toast(getActivity(), "请输入年龄！");
            return;
        }

        if(!isAgree){
            ToastUtils.toast(getActivity(), "请勾选同意协议！");
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_registerfragment_getsmscode:
                clickSmsCode();
                break;
            case R.id.tv_registerfragment_register:
                clickRegister();
                break;
            case R.id.iv_registerfragment_zjsm:
                // The camera and both storage permissions are requested together. Only on
                // acceptance is the camera screen started, with the request code 2005 that
                // onActivityResult listens for; refusal only shows a toast.
                PermissionUtils.requestPermissions(getActivity(), new PermissionUtils.PermissinCallBack() {
                    @Override
                    public void acceptPermission() {
                        Intent mIntent = new Intent(getActivity(), PatientIdCardCameraActivity.class);
                    startActivityForResult(mIntent, 2005);
                    }

                    @Override
                    public void refusePermission() {
                        ToastUtils.toast(getActivity(), "不开启权限将不能进行扫描！");
                    }
                }, "android.permission.CAMERA",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE");
                break;
            // Each sex choice sets both images so exactly one shows as selected, and stores the
            // matching value in mSex.
            case R.id.iv_registerfragment_man:
                mImageViewMan.setImageResource(R.mipmap.circle_select);
                mImageViewWoman.setImageResource(R.mipmap.circle_noselect);
                mSex = "男";
                break;
            case R.id.iv_registerfragment_woman:
                mImageViewMan.setImageResource(R.mipmap.circle_noselect);
                mImageViewWoman.setImageResource(R.mipmap.circle_select);
                mSex = "女";
                break;
            case R.id.iv_registerfragment_agree:
                if(isAgree){
                    isAgree = false;
                    mImageViewAgree.setImageResource(R.mipmap.kuang_noselect);
                }else{
                    isAgree = true;
                    mImageViewAgree.setImageResource(R.mipmap.kuang_select);
                }
                break;
        }
    }

    /**
     * Tag 1 starts the presenter's countdown on the SMS button. Tag 2 shows a toast and casts the
     * host to LoginActivity to switch to the login page, so this fragment must be attached to a
     * LoginActivity. Tags other than 1, 2 and 5 are ignored.
     */
    @Override
    public <M> void onSuccess(int tag, M model) {
        switch (tag){
            case 1:
                mLoginPresenter.startCountDown(mTextViewGetSms);
                break;
            case 2:
                ToastUtils.toast(getActivity(), "注册成功，请登录！");
                ((LoginActivity) getActivity()).changeLoginFragment();
                break;
            case 5://身份证扫描
                // A null response, a null inner model or a null ID number sets dotPatientId to an
                // empty string and returns before any field is touched, so earlier input stays as
                // it was.
                if (model == null || ((BaseResponse) model).model == null || ((IdCardBean) ((BaseResponse) model).model).pIdNo == null) {
                    dotPatientId = "";
                    return;
                }
                IdCardBean idCardBean = (IdCardBean) ((BaseResponse) model).model;
                mEditTextAge.setText(idCardBean.age);
                mEditTextName.setText(idCardBean.pName);
                // Any gender value other than the exact male value, including null, selects the
                // female image and value.
                if ("男".equals(idCardBean.gender)) {
                    mImageViewMan.setImageResource(R.mipmap.circle_select);
                    mImageViewWoman.setImageResource(R.mipmap.circle_noselect);
                    mSex = "男";
                } else {
                    mImageViewMan.setImageResource(R.mipmap.circle_noselect);
                    mImageViewWoman.setImageResource(R.mipmap.circle_select);
                    mSex = "女";
                }
                dotPatientId = idCardBean.dotPatientId;
                break;
        }
    }

    /**
     * Tag 1 restores the SMS button that clickSmsCode disabled, so the user can ask again. Tag 5
     * clears the patient id from any earlier lookup. Other tags are ignored.
     */
    @Override
    public void onFailed(int tag, String msg) {
        switch (tag){
            case 1:
                mTextViewGetSms.setClickable(true);
                mTextViewGetSms.setText("重新获取");
                break;
            case 5:
                dotPatientId = "";
                break;
        }
    }

}
