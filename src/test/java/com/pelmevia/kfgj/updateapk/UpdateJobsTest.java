/*
 * Starts the app through Jobs while TestBackend publishes a release newer than the app, and checks
 * the update screen that opens instead of the main one. The publish call returns an AutoCloseable,
 * and try-with-resources closes it at the end of each test. In the plain case the test reads the
 * version label and the notes, follows the download link, then declines and lands on MainActivity.
 * In the case published with 1 as its third argument, the low-version notice shows and declining
 * ends the process.
 */
package com.pelmevia.kfgj.updateapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelmevia.kfgj.Jobs;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.TestBackend;
import com.pelmevia.kfgj.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

/** The update check at start, against a server that holds a newer version than the app's 1.2.0. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    @Test
    public void aNewerVersionOpensTheUpdateScreenWithItsNotes() throws Exception {
        Jobs jobs = new Jobs();
        // Each line of the notes, split at the \r\n, must show on screen as its own text for the
        // two Jobs.shown checks below to pass.
        try (AutoCloseable release = TestBackend.get().publish("005", "1.3.0", 0, "新增复查提醒\r\n修复已知问题")) {
            Activity update = jobs.start();
            assertTrue(update.toString(), update instanceof UpdateApkActivity);
            assertEquals("V1.3.0", ((TextView) update.findViewById(R.id.tv_version)).getText().toString());
            assertNotNull(Jobs.shown(update, "新增复查提醒"));
            assertNotNull(Jobs.shown(update, "修复已知问题"));
            // The low-version notice stays hidden when the third publish argument is 0; the second
            // test publishes 1 and expects it visible.
            assertEquals(View.GONE, update.findViewById(R.id.tv_version_low).getVisibility());

            update.findViewById(R.id.tv_updateapk_yes).performClick();
            // peekNextStartedActivity reads the intent the yes button fired without taking it off
            // the queue.
            Intent download = shadowOf(update).peekNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertTrue(download.getDataString().endsWith("pages/download.html"));
            update.findViewById(R.id.tv_updateapk_no).performClick();
            // settle() has to end on MainActivity, so declining a non-forced update carries on
            // into the app.
            assertTrue(jobs.settle() instanceof MainActivity);
        }
    }

    @Test
    public void aForcedUpdateLeavesTheAppOnCancel() throws Exception {
        Jobs jobs = new Jobs();
        try (AutoCloseable release = TestBackend.get().publish("005", "2.0.0", 1, "安全更新")) {
            Activity update = jobs.start();
            assertTrue(update.toString(), update instanceof UpdateApkActivity);
            assertEquals(View.VISIBLE, update.findViewById(R.id.tv_version_low).getVisibility());

            // the process's exit is caught here rather than ending the test run
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            try {
                update.findViewById(R.id.tv_updateapk_no).performClick();
                fail("the app did not exit");
            } catch (SecurityException exit) {
                assertEquals("exit 0", exit.getMessage());
            } finally {
                // Removed in finally so that later tests in the same JVM can exit and set managers
                // as usual.
                System.setSecurityManager(null);
            }
            // The screen must also be finishing, not only the process asked to exit.
            assertTrue(update.isFinishing());
        }
    }
}
