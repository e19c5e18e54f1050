/*
 * Builds 60 packets of 16 samples across 8 leads and saves them with BtTools into a 12-lead file.
 * It then reads the file back through PlaybackDataLoader with filtering off and compares the rows,
 * including the derived leads III and aVR.
 */
package com.symetia.ecg.axd.lib.playback.others;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData2;
import com.symetia.ecg.axd.lib.collect.bean.EffectivePointData;
import com.symetia.ecg.axd.lib.collect.btTools.BtTools;

import heartrate.tools.ChartPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A recording saved the way the collect screen saves it, read back for playback. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackDataLoaderTest {

    @Test
    public void savedTwelveLeadFileReadsBack() {
        int frames = 60;
        short[][] leads = new short[8][16 * frames];
        List<CompletePackageData2> packets = new ArrayList<>();
        for (int f = 0; f < frames; f++) {
            // Each packet is 266 bytes: two header bytes, a frame counter, then 16 samples × 8
            // leads × 2 bytes from offset 6, ending at byte 261.
            byte[] raw = new byte[266];
            raw[0] = (byte) 0xAA;
            raw[1] = 0x58;
            raw[2] = (byte) f;
            for (int i = 0; i < 16; i++) {
                for (int k = 0; k < 8; k++) {
                    // Values run from −160 to 209, inside the 12-bit signed range, since only the
                    // low 4 bits of the high byte are stored.
                    short v = (short) ((k + 1) * 40 - 200 + (f * 16 + i) % 90);
                    leads[k][f * 16 + i] = v;
                    raw[6 + i * 16 + k * 2] = (byte) ((v >> 8) & 0x0F);
                    raw[7 + i * 16 + k * 2] = (byte) v;
                }
            }
            packets.add(new CompletePackageData2(raw));
        }
        String path = BtTools.writeCompletePackages2("playback_" + System.nanoTime(), packets);
        // 960 samples × 12 leads × 2 bytes = 23040 bytes: the file holds 12 leads although each
        // packet carries 8.
        assertEquals(16 * frames * 12 * 2, new File(path).length());

        PlaybackDataLoader loader = PlaybackDataLoader.getInstance();
        // All filters are off so that each row reads back exactly as written.
        loader.setFilterEnabled(false);
        loader.setBandFilter(false);
        loader.setNotchFilter(false);
        loader.setFilterMode(0);
        List<EffectivePointData> points = loader.loadPointsWithMarks(path, 25, 10, new ArrayList<Integer>());

        // 960 samples / 32 = 30 points; the second point, which starts at sample 32, is checked
        // below.
        assertEquals(16 * frames / 32, points.size());
        int n = 16 * frames;
        short[] iii = new short[n];
        short[] avr = new short[n];
        for (int j = 0; j < n; j++) {
            iii[j] = (short) (leads[1][j] - leads[0][j]);
            // aVR is −(I + II)/2, cast to short, which truncates toward zero.
            avr[j] = (short) (-0.5 * (leads[0][j] + leads[1][j]));
        }
        assertArrayEquals(leads[0], loader.getPrimaryRow(0));
        assertArrayEquals(leads[1], loader.getPrimaryRow(1));
        assertArrayEquals(iii, loader.getPrimaryRow(2));
        assertArrayEquals(avr, loader.getPrimaryRow(3));
        assertArrayEquals(leads[2], loader.getPrimaryRow(6));
        assertArrayEquals(leads[7], loader.getPrimaryRow(11));

        List<ChartPoint> secondSegmentLeadI = points.get(1).getOneGuideData();
        assertEquals(leads[0][32], secondSegmentLeadI.get(0).getValue(), 0);
    }
}
