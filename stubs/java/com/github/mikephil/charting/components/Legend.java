// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not served by any registry):
// the row under a chart naming each labelled data set beside a mark in its colour.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
