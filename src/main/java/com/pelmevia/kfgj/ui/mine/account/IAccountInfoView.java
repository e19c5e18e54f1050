/*
 * Callbacks AccountInfoPresenter uses to return profile loads, field edits and avatar upload
 * results to an account screen.
 */
package com.pelmevia.kfgj.ui.mine.account;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.UserInfo;

public interface IAccountInfoView extends BaseView {

    void setUserInfo(UserInfo userInfo);

    void editFirstUserInfoSuccess();

    void editUserInfoSuccess(String key, String value);

    void getUserInfoFailed();

    void setHeaderSuccess();
}
