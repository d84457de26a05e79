// Stand-in for MPAndroidChart's Chart (com.github.mikephil.charting, not served here): the view base of PieChart and LineChart,
// with data, description, legend, selection listener, highlights and the Y animation.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet>> extends View {
    protected T mData;
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected OnChartValueSelectedListener mSelectionListener;
    protected Highlight[] mIndicesToHighlight;
    protected float mPhaseY = 1f;
    protected float mDragDecelerationFrictionCoef = 0.9f;
    protected boolean mHighlightPerTapEnabled = true;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final String NO_DATA_TEXT = "No chart data available.";

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Drawing reads the data afresh each time, so a changed data set only needs a redraw. */
    public void notifyDataSetChanged() {
        // In MPAndroidChart this call also recomputes the value ranges, axes, legend entries and
        // offsets before the next draw; this stub has nothing of that kind to update, so it only
        // redraws.
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    /** How much of a fling's speed is kept each frame, 0 (stops at once) to just under 1. */
    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    /** null or an empty array clears the selection. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    protected boolean isHighlighted(int dataSetIndex, int entryIndex) {
        if (mIndicesToHighlight != null) {
            for (Highlight h : mIndicesToHighlight) {
                if (h.getDataSetIndex() == dataSetIndex && h.getEntryIndex() == entryIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Grows the drawn values from 0 to full height over the given time. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(durationMillis);
        a.setInterpolator(easing);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mPhaseY = 0f;
        a.start();
    }

    protected float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    /** Height the legend takes at the bottom, 0 when it is off. */
    protected float legendHeight() {
        return mLegend.isEnabled() && mData != null ? dp(mLegend.getTextSize()) * 2f : 0f;
    }

    /** The colour keys and their labels, for the legend. */
    protected abstract void legendEntries(List<Integer> colors, List<String> labels);

    protected abstract void drawChart(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            mTextPaint.setColor(0xFFF4BB00);
            mTextPaint.setTextSize(dp(12));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        drawChart(canvas);
        if (mLegend.isEnabled()) {
            List<Integer> colors = new java.util.ArrayList<>();
            List<String> labels = new java.util.ArrayList<>();
            legendEntries(colors, labels);
            float size = dp(mLegend.getTextSize()), x = dp(5), y = getHeight() - size * 0.6f;
            mTextPaint.setTextSize(size);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < colors.size(); i++) {
                mTextPaint.setColor(colors.get(i));
                canvas.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, mTextPaint);
                x += size * 1.2f;
                String label = labels.get(i) == null ? "" : labels.get(i);
                mTextPaint.setColor(mLegend.getTextColor());
                canvas.drawText(label, x, y, mTextPaint);
                x += mTextPaint.measureText(label) + size;
            }
        }
        if (mDescription.isEnabled() && mDescription.getText().length() > 0) {
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextSize(dp(mDescription.getTextSize()));
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - dp(5), getHeight() - legendHeight() - dp(5), mTextPaint);
        }
    }
}
