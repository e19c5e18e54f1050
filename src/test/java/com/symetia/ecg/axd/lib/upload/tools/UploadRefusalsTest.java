/*
 * Checks that the ECG service refuses certain uploads, and how each refusal reaches the caller:
 * through the upload screen's broadcast and through the callback of Recordings.upload. setUp gets
 * the backend, applies the host account and grants location permissions before any screen starts.
 * The second test breaks one setting at a time and calls hostAccount again before the next case,
 * so each refusal has a single cause.
 */
package com.symetia.ecg.axd.lib.upload.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.pelmevia.kfgj.TestBackend;
import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.Recordings;
import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.upload.bean.UploadEcgResponse;
import com.symetia.ecg.axd.lib.upload.userInterface.NormalModeUploadActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** What the ECG service refuses to keep, and how the library hands a refusal on. */
@RunWith(RobolectricTestRunner.class)
public class UploadRefusalsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.get();
        Recordings.hostAccount();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void uploadScreenHandsOnTheRefusalWithItsRetCode() throws Exception {
        // Name, birthday and id are set but no sex, which the service is expected to answer with
        // ret code 11202.
        EcgUserInfo withoutSex = new EcgUserInfo();
        withoutSex.setName("吴敏");
        withoutSex.setBirthday("1988-08-08");
        withoutSex.setUserId("host10");
        List<UploadEcgResponse> results = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each result broadcast adds its parcel; the wait loop below ends at the first
                // one.
                results.add(intent.getParcelableExtra("ecg_upload_one_finish_notice"));
            }
        }, new IntentFilter("com.ecg.collect_upload.result"), Context.RECEIVER_NOT_EXPORTED);
        Intent intent = new Intent(app, NormalModeUploadActivity.class)
                .putExtra("ecg_user_info", withoutSex).putExtra("ecg_finish_data", Recordings.fifteenSeconds());
        NormalModeUploadActivity upload = Robolectric.buildActivity(NormalModeUploadActivity.class, intent).setup().get();
        upload.findViewById(R.id.ecgHeartRate_CheckBox3).performClick();
        upload.findViewById(R.id.electrocardiogram_startCollecting).performClick();
        // Clicks the commit button of the latest dialog, the one shown after the start click.
        ShadowDialog.getLatestDialog().findViewById(R.id.wr_btn_commit).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        // Runs main looper tasks every 20 ms for up to 10 s until a result arrives; if none does,
        // results.get(0) throws IndexOutOfBoundsException.
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("11202", results.get(0).getRet_code());
        assertEquals("sex参数错误", results.get(0).getErr_msg());
        // The screen stays open after a refusal.
        assertFalse(upload.isFinishing());
    }

    @Test
    public void serviceRefusesAWrongAccountCardOrFile() throws Exception {
        EcgUserInfo user = Recordings.user("吴敏", "host10");
        ECGData recording = Recordings.fifteenSeconds();
        ECGGlobalSettings.setAppSecret("not-the-secret");
        assertRefused(10001, recording, user);

        // Restores the account so that only the card key is wrong in the next case.
        Recordings.hostAccount();
        ECGGlobalSettings.setEcgCardKey("not-the-key");
        assertRefused(10003, recording, user);

        Recordings.hostAccount();
        File cut = new File(app.getCacheDir(), "cut.bin");
        // A 100-byte file registered as a recording, expected to be refused with 10004.
        Files.write(cut.toPath(), new byte[100]);
        ECGData broken = new ECGData("cut.bin", cut.getPath(), 0, "", "", "", "", "1.4.7", "", "", "", "", "", "0");
        assertRefused(10004, broken, user);
    }

    private static void assertRefused(int code, ECGData data, EcgUserInfo user) throws Exception {
        List<Object[]> answers = new ArrayList<>();
        // answers is read right after upload returns, so the callback must have run by then; if it
        // had not, get(0) would fail.
        Recordings.upload(data, user, (ok, body, response) -> answers.add(new Object[]{ok, body, response}));
        // A refusal gives ok false, no response object, and a JSON body whose code field carries
        // the number.
        assertEquals(false, answers.get(0)[0]);
        assertNull(answers.get(0)[2]);
        assertEquals(code, new JSONObject((String) answers.get(0)[1]).getInt("code"));
    }
}
