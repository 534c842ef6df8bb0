package app.settings;

import app.chart.LabelPosition;

/**
 * Chart plot configuration.
 */
public class ChartConfig {
    private int startIndex, endIndex;
    private int minVisible, maxVisible;
    private int paddingStart, paddingEnd;
    private int paddingTop, paddingBottom;
    private boolean animated, highlighted,enabled, pinchZoom, dragEnabled;
    private long duration;
    private long timestamp;
    private Orientation orientation;
    private int minValue, maxValue;
    private LabelPosition labelPosition;
    private int precision = 3;
    private int activeIndex = -1;
    private ScaleMode scaleMode;
    private float scale;
    private int rowCount;
    private int columnCount;
    private int selectedIndex;
    private int labelCount;

    public LabelPosition getLabelPosition() {
        if (labelPosition == null)
            labelPosition = LabelPosition.NONE;
        return labelPosition;
    }

    public Orientation getOrientation() {
        if (orientation == null)
            orientation = Orientation.HORIZONTAL;
        return orientation;
    }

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

    public void setPrecision(int precision) {
        this.precision = precision;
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

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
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

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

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

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getPrecision() {
        return precision;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public long getDuration() {
        return duration;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getRowCount() {
        return rowCount;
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

    public int getColumnCount() {
        return columnCount;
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

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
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
