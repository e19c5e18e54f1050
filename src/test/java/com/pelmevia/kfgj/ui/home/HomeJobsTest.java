/*
 * Tests the home tab's jobs through StartRun, starting from main screens that the Patients helpers
 * set up for a guest or for a signed-in patient. Each step clicks a view, lets run.settle() follow
 * any screens that open, checks run.top(), then finishes that screen and settles again to return
 * to the main screen. The first test checks the server's banners and which tiles a guest or a
 * patient may open. The second checks the emergency call through the permission dialog. The third
 * feeds step-detector events and follows the counted steps and readings into the summary, the
 * steps chart, the target keypad and the assessment.
 */
package com.pelmevia.kfgj.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.StartRun;
import com.pelmevia.kfgj.bs.LongRunningService;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.ui.FlutterActivity1;
import com.pelmevia.kfgj.ui.common.CommonWebView;
import com.pelmevia.kfgj.ui.home.healthmanage.theycount.TheyCountActivity;
import com.pelmevia.kfgj.ui.home.knowledge.KnowledgeActivity;
import com.pelmevia.kfgj.ui.home.onlinereview.history.ReviewRecordActivity;
import com.pelmevia.kfgj.ui.home.question.HealthAssessActivity;
import com.pelmevia.kfgj.ui.login.LoginActivity1;
import com.pelmevia.kfgj.ui.main.MainActivity;
import com.pelmevia.kfgj.utils.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The home tab's jobs, from the launcher, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Test
    public void bannersFromTheServerTilesGatedForAGuestAndTheReviewTileByHospitalRecord() throws Exception {
        StartRun run = Patients.guest();
        Activity main = run.top();
        // The banner's first child is its ViewPager; each page is an ImageView built from a server
        // banner.
        ViewPager pages = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_homefragment)).getChildAt(0);
        // The backend serves two banners, and both must have their images loaded.
        assertEquals(2, pages.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) pages.getChildAt(i)).getDrawable());
        }
        assertEquals(View.GONE, main.findViewById(R.id.iv_homefragment_loading).getVisibility());

        // an article banner opens the knowledge page at its id, a video banner the web view at its page
        pages.getChildAt(0).performClick();
        // The knowledge page is expected to receive the banner's id "B1" in its intent.
        run.settle();
        assertTrue(run.top() instanceof KnowledgeActivity);
        assertEquals("B1", run.top().getIntent().getStringExtra("intentbannerimgid"));
        // Finishing the top screen lets settle() close it and resume the main screen before the
        // next click.
        run.top().finish();
        run.settle();
        pages.getChildAt(1).performClick();
        run.settle();
        assertTrue(run.top() instanceof CommonWebView);
        assertEquals("康复新闻", run.top().getIntent().getStringExtra("intent_title"));
        WebView web = run.top().findViewById(R.id.wb_commonwebview_load);
        // The video banner's page is served by the backend, on the port taken from
        // test.backend.port.
        assertEquals("http://127.0.0.1:" + Integer.getInteger("test.backend.port") + "/pages/video.html", shadowOf(web).getLastLoadedUrl());
        run.top().finish();
        run.settle();

        // For a guest, the first two tiles lead to login, while the review-record and Flutter
        // screens open directly.
        int[] tiles = {R.id.rel_yygl, R.id.rel_kfgl, R.id.rel_zxfc, R.id.rel_kfzs};
        Class<?>[] opened = {LoginActivity1.class, LoginActivity1.class, ReviewRecordActivity.class, FlutterActivity1.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            run.settle();
            assertEquals(opened[i], run.top().getClass());
            run.top().finish();
            run.settle();
        }

        // 在线复查 shows for a patient whose hospital record the registration linked, not for others
        assertEquals(View.VISIBLE, Patients.signedIn("13938080101", "赵志强", "330108197504180813").top().findViewById(R.id.rel_zxfc).getVisibility());
        // A patient registered without a linked hospital record gets an invisible tile, which
        // still keeps its place in the layout.
        assertEquals(View.INVISIBLE, Patients.signedIn("13938080102", 102).top().findViewById(R.id.rel_zxfc).getVisibility());
    }

    @Test
    public void emergencyCallTellsTheServerThenDials120OnceCallPhoneIsGranted() throws Exception {
        StartRun run = Patients.signedIn("13938080201", 201);
        Activity main = run.top();
        main.findViewById(R.id.iv_homefragment_emergencycall).performClick();
        run.settle();
        // The toast is checked before any dialing, so the server call comes first.
        assertEquals("呼叫成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request intent names no component, so StartRun records it as outside and
        // does not follow it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", run.lastOutside.getAction());

        // the user grants it in the system's dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The dialog's answer is handed to the main screen as the system would return it, with the
        // permission already granted.
        shadowOf(main).receiveResult(run.lastOutside, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CALL_PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        run.settle();
        // Once permission is granted, the call intent also has no component, so it becomes the
        // latest outside intent.
        assertEquals(Intent.ACTION_CALL, run.lastOutside.getAction());
        assertEquals("tel:120", run.lastOutside.getDataString());
    }

    @Test
    public void todaysSummaryOpensTheAssessmentAndCountedStepsAreUploadedShownAndCharted() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        // The detector is added before the start, so the app finds it when it registers for step
        // events.
        shadowOf(sensors).addSensor(detector);
        StartRun run = Patients.signedIn("13938080301", 301);
        // the splash screen started the step service
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The step service is the first service started.
        assertEquals(LongRunningService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built and given
        // its start command here.
        Robolectric.buildService(LongRunningService.class, service).create().startCommand(0, 1);

        // a reading of today, then back on the home tab from the dashboard
        assertEquals("00000", ((Map<?, ?>) HomeApi.getInstance().addXy("", DataUtils.getDate(), "85", "150").blockingFirst()).get("code"));
        // A reading of 150/85 for today; the summary later reports one abnormal indicator from it.
        Activity main = run.top();
        main.findViewById(R.id.rel_kfgl).performClick();
        run.settle();
        run.top().finish();
        run.settle();
        // Each event stands for one detected step, so three events give the step count of 3
        // checked below.
        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[]{1f}).build());
        }
        run.settle();
        assertEquals("有1项指标异常", text(main, R.id.tv_homenew_health));
        assertEquals("3", text(main, R.id.tv_homenew_steps));
        // leaving the tab uploads the steps
        main.findViewById(R.id.ll_main_mine).performClick();
        run.settle();
        main.findViewById(R.id.ll_main_home).performClick();
        run.settle();

        // By now the step count has been uploaded by the tab switch above.
        main.findViewById(R.id.ll_homenew_steps).performClick();
        run.settle();
        Activity steps = run.top();
        assertTrue(steps instanceof TheyCountActivity);
        assertEquals("3", text(steps, R.id.tv_bs));
        assertEquals("6000", text(steps, R.id.tv_mb));
        BarChart chart = steps.findViewById(R.id.chart1);
        // The chart holds seven days; index 6 is today with 3 steps, and index 5, the day before,
        // has none.
        assertEquals(7, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(3f, chart.getData().getDataSetByIndex(0).getEntryForIndex(6).getY(), 0f);
        assertEquals(0f, chart.getData().getDataSetByIndex(0).getEntryForIndex(5).getY(), 0f);

        // the daily target set on the keypad
        steps.findViewById(R.id.ll_includetitlebar_righttext).performClick();
        run.settle();
        // The target keypad is the dialog fragment tagged "DF"; keys 8, 0, 0, 0 enter 8000.
        View keypad = ((DialogFragment) ((FragmentActivity) steps).getSupportFragmentManager().findFragmentByTag("DF")).getView();
        for (int key : new int[]{R.id.bt_8, R.id.bt_0, R.id.bt_0, R.id.bt_0}) {
            keypad.findViewById(key).performClick();
        }
        keypad.findViewById(R.id.rl_ok).performClick();
        run.settle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("8000", text(steps, R.id.tv_mb));
        // The new target must also be stored on the server, not only shown.
        assertEquals(8000, ((Number) HomeApi.getInstance().getTargetNumber().blockingFirst().model).intValue());
        // a fast heart rate of today, past the gauge's last band
        HomeApi.getInstance().addXl("", DataUtils.getDate(), "130").blockingFirst();
        steps.finish();
        run.settle();

        // the assessment holds the server's day: the reading and the uploaded steps
        main.findViewById(R.id.ll_homenew_health).performClick();
        // The assessment reads the server's data for today: the two readings added above and the
        // uploaded steps.
        run.settle();
        Activity assess = run.top();
        assertTrue(assess instanceof HealthAssessActivity);
        assertEquals("80", text(assess, R.id.tv_heath_num));
        assertEquals("130", text(assess, R.id.tv_xinlv));
        // A heart rate of 130 is expected to show the gauge image xinlv8.
        assertEquals(R.mipmap.xinlv8, shadowOf(((ImageView) assess.findViewById(R.id.iv_xinlv)).getDrawable()).getCreatedFromResId());
        assertEquals("150", text(assess, R.id.tv_gy));
        assertEquals("85", text(assess, R.id.tv_dy));
        assertEquals("3", text(assess, R.id.tv_bs));
        assertEquals("您的BMI为“20.8”", text(assess, R.id.tv_bmi));
    }

    /**
     * Reads a TextView's current text by id; it fails if the view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
