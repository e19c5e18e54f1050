/*
 * Callbacks from the step-count presenter: the stored daily target as the raw response, a newly
 * saved target as the text the user entered, and the health chart series for a date range.
 */
package com.pelmevia.kfgj.ui.home.healthmanage.theycount;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.HealthManageMapBean;

import java.util.ArrayList;

public interface ITheyCountView extends BaseView {
    void getTargetNumber(BaseResponse baseResponseGetNumber);
    void setTargetNumber(String targetNumber);
    void setMapData(ArrayList<HealthManageMapBean.HealthMapItem> data);
}
