/*
 * Draws GeneratePhotoPreView onto a bitmap-backed canvas and checks what it painted. The data is a
 * PrintBeanInfo header plus the 12 leads read back from a 15 s recording. A Canvas subclass
 * records every drawLines call instead of drawing it, which gives one point array per trace. The
 * test then checks each trace's vertical steps against the samples, where the traces sit relative
 * to one another, and, through ShadowCanvas, the header and lead texts.
 */
package com.symetia.ecg.axd.lib.Report.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;

import com.symetia.ecg.axd.lib.Recordings;
import com.symetia.ecg.axd.lib.Report.bean.PrintBeanInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The report image as a host app makes it: a header and the 12 leads of a saved recording handed to the view. */
@RunWith(RobolectricTestRunner.class)
public class GeneratePhotoPreViewTest {

    @Test
    public void drawsTheHeaderAndTheTwelveLeadsHandedToIt() throws Exception {
        // The recording is written through the collect screen's writer and read back as 12 int16
        // leads, so the view gets the same layout a host app would pass it.
        short[][] leads = Recordings.leads(Recordings.fifteenSeconds().getEcgDataFile());
        PrintBeanInfo info = new PrintBeanInfo();
        info.setName("王芳");
        info.setSex("2");
        info.setAge("41");
        info.setPrintTitle("常规心电图报告");
        info.setCheckTime("2026-03-01 10:00");
        info.setCheckResult("窦性心律");
        info.setStatusBeforeTest("无明显不适");
        info.setFilterData("0.5-35Hz");
        info.setVersionData("V1.4.7");
        info.setSignNamePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "unsigned.png").getPath());
        GeneratePhotoPreView view = new GeneratePhotoPreView(RuntimeEnvironment.getApplication());
        // The layout size matches the 1584 x 1500 bitmap below, so the view draws on the whole
        // canvas.
        view.setLayoutParams(new ViewGroup.LayoutParams(1584, 1500));
        view.setData(info, leads);

        List<float[]> traces = new ArrayList<>();
        // drawLines does not call super: every polyline is only copied, offset to offset+count, in
        // drawing order, while text calls still reach ShadowCanvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1584, 1500, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLines(float[] points, int offset, int count, Paint paint) {
                traces.add(Arrays.copyOfRange(points, offset, offset + count));
            }
        };
        view.draw(canvas);

        // 12 leads and the rhythm strip (lead II), each following its samples at 10 mm/mV: 32 units a mm of 11.81 px
        assertEquals(13, traces.size());
        for (int i = 0; i < 13; i++) {
            short[] lead = leads[i < 12 ? i : 1];
            float[] trace = traces.get(i);
            for (int j = 0; j < trace.length / 4; j += 37) {
                // Each segment is x1,y1,x2,y2, so y2-y1 is one sample step. Screen y grows
                // downward, which makes a falling sample a positive step. For example, samples 100
                // then 68 give 32 units, one mm, or 11.81 px. Checking every 37th step keeps the
                // loop short.
                assertEquals((lead[j] - lead[j + 1]) * 11.811024f / 32, trace[j * 4 + 3] - trace[j * 4 + 1], 1e-2);
            }
        }
        // I..aVF on the left, V1..V6 on the right, each column top to bottom, the rhythm strip below them
        assertTrue(traces.get(6)[0] > traces.get(0)[traces.get(0).length - 2]);
        // aVF (index 5) sits below I, and the rhythm strip (index 12) sits below both aVF and V6.
        assertTrue(traces.get(5)[1] > traces.get(0)[1] && traces.get(12)[1] > traces.get(5)[1] && traces.get(12)[1] > traces.get(11)[1]);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        // Sex "2" has to be printed as 女, so the view maps the code to a label rather than drawing
        // it raw.
        assertTrue(texts.containsAll(List.of("王芳", "女", "常规心电图报告", "V6", "aVR", "II")));
    }
}
