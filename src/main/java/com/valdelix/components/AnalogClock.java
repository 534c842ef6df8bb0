/*
 * A custom View that draws an analog clock face showing the current time. computeLayout derives
 * the radii, hand lengths and text size from the view size; it runs on the first draw and again
 * whenever the size changes. It also creates the shared Paint that every draw helper uses. onDraw
 * paints a background disc, then the outline, centre dot, the twelve numbers and three hands read
 * from Calendar, and finally requests further redraws so the hands keep moving.
 */
package com.valdelix.components;

import com.eshqabad.mobilebank.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Calendar;

public class AnalogClock extends View {
    /**
     * Cached size; onDraw compares it with getWidth/getHeight to detect a resize.
     */
    private int viewHeight, viewWidth = 0;
    private int ringOffset = 0;
    private int numberTextPx = 0;
    private int tickLength = 0;
    private float outlineWidth;
    private int outlineColor;
    private float outlinePadding;
    private int clockBackColor;
    private int activeColor;
    private int handsColor;
    private int numbersColor;
    private int numbersSize;
    /**
     * Hour bounds compared against hour % 12. Numbers inside [start, end] are drawn in
     * activeColor.
     */
    private int activeRangeStart;
    private int activeRangeEnd;
    private float centerRadius;
    private int handRadius = 0;
    private int hourHandOffset;
    private Paint paint;
    private boolean sized;
    private Rect textBounds = new Rect();
    private int minuteHandLength = 0;

    private static final int[] NUMBERS = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    /**
     * Only the two-argument constructor reads XML attributes. This one and the three-argument one
     * leave the colours, text size and centre radius at Java defaults of 0.
     */
    public AnalogClock(Context context) {
        super(context);
    }

    public AnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnalogClock);
        outlineWidth = a.getFloat(R.styleable.AnalogClock_outline_width, 2f);
        outlineColor = a.getColor(R.styleable.AnalogClock_outline_color, 0x00ffff);
        outlinePadding = a.getFloat(R.styleable.AnalogClock_outline_padding, 0);
        clockBackColor = a.getColor(R.styleable.AnalogClock_clock_back_color, Color.TRANSPARENT);
        activeColor = a.getColor(R.styleable.AnalogClock_active_color, 0x0FFF);
        handsColor = a.getColor(R.styleable.AnalogClock_hands_color, 0x0FFF);
        numbersColor = a.getColor(R.styleable.AnalogClock_numbers_color, 0x0FFF);
        numbersSize = a.getInt(R.styleable.AnalogClock_numbers_size, 13);
        activeRangeStart = a.getInt(R.styleable.AnalogClock_active_range_start, 0);
        activeRangeEnd = a.getInt(R.styleable.AnalogClock_active_range_end, 0);
        centerRadius = a.getFloat(R.styleable.AnalogClock_center_radius, 6);
        a.recycle();

    }

    public AnalogClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActiveRangeStart(int activeRangeStart) {
        // Taken modulo 12, so 12 becomes 0 and matches the 12 label, whose hour % 12 is also 0.
        this.activeRangeStart = activeRangeStart % 12;
    }

    public void setActiveRangeEnd(int activeRangeEnd) {
        this.activeRangeEnd = activeRangeEnd % 12;
    }

    private void drawCenterDot(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, centerRadius, paint);
    }

    private void drawOutline(Canvas canvas) {
        paint.reset();
        paint.setColor(outlineColor);
        paint.setStrokeWidth(outlineWidth);
        paint.setStyle(Paint.Style.STROKE);

        paint.setAntiAlias(true);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, handRadius + ringOffset - 10, paint);

    }

    private void drawHand(Canvas canvas, int color, double value, boolean hasOffset) {
        // value is in minute units, and 60 units make a full turn. Subtracting π/2 puts 0 at the
        // top; for example, 15 gives 0 radians, which points right.
        double radians = (value * Math.PI / 30) - (Math.PI / 2);
        // Hour hand length is handRadius − hourHandOffset − minuteHandLength; other hands are
        // handRadius − hourHandOffset. For a 700 px square with no padding: 330 − 35 − 100 = 195,
        // and 330 − 35 = 295.
        int angledRadius = hasOffset ? handRadius - hourHandOffset : handRadius;
        angledRadius -= hasOffset ? minuteHandLength : hourHandOffset;
        paint.setColor(color);
        canvas.drawLine(viewWidth / 2, viewHeight / 2
                , (float) (viewWidth / 2 + Math.cos(radians) * angledRadius)
                , (float) (viewHeight / 2 + Math.sin(radians) * angledRadius)
                , paint);
    }

    private void drawHands(Canvas canvas) {
        Calendar calendar = Calendar.getInstance();
        float hours = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 13–23 become 1–11; 0 and 12 both point to the top.
        hours = hours > 12 ? hours - 12 : hours;

        paint.setStrokeWidth(3f);
        // Hours are converted to minute units with the minutes as a fraction; for example, 3:30
        // gives 5 × 3.5 = 17.5.
        drawHand(canvas, handsColor, 5.0 * (hours + (calendar.get(Calendar.MINUTE) / 60.0)), true);
        drawHand(canvas, handsColor, calendar.get(Calendar.MINUTE), false);
        paint.setStrokeWidth(2f);
        drawHand(canvas, Color.RED, calendar.get(Calendar.SECOND), false);
    }

    private void drawNumbers(Canvas canvas) {
        paint.setTextSize(numberTextPx);
        for (int hour : NUMBERS) {
            String label = String.valueOf(hour);
            paint.getTextBounds(label, 0, label.length(), textBounds);
            // With start 2 and end 5, labels 2 to 5 use activeColor and the rest use numbersColor.
            paint.setColor((hour % 12 < activeRangeStart || hour % 12 > activeRangeEnd) ? numbersColor : activeColor); //active-range
            // Offsets by 3 so that label 3 sits at angle 0 (right), and 12 sits at 9π/6 (top).
            double angle = Math.PI / 6 * (hour - 3);
            // Subtracting half the text width and adding half its height centres each label on its
            // point on the circle.
            int x = (int) (viewWidth / 2 + Math.cos(angle) * handRadius - textBounds.width() / 2);
            int y = (int) (viewHeight / 2 + Math.sin(angle) * handRadius + textBounds.height() / 2);
            canvas.drawText(label, x, y, paint);
        }
    }

    private void computeLayout() {
        viewHeight = getHeight();
        viewWidth = getWidth();
        // The outline ring sits 20 px beyond the padding value.
        ringOffset = (int) outlinePadding + 20;
        // numbersSize is interpreted as sp and converted to pixels for the current display.
        numberTextPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                numbersSize, getResources().getDisplayMetrics());
        final int size = Math.min(viewHeight, viewWidth);
        handRadius = size / 2 - ringOffset;
        hourHandOffset = size / 20;
        minuteHandLength = size / 7;
        paint = new Paint();

        sized = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layout is recomputed on the first draw and after any size change. This must happen
        // before paint is used below.
        if (!sized || viewWidth != getWidth() || viewHeight != getHeight()) computeLayout();
        paint.setColor(clockBackColor);
        paint.setStyle(Paint.Style.FILL);
        // The background disc uses the same radius as the outline.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, handRadius + ringOffset - 10, paint);

        drawOutline(canvas);
        drawCenterDot(canvas);
        drawNumbers(canvas);
        drawHands(canvas);
        // The delayed request and the immediate invalidate together keep the view redrawing, so
        // the second hand advances.
        postInvalidateDelayed(500);
        invalidate();
    }
}
