/*
 * Drives the drug plan screen and the add-drug screen for a freshly signed-up patient: drugs are
 * searched, given a unit and a photo, timed with the wheel picker and deleted. Each change is
 * checked on screen and also by reading the plan back through HomeApi with slot. The screens are
 * stepped through ActivityControllers, and each asynchronous result is awaited with until before
 * the next step. The third test adds its drugs straight through HomeApi, to check two deletions
 * sent before either reply.
 */
package com.pelmevia.kfgj.ui.home.usedrug;

import static com.pelmevia.kfgj.Jobs.drag;
import static com.pelmevia.kfgj.JobRun.follow;
import static com.pelmevia.kfgj.JobRun.open;
import static com.pelmevia.kfgj.JobRun.tap;
import static com.pelmevia.kfgj.JobRun.texts;
import static com.pelmevia.kfgj.JobRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.view.WheelView;
import com.pelmevia.kfgj.JobRun;
import com.pelmevia.kfgj.Jobs;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.KeyValueBean;
import com.pelmevia.kfgj.bean.UseDrugBean;
import com.pelmevia.kfgj.server.api.HomeApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrugJobsTest {

    @Test
    public void addDrugWithCameraPhotoThenSetTimeAndDelete() throws Exception {
        JobRun.signUpAndLogIn("13709090001", "周强", "11010819880315001X");
        Application app = RuntimeEnvironment.getApplication();
        // With these permissions granted, Robolectric answers the permission checks as allowed, so
        // the photo option can go on to the camera intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityController<UseDrugActivity> plan = open(UseDrugActivity.class, new Intent(app, UseDrugActivity.class));
        TextView morning = plan.get().findViewById(R.id.tv_usedrug_moring);
        until("the plan is shown", () -> "08:00".contentEquals(morning.getText()));

        plan.get().findViewById(R.id.tv_usedrug_moring_add).performClick();
        ActivityController<AddDrugActivity> add = follow(plan.get(), AddDrugActivity.class);
        // Pausing and stopping the plan mirrors it going into the background, so that
        // restart().resume() later runs the path that shows the newly added drug.
        plan.pause().stop();
        View screen = add.get().getWindow().getDecorView();
        ((EditText) add.get().findViewById(R.id.et_adddrug_search)).setText("阿司");
        until("the names found are listed", () -> texts(screen).contains("阿司匹林肠溶片"));
        tap(screen, "阿司匹林肠溶片");
        add.get().findViewById(R.id.tv_adddrug_unit).performClick();
        // Waiting on one unit (mg) before tapping another confirms that the unit list for the
        // chosen drug has arrived.
        until("the units are listed", () -> texts(screen).contains("mg"));
        tap(screen, "片");

        add.get().findViewById(R.id.img).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        // The peek leaves the request in place, and the same Intent is handed to receiveResult so
        // that Robolectric can match it to the request code the screen used.
        Intent camera = shadowOf(add.get()).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the shot where the Uri points: the provider's external-path "."
        JobRun.picture(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()));
        shadowOf(add.get()).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView photo = add.get().findViewById(R.id.img);
        // The image stops being the upload placeholder only once the photo has been uploaded and
        // shown.
        until("the uploaded photo is shown", () -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.mipmap.upload_add);
        add.get().findViewById(R.id.tv_adddrug_submit).performClick();
        until("the drug is added", () -> add.get().isFinishing());
        add.pause().stop().destroy();

        plan.restart().resume();
        until("the drug is in the morning plan", () -> texts(plan.get().findViewById(R.id.rv_usedrug_morning)).contains("阿司匹林肠溶片"));
        // slot(1) is the morning slot, read from the backend. Its first drug must be the one just
        // added, with the chosen unit and an uploaded image path.
        UseDrugBean.UseDrugItem.DrugItem drug = slot(1).get(0);
        assertEquals("阿司匹林肠溶片", drug.drug_name);
        assertEquals("片", drug.unit_name);
        assertTrue(drug.drug_image_url, drug.drug_image_url.contains("/files/"));

        // the noon slot's time from the picker: both wheels dragged to their first item
        TextView noon = plan.get().findViewById(R.id.tv_usedrug_noon);
        noon.performClick();
        // The wheels are searched in the plan's own window, so the test relies on the time picker
        // being drawn there.
        for (WheelView wheel : wheels(plan.get().getWindow().getDecorView(), new ArrayList<>())) {
            drag(wheel, 0, 100000);
        }
        tap(plan.get().getWindow().getDecorView(), "确定");
        until("the noon time is set", () -> "00:00".contentEquals(noon.getText()));
        // Index 1 of the plan data is the noon slot, so the new time has reached the backend and
        // is not only on the label.
        assertEquals("00:00", HomeApi.getInstance().getUseDrugList().blockingFirst().model.data.get(1).take_time);
        // a drug added at noon now takes the new time
        plan.get().findViewById(R.id.tv_usedrug_noon_add).performClick();
        // The noon add button passes the slot's current time to the add screen in the time extra.
        assertEquals("00:00", shadowOf(plan.get()).getNextStartedActivity().getStringExtra("time"));

        tap(plan.get().getWindow().getDecorView(), "编辑");
        until("the drugs can be deleted", () -> plan.get().findViewById(R.id.rv_usedrug_morning).findViewById(R.id.iv_delete).isShown());
        // In edit mode a tap on a drug's row deletes it. Only one morning drug exists here, so the
        // first row found is that drug.
        plan.get().findViewById(R.id.rv_usedrug_morning).findViewById(R.id.item_rl).performClick();
        until("the drug is deleted", () -> texts(plan.get().findViewById(R.id.rv_usedrug_morning)).isEmpty());
        assertTrue(slot(1).isEmpty());
    }

    @Test
    public void aDrugWithoutNameOrUnitIsRefusedAndATypedNameTakesAnyUnit() throws Exception {
        JobRun.signUpAndLogIn("13709090002", "吴敏", "110108199005210027");
        Application app = RuntimeEnvironment.getApplication();
        // The add screen is opened directly with type 2 and time 12:30. The later checks show that
        // the drug lands in slot 2 with take_time 12:30.
        ActivityController<AddDrugActivity> add = open(AddDrugActivity.class,
                new Intent(app, AddDrugActivity.class).putExtra("type", "2").putExtra("time", "12:30"));
        View screen = add.get().getWindow().getDecorView();
        // The name is checked before the unit: an empty form is refused for its name, and a typed
        // name alone is refused for its unit.
        add.get().findViewById(R.id.tv_adddrug_submit).performClick();
        assertEquals("请输入药品名称！", ShadowToast.getTextOfLatestToast());

        ((EditText) add.get().findViewById(R.id.et_adddrug_search)).setText("自备中药");
        add.get().findViewById(R.id.tv_adddrug_submit).performClick();
        assertEquals("请选择剂量单位！", ShadowToast.getTextOfLatestToast());
        // Neither refusal stored anything, so slot 2 is still empty.
        assertTrue(slot(2).isEmpty());

        // a name not in the catalogue is offered every unit
        add.get().findViewById(R.id.tv_adddrug_unit).performClick();
        until("the units are listed", () -> texts(screen).contains("ml"));
        tap(screen, "ml");
        add.get().findViewById(R.id.tv_adddrug_submit).performClick();
        until("the drug is added", () -> add.get().isFinishing());
        UseDrugBean.UseDrugItem.DrugItem drug = slot(2).get(0);
        assertEquals("自备中药 ml 12:30", drug.drug_name + " " + drug.unit_name + " " + drug.take_time);
    }

    @Test
    public void twoDrugsDeletedBeforeTheFirstAnswerAreTheTwoRemoved() throws Exception {
        JobRun.signUpAndLogIn("13709090003", "郑洁", Jobs.idNumber("19870707", 4));
        // Each drug goes straight to the backend with one entry of code 1 at 08:00, which puts it
        // in the morning slot, as slot(1) later shows. blockingFirst waits for each add to finish.
        for (String name : new String[]{"甲药", "乙药", "丙药"}) {
            KeyValueBean morning = new KeyValueBean();
            morning.code = "1";
            morning.value = "";
            morning.takeTime = "08:00";
            HomeApi.getInstance().addDrug("", name, "1", new ArrayList<>(List.of(morning)), "", "").blockingFirst();
        }
        ActivityController<UseDrugActivity> plan = open(UseDrugActivity.class, new Intent(RuntimeEnvironment.getApplication(), UseDrugActivity.class));
        RecyclerView drugs = plan.get().findViewById(R.id.rv_usedrug_morning);
        until("the drugs are shown", () -> texts(drugs).contains("丙药"));
        tap(plan.get().getWindow().getDecorView(), "编辑");
        until("the drugs can be deleted", () -> drugs.findViewById(R.id.iv_delete).isShown());
        // both taps come before either answer
        drugs.getChildAt(0).findViewById(R.id.item_rl).performClick();
        drugs.getChildAt(1).findViewById(R.id.item_rl).performClick();
        // Both the backend and the adapter must fall from 3 drugs to 1, because waiting on either
        // alone could pass while the other still lags.
        until("both are deleted", () -> slot(1).size() == 1 && drugs.getAdapter().getItemCount() == 1);
        assertEquals("丙药", slot(1).get(0).drug_name);
        assertTrue(texts(drugs).contains("丙药"));
    }

    /**
     * Slots are numbered from 1, so slot(2) reads data.get(1). The call blocks on the first reply
     * and throws an index error if the plan has fewer slots.
     */
    private static List<UseDrugBean.UseDrugItem.DrugItem> slot(int slot) {
        return HomeApi.getInstance().getUseDrugList().blockingFirst().model.data.get(slot - 1).list;
    }

    /**
     * Walks the view tree depth first and adds each visible WheelView to found in tree order. It
     * returns that same list so the recursive calls share it, and a view that is not a ViewGroup
     * ends its branch.
     */
    private static List<WheelView> wheels(View root, List<WheelView> found) {
        if (root instanceof WheelView && root.getVisibility() == View.VISIBLE) {
            found.add((WheelView) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            wheels(((ViewGroup) root).getChildAt(i), found);
        }
        return found;
    }
}
