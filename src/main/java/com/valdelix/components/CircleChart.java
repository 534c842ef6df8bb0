/*
 * Draws a ring chart whose arcs are proportional to integer values and can grow from zero.
 * setValues turns the values into arc segments laid end to end from the top of the circle, and
 * setColors gives one paint color per value. onDraw strokes each arc at its current sweep.
 * startAnimation runs a background thread that repeatedly asks the UI thread to redraw, sleeps,
 * then grows each unfinished arc by one degree until the largest arc is done, while resetAnimation
 * jumps all arcs straight to their final angles.
 */
package com.valdelix.components;

import com.eshqabad.mobilebank.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view to show data in Pie Chart.
 * Values and colors must be set, then the animate method must be called:
 * <code>
 * CircleChart current = findViewById(id);
 * current.setValues(values).setColors(convertedColors);
 * current.startAnimation(this); //this refers to activity
 * </code>
 */
public class CircleChart extends View {
    /**
     * Sum of the values; each arc's sweep is its value's share of this sum times 360.
     */
    private int total = 0;
    /**
     * Index of the largest arc; the animation loop stops when it is finished, because smaller arcs
     * need no more one-degree steps than it does.
     */
    private int maxIndex;
    private RectF bounds;
    int baseColor;
    private List<ArcSegment> segments;
    private Paint paint;
    private int[] values, colors;
    private int animationInterval;

    public CircleChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleChart);
        // Stroke width in pixels, default 2.
        int width = typedArray.getInteger(R.styleable.CircleChart_chart_width, 2);
        baseColor = typedArray.getColor(R.styleable.CircleChart_base_color, Color.RED);
        // Milliseconds slept between one-degree animation steps, default 5.
        animationInterval = typedArray.getInt(R.styleable.CircleChart_animation_interval, 5);
        typedArray.recycle();

        paint = new Paint();
        paint.setColor(baseColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        bounds = new RectF();
    }

    public CircleChart setValues(int[] valuesArray){
        values = valuesArray;
        total = 0;
        for (int value : valuesArray) {
            total += value;
        }

        // Minus 90 degrees puts the first arc at twelve o'clock; each later arc starts where the
        // previous one ended.
        float start = -90;
        segments = new ArrayList<>(values.length);
        float angle, max = 0;

        for (int i=0; i<values.length;++i){
            // Example: values {1, 3} give total 4, sweeps 90 and 270, starts -90 and 0, and
            // maxIndex 1.
            angle = (values[i] / (float)total) * 360;
            if (max < angle) {
                max = angle;
                maxIndex = i;
            }

            // Current sweep starts at 0, so nothing shows until startAnimation or resetAnimation
            // raises it.
            ArcSegment segment = new ArcSegment(angle, 0, start);
            segments.add(segment);
            start += angle;
        }
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Top padding is used as the inset on all four sides.
        bounds.set(getPaddingTop(), getPaddingTop(),
                getWidth() - getPaddingTop(), getHeight() - getPaddingTop());
        // Before setValues is called, a full ring in the base color is drawn.
        if (values == null){
            canvas.drawArc(bounds, 0, 360, false, paint);
        }
        else if (values.length > 0){
            for (int i=0; i< values.length; ++i){
                // Colors are indexed per value, so setColors must supply at least as many entries
                // as there are values.
                paint.setColor(colors[i]);
                canvas.drawArc(bounds, segments.get(i).startAngle, segments.get(i).currentSweep, false, paint);
            }
        }
    }

    public CircleChart setColors(int[] colorResources){
        colors = colorResources;
        return this;
    }

    public void resetAnimation(Activity activity){

        for (ArcSegment segment: segments){
            // Skips the animation and shows every arc at its final angle.
            segment.currentSweep = segment.targetSweep;
        }
        invalidate();
    }

    public void startAnimation(Activity activity){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (segments.get(maxIndex).currentSweep < segments.get(maxIndex).targetSweep){
                    try {
                        // The view is redrawn through the activity's UI thread, since this loop
                        // runs on a background thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CircleChart.this.invalidate();
                            }
                        });
                        Thread.sleep(animationInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i<segments.size();++i){
                        // At one degree per step, a 270-degree arc takes 270 steps, about 1.35
                        // seconds of sleep at the default 5 ms interval.
                        if (segments.get(i).currentSweep < segments.get(i).targetSweep)
                            segments.get(i).currentSweep += 1f;
                    }
                }
            }
        });
        thread.start();
    }

    public int getAnimationInterval() {
        return animationInterval;
    }

    public int[] getColors() {
        return colors;
    }

    public int[] getValues() {
        return values;
    }

    private class ArcSegment{
        /**
         * All three values are in degrees; currentSweep is what onDraw draws now, and targetSweep
         * is where it stops.
         */
        public float targetSweep, currentSweep, startAngle;
        public ArcSegment(float targetSweep, float currentSweep, float startAngle) {
            this.targetSweep = targetSweep;
            this.currentSweep = currentSweep;
            this.startAngle = startAngle;
        }
    }
}
