package cn.cyronex.iat3.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A chat picture cut to the shape of the chat bubble drawable of its side.
 */
public class BubbleImageView extends ImageView {

    public BubbleImageView(Context context) {
        super(context);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws the bubble (a nine-patch) at the bitmap's size and keeps the bitmap only where the
     * bubble is opaque.
     */
    public void setLocalImageBitmap(Bitmap bitmap, int bubbleRes) {
        if (bitmap == null) {
            setImageBitmap(null);
            return;
        }
        Drawable bubble = ContextCompat.getDrawable(getContext(), bubbleRes);
        if (bubble == null) {
            setImageBitmap(bitmap);
            return;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        bubble.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bubble.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        setImageBitmap(out);
    }
}
