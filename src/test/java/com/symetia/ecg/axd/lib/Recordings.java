package com.symetia.ecg.axd.lib;

import android.os.Build;

import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.collect.btTools.BtTools;
import com.symetia.ecg.axd.lib.playback.bean.EffectivePackageData;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.upload.otherTools.UploadEcgResult;
import com.symetia.ecg.axd.lib.upload.tools.UploadEcgTools;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Recordings made as the collect screen makes them, and what a host app needs to upload them, for the jobs that follow collection. */
public final class Recordings {

    private Recordings() {
    }

    /** Sets the ECG service account that a host app is given (stubs/backend seed.json "ecgService"). */
    public static void hostAccount() {
        ECGGlobalSettings.setSDKMode(0);
        ECGGlobalSettings.setAppId("kfgj-ecg");
        ECGGlobalSettings.setAppSecret("ecg-secret-2026");
        ECGGlobalSettings.setEcgCardNo("ECG20260001");
        ECGGlobalSettings.setEcgCardKey("ECGKEY-0001");
    }

    /** A user as a host app describes it to the library. */
    public static EcgUserInfo user(String name, String userId) throws Exception {
        EcgUserInfo user = new EcgUserInfo();
        user.setName(name);
        user.setSex("1");
        user.setBirthday("1970-05-05");
        user.setPhoneNumber("13930100009");
        user.setUserId(userId);
        return user;
    }

    /** Uploads with the library's UploadEcgTools and waits for its answer (it comes on OkHttp's thread). */
    public static void upload(ECGData data, EcgUserInfo user, UploadEcgResult result) throws InterruptedException {
        CountDownLatch answered = new CountDownLatch(1);
        new UploadEcgTools().uploadEcg(null, data, user, (ok, body, response) -> {
            result.uploadResult(ok, body, response);
            answered.countDown();
        });
        answered.await(10, TimeUnit.SECONDS);
    }

    /** 15 s at 500 Hz of the bundled synthetic ECG, saved by the collect screen's writer, with the ECGData it hands on. */
    public static ECGData fifteenSeconds() throws Exception {
        byte[] asset;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("heartSimulation.bin")) {
            asset = in.readAllBytes();
        }
        List<EffectivePackageData> blocks = new ArrayList<>();
        for (int sample = 0; sample < 7500; sample += 10) {
            byte[] block = new byte[160];
            for (int i = 0; i < block.length; i++) {
                block[i] = asset[(sample * 16 + i) % asset.length];
            }
            blocks.add(new EffectivePackageData(block));
        }
        long now = System.currentTimeMillis();
        String path = BtTools.writeEffectivePackages(blocks, String.valueOf(now));
        return new ECGData(now + ".bin", path, now, "", "", Build.BRAND, Build.MODEL, "1.4.7",
                RuntimeEnvironment.getApplication().getPackageName(), Build.VERSION.SDK_INT + "", "", "", "1", "0");
    }

    /** The 12 leads of a saved recording: int16 little-endian, 12 to a sample. */
    public static short[][] leads(String path) throws Exception {
        ShortBuffer samples = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path)))
                .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short[][] leads = new short[12][samples.remaining() / 12];
        for (int j = 0; j < leads[0].length; j++) {
            for (int i = 0; i < 12; i++) {
                leads[i][j] = samples.get();
            }
        }
        return leads;
    }
}
