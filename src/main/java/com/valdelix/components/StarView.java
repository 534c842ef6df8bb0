/*
 * A View that draws a stroked circle filled from below up to a value between 0 and 100. Colours,
 * stroke width and the initial value come from XML attributes. onSizeChanged derives the centre,
 * radius and arc bounds, and then buildFillPath turns the value into fillPath. setValue rebuilds
 * the path, while the colour and width setters only update the reused Paints and redraw.
 */
package com.valdelix.components;

import com.eshqabad.mobilebank.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view to display a stroked circle filled up to the given value (0 to 100)
 * with the given colors
 */
public class StarView extends View {

    private PointF center;
    private RectF bounds;
    private int radius, fillColor, strokeColor, value;
    private Path fillPath;
    private Path borderPath;
    private Paint strokePaint, fillPaint;
    private float strokeWidth;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        center = new PointF();
        bounds = new RectF();
        fillPath = new Path();
        strokePaint = new Paint();
        fillPaint = new Paint();
        borderPath = new Path();

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StarView, 0, 0);
        try {
            fillColor = a.getColor(R.styleable.StarView_fillColor, Color.WHITE);
            strokeColor = a.getColor(R.styleable.StarView_strokeColor, Color.BLACK);
            strokeWidth = a.getDimension(R.styleable.StarView_strokeWidth, 1f);
            value = a.getInteger(R.styleable.StarView_value, 0);
            // clampValue writes the clamped result into the value field.
            clampValue(value);
        }

        finally {
            a.recycle();
        }

        fillPaint.setColor(fillColor);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    private void buildFillPath() {
        // Water line height; the integer division rounds the level down. For example, radius 50
        // and value 50 give (5000 / 100) − 1 = 49, so levelY = center.y + 1.
        float levelY = center.y + radius - (((2 * radius * value) / 100) - 1);
        // x where the water line meets the left side of the circle, from the circle equation.
        float levelX = (float) (center.x - Math.sqrt(Math.pow(radius, 2) - Math.pow((levelY - center.y), 2)));
        float ang = (float) Math.toDegrees(Math.atan((center.y - levelY) / (levelX - center.x)));
        // The path is cleared and rebuilt as an arc of bounds closed by a chord.
        fillPath.rewind();
        fillPath.addArc(bounds, (180 - ang) - 90, (ang * 2) - 180);
        fillPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill is drawn first so the outline stroke stays on top.
        canvas.drawPath(fillPath, fillPaint);
        canvas.drawCircle(center.x, center.y, radius, strokePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is inset by the stroke width so the stroke stays inside the view; for
        // example, a 200×150 view with stroke 4 gives radius 71.
        center.x = getWidth() / 2;
        center.y = getHeight() / 2;
        radius = Math.min(getWidth(), getHeight()) /2 - (int)strokeWidth;
        bounds.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        // fillPath depends on bounds, so it matches the view only after this first runs.
        buildFillPath();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    /**
     * The radius is not recomputed here; it changes only on the next size change.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    /**
     * Clamps the value, rebuilds the fill for the current bounds and redraws.
     */
    public void setValue(int value) {
        clampValue(value);
        buildFillPath();
        invalidate();
    }

    private void  clampValue(int value){
        // For example, 150 becomes 100 and −5 becomes 0.
        this.value = Math.min(100, Math.max(0, value));
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getValue() {
        return value;
    }
}
