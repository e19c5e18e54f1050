/*
 * Callbacks for the add-health-data screen: a save-success signal, BooldDeviceBean delivery, a
 * device-cancel signal and a String-keyed map of HealthDataBean.
 */
package com.pelmevia.kfgj.ui.home.healthmanage;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.BooldDeviceBean;
import com.pelmevia.kfgj.bean.HealthDataBean;

import java.util.HashMap;

public interface IAddHealthView extends BaseView {
    void addHealthDataSuccess();

    void getBooldDevice(BooldDeviceBean data);

    void cancelBdBooldDevice();

    void setHealthData(HashMap<String, HealthDataBean> data);
}
