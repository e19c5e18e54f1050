/*
 * Runs a firmware upgrade through BluetoothBinding against a device switched on through EcgDevice
 * with a lower minor version. It confirms the offered upgrade dialog and waits until the device
 * has taken a firmware image and dropped its link. It then checks the image against the downloaded
 * file, the install dialog's progress, and that the reconnect dialog has closed. shown() finds
 * dialogs by text, so every step depends on those exact strings.
 */
package com.symetia.ecg.axd.lib.upgrade.tools;

import static com.symetia.ecg.axd.lib.DeviceTime.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmevia.kfgj.TestBackend;
import com.symetia.ecg.axd.lib.R;

import device.EcgBluetooth;
import device.EcgDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * A host app upgrading the ECG device's firmware (stubs/device) with the version list and file of
 * the ECG service replacement: BluetoothBinding.upgradeDeviceVersion, as a caller starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EcgBluetooth.Adapter.class, EcgBluetooth.Device.class})
public class BluetoothUpgraderTest {

    @After
    public void switchOff() {
        // Runs after the test so that no device stays switched on for later tests.
        EcgDevice.switchAllOff();
    }

    @Test
    public void anOlderDeviceTakesTheListedFirmwareWithProgressShown() throws Exception {
        TestBackend.get();
        BluetoothAdapter.getDefaultAdapter().enable();
        EcgDevice device = EcgDevice.switchOn("cc1612-0701", "00:1B:35:12:07:01");
        device.versionMinor = 0;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only discoverFinished is overridden, and it does nothing; the host activity is passed as
        // both of the first two arguments.
        BluetoothBinding binding = new BluetoothBinding(host, host, new Handler(Looper.getMainLooper())) {
            @Override
            public void discoverFinished() {
            }
        };

        binding.upgradeDeviceVersion(host, device.address);
        runUntil(() -> shown("立即升级") != null, 10000);
        shown("立即升级").findViewById(R.id.wr_btn_commit).performClick();
        // The wait ends when a firmware image exists on the device and the link has dropped, with
        // 30000 as the limit.
        runUntil(() -> device.firmware() != null && !device.connected(), 30000);

        File[] downloaded = new File(host.getFilesDir(), "doctor").listFiles((dir, name) -> name.endsWith("_launch.bin"));
        // The last file listed is compared byte for byte with what the device received.
        assertArrayEquals(Files.readAllBytes(downloaded[downloaded.length - 1].toPath()), device.firmware());
        Dialog install = shown("升级文件准备完毕，升级中，请勿关闭心电记录仪电源！请勿执行其他操作！");
        ProgressBar progress = install.findViewById(R.id.wr_download_processBar);
        // Progress must reach 99% of its max; the message shows both values on failure.
        assertTrue(progress.getProgress() + " of " + progress.getMax(), progress.getProgress() >= progress.getMax() * 0.99);
        Dialog reconnect = shown("升级完毕，需要重新连接设备，正在断开!");
        assertFalse("closed when the device dropped the link", reconnect.isShowing());
    }

    /** The dialog shown so far with a text view reading this text. */
    private static Dialog shown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The text can sit on the commit button or on the title, so both views are tried; the
            // first matching dialog in shown order wins.
            for (int id : new int[]{R.id.wr_btn_commit, R.id.wr_titleMessage}) {
                TextView view = dialog.findViewById(id);
                if (view != null && text.equals(view.getText().toString())) {
                    return dialog;
                }
            }
        }
        return null;
    }
}
