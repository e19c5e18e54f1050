/*
 * Signs up and logs in through JobRun, then opens three screens with JobRun.open and checks what
 * each loads. These are the Flutter screen's initial route and the values it sends on the "kfgj"
 * channel, the knowledge web page carrying the token, and a common web view with a given address
 * and title. served fetches each loaded address directly to confirm that the backend replacement
 * serves the expected content there.
 */
package com.pelmevia.kfgj.ui.home.knowledge;

import static com.pelmevia.kfgj.JobRun.open;
import static com.pelmevia.kfgj.JobRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.pelmevia.kfgj.JobRun;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.ui.FlutterActivity1;
import com.pelmevia.kfgj.ui.common.CommonWebView;
import com.pelmevia.kfgj.utils.Encrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.view.FlutterView;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void knowledgePagesGetTheTokenAndLoad() throws Exception {
        JobRun.signUpAndLogIn("13709090031", "冯涛", "11010819850707004X");
        // The token from the login must appear in the Flutter route and in the knowledge page's
        // address.
        String token = WorkPreference.INSTANCE.getToken();

        ActivityController<FlutterActivity1> flutter = open(FlutterActivity1.class, new Intent(app, FlutterActivity1.class));
        FlutterView view = JobRun.find(flutter.get().getWindow().getDecorView(), FlutterView.class);
        assertEquals("route2?" + token, view.getInitialRoute());
        Map<String, Object> sent = new LinkedHashMap<>();
        // The handler keeps each method name with its arguments, so a repeated name keeps only its
        // last arguments.
        view.setDartHandler("kfgj", (call, result) -> sent.put(call.method, call.arguments));
        assertEquals(token, sent.get("token"));
        String time = (String) sent.get("time");
        // The time must have the form yyyy-MM-dd HH:mm:ss.
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // authenticationStr is the SHA-256 that Encrypt computes over a fixed prefix plus the time
        // sent, so the two values must come from the same call.
        assertEquals(new Encrypt().SHA256("005" + time), sent.get("authenticationStr"));

        // the knowledge page, as a reminder of type 2 opens it
        ActivityController<KnowledgeActivity> knowledge = open(KnowledgeActivity.class, new Intent(app, KnowledgeActivity.class));
        assertTrue(texts(knowledge.get().findViewById(R.id.include_commonwebview)).contains("康复知识"));
        String page = shadowOf((WebView) knowledge.get().findViewById(R.id.wb_commonwebview_load)).getLastLoadedUrl();
        // The address is the kfgj.baseurl system property plus the page path, the token and
        // platformCode=2.
        assertEquals(System.getProperty("kfgj.baseurl") + "patient/page2.html?token=" + token + "&platformCode=2", page);
        assertTrue(served(page).contains("康复知识：规律作息"));

        // a page the home banner opens
        String video = System.getProperty("kfgj.baseurl") + "pages/video.html";
        ActivityController<CommonWebView> common = open(CommonWebView.class, new Intent(app, CommonWebView.class)
                .putExtra(CommonWebView.INTENT_URL, video).putExtra(CommonWebView.INTENT_TITLE, "康复新闻"));
        assertTrue(texts(common.get().findViewById(R.id.include_commonwebview)).contains("康复新闻"));
        assertEquals(video, shadowOf((WebView) common.get().findViewById(R.id.wb_commonwebview_load)).getLastLoadedUrl());
        assertTrue(served(video).contains("居家康复操"));
    }

    /** The page the backend serves at this address, as the web view fetches it. */
    private static String served(String url) throws IOException {
        // The stream is closed by try-with-resources, and the whole body is decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
