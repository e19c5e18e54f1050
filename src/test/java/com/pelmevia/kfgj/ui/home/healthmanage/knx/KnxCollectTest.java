/*
 * Runs the ECG collection path the way the app reaches it, with EcgBluetooth's shadows installed
 * for the Bluetooth adapter and device. The test logs in, switches on an EcgDevice with a lead-off
 * flag and a power level, then builds the ECG list, its guide and the collection screen. Each
 * screen is built by Robolectric from the intent the previous screen started. It waits with
 * runUntil for a numeric heart rate, checks the status texts, and draws the trace to count lead
 * labels and trace segments. tearDown destroys the collection screen, switches the devices off and
 * clears the heart-rate setting, so no test inherits them.
 */
package com.pelmevia.kfgj.ui.home.healthmanage.knx;

import static com.symetia.ecg.axd.lib.DeviceTime.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.TestBackend;
import com.pelmevia.kfgj.preference.SettingPreference;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.ui.home.deviceManage.KnxGuideActivity;
import com.symetia.ecg.axd.lib.collect.userInterface.EcgCollectActivity;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

/** Collecting from the ECG device (stubs/device) the way the app reaches it: ECG list, "+ 诊断", the guide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi", shadows = {EcgBluetooth.Adapter.class, EcgBluetooth.Device.class})
public class KnxCollectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Kept in a field so tearDown can destroy the collection screen even when an assertion fails.
    private ActivityController<EcgCollectActivity> collect;

    @After
    public void tearDown() {
        // Null when the test fails before the collection screen is built.
        if (collect != null) {
            collect.destroy();
        }
        EcgDevice.switchAllOff();
        ECGGlobalSettings.setCalEcgHR(null);
    }

    @Test
    public void theDeviceIsFoundAndItsTwelveLeadsShownWithLeadsPowerAndHeartRate() throws Exception {
        // The preferences are initialized and the token is cleared before the backend replacement
        // and the log-in that sets a new token.
        WorkPreference.INSTANCE.initialize(app);
        SettingPreference.INSTANCE.initialize(app);
        WorkPreference.INSTANCE.setToken("");
        TestBackend.get();
        KnxJobsTest.logIn("13930100101", "赵敏", "11010819720411002X");
        // The adapter is enabled before the device is switched on, so the search from the screens
        // below can find it.
        BluetoothAdapter.getDefaultAdapter().enable();
        EcgDevice device = EcgDevice.switchOn("cc1612-0427", "00:1B:35:12:04:27");
        // With leadOff 0x04 and power 3, the asserts below expect 胸导V1导联脱落 and 高电量.
        device.leadOff = 0x04;
        device.power = 3;
        // tearDown sets this back to null.
        ECGGlobalSettings.setCalEcgHR("0");

        KnxListActivity list = Robolectric.buildActivity(KnxListActivity.class).setup().get();
        // Waits up to 5000 ms for the list screen to set the app id, then clears it, so the wait
        // below sees the guide set it again.
        runUntil(() -> ECGGlobalSettings.getAppId() != null, 5000);
        ECGGlobalSettings.setAppId(null);
        list.findViewById(R.id.ll_includetitlebar_righttext).performClick();
        // Takes the intent the click started and builds the guide screen from it.
        Intent toGuide = shadowOf(app).getNextStartedActivity();
        KnxGuideActivity guide = Robolectric.buildActivity(KnxGuideActivity.class, toGuide).setup().get();
        runUntil(() -> ECGGlobalSettings.getAppId() != null, 5000);
        guide.findViewById(R.id.iv_homefragment_emergencycall).performClick();
        collect = Robolectric.buildActivity(EcgCollectActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        EcgCollectActivity screen = collect.get();

        // Waits up to 10000 ms until the heart-rate text is all digits.
        runUntil(() -> text(screen, "heartRate").matches("\\d+"), 10000);
        assertEquals("已连接", text(screen, "bluetoothStatus"));
        assertEquals("导联异常", text(screen, "leadFallStatus"));
        assertEquals("胸导V1导联脱落", text(screen, "lead_fall_status"));
        assertEquals("高电量", text(screen, "powerStatus"));
        // The shown rate may differ from the device's bpm by at most 1.
        assertEquals(device.bpm, Integer.parseInt(text(screen, "heartRate")), 1);

        // The collection screen's ids are looked up by name with getIdentifier, as text() does.
        View trace = screen.findViewById(screen.getResources().getIdentifier("digestView", "id", screen.getPackageName()));
        Canvas canvas = new Canvas(Bitmap.createBitmap(trace.getWidth(), trace.getHeight(), Bitmap.Config.ARGB_8888));
        trace.draw(canvas);
        // ShadowLegacyCanvas records the texts and lines drawn on the canvas, so the trace can be
        // checked without pixels.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        // Requires the lead labels and the filter caption among the drawn texts; the failure
        // message lists every text drawn.
        assertTrue(texts.toString(), texts.containsAll(List.of("I", "II", "III", "aVR", "aVL", "aVF", "V1", "V6", "工频|50Hz,基线|0.5Hz|肌电|25Hz")));
        int traceLines = 0;
        for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
            // Counts the line segments drawn in the trace colour #76f112; more than 1200 means
            // over 100 per lead for twelve leads.
            traceLines += drawn.getDrawnLine(i).paint.getColor() == Color.parseColor("#76f112") ? 1 : 0;
        }
        assertTrue("trace segments: " + traceLines, traceLines > 12 * 100);
    }

    // Finds the view by name on the collection screen and returns its text.
    private static String text(EcgCollectActivity screen, String id) {
        return ((TextView) screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()))).getText().toString();
    }
}
