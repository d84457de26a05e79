// Stand-in for the maker's SDK class cn.cyronex.sdk.img.ColorPickerDialog (not in the checkout): a dialog with a hue ring and a
// dark-to-light bar; touching them changes the colour, tapping the centre circle reports it to OnColorChangedListener and closes.
package cn.cyronex.sdk.img;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private final OnColorChangedListener listener;
    private final int initialColor;

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        this.listener = listener;
        this.initialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new PickerView(getContext()));
    }

    private class PickerView extends View {
        private final int[] hues = {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
        private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint center = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint bar = new Paint();
        private final int size;
        private int hue;
        private boolean inBar;

        PickerView(Context context) {
            super(context);
            size = (int) (240 * context.getResources().getDisplayMetrics().density);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(size / 8f);
            hue = initialColor | 0xFF000000;
            center.setColor(hue);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(size, size + size / 6);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float c = size / 2f, r = c - ring.getStrokeWidth();
            ring.setShader(new SweepGradient(c, c, hues, null));
            canvas.drawCircle(c, c, r, ring);
            canvas.drawCircle(c, c, r / 2, center);
            bar.setShader(new LinearGradient(0, 0, size, 0, new int[]{Color.BLACK, hue, Color.WHITE}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(size / 16f, size + size / 24f, size - size / 16f, size + size / 8f, bar);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX() - size / 2f, y = event.getY() - size / 2f;
            float r = size / 2f - ring.getStrokeWidth();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                inBar = event.getY() > size;
            }
            if (inBar) {
                float t = Math.max(0f, Math.min(1f, event.getX() / size));
                center.setColor(t < 0.5f ? blend(Color.BLACK, hue, t * 2) : blend(hue, Color.WHITE, (t - 0.5f) * 2));
            } else if (Math.hypot(x, y) <= r / 2) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listener.colorChanged(center.getColor());
                    dismiss();
                }
            } else {
                float unit = (float) ((Math.atan2(y, x) / (2 * Math.PI) + 1) % 1);
                hue = interpolate(unit);
                center.setColor(hue);
            }
            invalidate();
            return true;
        }

        private int interpolate(float unit) {
            float p = unit * (hues.length - 1);
            int i = (int) p;
            if (i >= hues.length - 1) {
                return hues[hues.length - 1];
            }
            return blend(hues[i], hues[i + 1], p - i);
        }

        private int blend(int a, int b, float t) {
            return Color.rgb(Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                    Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                    Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
        }
    }
}
