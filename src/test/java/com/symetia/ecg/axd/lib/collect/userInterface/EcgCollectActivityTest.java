/*
 * Opens EcgCollectActivity with a user and an empty device list. In simulation mode it plays the
 * bundled recording; in collect mode it reads from an EcgDevice switched on in the shadowed
 * Bluetooth stack. The device tests press the collect button and wait for a new file of the
 * expected size in BluetoothConfig.dataDirectory. They then check it against the device's own
 * signal, or check that lost frames were asked for again. One test registers a Holter recording
 * through the dialog, and one checks the report when the device refuses to connect. Collect mode
 * is a static setting, so the @After method switches it back and destroys the screen that open()
 * built.
 */
package com.symetia.ecg.axd.lib.collect.userInterface;

import static com.symetia.ecg.axd.lib.DeviceTime.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.Recordings;
import com.symetia.ecg.axd.lib.collect.btTools.BluetoothConfig;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;

import device.EcgBluetooth;
import device.EcgDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The collect screen: the bundled recording in simulation mode, and the Bluetooth device
 * (stubs/device) in collect mode, on a phone-sized screen (the live trace needs the width of any
 * hdpi or denser screen for the 850 samples it gathers before it draws).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi", shadows = {EcgBluetooth.Adapter.class, EcgBluetooth.Device.class})
public class EcgCollectActivityTest {
    // Set by open() so that @After can destroy whichever screen the test opened.
    private ActivityController<EcgCollectActivity> controller;

    @Before
    public void bluetoothOn() {
        // The adapter is enabled before each test so the screen can reach the switched-on device.
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    @After
    public void backToDevice() {
        if (controller != null) {
            controller.destroy();
        }
        EcgDevice.switchAllOff();
        // Collect mode is static and the simulation test turns it off, so it is turned back on for
        // the tests that follow.
        ECGGlobalSettings.setCollectMode(true);
    }

    @Test
    public void simulationFeedsTheTraceAndEnablesCollecting() throws Exception {
        ECGGlobalSettings.setCollectMode(false);
        EcgCollectActivity activity = open();
        // The collect button becomes enabled once the trace is running, which is all this test
        // requires of simulation mode.
        runUntil(() -> activity.findViewById(R.id.wr_digestPicture).isEnabled(), 5000);
    }

    @Test
    public void savesFifteenSecondsAsTwelveLeadsFromTheDevice() throws Exception {
        EcgDevice device = EcgDevice.switchOn("cc1612-0501", "00:1B:35:12:05:01");
        device.speed = 4;
        EcgCollectActivity activity = open();
        runUntil(() -> activity.findViewById(R.id.wr_digestPicture).isEnabled(), 5000);
        File directory = new File(BluetoothConfig.dataDirectory);
        // The names present before collecting let savedFile tell the new recording from older
        // ones.
        List<String> before = directory.exists() ? Arrays.asList(directory.list()) : new ArrayList<>();

        // The device corrupts the frame with sequence 100 on the air; the assert at the end
        // requires that exactly that sequence was asked for again.
        device.garbleFrame(100);
        activity.findViewById(R.id.wr_digestPicture).performClick();

        // 15 s of 12 leads: I, II, III, aVR, aVL, aVF, V1..V6
        short[][] leads = Recordings.leads(savedFile(directory, before).getPath());
        boolean found = false;
        // The recording starts at an unknown point of the device's signal, so each start offset up
        // to a million samples is tried until every lead matches.
        for (long start = 0; start < 1_000_000 && !found; start++) {
            found = sentAsTwelveLeads(device, start, leads);
        }
        assertTrue("the file holds 15 s of the device's ECG as 12 leads", found);
        assertEquals("the frame garbled on the air was dropped and asked for again", List.of(100), device.resendRequests());
    }

    @Test
    public void aRunOfLostFramesDoesNotStopTheRecording() throws Exception {
        EcgDevice device = EcgDevice.switchOn("cc1612-0503", "00:1B:35:12:05:03");
        device.speed = 4;
        EcgCollectActivity activity = open();
        runUntil(() -> activity.findViewById(R.id.wr_digestPicture).isEnabled(), 5000);
        File directory = new File(BluetoothConfig.dataDirectory);
        List<String> before = directory.exists() ? Arrays.asList(directory.list()) : new ArrayList<>();

        // Twenty frames in a row, sequences 100 to 119, are garbled; the test passes as long as a
        // full-size file still appears.
        for (int sequence = 100; sequence < 120; sequence++) {
            device.garbleFrame(sequence);
        }
        activity.findViewById(R.id.wr_digestPicture).performClick();
        savedFile(directory, before);
    }

    private static File savedFile(File directory, List<String> before) throws Exception {
        File[] saved = new File[1];
        runUntil(() -> {
            for (File file : directory.exists() ? directory.listFiles() : new File[0]) {
                // 480 × 16 × 24 bytes is 7680 samples of 12 int16 leads; a file still being
                // written is smaller and is not taken.
                if (!before.contains(file.getName()) && file.length() == 480 * 16 * 24) {
                    saved[0] = file;
                }
            }
            return saved[0] != null;
        }, 15000);
        return saved[0];
    }

    @Test
    public void startsATwentyFourHourHolterRecordingOnTheDevice() throws Exception {
        EcgDevice device = EcgDevice.switchOn("cc1612-0502", "00:1B:35:12:05:02");
        EcgCollectActivity activity = open();
        runUntil(() -> activity.findViewById(R.id.wr_digestPicture).isEnabled(), 5000);

        activity.findViewById(R.id.wr_switchHolter_Resting).performClick();
        activity.findViewById(R.id.wr_holterMode).performClick();
        activity.findViewById(R.id.wr_digestPicture).performClick();
        Dialog registration = ShadowDialog.getLatestDialog();
        ((EditText) registration.findViewById(R.id.holter_name_info)).setText("李四");
        registration.findViewById(R.id.sex_women).performClick();
        // The sex must stay women after the second tap, so the click does not toggle the choice
        // off.
        registration.findViewById(R.id.sex_women).performClick(); // a second tap keeps the choice
        ((EditText) registration.findViewById(R.id.holter_age_info)).setText("46");
        registration.findViewById(R.id.right_event_tv).performClick();

        runUntil(() -> device.holter() != null, 3000);
        assertEquals("李四", device.holter().name);
        // Choosing women is sent to the device as 0.
        assertEquals(0, device.holter().sex);
        // The age of 46 becomes a birth year of the current year minus 46.
        assertEquals(LocalDate.now().getYear() - 46, device.holter().birthday.getYear());
        assertTrue(device.holter().start.isAfter(LocalDateTime.now().minusMinutes(1)));
        // After the Holter start the collect screen finishes, and the notice dialog stays behind
        // to report it.
        runUntil(activity::isFinishing, 3000);
        assertEquals("动态心电Holter已启动", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.notice_content_blb)).getText().toString());
    }

    @Test
    public void aDeviceThatRefusesTheConnectionIsReported() throws Exception {
        EcgDevice device = EcgDevice.switchOn("cc1612-0503", "00:1B:35:12:05:03");
        // With refusing set, the connection attempt fails and the screen must say so.
        device.refusing = true;
        open();
        // All shown dialogs are searched, because another dialog may be the latest one when the
        // failure message appears.
        runUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && dialog.findViewById(R.id.wr_message) != null
                && "未能连接上心电采集仪".equals(((TextView) dialog.findViewById(R.id.wr_message)).getText().toString())), 5000);
    }

    /** The leads equal the device's ECG from its sample start on, with III, aVR, aVL and aVF derived from I and II. */
    private static boolean sentAsTwelveLeads(EcgDevice device, long start, short[][] leads) {
        for (int j = 0; j < leads[0].length; j++) {
            short i = device.ecg(0, start + j);
            short ii = device.ecg(1, start + j);
            // The derived leads use double arithmetic cast back to short, which cuts toward zero;
            // for I=3 and II=-4, aVF is -5.5 and becomes -5.
            short[] expected = {i, ii, (short) (ii - i), (short) (-0.5 * (i + ii)), (short) (i - 0.5 * ii), (short) (ii - 0.5 * i),
                    device.ecg(2, start + j), device.ecg(3, start + j), device.ecg(4, start + j),
                    device.ecg(5, start + j), device.ecg(6, start + j), device.ecg(7, start + j)};
            for (int k = 0; k < 12; k++) {
                if (expected[k] != leads[k][j]) {
                    return false;
                }
            }
        }
        return true;
    }

    private EcgCollectActivity open() throws Exception {
        // ecg_user_info, device_mac_list and ecgMode are the extras the screen reads at start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcgCollectActivity.class)
                .putExtra("ecg_user_info", Recordings.user("张三", "u1"))
                .putExtra("device_mac_list", new ArrayList<String>())
                .putExtra("ecgMode", "0");
        controller = Robolectric.buildActivity(EcgCollectActivity.class, intent).setup();
        // Idling runs the work that setup posted to the main looper, so the screen is settled
        // before the test acts on it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }
}
