package com.symetia.ecg.axd.lib.playback.filter;

import heartrate.tools.Biquad;

/**
 * Removes baseline wander (0.5 Hz high-pass) from a whole 12-lead recording at 250 Hz
 */
public class BaselineFilter {
    public short[] filter(short[] data) {
        short[] result = data.clone();
        Biquad.apply(result, result.length / 12, 12, Biquad.highPass(0.5, 250));
        return result;
    }
}
