/* STAND-IN for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import java.util.List;

/** The entries of one line and how they are drawn. */
public class LineDataSet {
    public enum Mode {LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER}

    final List<Entry> entries;
    float lineWidth = 1f, circleRadius = 4f;
    int color = 0xff000000, circleColor = 0xff000000;
    boolean drawFilled;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public int getColor() {
        return color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public boolean isDrawFilled() {
        return drawFilled;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setHighLightColor(int highlightColor) {
        // the highlight is shown by the marker alone
    }

    public void setDrawValues(boolean drawValues) {
        // values are never drawn by this stand-in
    }

    public void setFillDrawable(Drawable fillDrawable) {
        // the area is filled with the line's colour, faded
    }

    public void setCircleColorHole(int circleHoleColor) {
        // circles are drawn whole
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setMode(Mode mode) {
        // points are joined by straight lines in every mode
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        // a tap always highlights
    }
}
