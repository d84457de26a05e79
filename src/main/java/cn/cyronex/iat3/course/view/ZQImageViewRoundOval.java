/*
 * Clips the ImageView's drawing to a shape in each onDraw; setType picks the shape and redraws
 * only when it changes, and any type other than TYPE_CIRCLE gives the rounded rectangle.
 */
package cn.cyronex.iat3.course.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped to a circle (type 0) or to a rectangle with round corners (type 1).
 */
public class ZQImageViewRoundOval extends ImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    private int type = TYPE_CIRCLE;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public ZQImageViewRoundOval(Context context) {
        super(context);
    }

    public ZQImageViewRoundOval(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // With no size yet, the image is drawn unclipped.
        if (w > 0 && h > 0) {
            path.reset();
            if (type == TYPE_CIRCLE) {
                // Centred circle with a radius of half the shorter side: a 200×100 view gets
                // radius 50 at (100, 50), which cuts off the sides.
                path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            } else {
                // 8 dp corners, which is 24 px at density 3.
                float radius = 8 * getResources().getDisplayMetrics().density;
                rect.set(0, 0, w, h);
                path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            }
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
