/*
 * Exercises the remind tab of MainActivity. Reminders are first created on the test server through
 * HomeApi or a direct HomeService call. The list is then scrolled, tapped and swiped with the
 * shared drag and tap helpers. The results are checked against RemindApi's list. all() and
 * reminder() read at most two pages of that list straight from the server, the second page keyed
 * by the last id of the first.
 */
package com.pelmevia.kfgj.ui.remind;

import static com.pelmevia.kfgj.Jobs.drag;
import static com.pelmevia.kfgj.JobRun.open;
import static com.pelmevia.kfgj.JobRun.texts;
import static com.pelmevia.kfgj.JobRun.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.JobRun;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.KeyValueBean;
import com.pelmevia.kfgj.bean.RemindBean;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.RetrofitServiceManager;
import com.pelmevia.kfgj.server.api.RemindApi;
import com.pelmevia.kfgj.server.service.HomeService;
import com.pelmevia.kfgj.ui.home.knowledge.KnowledgeActivity;
import com.pelmevia.kfgj.ui.home.onlinereview.history.ReviewRecordActivity;
import com.pelmevia.kfgj.ui.home.usedrug.UseDrugActivity;
import com.pelmevia.kfgj.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindJobsTest {

    @Test
    public void listLoadMoreOpenAndMarkReadSwipeToDelete() throws Exception {
        JobRun.signUpAndLogIn("13709090011", "郑伟", "110108199211030035");
        // a drug reminder that has come due (the morning slot at 00:00), then ten test pushes
        KeyValueBean morning = new KeyValueBean();
        morning.code = "1";
        morning.value = "";
        morning.takeTime = "";
        HomeApi.getInstance().addDrug("D3", "硝苯地平控释片", "1", new ArrayList<>(Collections.singletonList(morning)), "", "").blockingFirst();
        HomeApi.getInstance().setDrugTime("1", "00:00").blockingFirst();
        assertEquals(1, RemindApi.getInstance().getRemindList("").blockingFirst().model.data.size());
        // Ten test pushes make eleven reminders, so the older drug reminder is expected only after
        // the list loads its next page.
        for (int i = 0; i < 10; i++) {
            HomeApi.getInstance().test().blockingFirst();
        }

        ActivityController<MainActivity> main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.get().findViewById(R.id.ll_main_remind).performClick();
        RecyclerView list = main.get().findViewById(R.id.srv_remindfragment_data);
        until("the first page is listed", () -> list.getAdapter().getItemCount() >= 10 && texts(list).contains("推送测试"));
        // Each 3000-pixel upward drag scrolls to the bottom: the first loads the page with 用药提醒,
        // the second finds no more and the screen toasts 已经没有更多提醒消息！.
        drag(list, 0, -3000);
        until("the next page is added", () -> texts(list).contains("用药提醒"));
        drag(list, 0, -3000);
        until("there is no more", () -> "已经没有更多提醒消息！".equals(ShadowToast.getTextOfLatestToast()));

        View drugRow = JobRun.rowOf(list, "用药提醒");
        drugRow.performClick();
        assertEquals(UseDrugActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // Opening a reminder marks it read: its dot view stops showing and the server's read_flag
        // becomes "1".
        until("the reminder is read", () -> !drugRow.findViewById(R.id.tv_remindadapter_dot).isShown());
        assertEquals("1", reminder("用药提醒").read_flag);

        // Dragging down returns the list to its top, where a 推送测试 row is looked up again.
        drag(list, 0, 3000);
        until("the list is back at its top", () -> JobRun.rowOf(list, "推送测试") != null);
        View first = JobRun.rowOf(list, "推送测试");
        // A 600-pixel leftward drag on the row brings out its 删除 button.
        drag(first, -600, 0);
        until("the delete button shows", () -> texts(first).contains("删除"));
        JobRun.tap(first, "删除");
        until("the reminder is deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Eleven reminders less the deleted one leave ten, counted across both pages by all().
        assertEquals(10, all().size());
    }

    @Test
    public void aReminderOpensTheScreenItsTypeNames() throws Exception {
        JobRun.signUpAndLogIn("13709090012", "秦岚", "110108198707070124");
        // HomeService is called directly to put a type into the JSON body; HomeApi.test() used
        // above takes no type.
        for (String type : new String[]{"2", "3", "9"}) {
            RetrofitServiceManager.createJsonService(HomeService.class)
                    .test(RetrofitServiceManager.makeRequstBody(Collections.singletonMap("type", type))).blockingFirst();
        }
        ActivityController<MainActivity> main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.get().findViewById(R.id.ll_main_remind).performClick();
        RecyclerView list = main.get().findViewById(R.id.srv_remindfragment_data);
        // Waiting on the child count as well makes sure three rows are laid out before they are
        // clicked by position.
        until("the reminders are listed", () -> list.getAdapter().getItemCount() >= 3 && list.getChildCount() >= 3);
        // newest first: the types 9, 3 and 2
        String[] opened = {null, ReviewRecordActivity.class.getName(), KnowledgeActivity.class.getName()};
        for (int row = 0; row < 3; row++) {
            shadowOf(main.get()).clearNextStartedActivities();
            list.getChildAt(row).performClick();
            Intent next = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(opened[row], next == null ? null : next.getComponent().getClassName());
        }
        // Every reminder ends up read, including the one whose click started no screen.
        until("all are read", () -> all().stream().allMatch(item -> item.read_flag.equals("1")));
    }

    /**
     * Returns the first reminder across both pages whose notice_name equals the title, or null
     * when none does.
     */
    private static RemindBean.RemindItem reminder(String title) {
        for (RemindBean.RemindItem item : all()) {
            if (item.notice_name.equals(title)) {
                return item;
            }
        }
        return null;
    }

    private static List<RemindBean.RemindItem> all() {
        List<RemindBean.RemindItem> all = new ArrayList<>(RemindApi.getInstance().getRemindList("").blockingFirst().model.data);
        // The second page is asked for with the id of the first page's last item, so an empty
        // first page throws here; a null second page leaves only the first.
        List<RemindBean.RemindItem> more = RemindApi.getInstance().getRemindList(all.get(all.size() - 1).id).blockingFirst().model.data;
        if (more != null) {
            all.addAll(more);
        }
        return all;
    }
}
