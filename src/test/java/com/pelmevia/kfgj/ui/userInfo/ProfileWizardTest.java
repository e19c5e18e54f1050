/*
 * Walks a newly signed-up user through the profile wizard, one screen per field, from SexActivity
 * to MainActivity. It then reads the user back through MineApi to check what each step stored.
 * Each step advances through the view whose id is iv_homefragment_emergencycall, and jobs.settle
 * returns the next foreground screen. The other tests cover the sex step's preset when no tile is
 * tapped, and a step reached from AccountInfoActivity that returns there instead of advancing.
 */
package com.pelmevia.kfgj.ui.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.view.WheelView;
import com.pelmevia.kfgj.Jobs;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.UpdateUserBaseInfo;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.MineApi;
import com.pelmevia.kfgj.ui.main.MainActivity;
import com.pelmevia.kfgj.ui.mine.account.AccountInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The profile wizard after a first log-in, each step saved on the server, ending on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileWizardTest {

    @Test
    public void eachStepIsSavedAndTheWizardEndsOnTheMainScreen() throws Exception {
        Jobs jobs = new Jobs();
        Activity sex = jobs.signUp("13700000201", "孙三", Jobs.idNumber("19750607", 201));
        assertTrue(sex.toString(), sex instanceof SexActivity);
        sex.findViewById(R.id.rl_man).performClick();
        sex.findViewById(R.id.iv_homefragment_emergencycall).performClick();

        Activity birthday = jobs.settle();
        assertTrue(birthday.toString(), birthday instanceof BirthdayActivity);
        // wheels collects the shown WheelViews under the date fragment in layout order, and the
        // first is taken as the year wheel.
        WheelView year = wheels(birthday.findViewById(R.id.fragmen_fragment), new ArrayList<>()).get(0);
        Jobs.drag(year, 0, -5 * year.getHeight() / 7f);
        // After the drag the picker must read 1975/01/01, which the server later stores as
        // 1975-01-01.
        assertEquals("1975/01/01", ((TextView) birthday.findViewById(R.id.riqi)).getText().toString());
        birthday.findViewById(R.id.iv_homefragment_emergencycall).performClick();

        Activity heightWeight = jobs.settle();
        assertTrue(heightWeight.toString(), heightWeight instanceof HeightAndWeightActicity);
        // zdb_unti2 picks the second unit before the rulers are dragged.
        heightWeight.findViewById(R.id.zdb_unti2).performClick();
        // A ruler tick is taken as 8 dp scaled by the display density; the vertical ruler is
        // dragged 10 ticks and the horizontal one 100, and the server must then hold height 175.0
        // and weight 60.0.
        float tick = 8 * heightWeight.getResources().getDisplayMetrics().density;
        Jobs.drag(heightWeight.findViewById(R.id.rulerView_vertical), 0, -10 * tick);
        Jobs.drag(heightWeight.findViewById(R.id.rulerView), -100 * tick, 0);
        heightWeight.findViewById(R.id.iv_homefragment_emergencycall).performClick();

        Activity education = jobs.settle();
        assertTrue(education.toString(), education instanceof EducationActivity);
        education.findViewById(R.id.rl_daxue).performClick();
        education.findViewById(R.id.iv_homefragment_emergencycall).performClick();

        Activity profession = jobs.settle();
        assertTrue(profession.toString(), profession instanceof ProfessionActivity);
        profession.findViewById(R.id.rl_laoli).performClick();
        profession.findViewById(R.id.iv_homefragment_emergencycall).performClick();

        Activity history = jobs.settle();
        assertTrue(history.toString(), history instanceof MedicalHistoryActivity);
        ((View) Jobs.shown(history, "高血压").getParent()).performClick();
        history.findViewById(R.id.iv_homefragment_emergencycall).performClick();
        assertTrue(jobs.settle() instanceof MainActivity);

        UserInfo saved = MineApi.getInstance().getUserInfo().blockingFirst().model;
        // needFillBaseInfo at 0 goes with the log-in at the end reaching MainActivity directly.
        assertEquals(0, saved.needFillBaseInfo);
        assertEquals("男", saved.gender);
        assertEquals("1975-01-01", saved.birthday);
        assertEquals("175.0", saved.height);
        assertEquals("60.0", saved.weight);
        // The rl_daxue and rl_laoli picks are stored as the codes "3" and "2".
        assertEquals("3", saved.education_background);
        assertEquals("2", saved.job_type);
        assertEquals(1, saved.medical_history_flag);
        assertEquals(1, saved.getMedicalHistoryList().get(0).getChecked_flag());
        assertEquals("高血压", saved.getMedicalHistoryList().get(0).getMedical_history_name());

        // with the profile complete, the next log-in goes straight to the main screen
        WorkPreference.INSTANCE.clear();
        assertTrue(jobs.logIn("13700000201", Jobs.PASSWORD) instanceof MainActivity);
    }

    @Test
    public void theSexStepSavesItsPresetWomanWhenNoTileIsTapped() throws Exception {
        Jobs jobs = new Jobs();
        Activity sex = jobs.signUp("13700000203", "周五", Jobs.idNumber("19770809", 203));
        sex.findViewById(R.id.iv_homefragment_emergencycall).performClick();
        Activity birthday = jobs.settle();
        assertTrue(birthday.toString(), birthday instanceof BirthdayActivity);
        // Skipping the tiles still saves a gender, 女, after the step advances.
        assertEquals("女", MineApi.getInstance().getUserInfo().blockingFirst().model.gender);
    }

    @Test
    public void aStepOpenedFromAccountInfoEditsOneFieldAndReturns() throws Exception {
        Jobs jobs = new Jobs();
        jobs.signUp("13700000202", "李四", Jobs.idNumber("19760708", 202));
        // The education level is set to "2" through editFirstUserInfo as a one-entry key/value
        // update list, so account info has a value to show before the edit.
        UpdateUserBaseInfo education = new UpdateUserBaseInfo();
        UpdateUserBaseInfo.UpdateKeyListBean level = new UpdateUserBaseInfo.UpdateKeyListBean();
        level.setKey("education_background");
        level.setValue("2");
        education.setUpdateKeyList(List.of(level));
        MineApi.getInstance().editFirstUserInfo(education).blockingFirst();

        Activity account = jobs.open(AccountInfoActivity.class);
        // Code "2" is shown as 初/高中.
        assertEquals("初/高中", ((TextView) account.findViewById(R.id.tv_accountinfo_edu)).getText().toString());
        account.findViewById(R.id.rl_accountinfo_edu).performClick();
        Activity edit = jobs.settle();
        assertTrue(edit.toString(), edit instanceof EducationActivity);
        edit.findViewById(R.id.rl_shuoshi).performClick();
        edit.findViewById(R.id.iv_homefragment_emergencycall).performClick();
        // Opened from account info, the step returns there, so settle yields the same account
        // activity, with 硕士及以上 shown and "4" saved.
        assertEquals(account, jobs.settle());
        assertEquals("硕士及以上", ((TextView) account.findViewById(R.id.tv_accountinfo_edu)).getText().toString());
        assertEquals("4", MineApi.getInstance().getUserInfo().blockingFirst().model.education_background);
        // needFillBaseInfo stays 1, because editing one field from account info does not complete
        // the profile.
        assertEquals(1, MineApi.getInstance().getUserInfo().blockingFirst().model.needFillBaseInfo);

        // in the wizard (no "from") the same step, already filled in, passes on to the next one
        jobs.open(EducationActivity.class);
        assertTrue(jobs.settle() instanceof ProfessionActivity);
    }

    /**
     * Walks the view tree depth first, adding each shown WheelView to found and recursing into
     * every other ViewGroup; found is returned so the first call can pass a new list.
     */
    private static List<WheelView> wheels(View view, List<WheelView> found) {
        if (view instanceof WheelView && view.isShown()) {
            found.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
