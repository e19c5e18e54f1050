/*
 * Opens playback with a saved recording and checks its header labels, then drives the settings
 * dialog, the three layouts and the enlarge action. Main looper tasks are run after each step
 * whose effect is posted, before its views are read. The enlarge click only records a started
 * intent, so the test builds EnlargeActivity from that intent and checks the enlarged strip's
 * width against the loader's lead II row.
 */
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
import com.symetia.ecg.axd.lib.Recordings;
import com.symetia.ecg.axd.lib.playback.others.PlaybackDataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A saved recording opened for playback, refiltered from its settings, switched between its layouts and one lead enlarged. */
@RunWith(RobolectricTestRunner.class)
public class EcgPlaybackActivityTest {

    @Test
    public void showsSavedRecordInEachLayout() throws Exception {
        ECGData data = Recordings.fifteenSeconds();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcgPlaybackActivity.class)
                .putExtra("ecg_source_obj", data);

        EcgPlaybackActivity activity = Robolectric.buildActivity(EcgPlaybackActivity.class, intent).setup().get();
        // Runs the tasks queued on the main looper, so work posted during setup has happened
        // before the title and labels are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(data.getName(), ((TextView) activity.findViewById(R.id.playbackTitle)).getText().toString());
        assertEquals("25mm/s", ((TextView) activity.findViewById(R.id.horizontalSpeedInfo)).getText().toString());
        assertEquals("10mm/mv", ((TextView) activity.findViewById(R.id.horizontalSensitivityInfo)).getText().toString());

        activity.findViewById(R.id.playbackSettings).performClick();
        // The latest dialog is the settings dialog that the click opened.
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.muscleFilter25).performClick();
        settings.findViewById(R.id.FreFilterContent).performClick();
        settings.findViewById(R.id.paperSpeed50).performClick();
        settings.findViewById(R.id.confirmDialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50mm/s", ((TextView) activity.findViewById(R.id.horizontalSpeedInfo)).getText().toString());
        assertEquals("工频|50Hz,基线|OFF,肌电|25Hz,带通|OFF",
                ((TextView) activity.findViewById(R.id.horizontalFilterInfo)).getText().toString());

        activity.findViewById(R.id.playbackLayout341).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout341).getVisibility());
        // Layouts are swapped by visibility: the 12-lead scroll view stays in place but becomes
        // invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.xScrollView12).getVisibility());

        activity.findViewById(R.id.playbackLayout26).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xScrollView261).getVisibility());

        activity.findViewById(R.id.playbackLayout12).performClick();
        // No looper idle comes before this check, so switching back to the 12-lead layout takes
        // effect within the click.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xScrollView12).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout341).getVisibility());

        // lead II enlarged: its whole record on a scrollable strip of 3 small grids a 0.04 s
        activity.findViewById(R.id.extraControlView2).performClick();
        Intent enlarge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Lead II is passed as index 1.
        assertEquals(1, enlarge.getIntExtra("signalInt", -1));
        EnlargeActivity enlarged = Robolectric.buildActivity(EnlargeActivity.class, enlarge).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The lead II row from the shared loader instance, the data the expected width is computed
        // from.
        short[] leadII = PlaybackDataLoader.getInstance().getSecondaryRow(1);
        float gridWidth = 3 * enlarge.getFloatExtra("smallGridWidth", 0);
        // At 500 Hz, (n − 1) × 25 / 500 counts the 0.04 s small grids between the first and last
        // sample, each 3 × smallGridWidth wide. For example, 7501 samples give 375 grids, and the
        // width is rounded up.
        assertEquals((int) Math.ceil((leadII.length - 1) * 25 / 500f * gridWidth),
                enlarged.findViewById(R.id.enLargeView).getLayoutParams().width);
    }
}
