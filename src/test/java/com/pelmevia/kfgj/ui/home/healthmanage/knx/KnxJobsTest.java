package com.pelmevia.kfgj.ui.home.healthmanage.knx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.TestBackend;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.LoginBean;
import com.pelmevia.kfgj.preference.SettingPreference;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.LoginApi;
import com.pelmevia.kfgj.ui.home.deviceManage.KnxGuideActivity;
import com.pelmevia.kfgj.utils.Md5Utils;
import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.collect.btTools.BtTools;
import com.symetia.ecg.axd.lib.playback.bean.EffectivePackageData;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.upload.bean.UploadEcgResponse;
import com.symetia.ecg.axd.lib.upload.userInterface.NormalModeUploadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The ECG jobs the app reaches from its ECG list, against the backend and ECG service replacements. */
@RunWith(RobolectricTestRunner.class)
public class KnxJobsTest {
    private static final String PASSWORD = Md5Utils.getStringMD5("kfgj2026");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        WorkPreference.INSTANCE.initialize(app);
        SettingPreference.INSTANCE.initialize(app);
        WorkPreference.INSTANCE.setToken("");
        ECGGlobalSettings.setAppId(null);
        ECGGlobalSettings.setObserverMode("0");
        TestBackend.get();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void uploadFromTheGuideIsRecordedAndListed() throws Exception {
        logIn("13930100001", "王芳", "110108198503150026");
        KnxGuideActivity guide = Robolectric.buildActivity(KnxGuideActivity.class).setup().get();
        waitFor(() -> ECGGlobalSettings.getAppId() != null);
        guide.findViewById(R.id.iv_homefragment_emergencycall).performClick();
        Intent collect = shadowOf(app).getNextStartedActivity();
        List<UploadEcgResponse> results = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getParcelableExtra("ecg_upload_one_finish_notice"));
            }
        }, new IntentFilter("com.ecg.collect_upload.result"), Context.RECEIVER_NOT_EXPORTED);

        // what the collect screen hands on after a 15 s recording
        ECGData recording = recording();
        Intent intent = new Intent(app, NormalModeUploadActivity.class)
                .putExtra("ecg_user_info", (EcgUserInfo) collect.getSerializableExtra("ecg_user_info"))
                .putExtra("ecg_finish_data", recording);
        NormalModeUploadActivity upload = Robolectric.buildActivity(NormalModeUploadActivity.class, intent).setup().get();
        upload.findViewById(com.symetia.ecg.axd.lib.R.id.ecgHeartRate_CheckBox2).performClick();
        upload.findViewById(com.symetia.ecg.axd.lib.R.id.ecgHeartRate_CheckBox6).performClick();
        ((RadioButton) upload.findViewById(com.symetia.ecg.axd.lib.R.id.no)).setChecked(true);
        ((EditText) upload.findViewById(com.symetia.ecg.axd.lib.R.id.et_other)).setText("上楼后");
        upload.findViewById(com.symetia.ecg.axd.lib.R.id.electrocardiogram_startCollecting).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.symetia.ecg.axd.lib.R.id.wr_btn_commit).performClick();
        waitFor(upload::isFinishing);

        String ecgId = results.get(0).getEcgId();
        JsonObject kept = TestBackend.get().ecg.record(ecgId);
        assertEquals("肩背不适,乏力。\n备注：上楼后", kept.get("phys_sign").getAsString());
        assertEquals(0, kept.get("pacemaker_ind").getAsInt());
        assertEquals("王芳", kept.getAsJsonObject("user").get("name").getAsString());
        assertArrayEquals(Files.readAllBytes(new File(recording.getEcgDataFile()).toPath()), TestBackend.get().ecg.file(ecgId));

        KnxListActivity list = Robolectric.buildActivity(KnxListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_knx);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
    }

    /** 15 s of the bundled synthetic ECG, saved by the collect screen's writer, as the collect screen describes it. */
    static ECGData recording() throws Exception {
        byte[] asset;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("heartSimulation.bin")) {
            asset = in.readAllBytes();
        }
        List<EffectivePackageData> blocks = new ArrayList<>();
        for (int sample = 0; sample < 7500; sample += 10) {
            byte[] block = new byte[160];
            for (int i = 0; i < block.length; i++) {
                block[i] = asset[(sample * 16 + i) % asset.length];
            }
            blocks.add(new EffectivePackageData(block));
        }
        long now = System.currentTimeMillis();
        String path = BtTools.writeEffectivePackages(blocks, String.valueOf(now));
        return new ECGData(now + ".bin", path, now, "", "", Build.BRAND, Build.MODEL, "1.4.7",
                RuntimeEnvironment.getApplication().getPackageName(), Build.VERSION.SDK_INT + "", "", "", "1", "0");
    }

    private static void logIn(String phone, String name, String idNo) {
        LoginApi.getInstance().getSmsCode(phone).blockingFirst();
        String sms = TestBackend.get().lastSmsCode(phone);
        Map<?, ?> registered = (Map<?, ?>) LoginApi.getInstance().register(phone, PASSWORD, name, sms, idNo, "").blockingFirst();
        assertEquals("00000", registered.get("code"));
        BaseResponse<LoginBean> login = LoginApi.getInstance().accountLogin(phone, PASSWORD).blockingFirst();
        WorkPreference.INSTANCE.setToken(login.model.token);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
