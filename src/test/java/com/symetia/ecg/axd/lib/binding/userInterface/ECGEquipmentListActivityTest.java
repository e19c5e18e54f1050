/*
 * Walks a host app through binding an ECG device with the Bluetooth adapter and devices shadowed
 * by EcgBluetooth. The list screen starts the search screen, which must request its permissions,
 * find the switched-on device and, once confirmed, finish. The list screen is then restarted and
 * must show the device and return its address with result code 128. A fresh list screen then
 * unbinds the device and must hand back an empty list. Most view ids are looked up by name through
 * getIdentifier on the app's resources.
 */
package com.symetia.ecg.axd.lib.binding.userInterface;

import static com.symetia.ecg.axd.lib.DeviceTime.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.symetia.ecg.axd.lib.R;

import device.EcgBluetooth;
import device.EcgDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A host app binding the ECG device (stubs/device): the bound-device list, the search screen, the chosen device kept. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EcgBluetooth.Adapter.class, EcgBluetooth.Device.class})
public class ECGEquipmentListActivityTest {

    @After
    public void switchOff() {
        // Switched-on devices would otherwise carry over into the next test.
        EcgDevice.switchAllOff();
    }

    @Test
    public void theDeviceFoundAndChosenIsKeptAndHandedBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The adapter must be on before the screens start, or the search has nothing to scan.
        BluetoothAdapter.getDefaultAdapter().enable();
        // A second device, named HC-05, is also on; the first row of the search list must still be
        // the cc1612 one.
        EcgDevice.switchOn("HC-05", "00:1B:35:12:08:00");
        EcgDevice device = EcgDevice.switchOn("cc1612-0801", "00:1B:35:12:08:01");
        // setup() runs create, start and resume, so the bind button is live at once.
        ActivityController<ECGEquipmentListActivity> equipment = Robolectric.buildActivity(ECGEquipmentListActivity.class).setup();
        View bind = equipment.get().findViewById(app.getResources().getIdentifier("wr_ecg_binding", "id", app.getPackageName()));
        bind.performClick();

        // The search screen is built from the intent the list screen actually started, so the
        // extras it was given travel with it.
        ActivityController<BluetoothListActivity> search = Robolectric.buildActivity(BluetoothListActivity.class,
                shadowOf(equipment.get()).getNextStartedActivity()).setup();
        // The list screen is paused and stopped, as when another screen covers it, so that
        // restart().resume() later brings it back as a return from the search would.
        equipment.pause().stop();
        // location and storage are asked for in one request, not two that overlap
        List<String> asked = List.of(shadowOf(search.get()).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.toString(), asked.containsAll(List.of(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        ListView found = search.get().findViewById(app.getResources().getIdentifier("wr_searchList", "id", app.getPackageName()));
        // The search runs on the shadowed device's timing, so the main looper is advanced in real
        // time for up to 7 s until rows appear.
        runUntil(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() > 0, 7000);
        // A row item is the device name and address joined by a comma.
        assertEquals(List.of("cc1612-0801," + device.address), List.of(found.getAdapter().getItem(0)));
        shadowOf(found).performItemClick(0);
        // Tapping the row opens a confirm dialog; its commit button makes the choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.wr_btn_commit).performClick();
        // Finishing is the search screen's signal that the choice was made.
        runUntil(() -> search.get().isFinishing(), 1000);
        search.pause().stop().destroy();

        equipment.restart().resume();
        ListView bound = equipment.get().findViewById(app.getResources().getIdentifier("wr_lv_history", "id", app.getPackageName()));
        View row = bound.getAdapter().getView(0, null, bound);
        // The row label is the address with the 值： prefix shown in the expected string.
        assertEquals("MAC值：" + device.address, ((TextView) row.findViewById(app.getResources().getIdentifier("wr_search_info", "id", app.getPackageName()))).getText().toString());
        equipment.get().findViewById(app.getResources().getIdentifier("wr_activity_return", "id", app.getPackageName())).performClick();
        ShadowActivity result = shadowOf(equipment.get());
        // 128 is the result code the host reads, with the bound addresses under bind_mac_list.
        assertEquals(128, result.getResultCode());
        assertEquals(List.of(device.address), result.getResultIntent().getStringArrayListExtra("bind_mac_list"));

        // opened again and unbound, the device is no longer handed back
        ECGEquipmentListActivity again = Robolectric.buildActivity(ECGEquipmentListActivity.class).setup().get();
        ListView list = again.findViewById(app.getResources().getIdentifier("wr_lv_history", "id", app.getPackageName()));
        list.getAdapter().getView(0, null, list).findViewById(app.getResources().getIdentifier("wr_ecg_Unbound", "id", app.getPackageName())).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wr_btn_commit).performClick();
        again.findViewById(app.getResources().getIdentifier("wr_activity_return", "id", app.getPackageName())).performClick();
        // An empty list, not a missing extra, is returned once the only device is unbound.
        assertEquals(List.of(), shadowOf(again).getResultIntent().getStringArrayListExtra("bind_mac_list"));
    }
}
