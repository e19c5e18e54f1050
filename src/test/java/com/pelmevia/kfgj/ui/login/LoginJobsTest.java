/*
 * Runs the sign-in side of the app as a user would: password and SMS log-in, registration with its
 * agreement pages, the ID card camera and the phone number checks. Jobs opens a screen, and settle
 * returns whichever activity is then on top. TestBackend supplies registrations and SMS codes, and
 * WorkPreference.INSTANCE is read afterwards for what a log-in stored. CardCamera is installed
 * over Robolectric's camera shadow for the whole class, and its static picture must be set before
 * a shot is taken.
 */
package com.pelmevia.kfgj.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelmevia.kfgj.Jobs;
import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.TestBackend;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.ui.userInfo.BirthdayActivity;
import com.pelmevia.kfgj.ui.userInfo.SexActivity;
import com.pelmevia.kfgj.view.CameraSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** Log-in, SMS log-in, registration and the ID card camera, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginJobsTest.CardCamera.class)
public class LoginJobsTest {

    @Test
    public void logInWithPasswordStoresTheTokenAndOpensTheProfileWizard() throws Exception {
        Jobs jobs = new Jobs();
        Jobs.register("13700000101", "赵一", Jobs.idNumber("19800101", 101));

        Activity login = jobs.open(LoginActivity1.class);
        Jobs.type(login, R.id.et_loginfragment_phonenum, "13700000101");
        Jobs.type(login, R.id.et_loginfragment_password, "wrong-password");
        login.findViewById(R.id.tv_loginfragment_login).performClick();
        // A failed log-in leaves the same login activity on top and shows an error toast.
        assertEquals(login, jobs.settle());
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

        Jobs.type(login, R.id.et_loginfragment_password, Jobs.PASSWORD);
        login.findViewById(R.id.tv_loginfragment_login).performClick();
        // The right password opens the profile wizard on SexActivity, closes the login screen and
        // stores a 32-character token along with the account's name and phone.
        Activity next = jobs.settle();
        assertTrue(next.toString(), next instanceof SexActivity);
        assertTrue(login.isFinishing());
        assertEquals(32, WorkPreference.INSTANCE.getToken().length());
        assertEquals("赵一", WorkPreference.INSTANCE.getUserName());
        assertEquals("13700000101", WorkPreference.INSTANCE.getUserPhone());
    }

    @Test
    public void logInWithSmsCode() throws Exception {
        Jobs jobs = new Jobs();
        Jobs.register("13700000102", "钱二", Jobs.idNumber("19810202", 102));

        Activity login = jobs.open(LoginActivity1.class);
        login.findViewById(R.id.tv_loginfragment_changecodelogin).performClick();
        Jobs.type(login, R.id.et_loginfragment_phonenum, "13700000102");
        TextView getCode = login.findViewById(R.id.tv_loginfragment_getsmscode);
        getCode.performClick();
        // Seeing two successive countdown values shows that the timer keeps ticking and was not
        // only set once.
        Jobs.waitFor(() -> getCode.getText().toString().equals("59秒"));
        Jobs.waitFor(() -> getCode.getText().toString().equals("58秒"));

        // In code mode the password field takes the SMS code, which is read here as the backend's
        // last code for the number.
        Jobs.type(login, R.id.et_loginfragment_password, TestBackend.get().lastSmsCode("13700000102"));
        login.findViewById(R.id.tv_loginfragment_login).performClick();
        assertTrue(jobs.settle() instanceof SexActivity);
        assertEquals("钱二", WorkPreference.INSTANCE.getUserName());
    }

    @Test
    public void registerFillsTheNameFromTheIdNumberAndReturnsToLogIn() throws Exception {
        Jobs jobs = new Jobs();
        Activity login = jobs.open(LoginActivity1.class);
        login.findViewById(R.id.tv_register).performClick();
        Activity register = jobs.settle();
        assertTrue(register instanceof RegisterActivty);

        // Each row holds the link's view id, the expected title and the page name the loaded URL
        // must end with. Both pages are closed and settled so that the register screen is on top
        // again.
        for (Object[] link : new Object[][]{{R.id.tv_agreement, "用户协议", "005_02"}, {R.id.tv_yinsi, "隐私政策", "005_01"}}) {
            register.findViewById((Integer) link[0]).performClick();
            Activity agreement = jobs.settle();
            assertTrue(agreement instanceof AgreementWebActivity);
            assertEquals(link[1], ((TextView) agreement.findViewById(R.id.tv_includetitlebar_title)).getText().toString());
            WebView page = agreement.findViewById(R.id.wb_commonwebview_load);
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("pages/agreement/" + link[2] + ".html"));
            agreement.finish();
            jobs.settle();
        }

        Jobs.type(register, R.id.et_registerfragment_idcard, "110105196203152013");
        // The name field is filled from the typed ID number asynchronously, so the test waits for
        // it instead of checking at once.
        Jobs.waitFor(() -> ((TextView) register.findViewById(R.id.et_registerfragment_name)).getText().toString().equals("王建国"));
        Jobs.type(register, R.id.et_registerfragment_phonenum, "13700000103");
        register.findViewById(R.id.tv_registerfragment_getsmscode).performClick();
        // The code is read only after the backend has recorded it for this number.
        Jobs.waitFor(() -> TestBackend.get().lastSmsCode("13700000103") != null);
        Jobs.type(register, R.id.et_registerfragment_sms, TestBackend.get().lastSmsCode("13700000103"));
        Jobs.type(register, R.id.et_registerfragment_password, "abc12345");
        Jobs.type(register, R.id.et_registerfragment_password2, "abc12345");
        register.findViewById(R.id.tv_registerfragment_register).performClick();
        // Registering returns to the same login instance that was opened at the start.
        assertEquals(login, jobs.settle());
        assertEquals("注册成功，请登录！", ShadowToast.getTextOfLatestToast());

        // the hospital's record gave the account its gender, so the wizard starts on the birthday
        assertTrue(jobs.logIn("13700000103", "abc12345") instanceof BirthdayActivity);
        assertEquals("男", WorkPreference.INSTANCE.getUserSex());
    }

    @Test
    public void idCardReadByCameraFillsTheNumber() throws Exception {
        Jobs jobs = new Jobs();
        Activity register = jobs.open(RegisterActivty.class);
        String idNo = Jobs.idNumber("19900305", 104);
        // The picture is set before the camera opens, since takePicture hands back whatever
        // picture holds at that moment.
        CardCamera.picture = card(idNo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        register.findViewById(R.id.iv_registerfragment_zjsm).performClick();
        Activity camera = jobs.settle();
        assertTrue(camera.toString(), camera instanceof PatientIdCardCameraActivity);
        CameraSurfaceView preview = camera.findViewById(R.id.cameraSurfaceView);
        // the system creates the preview's surface, which opens the camera
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        camera.findViewById(R.id.takePic).performClick();
        // Taking the picture returns to the register screen with the number from the JPEG comment
        // in the ID field.
        assertEquals(register, jobs.settle());
        assertEquals(idNo, ((TextView) register.findViewById(R.id.et_registerfragment_idcard)).getText().toString());
    }

    @Test
    public void logInRefusesAnEmptyOrShortPhoneNumberBeforeAnyCall() throws Exception {
        Jobs jobs = new Jobs();
        Activity login = jobs.open(LoginActivity1.class);
        Jobs.type(login, R.id.et_loginfragment_password, Jobs.PASSWORD);
        login.findViewById(R.id.tv_loginfragment_login).performClick();
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        Jobs.type(login, R.id.et_loginfragment_phonenum, "1370000");
        login.findViewById(R.id.tv_loginfragment_login).performClick();
        assertEquals(login, jobs.settle());
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        // No dialog was shown at any point, which the test takes to mean that no request was
        // started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A photo of an ID card as a JPEG whose comment holds the number, as a camera's picture can. */
    private static byte[] card(String idNo) {
        byte[] text = ("ID " + idNo).getBytes(StandardCharsets.US_ASCII);
        // The layout follows the JPEG standard: start-of-image marker, comment marker, a two-byte
        // big-endian segment length, the text, then the end-of-image marker. The array is
        // therefore 8 bytes longer than the text.
        byte[] jpeg = new byte[text.length + 8];
        jpeg[0] = (byte) 0xFF;
        jpeg[1] = (byte) 0xD8;
        jpeg[2] = (byte) 0xFF;
        jpeg[3] = (byte) 0xFE;
        // The segment length counts its own two bytes, so a 21-byte text gives 23, stored as a
        // high byte of 0 and a low byte of 23.
        jpeg[4] = (byte) ((text.length + 2) >> 8);
        jpeg[5] = (byte) (text.length + 2);
        System.arraycopy(text, 0, jpeg, 6, text.length);
        jpeg[jpeg.length - 2] = (byte) 0xFF;
        jpeg[jpeg.length - 1] = (byte) 0xD9;
        return jpeg;
    }

    /** Robolectric's camera, whose shot is the card held before it rather than an empty picture. */
    @Implements(Camera.class)
    public static class CardCamera extends ShadowCamera {
        /**
         * The field is static, so the test sets it without reaching the shadow instance. It holds
         * the last value assigned and starts as an empty array.
         */
        static byte[] picture = new byte[0];
        /**
         * Robolectric injects the Camera instance being shadowed, and that instance is passed back
         * to the callback.
         */
        @RealObject
        private Camera camera;

        /**
         * Skips the shutter and raw callbacks and calls the jpeg callback at once with picture, so
         * the jpeg callback must not be null.
         */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(picture, camera);
        }
    }
}
