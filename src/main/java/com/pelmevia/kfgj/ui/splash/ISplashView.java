/*
 * Callbacks through which SplashPresenter hands server results back to the splash screen, one per
 * request it forwards.
 */
package com.pelmevia.kfgj.ui.splash;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.HealthManageMapBean;

import java.util.ArrayList;

public interface ISplashView extends BaseView {
    void onAddBsSuccess();

    void getTargetNumber(ArrayList<HealthManageMapBean.HealthMapItem> data);

    void getgainInitializeStept(BaseResponse baseResponse);

}
