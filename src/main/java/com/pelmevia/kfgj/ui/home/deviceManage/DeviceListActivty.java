/*
 * Lists the supported device types as cards: the knx card opens KnxListActivity, and the boqun
 * card opens DeviceGuideActivity for QR binding. The class implements IDeviceManageView, but both
 * callbacks are empty because this screen never calls the presenter's requests.
 */
package com.pelmevia.kfgj.ui.home.deviceManage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.MyDevice;
import com.pelmevia.kfgj.ui.home.healthmanage.knx.KnxListActivity;

public class DeviceListActivty extends BaseActivity<DeviceManagePresenter> implements IDeviceManageView {


    private CardView mLlBoqun;
    private CardView mLlKnx;
    private ImageView mIvAdd;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_list;
    }

    @Override
    public void initView() {
        mLlBoqun = (CardView) findViewById(R.id.boqun);
        mLlKnx = (CardView) findViewById(R.id.knx);

        findViewById(R.id.ll_includetitlebar_back).setOnClickListener(v -> {
            finish();
        });
        mLlKnx.setOnClickListener(v -> {
            startActivity(new Intent(this, KnxListActivity.class));
        });
        mLlBoqun.setOnClickListener(v -> {

            startActivity(new Intent(this, DeviceGuideActivity.class));

        });
    }

    @Override
    public DeviceManagePresenter initPresenter() {
        presenter = new DeviceManagePresenter(this);
        return presenter;
    }

    @Override
    public void initData() {

    }

    /**
     * Request code that identifies the permission request below in the result callback.
     */
    private static final int PERMISSION_CODE = 189;

    /**
     * 申请网络、蓝牙、定位和存储权限
     *
     * @param activity
     */
    private void verifyPermissions(Activity activity) {
            // Asks for all seven permissions in one call under PERMISSION_CODE.
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{
                            Manifest.permission.INTERNET,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_CODE
            );
    }

    @Override
    public void getdevice(MyDevice myDevice) {

    }

    @Override
    public void cancelBdBooldDevice() {

    }
}
