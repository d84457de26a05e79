// Stand-in for MPAndroidChart's PercentFormatter (com.github.mikephil.charting, not served here): writes a value with one decimal and a percent sign.
package com.github.mikephil.charting.formatter;

public class PercentFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return String.format("%.1f %%", value);
    }
}
