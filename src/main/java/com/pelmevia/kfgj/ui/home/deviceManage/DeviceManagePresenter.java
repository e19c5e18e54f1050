/*
 * Sends the two device requests for IDeviceManageView screens. getDevice passes the fetched
 * MyDevice to getdevice. cancelBdBooldDevice posts a MAC and calls the view's no-argument callback
 * on success. A failure in either request shows the server message as a toast and leaves the view
 * untouched.
 */
package com.pelmevia.kfgj.ui.home.deviceManage;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.MyDevice;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.ToastUtils;

public class DeviceManagePresenter extends BasePresenterImpl<IDeviceManageView> {

    public DeviceManagePresenter(IDeviceManageView view) {
        super(view);
    }

    public void getDevice() {
        addDisposable(HomeApi.getInstance().getDevice(), new BaseDisPosableObserver<MyDevice>(mContext) {
            @Override
            public void onSuccess(MyDevice myDevice) {
                mView.getdevice(myDevice);

            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);

            }
        });
    }

    /**
     * mac is sent as given; DeviceGuideActivity supplies it from a scanned code.
     */
    public void cancelBdBooldDevice(String mac) {
        addDisposable(HomeApi.getInstance().cancelBdBooldDevice(mac), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onSuccess(Object o) {
                mView.cancelBdBooldDevice();
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);

            }
        });
    }

}
