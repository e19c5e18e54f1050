package heartrate.tools;

/**
 * GuidePoint as the 12 and 2x6 (I..aVF) playback views read it
 */
public interface WavePoint extends ChartPoint {
    float getX();

    float getAmplitude();

    int getState();
}
