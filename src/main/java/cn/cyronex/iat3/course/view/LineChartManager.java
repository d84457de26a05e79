/*
 * Wraps one LineChart: the constructor applies fixed styling once, showLineChart replaces the
 * chart data with one data set per series, and setYAxis and setDescription change the left axis or
 * the description text and redraw.
 */
package cn.cyronex.iat3.course.view;

import android.app.Activity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up a LineChart for the course statistics: x along the bottom, one y axis on the left, and
 * one coloured line per series.
 */
public class LineChartManager {

    private final LineChart lineChart;

    public LineChartManager(LineChart lineChart, Activity activity) {
        this.lineChart = lineChart;
        lineChart.setDrawGridBackground(false);
        lineChart.getAxisRight().setEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // X labels are at least 1 apart, so integer x values get no labels in between.
        xAxis.setGranularity(1f);
    }

    /**
     * One line per list in yAxisValues, over the x values, coloured by index. labels may be null.
     */
    public void showLineChart(ArrayList<Integer> xAxisValues, List<List<Integer>> yAxisValues, List<String> labels, List<Integer> colours) {
        LineData data = new LineData();
        for (int i = 0; i < yAxisValues.size(); i++) {
            List<Entry> entries = new ArrayList<>();
            List<Integer> ys = yAxisValues.get(i);
            // Pairs x[j] with ys[j] up to the shorter list: 5 x values and a 3-value series give 3
            // points.
            for (int j = 0; j < xAxisValues.size() && j < ys.size(); j++) {
                entries.add(new Entry(xAxisValues.get(j), ys.get(j)));
            }
            // A missing label or colour leaves an empty label or the library's default colour.
            LineDataSet set = new LineDataSet(entries, labels != null && i < labels.size() ? labels.get(i) : "");
            if (colours != null && i < colours.size()) {
                set.setColor(colours.get(i));
                set.setCircleColor(colours.get(i));
            }
            set.setLineWidth(1.5f);
            // Points are drawn without value text.
            set.setDrawValues(false);
            data.addDataSet(set);
        }
        // setData replaces any data from an earlier call.
        lineChart.setData(data);
    }

    public void setYAxis(float max, float min, int labelCount) {
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setAxisMaximum(max);
        yAxis.setAxisMinimum(min);
        // false leaves the label count approximate instead of forcing exactly labelCount labels.
        yAxis.setLabelCount(labelCount, false);
        lineChart.invalidate();
    }

    public void setDescription(String str) {
        lineChart.getDescription().setText(str);
        lineChart.invalidate();
    }
}
