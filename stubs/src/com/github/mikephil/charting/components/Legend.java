// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting, not served here): the row of colour keys under a chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
