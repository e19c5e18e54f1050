/*
 * Callbacks through which MinePresenter delivers user info, a failed fetch, or logout completion
 * to a screen.
 */
package com.pelmevia.kfgj.ui.mine;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.UserInfo;

public interface IMineView extends BaseView {

    void setUserInfo(UserInfo data);

    void getUserInfoFailed();

    void loginOutSuccess();
}
