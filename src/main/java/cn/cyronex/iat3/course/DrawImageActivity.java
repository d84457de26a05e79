/*
 * Lets the user draw on an image whose path arrives in the "replyFile" extra, then write the
 * result back to that same path. A DrawImageView does the drawing. A radio group switches it
 * between draw and drag mode, and buttons pick the colour and stroke width, undo, and save. Save
 * returns RESULT_OK with the launching intent and closes the screen. The colour and width buttons
 * get icons from two helper classes, each redrawing one reused bitmap on every change. If the file
 * is missing or cannot be decoded, a toast is shown and the screen closes.
 */
package cn.cyronex.iat3.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.sdk.img.ColorPickerDialog;
import cn.cyronex.sdk.img.DrawImageView;

import java.io.File;

public class DrawImageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private DrawImageView drawImageView;
    private RadioGroup optNavigation = null;
    private Button colorBtn, widthBtn, undoBtn, saveBtn;
    ColorBtnDrawable colorBtnDrawable;
    WidthBtnDrawable widthBtnDrawable;
    /**
     * Icon side in dp. The helpers scale it with dip2px for their bitmaps, but use it unscaled as
     * drawable bounds.
     */
    private int SIDE_LENGTH = 60;
    private String file;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. Example: 60dp at density 2.0
     * gives 120.5, which becomes 120.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.draw_image_activity);

        drawImageView = (DrawImageView) this.findViewById(R.id.drawImageView);

        optNavigation = (RadioGroup) this.findViewById(R.id.opt_navigation);
        optNavigation.setOnCheckedChangeListener(this);
        // Called directly so the view starts in draw mode even though no radio change has fired
        // yet.
        onCheckedChanged(optNavigation, R.id.draw_btn);

        colorBtnDrawable = new ColorBtnDrawable(this);
        colorBtn = (Button) this.findViewById(R.id.color_btn);
        colorBtn.setCompoundDrawables(null,
                colorBtnDrawable.get(0xFF0000), null, null);
        colorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ColorPickerDialog(DrawImageActivity.this,
                        new ColorPickerDialog.OnColorChangedListener() {

                            @Override
                            public void colorChanged(int color) {
                                // The icon is redrawn only when the picked colour differs from the
                                // current one.
                                if (color != drawImageView.getDrawingColor()) {
                                    drawImageView.setDrawingColor(color);
                                    colorBtn.setCompoundDrawables(null,
                                            colorBtnDrawable.get(color), null,
                                            null);
                                }

                            }
                        }, drawImageView.getDrawingColor()).show();
            }
        });

        widthBtnDrawable = new WidthBtnDrawable(this);
        widthBtn = (Button) this.findViewById(R.id.width_btn);
        widthBtn.setCompoundDrawables(null,
                widthBtnDrawable.get(5), null, null);
        widthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker offers 1 to 9, and each value maps to a stroke width of twice that
                // value. It starts at the current width halved, so width 10 shows as 5. Changes
                // take effect while scrolling, and the OK button only closes the dialog.
                NumberPicker np = new NumberPicker(DrawImageActivity.this);
                np.setMinValue(1);
                np.setMaxValue(9);
                np.setValue((int) drawImageView.getStrokeWidth() / 2);
                np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker,
                                              int oldVal, int newVal) {
                        drawImageView.setStrokeWidth(newVal * 2);
                        widthBtn.setCompoundDrawables(null,
                                widthBtnDrawable.get(newVal), null, null);
                    }
                });
                new AlertDialog.Builder(DrawImageActivity.this)
                        .setTitle(getString(R.string.line_wide)).setView(np)
                        .setPositiveButton(getString(R.string.sure), null)
                        .create().show();
            }
        });


        undoBtn = (Button) this.findViewById(R.id.undo_btn);
        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawImageView.undo();
            }
        });

        saveBtn = (Button) this.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Overwrites the source file. Any exception leaves the screen open with a
                    // failure toast, and no result is set.
                    drawImageView.saveToFile(file);
                    Intent intent = getIntent();
                    Bundle data = new Bundle();
                    intent.putExtras(data);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    ToastUtils.showShortToast(getString(R.string.pic_save_fail));
                    e.printStackTrace();
                }
            }
        });
        // Read after the listeners are set up, and used by them only when Save is tapped. The
        // image is loaded last so that a failed load can finish the screen.
        file = getIntent().getStringExtra("replyFile");
        File rf = new File(file);
        if (rf.exists()) {
            Bitmap b = BitmapFactory.decodeFile(file);
            if (b != null) {
                drawImageView.setImage(b);
            } else {
                ToastUtils.showShortToast(getString(R.string.load_fail));
                finish();
            }
        } else {
            ToastUtils.showShortToast(getString(R.string.load_fail));
            finish();
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.draw_btn:
                drawImageView.setOptState(DrawImageView.OptState.DRAW);
                break;
            case R.id.drag_btn:
                drawImageView.setOptState(DrawImageView.OptState.DRAG);
                break;
        }
    }

    public class ColorBtnDrawable {
        Context context;
        Bitmap colorBmp;
        Canvas colorCvs;
        RectF rect;
        Paint paint;

        public ColorBtnDrawable(Context context) {
            this.context = context;
            // Example at density 2.0: the bitmap is 120px, ctr is 60, r is 30 and wr is 46. The
            // ring is therefore centred on radius 46 and drawn 30px thick.
            int ctr = dip2px(context, SIDE_LENGTH) / 2;
            int r = dip2px(context, SIDE_LENGTH) / 4;
            int wr = r + r / 2 + 1;
            rect = new RectF(ctr - wr, ctr - wr, ctr + wr, ctr + wr);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r);
            colorBmp = Bitmap.createBitmap(dip2px(context, SIDE_LENGTH), dip2px(context, SIDE_LENGTH), Bitmap.Config.ARGB_8888);
            colorCvs = new Canvas(colorBmp);
        }

        /**
         * The top-left and bottom-right quarters are drawn opaque and the other two at half alpha.
         * Alpha is forced after setColor, so an RGB value with no alpha, such as 0xFF0000, still
         * shows. The one bitmap is cleared and redrawn on each call.
         */
        public BitmapDrawable get(int color) {
            colorBmp.eraseColor(Color.TRANSPARENT);
            paint.setColor(color);
            paint.setAlpha(0xFF);
            colorCvs.drawArc(rect, 180, 90, false, paint);
            colorCvs.drawArc(rect, 0, 90, false, paint);
            paint.setAlpha(0x7F);
            colorCvs.drawArc(rect, 90, 90, false, paint);
            colorCvs.drawArc(rect, 270, 90, false, paint);
            BitmapDrawable bd = new BitmapDrawable(context.getResources(), colorBmp);
            bd.setBounds(1, 1, SIDE_LENGTH, SIDE_LENGTH);
            return bd;
        }
    }

    public class WidthBtnDrawable {
        Context context;
        int px;
        Bitmap bitmap;
        Canvas canvas;
        RectF rect;
        Paint paint;

        public WidthBtnDrawable(Context context) {
            this.context = context;
            px = dip2px(context, SIDE_LENGTH);
            rect = new RectF(0, 0, px - 1, px - 1);
            paint = new Paint();
            paint.setAntiAlias(true);
            bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        /**
         * Draws a light backdrop and four bars, 3, 6, 9 and 12px thick. The bar for width w is
         * red, at index (w + 2) / 3 - 1, so widths 1 to 3 mark bar 0, 4 to 6 bar 1 and 7 to 9 bar
         * 2. For picker values 1 to 9, bar 3 is never marked. Example at px 120: lh is 104, and
         * the tops fall at 2, 36, 71 and 106.
         */
        public BitmapDrawable get(int width) {
            bitmap.eraseColor(Color.TRANSPARENT);
            paint.setARGB(0x7F, 0xFF, 0xFF, 0xFF);
            canvas.drawRect(rect, paint);
            int lh = px - 16;
            for (int lt = 0; lt < 4; lt++) {
                if ((width + 2) / 3 - 1 == lt) {
                    paint.setARGB(0xFF, 0xFF, 0, 0);
                } else {
                    paint.setARGB(0x7F, 0, 0, 0);
                }
                int top = lt * lh / 3 + 2;
                RectF rect = new RectF(0, top, px, top + lt * 3 + 3);
                canvas.drawRect(rect, paint);
            }
            BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
            bd.setBounds(1, 1, SIDE_LENGTH, SIDE_LENGTH);
            return bd;
        }
    }
}
