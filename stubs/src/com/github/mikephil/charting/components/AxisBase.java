// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting, not served here): an axis's range, label count, label formatter and grid lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    private Float minimum, maximum;
    private int labelCount = 6;
    private boolean forceLabels;
    private ValueFormatter formatter = new ValueFormatter();
    private boolean drawGridLines = true;
    private int gridColor = 0xFFDDDDDD;
    private float granularity;

    public void setAxisMaximum(float max) {
        maximum = max;
    }

    public void setAxisMinimum(float min) {
        minimum = min;
    }

    public float getAxisMaximum(float dataMax) {
        return maximum != null ? maximum : dataMax;
    }

    public float getAxisMinimum(float dataMin) {
        return minimum != null ? minimum : dataMin;
    }

    /** force: exactly count labels spread evenly over the range; otherwise about count labels at a round step. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return formatter;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    /** The smallest step between two labels (1 for an axis of indexes). */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /** Label positions from min to max; the step is chosen for the given visible span. */
    public List<Float> labelPositions(float min, float max, float span) {
        List<Float> out = new ArrayList<>();
        float range = max - min;
        if (range <= 0) {
            out.add(min);
            return out;
        }
        if (forceLabels) {
            for (int i = 0; i < labelCount; i++) {
                out.add(min + range * i / (labelCount - 1));
            }
            return out;
        }
        double raw = Math.min(range, span) / labelCount;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = raw / mag > 5 ? 10 * mag : raw / mag > 2 ? 5 * mag : raw / mag > 1 ? 2 * mag : mag;
        step = Math.max(step, granularity);
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-6; v += step) {
            out.add((float) v);
        }
        return out;
    }
}
