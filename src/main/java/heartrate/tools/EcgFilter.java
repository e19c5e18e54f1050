package heartrate.tools;

/**
 * Filters a whole interleaved recording in place at 500 Hz, each call from rest: the band filter
 * is the 0.5 Hz baseline high-pass, mode one and mode two the 25 and 35 Hz EMG low-passes, the
 * notch the 50 Hz powerline filter. A stage filters only while it is switched on.
 */
public class EcgFilter {
    private final double sampleRate;
    private Biquad band;
    private Biquad modeOne;
    private Biquad modeTwo;
    private Biquad notch;
    private boolean bandOn;
    private boolean notchOn;
    private int mode;

    public EcgFilter() {
        this(500);
    }

    protected EcgFilter(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void init() {
        band = Biquad.highPass(0.5, sampleRate);
        modeOne = Biquad.lowPass(25, sampleRate);
        modeTwo = Biquad.lowPass(35, sampleRate);
        notch = Biquad.notch(50, sampleRate, 10);
    }

    public void selectModeOff() {
        mode = 0;
    }

    public void selectModeOne() {
        mode = 1;
    }

    public void selectModeTwo() {
        mode = 2;
    }

    public void enableBandFilter() {
        bandOn = true;
    }

    public void disableBandFilter() {
        bandOn = false;
    }

    public void enableNotchFilter() {
        notchOn = true;
    }

    public void disableNotchFilter() {
        notchOn = false;
    }

    private static void run(boolean on, Biquad filter, short[] data, int frames, int channels) {
        if (on) {
            filter.reset();
            Biquad.apply(data, frames, channels, filter);
        }
    }

    public void applyBandFilter(short[] data, int frames, int channels) {
        run(bandOn, band, data, frames, channels);
    }

    public void applyModeOneFilter(short[] data, int frames, int channels) {
        run(mode == 1, modeOne, data, frames, channels);
    }

    public void applyModeTwoFilter(short[] data, int frames, int channels) {
        run(mode == 2, modeTwo, data, frames, channels);
    }

    public void applyNotchFilter(short[] data, int frames, int channels) {
        run(notchOn, notch, data, frames, channels);
    }
}
