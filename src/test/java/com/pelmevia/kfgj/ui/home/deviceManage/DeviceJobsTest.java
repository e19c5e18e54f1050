/*
 * Drives the blood-pressure device screens through StartRun against the backend replacement, with
 * each test starting from a patient that Patients registers and signs in. The first test reaches
 * the bind screen through 康复管理's first dashboard entry and the add-record screen. It fakes each QR
 * scan by finishing the scanner with a zxing result intent, then checks the bind screen's rows and
 * the add screen's label after every bind or unbind. The second test walks the device hub to the
 * ECG list and to the monitor guide. Each tap or finish is followed by run.settle(), so that
 * run.top() reads the screen it led to.
 */
package com.pelmevia.kfgj.ui.home.deviceManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.StartRun;
import com.pelmevia.kfgj.ui.home.Patients;
import com.pelmevia.kfgj.ui.home.healthmanage.AddHealthActivity;
import com.pelmevia.kfgj.ui.home.healthmanage.BloodPressureActivity;
import com.pelmevia.kfgj.ui.home.healthmanage.HealthManageActivity;
import com.pelmevia.kfgj.ui.home.healthmanage.knx.KnxListActivity;
import com.pelmevia.kfgj.ui.home.healthmanage.weight.WeightActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The blood-pressure device bound by its QR code and unbound, and the device hub, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    @Test
    public void aMonitorIsBoundByItsQrCodeAndUnboundFromTheRecordScreenAndBoundFromTheGuide() throws Exception {
        // The phone and serial are unique to this test, so it registers its own patient, named
        // 患者1001, whose ID number comes from Patients.idNo(1001).
        StartRun run = Patients.signedIn("13938081001", 1001);
        run.top().findViewById(R.id.rel_kfgl).performClick();
        run.settle();
        ((RecyclerView) run.top().findViewById(R.id.rv)).findViewHolderForAdapterPosition(0).itemView.performClick();
        run.settle();
        assertTrue(run.top() instanceof HealthManageActivity);
        run.top().findViewById(R.id.ll_includetitlebar_righttext).performClick();
        run.settle();
        Activity add = run.top();
        assertTrue(add instanceof AddHealthActivity);
        // With no monitor bound, the add screen's tv_isbd shows the binding prompt; the checks
        // below track how it changes.
        assertEquals("绑定血压计,数据自动采集", text(add, R.id.tv_isbd));

        add.findViewById(R.id.ll_bd).performClick();
        run.settle();
        Activity bind = run.top();
        assertTrue(bind instanceof BloodPressureActivity);
        // rows() leaves out the bind screen's first two shown texts, so only the single device row
        // is compared: its name and its state.
        assertEquals(List.of("血压计", "未绑定"), rows(bind));
        row(bind).performClick();
        run.settle();
        // The scanned text is "BQ BQ20268001"; afterwards the row shows the brand name, the part
        // after the space and the unbind action.
        scan(run, "BQ BQ20268001");
        assertEquals(List.of("柏群血压计", "BQ20268001", "取消绑定"), rows(bind));
        // Finishing the bind screen returns to the add screen, whose label must now report a bound
        // monitor.
        bind.finish();
        run.settle();
        assertEquals("已绑定血压计", text(add, R.id.tv_isbd));

        add.findViewById(R.id.ll_bd).performClick();
        run.settle();
        bind = run.top();
        // Unbinding is done from the row's own tv_booldadapter_unbind view, not from the row
        // itself, and it puts the row back to 未绑定.
        row(bind).findViewById(R.id.tv_booldadapter_unbind).performClick();
        run.settle();
        assertEquals(List.of("血压计", "未绑定"), rows(bind));
        bind.finish();
        run.settle();
        assertEquals("绑定血压计,数据自动采集", text(add, R.id.tv_isbd));

        // the hub's guide: scan, then its next screen leads to the blood-pressure records
        run.from(new android.content.Intent(add, DeviceListActivty.class)).findViewById(R.id.boqun).performClick();
        run.settle();
        Activity guide = run.top();
        assertTrue(guide instanceof DeviceGuideActivity);
        // The guide's button opens the scanner; scan() asserts that QRActivity is on top.
        guide.findViewById(R.id.iv_homefragment_emergencycall).performClick();
        run.settle();
        scan(run, "BQ BQ20268002");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // A successful bind from the guide moves on to PoqunGuideActivity, whose button opens the
        // blood-pressure records, WeightActivity with healthType "xueya".
        assertTrue(run.top() instanceof PoqunGuideActivity);
        run.top().findViewById(R.id.iv_homefragment_emergencycall).performClick();
        run.settle();
        assertTrue(run.top() instanceof WeightActivity);
        assertEquals("xueya", run.top().getIntent().getStringExtra("healthType"));
        // Finishes screens until the add screen is on top again, so ll_bd can be tapped; this only
        // ends because the add screen is still on the stack.
        while (run.top() != add) {
            run.top().finish();
            run.settle();
        }
        add.findViewById(R.id.ll_bd).performClick();
        run.settle();
        // The serial bound through the guide is the one the bind screen now lists.
        assertEquals(List.of("柏群血压计", "BQ20268002", "取消绑定"), rows(run.top()));
    }

    @Test
    public void theDeviceHubOpensTheEcgListAndTheMonitorsGuide() throws Exception {
        // signedIn leaves the main screen on top, so its ll_homenew_device entry can be tapped
        // directly.
        StartRun run = Patients.signedIn("13938081101", 1101);
        Activity main = run.top();
        main.findViewById(R.id.ll_homenew_device).performClick();
        run.settle();
        Activity hub = run.top();
        assertTrue(hub instanceof DeviceListActivty);
        hub.findViewById(R.id.knx).performClick();
        run.settle();
        assertTrue(run.top() instanceof KnxListActivity);
        // Closing the ECG list brings the hub back on top before boqun is tapped.
        run.top().finish();
        run.settle();
        hub.findViewById(R.id.boqun).performClick();
        run.settle();
        assertTrue(run.top() instanceof DeviceGuideActivity);
    }

    /** The scanner on screen returns the code, as zxing's capture activity returns a scan. */
    private static void scan(StartRun run, String code) throws Exception {
        Activity scanner = run.top();
        assertTrue(scanner instanceof QRActivity);
        // CaptureManager.resultIntent builds the result intent of zxing's capture screen from a
        // QR_CODE Result that carries only the text: no raw bytes, no result points, no source
        // data and no image path.
        scanner.setResult(Activity.RESULT_OK, CaptureManager.resultIntent(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null), null));
        // After settle, finishing delivers the RESULT_OK intent to the screen that started the
        // scanner.
        scanner.finish();
        run.settle();
    }

    /**
     * The bind screen's list shows one device row at position 0 in these tests.
     */
    private static View row(Activity bind) {
        return ((RecyclerView) bind.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0).itemView;
    }

    private static List<String> rows(Activity bind) {
        // shownTexts lists the screen's visible texts in order; the sublist keeps everything from
        // index 2 onward.
        List<String> shown = StartRun.shownTexts(bind);
        return shown.subList(2, shown.size());
    }

    /**
     * Reads a TextView's current text as a String, for the label comparisons above.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
