/*
 * The constructor does all the work. It splits the flat sample array into twelve per-lead short
 * arrays. If asked, it marks near-straight runs of each lead through a recursive split. It then
 * builds one GuidePoint list per lead. The getters return the stored array and lists themselves,
 * not copies, so a caller's changes show in later reads.
 */
package com.symetia.ecg.axd.lib.collect.bean;

import heartrate.tools.ChartPoint;
import heartrate.tools.GuidePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 回放用的一段 12 导联数据 (I, II, III, aVR, aVL, aVF, V1..V6 交错排列) 及各导联的绘图点.
 * 第 k 个采样点的 x 为 startX + k * xStep. simplify 为 true 时, 与首尾连线相差不到 1 个单位的点
 * (Douglas-Peucker) 标为 -1, 视图跳过它们.
 */
public class EffectivePointData {
    private static final int LEAD_COUNT = 12;

    private final short[][] leads;
    private final List<List<GuidePoint>> points = new ArrayList<>();

    public EffectivePointData(short[] data, float startX, float xStep, boolean simplify) {
        // Integer division drops trailing values short of a full 12-value frame; for example, 30
        // values give 2 samples and the last 6 are ignored.
        int samples = data.length / LEAD_COUNT;
        leads = new short[LEAD_COUNT][samples];
        for (int i = 0; i < LEAD_COUNT; i++) {
            boolean[] dropped = new boolean[samples];
            for (int j = 0; j < samples; j++) {
                // Sample j of lead i sits at j * 12 + i; for example, lead index 1 of sample 2 is
                // data[25].
                leads[i][j] = data[j * LEAD_COUNT + i];
            }
            // With two samples or fewer there is no interior point to test, and markFlat only ever
            // marks points strictly between its ends, so the first and last samples always stay.
            if (simplify && samples > 2) {
                markFlat(leads[i], 0, samples - 1, dropped);
            }
            List<GuidePoint> lead = new ArrayList<>(samples);
            for (int j = 0; j < samples; j++) {
                lead.add(new GuidePoint(startX + j * xStep, leads[i][j], dropped[j] ? -1 : 0));
            }
            points.add(lead);
        }
    }

    private static void markFlat(short[] values, int start, int end, boolean[] dropped) {
        int farthest = -1;
        // Starting at 1 means only a point more than 1 unit from the chord causes a split. With
        // values 0,5,0 the middle point is 5 away, so it is kept. With 0,1,2 the middle point is 0
        // away, so it is marked.
        float maxDistance = 1;
        for (int k = start + 1; k < end; k++) {
            float chord = values[start] + (values[end] - values[start]) * (float) (k - start) / (end - start);
            if (Math.abs(values[k] - chord) > maxDistance) {
                maxDistance = Math.abs(values[k] - chord);
                farthest = k;
            }
        }
        if (farthest < 0) {
            for (int k = start + 1; k < end; k++) {
                dropped[k] = true;
            }
        } else {
            // The farthest point ends both halves, so it is never marked itself.
            markFlat(values, start, farthest, dropped);
            markFlat(values, farthest, end, dropped);
        }
    }

    /**
     * @return [导联][采样点]
     */
    public short[][] getDataFromPackage() {
        return leads;
    }

    // the views read the same points as GuidePoint, or as ChartPoint, WavePoint or LinePoint
    @SuppressWarnings("unchecked")
    private <T extends ChartPoint> List<T> lead(int index) {
        // T is chosen by the caller and not checked. The elements are the GuidePoint objects built
        // in the constructor, and every call returns the same list.
        return (List<T>) points.get(index);
    }

    public <T extends ChartPoint> List<T> getOneGuideData() {
        // Index 0 is lead I, following the interleave order; each getter below takes the next
        // index, up to V6 at 11.
        return lead(0);
    }

    public <T extends ChartPoint> List<T> getTwoGuideData() {
        return lead(1);
    }

    public <T extends ChartPoint> List<T> getThreeGuideData() {
        return lead(2);
    }

    public <T extends ChartPoint> List<T> getAVRGuideData() {
        return lead(3);
    }

    public <T extends ChartPoint> List<T> getAVLGuideData() {
        return lead(4);
    }

    public <T extends ChartPoint> List<T> getAVFGuideData() {
        return lead(5);
    }

    public <T extends ChartPoint> List<T> getV1GuideData() {
        return lead(6);
    }

    public <T extends ChartPoint> List<T> getV2GuideData() {
        return lead(7);
    }

    public <T extends ChartPoint> List<T> getV3GuideData() {
        return lead(8);
    }

    public <T extends ChartPoint> List<T> getV4GuideData() {
        return lead(9);
    }

    public <T extends ChartPoint> List<T> getV5GuideData() {
        return lead(10);
    }

    public <T extends ChartPoint> List<T> getV6GuideData() {
        return lead(11);
    }
}
