package com.symetia.ecg.axd.lib.collect.userInterface;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The collect screen in simulation mode plays the bundled recording on its trace. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class EcgCollectActivityTest {

    @After
    public void backToDevice() {
        ECGGlobalSettings.setCollectMode(true);
    }

    @Test
    public void simulationFeedsTheTraceAndEnablesCollecting() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        ECGGlobalSettings.setCollectMode(false);
        EcgUserInfo user = new EcgUserInfo();
        user.setName("张三");
        user.setSex("1");
        user.setBirthday("1980-01-01");
        user.setPhoneNumber("13800000000");
        user.setUserId("u1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcgCollectActivity.class)
                .putExtra("ecg_user_info", user)
                .putExtra("device_mac_list", new ArrayList<String>())
                .putExtra("ecgMode", "0");

        ActivityController<EcgCollectActivity> controller = Robolectric.buildActivity(EcgCollectActivity.class, intent).setup();
        EcgCollectActivity activity = controller.get();
        long deadline = System.currentTimeMillis() + 5000;
        while (!activity.findViewById(R.id.wr_digestPicture).isEnabled() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the collect button waits for buffered data", activity.findViewById(R.id.wr_digestPicture).isEnabled());
        controller.destroy();
    }
}
