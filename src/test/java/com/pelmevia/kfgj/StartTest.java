package com.pelmevia.kfgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.ui.agreement.Agreementctivity;
import com.pelmevia.kfgj.ui.home.HomeNewFragment;
import com.pelmevia.kfgj.ui.main.MainActivity;
import com.pelmevia.kfgj.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The start as the manifest joins it: launcher, the agreement on a first run, the main screen on
 * the home tab; then each tab of the bar shows its page alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String[] TAGS = {"home", "remind", "ask", "mine"};
    private static final int[] TABS = {R.id.ll_main_home, R.id.ll_main_remind, R.id.ll_main_ask, R.id.ll_main_mine};

    @Test
    public void startsOnHomeTabAndSwitchesTabs() throws Exception {
        // a first start with nobody signed in: the preferences outlive the tests run before this one
        WorkPreference.INSTANCE.clear();
        TestBackend.get();
        StartRun run = new StartRun();
        Activity screen = run.start();

        assertEquals(Arrays.asList(SplashActivity.class.getName(), Agreementctivity.class.getName(), MainActivity.class.getName()), run.started);
        assertTrue(screen instanceof MainActivity);
        FragmentManager fragments = ((MainActivity) screen).getSupportFragmentManager();
        assertTrue(fragments.findFragmentByTag("home") instanceof HomeNewFragment);
        assertOnlyShown(fragments, 0);

        for (int tab : new int[]{1, 2, 3, 0}) {
            screen.findViewById(TABS[tab]).performClick();
            run.settle();
            assertOnlyShown(fragments, tab);
        }
    }

    private static void assertOnlyShown(FragmentManager fragments, int tab) {
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = fragments.findFragmentByTag(TAGS[i]);
            assertEquals(TAGS[i] + " shown", i == tab, fragment.isVisible());
        }
    }
}
