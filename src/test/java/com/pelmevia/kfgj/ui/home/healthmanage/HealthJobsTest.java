/*
 * Exercises 康复管理 for a signed-in patient. Readings are posted straight to the backend replacement
 * through HomeApi and RemindApi. The tests then check the dashboard (HealthManageNewActivity),
 * each kind's chart (HealthManageActivity) and the record screen (AddHealthActivity). Dates come
 * from day(n), counted back from one TODAY, and the static helpers open, close, tap and save
 * screens, settling StartRun after each so that run.top() is current. openDashboard needs the main
 * screen on top, and openChart needs the dashboard. The last test calls
 * HealthManagePresenter.setState on its own, with no screen.
 */
package com.pelmevia.kfgj.ui.home.healthmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.haibin.calendarview.Calendar;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.StartRun;
import com.pelmevia.kfgj.bean.HealthManageMapBean;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.api.RemindApi;
import com.pelmevia.kfgj.ui.home.Patients;
import com.pelmevia.kfgj.ui.home.healthmanage.knx.KnxListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/** 康复管理: the dashboard, the charts of each kind and recording a value, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HealthJobsTest {

    /**
     * Evaluated once when the class loads, so day(), the month's first day and every comparison
     * share one reference date.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void dashboardJudgesTheReadingsAndOpensEachChartOrTheEcgList() throws Exception {
        StartRun run = Patients.signedIn("13938080401", 401);
        // Today's readings: blood pressure with 85 and 150, and heart rate 72. The dashboard must
        // judge the pressure high and the heart rate normal.
        ok(HomeApi.getInstance().addXy("", day(0), "85", "150"));
        ok(HomeApi.getInstance().addXl("", day(0), "72"));
        Activity dashboard = openDashboard(run);
        // Texts 2 to 13 are six name/verdict pairs in list order; 血糖 and 血脂 have no readings,
        // while 步数 and 心电图 read 不统计.
        assertEquals(List.of("血压", " 高压↑", "心率", "心率正常", "血糖", "暂无数据分析", "血脂", "暂无数据分析", "步数", "不统计", "心电图", "不统计"),
                StartRun.shownTexts(dashboard).subList(2, 14));

        String[] kinds = {"血压", "心率", "血糖", "血脂", "步数"};
        int[] sections = {R.id.ll_xy, R.id.ll_xl, R.id.ll_xt, R.id.ll_xz, R.id.ll_bs};
        // Runs one step past the kinds: positions 0 to 4 open HealthManageActivity and position 5
        // opens the ECG list. For example, i = 1 must open type 心率 with only ll_xl shown and the
        // other four sections hidden.
        for (int i = 0; i <= kinds.length; i++) {
            item(dashboard, i).performClick();
            run.settle();
            Activity opened = run.top();
            if (i == kinds.length) {
                assertTrue(opened instanceof KnxListActivity);
            } else {
                assertTrue(opened instanceof HealthManageActivity);
                assertEquals(kinds[i], opened.getIntent().getStringExtra("type"));
                for (int section : sections) {
                    assertEquals(section == sections[i], opened.findViewById(section).isShown());
                }
            }
            // Closing each opened screen puts the dashboard back on top for the next item's click.
            opened.finish();
            run.settle();
        }
    }

    @Test
    public void chartsOfEachKindByWeekMonthAndYearWithTheTappedPointsStateAgainstItsLimits() throws Exception {
        StartRun run = Patients.signedIn("13938080501", 501);
        // Pressure readings 200, 20 and 2 days ago give the year, month and week views 3, 2 and 1
        // points.
        ok(HomeApi.getInstance().addXy("", day(200), "85", "130"));
        ok(HomeApi.getInstance().addXy("", day(20), "80", "120"));
        ok(HomeApi.getInstance().addXy("", day(2), "95", "150"));
        ok(HomeApi.getInstance().addXl("", day(1), "55"));
        ok(HomeApi.getInstance().addXt("", day(3), "5.2", "9.4"));
        ok(HomeApi.getInstance().addXz("", day(4), "4.2", "2.1", "0.9", "3.1"));
        ok(RemindApi.getInstance().addBs(day(0), "4321"));
        Activity dashboard = openDashboard(run);

        Activity bp = openChart(run, dashboard, 0);
        LineChart bpChart = bp.findViewById(R.id.line_healthmanage_blood);
        int[] counts = {1, 2, 3};
        int[] ranges = {R.id.tv_healthmanage_week, R.id.tv_healthmanage_month, R.id.tv_healthmanage_year};
        // Steps from year down to week, so the week view with its single day(2) point is left
        // showing for the tap below.
        for (int i = 2; i >= 0; i--) {
            bp.findViewById(ranges[i]).performClick();
            run.settle();
            // The blood-pressure chart has two data sets, one line for each of the two values, and
            // both must have the same point count.
            assertEquals(counts[i], bpChart.getData().getDataSetByIndex(0).getEntryCount());
            assertEquals(counts[i], bpChart.getData().getDataSetByIndex(1).getEntryCount());
        }
        tap(bpChart);
        // substring(5) drops the four-digit year and its dash from the ISO date, leaving the month
        // and day the screen shows; 150 and 95 must both be judged 较高.
        assertEquals(List.of(day(2).substring(5), "150", "较高", "95", "较高"),
                texts(bp, R.id.tv_xueya_time, R.id.tv_healthmanage_bloodclose, R.id.tv_healthmanage_bloodclosestate,
                        R.id.tv_healthmanage_bloodopen, R.id.tv_healthmanage_bloodopenstate));
        close(run, bp);

        Activity hr = openChart(run, dashboard, 1);
        tap(hr.findViewById(R.id.line_healthmanage_heart));
        // Heart rate 55 is the only point on the chart and must be judged 较低.
        assertEquals(List.of(day(1).substring(5), "55", "较低"),
                texts(hr, R.id.tv_xinlv_time, R.id.tv_healthmanage_heart, R.id.tv_healthmanage_heartstate));
        close(run, hr);

        Activity glucose = openChart(run, dashboard, 2);
        tap(glucose.findViewById(R.id.line_healthmanage_xt));
        // Glucose has two values for one day: 5.2 judged 正常 and 9.4 judged 较高.
        assertEquals(List.of(day(3).substring(5), "5.2", "正常", "9.4", "较高"),
                texts(glucose, R.id.tv_xt_time, R.id.tv_healthmanage_1, R.id.tv_healthmanage_bloodclosestate1,
                        R.id.tv_healthmanage_bloodopen1, R.id.tv_healthmanage_bloodopenstate2));
        close(run, glucose);

        Activity lipids = openChart(run, dashboard, 3);
        tap(lipids.findViewById(R.id.line_healthmanage_heart11));
        assertEquals(day(4).substring(5), texts(lipids, R.id.tv_xinlv_time11).get(0));
        // The lipid values are read by creating and binding a holder for every adapter position,
        // so no row depends on what the RecyclerView has laid out.
        RecyclerView values = lipids.findViewById(R.id.rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < values.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = values.getAdapter().createViewHolder(values, 0);
            values.getAdapter().bindViewHolder(row, i);
            for (int id : new int[]{R.id.tv_healthmanage_xl, R.id.tv_healthmanage_heart, R.id.tv_healthmanage_heartstate}) {
                rows.add(((TextView) row.itemView.findViewById(id)).getText().toString());
            }
        }
        // The rows follow addXz's argument order (4.2, 2.1, 0.9, 3.1), each paired with its name
        // and its state against its own limits.
        assertEquals(List.of("胆固醇", "4.2", "正常", "甘油三酯", "2.1", "较高", "高密度脂蛋白胆固醇", "0.9", "较低", "低密度脂蛋白胆固醇", "3.1", "正常"), rows);
        close(run, lipids);

        Activity steps = openChart(run, dashboard, 4);
        // The steps chart has no add action in its title bar; steps are posted only through
        // RemindApi.addBs above.
        assertEquals(View.GONE, steps.findViewById(R.id.ll_includetitlebar_righttext).getVisibility());
        tap(steps.findViewById(R.id.line_healthmanage_heart1));
        // Unlike the other kinds, the steps point's time is the full ISO date, not the month and
        // day.
        assertEquals(List.of(day(0), "4321"), texts(steps, R.id.tv_xinlv_time1, R.id.tv_healthmanage_heart1));
    }

    @Test
    public void aValueRecordedOnTheMonthsCalendarIsOnTheChartAfterwardsAndAnEmptyOneIsRefused() throws Exception {
        StartRun run = Patients.signedIn("13938080601", 601);
        // The first day of the current month, so the calendar the record screen opens on shows its
        // mark.
        String first = TODAY.withDayOfMonth(1).toString();
        ok(HomeApi.getInstance().addXy("", first, "78", "126"));
        Activity chart = openChart(run, openDashboard(run), 0);
        chart.findViewById(R.id.ll_includetitlebar_righttext).performClick();
        run.settle();
        Activity add = run.top();
        assertTrue(add instanceof AddHealthActivity);
        // The calendar's private "schemes" map is read by reflection; its keys are dates without
        // dashes, and it must hold exactly the one posted day, marked 记.
        Map<String, Calendar> marks = ReflectionHelpers.getField(add.findViewById(R.id.cv_addhealth_calendar), "schemes");
        assertEquals(List.of(first.replace("-", "")), new ArrayList<>(marks.keySet()));
        assertEquals("记", marks.get(first.replace("-", "")).getScheme());

        // Checks the validation order: an empty form is refused, then one pressure value alone,
        // and only both values save.
        save(run, add);
        assertEquals("请输入要记录的数据", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_addhealth_bloodclose)).setText("142");
        save(run, add);
        assertEquals("请同时填写收缩压和舒张压", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_addhealth_bloodopen)).setText("91");
        save(run, add);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Closing the record screen returns to the chart, which must now end with the new reading.
        close(run, add);

        LineChart line = chart.findViewById(R.id.line_healthmanage_blood);
        // The saved reading is today's, so it is expected as the last entry of both data sets.
        int last = line.getData().getDataSetByIndex(0).getEntryCount() - 1;
        assertEquals(142f, line.getData().getDataSetByIndex(0).getEntryForIndex(last).getY(), 0f);
        assertEquals(91f, line.getData().getDataSetByIndex(1).getEntryForIndex(last).getY(), 0f);
    }

    @Test
    public void eachKindIsSavedUnderItsOwnFieldsAndADayAfterTodayIsRefused() throws Exception {
        StartRun run = Patients.signedIn("13938080701", 701);
        String[] kinds = {"心率", "血糖", "血脂"};
        // Field lists are parallel by index with values and types: for example, 血糖's second field
        // gets 8.1, which must be stored under type "5".
        int[][] fields = {{R.id.et_addhealth_heart}, {R.id.et_addhealth_xt, R.id.et_addhealth_xth},
                {R.id.et_addhealth_xt1, R.id.et_addhealth_xth1, R.id.et_addhealth_xth2, R.id.et_addhealth_xth3}};
        String[][] values = {{"66"}, {"5.6", "8.1"}, {"4.5", "1.3", "1.2", "2.6"}};
        String[][] types = {{"3"}, {"4", "5"}, {"7", "8", "9", "10"}};
        for (int k = 0; k < kinds.length; k++) {
            // Each record screen is started directly with its kind as the "type" extra, rather
            // than from a chart.
            Activity add = run.from(new Intent(run.top(), AddHealthActivity.class).putExtra("type", kinds[k]));
            for (int f = 0; f < fields[k].length; f++) {
                ((EditText) add.findViewById(fields[k][f])).setText(values[k][f]);
            }
            save(run, add);
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
            close(run, add);
        }
        // Reads back today's map and checks, for every item whose type matches, that the first
        // point's y_value is the value typed into that field; the kind and type head each failure
        // message.
        List<HealthManageMapBean.HealthMapItem> data = HomeApi.getInstance().getHealthMap(day(0), day(0)).blockingFirst().model.data;
        for (int k = 0; k < kinds.length; k++) {
            for (int f = 0; f < types[k].length; f++) {
                for (HealthManageMapBean.HealthMapItem item : data) {
                    if (item.type.equals(types[k][f])) {
                        assertEquals(kinds[k] + " " + item.type, values[k][f], item.xy.get(0).y_value);
                    }
                }
            }
        }

        // the calendar's next month starts on a day after today
        Activity add = run.from(new Intent(run.top(), AddHealthActivity.class).putExtra("type", "心率"));
        add.findViewById(R.id.ll_addhealth_right).performClick();
        ((EditText) add.findViewById(R.id.et_addhealth_heart)).setText("70");
        save(run, add);
        // The save is refused with this toast instead of 保存成功.
        assertEquals("时间选择错误，保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMarkersStateIsLowNormalOrHighAgainstTheTypesLimitsBothInclusive() {
        // setState only needs a context, so the presenter is built without a view.
        HealthManagePresenter presenter = new HealthManagePresenter(null);
        presenter.setContext(RuntimeEnvironment.getApplication());
        HealthManageMapBean.HealthMapItem glucose = new HealthManageMapBean.HealthMapItem();
        glucose.down_limit = "3.9";
        glucose.up_limit = "6.1";
        TextView state = new TextView(RuntimeEnvironment.getApplication());
        // Both limits count as normal: 3.9 and 6.1 are 正常, while 3.8 and 6.2, one tenth beyond
        // each limit, are 较低 and 较高.
        String[][] cases = {{"3.8", "较低"}, {"3.9", "正常"}, {"6.1", "正常"}, {"6.2", "较高"}};
        for (String[] c : cases) {
            presenter.setState(c[0], glucose, state);
            assertEquals(c[0], c[1], state.getText().toString());
        }
    }

    /**
     * Returns the ISO yyyy-MM-dd date of TODAY minus daysAgo; day(0) is TODAY itself.
     */
    static String day(int daysAgo) {
        return TODAY.minusDays(daysAgo).toString();
    }

    /**
     * Blocks for the call's first reply, a map whose "code" must be "00000".
     */
    static void ok(Observable<?> call) {
        assertEquals("00000", ((Map<?, ?>) call.blockingFirst()).get("code"));
    }

    /**
     * Taps rel_kfgl on whatever screen is on top, so the caller must be on the main screen.
     */
    static Activity openDashboard(StartRun run) throws Exception {
        run.top().findViewById(R.id.rel_kfgl).performClick();
        run.settle();
        assertTrue(run.top() instanceof HealthManageNewActivity);
        return run.top();
    }

    private static View item(Activity dashboard, int position) {
        return ((RecyclerView) dashboard.findViewById(R.id.rv)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Any dashboard position opening a chart lands on HealthManageActivity; position 5 opens the
     * ECG list and would fail the assert.
     */
    static Activity openChart(StartRun run, Activity dashboard, int position) throws Exception {
        item(dashboard, position).performClick();
        run.settle();
        assertTrue(run.top() instanceof HealthManageActivity);
        return run.top();
    }

    static void close(StartRun run, Activity activity) throws Exception {
        activity.finish();
        run.settle();
    }

    private static void save(StartRun run, Activity add) throws Exception {
        // On the record screen, the title bar's right text is the save action.
        add.findViewById(R.id.ll_includetitlebar_righttext).performClick();
        run.settle();
    }

    /** Draws the chart as the screen does and taps its middle. */
    static void tap(LineChart chart) {
        // The chart is drawn once into an off-screen bitmap of its own size before the touches
        // arrive.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the same instant and at the chart's centre, with no movement in
            // between, make up a tap.
            chart.dispatchTouchEvent(MotionEvent.obtain(now, now, action, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        }
    }

    /**
     * Collects the texts of the given views in the order of the ids.
     */
    private static List<String> texts(Activity activity, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
