/*
 * Starts the collecting activity under Robolectric with the shadowed Bluetooth adapter and a
 * device switched on through EcgDevice, and checks whether it connects depending on the app
 * secret. setUp enables the adapter, sets observer mode and the app id, and switches one device
 * on. Each test sets the secret before open() builds the activity, because setup runs the screen's
 * start-up with whatever settings hold at that moment. tearDown destroys the controller that
 * open() stored and switches every device off.
 */
package com.symetia.ecg.axd.lib.collect.userInterface;

import static com.symetia.ecg.axd.lib.DeviceTime.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import com.pelmevia.kfgj.TestBackend;
import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.Recordings;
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

import java.util.ArrayList;

/**
 * The second collect screen, as a host app starts it: it asks the ECG service (sdk.collect) with the
 * host's app id and secret before it looks for the device (stubs/device).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi", shadows = {EcgBluetooth.Adapter.class, EcgBluetooth.Device.class})
public class EcgCollectingActivityTest {
    // Assigned only in open(); tearDown calls destroy on it, so a test that never calls open()
    // fails there with a NullPointerException.
    private ActivityController<EcgCollectingActivity> controller;
    private EcgDevice device;

    @Before
    public void setUp() {
        TestBackend.get();
        BluetoothAdapter.getDefaultAdapter().enable();
        ECGGlobalSettings.setObserverMode("0");
        ECGGlobalSettings.setAppId("kfgj-ecg");
        device = EcgDevice.switchOn("cc1612-0901", "00:1B:35:12:09:01");
    }

    @After
    public void tearDown() {
        controller.destroy();
        EcgDevice.switchAllOff();
    }

    @Test
    public void collectsFromTheDeviceOnceTheServiceAllowsIt() throws Exception {
        ECGGlobalSettings.setAppSecret("ecg-secret-2026");
        EcgCollectingActivity screen = open();
        // Polls through runUntil, with 8000 as its limit, until the digest picture control becomes
        // enabled, and only then reads the Bluetooth status text.
        runUntil(() -> screen.findViewById(R.id.wr_digestPicture).isEnabled(), 8000);
        assertEquals("已连接", ((TextView) screen.findViewById(R.id.bluetoothStatus)).getText().toString());
    }

    @Test
    public void anAccountTheServiceRefusesDoesNotLookForTheDevice() throws Exception {
        ECGGlobalSettings.setAppSecret("not-the-secret");
        open();
        // A refusal gives no event to wait for, so the test lets about 3 s of wall time pass
        // (limit 4000) before it checks that the device was never connected.
        long until = System.currentTimeMillis() + 3000;
        runUntil(() -> System.currentTimeMillis() >= until, 4000);
        assertFalse(device.connected());
    }

    private EcgCollectingActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcgCollectingActivity.class)
                .putExtra("ecg_user_info", Recordings.user("张三", "u1"))
                .putExtra("device_mac_list", new ArrayList<String>());
        controller = Robolectric.buildActivity(EcgCollectingActivity.class, intent).setup();
        return controller.get();
    }
}
