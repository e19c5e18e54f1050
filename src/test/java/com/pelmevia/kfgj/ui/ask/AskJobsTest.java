/*
 * Signs up a new patient and grants camera and storage permissions in advance, so no system dialog
 * opens. It then opens the main screen, switches to the ask tab, and waits until the web view
 * loads the consult page with the token and platform code. It drives the page's "android"
 * JavaScript interface to start an upload, picks a photo, and waits for the page to receive the
 * uploaded file's URL. Last, it follows a link inside the tab and checks that back goes through
 * the web history instead of closing the screen.
 */
package com.pelmevia.kfgj.ui.ask;

import static com.pelmevia.kfgj.JobRun.open;
import static com.pelmevia.kfgj.JobRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.pelmevia.kfgj.JobRun;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.manager.JSHandler;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AskJobsTest {

    @Test
    public void consultPageLoadsUploadsPicturesAndGoesBack() throws Exception {
        JobRun.signUpAndLogIn("13709090041", "韩雪", "110108197902190055");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = open(MainActivity.class, new Intent(app, MainActivity.class));
        main.get().findViewById(R.id.ll_main_ask).performClick();
        ShadowWebView web = shadowOf((WebView) main.get().findViewById(R.id.wb_ask_load));
        // The expected URL adds the stored token and platformCode=2 to the backend base URL taken
        // from the kfgj.baseurl property.
        String page = System.getProperty("kfgj.baseurl") + "patient/page1.html?token=" + WorkPreference.INSTANCE.getToken() + "&platformCode=2";
        // until polls the condition; the page load may take several looper turns.
        until("the consult page is loaded", () -> page.equals(web.getLastLoadedUrl()));

        // The page reaches the app through the object registered under the name "android".
        JSHandler js = (JSHandler) web.getJavascriptInterface("android");
        js.uploading();
        JobRun.pickPhoto(main.get());
        until("the picture is handed to the page", () -> web.getLastLoadedUrl().startsWith("javascript:imgList("));
        // Exactly one uploaded file URL on the loopback backend under /files/ is expected: the
        // character class excludes commas, so a second picture would fail the match.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().matches("javascript:imgList\\(\"http://127\\.0\\.0\\.1:\\d+/files/[^,]+\"\\)"));

        // a link of the page opens its next page in the tab, and back returns to the first
        String details = System.getProperty("kfgj.baseurl") + "patient/page1.html?issue=1";
        // Called directly, as the engine would call it for a link; the tab is expected to load the
        // URL itself, which the next line checks.
        web.getWebViewClient().shouldOverrideUrlLoading((WebView) main.get().findViewById(R.id.wb_ask_load), details);
        assertEquals(details, web.getLastLoadedUrl());
        // the engine's history of the two pages visited (Robolectric's web view keeps what it is told)
        web.pushEntryToHistory(page);
        // The shadow web view only has the history it is given, so both pages are pushed to make
        // going back possible.
        web.pushEntryToHistory(details);
        main.get().onBackPressed();
        // Back goes to the web view's previous page once, and the screen stays open.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(main.get().isFinishing());
    }
}
