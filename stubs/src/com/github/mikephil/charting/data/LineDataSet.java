// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting, not served here): one line; width and point circles in dp.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    /**
     * MPAndroidChart's LineDataSet defaults to 2.5 and 8 dp here and holds a set line width within
     * 0 to 10.
     */
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private Integer circleColor;
    private boolean drawCircles = true;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setLineWidth(float dp) {
        lineWidth = dp;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleRadius(float dp) {
        circleRadius = dp;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor != null ? circleColor : getColor(0);
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }
}
