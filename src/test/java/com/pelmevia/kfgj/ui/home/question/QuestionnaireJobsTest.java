/*
 * Drives the home tab's questionnaire end to end in Robolectric. A signed-in StartRun opens the
 * questionnaire, and each of its three ViewPager pages is answered and left through next. The
 * answers are then read back from TestBackend by phone number, so the check covers what was stored
 * and not only what was shown.
 */
package com.pelmevia.kfgj.ui.home.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.StartRun;
import com.pelmevia.kfgj.TestBackend;
import com.pelmevia.kfgj.ui.home.Patients;
import com.pelmevia.kfgj.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The questionnaire's three pages from the home tab, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireJobsTest {

    @Test
    public void threePagesAreAnsweredUnderTheFirstPagesRecordAndARequiredQuestionLeftEmptyIsRefused() throws Exception {
        StartRun run = Patients.signedIn("13938081201", 1201);
        run.top().findViewById(R.id.ll_homenew_question).performClick();
        run.settle();
        Activity questionnaire = run.top();
        assertTrue(questionnaire instanceof QuestionnaireActivity);
        ViewPager pager = questionnaire.findViewById(R.id.main_vp_container);
        // The pages are fetched once and read by index 0 to 2, so the test relies on the fragment
        // manager listing them in pager order.
        List<Fragment> pages = ((FragmentActivity) questionnaire).getSupportFragmentManager().getFragments();
        assertTrue(StartRun.shownTexts(questionnaire).contains("请根据您近一个月的情况作答，带*为必答题。"));

        View first = pages.get(0).getView();
        // Going on with the required smoking question unanswered is refused with a toast that
        // names it, and the pager stays on page 0.
        next(run, first);
        assertEquals("请回答必答题：您的吸烟情况", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        // 从不吸烟 hides the question on years of smoking, and taken back it shows it again
        assertTrue(Patients.tap(first, "从不吸烟"));
        run.settle();
        assertFalse(StartRun.shownTexts(questionnaire).contains("您吸烟多少年"));
        assertTrue(Patients.tap(first, "从不吸烟"));
        run.settle();
        assertTrue(StartRun.shownTexts(questionnaire).contains("您吸烟多少年"));
        assertTrue(Patients.tap(first, "已戒烟"));
        next(run, first);
        assertEquals(1, pager.getCurrentItem());

        View second = pages.get(1).getView();
        // 以上都没有 excludes the others: choosing it, then 高血压 and 糖尿病, leaves the two
        assertTrue(Patients.tap(second, "以上都没有"));
        assertTrue(Patients.tap(second, "高血压"));
        assertTrue(Patients.tap(second, "糖尿病"));
        next(run, second);
        assertEquals(2, pager.getCurrentItem());

        View third = pages.get(2).getView();
        assertTrue(Patients.tap(third, "运动指导"));
        next(run, third);
        // Going on from the last page saves the answers and closes the questionnaire, which leaves
        // the main screen on top.
        assertTrue(questionnaire.isFinishing());
        assertTrue(run.top() instanceof MainActivity);

        Map<String, List<String>> records = TestBackend.get().questionnaireRecords("13938081201");
        // A single record means all three pages were stored together. An unanswered question
        // appears as its code with an empty value, and several choices are joined by commas, as Q3
        // shows.
        assertEquals(1, records.size());
        assertEquals(List.of("Q1=Q1B", "Q5=", "Q2=", "Q3=Q3A,Q3B", "Q4=Q4B"), records.values().iterator().next());
    }

    /**
     * Settling after the click lets the refusal toast, the page change or the closing save finish
     * before the caller asserts.
     */
    private static void next(StartRun run, View page) throws Exception {
        page.findViewById(R.id.iv_homefragment_emergencycall).performClick();
        run.settle();
    }
}
