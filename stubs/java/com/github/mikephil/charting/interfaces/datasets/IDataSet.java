// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served by any registry):
// what the charts read from a data set when they draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    String getLabel();

    int getColor();

    boolean isDrawValuesEnabled();

    float getValueTextSize();

    void setValueTextSize(float size);

    float getFormSize();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();
}
