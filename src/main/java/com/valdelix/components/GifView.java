/*
 * A View that plays an animated GIF resource with android.graphics.Movie. The resource comes from
 * the src attribute or setImageResource. Each onDraw scales the canvas so the movie fills the
 * view, picks the frame time from elapsed uptime, draws it and invalidates to request the next
 * frame. A positive loop_count limits playback to that many loops, after which the last frame is
 * held.
 */
package com.valdelix.components;

import com.eshqabad.mobilebank.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * for animated gif resources
 */

public class GifView extends View {


    private int currentLoop = 0;
    private int resId, loopCount;
    private long startTime = 0;

    private Movie movie;
    private int frameTime = 0;
    private boolean paused = false;

    @SuppressLint("NewApi")
    public GifView(Context context, AttributeSet attr) {
        super(context, attr);

        // Uses a software layer for Movie drawing.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.GifView);
        // A count of 0 or less means the GIF loops forever.
        loopCount = a.getInteger(R.styleable.GifView_loop_count, 0);
        resId = a.getResourceId(R.styleable.GifView_src, 0);
        a.recycle();
        if (resId != 0) {
            movie = Movie.decodeStream(getResources().openRawResource(resId));
        }
    }


    private void drawFrame(Canvas canvas) {

        movie.setTime(frameTime);
        movie.draw(canvas, 0, 0);
        // Pairs with the save() in onDraw and undoes its scale.
        canvas.restore();

    }

    private void updateFrame() {
        long curTime = SystemClock.uptimeMillis();
        // A startTime of 0 marks the start of a new loop.
        if (startTime == 0) {
            startTime = curTime;
        }
        int duration = movie.duration();
        // A GIF reporting zero duration is treated as 1000 ms, which also keeps the modulo below
        // from dividing by zero.
        if (duration == 0) {
            duration = 1000;
        }

        // Only when looping is limited: once a loop's time has passed, it is counted and startTime
        // is cleared so the next call starts the next loop.
        if (loopCount > 0 && (curTime - startTime) > duration) {
            currentLoop++;
            startTime = 0;
        }

        if (loopCount > 0 && currentLoop >= loopCount) {
            // Holds the final frame; for example, a 1200 ms GIF stays at 1199.
            frameTime = duration - 1;
        } else {
            // For example, 2500 ms elapsed in a 1000 ms GIF gives frame time 500.
            frameTime = (int) ((curTime - startTime) % duration);
        }

    }


    @Override
    protected void onDraw(Canvas c) {
        if (paused)
            return;

        if (movie != null) {
            // Scale the canvas so the movie fills the view (drawFrame restores it)
            c.save();
            // For example, a 200×100 view with a 100×100 movie gives a scale of 2 × 1.
            c.scale((float) getWidth() / (float) movie.width(),
                    (float) getHeight() / (float) movie.height());

            // Once the loop limit is reached, frameTime is no longer updated and the last frame is
            // redrawn.
            if (loopCount <= 0 || currentLoop < loopCount) {
                updateFrame();
            }

            drawFrame(c);
            // Requests another draw immediately, so animation continues for as long as the view is
            // drawn.
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
			/*
			 * check whether view sizes are defined or not
			 * to allocate appropriate drawing region on screen
			 */
            int defWidth = getLayoutParams().width;
            int defHeight = getLayoutParams().height;
            // Only explicit positive layout sizes are used; match_parent and wrap_content are
            // negative constants, so they fall back to the GIF's own size.
            if (defWidth > 0 && defHeight > 0) {
                setMeasuredDimension(defWidth, defHeight);
            } else {
                setMeasuredDimension(movie.width(), movie.height());
            }
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(),
                    getSuggestedMinimumHeight());
        }
    }


    /**
     * Decodes the new resource and re-measures the view. startTime and currentLoop are left as
     * they are.
     */
    public void setImageResource(int resId){
        this.resId = resId;
        movie = Movie.decodeStream(getResources().openRawResource(this.resId));
        requestLayout();
    }


}
