/* STAND-IN for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

/**
 * Draws its entries as a line (x = entry x, y = entry y, the y range padded by the left axis' spaces) with the area
 * under it filled; a tap highlights the nearest entry and shows the marker above it.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private MarkerView marker;
    private OnChartGestureListener gestureListener;
    private Highlight highlight;
    private Entry highlighted;
    private boolean touchEnabled = true;
    private float downX, downY;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        highlightValues(null);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * The flag is ignored in this stub, while MPAndroidChart draws a grid background behind the
     * chart when it is enabled.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Dragging, scaling and pinch zoom are ignored in this stub; MPAndroidChart switches those
     * gestures with these setters.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /**
     * The stub turns the offsets into view padding, cut to whole pixels, while MPAndroidChart sets
     * the offsets of its content area.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        setPadding((int) left, (int) top, (int) right, (int) bottom);
    }

    /**
     * No animation here: the stub only redraws, while MPAndroidChart animates the y values over
     * the given duration with the easing.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    /** Highlights the entries at the given x values; null clears the highlight. */
    public void highlightValues(Highlight[] highlights) {
        highlight = highlights == null || highlights.length == 0 ? null : highlights[0];
        highlighted = highlight == null ? null : nearest(highlight.getX());
        if (highlighted != null && marker != null)
            marker.refreshContent(highlighted, highlight);
        invalidate();
    }

    public MarkerView getMarker() {
        return marker;
    }

    private List<Entry> entries() {
        return data == null || data.getDataSets().length == 0 ? null : data.getDataSets()[0].getEntries();
    }

    private Entry nearest(float x) {
        Entry best = null;
        List<Entry> entries = entries();
        for (int i = 0; entries != null && i < entries.size(); i++)
            if (best == null || Math.abs(entries.get(i).getX() - x) < Math.abs(best.getX() - x))
                best = entries.get(i);
        return best;
    }

    // the entries' bounds: {minX, maxX, minY, maxY}, y padded by the axis spaces
    private float[] bounds() {
        float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Entry e : entries()) {
            b[0] = Math.min(b[0], e.getX());
            b[1] = Math.max(b[1], e.getX());
            b[2] = Math.min(b[2], e.getY());
            b[3] = Math.max(b[3], e.getY());
        }
        float range = Math.max(1f, b[3] - b[2]);
        b[3] += range * axisLeft.getSpaceTop() / 100f;
        b[2] -= range * axisLeft.getSpaceBottom() / 100f;
        if (b[1] == b[0])
            b[1] = b[0] + 1;
        return b;
    }

    private float screenX(float x, float[] b) {
        return getPaddingLeft() + (x - b[0]) / (b[1] - b[0]) * (getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private float screenY(float y, float[] b) {
        return getPaddingTop() + (b[3] - y) / (b[3] - b[2]) * (getHeight() - getPaddingTop() - getPaddingBottom());
    }

    private float valueX(float screenX, float[] b) {
        return b[0] + (screenX - getPaddingLeft()) / (getWidth() - getPaddingLeft() - getPaddingRight()) * (b[1] - b[0]);
    }

    /**
     * Only the first data set is drawn, with no axes, legend or description, while MPAndroidChart
     * draws every data set along with those components.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Entry> entries = entries();
        if (entries == null || entries.isEmpty())
            return;
        LineDataSet set = data.getDataSets()[0];
        float[] b = bounds();
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float x = screenX(entries.get(i).getX(), b), y = screenY(entries.get(i).getY(), b);
            if (i == 0)
                line.moveTo(x, y);
            else
                line.lineTo(x, y);
        }
        if (set.isDrawFilled()) {
            Path fill = new Path(line);
            fill.lineTo(screenX(entries.get(entries.size() - 1).getX(), b), getHeight());
            fill.lineTo(screenX(entries.get(0).getX(), b), getHeight());
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            paint.setAlpha(60);
            canvas.drawPath(fill, paint);
        }
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getCircleColor());
        float radius = set.getCircleRadius() * getResources().getDisplayMetrics().density;
        for (Entry e : entries)
            canvas.drawCircle(screenX(e.getX(), b), screenY(e.getY(), b), radius, paint);

        if (highlighted != null && marker != null) {
            MPPointF offset = marker.getOffset();
            int save = canvas.save();
            canvas.translate(screenX(highlighted.getX(), b) + offset.x, screenY(highlighted.getY(), b) + offset.y);
            marker.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || entries() == null)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (gestureListener != null)
                    gestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                boolean tap = Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop;
                if (tap) {
                    Entry entry = nearest(valueX(event.getX(), bounds()));
                    highlightValues(new Highlight[]{new Highlight(entry.getX())});
                    if (gestureListener != null)
                        gestureListener.onChartSingleTapped(event);
                }
                if (gestureListener != null)
                    gestureListener.onChartGestureEnd(event, tap ? ChartTouchListener.ChartGesture.SINGLE_TAP : ChartTouchListener.ChartGesture.DRAG);
                return true;
            default:
                return true;
        }
    }
}
