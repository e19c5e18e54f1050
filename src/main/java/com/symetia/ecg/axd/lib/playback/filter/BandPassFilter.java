package com.symetia.ecg.axd.lib.playback.filter;

import heartrate.tools.Biquad;

/**
 * 0.5-35 Hz band-pass over a whole 12-lead recording at 500 Hz
 */
public class BandPassFilter {
    public short[] filter(short[] data) {
        short[] result = data.clone();
        Biquad.apply(result, result.length / 12, 12, Biquad.highPass(0.5, 500), Biquad.lowPass(35, 500));
        return result;
    }
}
