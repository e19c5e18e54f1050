/*
 * Shows the user's devices in a two-column grid: initData asks the shared DeviceManagePresenter
 * for the device list, and its getdevice callback wraps the returned models in a MyDeviceAdapter
 * and attaches it to the RecyclerView found in initView. initView must therefore have run before
 * the result arrives, because getdevice writes to mRv.
 */
package com.pelmevia.kfgj.ui.mine.device;

import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.MyDevice;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.ui.home.deviceManage.DeviceManagePresenter;
import com.pelmevia.kfgj.ui.home.deviceManage.IDeviceManageView;

import java.util.List;

public class MyDeviceActivity extends BaseActivity<DeviceManagePresenter> implements IDeviceManageView {
    private MyDeviceAdapter adapter;
    private RecyclerView mRv;
    private List<MyDevice.ModelBean> model;


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_device;
    }

    /**
     * Each call builds a fresh adapter and layout manager, so a repeated result replaces the grid
     * rather than adding to it.
     */
    @Override
    public void getdevice(MyDevice bean) {
        adapter = new MyDeviceAdapter(this, bean.getModel());
        GridLayoutManager gm = new GridLayoutManager(this, 2);
        mRv.setLayoutManager(gm);
        mRv.setAdapter(adapter);


    }

    @Override
    public void cancelBdBooldDevice() {

    }

    @Override
    public void initData() {
        presenter.getDevice();
    }

    @Override
    public DeviceManagePresenter initPresenter() {
        presenter = new DeviceManagePresenter(this);
        return presenter;
    }

    @Override
    public void initView() {
        new TitleBarManager
                .Builder((RelativeLayout) findViewById(R.id.include_feedback_titlebar), "我的设备")
                .goGreenBack(this);
        mRv = findViewById(R.id.rv);

    }


}
