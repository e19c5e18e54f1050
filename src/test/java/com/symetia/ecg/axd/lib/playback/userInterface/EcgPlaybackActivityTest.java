package com.symetia.ecg.axd.lib.playback.userInterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.playback.bean.EffectivePackageData;
import com.symetia.ecg.axd.lib.collect.btTools.BtTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** A saved recording opened for playback, refiltered from its settings and switched between its layouts. */
@RunWith(RobolectricTestRunner.class)
public class EcgPlaybackActivityTest {

    @Test
    public void showsSavedRecordInEachLayout() throws Exception {
        List<EffectivePackageData> blocks = new ArrayList<>();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("heartSimulation.bin")) {
            byte[] block = new byte[128];
            while (in.read(block) == 128) {
                blocks.add(new EffectivePackageData(block.clone()));
            }
        }
        String path = BtTools.writeEffectivePackages(blocks, "playback_activity");
        ECGData data = new ECGData("1700000000000.bin", path, 0, "", "", "", "", "1.4.7", "", "", "", "", "", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcgPlaybackActivity.class)
                .putExtra("ecg_source_obj", data);

        EcgPlaybackActivity activity = Robolectric.buildActivity(EcgPlaybackActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1700000000000.bin", ((TextView) activity.findViewById(R.id.playbackTitle)).getText().toString());
        assertEquals("25mm/s", ((TextView) activity.findViewById(R.id.horizontalSpeedInfo)).getText().toString());
        assertEquals("10mm/mv", ((TextView) activity.findViewById(R.id.horizontalSensitivityInfo)).getText().toString());

        activity.findViewById(R.id.playbackSettings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.muscleFilter25).performClick();
        settings.findViewById(R.id.FreFilterContent).performClick();
        settings.findViewById(R.id.confirmDialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("工频|50Hz,基线|OFF,肌电|25Hz,带通|OFF",
                ((TextView) activity.findViewById(R.id.horizontalFilterInfo)).getText().toString());

        activity.findViewById(R.id.playbackLayout341).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout341).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.xScrollView12).getVisibility());

        activity.findViewById(R.id.playbackLayout26).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xScrollView261).getVisibility());

        activity.findViewById(R.id.playbackLayout12).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xScrollView12).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout341).getVisibility());
    }
}
