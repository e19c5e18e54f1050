/*
 * Success callbacks for the two requests DeviceManagePresenter sends.
 */
package com.pelmevia.kfgj.ui.home.deviceManage;

import com.pelmevia.kfgj.base.BaseView;
import com.pelmevia.kfgj.bean.MyDevice;

public interface IDeviceManageView extends BaseView {

    void getdevice(MyDevice myDevice);

    void cancelBdBooldDevice();
}
