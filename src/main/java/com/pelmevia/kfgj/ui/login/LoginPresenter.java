/*
 * Presenter shared by the login, registration and ID-card screens. Each method starts one API call
 * through addDisposable and forwards the outcome to the ILoginView. Outcomes carry an integer type
 * so one view can tell them apart: 1 register SMS code, 2 register, 4 login SMS code, 5 ID-card
 * lookup, 6 ID-card image upload. Both login methods lead into login(), which passes the response
 * to UserManager and, on success, fetches the profile, saves it and hands it to setUserInfo.
 * startCountDown runs a 60-second button timer on a pool thread and posts label changes to the UI
 * thread.
 */
package com.pelmevia.kfgj.ui.login;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.IdCardBean;
import com.pelmevia.kfgj.bean.IdCardORc;
import com.pelmevia.kfgj.bean.LoginBean;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.manager.ThreadManager;
import com.pelmevia.kfgj.manager.UserManager;
import com.pelmevia.kfgj.server.api.LoginApi;
import com.pelmevia.kfgj.server.api.MineApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.ui.login.fragment.LoginFragment;
import com.pelmevia.kfgj.ui.login.fragment.RegisterFragment;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.pelmevia.kfgj.utils.UserInfoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoginPresenter extends BasePresenterImpl<ILoginView> {

    /**
     * The list lives as long as the presenter, so each getFragments call appends two more
     * fragments to it.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    public LoginPresenter(ILoginView iView) {
        super(iView);
    }

    public List<Fragment> getFragments() {

        LoginFragment loginFragment = new LoginFragment();
        RegisterFragment registerFragment = new RegisterFragment();

        // After the first call, index 0 holds the LoginFragment and index 1 the RegisterFragment.
        mFragments.add(loginFragment);
        mFragments.add(registerFragment);

        return mFragments;
    }

    /**
     * 获取注册短信验证码
     * @param phoneNum
     */
    public void getRegisterSmsCode(String phoneNum) {

        addDisposable(LoginApi.getInstance().getSmsCode(phoneNum), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onError(Throwable e) {
                // Base error handling runs first, then the view gets type 1 with an empty message,
                // so it can reset its UI after network errors as well as server rejections.
                super.onError(e);
                mView.onFailed(1,"");
            }

            @Override
            public void onFailed(int code, String msg) {
                // The server message is shown here and then forwarded under the same type.
                ToastUtils.toast(mContext, msg);
                mView.onFailed(1,msg);
            }

            @Override
            public void onSuccess(Object o) {
                mView.onSuccess(1,o);
            }
        });
    }

    /**
     * 注册
     * @param phoneNum
     * @param smsCode
     * @param password
     * @param surePassword
     * @param realName
     * @param idcard
     */
    public void register(String phoneNum, String smsCode, String password, String
                         surePassword, String realName, String idcard) {

        addDisposable(LoginApi.getInstance().register(phoneNum, smsCode, password, surePassword,
                realName, idcard), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
                mView.onFailed(2,msg);
            }

            @Override
            public void onSuccess(Object o) {
                mView.onSuccess(2,o);
            }
        });

    }

    /**
     * 账号密码登录
     *
     * @param phoneNum
     * @param password
     */
    public void accountLogin(String phoneNum, String password) {

        // Failures here are only toasted; the view receives no callback for this request.
        addDisposable(LoginApi.getInstance().accountLogin(phoneNum, password), new BaseDisPosableObserver<BaseResponse<LoginBean>>(mContext) {
            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }

            @Override
            public void onSuccess(BaseResponse<LoginBean> response) {
                // Success does not reach the view yet: login() must still pass UserManager's
                // handling and the profile fetch.
                login(response);
            }
        });
    }

    /**
     * 短信验证码登录
     * @param phoneNum
     * @param smsCode
     */
    public void smsCodeLogin(String phoneNum, String smsCode) {
        // Follows the same flow as accountLogin, with the code sent unhashed.
        addDisposable(LoginApi.getInstance().smsCodeLogin(phoneNum, smsCode), new BaseDisPosableObserver<BaseResponse<LoginBean>>(mContext) {
            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }

            @Override
            public void onSuccess(BaseResponse<LoginBean> response) {
                login(response);
            }
        });
    }

    private void login(BaseResponse<LoginBean> response) {

        // UserManager decides whether the response counts as a login; only loginSuccess continues
        // to getUserInfo.
        UserManager.userLoginHandle(mContext, response, new UserManager.LoginStateListener() {
            @Override
            public void loginSuccess() {
                getUserInfo();
            }

            @Override
            public void loginFailed() {
                ToastUtils.toast(mContext,"登录异常，请重新登录！");
            }
        });
    }

    /**
     * 获取短信登录验证码
     * @param phoneNum
     */
    public void getLoginSmsCode(String phoneNum) {

        addDisposable(LoginApi.getInstance().getLoginSmsCode(phoneNum), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Type 4 lets LoginActivity1 re-enable its get-code button after an error.
                mView.onFailed(4,"");
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
                mView.onFailed(4,msg);
            }

            @Override
            public void onSuccess(Object o) {
                mView.onSuccess(4,o);
            }
        });
    }

    /**
     * 倒计时
     * @param textView
     */
    public void startCountDown(final TextView textView) {

        // The loop sleeps on a pool thread so the UI thread stays free. Every view change is
        // posted through runOnUiThread, which requires mContext to be an Activity.
        ThreadManager.getThreadPollProxy().execute(new Runnable() {

            // A field rather than a local because the posted runnables read it, and a local would
            // have to be final.
            private int count;

            @Override
            public void run() {

                count = 60;

                while (count > 0) {

                    // The value is decremented before each post, and each posted runnable reads
                    // count when it runs, so the label falls from about 59 to 0 over roughly 60
                    // seconds.
                    count--;

                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            textView.setText(count + "秒");
                        }
                    });

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged, and the loop continues counting.
                        e.printStackTrace();
                    }
                }

                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText("重新获取");
                        // Re-enables the button that the caller disabled when it requested the
                        // code.
                        textView.setClickable(true);
                    }
                });
            }
        });
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {

        addDisposable(MineApi.getInstance().getUserInfo(), new BaseDisPosableObserver<BaseResponse<UserInfo>>(mContext) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.getUserInfoFailed();
            }

            @Override
            public void onFailed(int code, String msg) {
                mView.getUserInfoFailed();
            }

            @Override
            public void onSuccess(BaseResponse<UserInfo> response) {
                // A missing response or model ends the call silently: neither setUserInfo nor
                // getUserInfoFailed is called.
                if (response == null || response.model == null) {
                    return;
                }

                UserInfo userInfo = response.model;

                if (userInfo != null) {

                    // The profile is saved before the view is notified, whatever the view then
                    // does with it.
                    UserInfoUtils.saveUserInfo(userInfo);

                    mView.setUserInfo(userInfo);
                }
            }
        });
    }


    public void getInfoByIdCard(String address) {
        // Result type 5; the whole BaseResponse, not just its model, is passed to the view.
        addDisposable(LoginApi.getInstance().getInfoByIdcard(address), new BaseDisPosableObserver<BaseResponse<IdCardBean>>(mContext, false) {
            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
                mView.onFailed(5, msg);
            }

            @Override
            public void onSuccess(BaseResponse<IdCardBean> response) {
                mView.onSuccess(5, response);
            }
        });
    }

    public void getInfoByIdCardImg(String type, String fileName, File file) {
        // Result type 6; PatientIdCardCameraActivity takes the model out of the forwarded
        // response.
        addDisposable(LoginApi.getInstance().uploadIDCardImg(type, fileName, file), new BaseDisPosableObserver<BaseResponse<IdCardORc>>(mContext, true) {
            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
                mView.onFailed(6, msg);
            }

            @Override
            public void onSuccess(BaseResponse<IdCardORc> response) {
                mView.onSuccess(6, response);
            }
        });
    }
}
