/*
 * Callbacks HealthManagePresenter calls with its results. setMapData receives the chart items, the
 * three get methods receive whole response beans, and setMapDataFailed follows every request
 * failure.
 */
package com.pelmevia.kfgj.ui.home.healthmanage;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.HealthManageMapBean;
import com.pelmevia.kfgj.bean.HealthManageNewBean;
import com.pelmevia.kfgj.bean.TimeInfo;
import com.pelmevia.kfgj.bean.WeightBean;

import java.util.ArrayList;

public interface IHealthManageView extends BaseView {

    void setMapData(ArrayList<HealthManageMapBean.HealthMapItem> data);

    void setMapDataFailed();

    void addSuccsees();

    void getWeightChart(WeightBean data);

    void getHealthList(HealthManageNewBean data);

    void getTimeInfoByType(TimeInfo timeInfo);
}
