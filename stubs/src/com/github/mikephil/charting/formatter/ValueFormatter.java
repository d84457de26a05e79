// Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting, not served here): turns a value or an axis position into its text.
package com.github.mikephil.charting.formatter;

public class ValueFormatter {
    public String getFormattedValue(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
