package com.pelmevia.kfgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.LoginApi;
import com.pelmevia.kfgj.ui.login.LoginActivity1;
import com.pelmevia.kfgj.utils.Md5Utils;

import me.iwf.photopicker.PhotoPickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the job tests do as a user: an account registered with the SMS code the backend sent, the
 * log-in on the app's log-in screen, screens opened with the Intents the app passes, and the main
 * looper run while the backend answers.
 */
public final class JobRun {

    private static final String PASSWORD = "kfgj2026";

    private JobRun() {
    }

    /**
     * Registers the phone with the app's server layer as RegisterActivty does (unless a test run
     * before registered it: the backend keeps its accounts for the whole run), then logs in on
     * LoginActivity1.
     */
    public static void signUpAndLogIn(String phone, String name, String idNo) {
        TestBackend.get();
        WorkPreference.INSTANCE.clear();
        Map<?, ?> sms = (Map<?, ?>) LoginApi.getInstance().getSmsCode(phone).blockingFirst();
        if ("00000".equals(sms.get("code"))) {
            Object registered = LoginApi.getInstance().register(phone, Md5Utils.getStringMD5(PASSWORD), name,
                    TestBackend.get().lastSmsCode(phone), idNo, "").blockingFirst();
            assertEquals(registered.toString(), "00000", ((Map<?, ?>) registered).get("code"));
        } else {
            assertEquals("该手机号已注册，请直接登录", sms.get("msg"));
        }
        ActivityController<LoginActivity1> login = Robolectric.buildActivity(LoginActivity1.class).setup();
        ((EditText) login.get().findViewById(R.id.et_loginfragment_phonenum)).setText(phone);
        ((EditText) login.get().findViewById(R.id.et_loginfragment_password)).setText(PASSWORD);
        login.get().findViewById(R.id.tv_loginfragment_login).performClick();
        until("the log-in screen closes", () -> login.get().isFinishing());
        login.pause().stop().destroy();
        // the screen the log-in goes on to (the profile wizard or the main screen) is not followed
        shadowOf(login.get()).clearNextStartedActivities();
    }

    /** Runs the main looper, a frame at a time, until the condition holds (at most 20 s). */
    public static void until(String what, BooleanSupplier condition) {
        until(what, 20, condition);
    }

    public static void until(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen with the Intent given, as the app starts it. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Opens the screen that this one started last, with its Intent, as the manifest declares it. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        return declared(shadowOf(from).getNextStartedActivity(), expected);
    }

    private static <T extends Activity> ActivityController<T> declared(Intent intent, Class<T> expected) {
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        assertTrue(expected + " is declared in the manifest",
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) != null);
        return open(expected, intent);
    }

    /**
     * Picks a picture in the photo picker that the activity opened for a result, as a user picks it
     * in the system's picker, and hands the pick back to the activity.
     */
    public static void pickPhoto(Activity from) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        ActivityController<PhotoPickerActivity> picker = declared(request.intent, PhotoPickerActivity.class);
        Intent system = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        shadowOf(picker.get()).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(
                picture(new File(picker.get().getCacheDir(), "picked-" + SystemClock.uptimeMillis() + ".jpg")))));
        assertTrue(picker.get().isFinishing());
        shadowOf(from).receiveResult(request.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        picker.pause().stop().destroy();
    }

    /** A small JPEG written to the file, as a camera writes a shot. */
    public static File picture(File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** A finger put on the view and moved by dx, dy pixels before it is lifted. */
    public static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The texts that the shown views under root hold, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root.isShown() && root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The row of the list on screen that shows this text (null if none does). */
    public static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The first view under root of this type. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown view under root whose text is this one (or the row it sits in). */
    public static void tap(View root, String text) {
        View view = withText(root, text);
        assertTrue("no view shows " + text + " in " + texts(root), view != null);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View withText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
