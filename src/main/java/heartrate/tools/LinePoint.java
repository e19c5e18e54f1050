package heartrate.tools;

/**
 * GuidePoint as the 2x6 (V1..V6) playback view reads it
 */
public interface LinePoint extends ChartPoint {
    float getX();

    float getAmplitude();
}
