/*
 * Checks how the app routes push-service custom messages and chat-service call broadcasts while
 * MainActivity is open for a freshly signed-up user. push() builds a JSON message from a type, a
 * question id and a review id, broadcasts it to the app, and opens the NotificationActivity that
 * the broadcast starts. accept() then taps that screen's confirm button and returns whatever it
 * started. Before each test the app's open screens are finished and main is opened, so routing
 * starts from the main screen alone.
 */
package com.pelmevia.kfgj.ui.notify;

import static com.pelmevia.kfgj.JobRun.open;
import static com.pelmevia.kfgj.JobRun.texts;
import static com.pelmevia.kfgj.JobRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.CallReceiver;
import com.pelmevia.kfgj.JobRun;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.manager.ActivityViewManager;
import com.pelmevia.kfgj.ui.home.onlinereview.cure.CureActivity;
import com.pelmevia.kfgj.ui.home.onlinereview.history.ReviewRecordActivity;
import com.pelmevia.kfgj.ui.home.usedrug.UseDrugActivity;
import com.pelmevia.kfgj.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Messages from the push and call services while the app is on its main screen. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void onMainScreen() throws Exception {
        JobRun.signUpAndLogIn("13709090051", "蒋丽", "110108198309090066");
        // screens other tests left open are closed: the app's own list of them decides where a push goes
        ActivityViewManager.getInstance().finishAllOpenActivity();
        // main is held as a controller so each test can pause, resume or destroy the main screen
        // itself.
        main = open(MainActivity.class, new Intent(app, MainActivity.class));
    }

    @Test
    public void pushMessageOpensTheScreenOrPostsTheEventOfItsCode() throws Exception {
        // Type 1 leads to UseDrugActivity, type 8 starts nothing, and types 2, 3 and 4 each lead
        // to ReviewRecordActivity.
        assertEquals(UseDrugActivity.class.getName(), accept(push("1", "", "")).getComponent().getClassName());
        assertEquals(null, accept(push("8", "", "")));
        for (String code : new String[]{"2", "3", "4"}) {
            assertEquals(ReviewRecordActivity.class.getName(), accept(push(code, "", "")).getComponent().getClassName());
        }
        // Type 7 opens CureActivity and passes the message's reviewId on as the reviewId extra.
        Intent room = accept(push("7", "", "R77"));
        assertEquals(CureActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("R77", room.getStringExtra("reviewId"));

        // in the waiting room: a review message brings it back to the front, the end of the review closes it
        ActivityController<CureActivity> cure = open(CureActivity.class, room);
        Intent front = accept(push("3", "", ""));
        // With CureActivity open, a type 3 message yields an ACTION_MAIN intent aimed at
        // CureActivity instead of a new ReviewRecordActivity.
        assertEquals(Intent.ACTION_MAIN, front.getAction());
        assertEquals(CureActivity.class.getName(), front.getComponent().getClassName());
        assertEquals(null, accept(push("6", "", "")));
        assertTrue(cure.get().isFinishing());
        // The finished waiting room is taken through the rest of its lifecycle before the next
        // push.
        cure.pause().stop().destroy();

        // an answer to a question: the main screen goes to the ask tab, at the question
        assertEquals(null, accept(push("5", "Q9", "")));
        // Pausing and resuming main lets it act on the question push, after which the ask fragment
        // is the visible one.
        main.pause().resume();
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("ask").isVisible());
        WebView ask = main.get().findViewById(R.id.wb_ask_load);
        // Reporting full progress to the ask WebView's chrome client is what makes it load the
        // showAlert call with the question id Q9.
        shadowOf(ask).getWebChromeClient().onProgressChanged(ask, 100);
        assertEquals("javascript:showAlert(\"/issueDetails?Q9\")", shadowOf(ask).getLastLoadedUrl());
    }

    @Test
    public void incomingCallReachesTheChatServiceReceiver() throws Exception {
        String action = EMClient.getInstance().callManager().getIncomingCallBroadcastAction();
        // The call receiver is found among the app's receivers while main is alive, and none is
        // left once main is destroyed at the end.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(action)).stream().anyMatch(r -> r instanceof CallReceiver));
        ShadowLog.clear();
        app.sendBroadcast(new Intent(action).putExtra("from", "doctor_chen").putExtra("type", "video"));
        // Delivery is asynchronous, so the test waits for the single log line CallReceiver writes,
        // which names the call type and the caller.
        until("the call is received", () -> ShadowLog.getLogsForTag("CallReceiver").size() == 1);
        assertEquals("incoming video call from doctor_chen", ShadowLog.getLogsForTag("CallReceiver").get(0).msg);
        main.pause().stop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(action)).isEmpty());
    }

    /** A custom message of the push service, as its broadcast hands it to the app: the NotificationActivity it opens. */
    private ActivityController<NotificationActivity> push(String type, String questionId, String reviewId) {
        // The tip and context each get the type appended, so the notification's texts can be
        // matched to this push.
        String message = "{\"type\":\"" + type + "\",\"tip\":\"康复管家提醒" + type + "\",\"context\":\"消息内容" + type
                + "\",\"patientQuestionId\":\"" + questionId + "\",\"reviewId\":\"" + reviewId + "\"}";
        // Clearing earlier started activities first means the wait below ends on this message's
        // NotificationActivity and not on a leftover intent.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, message));
        until("the message is received", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), shown.getComponent().getClassName());
        // resolveActivity shows that the manifest declares an activity for the started intent.
        assertTrue(app.getPackageManager().resolveActivity(shown, 0) != null);
        ActivityController<NotificationActivity> notification = open(NotificationActivity.class, shown);
        // The notification's first two texts are the tip and then the context.
        assertEquals(List.of("康复管家提醒" + type, "消息内容" + type), texts(notification.get().getWindow().getDecorView()).subList(0, 2));
        return notification;
    }

    /** Taps "查看" on the message: the screen it starts (null if none). */
    private static Intent accept(ActivityController<NotificationActivity> notification) {
        Activity shown = notification.get();
        // Clearing first means the intent read below is the one started by the confirm tap; the
        // tap must also finish the notification.
        shadowOf(shown).clearNextStartedActivities();
        shown.findViewById(R.id.tv_jpushmsg_yes).performClick();
        assertTrue(shown.isFinishing());
        Intent next = shadowOf(shown).getNextStartedActivity();
        // The started intent is read before the notification is destroyed, and null is returned
        // when the tap started nothing.
        notification.pause().stop().destroy();
        return next;
    }
}
