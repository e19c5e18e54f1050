package heartrate.tools;

/**
 * GuidePoint as the playback loader reads it
 */
public interface ChartPoint {
    float getValue();

    int getFlag();
}
