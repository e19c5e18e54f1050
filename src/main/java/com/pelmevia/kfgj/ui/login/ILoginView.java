package com.pelmevia.kfgj.ui.login;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.UserInfo;

/**
 * Login and register screens. task is one of the codes in ServerResultCode (1 register SMS,
 * 2 register, 4 login SMS, 5 ID lookup, 6 ID card OCR).
 */
public interface ILoginView extends BaseView {

    void onFailed(int task, String msg);

    <M> void onSuccess(int task, M model);

    void getUserInfoFailed();

    void setUserInfo(UserInfo userInfo);
}
