/*
 * Signs a patient in through Patients.signedIn and drives the returned StartRun, which opens
 * screens, reports the top activity and settles pending work. Each test opens WeightActivity with
 * a healthType extra. The type and keypad helpers drive the dialog fragment tagged "DF" behind the
 * + button, entries reads the chart's first data set, and range, title and day read the title bar
 * and calendar. The first test records four body signs and then charts by month, by year and by a
 * custom range. The second test checks what the keypad and the server refuse, and that recreating
 * the screen leaves the keypad closed.
 */
package com.pelmevia.kfgj.ui.home.healthmanage.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.StartRun;
import com.pelmevia.kfgj.ui.home.Patients;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

/** Body-sign charts and records (WeightActivity) and the custom range (DateChoicActivity), against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class WeightJobsTest {

    /**
     * Read once when the class loads, so every expected date in a test comes from the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void eachBodySignIsRecordedOnTheKeypadChartedByRangeAndByACustomRangeWithItsDaysMarked() throws Exception {
        StartRun run = Patients.signedIn("13938080801", 801);
        // The three arrays are parallel: index 3, for example, opens "tz", types "65.5" and
        // expects a row ending in four spaces and "65.5 公斤".
        String[] types = {"xl", "xy", "tw", "tz"};
        String[] typed = {"72", "97", "36.8", "65.5"};
        String[] rows = {"72.0 次/分", "97.0 %", "36.8 ℃", "65.5 公斤"};
        Activity weight = null;
        // Each sign gets a fresh WeightActivity; all but the last are finished, so the weight
        // screen stays open for the range checks.
        for (int i = 0; i < types.length; i++) {
            weight = run.from(new Intent(run.top(), WeightActivity.class).putExtra("healthType", types[i]));
            type(run, weight, typed[i]);
            assertEquals("记录成功", ShadowToast.getTextOfLatestToast());
            List<String> shown = StartRun.shownTexts(weight);
            // In the shown texts, the newest record's date is fourth from the end and its value
            // line third from the end.
            assertEquals(TODAY.toString(), shown.get(shown.size() - 4));
            assertTrue(shown.get(shown.size() - 3), shown.get(shown.size() - 3).endsWith("    " + rows[i]));
            // The chart's first entry must equal the typed value exactly (delta 0).
            assertEquals(Float.parseFloat(typed[i]), entries(weight).getEntryForIndex(0).getY(), 0f);
            if (i < types.length - 1) {
                weight.finish();
                run.settle();
            }
        }

        // weight by this month and this year: the title shows the range, the chart today's record
        LocalDate[][] ranges = {{TODAY.withDayOfMonth(1), TODAY.withDayOfMonth(TODAY.lengthOfMonth())},
                {TODAY.withDayOfYear(1), TODAY.withDayOfYear(TODAY.lengthOfYear())}};
        // Tabs are in the same order as the ranges: month first, then year.
        int[] tabs = {R.id.ll_yue, R.id.ll_nian};
        for (int i = 0; i < tabs.length; i++) {
            weight.findViewById(tabs[i]).performClick();
            run.settle();
            // Each tab puts its range in the title, built by the range helper, and still charts
            // only today's single record.
            assertEquals(range(ranges[i][0], ranges[i][1]), title(weight));
            assertEquals(1, entries(weight).getEntryCount());
        }

        // a custom range from the 1st to today, in the calendar where today holds a weight record
        weight.findViewById(R.id.ll_title).performClick();
        run.settle();
        // Tapping the title opens the calendar as the new top screen.
        Activity dates = run.top();
        assertTrue(dates instanceof DateChoicActivity);
        RecyclerView months = dates.findViewById(R.id.calendarList);
        // The adapter's last item is taken as the current month, whose first child holds a title
        // in which the month has no leading zero.
        ViewGroup month = (ViewGroup) months.findViewHolderForAdapterPosition(months.getAdapter().getItemCount() - 1).itemView;
        assertEquals(TODAY.getYear() + "年" + TODAY.getMonthValue() + "月", ((TextView) month.getChildAt(0)).getText().toString());
        // Today's cell is drawn in #FBBC12 because it holds a record; on any day but the 1st, the
        // first cell, which has none, is dark gray.
        assertEquals(Color.parseColor("#FBBC12"), day(month, TODAY.getDayOfMonth()).getCurrentTextColor());
        // On the 1st, the first cell and today are the same cell, so the gray check is skipped.
        if (TODAY.getDayOfMonth() > 1) {
            assertEquals(Color.DKGRAY, day(month, 1).getCurrentTextColor());
        }
        // The first tap sets the start day and the second the end day; both then appear as ISO
        // dates in the two fields.
        day(month, 1).performClick();
        day(month, TODAY.getDayOfMonth()).performClick();
        run.settle();
        assertEquals(List.of(TODAY.withDayOfMonth(1).toString(), TODAY.toString()),
                List.of(((TextView) dates.findViewById(R.id.tv_startime)).getText().toString(), ((TextView) dates.findViewById(R.id.tv_endtime)).getText().toString()));
        // Confirming returns to the same weight screen, whose title and chart now follow the
        // custom range.
        dates.findViewById(R.id.iv_homefragment_emergencycall).performClick();
        run.settle();
        assertTrue(run.top() == weight);
        assertEquals(range(TODAY.withDayOfMonth(1), TODAY), title(weight));
        assertEquals(1, entries(weight).getEntryCount());
    }

    @Test
    public void theKeypadRefusesAnEmptyValueOrOneHalfOfABloodPressureAndTheServerAnImpossibleOne() throws Exception {
        StartRun run = Patients.signedIn("13938080901", 901);
        Activity pressure = run.from(new Intent(run.top(), WeightActivity.class).putExtra("healthType", "xueya"));
        // Blood pressure takes two fields; with neither filled, confirming only shows the prompt
        // toast.
        View keypad = keypad(run, pressure);
        keypad.findViewById(R.id.rl_ok).performClick();
        assertEquals("请输入数据", ShadowToast.getTextOfLatestToast());
        // A value in the first field alone is still refused with the same toast.
        keypad.findViewById(R.id.bt_1).performClick();
        keypad.findViewById(R.id.rl_ok).performClick();
        assertEquals("请输入数据", ShadowToast.getTextOfLatestToast());
        // the low value goes in the second field, chosen by tapping it
        keypad.findViewById(R.id.tv_input1).requestFocus();
        // "1" in the first field and "20" in the second reach the server, which refuses them
        // because the first is not higher; the list stays empty.
        keypad.findViewById(R.id.bt_2).performClick();
        keypad.findViewById(R.id.bt_0).performClick();
        keypad.findViewById(R.id.rl_ok).performClick();
        run.settle();
        assertEquals("收缩压应高于舒张压", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) pressure.findViewById(R.id.rv)).getAdapter().getItemCount());

        // An oxygen value of 101 is refused with its own toast, and nothing is listed.
        Activity oxygen = run.from(new Intent(run.top(), WeightActivity.class).putExtra("healthType", "xy"));
        type(run, oxygen, "101");
        assertEquals("请输入正确的血氧", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) oxygen.findViewById(R.id.rv)).getAdapter().getItemCount());

        // turned while the keypad is open, the screen comes back without it
        ActivityController<WeightActivity> turned = Robolectric.buildActivity(WeightActivity.class,
                new Intent(run.top(), WeightActivity.class).putExtra("healthType", "xl")).setup();
        keypad(run, turned.get());
        turned.recreate();
        run.settle();
        assertNull(turned.get().getSupportFragmentManager().findFragmentByTag("DF"));
    }

    private static View keypad(StartRun run, Activity weight) throws Exception {
        // The + button shows the keypad as a DialogFragment tagged "DF"; the cast needs the screen
        // to be a FragmentActivity.
        weight.findViewById(R.id.tv_add).performClick();
        run.settle();
        return ((DialogFragment) ((FragmentActivity) weight).getSupportFragmentManager().findFragmentByTag("DF")).getView();
    }

    /** Types the value on the keypad of the + button and confirms it. */
    private static void type(StartRun run, Activity weight, String value) throws Exception {
        View keypad = keypad(run, weight);
        // Each character picks a button: a digit indexes this array by c - '0', and '.' maps to
        // bt_dian, so "36.8" taps bt_3, bt_6, bt_dian, bt_8.
        int[] digits = {R.id.bt_0, R.id.bt_1, R.id.bt_2, R.id.bt_3, R.id.bt_4, R.id.bt_5, R.id.bt_6, R.id.bt_7, R.id.bt_8, R.id.bt_9};
        for (char c : value.toCharArray()) {
            keypad.findViewById(c == '.' ? R.id.bt_dian : digits[c - '0']).performClick();
        }
        keypad.findViewById(R.id.rl_ok).performClick();
        run.settle();
    }

    private static com.github.mikephil.charting.interfaces.datasets.ILineDataSet entries(Activity weight) {
        // Reads the first data set of the line chart, which holds the shown records.
        return ((LineChart) weight.findViewById(R.id.line_healthmanage_chart)).getData().getDataSetByIndex(0);
    }

    /** A range as the title shows it: "MM月dd - MM月dd". */
    private static String range(LocalDate start, LocalDate end) {
        // substring(5) drops the year and its dash, and the remaining dash becomes 月, so
        // "YYYY-MM-DD" becomes "MM月DD".
        return start.toString().substring(5).replace("-", "月") + " - " + end.toString().substring(5).replace("-", "月");
    }

    private static String title(Activity weight) {
        return ((TextView) weight.findViewById(R.id.tv_includetitlebar_title)).getText().toString();
    }

    /** The cell of that day in a month of the calendar list. */
    private static TextView day(ViewGroup month, int day) {
        // The month's second child is its day grid; the first cell whose text equals the day
        // number is returned, and the method throws if none matches.
        ViewGroup grid = (ViewGroup) month.getChildAt(1);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = (TextView) grid.getChildAt(i);
            if (cell.getText().toString().equals(String.valueOf(day))) {
                return cell;
            }
        }
        throw new AssertionError("no day " + day);
    }
}
