package heartrate.tools;

/**
 * Live filtering of the collected signal at 500 Hz: 0.5 Hz baseline high-pass, 50 Hz powerline
 * notch and a 25 or 35 Hz EMG low-pass, in place on interleaved channels. The state carries over
 * from one call to the next, so consecutive frames form one continuous signal.
 */
public class EcgFilterTools {
    private static final double SAMPLE_RATE = 500;

    private final Biquad baseline = Biquad.highPass(0.5, SAMPLE_RATE);
    private final Biquad powerline = Biquad.notch(50, SAMPLE_RATE, 10);
    private final Biquad muscle25 = Biquad.lowPass(25, SAMPLE_RATE);
    private final Biquad muscle35 = Biquad.lowPass(35, SAMPLE_RATE);

    private boolean baseOn = true;
    private boolean powerlineOn = true;
    private Biquad muscle = muscle35;

    // starts every filter from rest
    public void initFilter() {
        baseline.reset();
        powerline.reset();
        muscle25.reset();
        muscle35.reset();
    }

    public void filterRealTime(short[] data, int frames, int channels) {
        Biquad.apply(data, frames, channels, baseOn ? baseline : null, powerlineOn ? powerline : null, muscle);
    }

    public void setFilterMuscleOff() {
        muscle = null;
    }

    public void setFilter25HzOn() {
        muscle25.reset();
        muscle = muscle25;
    }

    public void setFilter35HzOn() {
        muscle35.reset();
        muscle = muscle35;
    }

    public void setFilterBaseOn() {
        baseline.reset();
        baseOn = true;
    }

    public void setFilterBaseOff() {
        baseOn = false;
    }

    public void setFilter50HzOn() {
        powerline.reset();
        powerlineOn = true;
    }

    public void setFilter50HzOff() {
        powerlineOn = false;
    }
}
