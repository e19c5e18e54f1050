package heartrate.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rate the collect screen shows, from leads I, II, V2 and V5 at 500 Hz. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateEstimatorTest {

    // P, Q, R, S and T waves as (centre s, width s, amplitude in units of 1/320 mV)
    private static final double[][] WAVES = {
            {0.10, 0.025, 40}, {0.19, 0.010, -30}, {0.21, 0.010, 380}, {0.23, 0.010, -60}, {0.45, 0.045, 100}};

    private static short ecg(double t, double beat, double gain) {
        double phase = t % beat;
        double v = 0;
        for (double[] w : WAVES) {
            v += w[2] * Math.exp(-Math.pow((phase - w[0]) / w[1], 2) / 2);
        }
        return (short) Math.round(v * gain);
    }

    @Test
    public void reportsSeventyTwoBeatsPerMinute() {
        HeartRateEstimator estimator = new HeartRateEstimator();
        double beat = 60.0 / 72;
        double[] gains = {0.7, 1.0, 1.2, 1.1};
        int last = -1;
        for (int n = 0; n < 20 * 500; n++) {
            short[][] sample = new short[4][1];
            for (int lead = 0; lead < 4; lead++) {
                sample[lead][0] = ecg(n / 500.0, beat, gains[lead]);
            }
            int[] result = estimator.processSamples(sample);
            if (result != null) {
                last = result[1];
            }
        }
        assertTrue("no rate reported", last > 0);
        assertEquals(72, last, 3);
    }
}
