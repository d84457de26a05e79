// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting, not served here): draws the slices of its PieData with Canvas,
// with the hole, the transparent ring, centre text, labels, values, tap selection and drag rotation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Draws the data set as slices going clockwise from rotationAngle, each sweep proportional to its
 * entry's absolute value, then the rings, labels and centre text. A tap picks a slice through
 * sliceAt, which walks the same angle order. A drag changes rotationAngle, and on release the
 * fling runnable keeps turning the chart, slowed by the friction coefficient, until the speed
 * falls under one degree per second.
 */
public class PieChart extends Chart<PieData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean usePercentValues, drawHole = true, drawCenterText = true, rotationEnabled = true;
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK, holeColor = Color.WHITE, transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100, entryLabelColor = Color.WHITE;
    private Typeface centerTextTypeface;
    private float holeRadius = 50f, transparentCircleRadius = 55f, rotationAngle = 270f, entryLabelTextSize = 13f;
    private float lastTouchAngle, angularVelocity, downX, downY;
    private long lastTouchTime;
    private boolean rotating;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = ((angle % 360) + 360) % 360;
        invalidate();
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    /** In dp. */
    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    private float total(PieDataSet set) {
        float sum = 0;
        for (PieEntry e : set.getValues()) {
            sum += Math.abs(e.getValue());
        }
        return sum;
    }

    private float radius() {
        PieDataSet set = mData.getDataSet();
        float shift = set == null ? 0 : dp(set.getSelectionShift());
        return Math.max(0f, Math.min(getWidth(), getHeight() - legendHeight()) / 2f - shift - dp(2));
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float cx = getWidth() / 2f, cy = (getHeight() - legendHeight()) / 2f, r = radius();
        float total = set == null ? 0 : total(set);
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        if (total > 0) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f * mPhaseY;
                float shift = isHighlighted(0, i) ? dp(set.getSelectionShift()) : 0f;
                double mid = Math.toRadians(angle + sweep / 2);
                float ox = cx + (float) Math.cos(mid) * shift, oy = cy + (float) Math.sin(mid) * shift;
                oval.set(ox - r, oy - r, ox + r, oy + r);
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, paint);
                // Slice space is painted as a line along each slice's start edge in the hole
                // colour, or white without a hole, while MPAndroidChart cuts the gap out of the
                // slices so the background shows through.
                if (set.getSliceSpace() > 0 && set.getEntryCount() > 1) {
                    paint.setColor(drawHole ? holeColor : Color.WHITE);
                    paint.setStrokeWidth(dp(set.getSliceSpace()));
                    double a = Math.toRadians(angle);
                    canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * (r + shift), cy + (float) Math.sin(a) * (r + shift), paint);
                }
                angle += sweep;
            }
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint);
        }
        if (total > 0) {
            drawLabels(canvas, set, total, cx, cy, r);
        }
        if (drawCenterText && centerText.length() > 0) {
            mTextPaint.setColor(centerTextColor);
            mTextPaint.setTypeface(centerTextTypeface);
            mTextPaint.setTextSize(dp(12));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // The centre text is turned into a plain string and split only at line breaks, so
            // spans are lost and long lines are not wrapped, unlike MPAndroidChart, which lays out
            // the CharSequence to fit inside the hole.
            String[] lines = centerText.toString().split("\n");
            float lh = mTextPaint.getFontSpacing(), y = cy - lh * (lines.length - 1) / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, mTextPaint);
                y += lh;
            }
            mTextPaint.setTypeface(null);
        }
    }

    private void drawLabels(Canvas canvas, PieDataSet set, float total, float cx, float cy, float r) {
        float labelR = drawHole ? r - (r - r * holeRadius / 100f) / 2f : r * 0.7f;
        float angle = rotationAngle;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getValue()) / total * 360f * mPhaseY;
            double mid = Math.toRadians(angle + sweep / 2);
            float x = cx + (float) Math.cos(mid) * labelR, y = cy + (float) Math.sin(mid) * labelR;
            if (set.isDrawValuesEnabled()) {
                float v = usePercentValues ? Math.abs(e.getValue()) / total * 100f : e.getValue();
                mTextPaint.setColor(mData.getValueTextColor());
                mTextPaint.setTextSize(dp(mData.getValueTextSize()));
                canvas.drawText(mData.getValueFormatter().getFormattedValue(v), x, y, mTextPaint);
                y += mTextPaint.getFontSpacing();
            }
            if (e.getLabel() != null && e.getLabel().length() > 0) {
                mTextPaint.setColor(entryLabelColor);
                mTextPaint.setTextSize(dp(entryLabelTextSize));
                canvas.drawText(e.getLabel(), x, y, mTextPaint);
            }
            angle += sweep;
        }
    }

    @Override
    protected void legendEntries(List<Integer> colors, List<String> labels) {
        PieDataSet set = mData.getDataSet();
        for (int i = 0; set != null && i < set.getEntryCount(); i++) {
            colors.add(set.getColor(i));
            labels.add(set.getEntryForIndex(i).getLabel());
        }
    }

    private float touchAngle(float x, float y) {
        float cy = (getHeight() - legendHeight()) / 2f;
        return (float) ((Math.toDegrees(Math.atan2(y - cy, x - getWidth() / 2f)) + 360) % 360);
    }

    /** Index of the slice under the point, -1 when it is outside the ring. */
    private int sliceAt(float x, float y) {
        PieDataSet set = mData == null ? null : mData.getDataSet();
        float dist = (float) Math.hypot(x - getWidth() / 2f, y - (getHeight() - legendHeight()) / 2f), r = radius();
        if (set == null || dist > r || (drawHole && dist < r * holeRadius / 100f)) {
            return -1;
        }
        float total = total(set), a = ((touchAngle(x, y) - rotationAngle) % 360 + 360) % 360, start = 0;
        for (int i = 0; i < set.getEntryCount() && total > 0; i++) {
            start += Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            if (a < start) {
                return i;
            }
        }
        return -1;
    }

    private final Runnable fling = new Runnable() {
        @Override
        public void run() {
            angularVelocity *= mDragDecelerationFrictionCoef;
            setRotationAngle(rotationAngle + angularVelocity * 0.016f);
            if (Math.abs(angularVelocity) >= 1f) {
                postOnAnimation(this);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(fling);
                downX = x;
                downY = y;
                rotating = false;
                lastTouchAngle = touchAngle(x, y);
                lastTouchTime = event.getEventTime();
                angularVelocity = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rotationEnabled && (rotating || Math.hypot(x - downX, y - downY) > dp(8))) {
                    rotating = true;
                    float a = touchAngle(x, y), delta = ((a - lastTouchAngle) + 540) % 360 - 180;
                    long dt = Math.max(1, event.getEventTime() - lastTouchTime);
                    angularVelocity = delta * 1000f / dt;
                    lastTouchAngle = a;
                    lastTouchTime = event.getEventTime();
                    setRotationAngle(rotationAngle + delta);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (rotating) {
                    if (mDragDecelerationFrictionCoef > 0 && Math.abs(angularVelocity) >= 1f) {
                        postOnAnimation(fling);
                    }
                } else if (mHighlightPerTapEnabled) {
                    int i = sliceAt(x, y);
                    if (i < 0 || isHighlighted(0, i)) {
                        highlightValues(null);
                        if (mSelectionListener != null) {
                            mSelectionListener.onNothingSelected();
                        }
                    } else {
                        Highlight h = new Highlight(i, 0, i);
                        highlightValues(new Highlight[]{h});
                        if (mSelectionListener != null) {
                            mSelectionListener.onValueSelected(mData.getDataSet().getEntryForIndex(i), h);
                        }
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
