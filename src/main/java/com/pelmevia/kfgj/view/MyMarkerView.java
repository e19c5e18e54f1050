package com.pelmevia.kfgj.view;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.pelmevia.kfgj.view.callback.MyMarkerCallBack;

/**
 * The marker of a tapped chart point. It hands the point to the screen, which shows the value,
 * its state and date: charts of one line through setSingleMarkerData, of more through
 * setDoubleMarkerData. Whole values are written without decimals ("120"), others as they are
 * ("6.5").
 */
public class MyMarkerView extends MarkerView {

    private final int mLineCount;
    private final MyMarkerCallBack mCallBack;
    private final int mType;

    public MyMarkerView(Context context, int layoutResource, int lineCount, MyMarkerCallBack callBack, int type) {
        super(context, layoutResource);
        this.mLineCount = lineCount;
        this.mCallBack = callBack;
        this.mType = type;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float y = e.getY();
        String value = y == (int) y ? String.valueOf((int) y) : String.valueOf(y);
        if (mLineCount == 1) {
            mCallBack.setSingleMarkerData((int) e.getX(), value, mType);
        } else {
            mCallBack.setDoubleMarkerData((int) e.getX(), value, mType);
        }
        super.refreshContent(e, highlight);
    }
}
