// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting, not served here): draws the lines of its LineData with Canvas
// on a grid with X and Y axis labels; when the visible X range is limited, the rest scrolls sideways by dragging.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws each data set of the chart data as a polyline in entry order, with the left axis's Y
 * labels and grid and the X axis's labels and grid. Bounds and plot area are recomputed on every
 * draw and touch; horizontal drags move scrollX, which drawChart clamps to the scrollable width.
 */
public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float visibleXRange = Float.MAX_VALUE;
    private boolean drawGridBackground;
    private float scrollX, lastX;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** A light grey fill behind the plot area. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    /** At most this much of the X range is shown at once. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRange = range > 0 ? range : Float.MAX_VALUE;
        invalidate();
    }

    /** {xMin, xMax, yMin, yMax} of the data, after the axes' own limits. */
    private float[] bounds() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            xMin = yMin = 0;
            xMax = yMax = 1;
        }
        // Every data set is placed against the left axis's range, with no space added above or
        // below the data, unlike MPAndroidChart, where each set follows its own axis and a YAxis
        // pads its range by 10% by default.
        float[] b = {xAxis.getAxisMinimum(xMin), xAxis.getAxisMaximum(xMax), axisLeft.getAxisMinimum(yMin), axisLeft.getAxisMaximum(yMax)};
        if (b[1] <= b[0]) {
            b[1] = b[0] + 1;
        }
        if (b[3] <= b[2]) {
            b[3] = b[2] + 1;
        }
        return b;
    }

    private float textSize(YAxis a) {
        return dp(a.getTextSize());
    }

    /** {left, top, right, bottom} of the plot area. */
    private float[] plotArea() {
        float[] b = bounds();
        float left = dp(8), right = getWidth() - dp(16), top = dp(8), bottom = getHeight() - legendHeight() - dp(8);
        if (axisLeft.isEnabled()) {
            mTextPaint.setTextSize(textSize(axisLeft));
            left += Math.max(mTextPaint.measureText(axisLeft.getValueFormatter().getFormattedValue(b[3])),
                    mTextPaint.measureText(axisLeft.getValueFormatter().getFormattedValue(b[2]))) + dp(4);
        }
        if (axisRight.isEnabled()) {
            mTextPaint.setTextSize(textSize(axisRight));
            right -= mTextPaint.measureText(axisRight.getValueFormatter().getFormattedValue(b[3])) + dp(4);
        }
        if (xAxis.isEnabled()) {
            float h = dp(xAxis.getTextSize()) * 1.6f;
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                top += h;
            } else {
                bottom -= h;
            }
        }
        return new float[]{left, top, right, bottom};
    }

    /** Pixels per X unit, given the plot width. */
    private float xScale(float[] b, float width) {
        return width / Math.min(b[1] - b[0], visibleXRange);
    }

    private float maxScroll(float[] b, float width) {
        return Math.max(0f, (b[1] - b[0]) * xScale(b, width) - width);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float[] b = bounds(), p = plotArea();
        float w = p[2] - p[0], h = p[3] - p[1], sx = xScale(b, w);
        scrollX = Math.max(0f, Math.min(scrollX, maxScroll(b, w)));
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(p[0], p[1], p[2], p[3], paint);
        }
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTypeface(null);
        for (float v : axisLeft.labelPositions(b[2], b[3], b[3] - b[2])) {
            float y = p[3] - (v - b[2]) / (b[3] - b[2]) * h;
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(axisLeft.getGridColor());
                canvas.drawLine(p[0], y, p[2], y, paint);
            }
            drawYLabel(canvas, axisLeft, v, p[0] - dp(4), y, Paint.Align.RIGHT);
            // The right axis repeats the left axis's values at the left axis's positions, while in
            // MPAndroidChart the right YAxis has its own range and labels.
            drawYLabel(canvas, axisRight, v, p[2] + dp(4), y, Paint.Align.LEFT);
        }
        canvas.save();
        canvas.clipRect(p[0] - dp(30), 0, p[2] + dp(30), getHeight());
        for (float v : xAxis.labelPositions(b[0], b[1], Math.min(b[1] - b[0], visibleXRange))) {
            float x = p[0] + (v - b[0]) * sx - scrollX;
            if (x < p[0] - 1 || x > p[2] + 1) {
                continue;
            }
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(xAxis.getGridColor());
                canvas.drawLine(x, p[1], x, p[3], paint);
            }
            if (xAxis.isEnabled()) {
                mTextPaint.setColor(xAxis.getTextColor());
                mTextPaint.setTextSize(dp(xAxis.getTextSize()));
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? p[1] - dp(4) : p[3] + mTextPaint.getTextSize() * 1.2f;
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v), x, y, mTextPaint);
            }
        }
        canvas.clipRect(p[0] - dp(6), p[1] - dp(6), p[2] + dp(6), p[3] + dp(6));
        for (LineDataSet set : mData.getDataSets()) {
            path.reset();
            List<Entry> values = set.getValues();
            for (int i = 0; i < values.size(); i++) {
                float x = p[0] + (values.get(i).getX() - b[0]) * sx - scrollX;
                float y = p[3] - (values.get(i).getY() * mPhaseY - b[2]) / (b[3] - b[2]) * h;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            // Only the first colour is used for the whole line, while MPAndroidChart colours each
            // segment by its own colour when a set has several.
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : values) {
                float x = p[0] + (e.getX() - b[0]) * sx - scrollX;
                float y = p[3] - (e.getY() * mPhaseY - b[2]) / (b[3] - b[2]) * h;
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                }
                if (set.isDrawValuesEnabled()) {
                    mTextPaint.setColor(mData.getValueTextColor());
                    mTextPaint.setTextSize(dp(mData.getValueTextSize()));
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(mData.getValueFormatter().getFormattedValue(e.getY()), x, y - dp(set.getCircleRadius() + 3), mTextPaint);
                }
            }
        }
        canvas.restore();
    }

    private void drawYLabel(Canvas canvas, YAxis axis, float v, float x, float y, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextSize(textSize(axis));
        mTextPaint.setTextAlign(align);
        canvas.drawText(axis.getValueFormatter().getFormattedValue(v), x, y + mTextPaint.getTextSize() / 3, mTextPaint);
    }

    @Override
    protected void legendEntries(List<Integer> colors, List<String> labels) {
        for (LineDataSet set : mData.getDataSets()) {
            colors.add(set.getColor(0));
            labels.add(set.getLabel());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return false;
        }
        float[] p = plotArea();
        if (maxScroll(bounds(), p[2] - p[0]) <= 0) {
            return false;
        }
        // Only horizontal drags are handled: taps highlight nothing and there is no pinch zoom,
        // unlike MPAndroidChart, where both are on by default.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollX += lastX - event.getX();
                lastX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
