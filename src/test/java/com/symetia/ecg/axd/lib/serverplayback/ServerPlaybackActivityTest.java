package com.symetia.ecg.axd.lib.serverplayback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pelmevia.kfgj.TestBackend;
import com.symetia.ecg.axd.lib.Recordings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Live server playback as a host app starts it: the monitored record streams over the socket onto the 12-lead trace. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class ServerPlaybackActivityTest {

    @Test
    public void monitoredRecordStreamsOntoTheTrace() throws Exception {
        if (TestBackend.get().ecg.file("1") == null) {
            // the monitor URL watches record 1 of the ECG service: a host app uploads it first
            Recordings.hostAccount();
            Recordings.upload(Recordings.fifteenSeconds(), Recordings.user("钱明", "host9"), (ok, body, response) -> { });
        }
        ActivityController<ServerPlaybackActivity> screen = Robolectric.buildActivity(ServerPlaybackActivity.class).setup();
        ServerPlaybackActivity activity = screen.get();
        View trace = activity.findViewById(activity.getResources().getIdentifier("digestView", "id", activity.getPackageName()));
        int gridOnly = lines(trace);
        long deadline = System.currentTimeMillis() + 8000;
        while (lines(trace) < gridOnly + 1000 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // past the trace's start-up (850 samples, 1.7 s of the stream) it draws the 12 leads, derived from the 8 sent
        assertTrue(lines(trace) >= gridOnly + 1000);

        // leaving the screen closes the socket while the record still streams: the client's thread ends
        screen.pause().stop().destroy();
        deadline = System.currentTimeMillis() + 3000;
        while (clientThreadRuns() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertFalse(clientThreadRuns());
    }

    private static boolean clientThreadRuns() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("socketClientThread") && t.isAlive());
    }

    /** The lines the view draws. */
    private static int lines(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getLinePaintHistoryCount();
    }
}
