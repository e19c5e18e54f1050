package heartrate.tools;

import java.util.Arrays;

/**
 * Second-order IIR section (RBJ audio-EQ cookbook designs, Butterworth Q for low- and high-pass),
 * with its own state for each interleaved channel. A channel's state starts at the steady state
 * of its first sample after a reset, so a DC offset makes no start-up step.
 */
public class Biquad {
    private final double b0, b1, b2, a1, a2;
    private double[] z1 = new double[0];
    private double[] z2 = new double[0];
    private boolean[] started = new boolean[0];

    private Biquad(double b0, double b1, double b2, double a0, double a1, double a2) {
        this.b0 = b0 / a0;
        this.b1 = b1 / a0;
        this.b2 = b2 / a0;
        this.a1 = a1 / a0;
        this.a2 = a2 / a0;
    }

    private static Biquad design(int kind, double f0, double fs, double q) {
        double w0 = 2 * Math.PI * f0 / fs;
        double cos = Math.cos(w0);
        double alpha = Math.sin(w0) / (2 * q);
        switch (kind) {
            case 0:
                return new Biquad((1 - cos) / 2, 1 - cos, (1 - cos) / 2, 1 + alpha, -2 * cos, 1 - alpha);
            case 1:
                return new Biquad((1 + cos) / 2, -(1 + cos), (1 + cos) / 2, 1 + alpha, -2 * cos, 1 - alpha);
            default:
                return new Biquad(1, -2 * cos, 1, 1 + alpha, -2 * cos, 1 - alpha);
        }
    }

    public static Biquad lowPass(double cutoff, double sampleRate) {
        return design(0, cutoff, sampleRate, Math.sqrt(0.5));
    }

    public static Biquad highPass(double cutoff, double sampleRate) {
        return design(1, cutoff, sampleRate, Math.sqrt(0.5));
    }

    public static Biquad notch(double center, double sampleRate, double q) {
        return design(2, center, sampleRate, q);
    }

    public void reset() {
        started = new boolean[0];
    }

    public double process(int channel, double x) {
        if (channel >= started.length) {
            z1 = Arrays.copyOf(z1, channel + 1);
            z2 = Arrays.copyOf(z2, channel + 1);
            started = Arrays.copyOf(started, channel + 1);
        }
        if (!started[channel]) {
            double y = x * (b0 + b1 + b2) / (1 + a1 + a2);
            z2[channel] = b2 * x - a2 * y;
            z1[channel] = b1 * x - a1 * y + z2[channel];
            started[channel] = true;
        }
        double y = b0 * x + z1[channel];
        z1[channel] = b1 * x - a1 * y + z2[channel];
        z2[channel] = b2 * x - a2 * y;
        return y;
    }

    /**
     * Filters frames × channels interleaved samples in place through the sections in order; null
     * sections are skipped.
     */
    public static void apply(short[] data, int frames, int channels, Biquad... chain) {
        for (int i = 0; i < frames * channels; i++) {
            double v = data[i];
            for (Biquad section : chain) {
                if (section != null) {
                    v = section.process(i % channels, v);
                }
            }
            data[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
        }
    }
}
