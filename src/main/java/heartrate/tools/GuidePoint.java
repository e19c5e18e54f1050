package heartrate.tools;

/**
 * 回放视图中某导联的一个点: x 为像素位置, value 为原始幅值(10 mm/mV 时 1/32 mm 一个单位),
 * type 为 -1 时该点不画. 各视图以 ChartPoint, WavePoint, LinePoint 之名读它, value 又称
 * amplitude, type 又称 flag 或 state.
 */
public class GuidePoint implements WavePoint, LinePoint {
    private float x;
    private float value;
    private int type;

    public GuidePoint(float x, float value, int type) {
        this.x = x;
        this.value = value;
        this.type = type;
    }

    public float getX() {
        return x;
    }

    public float getValue() {
        return value;
    }

    public float getAmplitude() {
        return value;
    }

    public int getType() {
        return type;
    }

    public int getFlag() {
        return type;
    }

    public int getState() {
        return type;
    }
}
