/*
 * Lists the user's blood-pressure monitors, loaded through AddHealthPresenter, and lets the user
 * scan a device QR code or unbind a device. Tapping an item checks the camera permission on API 23
 * and above, then starts a ZXing scan that uses QRActivity as the capture screen. The scanned text
 * returns through onActivityResult and is sent to the presenter. Each successful unbind reloads
 * the list through getBooldDevice, which rebuilds the adapter.
 */
package com.pelmevia.kfgj.ui.home.healthmanage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.adapter.BooldPressureAdapter;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.BooldDeviceBean;
import com.pelmevia.kfgj.bean.HealthDataBean;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.ui.home.deviceManage.QRActivity;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BloodPressureActivity extends BaseActivity<AddHealthPresenter> implements View.OnClickListener, IAddHealthView
        , BooldPressureAdapter.OnItemClickListener {

    /**
     * Assigned only in initPresenter. initData and the click handlers depend on that having run
     * first.
     */
    private AddHealthPresenter mPresenter;
    private RecyclerView rv;
    /**
     * Replaced as a whole by each device response, not appended to.
     */
    private List<BooldDeviceBean.ModelBean.DataBean> data = new ArrayList<>();
    private BooldPressureAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_blood_pressure;
    }

    @Override
    public void initView() {
        rv = (RecyclerView) findViewById(R.id.rv);
        RelativeLayout include_addhealth_titlebar = (RelativeLayout) findViewById(R.id.include_addhealth_titlebar);
        new TitleBarManager.Builder(include_addhealth_titlebar, "绑定血压计").goGreenBack(this);
    }

    @Override
    public void initData() {
        mPresenter.getBooldDevice();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public AddHealthPresenter initPresenter() {
        mPresenter = new AddHealthPresenter(this);
        return mPresenter;
    }

    @Override
    public void addHealthDataSuccess() {
        //添加成功
    }

    @Override
    public void getBooldDevice(BooldDeviceBean booldDeviceBean) {
        // Assumes the response and its model are non-null. A new adapter is built on every load,
        // including the reload after an unbind.
        data = booldDeviceBean.getModel().getData();
        adapter = new BooldPressureAdapter(this, data, this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    //    血压的连接注销
    @Override
    public void cancelBdBooldDevice() {
        // Refetches the device list so the unbound device drops out of the view.
        mPresenter.getBooldDevice();
    }

    @Override
    public void setHealthData(HashMap<String, HealthDataBean> dataBeanHashMap) {

    }

    @Override
    public void itemClick(int i) {
        //绑定血压仪
        requsetPermission();
    }

    /**
     * The clicked index is not used, and an empty string is passed as the device code.
     */
    @Override
    public void qxbdClick(int i) {
        //取消绑定
        mPresenter.cancelBdBooldDevice("");
    }

    private void requsetPermission() {
        // Runtime permission checks apply from API 23 (greater than 22); older versions grant
        // camera access at install, so they scan straight away.
        if (Build.VERSION.SDK_INT > 22) {
            if (ContextCompat.checkSelfPermission(BloodPressureActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 must match the check in onRequestPermissionsResult. The scan does
                // not start here; it waits for the user's answer.
                ActivityCompat.requestPermissions(BloodPressureActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                IntentIntegrator intentIntegrator = new IntentIntegrator(this);
                intentIntegrator.setBeepEnabled(true);// 扫描完成音提示
                intentIntegrator.setCaptureActivity(QRActivity.class);
                intentIntegrator.initiateScan();// 开始扫描
            }
        } else {
            IntentIntegrator intentIntegrator = new IntentIntegrator(this);
            intentIntegrator.setBeepEnabled(true);// 扫描完成音提示
            intentIntegrator.setCaptureActivity(QRActivity.class);
            intentIntegrator.initiateScan();// 开始扫描
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // An empty grantResults array, which arrives when the request is interrupted, is
            // handled the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予
                IntentIntegrator intentIntegrator = new IntentIntegrator(this);
                intentIntegrator.setBeepEnabled(true);// 扫描完成音提示
                intentIntegrator.setCaptureActivity(QRActivity.class);
                intentIntegrator.initiateScan();// 开始扫描

            } else {
                ToastUtils.toast(BloodPressureActivity.this, "请打开相机权限");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        IntentResult result = null;
        // parseActivityResult returns null for request codes not issued by the scanner, and those
        // results fall through to super.
        result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // getContents is null when the user cancels the scan, so nothing is sent.
            if (result.getContents() != null) {
                String code = result.getContents();
                // Keeps the text after the first space. For "AB 123" that gives "123"; with no
                // space, indexOf returns -1, substring(0) is used and the whole string is kept.
                code=code.substring(code.indexOf(" ")+1);
                mPresenter.cancelBdBooldDevice(code);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }


    }

}
