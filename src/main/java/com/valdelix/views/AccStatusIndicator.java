/*
 * Draws a filled, antialiased circle centered in the view, turquoise at first and recolored
 * through setColor, which triggers a repaint.
 */
package com.valdelix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.eshqabad.mobilebank.R;

public class AccStatusIndicator extends View {
    private Paint paint = new Paint();


    public AccStatusIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.turquoise));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radius is half the width, so a 40×40 view gets radius 20 at (20,20); integer division
        // truncates odd sizes.
        canvas.drawCircle(getWidth() / 2,
                getHeight() / 2,
                getWidth() / 2,
                paint);
    }

    /**
     * Expects a color resource ID, not a color value.
     */
    public void setColor(int colorResId) {
        paint.setColor(getContext().getResources().getColor(colorResId));
        invalidate();
    }
}
