// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting, not served here): a vertical axis of a LineChart (left or right).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
