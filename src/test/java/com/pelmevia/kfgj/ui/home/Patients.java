package com.pelmevia.kfgj.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmevia.kfgj.Jobs;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.StartRun;
import com.pelmevia.kfgj.TestBackend;
import com.pelmevia.kfgj.base.UpdateUserBaseInfo;
import com.pelmevia.kfgj.constant.UserInfoConstant;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.BaseApi;
import com.pelmevia.kfgj.server.api.LoginApi;
import com.pelmevia.kfgj.server.api.MineApi;
import com.pelmevia.kfgj.ui.login.LoginActivity1;
import com.pelmevia.kfgj.ui.main.MainActivity;
import com.pelmevia.kfgj.utils.Md5Utils;

import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Patients of the backend replacement for the job tests: registered with the SMS code the backend
 * sent, their base info (sex and birthday by the ID number, height 170, weight 60) filled as the first log-in's screens fill it, then
 * signed in from the start as a user signs in: a guest's tap on 康复管理 leads to the log-in screen.
 */
public final class Patients {

    private Patients() {
    }

    /** A first start with nobody signed in; the start-up's camera and storage request was granted before. */
    public static StartRun guest() throws Exception {
        WorkPreference.INSTANCE.clear();
        UserInfoConstant.UserType = 0;
        BaseApi.SelectAgreeInfo = "0";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestBackend.get();
        StartRun run = new StartRun();
        assertTrue(run.start() instanceof MainActivity);
        return run;
    }

    /** Registers a new patient (no hospital record) and signs in; the main screen is on top. */
    public static StartRun signedIn(String phone, int serial) throws Exception {
        return signedIn(phone, "患者" + serial, idNo(serial));
    }

    public static StartRun signedIn(String phone, String name, String idNo) throws Exception {
        StartRun run = guest();
        register(phone, name, idNo, true);
        assertTrue(logIn(run, phone) instanceof MainActivity);
        assertEquals(1, UserInfoConstant.UserType);
        return run;
    }

    /** On the main screen of a guest: taps 康复管理, signs in on the log-in screen it leads to and returns where that leads. */
    public static Activity logIn(StartRun run, String phone) throws Exception {
        run.top().findViewById(R.id.rel_kfgl).performClick();
        run.settle();
        Activity login = run.top();
        assertTrue(login instanceof LoginActivity1);
        ((EditText) login.findViewById(R.id.et_loginfragment_phonenum)).setText(phone);
        ((EditText) login.findViewById(R.id.et_loginfragment_password)).setText(Jobs.PASSWORD);
        login.findViewById(R.id.tv_loginfragment_login).performClick();
        run.settle();
        return run.top();
    }

    /** An ID number of region 330108, born 1960-01-01 + serial days, with its check digit. */
    public static String idNo(int serial) {
        String base = "330108" + LocalDate.of(1960, 1, 1).plusDays(serial).toString().replace("-", "") + "808";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (base.charAt(i) - '0') * weights[i];
        }
        return base + "10X98765432".charAt(sum % 11);
    }

    /** Registers a patient; with baseInfo, also fills what the first log-in's screens ask for. */
    public static void register(String phone, String name, String idNo, boolean baseInfo) {
        String token = WorkPreference.INSTANCE.getToken();
        Jobs.register(phone, name, idNo);
        if (!baseInfo) {
            return;
        }
        WorkPreference.INSTANCE.setToken(LoginApi.getInstance().accountLogin(phone, Md5Utils.getStringMD5(Jobs.PASSWORD)).blockingFirst().model.token);
        UpdateUserBaseInfo info = new UpdateUserBaseInfo();
        List<UpdateUserBaseInfo.UpdateKeyListBean> keys = new ArrayList<>();
        String birthday = idNo.substring(6, 10) + "-" + idNo.substring(10, 12) + "-" + idNo.substring(12, 14);
        String[] pairs = {"gender", idNo.charAt(16) % 2 == 1 ? "男" : "女", "birthday", birthday, "height", "170", "weight", "60",
                "education_background", "1", "job_type", "1", "medical_history_flag", "2"};
        for (int i = 0; i < pairs.length; i += 2) {
            UpdateUserBaseInfo.UpdateKeyListBean key = new UpdateUserBaseInfo.UpdateKeyListBean();
            key.setKey(pairs[i]);
            key.setValue(pairs[i + 1]);
            keys.add(key);
        }
        info.setUpdateKeyList(keys);
        info.setMedicalHistoryIdList(new ArrayList<>());
        assertEquals("00000", code(MineApi.getInstance().editFirstUserInfo(info).blockingFirst()));
        assertEquals("00000", code(MineApi.getInstance().loginOut().blockingFirst()));
        WorkPreference.INSTANCE.setToken(token);
    }

    /** Taps the clickable view that holds a text showing exactly this; false when none shows it. */
    public static boolean tap(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            View clickable = view;
            while (!clickable.isClickable()) {
                clickable = (View) clickable.getParent();
            }
            clickable.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Object code(Object response) {
        return ((Map<?, ?>) response).get("code");
    }
}
