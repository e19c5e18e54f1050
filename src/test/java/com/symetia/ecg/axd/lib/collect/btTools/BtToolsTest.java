package com.symetia.ecg.axd.lib.collect.btTools;

import static org.junit.Assert.assertArrayEquals;

import com.symetia.ecg.axd.lib.Recordings;
import com.symetia.ecg.axd.lib.playback.bean.EffectivePackageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** The 12 leads a saved file holds, derived from the 8 the device measures. */
@RunWith(RobolectricTestRunner.class)
public class BtToolsTest {

    @Test
    public void savedFileDerivesTheLimbLeads() throws Exception {
        // two samples of I, II, V1..V6; odd sums, so the halves are cut toward zero
        short[][] measured = {{3, -7}, {-4, 5}, {10, 11}, {20, 21}, {30, 31}, {40, 41}, {50, 51}, {60, 61}};
        // Two samples × 8 leads × 2 bytes = 32 bytes, little-endian and interleaved by sample,
        // lead by lead.
        ByteBuffer block = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        for (int j = 0; j < 2; j++) {
            for (short[] lead : measured) {
                block.putShort(lead[j]);
            }
        }
        List<EffectivePackageData> packets = new ArrayList<>(List.of(new EffectivePackageData(block.array())));
        // The nanoTime suffix gives each run its own file name.
        short[][] saved = Recordings.leads(BtTools.writeEffectivePackages(packets, "derivation_" + System.nanoTime()));

        // For the first sample, I=3 and II=-4 give III=-7, aVR=-(3-4)/2=0.5→0, aVL=3+2=5 and
        // aVF=-4-1.5=-5.5→-5. For the second, I=-7 and II=5 give aVL=-9.5→-9 and aVF=8.5→8.
        short[][] expected = {{3, -7}, {-4, 5}, {-7, 12}, {0, 1}, {5, -9}, {-5, 8},
                {10, 11}, {20, 21}, {30, 31}, {40, 41}, {50, 51}, {60, 61}};
        assertArrayEquals(expected, saved);
    }
}
