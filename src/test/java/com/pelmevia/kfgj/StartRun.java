package com.pelmevia.kfgj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmevia.kfgj.ui.agreement.Agreementctivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Starts the program as a user does and follows it: the launcher activity that the manifest names
 * (found through the package manager), then every activity the program starts, on a back stack
 * with the usual lifecycle, results handed back to the screens that asked for them, and finished
 * screens closed; activities outside the program (the system's permission dialog) are noted, not
 * followed. The main looper and the clock run until nothing new has happened for 5 s of app
 * time. The only input is the user's: accepting the agreement screen with its button.
 */
public final class StartRun {

    private static final long QUIET_APP_MS = 5000;
    private static final long LIMIT_REAL_MS = 60000;

    /** An open screen and the request code it was started with for a result (-1 if none). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final LinkedList<Screen> stack = new LinkedList<>();
    /** Class names of the activities started, in order. */
    public final List<String> started = new ArrayList<>();
    /** Actions of the intents started for activities outside the program (not followed). */
    public final List<String> outside = new ArrayList<>();
    /** The last of those intents, for a test to answer as the outside activity would. */
    public Intent lastOutside;

    /** Runs the program from its launcher until it settles; returns the activity on screen. */
    public Activity start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        launch.setClassName(app, launchers.get(0).activityInfo.name);
        open(launch, -1);
        settle();
        return top();
    }

    /** Opens a screen of the program as the screen before it would, and follows it until it settles. */
    public Activity from(Intent intent) throws Exception {
        open(intent, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.getLast().activity();
    }

    /** Runs the looper and follows the program until 5 s of app time pass with nothing new. */
    public void settle() throws Exception {
        long realEnd = System.currentTimeMillis() + LIMIT_REAL_MS;
        long quietFrom = SystemClock.uptimeMillis();
        while (SystemClock.uptimeMillis() - quietFrom < QUIET_APP_MS) {
            if (System.currentTimeMillis() > realEnd) {
                throw new IllegalStateException("the program did not settle; on screen: " + top());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            if (step()) {
                quietFrom = SystemClock.uptimeMillis();
            }
        }
    }

    /** One move of the program or the user; false when there was none. */
    private boolean step() throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
        if (next != null) {
            open(next.intent, next.requestCode);
            return true;
        }
        Screen top = stack.getLast();
        if (top.activity().isFinishing()) {
            closeTop();
            return true;
        }
        for (Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
            Screen screen = it.next();
            if (screen != top && screen.activity().isFinishing()) {
                screen.controller.destroy();
                it.remove();
                return true;
            }
        }
        if (top.activity() instanceof Agreementctivity) {
            top.activity().findViewById(R.id.tv_updateapk_yes).performClick();
            return true;
        }
        return false;
    }

    void open(Intent intent, int requestCode) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            // e.g. the system's permission dialog: not the program's, so not followed
            outside.add(intent.getAction());
            lastOutside = intent;
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        started.add(type.getName());
        Screen below = stack.peekLast();
        if (below != null) {
            below.controller.pause();
        }
        stack.add(new Screen(Robolectric.buildActivity(type, intent).setup(), requestCode));
        if (below != null) {
            below.controller.stop();
        }
    }

    private void closeTop() {
        Screen top = stack.removeLast();
        top.controller.pause();
        Screen below = stack.peekLast();
        if (below != null) {
            if (top.requestCode >= 0) {
                ShadowActivity result = shadowOf(top.activity());
                shadowOf(below.activity()).callOnActivityResult(top.requestCode, result.getResultCode(), result.getResultIntent());
            }
            below.controller.restart().resume();
        }
        top.controller.stop().destroy();
    }

    /** The texts that the views on screen show, in layout order. */
    public static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
