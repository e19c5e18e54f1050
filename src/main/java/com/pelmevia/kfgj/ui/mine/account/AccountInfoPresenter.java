/*
 * Loads the user's profile, submits profile edits and uploads a new avatar through MineApi. Each
 * request goes to addDisposable with an anonymous BaseDisPosableObserver, whose callbacks call the
 * IAccountInfoView in mView or show toasts with mContext. A loaded profile is saved through
 * UserInfoUtils before the view is told, and so is an uploaded avatar path, which is written to
 * WorkPreference. Calling start() triggers a profile load at once.
 */
package com.pelmevia.kfgj.ui.mine.account;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.base.UpdateUserBaseInfo;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.HeaderBean;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.MineApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.pelmevia.kfgj.utils.UserInfoUtils;

import java.io.File;

public class AccountInfoPresenter extends BasePresenterImpl<IAccountInfoView> {

    public AccountInfoPresenter(IAccountInfoView view) {
        super(view);
    }

    /**
     * A response without a model leaves the view untouched; a present model is cached first and
     * then shown.
     */
    public void getUserInfo() {
        addDisposable(MineApi.getInstance().getUserInfo(), new BaseDisPosableObserver<BaseResponse<UserInfo>>(mContext) {
            @Override
            public void onSuccess(BaseResponse<UserInfo> userInfo) {
                if (userInfo != null && userInfo.model != null) {
                    UserInfo data = userInfo.model;
                    if (data != null) {
                        UserInfoUtils.saveUserInfo(data);
                        mView.setUserInfo(data);
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                mView.getUserInfoFailed();
            }

            // Thrown errors also end in getUserInfoFailed, after super.onError, so the view gets
            // one signal for either failure path.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.getUserInfoFailed();
            }


        });
    }

    @Override
    public void start() {
        super.start();
        getUserInfo();
    }

    /**
     * Success carries no data, so only the view is notified.
     */
    public void editFirstUserInfo(UpdateUserBaseInfo bean) {
        addDisposable(MineApi.getInstance().editFirstUserInfo(bean), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onSuccess(Object userInfo) {
                mView.editFirstUserInfoSuccess();
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, "修改失败，请重试！");
            }
        });
    }

    /**
     * key and value are final so the observer can echo the same pair to editUserInfoSuccess,
     * telling the view which field changed.
     */
    public void editUserInfo( final String key,final  String value) {
        addDisposable(MineApi.getInstance().editUserInfo(key, value), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onSuccess(Object userInfo) {
                mView.editUserInfoSuccess(key, value);
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, "修改失败，请重试！");
            }
        });
    }

    /**
     * A missing file returns with no request and no message. The file is deleted in onComplete, so
     * callers should pass a copy they no longer need.
     */
    public void uploadHeader(final String filePath) {
        final File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        addDisposable(MineApi.getInstance().uploadHeader(filePath, file), new BaseDisPosableObserver<BaseResponse<com.pelmevia.kfgj.bean.HeaderBean>>(mContext) {

            @Override
            public void onSuccess(BaseResponse<HeaderBean> userInfo) {
                // Only a response carrying a model counts as success; its headImagePath is stored
                // before setHeaderSuccess is called.
                if (userInfo != null && userInfo.model != null) {
                    ToastUtils.toast(mContext, "头像上传成功！");
                    WorkPreference.INSTANCE.setUserHeader(userInfo.model.headImagePath);
                    mView.setHeaderSuccess();
                } else {
                    ToastUtils.toast(mContext, "头像上传失败！");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (filePath != null && file.exists()) {
                    file.delete();
                }
            }
        });
    }
}
