// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served by any registry):
// the data sets one chart shows, with their common bounds.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    private final List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<>() : dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) count += set.getEntryCount();
        return count;
    }

    /** @param size in dp, for every set */
    public void setValueTextSize(float size) {
        for (T set : dataSets) set.setValueTextSize(size);
    }

    public float getXMin() {
        return bound(IDataSet::getXMin, false);
    }

    public float getXMax() {
        return bound(IDataSet::getXMax, true);
    }

    public float getYMin() {
        return bound(IDataSet::getYMin, false);
    }

    public float getYMax() {
        return bound(IDataSet::getYMax, true);
    }

    /**
     * Bounds are worked out again on every call, so entries added later show at once;
     * MPAndroidChart caches them when the data is built and refreshes them only on
     * notifyDataChanged.
     */
    private float bound(Function<T, Float> ofSet, boolean max) {
        float bound = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        for (T set : dataSets) {
            if (set.getEntryCount() == 0) continue;
            bound = max ? Math.max(bound, ofSet.apply(set)) : Math.min(bound, ofSet.apply(set));
        }
        return bound;
    }
}
