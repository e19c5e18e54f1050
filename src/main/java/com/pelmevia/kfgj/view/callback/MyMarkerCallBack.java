package com.pelmevia.kfgj.view.callback;

/**
 * What a chart's marker reports for the tapped point: its index in the chart's list, its value
 * as text, and the chart's type (which chart of the screen it is).
 */
public interface MyMarkerCallBack {

    void setSingleMarkerData(int index, String value, int type);

    void setDoubleMarkerData(int index, String value, int type);
}
