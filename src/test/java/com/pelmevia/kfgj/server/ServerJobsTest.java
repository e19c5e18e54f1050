/*
 * Runs the account and health-record jobs through LoginApi, MineApi and HomeApi against the shared
 * TestBackend. setUp initializes the preferences, clears the stored token so that each test begins
 * signed out, and makes sure the backend is running. The register helper asks the backend for an
 * SMS code, reads the code back from the backend, and registers with it. logIn stores the returned
 * token in WorkPreference, where later calls find it. Backend state lasts for the whole run, so
 * every test registers its own phone number. Some calls yield plain maps, and the code helper
 * reads "code" out of those.
 */
package com.pelmevia.kfgj.server;

import static org.junit.Assert.assertEquals;

import com.pelmevia.kfgj.TestBackend;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.HealthManageMapBean;
import com.pelmevia.kfgj.bean.IdCardBean;
import com.pelmevia.kfgj.bean.LoginBean;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.preference.SettingPreference;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.api.LoginApi;
import com.pelmevia.kfgj.server.api.MineApi;
import com.pelmevia.kfgj.utils.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The account and record jobs through the app's own server layer, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * The same MD5 hash is used both to register and to log in, so the backend only ever receives
     * the hashed form.
     */
    private static final String PASSWORD = Md5Utils.getStringMD5("kfgj2026");

    @Before
    public void setUp() {
        WorkPreference.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        SettingPreference.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        // An empty token means no call carries a live session until logIn stores one;
        // callsWithoutALiveTokenAreRefused relies on this.
        WorkPreference.INSTANCE.setToken("");
        TestBackend.get();
    }

    @Test
    public void registerWithSmsCodeLogInAndReadTheUserBack() {
        // The ID-number lookup returns the hospital's patient record; its name and dotPatientId
        // are passed to register, which links the new account to that record.
        BaseResponse<IdCardBean> patient = LoginApi.getInstance().getInfoByIdcard("320106195807224023").blockingFirst();
        assertEquals("李秀英", patient.model.pName);
        register("13911110001", patient.model.pName, "320106195807224023", patient.model.dotPatientId);

        logIn("13911110001", PASSWORD);
        UserInfo user = MineApi.getInstance().getUserInfo().blockingFirst().model;
        assertEquals("李秀英", user.p_name);
        assertEquals("13911110001", user.p_phone);
        assertEquals("女", user.gender);
        assertEquals("1", user.zxfc_flag);
        assertEquals("滨江市中心医院内分泌科", user.hospital_name);
        // A newly registered user is expected to have base info still to fill in.
        assertEquals(1, user.needFillBaseInfo);
    }

    @Test
    public void logInIsRefusedWithAWrongPasswordOrSmsCode() {
        // An empty dotPatientId registers without a linked hospital record.
        register("13911110002", "张伟", "11010819900101001X", "");

        // The account exists, so a refusal here comes from the password hash alone.
        BaseResponse<LoginBean> wrongPassword = LoginApi.getInstance()
                .accountLogin("13911110002", Md5Utils.getStringMD5("wrong")).blockingFirst();
        assertEquals("00001", wrongPassword.code);
        assertEquals("手机号或密码错误", wrongPassword.msg);

        assertEquals("00000", code(LoginApi.getInstance().getLoginSmsCode("13911110002").blockingFirst()));
        String sent = TestBackend.get().lastSmsCode("13911110002");
        // Picks a code that differs from the one sent: "000001" if the backend sent "000000",
        // otherwise "000000".
        String wrong = sent.equals("000000") ? "000001" : "000000";
        BaseResponse<LoginBean> wrongCode = LoginApi.getInstance().smsCodeLogin("13911110002", wrong).blockingFirst();
        assertEquals("验证码错误", wrongCode.msg);
        // The right code still logs in after a failed attempt.
        assertEquals("00000", LoginApi.getInstance().smsCodeLogin("13911110002", sent).blockingFirst().code);
    }

    @Test
    public void bloodPressureWrittenByDateIsReadBackByRange() {
        register("13911110003", "刘洋", "110108198512120021", "");
        logIn("13911110003", PASSWORD);
        LocalDate today = LocalDate.now();
        // Readings are dated 20 days and 2 days back. The third argument shows up as type "2" and
        // the fourth as type "1", so 78/128 become 2=78 and 1=128.
        assertEquals("00000", code(HomeApi.getInstance().addXy("", today.minusDays(20).toString(), "78", "128").blockingFirst()));
        assertEquals("00000", code(HomeApi.getInstance().addXy("", today.minusDays(2).toString(), "85", "135").blockingFirst()));

        // A range from six days back to today holds only the reading from 2 days ago.
        List<HealthManageMapBean.HealthMapItem> week = HomeApi.getInstance()
                .getHealthMap(today.minusDays(6).toString(), today.toString()).blockingFirst().model.data;
        // x_date is the ISO date without its year: substring(5) turns yyyy-MM-dd into MM-dd.
        assertEquals(List.of(today.minusDays(2).toString().substring(5) + "=135"), points(week, "1"));
        assertEquals(List.of(today.minusDays(2).toString().substring(5) + "=85"), points(week, "2"));
        // The test expects ten items in total for the range, of all types, not just types 1 and 2.
        assertEquals(10, week.size());

        List<HealthManageMapBean.HealthMapItem> month = HomeApi.getInstance()
                .getHealthMap(today.minusMonths(1).toString(), today.toString()).blockingFirst().model.data;
        // A one-month range holds both readings, oldest first.
        assertEquals(List.of(today.minusDays(20).toString().substring(5) + "=128",
                today.minusDays(2).toString().substring(5) + "=135"), points(month, "1"));
    }

    @Test
    public void callsWithoutALiveTokenAreRefused() {
        // With no token at all, the call is refused with "00004".
        assertEquals("00004", MineApi.getInstance().getUserInfo().blockingFirst().code);

        register("13911110004", "陈静", "110108197806060031", "");
        logIn("13911110004", PASSWORD);
        assertEquals("00000", MineApi.getInstance().getUserInfo().blockingFirst().code);
        // loginOut ends the session on the server, but WorkPreference still holds the token, so
        // the next call sends a dead token and gets "00003" instead.
        assertEquals("00000", code(MineApi.getInstance().loginOut().blockingFirst()));
        assertEquals("00003", MineApi.getInstance().getUserInfo().blockingFirst().code);
    }

    /** Registers with the SMS code the backend sent, as RegisterActivty does. */
    private static void register(String phone, String name, String idNo, String dotPatientId) {
        assertEquals("00000", code(LoginApi.getInstance().getSmsCode(phone).blockingFirst()));
        String sms = TestBackend.get().lastSmsCode(phone);
        // Registration uses the code the backend reports as sent, as a user would type it from the
        // SMS.
        assertEquals("00000", code(LoginApi.getInstance().register(phone, PASSWORD, name, sms, idNo, dotPatientId).blockingFirst()));
    }

    /** Logs in by password and keeps the token as UserManager does. */
    private static void logIn(String phone, String password) {
        BaseResponse<LoginBean> login = LoginApi.getInstance().accountLogin(phone, password).blockingFirst();
        assertEquals("00000", login.code);
        // Every later call in the test sends this token.
        WorkPreference.INSTANCE.setToken(login.model.token);
    }

    private static Object code(Object response) {
        // Only valid for calls whose observable yields a Map; any other response type would fail
        // this cast.
        return ((Map<?, ?>) response).get("code");
    }

    /** The chart points of one type as "x_date=y_value". */
    private static List<String> points(List<HealthManageMapBean.HealthMapItem> data, String type) {
        List<String> points = new ArrayList<>();
        for (HealthManageMapBean.HealthMapItem item : data) {
            // Keeps only the items of the given type and flattens their points in the order they
            // came.
            if (item.type.equals(type)) {
                item.xy.forEach(point -> points.add(point.x_date + "=" + point.y_value));
            }
        }
        return points;
    }
}
