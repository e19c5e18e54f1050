/*
 * Drives the ECG upload, batch upload, playback and report screens under Robolectric against
 * TestBackend, then checks what the backend keeps and what the app's ECG list shows. setUp resets
 * both preferences, the token and the ECG global settings, so each test starts logged out with no
 * ECG app id. Each test then logs a new patient in through logIn, and collectUser walks the guide
 * screen to get the EcgUserInfo that the upload screens take as an extra. ecgIds reads the
 * backend's list through HomeApi with whatever token is stored. waitFor pumps the main looper
 * until a condition holds, failing after ten seconds, and listedRecording combines these steps to
 * put one recording on the list for the playback and report tests.
 */
package com.pelmevia.kfgj.ui.home.healthmanage.knx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.TestBackend;
import com.pelmevia.kfgj.ui.home.Patients;
import com.pelmevia.kfgj.bean.KnxListBean;
import com.pelmevia.kfgj.preference.SettingPreference;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.api.LoginApi;
import com.pelmevia.kfgj.ui.home.deviceManage.KnxGuideActivity;
import com.pelmevia.kfgj.utils.Md5Utils;
import com.symetia.ecg.axd.lib.Recordings;
import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.collect.userInterface.EcgCollectActivity;
import com.symetia.ecg.axd.lib.playback.userInterface.EcgPlaybackActivity;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.upload.bean.UploadEcgResponse;
import com.symetia.ecg.axd.lib.upload.userInterface.EcgUploadActivity;
import com.symetia.ecg.axd.lib.upload.userInterface.NormalModeUploadActivity;
import com.symetia.ecg.axd.lib.upload.userInterface.SelectBodyConditionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The ECG jobs the app reaches from its ECG list, against the backend and ECG service replacements. */
@RunWith(RobolectricTestRunner.class)
public class KnxJobsTest {
    /**
     * logIn sends this hashed value as the account password for every patient it logs in.
     */
    private static final String PASSWORD = Md5Utils.getStringMD5("kfgj2026");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both preferences are initialized with the test application before any setter runs; the
        // token is then cleared so no earlier test's login reaches the backend.
        WorkPreference.INSTANCE.initialize(app);
        SettingPreference.INSTANCE.initialize(app);
        WorkPreference.INSTANCE.setToken("");
        // With the app id cleared, collectUser can tell when the guide has fetched a new one by
        // waiting for it to become non-null.
        ECGGlobalSettings.setAppId(null);
        ECGGlobalSettings.setObserverMode("0");
        // Touches the shared backend replacement before any screen is built or any request is
        // made.
        TestBackend.get();
        // Granted up front so screens that check these permissions go on without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @Test
    public void uploadFromTheGuideIsRecordedAndListed() throws Exception {
        logIn("13930100001", "王芳", "110108198503150026");
        // The upload screen gets the user from the guide and a fifteen-second recording under the
        // extra keys it reads.
        ECGData recording = Recordings.fifteenSeconds();
        Intent intent = new Intent(app, NormalModeUploadActivity.class)
                .putExtra("ecg_user_info", collectUser()).putExtra("ecg_finish_data", recording);
        NormalModeUploadActivity upload = Robolectric.buildActivity(NormalModeUploadActivity.class, intent).setup().get();
        // Two symptom boxes, the "no" answer and the typed note together produce the phys_sign
        // text and the pacemaker_ind of 0 asserted below.
        upload.findViewById(com.symetia.ecg.axd.lib.R.id.ecgHeartRate_CheckBox2).performClick();
        upload.findViewById(com.symetia.ecg.axd.lib.R.id.ecgHeartRate_CheckBox6).performClick();
        upload.findViewById(com.symetia.ecg.axd.lib.R.id.no).performClick();
        ((EditText) upload.findViewById(com.symetia.ecg.axd.lib.R.id.et_other)).setText("上楼后");
        // Start opens a confirm dialog, and committing it sends the upload; the wait needs both
        // the screen finishing and exactly one id on the backend list.
        upload.findViewById(com.symetia.ecg.axd.lib.R.id.electrocardiogram_startCollecting).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.symetia.ecg.axd.lib.R.id.wr_btn_commit).performClick();
        waitFor(() -> upload.isFinishing() && ecgIds().size() == 1);

        String ecgId = ecgIds().get(0);
        // The record and the stored file are both looked up by the single listed id.
        JsonObject kept = TestBackend.get().ecg.record(ecgId);
        assertEquals("肩背不适,乏力。\n备注：上楼后", kept.get("phys_sign").getAsString());
        assertEquals(0, kept.get("pacemaker_ind").getAsInt());
        assertEquals("王芳", kept.getAsJsonObject("user").get("name").getAsString());
        // The backend must hold exactly the bytes of the recording's data file.
        assertArrayEquals(Files.readAllBytes(new File(recording.getEcgDataFile()).toPath()), TestBackend.get().ecg.file(ecgId));
        // A new list screen loads its rows asynchronously, so the row count is polled rather than
        // read at once.
        RecyclerView rows = Robolectric.buildActivity(KnxListActivity.class).setup().get().findViewById(R.id.rv_knx);
        waitFor(() -> rows.getChildCount() == 1);
        // The only row shows its ll_nodata view.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ll_nodata).getVisibility());
        // the record is asked for once, not a second time that the backend refuses
        assertFalse(ShadowToast.showedToast("该心电记录已存在"));
    }

    @Test
    public void batchUploadWithBodyConditionIsRecorded() throws Exception {
        logIn("13930100002", "赵磊", "110108199207210033");
        EcgUserInfo user = collectUser();
        ECGData recording = Recordings.fifteenSeconds();
        // The batch screen takes a list, here holding one recording, under its own extra key.
        Intent intent = new Intent(app, EcgUploadActivity.class).putExtra("ecg_user_info", user)
                .putParcelableArrayListExtra("ecg_finish_data_list", new ArrayList<>(List.of(recording)));
        EcgUploadActivity upload = Robolectric.buildActivity(EcgUploadActivity.class, intent).setup().get();

        // The body condition screen is started for a result; the test builds it from the captured
        // intent because Robolectric does not start it.
        upload.findViewById(com.symetia.ecg.axd.lib.R.id.body_condition_group).performClick();
        Intent select = shadowOf(upload).getNextStartedActivityForResult().intent;
        SelectBodyConditionActivity condition = Robolectric.buildActivity(SelectBodyConditionActivity.class, select).setup().get();
        // One symptom box and the "yes" answer, with no note, give the phys_sign text ending in
        // the empty-note marker and a pacemaker_ind of 1 asserted below.
        condition.findViewById(com.symetia.ecg.axd.lib.R.id.ecgHeartRate_CheckBox10).performClick();
        condition.findViewById(com.symetia.ecg.axd.lib.R.id.yes).performClick();
        condition.findViewById(com.symetia.ecg.axd.lib.R.id.electrocardiogram_startCollecting).performClick();
        // Hands the condition screen's result code and data back to the upload screen, as the
        // framework would on returning.
        shadowOf(upload).receiveResult(select, shadowOf(condition).getResultCode(), shadowOf(condition).getResultIntent());

        RecyclerView rows = upload.findViewById(com.symetia.ecg.axd.lib.R.id.ecgRecycleView);
        // The first row's upload button also asks for confirmation through a dialog before
        // sending.
        rows.getChildAt(0).findViewById(com.symetia.ecg.axd.lib.R.id.upload_ecg).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.symetia.ecg.axd.lib.R.id.wr_btn_commit).performClick();
        TextView notice = rows.getChildAt(0).findViewById(com.symetia.ecg.axd.lib.R.id.upload_notice);
        // The backend is only checked once the row's notice text shows the upload as done.
        waitFor(() -> "已上传".contentEquals(notice.getText()));

        waitFor(() -> ecgIds().size() == 1);
        JsonObject kept = TestBackend.get().ecg.record(ecgIds().get(0));
        assertEquals("胸闷、胸痛。\n备注：无", kept.get("phys_sign").getAsString());
        assertEquals(1, kept.get("pacemaker_ind").getAsInt());
    }

    @Test
    public void playbackFromTheListFetchesTheServerRecord() throws Exception {
        String ecgId = listedRecording("13930100003", "孙丽", "110108197809090041");
        RecyclerView rows = Robolectric.buildActivity(KnxListActivity.class).setup().get().findViewById(R.id.rv_knx);
        waitFor(() -> rows.getChildCount() == 1);
        // The tap starts playback through the application; the started intent is taken from its
        // shadow and the activity is built from it.
        rows.getChildAt(0).findViewById(R.id.tv_ckxdt).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        EcgPlaybackActivity playback = Robolectric.buildActivity(EcgPlaybackActivity.class, intent).setup().get();
        TextView title = playback.findViewById(com.symetia.ecg.axd.lib.R.id.playbackTitle);
        // The title shows the ecg id once playback has fetched the server record.
        waitFor(() -> ecgId.contentEquals(title.getText()));
        // The downloaded file is expected in the cache directory as ecg_<id>.bin, byte for byte
        // equal to the backend's file.
        File downloaded = new File(playback.getCacheDir(), "ecg_" + ecgId + ".bin");
        assertArrayEquals(TestBackend.get().ecg.file(ecgId), Files.readAllBytes(downloaded.toPath()));
        // The horizontal speed label shows 25mm/s.
        assertEquals("25mm/s", ((TextView) playback.findViewById(com.symetia.ecg.axd.lib.R.id.horizontalSpeedInfo)).getText().toString());
    }

    @Test
    public void reportImageFromTheList() throws Exception {
        String ecgId = listedRecording("13930100004", "周强", "110108196601010052");
        // Gives the record a doctor, a result text and level "1"; the row then shows that text and
        // the tv_lv label "● 普通" for that level.
        TestBackend.get().ecg.diagnose(ecgId, "李医生", "窦性心律，正常心电图", "1");
        RecyclerView rows = Robolectric.buildActivity(KnxListActivity.class).setup().get().findViewById(R.id.rv_knx);
        waitFor(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("窦性心律，正常心电图", ((TextView) row.findViewById(R.id.tv_result)).getText().toString());
        assertEquals("● 普通", ((TextView) row.findViewById(R.id.tv_lv)).getText().toString());
        // The report button starts KnxReportActivity through the application, and the test builds
        // it from that intent.
        row.findViewById(R.id.tv_ckbg).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        KnxReportActivity report = Robolectric.buildActivity(KnxReportActivity.class, intent).setup().get();
        // Passes only once a bitmap is set whose height-to-width ratio is within 0.01 of 0.96, so
        // any screen-fitted scale passes; for example, 1080 wide needs about 1037 high.
        ImageView image = report.findViewById(R.id.iv);
        // the report drawn by the ECG service (1000 x 960 px), as Glide fits it to the screen
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && Math.abs(image.getDrawable().getIntrinsicHeight() / (double) image.getDrawable().getIntrinsicWidth() - 0.96) < 0.01);
    }

    /** A 15 s recording uploaded and announced as the upload screens do it, so that the guide records it on the app's list. */
    private String listedRecording(String phone, String name, String idNo) throws Exception {
        logIn(phone, name, idNo);
        EcgUserInfo user = collectUser();
        List<UploadEcgResponse> answers = new ArrayList<>();
        // Recordings.upload reports its result through the callback; the response is kept so its
        // ecg id can be announced and returned.
        Recordings.upload(Recordings.fifteenSeconds(), user, (ok, body, response) -> answers.add(response));
        // The action and extra name must be the ones the guide's receiver listens for; the
        // receiver then puts the ecg on the backend list.
        app.sendBroadcast(new Intent("com.ecg.collect_upload.result").putExtra("ecg_upload_one_finish_notice", answers.get(0)));
        waitFor(() -> ecgIds().size() == 1);
        // Returns the ecg id from the upload response, which the list now holds as its single
        // entry.
        return answers.get(0).getEcgId();
    }

    /** The app's ECG list opens the guide, which gets the ECG account and starts the collect screen with the user. */
    private EcgUserInfo collectUser() throws InterruptedException {
        // Building the guide makes it fetch the ECG account, which sets the app id that setUp
        // cleared.
        KnxGuideActivity guide = Robolectric.buildActivity(KnxGuideActivity.class).setup().get();
        // The button is only tapped after the app id arrives.
        waitFor(() -> ECGGlobalSettings.getAppId() != null);
        guide.findViewById(R.id.iv_homefragment_emergencycall).performClick();
        // tapped again, as after coming back from a first collect: each result is still handled once
        guide.findViewById(R.id.iv_homefragment_emergencycall).performClick();
        // The oldest started intent is dropped, and the next one must be the collect screen, whose
        // serialized user info is returned.
        shadowOf(app).getNextStartedActivity();
        Intent collect = shadowOf(app).getNextStartedActivity();
        assertEquals(EcgCollectActivity.class.getName(), collect.getComponent().getClassName());
        return (EcgUserInfo) collect.getSerializableExtra("ecg_user_info");
    }

    /** The ecg_ids of the user's ECG list, as the app's backend answers it. */
    private static List<String> ecgIds() {
        // blockingFirst waits for the first answer; an empty list gives an empty result, and ids
        // go through String.valueOf to become text.
        List<String> ids = new ArrayList<>();
        for (KnxListBean.ModelBean.DataBean row : HomeApi.getInstance().getKnxList().blockingFirst().getModel().getData()) {
            ids.add(String.valueOf(row.getEcg_id()));
        }
        return ids;
    }

    static void logIn(String phone, String name, String idNo) {
        // The patient is registered first, and the token from the login is stored, so every later
        // HomeApi call is made as this patient.
        Patients.register(phone, name, idNo, true);
        WorkPreference.INSTANCE.setToken(LoginApi.getInstance().accountLogin(phone, PASSWORD).blockingFirst().model.token);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass runs the main looper's queued tasks, then sleeps 20 ms so background work can
        // finish; the deadline is ten seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more, so one that turns true at the deadline still passes;
        // otherwise the assertion fails with no message.
        assertTrue(condition.getAsBoolean());
    }
}
