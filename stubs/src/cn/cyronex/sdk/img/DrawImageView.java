// Stand-in for the maker's SDK class cn.cyronex.sdk.img.DrawImageView (not in the checkout): draws coloured strokes over a bitmap
// (DRAW), moves and zooms it (DRAG), undoes the last stroke and saves the bitmap with its strokes to a file.
package cn.cyronex.sdk.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DrawImageView extends View {

    public enum OptState {
        DRAW, DRAG
    }

    private static class Stroke {
        final Path path = new Path();
        int color;
        float width;
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap image;
    private OptState optState = OptState.DRAW;
    private int drawingColor = 0xFFFF0000;
    private int strokeWidth = 10;
    private float scale = 1f, transX, transY, lastX, lastY;
    private Stroke current;

    public DrawImageView(Context context) {
        this(context, null);
    }

    public DrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float f = d.getScaleFactor();
                transX = d.getFocusX() - (d.getFocusX() - transX) * f;
                transY = d.getFocusY() - (d.getFocusY() - transY) * f;
                scale *= f;
                updateMatrix();
                return true;
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        strokes.clear();
        fitImage();
    }

    public int getDrawingColor() {
        return drawingColor;
    }

    public void setDrawingColor(int color) {
        drawingColor = color;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void setOptState(OptState state) {
        optState = state;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /** Writes the image with its strokes at the image's own size; PNG for a .png name, JPEG otherwise. */
    public void saveToFile(String file) throws IOException {
        if (image == null) {
            throw new IOException("no image");
        }
        Bitmap out = image.copy(Bitmap.Config.ARGB_8888, true);
        drawStrokes(new Canvas(out));
        FileOutputStream fos = new FileOutputStream(file);
        try {
            boolean png = file.toLowerCase().endsWith(".png");
            if (!out.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, fos)) {
                throw new IOException("compress failed");
            }
        } finally {
            fos.close();
            out.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        if (image != null && getWidth() > 0 && getHeight() > 0) {
            scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
            transX = (getWidth() - image.getWidth() * scale) / 2;
            transY = (getHeight() - image.getHeight() * scale) / 2;
        }
        updateMatrix();
    }

    private void updateMatrix() {
        matrix.setScale(scale, scale);
        matrix.postTranslate(transX, transY);
        matrix.invert(inverse);
        invalidate();
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke s : strokes) {
            paint.setColor(s.color);
            paint.setStrokeWidth(s.width);
            canvas.drawPath(s.path, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(image, 0, 0, paint);
        drawStrokes(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        if (optState == OptState.DRAG) {
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                        transX += event.getX() - lastX;
                        transY += event.getY() - lastY;
                        updateMatrix();
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
            }
            return true;
        }
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke();
                current.color = drawingColor;
                current.width = strokeWidth / scale;
                current.path.moveTo(p[0], p[1]);
                current.path.lineTo(p[0] + 0.1f, p[1]);
                strokes.add(current);
                lastX = p[0];
                lastY = p[1];
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.quadTo(lastX, lastY, (lastX + p[0]) / 2, (lastY + p[1]) / 2);
                    lastX = p[0];
                    lastY = p[1];
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current.path.lineTo(p[0], p[1]);
                    current = null;
                }
                break;
        }
        invalidate();
        return true;
    }
}
