/*
 * Loads the user's profile and logs the user out through MineApi, and reports the outcomes to an
 * IMineView. A successful profile fetch is saved locally, and its disease_id is stored as the user
 * type before the view is updated. Errors and failures both call getUserInfoFailed, so the view
 * can show cached data instead. Logout notifies the view from both its failure callback and
 * onComplete.
 */
package com.pelmevia.kfgj.ui.mine;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.MineApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.pelmevia.kfgj.utils.UserInfoUtils;

public class MinePresenter extends BasePresenterImpl<IMineView> {
    public MinePresenter(IMineView mView) {
        super(mView);
    }

    public void getUserInfo() {
        // Both onError, after its base handling, and onFailed report getUserInfoFailed. A success
        // with a null response or model produces no callback at all.
        addDisposable(MineApi.getInstance().getUserInfo(), new BaseDisPosableObserver<BaseResponse<UserInfo>>(mContext,false) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.getUserInfoFailed();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                mView.getUserInfoFailed();
            }

            @Override
            public void onSuccess(BaseResponse<UserInfo> response) {
                if(response != null && response.model != null){
                    UserInfo data = response.model;

                    if(data != null) {

                        //保存用户信息
                        UserInfoUtils.saveUserInfo(data);
                        // The profile is persisted before the view is notified, so
                        // getUserInfoFailed's WorkPreference fallback later sees this data.
                        WorkPreference.INSTANCE.setUserType(data.disease_id);

                        mView.setUserInfo(data);

                    }
                }
            }




        });
    }

    public void loginOut() {
        // This observer uses the one-argument constructor, unlike the fetches, which pass false as
        // a second argument.
        addDisposable(MineApi.getInstance().loginOut(), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onFailed(int errorCode, String message) {
                ToastUtils.toast(mContext, message);
                // On failure the server message is shown, and the view still proceeds with its
                // local logout.
                mView.loginOutSuccess();

            }

            @Override
            public void onSuccess(Object bean) {
                ToastUtils.toast(mContext, "退出登录成功！");

            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Success reaches the view here, after the base onComplete, rather than in
                // onSuccess, which only shows a toast.
                mView.loginOutSuccess();
            }
        });
    }

    @Override
    public void start() {
        super.start();
        // Fetches user info right after the base start logic runs.
        getUserInfo();
    }
}
