/*
 * Draws text with an outline by keeping a second, private TextView that mirrors this view's text
 * and layout and paints it with a 2-pixel stroke in the s_color7 colour. Each measure copies the
 * current text into the outline view, and measure and layout are forwarded with the same
 * arguments. onDraw paints the outline first, so the normal fill lands on top of it.
 */
package cn.cyronex.iat3.course.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyronex.iat3.R;

public class StrokeTextView extends AppCompatTextView {

    private TextView borderText = null;

    public StrokeTextView(Context context) {
        super(context);
        borderText = new TextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built from the same attributes, so its text size and typeface match the fill text.
        borderText = new TextView(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderText = new TextView(context, attrs, defStyle);
        init();
    }

    /**
     * Must run after borderText is assigned. Gravity is copied only here, so later setGravity
     * calls reach the fill text alone.
     */
    public void init() {
        TextPaint tp = borderText.getPaint();
        tp.setStrokeWidth(2);
        tp.setStyle(Paint.Style.STROKE);
        borderText.setTextColor(getResources().getColor(R.color.s_color7));
        borderText.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        borderText.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence tt = borderText.getText();
        // The text is copied only when it differs, so unchanged text triggers no extra redraw.
        if (tt == null || !tt.equals(getText())) {
            borderText.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Outline first, then the fill drawn over it, so only the outer edge of the stroke stays
        // visible.
        borderText.draw(canvas);
        super.onDraw(canvas);
    }
}
