// Stand-in for MPAndroidChart's IndexAxisValueFormatter (com.github.mikephil.charting, not served here): the label of axis position i is the i-th string.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter extends ValueFormatter {
    private final List<String> values;

    public IndexAxisValueFormatter(Collection<String> values) {
        this.values = new ArrayList<>(values);
    }

    @Override
    public String getFormattedValue(float value) {
        int i = Math.round(value);
        return i >= 0 && i < values.size() && Math.abs(value - i) < 0.01f ? values.get(i) : "";
    }
}
