/*
 * Draws a radar chart centered in the view: five nested polygon rings with alternating fills, an
 * outlined outer ring with spokes, up to three data polygons and a text label beyond each vertex.
 * initSize derives the vertex count, radius and vertex angle from the stored rows, and initPoints
 * then turns them into ring vertices. Both run in the constructor, in onSizeChanged and in
 * setData, so the shared fields match the current data. onDraw moves the origin to the center and
 * draws the layers back to front. linePaint is shared by three of those layers, and each one sets
 * its own color and style.
 */
package cn.cyronex.iat3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The geometry fields are rebuilt together by initSize and initPoints. The paints are set up once
 * and then reconfigured while drawing.
 */
public class AibilitysView3 extends View {

    /**
     * Shared by drawPolygon, drawOutLine and the first data row. Each of them sets color and style
     * before drawing, so the draw order in onDraw decides the state it carries.
     */
    private Paint linePaint;

    private Paint linePaint2;

    private Paint linePaint3;

    private Paint textPaint;//绘制文字的画笔

    /**
     * Fixed at 100dp by initSize. Rings, data and labels all scale from it, whatever the view
     * size.
     */
    private float radius;//最外层顶点到中心的距离

    /**
     * Set in onMeasure and read in onDraw to place the origin at the center.
     */
    private int viewWidth;//控件的宽

    private int viewHight;//控件的高

    private int pointCount;//顶点个数

    /**
     * A float, so the ring fraction (intervalCount - i) / intervalCount is computed without
     * integer truncation.
     */
    private float intervalCount;//有 五 层

    /**
     * In radians, 2π / pointCount; for example, 3 vertices give about 2.094 (120°).
     */
    private float angle;//360为所有边的总角度，平分给每条边

    /**
     * Outer index is the ring, with 0 being the outermost at full radius. Inner index is the
     * vertex. Rebuilt by initPoints.
     */
    private ArrayList<ArrayList<PointF>> pointArrayList;

    /**
     * Scratch list, replaced for each data row in drawAbilityLine.
     */
    private ArrayList<PointF> abilityPoints;

    /**
     * Each value is read as a percentage of radius. drawAbilityLine draws rows 0 to 2 and skips
     * later rows.
     */
    private List<Object[]> allAbility;//每组在每个技能点上面的数据

    private List<String> names;//技能名称

    public AibilitysView3(Context context) {
        this(context, null);
    }

    public AibilitysView3(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initSize must run before initPoints, because the points use pointCount, angle and radius.
     * getContext is usable only after super.
     */
    public AibilitysView3(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSize();
        initPoints();
        initPaint();
    }

    /**
     * Clears and refills the ring list, so repeated calls after a data or size change do not stack
     * extra rings.
     */
    private void initPoints() {
        if (pointArrayList == null)
            pointArrayList = new ArrayList<>();
        else
            pointArrayList.clear();
        //每层 pointCount 个点
        for (int i = 0; i < intervalCount; i++) {

            ArrayList<PointF> pointList = new ArrayList<>();
            //距离中心为 （半径*（层数总数-层序号）/层数总数）。这样就能产生阶梯状的层。
            for (int j = 0; j < pointCount; j++) {

                float x;

                float y;
                /** 减去 PI/2，让第一个顶点位于 y 轴上*/
                x = (float) (Math.cos(angle * j - Math.PI / 2) * radius * (intervalCount - i) / intervalCount);
                y = (float) (Math.sin(angle * j - Math.PI / 2) * radius * (intervalCount - i) / intervalCount);

                pointList.add(new PointF(x, y));
            }

            pointArrayList.add(pointList);
        }

    }


    /**
     * All three line paints start at 1dp. dp2px truncates, so at density 1.5 a 1dp width becomes 1
     * px.
     */
    private void initPaint() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(dp2px(getContext(), 1));
        linePaint2.setStrokeWidth(dp2px(getContext(), 1));
        linePaint3.setStrokeWidth(dp2px(getContext(), 1));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(sp2pxF(getContext(), 14));

    }


    /**
     * 初始化尺寸
     */

    private void initSize() {
        // Without data (or with no rows) the chart has three vertices. With data, the length of
        // the first row decides.
        if (allAbility == null || allAbility.isEmpty()) {
            pointCount = 3;
        } else {
            // Every row, and names if set, then needs at least this many entries, because drawing
            // indexes them up to pointCount - 1.
            pointCount = allAbility.get(0).length;

        }
        radius = dp2pxF(getContext(), 100);//dp 转换为 px
        intervalCount = 5;
        angle = (float) (Math.PI * 2 / pointCount);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, so wrap_content fills the
        // space the parent offers. Only UNSPECIFIED falls back to the suggested minimum.
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        setMeasuredDimension(viewWidth, viewHight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes geometry so pointCount follows data set before layout. setData also
        // recomputes it for data set after layout.
        initSize();
        initPoints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Uses integer halves. All coordinates drawn below are relative to this center.
        canvas.translate(viewWidth / 2, viewHight / 2);//移动画布到中心
        // Back to front: filled rings, then outline and spokes, then data polygons, then labels.
        // Each later layer paints over the earlier ones.
        drawPolygon(canvas);
        drawOutLine(canvas);
        drawAbilityLine(canvas);
        drawAbilityText(canvas);
    }

    /**
     * Places each label 15dp beyond its outer vertex, along the same angle as that vertex.
     */
    private void drawAbilityText(Canvas canvas) {
        canvas.save();
        ArrayList<PointF> textPointList = new ArrayList<>();

        for (int i = 0; i < pointCount; i++) {

            float x;

            float y;
            x = (float) (Math.cos(angle * i - Math.PI / 2) * (radius + dp2pxF(getContext(), 15)));
            y = (float) (Math.sin(angle * i - Math.PI / 2) * (radius + dp2pxF(getContext(), 15)));

            textPointList.add(new PointF(x, y));

        }

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        for (int i = 0; i < pointCount; i++) {

            float xPosition = textPointList.get(i).x;
            // Subtracting the mean of ascent (negative) and descent centers the text vertically on
            // the point. For example, ascent -26 and descent 7 move the baseline down by 9.5 px.
            float yPosition = textPointList.get(i).y - (fontMetrics.ascent + fontMetrics.descent) / 2;
            // With three vertices, vertex 1 is lower right (30°) and vertex 2 lower left (150°).
            // These raw 50 px shifts, not dp, push those centered labels sideways away from the
            // chart.
            if (i == 1)
                xPosition += 50f;
            if (i == 2)
                xPosition -= 50f;
            // Without names no labels are drawn. With names, the list needs an entry for every
            // vertex.
            if (names != null) {
                canvas.drawText(names.get(i), xPosition, yPosition, textPaint);
            }
        }
        canvas.restore();
    }

    /**
     * Each row becomes a closed polygon whose vertex j lies at radius * value / 100 along vertex
     * j's angle. A value of 100 reaches the outer ring and 0 the center.
     */
    private void drawAbilityLine(Canvas canvas) {

        if (allAbility == null)
            return;
        canvas.save();
        for (int i = 0; i < allAbility.size(); i++) {
            abilityPoints = new ArrayList<>();
            //C1绘制
            if (i == 0) {
                for (int j = 0; j < pointCount; j++) {
                    float x;
                    float y;
                    // The value is turned into text and parsed, so Integer, Float and numeric
                    // String entries all work. For example, Integer 60 gives 60f and a vertex at
                    // 0.6 * radius. A null or non-numeric entry makes Float.valueOf throw
                    // NumberFormatException.
                    float persent = (Float.valueOf(allAbility.get(i)[j] + ""));
                    x = (float) (Math.cos(angle * j - Math.PI / 2) * radius * (persent / 100));
                    y = (float) (Math.sin(angle * j - Math.PI / 2) * radius * (persent / 100));

                    abilityPoints.add(new PointF(x, y));
                }


                // This changes the shared linePaint. drawPolygon and drawOutLine set color and
                // style again before their next use.
                linePaint.setStrokeWidth(dp2px(getContext(), 1.5f));
                linePaint.setColor(Color.parseColor("#75EE83"));
                linePaint.setStyle(Paint.Style.STROKE);

                Path workPath = new Path();
                for (int j = 0; j < pointCount; j++) {
                    float x = abilityPoints.get(j).x;
                    float y = abilityPoints.get(j).y;
                    if (j == 0) {
                        workPath.moveTo(x, y);
                    } else {
                        workPath.lineTo(x, y);
                    }
                }
                workPath.close();

                canvas.drawPath(workPath, linePaint);
            }
            //C2绘制
            if (i == 1) {
                for (int j = 0; j < pointCount; j++) {
                    float x;
                    float y;
                    float persent = (Float.valueOf(allAbility.get(i)[j] + ""));
                    x = (float) (Math.cos(angle * j - Math.PI / 2) * radius * (persent / 100));
                    y = (float) (Math.sin(angle * j - Math.PI / 2) * radius * (persent / 100));

                    abilityPoints.add(new PointF(x, y));
                }
                linePaint2.setStrokeWidth(dp2px(getContext(), 1.5f));
                linePaint2.setColor(Color.parseColor("#00B215"));
                linePaint2.setStyle(Paint.Style.STROKE);

                Path workPath2 = new Path();
                for (int j = 0; j < pointCount; j++) {
                    float x = abilityPoints.get(j).x;
                    float y = abilityPoints.get(j).y;
                    if (j == 0) {
                        workPath2.moveTo(x, y);
                    } else {
                        workPath2.lineTo(x, y);
                    }
                }
                workPath2.close();

                canvas.drawPath(workPath2, linePaint2);
            }
            //C3绘制
            if (i == 2) {
                for (int j = 0; j < pointCount; j++) {
                    float x;
                    float y;
                    float persent = (Float.valueOf(allAbility.get(i)[j] + ""));
                    x = (float) (Math.cos(angle * j - Math.PI / 2) * radius * (persent / 100));
                    y = (float) (Math.sin(angle * j - Math.PI / 2) * radius * (persent / 100));

                    abilityPoints.add(new PointF(x, y));
                }
                linePaint3.setStrokeWidth(dp2px(getContext(), 1.5f));
                linePaint3.setColor(Color.parseColor("#EE737F"));
                linePaint3.setStyle(Paint.Style.STROKE);

                Path workPath3 = new Path();
                for (int j = 0; j < pointCount; j++) {
                    float x = abilityPoints.get(j).x;
                    float y = abilityPoints.get(j).y;
                    if (j == 0) {
                        workPath3.moveTo(x, y);
                    } else {
                        workPath3.lineTo(x, y);
                    }
                }
                workPath3.close();

                canvas.drawPath(workPath3, linePaint3);
            }
        }

    }

    /**
     * Strokes the outermost ring (index 0) over the fills and draws a spoke from the center to
     * each of its vertices, using linePaint's current stroke width.
     */
    private void drawOutLine(Canvas canvas) {

        canvas.save();

        linePaint.setColor(Color.parseColor("#99DCC2"));
        linePaint.setStyle(Paint.Style.STROKE);
        Path workPath = new Path();
        for (int i = 0; i < pointCount; i++) {
            float x = pointArrayList.get(0).get(i).x;
            float y = pointArrayList.get(0).get(i).y;
            if (i == 0) {
                workPath.moveTo(x, y);
            } else {
                workPath.lineTo(x, y);
            }
        }
        workPath.close();

        canvas.drawPath(workPath, linePaint);

        for (int i = 0; i < pointCount; i++) {
            canvas.drawLine(0, 0, pointArrayList.get(0).get(i).x, pointArrayList.get(0).get(i).y, linePaint);
        }


        canvas.restore();
    }

    /**
     * Fills rings from the outermost to the innermost. Each smaller ring covers the middle of the
     * previous one, so the visible bands alternate white and light gray.
     */
    private void drawPolygon(Canvas canvas) {
        canvas.save();
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        Path tempPath = new Path();

        for (int i = 0; i < intervalCount; i++) {


            switch (i) {
                case 0:
                    linePaint.setColor(Color.parseColor("#ffffff"));
                    break;
                case 1:
                    linePaint.setColor(Color.parseColor("#eeeeee"));
                    break;
                case 2:
                    linePaint.setColor(Color.parseColor("#ffffff"));
                    break;
                case 3:
                    linePaint.setColor(Color.parseColor("#eeeeee"));
                    break;
                case 4:
                    linePaint.setColor(Color.parseColor("#ffffff"));
                    break;
                default:
                    break;
            }

            for (int j = 0; j < pointCount; j++) {
                float x = pointArrayList.get(i).get(j).x;
                float y = pointArrayList.get(i).get(j).y;
                if (j == 0) {
                    tempPath.moveTo(x, y);
                } else {
                    tempPath.lineTo(x, y);
                }
            }
            tempPath.close();

            canvas.drawPath(tempPath, linePaint);
            // Clears the contour so the next ring starts a fresh path instead of refilling all the
            // earlier rings.
            tempPath.reset();
        }

        canvas.restore();
    }

    /**
     * 由外部设置能力点数值和技能名称
     */
    public void setData(List<Object[]> allAbility, List<String> names) {
        // A null allAbility leaves the view unchanged. Otherwise the geometry is rebuilt from the
        // new rows right away, so the vertex count follows them even after layout.
        if (allAbility == null)
            return;
        this.allAbility = allAbility;
        initSize();
        initPoints();

        // With null names the data and geometry are kept, but the method returns before invalidate
        // and the previous names stay in place.
        if (names == null)
            return;

        this.names = names;
        invalidate();
    }

    /**
     * The cast truncates toward zero: 1.5dp gives 3 at density 2 and 2 (from 2.25) at density 1.5.
     */
    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, context.getResources().getDisplayMetrics());
    }


    /**
     * Keeps fractional pixels, for geometry such as radius and label offsets.
     */
    public static float dp2pxF(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    public static float sp2pxF(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, context.getResources().getDisplayMetrics());
    }
}
