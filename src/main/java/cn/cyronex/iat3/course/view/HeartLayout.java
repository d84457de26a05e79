/*
 * Each addFavor call adds a new heart TextView at the bottom centre in a random colour, animates
 * it upward with a sideways drift while it fades and grows over 2 s, and removes it when the
 * animation ends, so several hearts can float at once.
 */
package cn.cyronex.iat3.course.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * Floats a heart up from the bottom centre for each like, fading out on the way.
 */
public class HeartLayout extends FrameLayout {

    /**
     * One of these four colours is picked at random for each heart.
     */
    private static final int[] COLORS = {Color.parseColor("#FF5A5F"), Color.parseColor("#FF9800"), Color.parseColor("#E91E63"), Color.parseColor("#00A2FF")};
    private final Random random = new Random();

    public HeartLayout(Context context) {
        super(context);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFavor() {
        final TextView heart = new TextView(getContext());
        heart.setText("\u2665");
        heart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        heart.setTextColor(COLORS[random.nextInt(COLORS.length)]);
        addView(heart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Before layout the height is 0, so 600 px is used instead; the heart rises 80 % of the
        // height, e.g. 480 px.
        int height = getHeight() > 0 ? getHeight() : 600;
        // The drift stays within a quarter of the width either way: a width of 400 gives between
        // -100 and +100 px.
        heart.animate().translationY(-height * 0.8f).translationX((random.nextFloat() - 0.5f) * getWidth() * 0.5f)
                .alpha(0f).scaleX(1.3f).scaleY(1.3f).setDuration(2000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removal is posted, so it runs after the animation callback returns.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                removeView(heart);
                            }
                        });
                    }
                }).start();
    }
}
