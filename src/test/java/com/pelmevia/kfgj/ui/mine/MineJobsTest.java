/*
 * Drives the Mine tab of the main screen under Robolectric against the test backend. Each test
 * signs up a new user with Jobs and uses a phone number no other test here uses. It opens the main
 * screen on the Mine tab through mineTab, clicks views, and lets Jobs.settle run until the next
 * foreground activity is reached. It then checks what the screens show and what MineApi reports
 * the server has saved. The helpers mine and text read views either from the Mine fragment, found
 * by its "mine" tag, or from any activity's whole window.
 */
package com.pelmevia.kfgj.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelmevia.kfgj.Jobs;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.TestBackend;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.constant.UserInfoConstant;
import com.pelmevia.kfgj.preference.SettingPreference;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.api.MineApi;
import com.pelmevia.kfgj.ui.login.AgreementWebActivity;
import com.pelmevia.kfgj.ui.login.LoginActivity1;
import com.pelmevia.kfgj.ui.main.MainActivity;
import com.pelmevia.kfgj.ui.mine.about.AboutActivity;
import com.pelmevia.kfgj.ui.mine.about.UpdateExplainActivity;
import com.pelmevia.kfgj.ui.mine.account.AccountInfoActivity;
import com.pelmevia.kfgj.ui.mine.account.EmergencyContactaActivity;
import com.pelmevia.kfgj.ui.mine.casehistroy.CaseHistoryActivity;
import com.pelmevia.kfgj.ui.mine.casehistroy.CaseHistoryListActivity;
import com.pelmevia.kfgj.ui.mine.device.MyDeviceActivity;
import com.pelmevia.kfgj.ui.mine.feedback.FeedBackActivity;
import com.pelmevia.kfgj.ui.mine.help.HelpActivity;
import com.pelmevia.kfgj.ui.mine.password.EditPwdActivity;
import com.pelmevia.kfgj.ui.userInfo.SexActivity;
import com.pelmevia.kfgj.view.XCRoundRectImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

/** The Mine tab's jobs, from the main screen a signed-in user reaches. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    @Test
    public void headerShowsNameMaskedPhoneAndPortrait() throws Exception {
        Jobs jobs = new Jobs();
        jobs.signUp("13700000701", "李七", Jobs.idNumber("19700707", 701));
        // The portrait is uploaded straight through MineApi before the tab opens, so the header
        // has a stored picture to load when it first binds; picture() supplies the file.
        assertEquals("00000", MineApi.getInstance().uploadHeader("13700000701", picture()).blockingFirst().code);

        Activity main = mineTab(jobs);
        assertEquals("李七", text(mine(main), R.id.tv_minefragment_name));
        // The phone is masked by keeping the first three and last four digits, so 13700000701
        // shows as 137****0701.
        assertEquals("137****0701", text(mine(main), R.id.tv_minefragment_phone));
        XCRoundRectImageView portrait = mine(main).findViewById(R.id.xiv_minefragment_header);
        // The header starts on the pic_loading placeholder, so the wait ends only when a drawable
        // not created from that resource has replaced it.
        Jobs.waitFor(() -> portrait.getDrawable() != null && shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.mipmap.pic_loading);
    }

    @Test
    public void logOutFromTheMineTab() throws Exception {
        Jobs jobs = new Jobs();
        jobs.signUp("13700000601", "周六", Jobs.idNumber("19600606", 601));
        // The token is kept so it can be put back after logout, to see whether the server still
        // answers it.
        String token = WorkPreference.INSTANCE.getToken();
        Activity main = mineTab(jobs);
        assertEquals("退出登录", text(mine(main), R.id.tv_out));

        // On the Mine page the view with id iv_homefragment_emergencycall is the one this test
        // expects to log out; settle then yields the login screen while main finishes.
        mine(main).findViewById(R.id.iv_homefragment_emergencycall).performClick();
        assertTrue(jobs.settle() instanceof LoginActivity1);
        assertTrue(main.isFinishing());
        // Logout leaves the stored token as an empty string.
        assertEquals("", WorkPreference.INSTANCE.getToken());
        // With the old token restored, getUserInfo gets "00003" rather than the "00000" seen on
        // success elsewhere, so the old token no longer brings the user's info back.
        WorkPreference.INSTANCE.setToken(token);
        assertEquals("00003", MineApi.getInstance().getUserInfo().blockingFirst().code);
    }

    @Test
    public void anEndedSessionLogsOutThroughTheDialog() throws Exception {
        Jobs jobs = new Jobs();
        jobs.signUp("13700000602", "吴六", Jobs.idNumber("19600612", 602));
        Activity main = mineTab(jobs);
        // the session ends on the server (signed out elsewhere); the app still holds its token
        assertEquals("00000", ((Map<?, ?>) MineApi.getInstance().loginOut().blockingFirst()).get("code"));

        // Switching to Home and back to Mine makes the tab load again with the token the server
        // has dropped, and the test waits for a dialog to show after that.
        main.findViewById(R.id.ll_main_home).performClick();
        main.findViewById(R.id.ll_main_mine).performClick();
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.tv_logoutdialog_sure));
        // While the dialog is up the app still holds its 32-character token; it is cleared only
        // after the dialog's sure button is clicked.
        assertEquals(32, WorkPreference.INSTANCE.getToken().length());
        dialog.findViewById(R.id.tv_logoutdialog_sure).performClick();
        assertTrue(jobs.settle() instanceof LoginActivity1);
        assertTrue(main.isFinishing());
        assertEquals("", WorkPreference.INSTANCE.getToken());
    }

    @Test
    public void editAccountInfoAndEmergencyContact() throws Exception {
        Jobs jobs = new Jobs();
        jobs.signUp("13700000801", "郑八", Jobs.idNumber("19800808", 801));
        Activity main = mineTab(jobs);

        mine(main).findViewById(R.id.ll_jibenxinxi).performClick();
        Activity account = jobs.settle();
        assertTrue(account.toString(), account instanceof AccountInfoActivity);
        assertEquals("137****0801", text(account, R.id.tv_accountinfo_phonetype));

        // Storage permissions are granted up front so tapping the header goes straight to an
        // ACTION_GET_CONTENT album request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        account.findViewById(R.id.rl_accountinfo_header).performClick();
        ShadowActivity.IntentForResult album = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // The album request is answered with RESULT_OK and a file URI of a PNG from picture();
        // settle then lets the screen handle it.
        shadowOf(account).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        jobs.settle();
        account.findViewById(R.id.rl_accountinfo_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_edituserinfo_content)).setText("郑八八");
        dialog.findViewById(R.id.tv_edituserinfo_sure).performClick();
        jobs.settle();
        assertEquals("郑八八", text(account, R.id.tv_accountinfo_name));
        // zdb_unti2 switches the weight unit; the server later reports weight_unit "2" for this
        // user.
        account.findViewById(R.id.zdb_unti2).performClick();
        jobs.settle();
        // Finishing the account screen and settling brings the main screen back to the front
        // before the Mine page is clicked again.
        account.finish();
        jobs.settle();

        mine(main).findViewById(R.id.ll_lianxir).performClick();
        Activity contact = jobs.settle();
        assertTrue(contact instanceof EmergencyContactaActivity);
        // The emergency contact screen uses the same row ids and the same edit dialog as the
        // account screen; each dialog is taken as the latest one right after its row is tapped.
        contact.findViewById(R.id.rl_accountinfo_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_edituserinfo_content)).setText("郑小八");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edituserinfo_sure).performClick();
        contact.findViewById(R.id.rl_accountinfo_phone).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_edituserinfo_content)).setText("13700009801");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edituserinfo_sure).performClick();
        jobs.settle();
        assertEquals("13700009801", text(contact, R.id.tv_accountinfo_phonetype));

        // Reading the user back from the server checks that every edit was sent, not only shown:
        // the new name, the unit, a portrait URL on the local test server and both contact fields.
        UserInfo saved = MineApi.getInstance().getUserInfo().blockingFirst().model;
        assertEquals("郑八八", saved.p_name);
        assertEquals("2", saved.weight_unit);
        assertTrue(saved.portrait_url, saved.portrait_url.startsWith("http://127.0.0.1"));
        assertEquals("郑小八", saved.emergency_name);
        assertEquals("13700009801", saved.emergency_phone);
    }

    @Test
    public void changePasswordBySmsCodeThenLogInWithIt() throws Exception {
        Jobs jobs = new Jobs();
        jobs.signUp("13700000901", "王九", Jobs.idNumber("19900909", 901));
        Activity main = mineTab(jobs);
        mine(main).findViewById(R.id.ll_minefragment_editpwd).performClick();
        Activity edit = jobs.settle();
        assertTrue(edit instanceof EditPwdActivity);
        assertEquals("当前绑定手机号：137****0901", text(edit, R.id.tv_editpwd_title));
        edit.findViewById(R.id.tv_editpwd_getcode).performClick();
        // The code button turns into a countdown ending in 秒 after the SMS request; only then does
        // the test backend have a code for lastSmsCode to return.
        Jobs.waitFor(() -> text(edit, R.id.tv_editpwd_getcode).endsWith("秒"));
        Jobs.type(edit, R.id.et_editpwd_smscode, TestBackend.get().lastSmsCode("13700000901"));
        Jobs.type(edit, R.id.et_editpwd_newpwd, "newpass9");
        Jobs.type(edit, R.id.et_editpwd_newpwd2, "newpass9");
        edit.findViewById(R.id.tv_editpwd_submit).performClick();
        // A successful submit finishes the edit screen, so settle returns main, and a 修改成功 toast
        // is shown.
        assertEquals(main, jobs.settle());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Clearing the preferences drops the session; logging in with the new password reaches
        // SexActivity, the wizard's first screen, as this user never went through the wizard.
        WorkPreference.INSTANCE.clear();
        assertTrue(jobs.logIn("13700000901", "newpass9") instanceof SexActivity);
    }

    @Test
    public void myDevicesAboutVersionHistoryAndAgreements() throws Exception {
        Jobs jobs = new Jobs();
        jobs.signUp("13700001001", "冯十", Jobs.idNumber("19701010", 1));
        // a blood pressure monitor bound as the blood pressure screen binds one after its scan
        assertEquals("00000", ((Map<?, ?>) HomeApi.getInstance().cancelBdBooldDevice("BQ20260042").blockingFirst()).get("code"));
        Activity main = mineTab(jobs);

        mine(main).findViewById(R.id.ll_shebei).performClick();
        Activity devices = jobs.settle();
        assertTrue(devices instanceof MyDeviceActivity);
        assertNotNull(Jobs.shown(devices, "柏群血压计"));
        // Each device row shows its number after a 编号： prefix.
        assertNotNull(Jobs.shown(devices, "编号：BQ20260042"));
        devices.finish();
        jobs.settle();

        mine(main).findViewById(R.id.ll_guanyu).performClick();
        Activity about = jobs.settle();
        assertTrue(about instanceof AboutActivity);
        // The version line is 版本 followed by the version name that SettingPreference holds.
        assertEquals("版本" + SettingPreference.INSTANCE.getAppVersionName(), text(about, R.id.tv_version));
        about.findViewById(R.id.ll_update).performClick();
        Activity history = jobs.settle();
        assertTrue(history instanceof UpdateExplainActivity);
        // The history screen heads with V1.2.0 and its notes, and V1.1.0 appears further down the
        // same screen.
        assertEquals("V1.2.0", text(history, R.id.tv_version));
        assertNotNull(Jobs.shown(history, "优化健康数据图表"));
        assertNotNull(Jobs.shown(history, "V1.1.0"));
        history.finish();
        jobs.settle();

        about.findViewById(R.id.rl_yinsi).performClick();
        Activity privacy = jobs.settle();
        assertTrue(privacy instanceof AgreementWebActivity);
        // The privacy row rl_yinsi and the agreement row rl_xieyi open the same
        // AgreementWebActivity, told apart only by the page its WebView last loads, 005_01 or
        // 005_02.
        assertTrue(shadowOf((WebView) privacy.findViewById(R.id.wb_commonwebview_load)).getLastLoadedUrl().endsWith("pages/agreement/005_01.html"));
        privacy.finish();
        jobs.settle();
        about.findViewById(R.id.rl_xieyi).performClick();
        Activity agreement = jobs.settle();
        assertTrue(shadowOf((WebView) agreement.findViewById(R.id.wb_commonwebview_load)).getLastLoadedUrl().endsWith("pages/agreement/005_02.html"));
    }

    @Test
    public void feedbackIsSent() throws Exception {
        Jobs jobs = new Jobs();
        jobs.signUp("13700001101", "陈十一", Jobs.idNumber("19711111", 111));
        Activity main = mineTab(jobs);
        mine(main).findViewById(R.id.ll_minefragment_feedback).performClick();
        Activity feedback = jobs.settle();
        assertTrue(feedback instanceof FeedBackActivity);
        Jobs.type(feedback, R.id.et_feedback_content, "血压曲线希望能按周查看");
        feedback.findViewById(R.id.tv_feedback_submit).performClick();
        // A successful submit closes the feedback screen, so settle returns main, and the toast
        // reads 意见反馈成功！.
        assertEquals(main, jobs.settle());
        assertEquals("意见反馈成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void caseHistoryListAndOneRecord() throws Exception {
        Jobs jobs = new Jobs();
        // Unlike the other tests, this one passes a literal ID number rather than one built with
        // Jobs.idNumber.
        jobs.signUp("13700001201", "周建华", "440106197011203012");
        Activity main = mineTab(jobs);
        mine(main).findViewById(R.id.ll_minefragment_casehistory).performClick();
        Activity list = jobs.settle();
        assertTrue(list.toString(), list instanceof CaseHistoryListActivity);
        TextView hospital = Jobs.shown(list, "滨江市第一人民医院心内科");
        assertNotNull(Jobs.shown(list, "不稳定型心绞痛"));
        ((View) hospital.getParent()).performClick();
        Activity record = jobs.settle();
        assertTrue(record.toString(), record instanceof CaseHistoryActivity);
        assertEquals("周建华", text(record, R.id.tv_casehistory_name));
        assertEquals("2026-04-02", text(record, R.id.tv_casehistory_entertime));
        assertEquals("规律服药，控制血压血脂，戒烟限酒，适量运动", text(record, R.id.tv_casehistory_doctorsay));
    }

    @Test
    public void legacyMineFragmentOpensHelp() throws Exception {
        Jobs jobs = new Jobs();
        // MineFragment is hosted in a plain FragmentActivity rather than MainActivity, and no one
        // signs up, so the page ends on its 点击登录 state.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        host.findViewById(R.id.ll_minefragment_help).performClick();
        // The help click only records the intent in the shadow; jobs.open then starts that
        // activity.
        Intent help = shadowOf(host).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        Activity page = jobs.open(help);
        WebView web = page.findViewById(R.id.wb_commonwebview_load);
        String url = shadowOf(web).getLastLoadedUrl();
        // The help URL ends in help.html?token= with nothing after it, and the page it points to
        // is fetched for real and must contain 使用帮助.
        assertTrue(url, url.endsWith("patient/help.html?token="));
        try (InputStream served = new URL(url).openStream()) {
            assertTrue(new String(served.readAllBytes(), StandardCharsets.UTF_8).contains("使用帮助"));
        }
        assertEquals("点击登录", text(host, R.id.tv_minefragment_exit));
    }

    /** The main screen with the Mine tab shown, as a signed-in user reaches it. */
    private static Activity mineTab(Jobs jobs) throws Exception {
        Activity main = jobs.open(MainActivity.class);
        // Opening MainActivity must leave UserType at 1 before the Mine tab is tapped.
        assertEquals(1, UserInfoConstant.UserType);
        main.findViewById(R.id.ll_main_mine).performClick();
        // Settling after the tap makes sure the fragment tagged "mine" exists before mine() looks
        // it up.
        jobs.settle();
        return main;
    }

    /** The Mine tab's page. */
    private static View mine(Activity main) {
        // This returns the fragment's root view found by tag, so it works only after mineTab has
        // shown the tab.
        return ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    private static String text(Activity screen, int id) {
        // Searching from the decor view covers every view in the window, not only the content
        // area.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A small picture file, as the album hands one. */
    private static File picture() throws Exception {
        // A 40x40 RGB image with one coloured pixel, written as PNG to a temp file, gives the
        // upload and album flows a real image to decode.
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0x3366cc);
        File file = File.createTempFile("portrait", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }
}
