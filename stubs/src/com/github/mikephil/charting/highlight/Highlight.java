// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting, not served here): which entry of which data set is selected.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final int dataSetIndex;
    private final int entryIndex;

    public Highlight(float x, int dataSetIndex, int entryIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
        this.entryIndex = entryIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public int getEntryIndex() {
        return entryIndex;
    }
}
