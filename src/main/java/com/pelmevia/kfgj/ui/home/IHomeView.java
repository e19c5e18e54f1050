/*
 * Callbacks HomePresenter uses to push home-screen data, failures and banner state back to the
 * screen.
 */
package com.pelmevia.kfgj.ui.home;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.HealthDataHomeBean;
import com.pelmevia.kfgj.bean.HomeBannerBean;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.bean.selectAgreeInfo;

import java.util.ArrayList;

public interface IHomeView extends BaseView {

    void setUserInfo(UserInfo userInfo);

    void getUserInfoFailed();

    void getHealthDataByDate(HealthDataHomeBean healthDataHomeBean);

    void setBannerImageList(ArrayList<String> imgages, ArrayList<String> titles, ArrayList<HomeBannerBean.BannerItem> beans);

    /**
     * isError is true when no banner can be shown.
     */
    void setBannerFlag(boolean isError);

    void onAddBsSuccess();

    void selectAgreeInfo(selectAgreeInfo bean);
}
