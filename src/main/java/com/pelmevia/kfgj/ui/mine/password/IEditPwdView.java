/*
 * Callbacks the presenter uses to report whether an SMS code request succeeded.
 */
package com.pelmevia.kfgj.ui.mine.password;

import com.pelmevia.kfgj.base.BaseView;

public interface IEditPwdView extends BaseView {
    void getSmsCodeFailed();
    void getSmsCodeSuccess();
}
