/*
 * Builds a vertical column of 28 labels (an up arrow, A to Z, then #) and forwards taps on them to
 * one listener. Each click handler reads the listener field at the moment of the tap. A listener
 * set after construction therefore still gets every tap, and taps made before any listener is set
 * are dropped.
 */
package cn.cyronex.iat3.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The index beside the school list: an arrow to the top, then A to Z and #. A tap reports the
 * letter, or the arrow.
 */
public class LetterView extends LinearLayout {

    private CharacterClickListener characterListener;

    public LetterView(Context context) {
        this(context, null);
    }

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        addItem("\u2191", true);
        for (char c = 'A'; c <= 'Z'; c++) {
            addItem(String.valueOf(c), false);
        }
        addItem("#", false);
    }

    /**
     * A height of 0 with weight 1 splits the column's height evenly among the labels.
     */
    private void addItem(final String text, final boolean arrow) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(12);
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (characterListener == null) {
                    return;
                }
                // The arrow calls clickArrow, and every other label passes its own text, such as
                // "A" or "#".
                if (arrow) {
                    characterListener.clickArrow();
                } else {
                    characterListener.clickCharacter(text);
                }
            }
        });
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
    }

    public void setCharacterListener(CharacterClickListener characterListener) {
        this.characterListener = characterListener;
    }

    public interface CharacterClickListener {
        void clickCharacter(String character);

        void clickArrow();
    }
}
