/*
 * Runs an ECG collection session. initData asks KnxPresenter for the SDK settings and patient
 * details. getKnxInfo writes them into ECGGlobalSettings, builds the EcgUserInfo, stores addecgid
 * and arms mReceiveActionFlag. Tapping the main button launches EcgCollectActivity with that user,
 * the MAC list and mode "0", and registers a not-exported receiver for the upload result action.
 * The receiver turns each single-upload notice into a createKnxEcgRecord call keyed by addecgid,
 * and it stays registered until onDestroy.
 */
package com.pelmevia.kfgj.ui.home.deviceManage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.KnxInfo;
import com.pelmevia.kfgj.bean.KnxListBean;
import com.pelmevia.kfgj.ui.home.healthmanage.knx.IKnxView;
import com.pelmevia.kfgj.ui.home.healthmanage.knx.KnxPresenter;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.collect.userInterface.EcgCollectActivity;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.upload.bean.UploadEcgResponse;

import java.util.ArrayList;

public class KnxGuideActivity extends BaseActivity<KnxPresenter> implements View.OnClickListener, IKnxView {


    /**
     * 蓝牙绑定的心电设备列表
     */
    private ArrayList<String> mEcgBindMacList = new ArrayList<>();

    /**
     * Null until getKnxInfo runs, so a tap before then sends null user info to the collector.
     */
    private EcgUserInfo mEcgUserInfo;

    private ArrayList<UploadEcgResponse> mUploadEcgResponses;
    private UploadEcgResponse uploadEcgResponse;
    /**
     * 接收上传心电结果广播是否成功只用响应一次
     */
    private boolean mReceiveActionFlag = false;
    /**
     * ECG id from the server info, sent with every record created from an upload notice.
     */
    private String addecgid;
    /**
     * Read in onDestroy so that only a receiver that was actually registered is unregistered.
     */
    private boolean mReceiverRegistered;

    @Override
    public int getLayoutId() {
        return R.layout.activity_knx_zhiyin;
    }

    @Override
    public void initView() {
        findViewById(R.id.ll_includetitlebar_back).setOnClickListener(v -> {
            finish();
        });
        findViewById(R.id.iv_homefragment_emergencycall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开心电采集界面，并监听上传结果广播
                Intent intent = new Intent(KnxGuideActivity.this, EcgCollectActivity.class);
                intent.putExtra("ecg_user_info", mEcgUserInfo);
                intent.putStringArrayListExtra("device_mac_list", mEcgBindMacList);
                intent.putExtra("ecgMode", "0");
                // Upload results reach this screen through the broadcast receiver registered
                // below, under the same action string.
                startActivityForResult(intent, 1001);
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.ecg.collect_upload.result");
                // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the
                // receiver.
                // Registered once, on the first tap: a second registration would handle each
                // result twice. It is unregistered in onDestroy.
                if (!mReceiverRegistered) {
                    registerReceiver(mEcgUploadResultReceiver, filter, RECEIVER_NOT_EXPORTED);
                    mReceiverRegistered = true;
                }
                mUploadEcgResponses = intent.getParcelableArrayListExtra("ecg_upload_finish_notice");
                uploadEcgResponse = intent.getParcelableExtra("ecg_upload_one_finish_notice");
            }
        });

    }

    @Override
    public KnxPresenter initPresenter() {
        presenter = new KnxPresenter(this);
        return presenter;
    }

    @Override
    public void initData() {
        // Starts the request whose success arrives in getKnxInfo and prepares everything the tap
        // handler sends.
        presenter.getKnxInfo();
    }

    @Override
    public void getKnxList(KnxListBean knxListBean) {

    }

    @Override
    public void getKnxInfo(KnxInfo knxInfo) {
        // Arms the receiver; it stays armed until a non-empty batch result arrives.
        mReceiveActionFlag = true;
        // sdkMode must be a decimal integer string. parseInt throws NumberFormatException
        // otherwise, and this line is outside the try.
        ECGGlobalSettings.setSDKMode(Integer.parseInt(knxInfo.getModel().getSdkMode()));
        ECGGlobalSettings.setAppId(knxInfo.getModel().getAppId());
        ECGGlobalSettings.setAppSecret(knxInfo.getModel().getAppSecret());
        ECGGlobalSettings.setEcgCardNo(knxInfo.getModel().getEcgCardNo());
        ECGGlobalSettings.setEcgCardKey(knxInfo.getModel().getEcgCardKey());
        mEcgUserInfo = new EcgUserInfo();
        addecgid = knxInfo.getModel().getAppEcgId();
        // If a setter throws, the later fields stay unset, but mEcgUserInfo keeps the partly
        // filled object and a later tap still sends it.
        try {
            mEcgUserInfo.setUserId(knxInfo.getModel().getUserId());
            mEcgUserInfo.setName(knxInfo.getModel().getName());
            mEcgUserInfo.setSex(knxInfo.getModel().getSex());
            mEcgUserInfo.setBirthday(knxInfo.getModel().getBirthday());
            mEcgUserInfo.setIdCard(knxInfo.getModel().getIdCard());
            mEcgUserInfo.setPhoneNumber(knxInfo.getModel().getPhoneNumber());
        } catch (Exception e) {
            Log.i("blb", "assign user info error");
            ToastUtils.toast(this, "用户信息错误");
            return;
        }
    }

    /**
     * 接收上传心电结果广播
     */
    private BroadcastReceiver mEcgUploadResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts until getKnxInfo has armed the flag; the action comparison
            // ignores case.
            if (mReceiveActionFlag && "com.ecg.collect_upload.result".equalsIgnoreCase(intent.getAction())) {
                mUploadEcgResponses = intent.getParcelableArrayListExtra("ecg_upload_finish_notice");

                uploadEcgResponse = intent.getParcelableExtra("ecg_upload_one_finish_notice");

                // A non-empty batch list disarms the flag, so later broadcasts are ignored until
                // getKnxInfo runs again. Single-upload notices on their own leave it armed.
                if (mUploadEcgResponses != null && mUploadEcgResponses.size() != 0) {
                    mReceiveActionFlag = false;
                    StringBuilder ecgIdStringBuilder = new StringBuilder();
                    for (int i = 0; i < mUploadEcgResponses.size(); i++) {
                        ecgIdStringBuilder.append(mUploadEcgResponses.get(i).getEcgId()).append(",");
                    }
                    ecgIdStringBuilder.substring(0, ecgIdStringBuilder.length() - 1);

                }
                // Each single-upload notice creates one record that pairs addecgid with the
                // uploaded ECG id.
                if (uploadEcgResponse != null) {
                    presenter.createKnxEcgRecord(addecgid,uploadEcgResponse.getEcgId());
                    Log.v("bleresult","uploadEcgResponse:"+uploadEcgResponse.getEcgId());

                }
            }
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is guarded.
        if (mReceiverRegistered) {
            unregisterReceiver(mEcgUploadResultReceiver);
        }
        super.onDestroy();
    }
}
