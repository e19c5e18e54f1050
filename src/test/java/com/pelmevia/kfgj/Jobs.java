package com.pelmevia.kfgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmevia.kfgj.constant.UserInfoConstant;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.LoginApi;
import com.pelmevia.kfgj.ui.login.LoginActivity1;
import com.pelmevia.kfgj.utils.Md5Utils;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs jobs deeper in the program as a user reaches them: a screen opened with the Intent the app
 * passes, then followed as StartRun follows the start (back stack, results, finished screens);
 * accounts made on the backend replacement as the register screen makes them, and the log-in
 * screen used as a user uses it.
 */
public final class Jobs {

    public static final String PASSWORD = "kfgj2026";

    private final StartRun run = new StartRun();

    /** Nobody signed in, as on a fresh install; the backend replacement up. */
    public Jobs() {
        WorkPreference.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        WorkPreference.INSTANCE.clear();
        UserInfoConstant.UserType = 0;
        TestBackend.get();
    }

    /** Starts the program from its launcher as StartRun does; returns the screen it settles on. */
    public Activity start() throws Exception {
        return run.start();
    }

    /** Opens a screen and follows the program until it settles; returns the screen on top. */
    public Activity open(Intent intent) throws Exception {
        run.open(intent, -1);
        run.settle();
        return run.top();
    }

    public Activity open(Class<? extends Activity> screen) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Follows the program after a user's move until it settles; returns the screen on top. */
    public Activity settle() throws Exception {
        run.settle();
        return run.top();
    }

    public List<String> started() {
        return run.started;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Registers an account with the SMS code the backend sent, as the register screen does. */
    public static void register(String phone, String name, String idNo) {
        assertEquals("00000", ((Map<?, ?>) LoginApi.getInstance().getSmsCode(phone).blockingFirst()).get("code"));
        String sms = TestBackend.get().lastSmsCode(phone);
        Object answer = LoginApi.getInstance().register(phone, Md5Utils.getStringMD5(PASSWORD), name, sms, idNo, "").blockingFirst();
        assertEquals("00000", ((Map<?, ?>) answer).get("code"));
    }

    /** A new account, logged in on the log-in screen; returns the screen the log-in leads to. */
    public Activity signUp(String phone, String name, String idNo) throws Exception {
        register(phone, name, idNo);
        return logIn(phone, PASSWORD);
    }

    /** Logs in on the log-in screen with phone and password; returns the screen it leads to. */
    public Activity logIn(String phone, String password) throws Exception {
        Activity login = open(LoginActivity1.class);
        type(login, R.id.et_loginfragment_phonenum, phone);
        type(login, R.id.et_loginfragment_password, password);
        login.findViewById(R.id.tv_loginfragment_login).performClick();
        return settle();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The text view on screen that shows this text, or null. */
    public static TextView shown(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView shown(Activity screen, String text) {
        return shown(screen.getWindow().getDecorView(), text);
    }

    /** A finger dragged across the view by (dx, dy) pixels, from its middle. */
    public static void drag(View view, float dx, float dy) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** A valid ID number (right check digit) born on the given yyyyMMdd, told apart by serial. */
    public static String idNumber(String birthday, int serial) {
        String first17 = "110101" + birthday + String.format("%03d", serial % 1000);
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * weights[i];
        }
        return first17 + "10X98765432".charAt(sum % 11);
    }
}
