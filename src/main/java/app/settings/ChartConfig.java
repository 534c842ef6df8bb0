/*
 * Holds display and interaction settings as plain mutable fields, each written and read through
 * its own accessor with no validation or range checks, so callers must keep related values
 * consistent themselves. Three enum-typed getters replace a null field with a default on first
 * read and store that default, so a null passed to their setters is undone by the next get.
 * Nothing is synchronized, so an instance shared between threads needs outside locking.
 */
package app.settings;

import app.chart.LabelPosition;

/**
 * The page indicator's configuration.
 */
public class ChartConfig {
    /**
     * Index bounds, visible-item limits and per-side paddings have no initializer, so all start at
     * 0.
     */
    private int startIndex, endIndex;
    private int minVisible, maxVisible;
    private int paddingStart, paddingEnd;
    private int paddingTop, paddingBottom;
    /**
     * Every flag starts as false until its setter is called.
     */
    private boolean animated, highlighted,enabled, pinchZoom, dragEnabled;
    private long duration;
    private long timestamp;
    private Orientation orientation;
    private int unselectedColor, selectedColor;
    private LabelPosition labelPosition;
    /**
     * Defaults to 3 rather than 0, so a fresh instance reports three items until setCount is
     * called.
     */
    private int count = 3;
    /**
     * -1 is the initial value returned by getActiveIndex before any setActiveIndex call; the class
     * itself never interprets it.
     */
    private int activeIndex = -1;
    private ScaleMode scaleMode;
    private float scale;
    private int radius;
    private int padding;
    private int selectedPosition;
    private int labelCount;

    /**
     * Lazily substitutes LabelPosition.NONE for null and stores it, so this getter never returns
     * null and later reads see the same default.
     */
    public LabelPosition getLabelPosition() {
        if (labelPosition == null)
            labelPosition = LabelPosition.NONE;
        return labelPosition;
    }

    /**
     * Same lazy-default pattern: a null orientation, including one set explicitly through the
     * setter, becomes HORIZONTAL on the next read.
     */
    public Orientation getOrientation() {
        if (orientation == null)
            orientation = Orientation.HORIZONTAL;
        return orientation;
    }

    /**
     * A null mode becomes ScaleMode.Off here, so scaling reads as off until a mode is set.
     */
    public ScaleMode getScaleMode() {
        if (scaleMode == null)
            scaleMode = ScaleMode.Off;
        return scaleMode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabelPosition(LabelPosition labelPosition) {
        this.labelPosition = labelPosition;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Stored as given; zero or negative counts are not rejected.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setPaddingStart(int paddingStart) {
        this.paddingStart = paddingStart;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingEnd(int paddingEnd) {
        this.paddingEnd = paddingEnd;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    /**
     * The scale value is independent of scaleMode; nothing here ties the two together.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    public void setMaxVisible(int maxVisible) {
        this.maxVisible = maxVisible;
    }

    public void setMinVisible(int minVisible) {
        this.minVisible = minVisible;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
    }

    /**
     * Accepts any int, including -1 to return to the initial state.
     */
    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getCount() {
        return count;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public long getDuration() {
        return duration;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getRadius() {
        return radius;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingStart() {
        return paddingStart;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingEnd() {
        return paddingEnd;
    }

    public int getPadding() {
        return padding;
    }

    public float getScale() {
        return scale;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public int getMaxVisible() {
        return maxVisible;
    }

    public int getMinVisible() {
        return minVisible;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isPinchZoom() {
        return pinchZoom;
    }

    public boolean isAnimated() {
        return animated;
    }
}
