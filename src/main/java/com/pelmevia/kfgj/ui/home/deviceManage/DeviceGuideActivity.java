/*
 * Binds a device by QR code. Tapping the main button checks the camera permission, asks for it
 * under request code 1 if missing, and otherwise starts a ZXing scan through QRActivity. The
 * scanned text is cut to the part after its first space and sent as a MAC to
 * DeviceManagePresenter.cancelBdBooldDevice. That call's success callback opens PoqunGuideActivity
 * and shows a toast. The same scan setup appears in three places, so a change to it has to be made
 * in each.
 */
package com.pelmevia.kfgj.ui.home.deviceManage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.MyDevice;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class DeviceGuideActivity extends BaseActivity<DeviceManagePresenter> implements IDeviceManageView {


    private RelativeLayout mRl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_guide;
    }

    @Override
    public void initView() {
        mRl = (RelativeLayout) findViewById(R.id.iv_homefragment_emergencycall);
        mRl.setOnClickListener((v) -> {
            requsetPermission();
        });
        findViewById(R.id.ll_includetitlebar_back).setOnClickListener(v -> {
            finish();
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

    private void requsetPermission() {
        IntentIntegrator intentIntegrator;
        // Runtime permissions exist only from API 23, so older versions start the scan at once.
        if (Build.VERSION.SDK_INT > 22) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //请求权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                intentIntegrator = new IntentIntegrator(DeviceGuideActivity.this);
                intentIntegrator.setBeepEnabled(true);
                intentIntegrator.setCaptureActivity(QRActivity.class);
                intentIntegrator.initiateScan();
            }
        } else {
            intentIntegrator = new IntentIntegrator(DeviceGuideActivity.this);
            intentIntegrator.setBeepEnabled(true);
            intentIntegrator.setCaptureActivity(QRActivity.class);
            intentIntegrator.initiateScan();
        }
    }


    @Override
    public void getdevice(MyDevice myDevice) {

    }

    @Override
    public void cancelBdBooldDevice() {
        startActivity(new Intent(this, PoqunGuideActivity.class));
        ToastUtils.toast(this, "绑定成功");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // parseActivityResult returns null for request codes that are not the scanner's, and those
        // results go to the base class.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            String contents = result.getContents();
            // contents is null when the user leaves the scanner without a result.
            if (contents != null) {
                // Keeps the text after the first space: "ab cd" gives "cd". With no space, indexOf
                // returns -1 and the whole string is kept.
                String mac = contents.substring(contents.indexOf(" ") + 1);
                presenter.cancelBdBooldDevice(mac);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Matches the request code 1 used in requsetPermission; a grant starts the scan
            // straight away.
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    IntentIntegrator intentIntegrator = new IntentIntegrator(DeviceGuideActivity.this);
                    intentIntegrator.setBeepEnabled(true);
                    intentIntegrator.setCaptureActivity(QRActivity.class);
                    intentIntegrator.initiateScan();

                } else {
                    ToastUtils.toast(this, "请打开相机权限");

                }
                return;
        }
    }
}
