/*
 * Feeds 12 s of a synthetic signal through EcgFilterTools one interleaved frame at a time, then
 * measures what is left at each frequency in the last 8 s of the eighth channel.
 */
package heartrate.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The live filter as the collect screen runs it: one 16-sample frame of 8 leads at a time. */
public class EcgFilterToolsTest {
    private static final int RATE = 500;

    /**
     * Single-frequency DFT over y[from..]: 2|X|/N gives a sinusoid's amplitude, and at frequency 0
     * it gives twice the mean, hence the halving below.
     */
    private static double amplitude(double[] y, int from, double frequency) {
        double re = 0;
        double im = 0;
        for (int n = from; n < y.length; n++) {
            re += y[n] * Math.cos(2 * Math.PI * frequency * n / RATE);
            im += y[n] * Math.sin(2 * Math.PI * frequency * n / RATE);
        }
        return 2 * Math.hypot(re, im) / (y.length - from);
    }

    @Test
    public void removesPowerlineAndBaselineKeepsTenHertz() {
        EcgFilterTools filter = new EcgFilterTools();
        filter.initFilter();
        int total = 12 * RATE;
        double[] out = new double[total];
        for (int start = 0; start < total; start += 16) {
            short[] frame = new short[16 * 8];
            for (int i = 0; i < 16; i++) {
                double t = (start + i) / (double) RATE;
                double v = 400 + 150 * Math.sin(2 * Math.PI * 10 * t) + 200 * Math.sin(2 * Math.PI * 50 * t)
                        + 300 * Math.sin(2 * Math.PI * 0.125 * t);
                for (int c = 0; c < 8; c++) {
                    // Sample i of channel c sits at i × 8 + c. Channel c is scaled by (c + 1)/8,
                    // so channel 7 carries the full signal and is read back after filtering in
                    // place.
                    frame[i * 8 + c] = (short) Math.round(v * (c + 1) / 8);
                }
            }
            filter.filterRealTime(frame, 16, 8);
            for (int i = 0; i < 16; i++) {
                out[start + i] = frame[i * 8 + 7];
            }
        }
        // The first 2000 samples are skipped; the 8 s left hold whole cycles of 10 Hz and 50 Hz
        // and exactly one 0.125 Hz cycle.
        int settled = 4 * RATE;
        assertEquals(150, amplitude(out, settled, 10), 15);
        assertTrue("50 Hz left: " + amplitude(out, settled, 50), amplitude(out, settled, 50) < 10);
        assertTrue("wander left: " + amplitude(out, settled, 0.125), amplitude(out, settled, 0.125) < 30);
        assertTrue("offset left: " + amplitude(out, settled, 0) / 2, Math.abs(amplitude(out, settled, 0) / 2) < 10);
    }
}
