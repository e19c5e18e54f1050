/*
 * Drives the 500 Hz and 250 Hz Holter playback tools against a device switched on through
 * EcgDevice and checks the saved file sample by sample; a further test checks the dialog for a
 * device in boot loader mode. setUp registers a receiver that records every tool broadcast in
 * order, builds a host activity and switches one device on with 2 s of playback. Each test assigns
 * destroy before searching, and tearDown runs it and switches all devices off. download() is the
 * shared path: it waits for the start time and events, requests data, waits for the file and reads
 * its leads.
 */
package com.symetia.ecg.axd.lib.holterPlayback.tools;

import static com.symetia.ecg.axd.lib.DeviceTime.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.Recordings;

import device.EcgBluetooth;
import device.EcgDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * A host app downloading a Holter recording from the ECG device (stubs/device) with the library's
 * tools, subclassed as a caller does: found, asked for its start time and events, then for the
 * ECG from a second on, which is saved as a 12-lead file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EcgBluetooth.Adapter.class, EcgBluetooth.Device.class})
public class BTHolterPlaybackToolTest {
    // Filled in arrival order; broadcast() returns the first intent for an action, so a repeated
    // action keeps its first value.
    private final List<Intent> broadcasts = new ArrayList<>();
    private Activity host;
    private EcgDevice device;
    // Set by each test to its tool's destroyResource; tearDown runs it unconditionally, so a test
    // that leaves it null fails in tearDown.
    private Runnable destroy;

    @Before
    public void setUp() {
        BluetoothAdapter.getDefaultAdapter().enable();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"com.symetia.start.collect.time", "com.symetia.holter.event", "com.symetia.holter.time.fixed.ecg"}) {
            filter.addAction(action);
        }
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        device = EcgDevice.switchOn("cc1612-0601", "00:1B:35:12:06:01");
        device.playbackSeconds = 2;
    }

    @After
    public void tearDown() {
        destroy.run();
        EcgDevice.switchAllOff();
    }

    @Test
    public void downloadsFiveHundredHertzHolterData() throws Exception {
        BTHolterPlaybackTool tool = new BTHolterPlaybackTool() {
            @Override
            public void textFromDevice(String s) {
            }
        };
        destroy = tool::destroyResource;
        tool.searchDevice(new ArrayList<>(), host, 10000);
        // Asking from second 600 at 500 Hz starts at device sample 600 × 500 = 300000, so saved
        // sample j must equal device sample 300000 + j.
        short[][] leads = download(() -> tool.sendHolterPlayBackCmd(600), 16);
        for (int j = 0; j < leads[0].length; j++) {
            assertRecorded(leads, j, 300000 + j);
        }
    }

    @Test
    public void downloadsTwoHundredFiftyHertzHolterData() throws Exception {
        device.holterRate = 250;
        BTHolterPlaybackTool250Hz tool = new BTHolterPlaybackTool250Hz() {
            @Override
            public void textFromDevice(String s) {
            }
        };
        destroy = tool::destroyResource;
        tool.searchDevice(new ArrayList<>(), host, 10000);
        // At 250 Hz a frame holds 8 samples, half the 500 Hz frame.
        short[][] leads = download(() -> tool.sendHolterPlayBackCmd(600), 8);
        assertEquals("1", broadcast("com.symetia.holter.time.fixed.ecg").getStringExtra("ecg_local_holter_bin_hz"));
        for (int j = 0; j < leads[0].length; j++) {
            // Second 600 at 250 Hz is sample 150000; each 250 Hz sample j lines up with 500 Hz
            // sample 2 × (150000 + j), because the device's ECG is indexed at 500 Hz.
            assertRecorded(leads, j, 2 * (150000 + j));
        }
    }

    @Test
    public void aPlaybackLongerThanTheBufferIsSavedUpToTheBuffersEnd() throws Exception {
        // 66 s at 500 Hz would be 33000 samples, yet the file is expected to hold only 32000, the
        // amount the test name ties to the buffer's end.
        device.playbackSeconds = 66;
        device.speed = 2;
        BTHolterPlaybackTool tool = new BTHolterPlaybackTool() {
            @Override
            public void textFromDevice(String s) {
            }
        };
        destroy = tool::destroyResource;
        tool.searchDevice(new ArrayList<>(), host, 10000);
        // 2000 packages of 16 samples
        assertEquals(32000, download(() -> tool.sendHolterPlayBackCmd(600), 16)[0].length);
    }

    @Test
    public void aDeviceInItsBootLoaderIsShownAsFaulty() throws Exception {
        device.bootLoader = true;
        BTHolterPlaybackTool tool = new BTHolterPlaybackTool() {
            @Override
            public void textFromDevice(String s) {
            }
        };
        destroy = tool::destroyResource;
        tool.searchDevice(new ArrayList<>(), host, 10000);
        // The boot loader flag should make the tool show a dialog; the check waits, with 5000 as
        // its limit, until that dialog is showing.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertEquals("当前设备异常，请升级后重新使用！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.wr_notice_content)).getText().toString());
    }

    /** Waits for the start time and events, asks for the data, and reads the saved file's 12 leads. */
    private short[][] download(Runnable request, int samplesPerFrame) throws Exception {
        // Whole seconds, so the formatted start time compares equal; 30 minutes back puts the
        // pressed event at 30 × 60 = 1800 s into the recording, the single value expected in the
        // event list.
        LocalDateTime start = LocalDateTime.now().withNano(0).minusMinutes(30);
        device.recordHolterSince(start, "李四");
        device.pressEventButton();
        runUntil(() -> broadcast("com.symetia.holter.event") != null, 5000);
        assertEquals(start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                broadcast("com.symetia.start.collect.time").getStringExtra("ecg_holter_start_time"));
        assertArrayEquals(new int[]{1800}, broadcast("com.symetia.holter.event").getIntArrayExtra("ecg_holter_event_list"));

        // the tool asks for the recorded length next; a host asks for data after that
        long asking = System.currentTimeMillis() + 1000;
        // One second of wall time passes before the request, with 2000 as the limit.
        runUntil(() -> System.currentTimeMillis() >= asking, 2000);
        request.run();
        // The limit grows with playback length: 2 s gives 12000, and 66 s gives 76000.
        runUntil(() -> broadcast("com.symetia.holter.time.fixed.ecg") != null, 10000 + device.playbackSeconds * 1000L);
        short[][] leads = Recordings.leads(broadcast("com.symetia.holter.time.fixed.ecg").getStringExtra("ecg_local_holter_bin_path"));
        // Lower bound for a 2 s request: 16-sample frames give 2 × 500 = 1000 samples, and
        // 8-sample frames give 500. The check demands whole frames and allows up to three frames
        // short, e.g. 952 of 1000.
        int asked = 2 * 500 * samplesPerFrame / 16;
        assertTrue(leads[0].length + " of " + asked, leads[0].length % samplesPerFrame == 0 && leads[0].length >= asked - 3 * samplesPerFrame);
        return leads;
    }

    /** Leads I, II and V1..V6 of saved sample j against the device's ECG at 500 Hz sample n. */
    private void assertRecorded(short[][] leads, int j, int n) {
        short[] expected = {device.ecg(0, n), device.ecg(1, n), device.ecg(2, n), device.ecg(3, n),
                device.ecg(4, n), device.ecg(5, n), device.ecg(6, n), device.ecg(7, n)};
        // File rows 0, 1 and 6 to 11 hold the leads taken from the device's 8 channels; rows 2 to
        // 5 are left out of the comparison.
        short[] recorded = {leads[0][j], leads[1][j], leads[6][j], leads[7][j], leads[8][j], leads[9][j], leads[10][j], leads[11][j]};
        assertArrayEquals("at " + n, expected, recorded);
    }

    private Intent broadcast(String action) {
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(action)) {
                return intent;
            }
        }
        return null;
    }
}
