/*
 * Shows the user's ECG records in a list and gives the ECG collection SDK its settings. initView
 * asks for network, Bluetooth, location and storage permissions and sets up the title bar, whose
 * right action opens KnxGuideActivity. It then asks the presenter for configuration. The answer
 * arrives in getKnxInfo, which copies the keys into ECGGlobalSettings, builds the EcgUserInfo,
 * keeps the app-side ECG id and arms the upload receiver. onResume fetches the list again each
 * time the screen returns. The receiver sends each finished upload to the presenter so the server
 * can link it to that app-side id.
 */
package com.pelmevia.kfgj.ui.home.healthmanage.knx;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.adapter.KnxAdapter;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.KnxInfo;
import com.pelmevia.kfgj.bean.KnxListBean;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.ui.home.deviceManage.KnxGuideActivity;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.upload.bean.UploadEcgResponse;

import java.util.ArrayList;

public class KnxListActivity extends BaseActivity<KnxPresenter> implements View.OnClickListener, IKnxView,KnxAdapter.OnItemClickListener {
    private RecyclerView mRvKnx;
    private KnxAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_knx;
    }

    @Override
    public void initData() {

    }

    @Override
    public KnxPresenter initPresenter() {
        presenter = new KnxPresenter(this);
        return presenter;
    }

    @Override
    public void initView() {
        // The permission request is fired without waiting, so the title bar and config request
        // below go ahead whatever the user answers.
        verifyPermissions(this);
        mRvKnx = findViewById(R.id.rv_knx);
        RelativeLayout rlTitlebar = (RelativeLayout) findViewById(R.id.include_knx_titlebar);
        new TitleBarManager.Builder(rlTitlebar, "心电图浏览")
                .goGreenBack(this)
                .addRightTextClick("+ 诊断",V->{
                    startActivity(new Intent(this,KnxGuideActivity.class));
                });
        // The response is asynchronous and comes back through getKnxInfo; until then the upload
        // receiver stays disarmed.
        presenter.getKnxInfo(); // 获取配置信息
    }
    private String addecgid;
    @Override
    public void getKnxInfo(KnxInfo data) {
        // The flag is set first so the receiver accepts upload broadcasts from now on, including
        // when a later step here throws.
        mReceiveActionFlag = true;
        // sdkMode is parsed outside the try block, so a non-numeric value throws here and none of
        // the settings or user info below are applied.
        ECGGlobalSettings.setSDKMode(Integer.parseInt(data.getModel().getSdkMode()));
        ECGGlobalSettings.setAppId(data.getModel().getAppId());
        ECGGlobalSettings.setAppSecret(data.getModel().getAppSecret());
        ECGGlobalSettings.setEcgCardNo(data.getModel().getEcgCardNo());
        ECGGlobalSettings.setEcgCardKey(data.getModel().getEcgCardKey());

        mEcgUserInfo=new EcgUserInfo();
        // Read before the try block, so the app-side id is kept even if a user field below fails.
        addecgid=data.getModel().getAppEcgId();
        // Any exception from the setters is caught and shown as a toast, which leaves mEcgUserInfo
        // filled only up to the failing field.
        try {
            mEcgUserInfo.setUserId(data.getModel().getUserId());                    // 用户ID
            mEcgUserInfo.setName(data.getModel().getName());
            mEcgUserInfo.setSex(data.getModel().getSex());
            mEcgUserInfo.setBirthday(data.getModel().getBirthday());
            mEcgUserInfo.setIdCard(data.getModel().getIdCard());
            mEcgUserInfo.setPhoneNumber(data.getModel().getPhoneNumber());

        } catch (Exception e) {
            Log.i("blb", "assign user info error");
            ToastUtils.toast(this,"用户信息错误");
        }
    }
    /**
     * Request code sent with the permission request so its result can be matched to it.
     */
    private static final int PERMISSION_CODE = 0xbd;
    private void verifyPermissions(Activity context) {
        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.INTERNET,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_CODE);
    }
    private EcgUserInfo mEcgUserInfo;
    private UploadEcgResponse uploadEcgResponse;
    private ArrayList<UploadEcgResponse> mUploadEcgResponses;
    private ArrayList<String> mEcgBindMacList = new ArrayList<String>();


    private final int REQUEST_CODE = 2009;
    @Override
    public void onItemClick(int pos) {
    }

    /**
     * Gate for the receiver. It is false until getKnxInfo runs and is cleared again once a
     * non-empty batch list arrives, so later broadcasts are ignored until config is loaded again.
     */
    private boolean mReceiveActionFlag = false;
    /**
     * 接收心电仪上传结果
     */
    private BroadcastReceiver mEcgUploadResultReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Because only getKnxInfo sets the flag, addecgid is already assigned whenever a
            // broadcast gets past this check.
            if (!mReceiveActionFlag) {
                return;
            }
            // The action is matched case-insensitively, so any casing of the action string is
            // handled the same way.
            if ("com.ecg.collect_upload.result".equalsIgnoreCase(intent.getAction())) {
                // The batch list and the single result are separate extras on the same intent, and
                // either can be null.
                mUploadEcgResponses = intent.getParcelableArrayListExtra("ecg_upload_finish_notice");
                uploadEcgResponse = intent.getParcelableExtra("ecg_upload_one_finish_notice");
                if (mUploadEcgResponses != null && mUploadEcgResponses.size() != 0) {
                    mReceiveActionFlag = false;
                    // Appends each batch ecgId followed by a comma; for ids a and b this builds
                    // "a,b,".
                    String arr = "";
                    for (int i = 0; i < mUploadEcgResponses.size(); i++) {
                        arr = arr + mUploadEcgResponses.get(i).getEcgId() + ",";
                    }
                    arr.substring(0, arr.length() - 1);
                }
                // This runs even on the broadcast that just cleared the flag, because the check
                // above already passed for it.
                if(uploadEcgResponse!=null){
                   // Links the SDK id of one uploaded recording to the app-side id from the config
                   // response.
                   presenter.createKnxEcgRecord(addecgid,uploadEcgResponse.getEcgId());
                    Log.v("bleresult","uploadEcgResponse:"+ uploadEcgResponse.getEcgId());
                }

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void getKnxList(KnxListBean data) {
        // A new adapter and layout manager are made on every response, replacing the previous ones
        // rather than updating them.
        adapter=new KnxAdapter(this,data.getModel().getData(),this);
        mRvKnx.setLayoutManager(new LinearLayoutManager(this));
        mRvKnx.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in initData means that coming back from KnxGuideActivity shows
        // records added there.
        presenter.getKnxList();
    }
}
