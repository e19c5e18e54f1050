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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.ui.login.LoginActivity1;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * What the job tests of the drug, reminder, review, ask, knowledge and push jobs do as a user,
 * beside Jobs: the log-in once the account is there, screens opened with the Intents the app
 * passes and followed through the manifest, the photo picker answered, and the main looper run a
 * frame at a time while the backend answers.
 */
public final class JobRun {

    private JobRun() {
    }

    /** The phones registered on the backend replacement in this run (it keeps its accounts for the whole run). */
    private static final Set<String> REGISTERED = new HashSet<>();

    /**
     * Registers the phone as the register screen does (Jobs), unless a test run before registered
     * it, then logs in on the log-in screen. The screen the log-in goes on to (the profile wizard or
     * the main screen) is not followed.
     */
    public static void signUpAndLogIn(String phone, String name, String idNo) {
        new Jobs(); // nobody signed in yet, the backend replacement up
        if (REGISTERED.add(phone)) {
            Jobs.register(phone, name, idNo);
        }
        ActivityController<LoginActivity1> login = open(LoginActivity1.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity1.class));
        Jobs.type(login.get(), R.id.et_loginfragment_phonenum, phone);
        Jobs.type(login.get(), R.id.et_loginfragment_password, Jobs.PASSWORD);
        login.get().findViewById(R.id.tv_loginfragment_login).performClick();
        until("the log-in screen closes", () -> login.get().isFinishing());
        login.pause().stop().destroy();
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
        View view = Jobs.shown(root, text);
        assertTrue("no view shows " + text + " in " + texts(root), view != null);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
